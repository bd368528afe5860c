/*
 * Sends a ticket usage event to the JTicket log endpoint on the IO dispatcher and maps the outcome
 * to an integer status. It first checks the network and the stored eid. It then builds an HTTPS
 * URI with the query fields as parameters, connects through ConnectManager, and reads the JSON
 * body as JTicketResponseData. The result is 0 on success, a transport status code, or one of the
 * shared error constants. On a server-side failure, the server's message is also stored in
 * rawErrorMessage.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.net.Uri
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.FAILED
import jp.co.draralor.japantransit.common.JSON_PARSE_ERROR
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.NOT_HAVE_EID
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.ex.toJsonString
import jp.co.draralor.japantransit.maas.jticket.JTicketResponseData
import jp.co.draralor.japantransit.maas.jticket.TicketUsageLogQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

internal suspend fun MaaS.sendTicketUsageLogTask(context: Context, query: TicketUsageLogQuery): Int = withContext(Dispatchers.IO) {
    if (!context.isActiveNetwork) {
        return@withContext NOT_CONNECTED_TO_NETWORK // 回線の接続が見つからないようです。ネットワーク設定を確認してください
    }
    val eid = CryptUtils.getEid(context)
    // An empty eid means no login is stored, so no request is sent.
    if (eid.isEmpty()) {
        return@withContext NOT_HAVE_EID // ログインが必要です。ログインしてください。
    }

    val uri = with(Uri.Builder()) {
        scheme("https")
        authority(getJTicketApiHost(context))
        path("/jti/api/")
        appendPath("log")
        // Appending an empty segment adds a trailing slash, giving the path /jti/api/log/.
        appendPath("")

        appendQueryParameter("date", query.date)

        appendQueryParameter("lang", lang)
        appendQueryParameter("ver", "1.0")

        // Coordinates are sent only when positive; a value of 0 or less leaves the parameter out.
        if(query.lat > 0L)  appendQueryParameter("lat", query.lat.toString())
        if(query.lon > 0L)  appendQueryParameter("lon", query.lon.toString())

        // dgdate is added only when getJTicketApiDgdate returns a non-empty string.
        getJTicketApiDgdate(context).takeIf { it.isNotEmpty() }?.also { dgdate ->
            appendQueryParameter("dgdate", dgdate)
        }

        appendQueryParameter("eid", eid)

        appendQueryParameter("use_type", query.use_type)
        appendQueryParameter("ticket_type", query.ticket_type)
        appendQueryParameter("ticket_code", query.ticket_code)
        if(query.shop_product_code.isNotEmpty())    appendQueryParameter("shop_product_code", query.shop_product_code)

        if(query.env.isNotEmpty())  appendQueryParameter("env", query.env)

        if(query.type.isNotEmpty()) appendQueryParameter("type", query.type)


        build()
    }
    val data = ConnectManager.connect(uri)
    // A nonzero transport status is returned as is, and no body is read.
    if (data.statusCode != 0) {
        return@withContext data.statusCode
    }

    data.inputStream?.also { inputStream ->
        val jsonString = inputStream.toJsonString()

        try {
            val responseData = ObjectMapper().readValue(
                jsonString,
                JTicketResponseData::class.java
            )
            Logger.d("status = ${responseData.response_info.status}")
            // Response status 0 is the only success; any other status yields FAILED.
            if (responseData.response_info.status == 0) {
                return@withContext 0
            }

            rawErrorMessage = responseData.response_info.error_message // サーバエラーのエラーメッセージ
            Logger.d(
                "log", "error: "
                        + "${responseData.response_info.status_code}"
                        + ": ${responseData.response_info.error_message}"
            )

            return@withContext FAILED

        } catch (e: JSONException) {
            e.printStackTrace()
            return@withContext JSON_PARSE_ERROR
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext FAILED
        }
    }

    // Reached only when the stream is null. The value is 0 here, because nonzero codes were
    // returned earlier.
    data.statusCode
}
