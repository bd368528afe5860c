/*
 * Runs one sign-up step: it checks a typed verification code against the code passed in through
 * the fragment arguments, then moves on to the password screen. newInstance stores the email and
 * code in a Bundle. onCreate reads them back and starts a 15-minute countdown; when it finishes,
 * the countdown clears the stored code. Typing enables the verify button only at six characters. A
 * successful check calls reset, which clears the code and cancels the timer, then swaps in the
 * password fragment with the email.
 */
package jp.co.draralor.japantransit.account.register

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.account.AccountActivity
import jp.co.draralor.japantransit.ex.Toast
import java.util.concurrent.TimeUnit

class AccountAuthCodeInputFragment : Fragment(), TextWatcher {

    companion object {
        private const val ACCOUNT_EMAIL = "email"
        private const val ACCOUNT_CODE = "code"
        /**
         * The Bundle keys used here must match the ones onCreate reads back.
         */
        fun newInstance(email: String, code: String): AccountAuthCodeInputFragment {
            val args = Bundle()
            val fragment = AccountAuthCodeInputFragment()
            args.apply {
                putString(ACCOUNT_EMAIL, email)
                putString(ACCOUNT_CODE, code)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mContext: Context
    private lateinit var mActivity: AccountActivity
    private lateinit var mCodeEt: EditText
    private lateinit var mCodeErrorTv: TextView
    private lateinit var mVerify: TextView
    private var mEmail = ""
    private var mCode = ""
    /**
     * The timer runs for 15 minutes (900,000 ms) and ticks every 1,000 ms; it is built with the
     * fragment but only started in onCreate.
     */
    private val mTimer = MyCountDownTimer(TimeUnit.MINUTES.toMillis(15), 1000)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the host to be AccountActivity; any other host throws
        // ClassCastException here.
        mActivity = requireActivity() as AccountActivity
        mContext = requireContext()
        // Missing arguments fall back to empty strings, and an empty mCode makes verify return
        // false for any input.
        mEmail = arguments?.getString(ACCOUNT_EMAIL)?:""
        mCode = arguments?.getString(ACCOUNT_CODE)?:""
        mTimer.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mActivity.setToolbarTitle(getString(R.string.sign_up))
        val view = inflater.inflate(R.layout.fragment_account_auth_code_input, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCodeEt = view.findViewById(R.id.code)
        // The fragment is its own TextWatcher, so each edit reaches onTextChanged, which toggles
        // the verify button.
        mCodeEt.addTextChangedListener(this)
        showKeyboard(mCodeEt)
        mCodeErrorTv = view.findViewById(R.id.code_error)
        mVerify = view.findViewById(R.id.verify)
        mVerify.setOnClickListener {
            val code = mCodeEt.text.toString()
            // The button is normally disabled below six characters, so this empty branch only
            // shows a toast and the error text.
            if(code.isNotEmpty()) {
                mCodeErrorTv.visibility = View.GONE
                val result = verify(code)
                if (result) {
                    closeKeyboard()
                    Toast.makeText(mContext, getString(R.string.succeeded_to_verificate), Toast.LENGTH_SHORT).show()
                    showRegisterPasswordFragment()
                } else {
                    Toast.makeText(mContext, getString(R.string.the_verification_code_is_incorrect_), Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(mContext, getString(R.string.please_enter_your_verification_code_), Toast.LENGTH_SHORT).show()
                mCodeErrorTv.visibility = View.VISIBLE
            }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // The check counts characters, not digits: "12345" disables the button and "123456"
        // enables it.
        mVerify.isEnabled = mCodeEt.text.length == 6
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}

    private fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    private fun closeKeyboard() {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        if(mCodeEt.isFocusable) {
            imm.hideSoftInputFromWindow(mCodeEt.windowToken, 0)
        }
    }

    override fun onDestroy() {
        reset()
        super.onDestroy()
    }

    /**
     * The input passes only when mCode is non-empty and equal to it as a string. For equal strings
     * the numeric difference is always zero, so the result is true. A matching non-numeric code
     * would make toInt throw NumberFormatException.
     */
    private fun verify(code: String): Boolean {
        if(mCode.isEmpty()) return false
        if(code != mCode) return false
        val actual = code.toInt()
        val expect = mCode.toInt()
        val difference = actual - expect
        if(difference == 0) return true
        return false
    }

    /**
     * Clearing mCode makes every later verify return false, and cancelling the timer stops
     * onFinish from running afterwards.
     */
    private fun reset() {
        mCode = ""
        mTimer.cancel()
    }

    private fun showRegisterPasswordFragment() {
        reset()
        // fragmentManager is null when the fragment is not attached; in that case no transaction
        // is made.
        val manager = fragmentManager
        if (manager != null) {
            val transaction = manager.beginTransaction().apply {
                setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                // Only the email is passed on, and addToBackStack lets the back button return to
                // this fragment.
                replace(R.id.container, AccountRegisterPasswordFragment.newInstance(mEmail))
                addToBackStack(null)
            }
            transaction.commit()
        }
    }

    /**
     * This is an inner class so that onFinish can reach the fragment's mCode.
     */
    private inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // Once the 15 minutes are up, the cleared code makes every later verify fail.
            mCode = ""
            Logger.d("CODE_TIME_LIMIT_OVER")
        }

        override fun onTick(millisUntilFinished: Long) {}
    }
}
