/*
 * Activates the current ticket as a suspend extension on the web activity. It sends the position,
 * ticket code and current time, and shows an alert on a nonzero result. On success it rebuilds the
 * top page and loads the ticket path. It then walks the child tickets and activates each RIDE
 * ticket through nested callbacks, which record state in preferences and the local queue. The
 * progress bar is hidden at the end without waiting for those callbacks.
 */
package jp.co.draralor.japantransit.maas

import androidx.appcompat.app.AlertDialog

import java.util.Calendar
import java.util.Date

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.Util.LocationUtil
import jp.co.draralor.japantransit.common.ErrorUtils
import jp.co.draralor.japantransit.ex.formatString2
import jp.co.draralor.mobiletickets.Listener
import jp.co.draralor.mobiletickets.error.JMTError

internal suspend fun MaaSWebActivity.runActivateTicket() {
    showProgressBar(true)
    val lat: String
    val lon: String
    val manager = locationManager
    // Without a location manager, empty strings are sent for both coordinates.
    if (manager != null) {
        lat = LocationUtil.dms2msecond2(manager.lat).toString()
        lon = LocationUtil.dms2msecond2(manager.lon).toString()
    } else {
        lat = ""
        lon = ""
    }
    // activate_time comes from the current Calendar passed through formatString2 with a six-field,
    // zero-padded pattern.
    val rt = MaaS.activateTicket(mContext, lat, lon, MaaS.myTicket.ticket_code, activate_time = Calendar.getInstance().formatString2("%d%02d%02d%02d%02d%02d"))
    Logger.d("activateTicket(ticket_code = " + MaaS.myTicket.ticket_code + ")", "rt = " + rt)
    // On failure the server's raw message wins over the mapped error text, and no dialog is built
    // once the activity is finishing. The function returns before any page load or child handling.
    if (rt != 0) {
        if (!isFinishing) {
            showProgressBar(false)
            val builder = AlertDialog.Builder(this@runActivateTicket)
            builder.setTitle(getString(R.string.app_name))
            builder.setMessage(if (MaaS.rawErrorMessage.isNotEmpty()) MaaS.rawErrorMessage else ErrorUtils.getErrorText(mContext, rt))
            builder.setPositiveButton(getString(R.string.ok), null)
            builder.show()
        }
        return
    }
    try {
        MaaS.createTopHtml()
        // Prefer the locally queued activation/expiry times over the ticket's own values
        var activate_time = MaaS.Queue.getActivateTime(mContext, MaaS.myTicket.ticket_code)
        // When the queued value does not count as activated, the ticket's own time is used for the
        // path instead, so the page always gets one of the two values.
        if (MaaS.isActivated(activate_time)) {
            MaaS.myTicket.activate_time = activate_time
        } else {
            activate_time = MaaS.myTicket.activate_time
        }
        var expire_time = MaaS.Queue.getActivatedExpireTime(mContext, MaaS.myTicket.ticket_code)
        if (MaaS.isActivated(expire_time)) {
            MaaS.myTicket.expire_time = expire_time
        } else {
            expire_time = MaaS.myTicket.expire_time
        }
        loadUrl(MaaS.getTicketTop2Path(MaaS.myTicket, activate_time, expire_time))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Activate each ride ticket that already has a valid-from date and was not activated before
    for ((i, ticket) in MaaS.myTicket.child_tickets.withIndex()) {
        if (ticket.ticket_type == "RIDE") {
            val e_ticket_id = ticket.e_ticket_id
            val ticket_code = ticket.ticket_code
            MaaS.getTicketValidFrom(e_ticket_id, object : Listener<Date?> {
                override fun onResponse(validFrom: Date?) {
                    Logger.d("getTicketValidFrom(e_ticket_id = $e_ticket_id): onResponse(): validFrom = $validFrom")
                    if (validFrom != null) {
                        // The preference key for each e_ticket_id stops a ticket from being
                        // activated twice. It is written with the callback result, which is false
                        // when that result is null.
                        if (!P.getBoolean(mContext, MaaS.getActivatePrefKey(e_ticket_id))) {
                            MaaS.activateTicket(e_ticket_id, object : Listener<Boolean?> {
                                override fun onResponse(activated: Boolean?) {
                                    Logger.d("activateTicket(e_ticket_id = $e_ticket_id): onResponse(): activated = $activated")
                                    P.setBoolean(mContext, MaaS.getActivatePrefKey(e_ticket_id), activated ?: false)
                                    if (activated == true) {
                                        MaaS.myTicket.child_tickets.get(i).activate_time = MaaS.nowTime()
                                        // The queue entries are added only when the ticket code
                                        // key is not already in the stored activation list, which
                                        // avoids duplicate entries.
                                        if (!P.getString(mContext, "PREF_KEY_MAAS_ACTIVATE_TICKETS").contains(MaaS.Queue.getActivatedTicketCodeKey(ticket_code))) {
                                            MaaS.Queue.addActivateTime(mContext, ticket_code)
                                            // Coordinates are saved only when both are positive. A
                                            // null manager or a non-positive position skips the
                                            // save but still queues the ticket code.
                                            if (locationManager != null && locationManager!!.lat > 0 && locationManager!!.lon > 0) {
                                                MaaS.saveLatLon(mContext, LocationUtil.dms2msecond2(locationManager!!.lat), LocationUtil.dms2msecond2(locationManager!!.lon), ticket_code)
                                            }
                                            MaaS.Queue.addTicketCode(mContext, ticket_code)
                                            MaaS.activateTickets(mContext)
                                        }
                                    }
                                }

                                override fun onError(e: JMTError) {
                                    MaaS.showJMTError("activateTicket(e_ticket_id = $e_ticket_id): onError():", e)
                                }
                            })
                        }
                    }
                }

                override fun onError(e: JMTError) {
                    MaaS.showJMTError("getTicketValidFrom(e_ticket_id = $e_ticket_id): onError():", e)
                }
            })
        }
    }
    // This runs right after the requests are issued, not after their callbacks finish.
    showProgressBar(false)
}
