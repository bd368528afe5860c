package jp.co.draralor.japantransit.account

import android.content.Context
import android.content.pm.Signature
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Helpers of the account tests: the package's signing key, waiting for the stand-in, the stand-in's users and mails. */
object AccountTestSupport {
    private val DATA = File("target/stub-data")
    private val USERS = File(DATA, "users.json")

    /** An installed app has a signing certificate; CryptUtils makes its key from it (as start/Start.java does). */
    fun setUp(): Context {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("3082016a30820113a00302010202".toByteArray()))
        try {
            (URL("https://jid.example/").openConnection() as HttpURLConnection).responseCode
        } catch (e: java.io.IOException) {
            // only warms up the JDK's TLS classes (two first requests at once fail to initialise them)
        }
        return app
    }

    /** Runs the main looper until [done], while the background requests go to the stand-in server. */
    fun await(what: String, done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }

    /** A new e-mail address for this run (the stand-in keeps its users across runs). */
    fun newMail(name: String) = "$name-${System.nanoTime()}@example.com"

    private fun readUsers(): JSONArray {
        if (!USERS.exists()) {
            DATA.mkdirs()
            File("stubs/server/data/users.json").copyTo(USERS)
        }
        return JSONArray(USERS.readText())
    }

    /** Writes an account straight into the stand-in's users file (test code only); returns its eid. */
    fun addUser(mail: String, pass: String, services: List<String>, devices: List<String> = listOf()): String {
        val users = readUsers()
        val eid = "9" + System.nanoTime()
        users.put(JSONObject().put("eid", eid).put("mail", mail).put("pass", pass)
            .put("services", JSONArray(services)).put("devices", JSONArray(devices))
            .put("resets", 0).put("enddate", "").put("created", "2026-01-05 10:00:00"))
        USERS.writeText(users.toString())
        return eid
    }

    /** The stand-in's record of this account. */
    fun user(mail: String): JSONObject? {
        val users = readUsers()
        return (0 until users.length()).map { users.getJSONObject(it) }.firstOrNull { it.getString("mail") == mail }
    }

    /** Sets the account's premium end in the stand-in's users file: only a test may make an account paid. */
    fun setEndDate(mail: String, enddate: String) {
        val users = readUsers()
        for (i in 0 until users.length()) {
            if (users.getJSONObject(i).getString("mail") == mail) users.getJSONObject(i).put("enddate", enddate)
        }
        USERS.writeText(users.toString())
    }

    /** The code in the last mail the mail stand-in kept for this address. */
    fun mailedCode(mail: String): String {
        val mails = JSONArray(File(DATA, "mails.json").readText())
        return (0 until mails.length()).map { mails.getJSONObject(it) }.last { it.getString("to") == mail }
            .getJSONObject("tags").getString("CODE")
    }
}
