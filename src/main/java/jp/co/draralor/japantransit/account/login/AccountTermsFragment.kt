/*
 * Shows the terms of use during account login and, once the user ticks the agreement box and taps
 * login, signs in with the email and password passed in through newInstance. Arguments are read in
 * onCreate, and views are bound and wired in onViewCreated, where the checkbox gates the login
 * button. The login runs in a MainScope coroutine that onDestroy cancels. A non-zero status ends
 * in a dialog or a toast, while success may fetch an end date and then returns RESULT_OK and
 * finishes the host activity.
 */
package jp.co.draralor.japantransit.account.login

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.account.AccountActivity
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.account.getTermsOfUseText
import jp.co.draralor.japantransit.account.isOldValid
import jp.co.draralor.japantransit.common.ErrorUtils
import jp.co.draralor.japantransit.ex.Toast

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AccountTermsFragment: Fragment() {

    private lateinit var mActivity: AccountActivity
    private lateinit var mContext: Context

    private lateinit var mTerms: TextView
    private lateinit var mAgree: CheckBox
    private lateinit var mCancel: TextView
    private lateinit var mLogin: TextView

    private var mEmail: String = ""
    private var mPassword: String = ""
    /**
     * MainScope dispatches on the main thread, so the coroutine can touch the activity and show
     * toasts; cancelling it in onDestroy stops a pending login from acting on a destroyed
     * fragment.
     */
    private val mScope = MainScope()

    companion object {
        // The "email" and "password" keys must match the ones read back in onCreate.
        fun newInstance(email: String, password: String) = AccountTermsFragment().apply {
            arguments = Bundle().apply {
                putString("email", email)
                putString("password", password)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if any activity other than AccountActivity hosts this
        // fragment.
        mActivity = requireActivity() as AccountActivity
        mContext = requireContext()
        // Missing arguments become empty strings rather than null, so the login call always
        // receives non-null values.
        mEmail = arguments?.getString("email") ?: ""
        mPassword = arguments?.getString("password") ?: ""
    }

    override fun onDestroy() {
        mScope.cancel()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val title = getString(R.string.terms_of_use)
        mActivity.setToolbarTitle(title)
        return inflater.inflate(R.layout.fragment_account_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        setTermsOfUseText()
        setListeners()
    }

    private fun findViews(view: View) {
        mTerms = view.findViewById<FrameLayout>(R.id.terms_frame).findViewById(R.id.terms)
        mAgree = view.findViewById(R.id.agree)
        mCancel = view.findViewById(R.id.cancel)
        mLogin = view.findViewById(R.id.login)
    }

    private fun setListeners() {
        mAgree.setOnClickListener {
            // After each click, the login button's enabled state is set to match the checkbox.
            mLogin.isEnabled = mAgree.isChecked
        }

        mCancel.setOnClickListener {
            mActivity.previousPage()
        }

        mLogin.setOnClickListener {
            // Both conditions are checked again, so a tap starts the login only while agreement is
            // ticked.
            if (mAgree.isChecked && mLogin.isEnabled) {
                startAddServiceIdTask(mEmail, mPassword)
            }
        }
    }

    private fun setTermsOfUseText() {
        mTerms.text = getTermsOfUseText(mContext)
    }

    private fun startAddServiceIdTask(email: String, password: String) {
        // loginApp, and getenddate when it runs, complete off the main thread before the UI is
        // updated.
        mScope.launch {
            val codeInfo = AccountManager.loginApp(mContext, email, password, true)
            if (codeInfo.status != 0) {
                Logger.d("loginApp", "status = ${codeInfo.status}")
                // ER06 opens the reset-UUID dialog, but only while the activity is not finishing;
                // every other non-zero code becomes an error toast.
                if (codeInfo.status == CGIStatusCode.ER06.code) {
                    if (!mActivity.isFinishing) {
                        AccountManager.showResetUUIDDialog(mContext)
                    }
                } else {
                    Toast.makeText(mContext, ErrorUtils.getErrorText(mContext, codeInfo.status), Toast.LENGTH_SHORT).show()
                }
                return@launch
            }

            // When isOldValid returns false, the end date is fetched and only logged, so its value
            // never changes the success path.
            if (!isOldValid(mContext)) {
                val endDate = AccountManager.getenddate(mContext)
                Logger.d("getenddate", "rt = $endDate")
            }

            Toast.makeText(mContext, getString(R.string.succeeded_to_login), Toast.LENGTH_SHORT).show()
            // RESULT_OK tells whoever started AccountActivity that the login succeeded.
            mActivity.setResult(Activity.RESULT_OK)
            mActivity.finish()
        }
    }
}
