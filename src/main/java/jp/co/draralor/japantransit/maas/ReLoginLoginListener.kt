/*
 * Second step of the re-login chain: handles the login result, syncing the wallet on success or
 * showing a dialog on failure. A device-switch error opens the fragment's device-switch dialog
 * instead of the generic sync-failure message.
 */
package jp.co.draralor.japantransit.maas

import androidx.appcompat.app.AlertDialog
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.account.AccountManager
import jp.co.draralor.mobiletickets.JMTSDK
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

internal class ReLoginLoginListener(val fragment: MaaSMyTicketFragment) : Listener<Boolean> {
    override fun onResponse(result: Boolean?) {
        Logger.d("JMTSDK.login(eid = ${AccountManager.getEid()}): onResponse(): result = $result")
        // A null or false result ends the chain silently, with no wallet sync and no dialog.
        if (result != null && result) {
            JMTSDK.syncWallet(ReLoginSyncListener(fragment))
        }
    }

    override fun onError(e: JMTError) {
        MaaS.showJMTError("JMTSDK.login(): onError():", e)
        // No dialog is shown once the host activity is finishing.
        if (!fragment.mActivity.isFinishing) {
            when (e.code) {
                JMTError.CAN_DEVICE_SWITCH -> {
                    fragment.createDeviceSwitchDialog(2).show()
                    return
                }
                else -> {
                    val dialog = AlertDialog.Builder(fragment.mActivity)
                    dialog.setMessage(fragment.getString(R.string.failed_to_process_ticket_synchronization_))
                    dialog.setPositiveButton(fragment.getString(R.string.ok), null)
                    dialog.show()
                }
            }
        }
    }
}
