/*
 * Collects an email address for sign-up, keeps the sign-up button enabled only while the agree box
 * is checked and the field is non-empty, and on tap validates the address before starting a
 * registration task. A successful registration chains into a mail send carrying a generated auth
 * code, and the parent fragment is then asked to show the code input screen. Both steps share the
 * progress bar and the button's enabled state. The button stays disabled from the start of
 * registration until registration fails or the mail send finishes.
 */
package jp.co.draralor.japantransit.account.register

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.account.AccountActivity
import jp.co.draralor.japantransit.account.AccountLoginAndRegisterFragment
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.account.data.ErrorCode
import jp.co.draralor.japantransit.account.getTermsOfUseText
import jp.co.draralor.japantransit.common.AuthUtils
import jp.co.draralor.japantransit.common.ErrorUtils
import jp.co.draralor.japantransit.common.SMailManager
import jp.co.draralor.japantransit.ex.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements TextWatcher so it can register itself on the email field; only onTextChanged does
 * anything.
 */
class AccountSignUpFragment : Fragment(), TextWatcher {
    private lateinit var mContext: Context
    private lateinit var mActivity: AccountActivity

    private lateinit var mTermsTv: TextView
    private lateinit var mAgree: CheckBox
    private lateinit var mEmailEt: EditText
    private lateinit var mEmailErrorTv: TextView
    private lateinit var mSignUp: TextView
    private lateinit var mProgressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException under any other host activity; mActivity is only used
        // to check isFinishing before showing a dialog.
        mActivity = requireActivity() as AccountActivity
        mContext = requireContext()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        setTermsOfUseText()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Running this on every resume means a returning user must tick the agreement again, and
        // the button starts disabled even if an email is still typed.
        initAgreeCheckButton()
    }

    private fun findViews(view: View) {
        // The terms view is looked up inside the terms_frame container, not from the root view.
        mTermsTv = view.findViewById<FrameLayout>(R.id.terms_frame)
                .findViewById(R.id.terms)
        mAgree = view.findViewById(R.id.agree)
        mEmailEt = view.findViewById(R.id.email)
        mEmailErrorTv = view.findViewById(R.id.email_error)
        mSignUp = view.findViewById(R.id.sign_up)
        mProgressBar = view.findViewById(R.id.sign_up_progress)
    }

    private fun setListeners() {
        mAgree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // This is the same rule as onTextChanged; having both keeps the button correct
                // whichever input changes last.
                mSignUp.isEnabled = mAgree.isChecked && mEmailEt.text.isNotEmpty()
            }
        })

        mEmailEt.addTextChangedListener(this)

        mSignUp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val email = mEmailEt.text.toString()
                // An empty field shows the error but leaves the keyboard open; a non-empty one
                // hides the error first and shows it again if checkEmailAddress rejects the
                // address.
                if (email.isNotEmpty()) {
                    closeKeyboard()
                    mEmailErrorTv.visibility = View.GONE
                    if (SMailManager.checkEmailAddress(email)) {
                        startAddUserTask(email)
                    } else {
                        mEmailErrorTv.visibility = View.VISIBLE
                    }
                } else {
                    mEmailErrorTv.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun setTermsOfUseText() {
        mTermsTv.text = getTermsOfUseText(mContext)
    }

    private fun initAgreeCheckButton() {
        mAgree.isChecked = false
        mSignUp.isEnabled = false
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        mSignUp.isEnabled = mAgree.isChecked && mEmailEt.text.isNotEmpty()
    }

    /**
     * This is public so the host can focus the field; because the views are lateinit, calling it
     * before onViewCreated throws UninitializedPropertyAccessException.
     */
    fun requestFocus() {
        mEmailEt.requestFocus()
    }

    private fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        val inputMethodManager = (mContext.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        inputMethodManager.showSoftInput(editText, 0)
    }

    private fun closeKeyboard() {
        val inputMethodManager = (mContext.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        // The keyboard is hidden only when the email field is focusable.
        if (mEmailEt.isFocusable) {
            inputMethodManager.hideSoftInputFromWindow(mEmailEt.windowToken, 0)
        }
    }

    private fun showProgressBar(show: Boolean) {
        // The button is disabled while progress shows, so a second tap cannot start another
        // request.
        mSignUp.isEnabled = !show
        mProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    // Registers the user and, once the server confirms, sends the pass code mail.
    private fun startAddUserTask(email: String) {
        val listener = object : AccountManager.AsyncTaskListener {
            override fun onPreExecute() {
                showProgressBar(true)
            }

            override fun onPostExecute(result: AccountManager.Result) {
                val status = result.status
                // Success needs status 0, resultCode "OK" and data status "ok"; status 0 with any
                // other values falls through to hide the progress with no message, and a null
                // commonResult throws here.
                if (status == 0) {
                    val commonResult = result.commonResult
                    if (commonResult!!.resultInformation.resultCode == "OK" &&
                            commonResult.resultData.status == "ok") {
                        startSendEmailTask(email)
                        return
                    }
                } else if (status == ErrorCode.ER97.code) {
                    if (!mActivity.isFinishing) {
                        AccountManager.showResetUUIDDialog(mContext)
                    }
                } else {
                    Toast.makeText(mContext, ErrorUtils.getErrorText(mContext, status), android.widget.Toast.LENGTH_SHORT).show()
                }
                // Every path reaches this except the success handoff, where the progress stays
                // shown for the mail step.
                showProgressBar(false)
            }
        }
        val task = AccountManager.AddUserTask(mContext, 4, email, listener = listener)
        task.execute()
    }

    // Mails the generated auth code and opens the code input screen on success.
    private fun startSendEmailTask(email: String) {
        // The same code goes into the mail template under "CODE" and is passed to the code input
        // screen.
        val authCode = AuthUtils.getAuthCode(email)
        val keyValueMap = mapOf("CODE" to authCode)
        // A GlobalScope coroutine is not cancelled with the fragment, so the isAdded check after
        // the suspending smail call returns before any view or resource is touched once the
        // fragment is detached.
        GlobalScope.launch(Dispatchers.Main) {
            showProgressBar(true)
            val status = SMailManager.smail(mContext, email, "passcode", keyValueMap)
            if (!isAdded) return@launch
            showProgressBar(false)
            if (status == 0) {
                val message = getString(R.string.the_email_has_been_sent_)
                Toast.makeText(mContext, message, android.widget.Toast.LENGTH_SHORT).show()
                // With no parent fragment the success toast still shows but nothing navigates; any
                // other parent type throws ClassCastException.
                if (parentFragment != null) {
                    (parentFragment as AccountLoginAndRegisterFragment).showAuthCodeInputFragment(email, authCode)
                }
            } else {
                Toast.makeText(mContext, ErrorUtils.getErrorText(mContext, status), android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        /**
         * The factory takes no arguments and puts nothing in the fragment's arguments bundle.
         */
        fun newInstance(): AccountSignUpFragment {
            val fragment = AccountSignUpFragment()

            return fragment
        }
    }
}
