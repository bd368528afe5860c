/*
 * Asks the JTicket API to activate one ticket and returns an Int result code: 0 on success, a
 * local check or connection code, or the API's own status code. It runs in order: network check,
 * eid and did lookup, a GET URI built from those values, a ConnectManager call, then Jackson
 * parsing into JTicketResponseData. On success it writes the activation and expiry times into the
 * shared MaaS.myTicket and into MaaS.Queue. On an API error it stores the message in
 * MaaS.rawErrorMessage.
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
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.NOT_GET_DID
import jp.co.draralor.japantransit.common.NOT_HAVE_EID
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.ex.toJsonString
import jp.co.draralor.japantransit.maas.jticket.JTicketResponseData

suspend fun activateTicketTask(context : Context, lat: String, lon: String, ticketCode: String, shopProductCode: String, activateTime: String): Int {
    // Cleared first so callers reading MaaS.rawErrorMessage after a failure never see a message
    // left over from an earlier call.
    MaaS.rawErrorMessage = ""
    if (!isActiveNetwork(context)) {
        return NOT_CONNECTED_TO_NETWORK
    }

    // ３．　eidの読み込み
    val eid = CryptUtils.getEid(context)
    if (eid.isEmpty()) {
        return NOT_HAVE_EID
    }

    // ４．　didの読み込み
    val did = P.getString(context, "PREF_KEY_MAAS_DID", "")
    if (did.isEmpty()) {
        return NOT_GET_DID
    }

    // ５．　有効化APIを読み出し
    val uri = Uri.Builder().apply {
        scheme("https")
        authority(MaaS.getJTicketApiHost(context))
        path("/jti/api/")
        appendPath("activateTicket")
        appendQueryParameter("lang", MaaS.lang)
        appendQueryParameter("ver", "1.0")
        // Optional parameters (lat, lon, dgdate, shop_product_code, activate_time) are left out of
        // the query entirely when empty rather than sent blank.
        if (lat.isNotEmpty()) {
            appendQueryParameter("lat", lat)
        }
        if (lon.isNotEmpty()) {
            appendQueryParameter("lon", lon)
        }
        MaaS.getJTicketApiDgdate(context).let {
            if (it.isNotEmpty()) {
                appendQueryParameter("dgdate", it)
            }
        }
        appendQueryParameter("eid", eid)
        appendQueryParameter("did", did)
        appendQueryParameter("ticket_code", ticketCode)
        if (shopProductCode.isNotEmpty()) {
            appendQueryParameter("shop_product_code", shopProductCode)
        }
        if (activateTime.isNotEmpty()) {
            appendQueryParameter("activate_time", activateTime)
        }
    }.build()
    val connectData = ConnectManager.connect(uri)
    // A nonzero code from the connection is passed back unchanged, so transport codes and API
    // status codes share one Int result space.
    if (connectData.statusCode != 0) {
        return connectData.statusCode
    }

    // 受信JSONの取り出し
    connectData.inputStream?.apply {

        val jsonString = this.toJsonString()
        try {
            val jticketResponseData = ObjectMapper().readValue(
                jsonString,
                JTicketResponseData::class.java)

            // The API reports success as the string "000"; any other value is an error.
            return if (jticketResponseData.response_info.status_code ==  "000") {
                jticketResponseData.response_data.activated_ticket.let {
                    MaaS.myTicket.activate_time = it.activate_time
                    MaaS.myTicket.expire_time = it.expire_time

                    // The queued times are keyed by the ticket_code echoed in the response, not by
                    // the ticketCode argument.
                    MaaS.Queue.addActivateTime(context, it.ticket_code, activate_time = it.activate_time)
                    MaaS.Queue.addExpireTime(context, it.ticket_code, it.expire_time)
                }
                0
            } else {
                // エラーメッセージ
                MaaS.rawErrorMessage = jticketResponseData.response_info.error_message

                Logger.d(
                    "activateTicket",
                    "error: ${jticketResponseData.response_info.status_code}: ${jticketResponseData.response_info.error_message}")
                // The error code string becomes the return value, e.g. "104" returns 104; a
                // non-numeric code throws and is caught below as FAILED.
                jticketResponseData.response_info.status_code.toInt()
            }

        } catch (e: IOException) {
            e.printStackTrace()
            return JSON_PARSE_ERROR
        } catch (e: Exception) {
            e.printStackTrace()
            return FAILED
        }
    }
    return connectData.statusCode
}
