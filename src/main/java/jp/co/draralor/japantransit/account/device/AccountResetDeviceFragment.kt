/*
 * Shows a screen that resets a user's device limit for the eid passed in through newInstance. The
 * fragment must be hosted by AccountActivity, whose toolbar title it sets. Tapping the reset view
 * launches a coroutine that calls AccountManager.resetDid. A result of zero shows a toast and pops
 * the back stack, and any other result shows a failure dialog. The coroutine scope lives until
 * onDestroy, which cancels any reset still running.
 */
package jp.co.draralor.japantransit.account.device

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.account.AccountActivity
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.japantransit.ex.Toast

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AccountResetDeviceFragment : Fragment() {
    private lateinit var mActivity: AccountActivity
    private lateinit var mContext: Context
    private val mScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the host is any other activity, so onCreateView
        // can rely on mActivity being set.
        mActivity = requireActivity() as AccountActivity
        mContext = requireContext()
    }

    override fun onDestroy() {
        // Cancelling here stops a pending reset from showing a dialog or toast after the fragment
        // is gone.
        mScope.cancel()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mActivity.setToolbarTitle("Reset Devise Limit")
        return inflater.inflate(R.layout.fragment_account_reset_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The eid is read from the arguments bundle at click time, so it is the value newInstance
        // stored.
        view.findViewById<TextView>(R.id.reset).setOnClickListener { resetDeviceId(arguments?.getString("eid") ?: "") }
    }

    /**
     * resetDid runs off the main thread; the result is handled back on the main thread.
     */
    private fun resetDeviceId(eid: String) { mScope.launch {
        Logger.d("resetDid", "Eid = $eid")
        val rt = AccountManager.resetDid(mContext, eid)
        Logger.d("resetDid", "rt = $rt")
        // Only zero counts as success, and every other code takes the failure branch.
        if (rt != 0) {
            AlertDialog.Builder(mContext).apply {
                setMessage("リセットに失敗しました。")
                // With a null listener the button only dismisses the dialog.
                setPositiveButton("問い合わせる", null)
                show()
            }
        } else {
            Toast.makeText(mContext, "リセットが完了しました。\nもう一度ログインしてください。", Toast.LENGTH_SHORT).show()
            // fragmentManager is nullable, so nothing is popped if the fragment is already
            // detached.
            fragmentManager?.popBackStack()
        }
    } }

    companion object {
        /**
         * Putting eid in arguments instead of a field keeps it across fragment recreation.
         */
        fun newInstance(eid: String): AccountResetDeviceFragment {
            return AccountResetDeviceFragment().apply {
                arguments = Bundle().apply { putString("eid", eid) }
            }
        }
    }
}
