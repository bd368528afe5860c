/*
 * Collects and checks a sign-up password for an email handed in through the fragment arguments,
 * then submits both through AccountManager.CreateUserTask. newInstance stores the email in a
 * Bundle, onCreate reads it back, and onViewCreated binds the views, the shared text watcher and
 * the sign-up button. The button stays disabled until both password fields hold text; a click
 * checks match, length and difference from the email before starting the task. The task listener
 * toggles the progress bar and button, and only a successful result with a non-empty eid sets
 * RESULT_OK and finishes the host activity.
 */
package jp.co.draralor.japantransit.account.register

import android.app.Activity
import android.content.Context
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

import androidx.fragment.app.Fragment

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.account.AccountActivity
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.account.data.HeaderData
import jp.co.draralor.japantransit.common.ErrorUtils

/**
 * Acts as its own TextWatcher, so one set of callbacks serves both password fields.
 */
class AccountRegisterPasswordFragment : Fragment(), TextWatcher {

    private lateinit var mContext: Context
    private lateinit var mActivity: AccountActivity
    private lateinit var mChangePasswordProgressBar: ProgressBar
    private lateinit var mNewPasswordEt: EditText
    private lateinit var mReNewPasswordEt: EditText
    private lateinit var mNewPasswordErrorTv: TextView
    private lateinit var mChangePassword: TextView
    private lateinit var mDescriptionTv: TextView
    /**
     * Stays empty when the arguments are missing or lack the email key.
     */
    private var mEmail: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the hosting activity is not an AccountActivity.
        mActivity = requireActivity() as AccountActivity
        mContext = requireContext()
        arguments?.let { args ->
            mEmail = args.getString(ARG_PARAM_EMAIL).orEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val title = getString(R.string.sign_up)
        mActivity.setToolbarTitle(title)
        return inflater.inflate(R.layout.fragment_account_register_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any view field is touched, because each is lateinit and throws if read
        // before assignment.
        findViews(view)

        val emailView: TextView = view.findViewById(R.id.email)
        emailView.text = "${getString(R.string.email_)} $mEmail"

        mDescriptionTv.text = "${getString(R.string.your_email_address_has_been_verified_)}" +
                "\n${getString(R.string.please_input_your_password_to_sign_up_for_your_account_)}" +
                "\n\n${getString(R.string.password_must_be_between_8_to_64_characters_long_and_contain_more_than_3_different_characters_)}"

        // Both fields share this watcher, so an edit in either one re-checks both in
        // onTextChanged.
        mNewPasswordEt.addTextChangedListener(this)
        mReNewPasswordEt.addTextChangedListener(this)

        //Set listener for sign-up button
        mChangePassword.setOnClickListener {
            closeKeyboard()
            val newPassword: String = mNewPasswordEt.text.toString()
            val reNewPassword: String = mReNewPasswordEt.text.toString()

            // The four branches cover every empty/non-empty combination of the two fields, so no
            // else branch is needed.
            when {
                newPassword.isNotEmpty() && reNewPassword.isNotEmpty() -> {
                    if (newPassword == reNewPassword) {
                        // Rejects a password equal to the email or outside 8 to 64 characters: a
                        // 7-character or 65-character entry shows the rule toast, while 8 and 64
                        // pass.
                        if (newPassword == mEmail || newPassword.length !in 8..64) {
                            Toast.makeText(
                                mContext,
                                getString(R.string.password_must_be_between_8_to_64_characters_long_and_contain_more_than_3_different_characters_),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            startCreateUserTask(
                                mChangePassword,
                                mChangePasswordProgressBar,
                                mEmail,
                                newPassword
                            )
                        }
                    } else {
                        Toast.makeText(
                            mContext,
                            getString(R.string.__passwords_do_not_match_),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Both fields empty: the prompt asks for the main password and focuses the first
                // field.
                newPassword.isEmpty() && reNewPassword.isEmpty() -> {
                    Toast.makeText(
                        mContext,
                        getString(R.string._please_enter_your_password_),
                        Toast.LENGTH_SHORT
                    ).show()
                    showKeyboard(mNewPasswordEt)
                }
                // Only the confirmation was typed, so focus returns to the first field rather than
                // the one holding text.
                newPassword.isEmpty() && reNewPassword.isNotEmpty() -> {
                    Toast.makeText(
                        mContext,
                        getString(R.string._please_enter_your_password_),
                        Toast.LENGTH_SHORT
                    ).show()
                    showKeyboard(mNewPasswordEt)
                }
                // Only the confirmation is missing, so the keyboard opens on the second field.
                newPassword.isNotEmpty() && reNewPassword.isEmpty() -> {
                    Toast.makeText(
                        mContext,
                        getString(R.string._please_enter_your_password_for_confirmation_),
                        Toast.LENGTH_SHORT
                    ).show()
                    showKeyboard(mReNewPasswordEt)
                }
            }
        }
    }

    private fun findViews(view: View) {
        mDescriptionTv = view.findViewById(R.id.text)
        mNewPasswordErrorTv = view.findViewById(R.id.new_password_error)
        mNewPasswordEt = view.findViewById(R.id.new_password)
        mReNewPasswordEt = view.findViewById(R.id.re_new_password)
        mChangePassword = view.findViewById(R.id.change_password)
        mChangePasswordProgressBar = view.findViewById(R.id.change_password_progress)
    }


    /**
     * Focus is requested first so the input method attaches to this field before showSoftInput
     * asks for the keyboard.
     */
    private fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        val imm: InputMethodManager =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }


    /**
     * Both fields sit in the same window, so hiding with either field's window token dismisses the
     * keyboard; isFocusable only decides which token is used.
     */
    private fun closeKeyboard() {
        val imm: InputMethodManager =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (mNewPasswordEt.isFocusable) {
            imm.hideSoftInputFromWindow(mNewPasswordEt.windowToken, 0)
        } else if (mReNewPasswordEt.isFocusable) {
            imm.hideSoftInputFromWindow(mReNewPasswordEt.windowToken, 0)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Enables the button only while both fields are non-empty; until the first edit, the enabled
     * state comes from the layout.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        mChangePassword.isEnabled =
            (mNewPasswordEt.text.isNotEmpty() && mReNewPasswordEt.text.isNotEmpty())
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Disabling the button while the request runs blocks a second submission; the bar is GONE, not
     * INVISIBLE, so it takes no space afterwards.
     */
    private fun showProgressBar(button: View, progressBar: ProgressBar, progressing: Boolean) {
        button.isEnabled = !progressing
        progressBar.visibility = if (progressing) View.VISIBLE else View.GONE
    }

    /**
     * Builds a listener bound to the given button and progress bar, then starts the user-creation
     * task with the email and password.
     */
    private fun startCreateUserTask(
        button: View,
        progressBar: ProgressBar, email: String,
        password: String
    ) {

        val listener: AccountManager.AsyncTaskListener =
            object : AccountManager.AsyncTaskListener {
                override fun onPreExecute() {
                    showProgressBar(button, progressBar, true)
                }

                override fun onPostExecute(result: AccountManager.Result) {
                    showProgressBar(button, progressBar, false)
                    // A non-zero status is a task-level failure: its code picks the error text,
                    // and plusResult is never read.
                    if (result.status != 0) {
                        Toast.makeText(
                            mContext,
                            ErrorUtils.getErrorText(mContext, result.status), Toast.LENGTH_SHORT
                        )
                            .show()
                        return
                    }
                    // Throws NullPointerException if the status is 0 but no HeaderData came back.
                    val plusResult: HeaderData = result.plusResult!!
                    Logger.d("CreateUserTask", "CGIStatus = ${plusResult.cgiStatus}")
                    // Three outcomes: OK checks the eid, ER02 shows the server's own error text,
                    // and any other status maps its code to a message.
                    when (val cgiStatus: CGIStatusCode = plusResult.cgiStatus) {
                        CGIStatusCode.OK -> {
                            Logger.d("CreateUserTask", "Eid = ${plusResult.eid}")
                            // An OK status with an empty eid still counts as a failed login and
                            // leaves the screen open for another try.
                            if (plusResult.eid.isNotEmpty()) {
                                Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.succeeded_to_login), Toast.LENGTH_SHORT
                                )
                                    .show()
                                // The result is set before finish so the activity that started the
                                // account screen receives RESULT_OK.
                                mActivity.setResult(Activity.RESULT_OK)
                                mActivity.finish()
                            } else {
                                Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.failed_to_login), Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }
                        // ER02 takes its message from plusResult.errorText rather than from the
                        // status code.
                        CGIStatusCode.ER02 -> {
                            Toast.makeText(
                                mContext,
                                ErrorUtils.getErrorText(mContext, plusResult.errorText),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        else -> Toast.makeText(
                            mContext,
                            ErrorUtils.getErrorText(mContext, cgiStatus.code), Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        // Progress and results arrive only through the listener callbacks above.
        AccountManager.CreateUserTask(mContext, email, password, listener).execute()
    }

    companion object {
        private const val ARG_PARAM_EMAIL: String = "email"

        /**
         * Pass the fragment to the host this way so the email survives in the arguments Bundle,
         * which onCreate reads.
         */
        fun newInstance(email: String): AccountRegisterPasswordFragment {


            val args = Bundle()
            args.putString(ARG_PARAM_EMAIL, email)

            val fragment = AccountRegisterPasswordFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
