/*
 * Runs the email-and-password login screen inside an AccountActivity and reports success to it.
 * Both fields share this fragment as their TextWatcher, so the login button is enabled only while
 * both hold text and no login is running. A tap first validates the input locally, then starts a
 * main-thread coroutine that awaits AccountManager.loginApp. A nonzero status sends the user to
 * the parent's terms screen, a device-reset dialog, a UUID-reset dialog or a generic error dialog.
 * A zero status may fetch an end date, then sets RESULT_OK and finishes the activity.
 */
package jp.co.draralor.japantransit.account.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.account.AccountActivity
import jp.co.draralor.japantransit.account.AccountLoginAndRegisterFragment
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.account.isOldValid
import jp.co.draralor.japantransit.common.ErrorUtils
import jp.co.draralor.japantransit.common.SMailManager
import jp.co.draralor.japantransit.common.WebUtils
import jp.co.draralor.japantransit.ex.setUnderline

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * onTextChanged ignores which field changed and re-reads both fields, so one watcher instance
 * serves both.
 */
class AccountLoginFragment : Fragment(), TextWatcher {

    private lateinit var mEmailEt: EditText
    private lateinit var mEmailErrorTv: TextView
    private lateinit var mPasswordEt: EditText
    private lateinit var mPasswordErrorTv: TextView
    private lateinit var mLogin: TextView
    private lateinit var mProgressBar: ProgressBar
    /**
     * Captured once in onCreate, so coroutines can still reach a Context after they resume.
     */
    internal lateinit var mContext: Context
    private lateinit var mActivity: AccountActivity

    companion object {
        fun newInstance(): AccountLoginFragment {
            return AccountLoginFragment()
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be an AccountActivity; this cast throws if it is not.
        mActivity = requireActivity() as AccountActivity
        mContext = requireContext()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound before listeners are set, since the listeners read the lateinit
        // fields.
        findViews(view)
        setListeners(view)
        mEmailEt.requestFocus()
    }

    private fun findViews(view: View) {
        mEmailEt = view.findViewById(R.id.email)
        mEmailErrorTv = view.findViewById(R.id.email_error)
        mPasswordEt = view.findViewById(R.id.password)
        mPasswordErrorTv = view.findViewById(R.id.password_error)
        mLogin = view.findViewById(R.id.login)
        mProgressBar = view.findViewById(R.id.login_progress)
    }

    private fun setListeners(view: View) {
        mEmailEt.addTextChangedListener(this)
        mPasswordEt.addTextChangedListener(this)
        view.findViewById<TextView>(R.id.forgot_password).run {
            setUnderline()
            setOnClickListener {
                Intent(Intent.ACTION_VIEW).run {
                    // Opens the account-settings URL built by WebUtils in whatever app handles
                    // ACTION_VIEW.
                    data = Uri.parse(WebUtils.makeAccountSettingUrl(120))
                    startActivity(this)
                }
            }
        }
        mLogin.setOnClickListener {
            val email = mEmailEt.text.toString()
            val password = mPasswordEt.text.toString()
            // Only this branch reaches the network; local checks decide everything else.
            if (email.isNotEmpty() && password.isNotEmpty()) {
                if (SMailManager.checkEmailAddress(email)) {
                    closeKeyboard()
                    mEmailErrorTv.visibility = View.GONE
                    mPasswordErrorTv.visibility = View.GONE
                    startLoginTask(email, password)
                } else {
                    showKeyboard(mEmailEt)
                    mEmailErrorTv.visibility = View.VISIBLE
                    mPasswordErrorTv.visibility = View.GONE
                }
            } else {
                when {
                    email.isEmpty() && password.isEmpty() -> {
                        showKeyboard(mEmailEt)
                        mEmailErrorTv.visibility = View.VISIBLE
                        mPasswordErrorTv.visibility = View.VISIBLE
                    }
                    email.isEmpty() -> {
                        showKeyboard(mEmailEt)
                        mEmailErrorTv.visibility = View.VISIBLE
                        mPasswordErrorTv.visibility = View.GONE
                    }
                    password.isEmpty() -> {
                        showKeyboard(mPasswordEt)
                        mEmailErrorTv.visibility = View.GONE
                        mPasswordErrorTv.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The progress-bar check keeps typing during a running login from re-enabling the button.
        // For example, both fields filled while the bar is visible leaves the button disabled.
        mLogin.isEnabled = mProgressBar.visibility != View.VISIBLE &&
                mEmailEt.text.isNotEmpty() && mPasswordEt.text.isNotEmpty()
    }

    override fun afterTextChanged(s: Editable?) {}

    fun requestFocus() {
        mEmailEt.requestFocus()
    }

    private fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    private fun closeKeyboard() {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Tests isFocusable, meaning the view can take focus, not that it has focus. So the email
        // field's window token is used whenever that field is focusable.
        when {
            mEmailEt.isFocusable -> imm.hideSoftInputFromWindow(mEmailEt.windowToken, 0)
            mPasswordEt.isFocusable -> imm.hideSoftInputFromWindow(mPasswordEt.windowToken, 0)
        }
    }

    private fun showProgressBar(show: Boolean) {
        // Pairs with the check in onTextChanged: the button stays disabled while the bar is
        // visible.
        mLogin.isEnabled = !show
        mProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The coroutine is not tied to the fragment's lifecycle, so every step after a suspending call
     * checks isAdded before it touches the UI.
     */
    private fun startLoginTask(email: String, password: String) = GlobalScope.launch(Dispatchers.Main) {
        showProgressBar(true)
        val context = mContext
        val res = AccountManager.loginApp(context, email, password)
        // The fragment may have been detached while loginApp ran. getString and dialogs need an
        // attached fragment.
        if (!isAdded) return@launch
        val status = res.status
        Logger.d("loginApp", "status = $status")
        if (res.status != 0) {
            showProgressBar(false)
            when (status) {
                // Hands the entered credentials to the parent fragment's terms screen. Nothing
                // happens if there is no parent.
                9 -> {
                    if (parentFragment != null) {
                        (parentFragment as AccountLoginAndRegisterFragment).showTermsFragment(
                            email,
                            password
                        )
                    }
                }
                13 -> {
                    // Assumes status 13 always comes with a non-null plusResult; the !! throws
                    // otherwise.
                    val eid = res.plusResult!!.eid
                    deviceLimitOver(eid)
                }
                // Compared against the enum's code because status is a plain Int.
                CGIStatusCode.ER06.code -> {
                    if (!mActivity.isFinishing) {
                        AccountManager.showResetUUIDDialog(mContext)
                    }
                }
                else -> {
                    if (!mActivity.isFinishing) {
                        val ab = AlertDialog.Builder(mActivity)
                        ab.setMessage(ErrorUtils.getErrorText(mContext, status))
                        ab.setPositiveButton(getString(R.string.ok), null)
                        ab.show()
                    }
                }
            }
            return@launch
        }
        // Runs only when isOldValid is false. A nonzero result is only logged, and the login still
        // counts as successful.
        if (!isOldValid(mContext)) {
            val rt = AccountManager.getenddate(context)
            if (rt != 0) {
                Logger.d("getenddate", "rt = $rt")
            }
        }
        // Checked again because the fragment may have been detached during the end-date call.
        if (!isAdded) return@launch
        showProgressBar(false)
        Toast.makeText(
            mContext,
            getString(R.string.succeeded_to_login),
            Toast.LENGTH_SHORT
        ).show()
        // The result must be set before finish() so the caller receives RESULT_OK.
        mActivity.setResult(Activity.RESULT_OK)
        mActivity.finish()
    }

    /**
     * Adds the reset warning after the error text for status 13. The reset uses the eid returned
     * by the failed login.
     */
    private fun deviceLimitOver(eid: String) {
        if (!mActivity.isFinishing) {
            val ab = AlertDialog.Builder(mActivity)
            ab.setMessage(ErrorUtils.getErrorText(mContext, 13) + '\n' + getString(R.string.__all_terminals_linked_to_this_account_will_be_reset_))
            ab.setPositiveButton(getString(R.string.reset)) { _, _ ->
                GlobalScope.launch(Dispatchers.Main) {
                    // Runs in its own coroutine on the main dispatcher. Only a result of 0 counts
                    // as a successful reset.
                    val rt = AccountManager.resetDid(mContext, eid)
                    Logger.d("resetDid(edata = $eid)", "rt = $rt")
                    // Skips all feedback if the fragment detached while resetDid ran.
                    if (!isAdded) return@launch
                    if (rt != 0) {
                        val failed = AlertDialog.Builder(mContext).run {
                            setMessage(getString(R.string.failed_to_reset_because_you_have_reached_the_maximum_number_of_resets_) + getString(R.string.if_you_want_to_reset__please_contact_user_support_))
                            setPositiveButton(getString(R.string.ok), null)
                            this
                        }
                        failed.show()
                    } else {
                        Toast.makeText(
                            mContext,
                            getString(R.string.reset_complete),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            // Cancel only closes the dialog. The login stays failed and the button is usable
            // again.
            ab.setNegativeButton(getString(R.string.cancel), null)
            ab.show()
        }
    }

}
