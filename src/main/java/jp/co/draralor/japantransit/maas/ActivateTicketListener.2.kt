package jp.co.draralor.japantransit.maas

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.mobiletickets.JMTSDK
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

/**
 * MaaS.myTicket is read when the callback fires, so it must still be the ticket that was
 * activated.
 */
internal class ActivateTicketListener(
    private val fragment: MaaSMyTicketFragment,
    private val layout: String
) : Listener<Boolean> {
    override fun onResponse(activated: Boolean?) {
        Logger.d("JMTSDK.activateTicket(e_ticket_id = ${MaaS.myTicket.e_ticket_id}): onResponse(): activated = $activated")
        // layout is the ticket HTML built by the ValidTo step.
        JMTSDK.showTicket(
            fragment.mActivity, MaaS.myTicket.e_ticket_id, layout,
            200
        )
    }

    override fun onError(e: JMTError) {
        MaaS.showJMTError("JMTSDK.activateTicket(e_ticket_id = ${MaaS.myTicket.e_ticket_id}): onError():", e)
        MaaS.showErrorDialog(fragment.mActivity, fragment.getString(R.string.failed_to_display_the_ticket_))
    }
}
