package jp.co.draralor.japantransit.maas

import java.util.Date
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.mobiletickets.JMTSDK
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

/**
 * Last step of the display chain. MaaS.myTicket must not change before this callback runs.
 */
internal class PurchasedTicketDisplayListener(
    private val fragment: MaaSMyTicketFragment,
    private val ticketCode: String,
    private val layout: String
) : Listener<Date?> {
    override fun onResponse(validFrom: Date?) {
        Logger.d("JMTSDK.getTicketValidFrom(e_ticket_id = ${MaaS.myTicket.e_ticket_id}): onResponse(): validFrom = $validFrom")
        // A null validFrom counts as failure and shows the error dialog.
        if (validFrom != null) {
            // Activates directly only when the ticket has no xinfo and its activate flag is
            // stored. Otherwise the use dialog decides, given the activated state.
            if (!MaaS.myTicket.xinfo.has() && P.getBoolean(fragment.mContext, MaaS.getActivatePrefKey(MaaS.myTicket.e_ticket_id))) {
                JMTSDK.activateTicket(MaaS.myTicket.e_ticket_id, ActivateTicketListener(fragment, layout))
            } else {
                fragment.showTicketUseDialog(fragment.mActivity, ticketCode, MaaS.isActivated(MaaS.myTicket.activate_time), MaaS.myTicket.e_ticket_id, MaaS.myTicket.ticket_product_name, layout)
            }
        } else {
            if (!fragment.mActivity.isFinishing) MaaS.showErrorDialog(fragment.mActivity, fragment.getString(R.string.failed_to_display_the_ticket_))
        }
    }

    override fun onError(e: JMTError) {
        MaaS.showJMTError("JMTSDK.getTicketValidFrom(e_ticket_id = ${MaaS.myTicket.e_ticket_id}): onError():", e)
        MaaS.showErrorDialog(fragment.mActivity, fragment.getString(R.string.failed_to_display_the_ticket_))
    }
}
