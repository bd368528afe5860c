/*
 * Downloads layout files for purchased tickets, skipping any ticket that already has top or ride
 * HTML. Pass 0 checks only MaaS.myTicket and fetches its layout_url. Pass 1 looks up a detail
 * layout URL for each ticket and downloads it. Download results are only logged.
 */
package jp.co.draralor.japantransit.maas

import jp.co.draralor.japantransit.Tool.Logger

/**
 * 購入チケットのレイアウトファイル取得。
 */
internal suspend fun loadTicketLayouts(fragment: MaaSMyTicketFragment, pass: Int) {
    if (pass == 0) {
        if (MaaS.existsTopHtml(MaaS.myTicket) || MaaS.existsRideTicketHtml(MaaS.myTicket)) {
            return
        }
        // The download runs while the log message is built, and its return code is only logged.
        Logger.d(
            "" + pass + ": getTicketLayoutFile(" + MaaS.myTicket.layout_url + ")",
            "rt = " + MaaS.getTicketLayoutFile(fragment.mContext, MaaS.myTicket.layout_url)
        )
    } else {
        for (ticket in MaaS.myTickets) {
            // Tickets with an empty layout_id are skipped.
            if (ticket.layout_id.isEmpty()) continue
            if (MaaS.existsTopHtml(ticket)) {
                continue
            }
            if (MaaS.existsRideTicketHtml(ticket)) {
                continue
            }
            // The URL to download is read from the shared MaaS.ticketDetailLayoutUrl after this
            // lookup, so the lookup must come first, and a nonzero result skips the download.
            val rt = MaaS.getPurchasedTicketDetailLayoutUrl(fragment.mContext, ticket.ticket_code)
            if (rt == 0) {
                Logger.d(
                    "" + pass + ": getTicketLayoutFile(" + MaaS.ticketDetailLayoutUrl + ")",
                    "rt = " + MaaS.getTicketLayoutFile(fragment.mContext, MaaS.ticketDetailLayoutUrl)
                )
            }
        }
    }
}
