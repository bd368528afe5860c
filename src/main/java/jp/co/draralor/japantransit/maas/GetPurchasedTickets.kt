/*
 * Loads one purchased ticket from the ticket API into the shared MaaS.myTicket, using the JSON
 * saved in preferences when there is no network or the request fails. After a response with status
 * "000", it fills the per-price-type counts from the raw JSON and works out expiry display fields
 * for the ticket and each child ticket. It then brings each of them in line with the activation
 * Queue. Returns 0 on success or one of the shared error codes. The cached copy is rewritten only
 * after a successful parse while the network is active.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.net.Uri
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.FAILED
import jp.co.draralor.japantransit.common.JSON_PARSE_ERROR
import jp.co.draralor.japantransit.common.NOT_GET_JSON
import jp.co.draralor.japantransit.common.NOT_HAVE_EID
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.ex.doPreviousDay
import jp.co.draralor.japantransit.ex.getDay
import jp.co.draralor.japantransit.ex.getDayOfWeek
import jp.co.draralor.japantransit.ex.getHHmm
import jp.co.draralor.japantransit.ex.getMonth
import jp.co.draralor.japantransit.ex.getYear
import jp.co.draralor.japantransit.ex.is0_4
import jp.co.draralor.japantransit.ex.toJsonString
import jp.co.draralor.japantransit.maas.MaaS.Queue
import jp.co.draralor.japantransit.maas.MaaS.cnvMaaSTimeToCalendar
import jp.co.draralor.japantransit.maas.MaaS.getJTicketApiDgdate
import jp.co.draralor.japantransit.maas.MaaS.getJTicketApiHost
import jp.co.draralor.japantransit.maas.MaaS.lang
import jp.co.draralor.japantransit.maas.MaaS.myTicket
import jp.co.draralor.japantransit.maas.jticket.JTicketResponseData
import org.json.JSONObject
import java.io.IOException
import java.util.Calendar

suspend fun getPurchasedTicketsTask(context: Context, ticketCode: String): Int {
    // An empty eid returns NOT_HAVE_EID before any network or cache access.
    val eid = CryptUtils.getEid(context)
    if (eid.isEmpty()) {
        return NOT_HAVE_EID
    }

    // キャッシュのキーには dgdate を含めない URL を使う
    val url = Uri.Builder().apply {
        scheme("https")
        authority(getJTicketApiHost(context))
        path("/jti/api/")
        appendPath("getPurchasedTickets")
        appendQueryParameter("lang", lang)
        appendQueryParameter("ver", "1.0")
        appendQueryParameter("eid", eid)
        appendQueryParameter("ticket_code", ticketCode)
    }.build().toString()

    // The real request carries the same query as url plus dgdate when that is non-empty, so the
    // cache key stays the same whatever dgdate is.
    val uri = Uri.Builder().apply {
        scheme("https")
        authority(getJTicketApiHost(context))
        path("/jti/api/")
        appendPath("getPurchasedTickets")
        appendQueryParameter("lang", lang)
        appendQueryParameter("ver", "1.0")
        appendQueryParameter("eid", eid)
        appendQueryParameter("ticket_code", ticketCode)
        val dgdate = getJTicketApiDgdate(context)
        if (dgdate.isNotEmpty()) {
            appendQueryParameter("dgdate", dgdate)
        }
    }.build()

    // The live body is used only with the network up, statusCode 0 and a stream. Every other case
    // reads the copy cached under url.
    val json = if (context.isActiveNetwork()) {
        with(ConnectManager.connect(uri)) {
            if (statusCode == 0 && null != inputStream) {
                inputStream!!.toJsonString()
            } else {
                P.getString(context, url)
            }
        }
    } else {
        P.getString(context, url)
    }

    // Both sources empty, or nothing cached yet, gives NOT_GET_JSON.
    if (json.isEmpty()) {
        return NOT_GET_JSON
    }

    return try {
        val mapper = ObjectMapper()
        val jticketResponseData = mapper.readValue(json, JTicketResponseData::class.java)
        // Any status_code other than "000" returns FAILED and leaves the cache untouched.
        if (jticketResponseData.response_info.status_code == "000") {

            myTicket = jticketResponseData.response_data.ticket
            myTicket.json = "callback($json);"

            try {
                // ticket の price_type_nums
                val jsonObj = JSONObject(json)
                // price_type_nums is keyed by price_type as a string, and optInt gives 0 for a
                // missing key. For example, {"2":3} sets num 3 on the entry whose price_type is 2.
                // A failure here is only logged, so the ticket still loads without counts.
                val priceTypeNums = jsonObj.getJSONObject("response_data")
                    .getJSONObject("ticket")
                    .getJSONObject("price_type_nums")

                // price_types の num に割り当てる
                myTicket.price_types.forEachIndexed { index, priceType ->
                    myTicket.price_types[index].num = priceTypeNums.optInt(priceType.price_type.toString())
                }
            } catch (err: Exception) {
                err.printStackTrace()
            }

            // 日付用共通計算
            var calendar: Calendar = cnvMaaSTimeToCalendar(myTicket.expire_time)
            // expire_time is turned into a Calendar once, and every expire_* field is read from
            // it.
            myTicket.expire_time_in_millis   = calendar.timeInMillis
            myTicket.expire_year             = calendar.getYear()
            myTicket.expire_month            = calendar.getMonth()
            myTicket.expire_day              = calendar.getDay()
            myTicket.expire_day_of_week      = calendar.getDayOfWeek(context)
            myTicket.expire_hm               = calendar.getHHmm()

            // When is0_4() holds, the calendar is moved back one day and the *_one_day fields take
            // that earlier date. Otherwise those fields keep whatever values they already had.
            if(calendar.is0_4()) {
                calendar.doPreviousDay()
                myTicket.expire_year_one_day         = calendar.getYear()
                myTicket.expire_month_one_day        = calendar.getMonth()
                myTicket.expire_day_one_day          = calendar.getDay()
                myTicket.expire_day_of_week_one_day  = calendar.getDayOfWeek(context)
            }

            // キュー内でアクティベーション済みのチケットは削除
            if (Queue.isActivatedTicketInQueue(context, myTicket)) {
                // Removed from the queue before the in-app activation check below, which then
                // decides activate_time.
                Queue.remove(context, myTicket)
            }

            // アクティベーション済みのチケットである
            if (Queue.isTicketActivatedInApp(context, myTicket)) {
                // activate_time is taken from the Queue's stored value for this ticket_code,
                // replacing what the response gave.
                myTicket.activate_time = Queue.getActivateTime(context, myTicket.ticket_code)
                Logger.d("${myTicket.ticket_code} set activate_time ${myTicket.activate_time}")

                // The code is added to the activated-ticket list only when Queue.exist finds it.
                if (Queue.exist(context, myTicket.ticket_code)) {
                    Logger.d("${myTicket.ticket_code} add PREF_KEY_MAAS_ACTIVATE_TICKETS")
                    Queue.addTicketCode(context, myTicket.ticket_code)
                }
            }

            (0 until myTicket.child_tickets.size).forEach {

                // 日付用共通計算
                calendar = cnvMaaSTimeToCalendar(myTicket.child_tickets[it].expire_time)
                // Each child ticket gets the same expiry fields and queue reconciliation as the
                // parent, reusing the calendar variable.
                myTicket.child_tickets[it].expire_time_in_millis   = calendar.timeInMillis
                myTicket.child_tickets[it].expire_year             = calendar.getYear()
                myTicket.child_tickets[it].expire_month            = calendar.getMonth()
                myTicket.child_tickets[it].expire_day              = calendar.getDay()
                myTicket.child_tickets[it].expire_day_of_week      = calendar.getDayOfWeek(context)
                myTicket.child_tickets[it].expire_hm               = calendar.getHHmm()

                if(calendar.is0_4()) {
                    calendar.doPreviousDay()
                    myTicket.child_tickets[it].expire_year_one_day         = calendar.getYear()
                    myTicket.child_tickets[it].expire_month_one_day        = calendar.getMonth()
                    myTicket.child_tickets[it].expire_day_one_day          = calendar.getDay()
                    myTicket.child_tickets[it].expire_day_of_week_one_day  = calendar.getDayOfWeek(context)
                }

                // キュー内でアクティベーション済みのチケットは削除
                if (Queue.isActivatedTicketInQueue(context, myTicket.child_tickets[it])) {
                    Queue.remove(context, myTicket.child_tickets[it])
                }

                // アクティベーション済みの子チケットである
                if (Queue.isTicketActivatedInApp(context, myTicket.child_tickets[it])) {
                    myTicket.child_tickets[it].activate_time =
                        Queue.getActivateTime(context, myTicket.child_tickets[it].ticket_code)
                    Logger.d("${myTicket.child_tickets[it].ticket_code} set activate_time ${myTicket.child_tickets[it].activate_time}")

                    if (Queue.exist(context, myTicket.child_tickets[it].ticket_code)) {
                        Logger.d("${myTicket.child_tickets[it].ticket_code} " +
                                "add PREF_KEY_MAAS_ACTIVATE_TICKETS")
                        Queue.addTicketCode(context, myTicket.child_tickets[it].ticket_code)
                    }
                }

                // アプリ内でアクティベーション済みの商品の場合は、保存済みのshop_product_codeを設定する
                if (Queue.isShopProductActivatedInApp(context, myTicket.child_tickets[it])) {
                    // Only child tickets get this step: a product activated in the app keeps its
                    // saved shop_product_code instead of the server's.
                    myTicket.child_tickets[it].shop_product_code =
                        Queue.getActivatedShopProductCode(context, myTicket.child_tickets[it].ticket_code)
                    Logger.d("${myTicket.child_tickets[it].ticket_code} set shop_product_code ${myTicket.child_tickets[it].shop_product_code}")
                }
            }

            with(context) {
                if (isActiveNetwork()) {
                    // Stored under the url without dgdate, so a later offline call can find it.
                    P.setString(context, url, json)
                }
            }
            0
        } else {
            FAILED
        }
    } catch (err: IOException) {
        err.printStackTrace()
        // Jackson's parse and mapping errors extend IOException and map to JSON_PARSE_ERROR. Any
        // other exception gives FAILED. myTicket may already have been replaced by then.
        JSON_PARSE_ERROR
    } catch (err: Exception) {
        err.printStackTrace()
        FAILED
    }
}
