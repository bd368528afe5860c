/*
 * Makes a request and builds an AccountManager.Result from the connection's status code, then
 * reads the header fields and body into plusResult.
 */
package jp.co.draralor.japantransit.account

import android.net.Uri

import jp.co.draralor.japantransit.account.data.readHeaderFields
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.HEADER_PARSE_ERROR

internal object AccountRequestHeaders : (Uri) -> AccountManager.Result {
    override fun invoke(url: Uri): AccountManager.Result {
        val individualData = ConnectManager.connect(url, false)
        val result = AccountManager.Result(individualData.statusCode)
        // The status is replaced only when both the header fields and the stream exist. It becomes
        // 0 if parsing returned a result and HEADER_PARSE_ERROR if it returned null.
        individualData.headerFields?.let { headerFields ->
            individualData.inputStream?.let {
                result.plusResult = it.readHeaderFields(headerFields)
                result.status =
                        if (result.plusResult != null) 0 else HEADER_PARSE_ERROR
            }
        }
        return result
    }
}
