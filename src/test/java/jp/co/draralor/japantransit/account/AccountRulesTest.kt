/*
 * Pins down the rules under the account screens: how reply headers, a comma-separated body line
 * and XML documents are parsed into typed results. It also checks which statuses
 * AccountManager.loginApp and the add-user task return, how long a mailed code stays valid, and
 * which passwords the register page refuses. Parser tests feed byte streams and header maps
 * directly; the rest drive AccountActivity under Robolectric and poll the server with
 * AccountTestSupport.await. Every account gets a newMail address, so records the server kept from
 * earlier runs never collide.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.account.AccountTestSupport.addUser
import jp.co.draralor.japantransit.account.AccountTestSupport.await
import jp.co.draralor.japantransit.account.AccountTestSupport.newMail
import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.account.data.readHeaderFields
import jp.co.draralor.japantransit.account.data.readLoginAppHeaderFields
import jp.co.draralor.japantransit.account.data.readResponse
import jp.co.draralor.japantransit.account.register.AccountAuthCodeInputFragment
import jp.co.draralor.japantransit.account.register.AccountRegisterPasswordFragment
import jp.co.draralor.japantransit.common.AuthUtils
import jp.co.draralor.japantransit.common.ErrorUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The rules the account jobs rest on: reply headers and XML, the log-in statuses, the code's time, the password. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private lateinit var ctx: Context

    @Before
    fun setUp() {
        ctx = AccountTestSupport.setUp()
    }

    @Test
    fun headerRepliesAreReadByNameInAnyCaseAndTheBodyLineByItsForm() {
        // Header names come in three different letter cases and are all found; x-cgi-status holds
        // 000 then 013 and still parses as OK.
        val ok = mapOf("x-cgi-status" to listOf("000", "013"), "X-USER-MAIL" to listOf("a@example.com"),
            "X-User-Eid" to listOf("head"), "Not-Service" to listOf("yes"))
        // The body line gives date, time, days and eid, split at the space and the commas; its eid
        // wins over the X-User-Eid header, while email and notService come from headers.
        val login = "2026-01-02 03:04:05,7,body\n".byteInputStream().readLoginAppHeaderFields(ok)!!
        assertEquals(CGIStatusCode.OK, login.cgiStatus)
        assertEquals(listOf("2026-01-02", "03:04:05", "7", "body", "a@example.com", "yes"),
            listOf(login.date, login.time, login.days, login.eid, login.email, login.notService))
        // Here days follow the time after a space rather than a comma, and the same four fields
        // still come out.
        val end = "2026-01-02 03:04:05 7,body\n".byteInputStream().readHeaderFields(ok)!!
        assertEquals(listOf("2026-01-02", "03:04:05", "7", "body"), listOf(end.date, end.time, end.days, end.eid))

        // On a non-OK status the body line becomes errorText; the header value 013 gives code 13,
        // which fromString maps to ER01.
        val limit = "message\n".byteInputStream().readLoginAppHeaderFields(mapOf("X-CGI-Status" to listOf("013")))!!
        assertEquals(13, limit.cgiStatus.code)
        assertEquals("message", limit.errorText)
        assertEquals(CGIStatusCode.ER01, CGIStatusCode.fromString("13"))
    }

    @Test
    fun xmlRepliesGiveTheResultCodeTheErrorCodeAndTheStatus() {
        // Parts a reply lacks read as empty strings, as the NG reply's status shows, and a
        // document with only result data and no ResultInformation reads as null.
        val ok = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResponseData><ResultInformation><ResultCode>OK</ResultCode>" +
            "</ResultInformation><resultdata><Status>ok</Status></resultdata></ResponseData>").byteInputStream().readResponse()!!
        assertEquals("OK", ok.resultInformation.resultCode)
        assertEquals("ok", ok.resultData.status)
        val ng = ("<ResponseData><ResultInformation><ResultCode>NG</ResultCode><DetailedInformation><ErrorCode>ER98</ErrorCode>" +
            "<ErrorText>t</ErrorText></DetailedInformation></ResultInformation></ResponseData>").byteInputStream().readResponse()!!
        assertEquals(listOf("NG", "ER98", "t", ""), listOf(ng.resultInformation.resultCode,
            ng.resultInformation.detailedInformation.errorCode, ng.resultInformation.detailedInformation.errorText, ng.resultData.status))
        assertEquals(null, "<ResponseData><ResultData><JidUmu>x</JidUmu></ResultData></ResponseData>".byteInputStream().readResponse())
    }

    @Test
    fun logInStatusesFollowTheAccountAndTheDevice() {
        // An unknown address and a wrong password both give ER03, so the reply does not reveal
        // which of the two was wrong.
        val unknown = runBlocking { AccountManager.loginApp(ctx, newMail("nobody"), "some-pass1") }
        assertEquals(CGIStatusCode.ER03.code, unknown.status)
        val mail = newMail("rules")
        // Two devices are already registered, so this device's log-in meets the device limit,
        // status 13.
        addUser(mail, "rules-pass1", listOf("jtpand"), listOf("device-a", "device-b"))
        assertEquals(CGIStatusCode.ER03.code, runBlocking { AccountManager.loginApp(ctx, mail, "wrong-pass1") }.status)
        assertEquals("There is an error in the password or e-mail address. Please confirm your input.",
            ErrorUtils.getErrorText(ctx, CGIStatusCode.ER03.code))
        assertFalse(AccountManager.isLoggedIn(ctx))

        // device limit: the dialog on the log-in page resets the account's devices, then log-in goes through
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val login = activity.findViewById<View>(R.id.login_fragment)
        login.findViewById<EditText>(R.id.email).setText(mail)
        login.findViewById<EditText>(R.id.password).setText("rules-pass1")
        login.findViewById<View>(R.id.login).performClick()
        // The dialog appears only after the server replies, hence the polling.
        await("the device-limit dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith(ErrorUtils.getErrorText(ctx, 13)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Resetting ends with a toast; the account then lists no devices and the repeated log-in
        // goes through.
        await("the reset") { ShadowToast.getTextOfLatestToast() == ctx.getString(R.string.reset_complete) }
        assertEquals(0, AccountTestSupport.user(mail)!!.getJSONArray("devices").length())
        login.findViewById<View>(R.id.login).performClick()
        await("the log-in") { activity.isFinishing }
        assertTrue(AccountManager.isLoggedIn(ctx))

        // sign-up: an address already taken, then a second account from the same device (reset UUID)
        assertEquals(1998, addUserStatus(mail))
        // A taken address gives 1998; a new address from a device that already made an account
        // gives 1997, until resetUUID gives the device a new id and the same address is accepted
        // with 0.
        assertEquals(1997, addUserStatus(newMail("second")))
        assertEquals(0, AccountManager.resetUUID(ctx))
        assertEquals(0, addUserStatus(newMail("second")))
    }

    /** Runs the sign-up's add-user request and returns its status. */
    private fun addUserStatus(mail: String): Int {
        // Int.MIN_VALUE means no reply yet; onPostExecute replaces it, which ends the await.
        var status = Int.MIN_VALUE
        AccountManager.AddUserTask(ctx, 4, mail, object : AccountManager.AsyncTaskListener {
            override fun onPreExecute() {}
            override fun onPostExecute(result: AccountManager.Result) {
                status = result.status
            }
        }).execute()
        await("add user") { status != Int.MIN_VALUE }
        return status
    }

    @Test
    fun theMailedCodeHoldsFifteenMinutes() {
        // The code is six digits, and the same code is entered in both passes.
        val code = AuthUtils.getAuthCode("someone@example.com")
        assertTrue(code, code.matches(Regex("\\d{6}")))
        for (minutes in listOf(14L, 15L)) {
            // A new activity and page in each pass start the code's clock from zero.
            val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, AccountAuthCodeInputFragment.newInstance("someone@example.com", code)).commitNow()
            // idleFor moves Robolectric's clock by the given minutes and runs whatever falls due,
            // aging the code without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))
            val page = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
            page.findViewById<EditText>(R.id.code).setText(code)
            page.findViewById<View>(R.id.verify).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val next = activity.supportFragmentManager.findFragmentById(R.id.container)
            // 14 < 15 is true, so at 14 minutes the password page must show; at 15 the code is
            // refused and the code page stays.
            assertEquals("after $minutes minutes", minutes < 15, next is AccountRegisterPasswordFragment)
        }
    }

    @Test
    fun passwordsAre8To64CharactersUnlikeTheMailWithThreeDifferentOnes() {
        val mail = newMail("pw")
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        // The password page is opened directly for an address with no account; an account appears
        // only when a password passes.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, AccountRegisterPasswordFragment.newInstance(mail)).commitNow()
        val page = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        val rule = ctx.getString(R.string.password_must_be_between_8_to_64_characters_long_and_contain_more_than_3_different_characters_)
        // Each case is password, repeat and expected toast: short-1 has 7 characters, under 8; the
        // address itself is refused; 65 x's exceed 64; unequal entries get their own message;
        // aaaaaaaa has 8 characters but only one distinct one.
        val cases = listOf(
            Triple("short-1", "short-1", rule),
            Triple(mail, mail, rule),
            Triple("x".repeat(65), "x".repeat(65), rule),
            Triple("first-pass1", "other-pass1", ctx.getString(R.string.__passwords_do_not_match_)),
            Triple("aaaaaaaa", "aaaaaaaa", rule), // the server's rule: fewer than 3 different characters
        )
        for ((pass, again, message) in cases) {
            // Clearing toasts first makes the awaited toast this case's own.
            ShadowToast.reset()
            page.findViewById<EditText>(R.id.new_password).setText(pass)
            page.findViewById<EditText>(R.id.re_new_password).setText(again)
            page.findViewById<View>(R.id.change_password).performClick()
            await("the message for $pass") { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(pass, message, ShadowToast.getTextOfLatestToast())
        }
        // After every refused case the page is still open and the server holds no account for the
        // address.
        assertFalse(activity.isFinishing)
        assertEquals(null, AccountTestSupport.user(mail))
    }
}
