/*
 * Handles the result of a wallet sync, which the log text names JMTSDK.syncWallet, by showing the
 * user a success or failure dialog with a single OK button. On error it first reports the error
 * through MaaS.showJMTError. On both paths the dialog is skipped when the host activity is
 * finishing.
 */
package jp.co.draralor.japantransit.maas

import androidx.appcompat.app.AlertDialog
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

internal class ReLoginSyncListener(private val fragment: MaaSMyTicketFragment) :
    Listener<Void> {
    override fun onResponse(v: Void?) {
        Logger.d("JMTSDK.syncWallet(): onResponse(): void = $v")
        // No dialog is built for a finishing activity, because its window is going away.
        if (!fragment.mActivity.isFinishing) {
            val alertDialog = AlertDialog.Builder(fragment.mActivity)
            alertDialog.setMessage(fragment.getString(R.string.succeeded_to_process_ticket_synchronization_))
            // The empty handler only lets the button dismiss the dialog.
            alertDialog.setPositiveButton(fragment.getString(R.string.ok)) { dialog, which -> }
            alertDialog.show()
        }
    }

    override fun onError(error: JMTError) {
        MaaS.showJMTError("JMTSDK.syncWallet(): onError():", error)
        if (!fragment.mActivity.isFinishing) {
            val alertDialog = AlertDialog.Builder(fragment.mActivity)
            alertDialog.setMessage(fragment.getString(R.string.failed_to_process_ticket_synchronization_))
            // A null listener still dismisses the dialog when tapped.
            alertDialog.setPositiveButton(fragment.getString(R.string.ok), null)
            alertDialog.show()
        }
    }
}
