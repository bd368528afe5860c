/*
 * Sends a resetDid.cgi request over HTTPS and reduces the outcome to a single Int: 0 on success,
 * otherwise a network, transport or CGI error code.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.net.Uri

import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.isActiveNetwork

internal suspend fun resetDidRequest(ctx: Context, edata: String): Int {
    // ネットワークOFF？
    if (!isActiveNetwork(ctx)) {
        // Returns early, without building any request, when no network is active.
        return NOT_CONNECTED_TO_NETWORK
    }

    val uri = Uri.Builder().run {
        scheme("https")
        authority(AccountManager.HOST_PLUS_CGI)
        path(AccountManager.PATH_PLUS_API)
        appendPath("resetDid.cgi")
        appendQueryParameter("edata", edata)
        appendQueryParameter("uuid", CryptUtils.getEncryptUUID(ctx))
        appendQueryParameter("cipher", CryptUtils.getCipherText(ctx))
        appendQueryParameter("jtp", "1")
        build()
    }

    val result = AccountManager.request(uri, 1)
    return when {
        // A non-zero transport status takes precedence over the CGI status, and plusResult is read
        // only once the status is 0.
        result.status != 0 -> result.status
        result.plusResult!!.cgiStatus != CGIStatusCode.OK -> result.plusResult!!.cgiStatus.code
        else -> 0
    }
}
