/*
 * Shows a splash layout and, after 500 ms, prepares app state and opens MainActivity. On the main
 * thread, SplashHandler runs init to reset time-search preferences, apply a chosen locale, start
 * account and background MaaS setup, and set Firebase Remote Config defaults and fetch them. It
 * then asks handleIntent to turn the launching URI into a string map whose "host" key names the
 * target screen, attaches that map as an extra, and finishes. init must finish before MainActivity
 * starts, because its work runs inside the same callback ahead of startActivity.
 */
package jp.co.draralor.japantransit

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.crashlytics.android.Crashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import io.fabric.sdk.android.Fabric

import java.io.Serializable
import java.util.HashMap
import java.util.Locale

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.ex.deurl
import jp.co.draralor.japantransit.maas.MaaS

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {
    /**
     * An inner class, so it can reach the activity's application, intent, startActivity and
     * finish.
     */
    private inner class SplashHandler : Runnable {
        override fun run() {
            init(application)

            //メイン画面の起動
            val intent = Intent(applicationContext, MainActivity::class.java)
            //2重にアクティビティを開かない
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            // handleIntent runs only when a URI is present, so its empty-map result for a missing
            // URI is never attached.
            if (getIntent().data != null) {
                var uri = handleIntent()
                if (uri != null) {
                    // A HashMap is Serializable, so the whole map travels as one "data" extra; a
                    // null result (unrecognized link) leaves the extra out.
                    intent.putExtra("data", uri as Serializable)
                }
            }
            startActivity(intent)

            //自分を破棄
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Crashlytics is set up first so that failures in the rest of startup are reported.
        Fabric.with(this, Crashlytics())

        // Window features must be requested before setContentView, or the call throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_splash)

        //500ミリ秒後にメイン画面を起動する
        val handler = Handler()
        // Handler() binds to the current thread's looper, which is the main thread in onCreate, so
        // SplashHandler and init run there.
        handler.postDelayed(SplashHandler(), 500)
    }

    override fun onNewIntent(intent: Intent?) {
        Logger.d("onNewIntent(intent = $intent)")
        super.onNewIntent(intent)
        // handleIntent reads this activity's intent, so the new intent must be stored first.
        setIntent(intent)
        handleIntent()
    }

    internal fun handleIntent():  HashMap<String, String>? {
        Logger.d("handleIntent()")

        var map = HashMap<String, String>()

        val intent = this@SplashActivity.intent

        val data = intent.data
        if (data != null) {
            Logger.d("$data\nscheme = ${data.scheme}\nhost = ${data.host}\npath = ${data.path}")

            when (data.scheme) {
                "http", "https" -> {
                    when (data.host) {
                        "world.transit.example", "world-stg.transit.example" -> {
                            // Links from these web hosts are treated as route links, but only the
                            // destination parameters are read.
                            map.put("host", "route")
                            if (data.getQueryParameter("to") != null) {
                                Logger.d("to = ${data.getQueryParameter("to")!!}")
                                // getQueryParameter returns null for an absent key, so each key is
                                // added only when it is present in the URI.
                                map.put("to", data.getQueryParameter("to")!!.deurl())
                            }
                            if (data.getQueryParameter("to_name") != null) {
                                Logger.d("to_name = ${data.getQueryParameter("to_name")!!}")
                                map.put("to_name", data.getQueryParameter("to_name")!!.deurl())
                            }
                            if (data.getQueryParameter("to_name_ja") != null) {
                                Logger.d("to_name_ja = ${data.getQueryParameter("to_name_ja")!!}")
                                map.put("to_name_ja", data.getQueryParameter("to_name_ja")!!.deurl())
                            }
                            return map
                        }
                        else -> return null
                    }
                }
                "japantransit" -> {
                    when (data.host) {
                        "route" -> {
                            map.put("host", "route")
                            if(data.getQueryParameter("from") != null) map.put("from", data.getQueryParameter("from")!!.deurl())
                            if(data.getQueryParameter("from_name") != null) map.put("from_name", data.getQueryParameter("from_name")!!.deurl())
                            if(data.getQueryParameter("from_name_ja") != null) map.put("from_name_ja", data.getQueryParameter("from_name_ja")!!.deurl())
                            if(data.getQueryParameter("to") != null) map.put("to", data.getQueryParameter("to")!!.deurl())
                            if(data.getQueryParameter("to_name") != null) map.put("to_name", data.getQueryParameter("to_name")!!.deurl())
                            if(data.getQueryParameter("to_name_ja") != null) map.put("to_name_ja", data.getQueryParameter("to_name_ja")!!.deurl())
                            // date, time and ft are stored as getQueryParameter returns them,
                            // without deurl.
                            if(data.getQueryParameter("date") != null) map.put("date", data.getQueryParameter("date")!!)
                            if(data.getQueryParameter("time") != null) map.put("time", data.getQueryParameter("time")!!)
                            if(data.getQueryParameter("ft") != null) map.put("ft", data.getQueryParameter("ft")!!)
                            return map
                        }
                        "timetable" -> {
                            map.put("host", "timetable")
                            if(data.getQueryParameter("station") != null) map.put("station", data.getQueryParameter("station")!!)
                            return map
                        }
                        "ticket" -> {
                            // A ticket link carries no parameters, only the target screen.
                            map.put("host", "ticket")
                            return map
                        }
                        else -> return null
                    }
                }
                else -> return null
            }
        } else {
            return map
        }

    }

    fun init(application: Application) {
        // These three flags are reset on every cold start, before MainActivity reads them.
        P.setInt(application.applicationContext, "TimeSpecifiedFlag", 0)
        P.setInt(application.applicationContext, "TimeSpecifiedSearchType", 1)
        P.setInt(application.applicationContext, "TimeSpecifiedCurrentFlag", 1)

        // Passes the stored DeveloperLanguage value (0 if unset) to Mlang. A null result leaves
        // the system locale in place.
        val target = Mlang.getShowTargetLanguage(P.getInt(application.applicationContext, "DeveloperLanguage", 0), application.applicationContext)
        if (target != null) {
            Logger.d("locale", target.toString())
            // Both the JVM default locale and the application resources are switched, so
            // formatting and resource lookups follow the target.
            Locale.setDefault(target)
            val config = Configuration()
            val resources = application.applicationContext.resources
            config.setLocale(target)
            resources.updateConfiguration(config, null)
        }

        // AccountManager is initialized before isLoggedIn is queried.
        AccountManager.init(application.applicationContext)
        if (AccountManager.isLoggedIn(application.applicationContext)) {
            // Runs on a background dispatcher in GlobalScope, so the MaaS check is not tied to
            // this activity and keeps running after finish().
            GlobalScope.launch(Dispatchers.Default) {
                if (!MaaS.getFirstPurchasedTicketFlg(application.applicationContext)
                    || MaaS.isNotFirst(application.applicationContext) == 0) {
                    // Runs when the first-purchase flag is false or isNotFirst returns 0.
                    MaaS.init(application)
                }
            }
        }

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val defaultsAndroid = hashMapOf(
            "closing_title" to getString(R.string.closing_title),
            "closing_message" to getString(R.string.closing_message))
        // Defaults come from string resources, so getString on these keys has a value before any
        // fetch succeeds.
        remoteConfig.setDefaultsAsync(defaultsAndroid as Map<String, Any>?)
        // Because the listener is bound to this activity, Play Services removes it when the
        // activity stops.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Logger.d("closing_title", remoteConfig.getString("closing_title"))
                    Logger.d("closing_message", remoteConfig.getString("closing_message"))
                }
            }
    }
}
