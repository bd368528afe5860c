/*
 * Fetches the purchased-ticket list from getPurchasedTicketList, with optional date, provider and
 * order filters, through the same network-or-cache path keyed by the URL without dgdate. On status
 * "000" it clears and refills MaaS.myTickets and MaaS.usedTickets. Price type counts come from a
 * second raw parse with org.json. Each ticket and child is reconciled with MaaS.Queue, and the
 * expiry is split into separate fields. A ticket goes to one of the two lists depending on whether
 * its expiry is old. Tickets still being purchased are appended to myTickets as "WAIT" entries.
 * The function returns 0 on success, otherwise NOT_HAVE_EID, NOT_GET_JSON, JSON_PARSE_ERROR or
 * FAILED.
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
import jp.co.draralor.japantransit.ex.getDay
import jp.co.draralor.japantransit.ex.getDayOfWeek
import jp.co.draralor.japantransit.ex.getHHmm
import jp.co.draralor.japantransit.ex.getMonth
import jp.co.draralor.japantransit.ex.getYear
import jp.co.draralor.japantransit.ex.isOld
import jp.co.draralor.japantransit.ex.toJsonString
import jp.co.draralor.japantransit.maas.jticket.JTicketResponseData
import jp.co.draralor.japantransit.maas.jticket.Ticket
import org.json.JSONObject

suspend fun MaaS.getPurchasedTicketListTask(
    context: Context,
    from_date: String,
    to_date: String,
    provider_code: String,
    order: String
): Int {
    val eid = CryptUtils.getEid(context)
    if (eid.isEmpty()) return NOT_HAVE_EID
    val builder = Uri.Builder()
    builder.scheme("https")
    builder.authority(getJTicketApiHost(context))
    builder.path("/jti/api/")
    builder.appendPath("getPurchasedTicketList")
    builder.appendQueryParameter("lang", lang)
    builder.appendQueryParameter("ver", 1.0.toString())
    builder.appendQueryParameter("eid", eid)
    // Empty filters are left out of the query, and so out of the cache key, so provider_code ""
    // and provider_code "X" use separate cache entries.
    if (from_date.isNotEmpty()) builder.appendQueryParameter("from_date", from_date)
    if (to_date.isNotEmpty()) builder.appendQueryParameter("to_date", to_date)
    if (provider_code.isNotEmpty()) builder.appendQueryParameter("provider_code", provider_code)
    if (order.isNotEmpty()) builder.appendQueryParameter("order", order)
    // Cache key is the URL without dgdate
    val prefKey = builder.build().toString()
    val dgdate = getJTicketApiDgdate(context)
    if (dgdate.isNotEmpty()) builder.appendQueryParameter("dgdate", dgdate)
    val uri = builder.build()
    var data = ""
    if (context.isActiveNetwork) {
        // statusCode 0 with a stream is the only path that uses fresh data; anything else reads
        // the cache.
        val result = ConnectManager.connect(uri)
        if (result.statusCode == 0 && result.inputStream != null) {
            data = result.inputStream?.toJsonString() ?: throw NullPointerException()
        } else {
            data = P.getString(context, prefKey)
        }
    } else {
        data = P.getString(context, prefKey)
    }
    // An empty string from the stream or the cache stops here with NOT_GET_JSON.
    if (data.isEmpty()) return NOT_GET_JSON
    //data解析
    try {
        val objectMapper = ObjectMapper()
        val data_obj = objectMapper.readValue(data, JTicketResponseData::class.java)
        val response_data = data_obj.response_data
        if ("000" == data_obj.response_info.status_code) {//返却結果OK
            val purchase_tickets = response_data.tickets
            // Both lists are cleared before any filling, so an exception further down returns with
            // them empty or partly filled.
            MaaS.myTickets.clear()
            MaaS.usedTickets.clear()
            // Errors in this inner block are only printed; the tickets keep whatever num values
            // Jackson gave them, and processing continues.
            try {
                // Fill price type counts from the raw "price_type_nums" objects
                val dataJSONObject = JSONObject(data)
                val purchaseTicketJsonArray =
                    dataJSONObject.getJSONObject("response_data").getJSONArray("tickets")
                var purchaseTicketIndex = 0
                // The raw array and the Jackson list are parsed from the same string, so equal
                // indexes refer to the same ticket.
                for (purchaseTicket in purchase_tickets) {
                    val priceTypeNums =
                        purchaseTicketJsonArray.getJSONObject(purchaseTicketIndex)
                            .optJSONObject("price_type_nums") ?: JSONObject()
                    for(pt in purchase_tickets[purchaseTicketIndex].price_types.indices) {
                        val priceType =
                            purchase_tickets[purchaseTicketIndex].price_types[pt].price_type
                        purchase_tickets[purchaseTicketIndex].price_types[pt].num =
                            priceTypeNums.optInt("$priceType")
                    }
                    purchaseTicketIndex++
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This index is a new variable, separate from the one inside the try above; it keeps
            // purchase_tickets[purchaseTicketIndex] equal to purchase_ticket.
            var purchaseTicketIndex = 0
            for (purchase_ticket in purchase_tickets) {
                if (MaaS.Queue.isActivatedTicketInQueue(context, purchase_ticket)) MaaS.Queue.remove(context, purchase_ticket)
                if (MaaS.Queue.isTicketActivatedInApp(context, purchase_ticket)) {
                    purchase_ticket.activate_time = MaaS.Queue.getActivateTime(context, purchase_ticket.ticket_code)
                    Logger.d("${purchase_ticket.ticket_code} set activate_time ${purchase_ticket.activate_time}")
                    if (MaaS.Queue.exist(context, purchase_ticket.ticket_code)) {
                        Logger.d("${purchase_ticket.ticket_code} add PREF_KEY_MAAS_ACTIVATE_TICKETS")
                        MaaS.Queue.addTicketCode(context, purchase_ticket.ticket_code)
                    }
                }
                for (i in 0 until purchase_ticket.child_tickets.size) {
                    // Children are reconciled with the queue as their parent is, but no shop
                    // product code is applied in this list.
                    if (MaaS.Queue.isActivatedTicketInQueue(context, purchase_ticket.child_tickets[i])) MaaS.Queue.remove(context, purchase_ticket.child_tickets[i])
                    if (MaaS.Queue.isTicketActivatedInApp(context, purchase_ticket.child_tickets[i])) {
                        purchase_tickets[purchaseTicketIndex].child_tickets[i].activate_time =
                            MaaS.Queue.getActivateTime(context, purchase_ticket.child_tickets[i].ticket_code)
                        Logger.d("${purchase_ticket.child_tickets[i].ticket_code} set activate_time ${purchase_tickets[purchaseTicketIndex].child_tickets[i].activate_time}")
                        if (MaaS.Queue.exist(context, purchase_ticket.child_tickets[i].ticket_code)) {
                            Logger.d("${purchase_ticket.child_tickets[i].ticket_code} add PREF_KEY_MAAS_ACTIVATE_TICKETS")
                            MaaS.Queue.addTicketCode(context, purchase_ticket.child_tickets[i].ticket_code)
                        }
                    }
                }
                // The expiry is replaced by the activation time only for a SET ticket whose own
                // activate_time counts as activated while the time held by MaaS.Queue for its code
                // does not.
                if (("SET" == purchase_ticket.ticket_type)&&
                    (MaaS.isActivated(purchase_ticket.activate_time))&&
                    (!MaaS.isActivated(MaaS.Queue.getActivateTime(context, purchase_ticket.ticket_code)))) {
                    //チケットセットの場合、アクティベートしたときにexpire_timeが変更される
                    purchase_ticket.expire_time = purchase_ticket.activate_time
                }
                // 有効期限を再フォーマット
                val cal = MaaS.cnvMaaSTimeToCalendar(purchase_ticket.expire_time)
                // The Calendar comes from the possibly replaced expire_time, and every expire_*
                // field is derived from that one value.
                purchase_ticket.expire_time_in_millis = cal.timeInMillis
                purchase_ticket.expire_year = cal.getYear()
                purchase_ticket.expire_month = cal.getMonth()
                purchase_ticket.expire_day = cal.getDay()
                purchase_ticket.expire_day_of_week = cal.getDayOfWeek(context)
                purchase_ticket.expire_hm = cal.getHHmm()

                // An expiry that isOld reports as past sends the ticket to usedTickets; any other
                // expiry keeps it in myTickets.
                cal.isOld().let {
                    if (!it) {
                        MaaS.myTickets.add(purchase_ticket)
                    } else {
                        MaaS.usedTickets.add(purchase_ticket)
                    }
                }
                purchaseTicketIndex++
            }
            //購入処理中のチケットデータを利用チケットリストへ追加
            val wait_tickets = response_data.wait_tickets
            // Wait tickets are added after all purchased ones, so they always come last in
            // myTickets.
            for (wait_ticket in wait_tickets) {
                // Only the type "WAIT", the product name and the price are set, with the source
                // wait_ticket; everything else keeps the constructor defaults.
                val myticket = Ticket(
                    ticket_type = "WAIT",
                    ticket_product_name = wait_ticket.ticket_product_name, //チケット名
                    purchase_price = wait_ticket.purchase_price, //料金
                    wait_ticket = wait_ticket
                )
                MaaS.myTickets.add(myticket)
            }
            // The raw JSON is cached only after a "000" parse and only while the network is
            // active.
            if (context.isActiveNetwork) {
                //保存データ更新
                P.setString(context, prefKey, data)
            }
            return 0
        } else {
            return FAILED
        }
    } catch (e: IOException) {
        e.printStackTrace()
        // Only Jackson's parse failures reach this branch; org.json failures are caught inside the
        // inner block.
        return JSON_PARSE_ERROR
    } catch (e: Exception) {
        e.printStackTrace()
        // Any other exception during reconciliation or expiry formatting maps to FAILED.
        return FAILED
    }
}
