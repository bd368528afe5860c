/*
 * Fetches one purchased ticket by ticket code from the JTicket API's getPurchasedTickets endpoint,
 * reading the raw JSON from the network when it is active and from preferences otherwise, with
 * preferences keyed by the URL built without dgdate. On status "000" it stores the ticket's
 * layout_url in MaaS.ticketDetailLayoutUrl. It then reconciles the ticket and each child ticket
 * with MaaS.Queue, copying locally recorded activation times, and for children shop product codes,
 * onto them. The result is an Int code: 0 on success, otherwise NOT_HAVE_EID, NOT_GET_JSON,
 * JSON_PARSE_ERROR or FAILED.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.net.Uri
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.FAILED
import jp.co.draralor.japantransit.common.JSON_PARSE_ERROR
import jp.co.draralor.japantransit.common.NOT_GET_JSON
import jp.co.draralor.japantransit.common.NOT_HAVE_EID
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.ex.toJsonString
import jp.co.draralor.japantransit.maas.jticket.JTicketResponseData

suspend fun MaaS.getPurchasedTicketDetailLayoutUrlTask(
    context: Context,
    ticket_code: String
): Int {
    val eid = CryptUtils.getEid(context)
    // Without an eid neither the request nor the cache lookup happens.
    if (eid.isEmpty()) return NOT_HAVE_EID
    val builder = Uri.Builder()
    builder.scheme("https")
    builder.authority(getJTicketApiHost(context))
    builder.path("/jti/api/")
    builder.appendPath("getPurchasedTickets")
    builder.appendQueryParameter("lang", lang)
    builder.appendQueryParameter("ver", 1.0.toString())
    builder.appendQueryParameter("eid", eid)
    builder.appendQueryParameter("ticket_code", ticket_code)
    // Cache key is the URL without dgdate
    val prefKey = builder.build().toString()
    // dgdate is added only after prefKey is fixed, so every dgdate value reads and writes the same
    // cache entry for a ticket code.
    val dgdate = getJTicketApiDgdate(context)
    if (dgdate.isNotEmpty()) builder.appendQueryParameter("dgdate", dgdate)
    val uri = builder.build()
    var data = ""
    if (context.isActiveNetwork) {
        val result = ConnectManager.connect(uri)
        // Only statusCode 0 with a stream counts as a response; any other status or a null stream
        // falls back to the cached JSON.
        if (result.statusCode == 0 && result.inputStream != null) {
            // This line sits outside the try below, so an exception thrown here reaches the caller
            // instead of becoming an error code.
            data = result.inputStream?.toJsonString() ?: throw NullPointerException()
        } else {
            data = P.getString(context, prefKey)
        }
    } else {
        data = P.getString(context, prefKey)
    }
    if (data.isEmpty()) return NOT_GET_JSON
    //data解析
    try {
        val objectMapper = ObjectMapper()
        // Jackson's parse exceptions are IOExceptions, so malformed JSON ends in the
        // JSON_PARSE_ERROR branch.
        val data_obj = objectMapper.readValue(data, JTicketResponseData::class.java)
        val response_data = data_obj.response_data
        if ("000" == data_obj.response_info.status_code) {//返却結果OK
            val ticket = response_data.ticket
            //各URLを保存
            MaaS.ticketDetailLayoutUrl = ticket.layout_url
            // The queue entry is removed before the in-app activation check, so that check sees
            // the queue after the removal.
            if (MaaS.Queue.isActivatedTicketInQueue(context, ticket)) MaaS.Queue.remove(context, ticket)
            if (MaaS.Queue.isTicketActivatedInApp(context, ticket)) {
                // The activation time recorded by the app replaces the one parsed from the
                // response.
                ticket.activate_time = MaaS.Queue.getActivateTime(context, ticket.ticket_code)
                Logger.d("${ticket.ticket_code} set activate_time ${ticket.activate_time}")
                if (MaaS.Queue.exist(context, ticket.ticket_code)) {
                    Logger.d("${ticket.ticket_code} add PREF_KEY_MAAS_ACTIVATE_TICKETS")
                    MaaS.Queue.addTicketCode(context, ticket.ticket_code)
                }
            }
            // Children get the same queue reconciliation, plus a shop product code when MaaS.Queue
            // reports one as activated in the app.
            for (i in 0 until ticket.child_tickets.size) {
                if (MaaS.Queue.isActivatedTicketInQueue(context, ticket.child_tickets[i])) MaaS.Queue.remove(context, ticket.child_tickets[i])
                if (MaaS.Queue.isTicketActivatedInApp(context, ticket.child_tickets[i])) {
                    ticket.child_tickets[i].activate_time =
                        MaaS.Queue.getActivateTime(context, ticket.child_tickets[i].ticket_code)
                    Logger.d("${ticket.child_tickets[i].ticket_code} set activate_time ${ticket.child_tickets[i].activate_time}")
                    if (MaaS.Queue.exist(context, ticket.child_tickets[i].ticket_code)) {
                        Logger.d("${ticket.child_tickets[i].ticket_code} add PREF_KEY_MAAS_ACTIVATE_TICKETS")
                        MaaS.Queue.addTicketCode(context, ticket.child_tickets[i].ticket_code)
                    }
                }
                if (MaaS.Queue.isShopProductActivatedInApp(context, ticket.child_tickets[i])) {
                    ticket.child_tickets[i].shop_product_code =
                        MaaS.Queue.getActivatedShopProductCode(context, ticket.child_tickets[i].ticket_code)
                    Logger.d("${ticket.child_tickets[i].ticket_code} set shop_product_code ${ticket.child_tickets[i].shop_product_code}")
                }
            }
            // The cache is written only after a "000" parse, so a response with an error status
            // never replaces stored data.
            if (context.isActiveNetwork) {
                //保存データ更新
                P.setString(context, prefKey, data)
            }
            return 0
        } else {
            // A non-"000" status leaves the cache and ticketDetailLayoutUrl as they were.
            return FAILED
        }
    } catch (e: IOException) {
        e.printStackTrace()
        return JSON_PARSE_ERROR
    } catch (e: Exception) {
        e.printStackTrace()
        return FAILED
    }
}
