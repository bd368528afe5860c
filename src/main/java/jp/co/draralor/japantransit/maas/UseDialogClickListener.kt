/*
 * Runs when the user confirms a ticket-use dialog. It asks MaaS to activate the e-ticket, then
 * handles the asynchronous result. On success it records activation in preferences, queues
 * first-time activations, and opens the ticket view. Otherwise it shows an error dialog.
 */
package jp.co.draralor.japantransit.maas

import android.content.DialogInterface
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

class UseDialogClickListener(
        private val activity: MaaSWebActivity,
        private val ticketProductName: String,
        private val eTicketId: String,
        private val wasActivated: Boolean,
        private val ticketCode : String,
        private val layout: String
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        MaaS.activateTicket(eTicketId, object : Listener<Boolean?> {
            override fun onResponse(activated: Boolean?) {
                Logger.d("activateTicket(e_ticket_id = $eTicketId): onResponse(): activated = $activated")
                // A null result is handled the same as false, so only an explicit true leads to
                // the ticket being shown.
                if (activated != null && activated) {
                    // This per-ticket flag is what ValidToListener checks later to re-activate and
                    // show the ticket without asking again.
                    P.setBoolean(activity.mContext, MaaS.getActivatePrefKey(eTicketId), true)
                    if (!wasActivated) {
                        // Activate time and ticket code are only queued when the stored list lacks
                        // this code's key, so repeated confirmations do not add duplicates.
                        if (!P.getString(activity.mContext, "PREF_KEY_MAAS_ACTIVATE_TICKETS").contains(MaaS.Queue.getActivatedTicketCodeKey(ticketCode))){
                            MaaS.Queue.addActivateTime(activity.mContext, ticketCode)
                            MaaS.Queue.addTicketCode(activity.mContext, ticketCode)
                        }
                    }
                    MaaS.showTicket(activity, eTicketId, layout, 200)
                } else {
                    MaaS.showErrorDialog(activity, activity.getString(R.string.failed_to_display_the_ticket_))
                }
            }

            override fun onError(e: JMTError) {
                MaaS.showJMTError("activateTicket(e_ticket_id = $eTicketId): onError():", e)
                // The error is stored on MaaS as well as shown, so other code can read the last
                // failure.
                MaaS.jmtError = e
                MaaS.showErrorDialog(activity, activity.getString(R.string.failed_to_display_the_ticket_), e)
            }
        })
    }
}
