/*
 * Shows the login and sign-up forms as two collapsible panels, at most one of them open, and moves
 * the activity on to the terms, device reset and auth code pages. onCreate must run before
 * onCreateView because it caches the host as AccountActivity, and that cast fails under any other
 * host. onViewCreated opens the panel named by target_code; after that the two header listeners
 * pick the panel, and changeVisibleFragment sets arrows and visibility and focuses the matching
 * child form. The show methods replace the whole activity container rather than a panel, and they
 * stack the change so back returns here.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.account.device.AccountResetDeviceFragment
import jp.co.draralor.japantransit.account.login.AccountLoginFragment
import jp.co.draralor.japantransit.account.login.AccountTermsFragment
import jp.co.draralor.japantransit.account.register.AccountAuthCodeInputFragment
import jp.co.draralor.japantransit.account.register.AccountSignUpFragment

class AccountLoginAndRegisterFragment() : Fragment() {

    companion object {
        /**
         * Stores targetCode under target_code, the key onViewCreated reads back.
         */
        fun newInstance(targetCode: Int): AccountLoginAndRegisterFragment {
            val fragment = AccountLoginAndRegisterFragment()
            val bundle = Bundle()
            bundle.putInt("target_code", targetCode)
            fragment.arguments = bundle
            return fragment
        }
    }
    // view
    private lateinit var mLoginHeaderArrowIv: ImageView
    private lateinit var mLoginContainerFrame: FrameLayout
    private lateinit var mSignUpHeaderArrowIv: ImageView
    private lateinit var mSignUpContainerFrame: FrameLayout

    // Other
    private lateinit var mActivity: AccountActivity
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivity = requireActivity() as AccountActivity
        // Runs after AccountActivity's onCreate asked for a visible keyboard, so this page starts
        // with it hidden.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        mContext = requireContext()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses mActivity, which onCreate has already set.
        mActivity.setToolbarTitle(getString(R.string.account))

        return inflater.inflate(R.layout.fragment_account_login_and_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        setListeners(view)

        val targetCode = arguments?.getInt("target_code") ?: AccountActivity.LOGIN
        changeVisibleFragment(targetCode)
    }

    private fun findViews(view: View) {
        mLoginHeaderArrowIv = view.findViewById(R.id.login_header_arrow_icon)
        mLoginContainerFrame = view.findViewById(R.id.login_container_frame)
        mSignUpHeaderArrowIv = view.findViewById(R.id.sign_up_header_arrow_icon)
        mSignUpContainerFrame = view.findViewById(R.id.sign_up_container_frame)
    }

    private fun setListeners(view: View) {
        view.findViewById<View>(R.id.login_header).setOnClickListener {
            // A tap on a closed login header opens login; a tap on the open one collapses it and
            // opens sign-up instead, so one panel stays open.
            val mode = if (mLoginContainerFrame.visibility == View.GONE) {
                AccountActivity.LOGIN
            } else {
                AccountActivity.SIGN_UP
            }
            changeVisibleFragment(mode)
        }
        view.findViewById<View>(R.id.sign_up_header).setOnClickListener {
            // Mirror of the login header: when closed it opens sign-up, and when open it switches
            // to login.
            val mode = if (mSignUpContainerFrame.visibility == View.GONE) {
                AccountActivity.SIGN_UP
            } else {
                AccountActivity.LOGIN
            }
            changeVisibleFragment(mode)
        }
    }

    /**
     * Any code other than LOGIN or SIGN_UP, such as LOGIN_AND_REGISTER, closes both panels and
     * leaves both arrows up.
     */
    private fun changeVisibleFragment(targetCode: Int) {
        // LOGIN opens the login panel and SIGN_UP the sign-up one; the open panel
        // shows ic_arrow_down.
        mLoginHeaderArrowIv.setImageResource(if (targetCode == AccountActivity.LOGIN) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up)
        mSignUpHeaderArrowIv.setImageResource(if (targetCode == AccountActivity.SIGN_UP) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up)

        mLoginContainerFrame.visibility = if (targetCode == AccountActivity.LOGIN) View.VISIBLE else View.GONE
        mSignUpContainerFrame.visibility = if (targetCode == AccountActivity.SIGN_UP) View.VISIBLE else View.GONE

        val mChildFragmentManager = childFragmentManager
        // Focuses the first child fragment that matches the open panel and stops; if no child
        // matches, as when both panels are closed, nothing gets focus.
        for (fragment in mChildFragmentManager.fragments) {
            if (targetCode == AccountActivity.LOGIN && fragment is AccountLoginFragment) {
                fragment.requestFocus()
                break
            }
            if (targetCode == AccountActivity.SIGN_UP && fragment is AccountSignUpFragment) {
                fragment.requestFocus()
                break
            }
        }
    }

    fun showTermsFragment(email: String, password: String) {
        // fragmentManager is null when this fragment is not attached to a FragmentManager, and
        // then the request is dropped with no page change.
        if (fragmentManager != null) {
            val fragmentTransaction = fragmentManager!!.beginTransaction()

            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            // R.id.container is the activity's container, so the terms page replaces this whole
            // fragment; with addToBackStack, the pop in previousPage brings this fragment back.
            fragmentTransaction.replace(R.id.container, AccountTermsFragment.newInstance(email, password))
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }

    fun showResetDeviceFragment(eid: String) {
        // Same page change as showTermsFragment, passing eid on to the device reset page.
        if (fragmentManager != null) {
            val fragmentTransaction = fragmentManager!!.beginTransaction()

            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            fragmentTransaction.replace(R.id.container, AccountResetDeviceFragment.newInstance(eid))
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }

    fun showAuthCodeInputFragment(email: String, code: String) {
        // Same page change again, handing email and code to the auth code input page.
        if (fragmentManager != null) {
            val fragmentTransaction = fragmentManager!!.beginTransaction()

            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            fragmentTransaction.replace(R.id.container, AccountAuthCodeInputFragment.newInstance(email, code))
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }
}
