/*
 * Holds one ticket usage log entry, built by fromTicket from a Ticket and the MaaS SDK
 * environment.
 */
package jp.co.draralor.japantransit.maas.jticket

import android.content.Context
import java.util.Calendar
import jp.co.draralor.japantransit.ex.formatString
import jp.co.draralor.japantransit.maas.MaaS

data class TicketUsageLogQuery(
    var date: String = Calendar.getInstance().formatString("yyyyMMddHHmmss"),
    var lat: Long = -1L,
    var lon: Long = -1L,
    var eid: String = "",
    var use_type: String = "",
    var ticket_type: String = "",
    var ticket_code: String = "",
    var shop_product_code: String = "",
    var env: String = "",
    var type: String = ""
) {

    companion object {
        const val TYPE_TICKET = "ticket"

        fun fromTicket(context: Context, ticket: Ticket): TicketUsageLogQuery {
            // A ticket whose activate_time MaaS.isActivated accepts is logged as "act", otherwise
            // as "pre".
            val useType = if (MaaS.isActivated(ticket.activate_time)) "act" else "pre"
            val environment = MaaS.getJMTSDKEnvironment(context)
            return TicketUsageLogQuery(
                use_type = useType,
                ticket_type = ticket.ticket_type,
                ticket_code = ticket.ticket_code,
                shop_product_code = ticket.shop_product_code,
                env = when (environment) {
                    0 -> "rel"
                    1 -> "pre"
                    else -> "stg"
                }
            )
        }
    }
}
