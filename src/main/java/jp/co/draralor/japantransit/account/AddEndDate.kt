/*
 * Sends a usage-period registration request for the given number of days and, on success, stores
 * the new end date. The request URL carries the caller's edata, days and json values, plus the
 * device's encrypted UUID and cipher text. The reply's headers and body are parsed into an
 * AccountManager.Result. The function returns 0 on success, otherwise the first failing code: the
 * connection status, HEADER_PARSE_ERROR or the CGI status code. PREF_KEY_VALID is overwritten only
 * when the request succeeds.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.net.Uri
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.account.data.readHeaderFields
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.ErrorUtils
import jp.co.draralor.japantransit.common.HEADER_PARSE_ERROR
import jp.co.draralor.japantransit.premium.ModeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 利用期限登録
suspend fun addenddate(
    edata: String,
    context: Context,
    days: Int,
    json: String
): Int = withContext(Dispatchers.IO) {

    val builder = Uri.Builder()
    builder.scheme("https")
    builder.authority(AccountManager.HOST_PLUS_CGI)
    builder.path(AccountManager.PATH_PLUS_API)
    builder.appendPath("addenddate.cgi")
    builder.appendQueryParameter("edata", edata)
    builder.appendQueryParameter("uuid", CryptUtils.getEncryptUUID(context))
    builder.appendQueryParameter("cipher", CryptUtils.getCipherText(context))
    builder.appendQueryParameter("days", days.toString())
    builder.appendQueryParameter("json", json)
    builder.appendQueryParameter("inappv","3")
    builder.appendQueryParameter("jtp","1")
    val uri = builder.build()
    val conn = ConnectManager.connect(uri, false)
    // Status starts as the connection's own code and is replaced only when both header fields and
    // a body are present, so a connection failure passes through unchanged.
    val result = AccountManager.Result(conn.statusCode)
    val headerFields = conn.headerFields
    val inputStream = conn.inputStream
    if (headerFields != null && inputStream != null) {
        result.plusResult = inputStream.readHeaderFields(headerFields)
        if (result.plusResult != null) {
            result.status = 0
        } else {
            result.status = HEADER_PARSE_ERROR
        }
    }

    if (result.status != 0) {
        Logger.d("addenddate", ErrorUtils.getErrorText(context, result.status))
        return@withContext result.status
    }

    val plusResult = result.plusResult!!

    // A reply that parsed correctly can still report a server-side failure; that code is returned
    // as it is and the stored end date is left untouched.
    if (plusResult.cgiStatus != CGIStatusCode.OK) {
        Logger.d("addenddate", ErrorUtils.getErrorText(context, plusResult.cgiStatus.code))
        return@withContext plusResult.cgiStatus.code
    }

    val enddate = ModeUtils.formatEndDate(plusResult.date, plusResult.time)
    Logger.d("addenddate", "EndDate = $enddate")
    P.setString(context, "PREF_KEY_VALID", enddate)

    0
}
