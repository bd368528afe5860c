/*
 * Drives the account screens end to end under Robolectric. Each test makes a fresh address with
 * newMail, then seeds or reads the server's users file through AccountTestSupport. It clicks
 * through AccountActivity or MainActivity and checks both the views and what AccountManager
 * stored. Requests run in the background, so any step that waits on a reply goes through await,
 * which idles the main looper until its condition holds; steps handled on the main thread need
 * only one idle.
 */
package jp.co.draralor.japantransit.account

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.co.draralor.japantransit.MainActivity
import jp.co.draralor.japantransit.MyPage.MyPageFragment
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.SplashActivity
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.Util.Util
import jp.co.draralor.japantransit.account.AccountTestSupport.addUser
import jp.co.draralor.japantransit.account.AccountTestSupport.await
import jp.co.draralor.japantransit.account.AccountTestSupport.mailedCode
import jp.co.draralor.japantransit.account.AccountTestSupport.newMail
import jp.co.draralor.japantransit.account.AccountTestSupport.setEndDate
import jp.co.draralor.japantransit.account.AccountTestSupport.user
import jp.co.draralor.japantransit.account.login.AccountTermsFragment
import jp.co.draralor.japantransit.account.register.AccountAuthCodeInputFragment
import jp.co.draralor.japantransit.account.register.AccountRegisterPasswordFragment
import jp.co.draralor.japantransit.common.CryptUtils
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
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** My Page, log in, sign up and premium, each through the app's screens and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var ctx: Context

    @Before
    fun setUp() {
        ctx = AccountTestSupport.setUp()
    }

    /**
     * Starts AccountActivity with the target_code extra and takes it to resumed, so its first
     * fragment's views already exist.
     */
    private fun account(targetCode: Int) =
        Robolectric.buildActivity(AccountActivity::class.java, Intent().putExtra("target_code", targetCode)).setup().get()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The view of the fragment now in R.id.container; the test fails if the container is empty or
     * that fragment has no view.
     */
    private fun AccountActivity.page(): View =
        supportFragmentManager.findFragmentById(R.id.container)!!.requireView()

    @Test
    fun myPageShowsTheAccountTheFreeModeAndTheUpgradeMessage() {
        val mail = newMail("mypage")
        addUser(mail, "mypage-pass1", listOf("jtpand"))
        // Logging in before any screen starts lets My Page open already showing the account; 0 is
        // the success status throughout these tests.
        assertEquals(0, runBlocking { AccountManager.loginApp(ctx, mail, "mypage-pass1") }.status)

        // The splash screen is opened from a link as the system would open it; one idle second
        // lets it start MainActivity, and the next line builds that screen from the recorded
        // intent.
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("japantransit://ticket"))).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(ctx as android.app.Application).nextStartedActivity).setup().get()
        val page = main.supportFragmentManager.fragments.filterIsInstance<MyPageFragment>().single().requireView()
        // The address is filled asynchronously, so it is awaited rather than read at once.
        await("My Page's account") { page.text(R.id.email) == mail }
        assertEquals("Logout", page.text(R.id.log_in_out))
        assertEquals("Free mode", page.text(R.id.mode))
        assertEquals("Upgrade to premium mode", page.text(R.id.inapp))

        // Upgrade shows a closing notice instead of a purchase; its positive button opens another
        // app's store page, read back as the next started activity's data.
        page.click(R.id.inapp)
        shadowOf(Looper.getMainLooper()).idle()
        val closing = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This app will close its service. Please move to the new app.",
            closing.findViewById<TextView>(android.R.id.message)!!.text.toString())
        closing.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=jp.co.draralor.nrkj", shadowOf(main).nextStartedActivity.dataString)

        // Logging out needs the confirmation dialog's positive button; after it the label, the
        // address and isLoggedIn all reset.
        page.click(R.id.log_in_out)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Login / Sign up", page.text(R.id.log_in_out))
        assertEquals("", page.text(R.id.email))
        assertFalse(AccountManager.isLoggedIn(ctx))
    }

    @Test
    fun logInAcceptsTheTermsForAnAccountOfAnotherService() {
        // The account belongs only to another service, so log-in passes through the terms page,
        // and agreeing appends this app's service to the account.
        val mail = newMail("login")
        addUser(mail, "login-pass1", listOf("other"))
        val activity = account(AccountActivity.LOGIN)
        val login = activity.findViewById<View>(R.id.login_fragment)
        // Only the link's host, the start of its path and c=120 are checked.
        login.click(R.id.forgot_password)
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.matches(Regex("https://world.example/mln/.*\\?c=120")))

        login.type(R.id.email, mail)
        login.type(R.id.password, "login-pass1")
        login.click(R.id.login)
        await("the terms page") { activity.supportFragmentManager.findFragmentById(R.id.container) is AccountTermsFragment }
        val terms = activity.page()
        terms.click(R.id.agree)
        terms.click(R.id.login)
        // The activity finishes with RESULT_OK when log-in completes, so finishing marks that the
        // reply arrived.
        await("the log-in") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(AccountManager.isLoggedIn(ctx))
        assertEquals(mail, AccountManager.getEmail())
        // Index 1 because addUser stored other at index 0 and the new service is appended after
        // it.
        assertEquals("jtpand", user(mail)!!.getJSONArray("services").getString(1))
    }

    @Test
    fun signUpWithTheCodeFromTheMailThenAPassword() {
        // No account is seeded: the code sent to the address is read back from the mails file, and
        // setting the password creates the account and logs in.
        val mail = newMail("signup")
        val activity = account(AccountActivity.SIGN_UP)
        val signUp = activity.findViewById<View>(R.id.sign_up_fragment)
        signUp.findViewById<CheckBox>(R.id.agree).performClick()
        signUp.type(R.id.email, mail)
        signUp.click(R.id.sign_up)
        await("the code page") { activity.supportFragmentManager.findFragmentById(R.id.container) is AccountAuthCodeInputFragment }

        activity.page().type(R.id.code, mailedCode(mail))
        activity.page().click(R.id.verify)
        // The code is checked on the main thread, so one idle is enough before the password page
        // must show.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is AccountRegisterPasswordFragment)
        activity.page().type(R.id.new_password, "signup-pass1")
        activity.page().type(R.id.re_new_password, "signup-pass1")
        activity.page().click(R.id.change_password)
        await("the new account's log-in") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(mail, AccountManager.getEmail())
        // The device keeps the eid the server gave the new account, and the server stores the
        // password exactly as typed.
        assertEquals(user(mail)!!.getString("eid"), CryptUtils.getEid(ctx))
        assertEquals("signup-pass1", user(mail)!!.getString("pass"))
    }

    @Test
    fun premiumComesOnlyFromTheAccountServersEndDate() {
        val mail = newMail("premium")
        addUser(mail, "premium-pass1", listOf("jtpand"))
        assertEquals(0, runBlocking { AccountManager.loginApp(ctx, mail, "premium-pass1") }.status)
        // With an empty end date, getenddate still returns 0 but sets the lock flag and leaves
        // premium mode off.
        assertEquals(0, runBlocking { AccountManager.getenddate(ctx) })
        assertTrue("the stand-in answers an ended period", Util.getLockFlg(ctx))
        assertFalse(isPremiumMode(ctx))

        // 30 days = 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, beyond Int range, so the product
        // starts from a Long.
        val end = Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)
        setEndDate(mail, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end))
        assertEquals(0, runBlocking { AccountManager.getenddate(ctx) })
        // The server's dashed format comes back stored with slashes under PREF_KEY_VALID, and
        // after this refresh the lock flag is clear and premium mode is on.
        assertEquals(SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(end), P.getString(ctx, "PREF_KEY_VALID", ""))
        assertFalse(Util.getLockFlg(ctx))
        assertTrue(isPremiumMode(ctx))
    }
}
