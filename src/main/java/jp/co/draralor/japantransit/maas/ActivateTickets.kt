/*
 * Sends each queued ticket activation to the server through MaaS.activateTicket, using the shop
 * product code, coordinates and activation time stored for that ticket code. It then uploads the
 * pending ticket usage logs through MaaS.sendTicketUsageLog. A successful activation has its
 * stored shop product code removed. Sent log entries are dropped and the rest are written back to
 * preferences as JSON.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.ex.formatString2
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery

suspend fun activateTicketsQueueTask(context: Context, queue: String, log: String): Int {
	var queue = queue
	// For "A,B," the split gives A, B and an empty piece, so each code must be followed by a
	// comma; an empty queue leaves no codes.
	val ticketCodes = queue.split(",").toMutableList()
	// the part after the last separator is not processed
	ticketCodes.removeAt(ticketCodes.lastIndex)
	val count = ticketCodes.size
	for (i in 0 until count) {
		try {
			val shopProductCode =
				if (!MaaS.Queue.getActivatedShopProductCode(context, ticketCodes[i]).isEmpty()) MaaS.Queue.getActivatedShopProductCode(
					context,
					ticketCodes[i]
				) else ""
			val lat =
				if (!P.getString(context, MaaS.getLatPrefKey(ticketCodes[i])).isEmpty()) P.getString(
					context,
					MaaS.getLatPrefKey(ticketCodes[i])
				) else ""
			val lon =
				if (!P.getString(context, MaaS.getLonPrefKey(ticketCodes[i])).isEmpty()) P.getString(
					context,
					MaaS.getLonPrefKey(ticketCodes[i])
				) else ""
			val activate_time = MaaS.Queue.getActivateTime(context, ticketCodes[i])
			// Packs the year, month, day and time digits with no separators; a time that is not
			// activated sends an empty string.
			val activate_time_string =
				if (MaaS.isActivated(activate_time)) MaaS.cnvMaaSTimeToCalendar(activate_time).formatString2(
					"%d%02d%02d%02d%02d%02d"
				) else ""
			val rt = MaaS.activateTicket(
				context,
				lat,
				lon,
				ticketCodes[i],
				shopProductCode,
				activate_time_string
			)
			Logger.d(
				"activateTickets()",
				"activateTicket(lat = " + lat + ", lon = " + lon + ", ticket_code = " + ticketCodes[i] + ", shop_product_code = " + shopProductCode + ", activate_time = " + activate_time_string + "): rt = " + rt
			)
			// Both 0 and 134 count as activated, and clearing the entry keeps it out of the NG log
			// below; a code whose call threw still gets logged as NG.
			if (rt == 0 || rt == 134) {
				Logger.d("activateTickets()", ticketCodes[i] + " activate OK")
				MaaS.Queue.removeShopProductCode(context, ticketCodes[i])
				ticketCodes[i] = ""
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
		if (!ticketCodes[i].isEmpty()) {
			Logger.d("activateTickets()", ticketCodes[i] + " activate NG")
			queue += MaaS.Queue.getActivatedTicketCodeKey(ticketCodes[i])
		}
	}
	if (!log.isEmpty()) {
		val mapper = ObjectMapper()
		val array = mapper.readValue(log, object : TypeReference<ArrayList<TicketUsageLogQuery?>>() {})
		// The copy keeps the same indices as array, so a sent entry can be nulled by position, and
		// the removal below also drops entries that were null in the parsed log.
		val array_edit: MutableList<TicketUsageLogQuery?> =
			ArrayList(array)
		for (i in array.indices) {
			val query = array[i] ?: continue
			try {
				val rt = MaaS.sendTicketUsageLog(context, query)
				Logger.d(
					"activateTickets()",
					"sendTicketUsageLog(query = " + query + "): rt = " + rt
				)
				if (rt == 0) {
					array_edit[i] = null
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
			}
		}
		array_edit.removeAll(mutableSetOf(null as TicketUsageLogQuery?))
		P.setString(
			context,
			"PREF_KEY_MAAS_TICKET_USAGE_LOG",
			ObjectMapper().writeValueAsString(array_edit)
		)
	}

	return 0
}
