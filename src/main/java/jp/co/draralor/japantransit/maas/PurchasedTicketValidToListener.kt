/*
 * First step of showing a ticket: it takes the valid-to date for MaaS.myTicket and builds the
 * ticket's ride-ticket HTML. It then requests the valid-from date, passing that HTML to
 * PurchasedTicketDisplayListener. Any failure shows the display-failure dialog.
 */
package jp.co.draralor.japantransit.maas

import java.io.File
import java.util.Date
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.ex.readHtml
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

internal class PurchasedTicketValidToListener(
    private val fragment: MaaSMyTicketFragment,
    private val ticketCode: String
) : Listener<Date?> {
    override fun onResponse(validTo: Date?) {
        Logger.d("JMTSDK.getTicketValidTo(e_ticket_id = ${MaaS.myTicket.e_ticket_id}): onResponse(): validTo = $validTo")
        try {
            val html = File(MaaS.getRideTicketHtmlPath(MaaS.myTicket)).readHtml()
            // The valid-to date, which may be null, is written into the HTML read from the
            // ticket's file path.
            val modifiedHtml = MaaS.replaceToRideTicketInfoHtml(fragment.mContext, html, MaaS.myTicket, validTo)
            MaaS.getTicketValidFrom(MaaS.myTicket.e_ticket_id, PurchasedTicketDisplayListener(fragment, ticketCode, modifiedHtml))
        } catch (e: Exception) {
            e.printStackTrace()
            MaaS.showErrorDialog(fragment.mActivity, fragment.getString(R.string.failed_to_display_the_ticket_))
        }
    }

    override fun onError(e: JMTError) {
        MaaS.showJMTError("JMTSDK.getTicketValidTo(e_ticket_id = ${MaaS.myTicket.e_ticket_id}): onError():", e)
        MaaS.showErrorDialog(fragment.mActivity, fragment.getString(R.string.failed_to_display_the_ticket_))
    }
}
