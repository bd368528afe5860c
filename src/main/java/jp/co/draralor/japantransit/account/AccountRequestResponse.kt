/*
 * Makes a request with connect's second argument set to true and parses the body with readResponse
 * into commonResult.
 */
package jp.co.draralor.japantransit.account

import android.net.Uri

import jp.co.draralor.japantransit.account.data.readResponse
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.XML_PARSE_ERROR

internal object AccountRequestResponse : (Uri) -> AccountManager.Result {
    override fun invoke(url: Uri): AccountManager.Result {
        val individualData = ConnectManager.connect(url, true)
        val result = AccountManager.Result(individualData.statusCode)
        // With no stream, the connection's status code stays. With a stream, the status becomes 0
        // or XML_PARSE_ERROR, depending on whether parsing returned null.
        individualData.inputStream?.let { content ->
            result.commonResult = content.readResponse()
            result.status =
                if (result.commonResult != null) 0 else XML_PARSE_ERROR
        }
        return result
    }
}
