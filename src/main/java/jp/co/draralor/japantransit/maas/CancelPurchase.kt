/*
 * Cancels a purchased ticket by building a cancelPurchase URI on the JTicket API host, sending it
 * with ConnectManager.connect and parsing the JSON reply into JTicketResponseData. Results go out
 * through MaaS: the collected cancel fee on success and the raw error message on failure.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import android.net.Uri
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.FAILED
import jp.co.draralor.japantransit.common.JSON_PARSE_ERROR
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.ex.toJsonString
import jp.co.draralor.japantransit.maas.jticket.JTicketResponseData
import java.io.IOException

/**
 * 購入済みチケットをキャンセル
 *
 * @param context コンテキスト
 * @param ticketCode チケットコード
 * @param eid eID
 * @return 0: OK, それ以外: エラーコード
 */
suspend fun cancelPurchaseTask(
	context: Context,
	ticketCode: String,
	eid: String
): Int {
	// Cleared first so a message from an earlier call never survives, even when the network check
	// returns early.
	MaaS.rawErrorMessage = ""
	if (!isActiveNetwork(context))
		return NOT_CONNECTED_TO_NETWORK
	var rc = 0
	val serviceId = "jtpand"

	val builder = Uri.Builder()
	builder.scheme("https")
	builder.authority(MaaS.getJTicketApiHost(context))
	builder.path("/jti/api/")
	builder.appendPath("cancelPurchase")
	builder.appendQueryParameter("lang", MaaS.lang)
	builder.appendQueryParameter("ver", "1.0")
	val dgdate = MaaS.getJTicketApiDgdate(context)
	// The dgdate parameter is sent only when a value is configured.
	if (dgdate.isNotEmpty())
		builder.appendQueryParameter("dgdate", dgdate)
	builder.appendQueryParameter("ticket_code", ticketCode)
	builder.appendQueryParameter("eid", eid)
	builder.appendQueryParameter("service_id", serviceId)
	val uri = builder.build()

	val cdata = ConnectManager.connect(uri)
	if (cdata.statusCode != 0) return cdata.statusCode

	val input = cdata.inputStream
	if (input != null) {
		val jsonString = input.toJsonString()
		try {
			val mapper = ObjectMapper()
			val ticket = mapper.readValue(jsonString, JTicketResponseData::class.java)
			if (ticket.response_info.status_code == "000") {
				// 処理OK
				MaaS.collectedCancelFee = ticket.response_data.collected_cancel_fee
			} else {
				// エラー発生
				MaaS.rawErrorMessage = ticket.response_info.error_message
				Logger.d("cancelPurchase", "error: " + ticket.response_info.status_code + ": " + ticket.response_info.error_message)
				// A status such as "105" is returned as 105; a non-numeric status throws and is
				// caught below as FAILED.
				rc = ticket.response_info.status_code.toInt()
			}
		} catch (e: IOException) {
			e.printStackTrace()
			rc = JSON_PARSE_ERROR
		} catch (ex: Exception) {
			ex.printStackTrace()
			rc = FAILED
		}
	} else {
		rc = cdata.statusCode
	}

	return rc
}
