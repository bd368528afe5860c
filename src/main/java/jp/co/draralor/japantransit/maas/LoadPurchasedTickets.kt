/*
 * Fetches the purchased ticket for a code twice, reading the result from the shared MaaS.myTicket
 * after each successful fetch. On a success it may open a web screen for a SET ticket or request a
 * RIDE ticket's validity, and then it downloads layout files for that pass. The showWeb flag makes
 * sure that the web screen or the validity request happens at most once across both passes. The
 * progress bar is shown before the loop and hidden after it, and the ticket list is re-enabled
 * only once both passes end.
 */
package jp.co.draralor.japantransit.maas

import android.content.Intent
import android.widget.ProgressBar
import jp.co.draralor.japantransit.Tool.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 購入チケット取得の本体。
 */
internal suspend fun loadPurchasedTickets(
    fragment: MaaSMyTicketFragment,
    ticketCode: String,
    mPurchasedTicketsLoadingIv: ProgressBar?,
) {
    Logger.d("getPurchasedTickets(ticket_code = $ticketCode)")
    var showWeb = true
    fragment.showProgressBar(mPurchasedTicketsLoadingIv, true)
    // Pass 0 makes loadTicketLayouts fetch only the current ticket's layout, while pass 1 makes it
    // walk every ticket in MaaS.myTickets.
    for (pass in 0..1) {
        val rt = MaaS.getPurchasedTickets(fragment.mContext, ticketCode)
        // Only 0 counts as success; any other code skips the whole pass, including its layout
        // download.
        if (rt == 0) {

            //セットチケットの場合
            if (showWeb && "SET" == MaaS.myTicket.ticket_type
                && MaaS.existsTopHtml(MaaS.myTicket)
            ) {
                Logger.d("getPurchasedTickets()", "SET_TICKET")
                val mapTickets = HashMap<String, Int?>()
                // For example, two unactivated children with layout A and one with layout B give
                // the tail "&A=2&B=1", though HashMap iteration order is not fixed.
                for (ticket in MaaS.myTicket.child_tickets) {
                    //アクティベートされていない子チケットをレイアウトIDごとに数え、"&レイアウトID=枚数"形式でつなげる
                    if (!MaaS.isActivated(ticket.activate_time)) {
                        if (mapTickets.containsKey(ticket.layout_id)) {
                            mapTickets[ticket.layout_id] = mapTickets[ticket.layout_id]!! + 1
                        } else {
                            mapTickets[ticket.layout_id] = 1
                        }
                    }
                }
                var tail = ""
                for ((ticket_code1, value) in mapTickets) {
                    tail += "&$ticket_code1=$value"
                }
                // A failure while building the JSON or HTML, or while starting the activity, is
                // only printed, and showWeb is still cleared, so pass 1 does not retry.
                try {
                    MaaS.createTicketDetailJson()
                    MaaS.createTopHtml()
                    val intent = Intent(fragment.mContext, MaaSWebActivity::class.java)
                    intent.putExtra("code", 1) // Top2用
                    intent.putExtra("title", MaaS.myTicket.ticket_product_name)
                    intent.putExtra("url", MaaS.getTicketTop2Path(MaaS.myTicket) + tail)
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                showWeb = false
            }
            //ライドチケット判定
            else if (showWeb && "RIDE" == MaaS.myTicket.ticket_type
                && MaaS.existsRideTicketHtml(MaaS.myTicket)
            ) {
                Logger.d("getPurchasedTickets()", "RIDE_TICKET")
                // The validity result arrives later through the listener, outside this coroutine.
                MaaS.getTicketValidTo(
                    MaaS.myTicket.e_ticket_id, PurchasedTicketValidToListener(fragment, ticketCode)
                )
                showWeb = false
            }
            // The no-op switch to Dispatchers.Default happens only on the first pass.
            if (pass == 0) {
                withContext(Dispatchers.Default) {
                    purchasedTicketsNoOp()
                }
            }
            withContext(Dispatchers.Default) {
                loadTicketLayouts(fragment, pass)
            }
        }
    }
    // This runs even when both fetches fail, so the list is never left disabled.
    fragment.showProgressBar(mPurchasedTicketsLoadingIv, false)
    fragment.mTicketsLv.setEnabled(true)
}
