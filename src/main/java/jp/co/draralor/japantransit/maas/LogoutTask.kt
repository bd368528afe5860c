/*
 * Calls the ticket API's logout endpoint for one eid and reduces the outcome to an int code.
 * Success gives 0. A missing network, a nonzero connection status, a missing body or a parse
 * failure each give their own constant. A server-side error gives the server's status code as a
 * number.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.net.Uri

import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.FAILED
import jp.co.draralor.japantransit.common.JSON_PARSE_ERROR
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.ex.toJsonString
import jp.co.draralor.japantransit.maas.jticket.JTicketResponseData

internal suspend fun logoutTask(context: Context, eid: String): Int {

    // No request is sent when offline, so the caller gets NOT_CONNECTED_TO_NETWORK without any
    // server round trip.
    if (!context.isActiveNetwork()) return NOT_CONNECTED_TO_NETWORK

    val builder = Uri.Builder().apply {
        scheme("https")
        authority(MaaS.getJTicketApiHost(context))
        path("/jti/api/")
        appendPath("logout")
        appendQueryParameter("lang", MaaS.lang)
        appendQueryParameter("ver", "1.0")
        val dgdate = MaaS.getJTicketApiDgdate(context)
        // dgdate is optional, and an empty value leaves the parameter off the URL entirely.
        if (dgdate.isNotEmpty()) {
            appendQueryParameter("dgdate", dgdate)
        }
        appendQueryParameter("eid", eid)
    }
    val uri = builder.build()

    val result = ConnectManager.connect(uri)
    // Any nonzero status from ConnectManager is passed straight through as this function's result.
    if (result.statusCode != 0) {
        return result.statusCode
    }
    val inputStream = result.inputStream ?: return JSON_PARSE_ERROR
    val json = inputStream.toJsonString()

    try {
        val mapper = ObjectMapper()
        val response = mapper.readValue(json, JTicketResponseData::class.java)
        // "000" is the only status treated as success.
        if (response.response_info.status_code == "000") {
            return 0
        } else {
            MaaS.rawErrorMessage = response.response_info.error_message
            Logger.d("logout",
                "error: ${response.response_info.status_code}: ${response.response_info.error_message}")
            // A status such as "012" becomes 12. A non-numeric status throws NumberFormatException
            // here, which the generic catch turns into FAILED.
            return response.response_info.status_code.toInt()
        }
    } catch (e: IOException) {
        e.printStackTrace()
        // Jackson parse and mapping errors are IOException subclasses, so malformed JSON lands
        // here rather than in the generic catch.
        return JSON_PARSE_ERROR
    } catch (e: Exception) {
        e.printStackTrace()
        return FAILED
    }
}
