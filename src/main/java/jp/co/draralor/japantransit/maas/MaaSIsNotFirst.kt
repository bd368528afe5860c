/*
 * Decides whether the user already has purchased tickets by reading the purchased-ticket list for
 * the stored eid. When offline, or when the request fails, it falls back to a previously stored
 * response kept under a URL-based key. The result is 0 when at least one ticket is listed and
 * NOT_PURCHASED when the list is empty. Other constants mark a missing eid, no JSON from either
 * source, a parse failure or a non-success status.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.net.Uri

import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException

import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.FAILED
import jp.co.draralor.japantransit.common.JSON_PARSE_ERROR
import jp.co.draralor.japantransit.common.NOT_GET_JSON
import jp.co.draralor.japantransit.common.NOT_HAVE_EID
import jp.co.draralor.japantransit.common.NOT_PURCHASED
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.ex.toJsonString
import jp.co.draralor.japantransit.maas.jticket.JTicketResponseData

internal suspend fun isNotFirstTask(context: Context): Int {
    val eid = CryptUtils.getEid(context)
    // Without an eid there is neither a request nor a stored key to look up.
    if (eid.isEmpty()) return NOT_HAVE_EID
    val builder = Uri.Builder().apply {
        scheme("https")
        authority(MaaS.getJTicketApiHost(context))
        path("/jti/api/")
        appendPath("getPurchasedTicketList")
        appendQueryParameter("lang", MaaS.lang)
        appendQueryParameter("ver", "1.0")
        appendQueryParameter("eid", eid)
    }
    // The URL without dgdate is the key of the stored response
    val key = builder.build().toString()
    val dgdate = MaaS.getJTicketApiDgdate(context)
    // The same builder is reused, so dgdate is appended only after the key string has been taken.
    if (dgdate.isNotEmpty()) builder.appendQueryParameter("dgdate", dgdate)
    val uri = builder.build()
    // Both the offline case and a failed request read the stored value, so a stale list can still
    // answer.
    val json = if (context.isActiveNetwork()) {
        val result = ConnectManager.connect(uri)
        val inputStream = result.inputStream
        if (result.statusCode == 0 && inputStream != null) {
            inputStream.toJsonString()
        } else {
            P.getString(context, key)
        }
    } else {
        P.getString(context, key)
    }
    // An empty string means neither the network nor storage supplied a response.
    if (json.isEmpty()) return NOT_GET_JSON
    try {
        val mapper = ObjectMapper()
        val responseData = mapper.readValue(json, JTicketResponseData::class.java)
        // Unlike logoutTask, any server error collapses to FAILED here instead of returning the
        // server's status.
        if (responseData.response_info.status_code != "000") {
            return FAILED
        }
        return if (responseData.response_data.tickets.size > 0) {
            0
        } else {
            NOT_PURCHASED
        }
    } catch (e: IOException) {
        e.printStackTrace()
        return JSON_PARSE_ERROR
    } catch (e: Exception) {
        e.printStackTrace()
        return FAILED
    }
}
