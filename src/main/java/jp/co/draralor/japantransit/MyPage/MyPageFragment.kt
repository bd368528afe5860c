/*
 * Drives a my-page screen that shows the login state and whether a time-limited premium mode is
 * active. onCreate reads two remote-config strings, onViewCreated binds the views and draws both
 * summaries from stored data, and onResume redraws the user summary and then re-checks the expiry.
 * The expiry string stored under "PREF_KEY_VALID" is the shared state: updateModeSummary reads it,
 * and while it still lies ahead a one-second Timer task re-reads it on the main thread until it
 * passes. The views are lateinit and are set in findViews, so the summary methods must not run
 * before onViewCreated.
 */
package jp.co.draralor.japantransit.MyPage

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import jp.co.draralor.japantransit.MainActivity
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Settings.RulesWebViewActivity
import jp.co.draralor.japantransit.Settings.SettingsActivity
import jp.co.draralor.japantransit.Tool.DialogUtil
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.Tool.TicketExpirationDate
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.account.AccountActivity
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.account.isOldValid
import jp.co.draralor.japantransit.common.WebUtils
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.maas.MaaSMyTicketFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyPageFragment : Fragment() {
    private var closingTitle = ""
    /**
     * Text for the message of the dialog opened from mInAppTv. It is read from remote config once,
     * in onCreate.
     */
    var closingMessage = ""

    private lateinit var mActivity: MainActivity
    private lateinit var mApplication: Application
    lateinit var mContext: Context

    private lateinit var mEmailTv: TextView
    private lateinit var mEditIv: ImageView
    private lateinit var mModeTv: TextView
    private lateinit var mInAppTv: TextView
    private lateinit var mModeProgressBar: ProgressBar
    private lateinit var mLogInOutTv: TextView

    /**
     * Stays null when the container holds no MaaSMyTicketFragment, and every ?. call on it is then
     * skipped.
     */
    private var mMyTicketFragment: MaaSMyTicketFragment? = null
    /**
     * Holds at most one running timer, because setRemainingTimer cancels the old one before
     * creating a new one. It is null once stopped.
     */
    private var mRemainingTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        mActivity = requireActivity() as MainActivity
        mApplication = mActivity.application
        mContext = requireContext()
        val firebase = FirebaseRemoteConfig.getInstance()
        closingTitle = firebase.getString("closing_title")
        closingMessage = firebase.getString("closing_message")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_mypage_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        setListeners(view)
        // Both summaries are first drawn from local state only. The server check happens later, in
        // onResume through checkEndDate.
        updateUserSummary()
        updateModeSummary()
    }

    /**
     * Picks the source of the expiry date. When logged in and online, it fetches from the server.
     * When logged in but offline, it redraws from the stored value. When logged out, it may first
     * copy a legacy "ExpirationDate" value into "PREF_KEY_VALID" and then redraws.
     */
    private fun checkEndDate() {
        if (AccountManager.isLoggedIn(mContext)) {
            if (isActiveNetwork(mContext)) {
                GlobalScope.launch(Dispatchers.Main) {
                    showProgressBar(mModeProgressBar, true)
                    val rt = AccountManager.getenddate(mContext)
                    // The fragment may have been detached while the fetch ran. Touching views or
                    // calling getString after that would fail, so the rest of the block is
                    // skipped.
                    if (!isAdded) return@launch
                    // A result of 0 counts as success and redraws the mode. Any other value is
                    // only logged and leaves the mode view as it was. The user summary and
                    // progress bar are still updated in both cases.
                    if (rt == 0) {
                        updateModeSummary()
                    } else {
                        Logger.d(
                            "getenddate",
                            "rt = $rt"
                        )
                    }
                    updateUserSummary()
                    showProgressBar(mModeProgressBar, false)
                }
            } else {
                val validStr = P.getString(mContext, "PREF_KEY_VALID")
                // An empty stored value skips the redraw, leaving whatever onViewCreated drew.
                if (validStr.isNotEmpty()) {
                    updateModeSummary()
                }
            }
        } else {
            // Moves a still-valid legacy expiry into the key that updateModeSummary reads, so it
            // shows even without an account.
            if (isOldValid(mContext)) {
                val oldExpirationDate = P.getString(mContext, "ExpirationDate")
                P.setString(mContext, "PREF_KEY_VALID", oldExpirationDate)
            }
            updateModeSummary()
        }
    }

    override fun onResume() {
        super.onResume()
        updateUserSummary()
        checkEndDate()
    }

    override fun onDestroy() {
        // Without this, the Timer's own thread would keep posting ticks after the fragment is
        // gone.
        mRemainingTimer?.cancel()
        super.onDestroy()
    }

    //region View

    private fun findViews(view: View) {
        mEditIv = view.findViewById(R.id.edit)
        mLogInOutTv = view.findViewById(R.id.log_in_out)
        mEmailTv = view.findViewById(R.id.email)
        mInAppTv = view.findViewById(R.id.inapp)
        mModeTv = view.findViewById(R.id.mode)
        mModeProgressBar = view.findViewById(R.id.mode_progress)

        // MaaS MyTicket Fragment
        val fragment = childFragmentManager.findFragmentById(R.id.my_ticket_container)
        if (fragment is MaaSMyTicketFragment) {
            mMyTicketFragment = fragment
        }
    }

    private fun setListeners(view: View) {
        // Opens the account-settings URL built by WebUtils from 150 and the account's eid in an
        // external viewer.
        mEditIv.setOnClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(
                    WebUtils.makeAccountSettingUrl(
                        150,
                        AccountManager.getEid()
                    )
                ))
            )
        }

        // When logged in, a confirmation dialog runs; its OK button logs out and redraws both
        // summaries. When logged out, it opens AccountActivity with request code 0, which the
        // startActivityForResult override also writes into the intent.
        mLogInOutTv.setOnClickListener {
            if (AccountManager.isLoggedIn(mContext)) {
                val listener = { dialog: DialogInterface, _: Int ->
                    AccountManager.logout(mContext)
                    updateUserSummary()
                    updateModeSummary()
                    dialog.dismiss()
                }
                val cancelListener = { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                val builder = androidx.appcompat.app.AlertDialog.Builder(mContext)
                builder.setTitle(getString(R.string.logout))
                builder.setMessage(getString(R.string.are_you_sure_you_want_to_log_out_))
                builder.setNegativeButton(getString(R.string.cancel), cancelListener)
                builder.setPositiveButton(getString(R.string.ok), listener)
                builder.create().show()
            } else {
                startActivityForResult(Intent(mContext, AccountActivity::class.java), 0)
            }
        }

        // Shows the remote closingMessage with three buttons. One opens the store page, Cancel
        // just dismisses, and Learn more opens a web view only while the network is active and
        // shows an error dialog otherwise.
        mInAppTv.setOnClickListener {
            val builder = androidx.appcompat.app.AlertDialog.Builder(mContext)
            builder.setTitle(getString(R.string.error))
            builder.setMessage(closingMessage)
            builder.setPositiveButton(getString(R.string.open_in_app_store)) { _, _ ->
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=jp.co.draralor.nrkj"
                    ))
                )
            }
            builder.setNegativeButton(getString(R.string.cancel), null)
            builder.setNeutralButton(getString(R.string.learn_more)) { _, _ ->
                if (isActiveNetwork(mContext)) {
                    val intent = Intent(activity, RulesWebViewActivity::class.java)
                    intent.putExtra("title", getString(R.string.learn_more))
                    // The page URL is the template passed through Mlang.getRulesHtmlPath with a
                    // fixed page name appended.
                    intent.putExtra("url", Mlang.getRulesHtmlPath("https://touch.transit.example/android/japantransit/%@", mContext) + "/migrating-to-norikae-annai.html")
                    startActivity(intent)
                } else {
                    DialogUtil.message(mContext, getString(R.string.network_error), getString(R.string.please_confirm_network_setting_))
                }
            }
            builder.create().show()
        }
    }

    //endregion

    //region Account

    fun updateUserSummary() {
        // Each branch sets the same five things: edit icon, button background, button label, email
        // text and ticket list visibility. So either branch fully overwrites the other's state.
        if (AccountManager.isLoggedIn(mContext)) {
            showLoggedInViews(AccountManager.getEmail())
        } else {
            showNotLoggedInViews()
        }
    }

    private fun showLoggedInViews(mailAddress: String) {
        mEditIv.visibility = View.VISIBLE
        mLogInOutTv.setBackgroundResource(R.drawable.account_logout_button)
        mLogInOutTv.text = getString(R.string.logout)
        mEmailTv.text = mailAddress
        mMyTicketFragment?.showTicketsLayout(true)
    }

    private fun showNotLoggedInViews() {
        mEditIv.visibility = View.GONE
        mLogInOutTv.setBackgroundResource(R.drawable.account_login_button)
        mLogInOutTv.text = getString(R.string.login___sign_up)
        mEmailTv.text = ""
        mMyTicketFragment?.showTicketsLayout(false)
    }

    //endregion

    //region ModeSummary

    fun updateModeSummary() {
        // A missing key yields "". TicketExpirationDate turns the string into seconds until
        // expiry, and checkUsingTicket decides from those seconds whether premium mode applies.
        val expirationDate = P.getString(mContext, "PREF_KEY_VALID", "")
        val second = TicketExpirationDate.getNowSecondToExpirationDate(mContext, expirationDate)
        if (TicketExpirationDate.checkUsingTicket(second)) {
            showPremiumModeViews(expirationDate)
            // The timer is restarted on every call, so repeated calls from onResume or a server
            // result never stack timers.
            setRemainingTimer()
        } else {
            showFreeModeViews()
            stopRemainingTimer()
        }
    }

    fun showPremiumModeViews(expirationDate: String) {
        // Only the text before the first space is shown. For a value "A B" the label gets "A"; a
        // value without a space is used whole. The result replaces "%@" in the resource string.
        mModeTv.text = getString(R.string.premium_mode_until__).replace("%@", expirationDate.split(" ")[0])
        mInAppTv.text = getString(R.string.extend_premium_mode)
    }

    fun showFreeModeViews() {
        mModeTv.text = getString(R.string.free_mode)
        mInAppTv.text = getString(R.string.upgrade_to_premium_mode)
    }

    private fun formatRemainingTime(second: Long): String {
        if (second == 0L) {
            return getString(R.string.free_mode)
        }
        var s = second
        val buffer = StringBuilder()
        val builder = StringBuilder()

        var d: Long = s / (60 * 60 * 24)

        if (d >= 0) {
            s -= (d * 60 * 60 * 24)
            val pattern = mContext.getString(if (d < 2) R.string.__day else R.string.__days)

            if (Mlang.isArabic()) {
                buffer.append(d)
                buffer.append(" ")
                buffer.append(pattern)
                buffer.append(" ")
            } else {
                val dStr = String.format(pattern, d)
                buffer.append(dStr)
                buffer.append(" ")
            }
        }

        val h: Long = s / (60 * 60)

        if (h >= 0) {
            s -= (h * 60 * 60)
            builder.append(h)
            builder.append(":")
        }

        val m: Long = s / 60

        if (m >= 0) {
            s -= m * 60
            val locale: Locale = if (Mlang.isArabic()) Locale.US else Locale.getDefault()
            val mStr = String.format(locale, "%02d", m)
            builder.append(mStr)
            builder.append(":")
        }

        if (s >= 0) {
            val locale: Locale = if (Mlang.isArabic()) Locale.US else Locale.getDefault()
            val sStr = String.format(locale, "%02d", s)
            builder.append(sStr)
        }

        buffer.append(builder.toString())
        return buffer.toString()
    }

    /**
     * The task runs on the Timer's background thread, so it posts its work to a Handler. Handler()
     * binds to the looper of the thread that creates it. The task is created in setRemainingTimer
     * on the main thread, so the view updates run there.
     */
    inner class RemainingCountdownTimerTask(val context: Context) : TimerTask() {
        private val handler = Handler()

        override fun run() {
            handler.post {
                val expire = P.getString(mContext, "PREF_KEY_VALID", "")
                val second = TicketExpirationDate.getNowSecondToExpirationDate(context, expire)
                if (TicketExpirationDate.checkUsingTicket(second)) {
                    showPremiumModeViews(expire)
                } else {
                    showFreeModeViews()
                    // Once the expiry has passed, the task cancels its own timer, and no further
                    // ticks run.
                    stopRemainingTimer()
                }
            }
        }
    }

    private fun setRemainingTimer() {
        stopRemainingTimer()
        mRemainingTimer = Timer()
        // A delay of 0 makes the first tick run at once; later ticks follow every 1000 ms.
        mRemainingTimer?.schedule(RemainingCountdownTimerTask(mContext), 0, 1000)
    }

    fun stopRemainingTimer() {
        mRemainingTimer?.let {
            it.cancel()
            mRemainingTimer = null
        }
    }

    //endregion

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Every startActivityForResult call from this fragment also passes its request code to the
        // started activity as the "requestCode" extra.
        intent.putExtra("requestCode", requestCode)
        super.startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0x3502 with RESULT_OK redraws the mode summary. Any other result is
        // ignored here.
        if (requestCode == 0x3502 && resultCode == Activity.RESULT_OK) {
            updateModeSummary()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mypage, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                startActivity(Intent(mContext, SettingsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showProgressBar(progressBar: ProgressBar?, show: Boolean) {
        // A null bar is ignored rather than failing.
        if (progressBar == null) return
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

}
