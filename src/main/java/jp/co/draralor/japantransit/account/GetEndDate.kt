/*
 * Fetches the account's current end date from the server and refreshes the locally stored email
 * and end date from the reply. When no network is active it returns NOT_CONNECTED_TO_NETWORK
 * without sending a request. It passes through any nonzero status from AccountManager.request, and
 * otherwise returns 0 or the CGI status code.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.net.Uri
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.premium.ModeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getenddate(context: Context): Int = withContext(Dispatchers.IO) {
    if (!isActiveNetwork(context)) {
        return@withContext NOT_CONNECTED_TO_NETWORK
    }
    val builder = Uri.Builder()
    builder.scheme("https")
    builder.authority(AccountManager.HOST_PLUS_CGI)
    builder.path(AccountManager.PATH_PLUS_API)
    builder.appendPath("getenddate.cgi")
    builder.appendQueryParameter("edata", CryptUtils.getEid(context))
    builder.appendQueryParameter("uuid", CryptUtils.getEncryptUUID(context))
    builder.appendQueryParameter("cipher", CryptUtils.getCipherText(context))
    builder.appendQueryParameter("mget", "1")
    builder.appendQueryParameter("edataflg", "1")
    builder.appendQueryParameter("allpayflg", "1")
    builder.appendQueryParameter("jtp", "1")
    val uri = builder.build()
    val result = AccountManager.request(uri, 1)
    if (result.status != 0) {
        return@withContext result.status
    }

    val plusResult = result.plusResult!!

    val email = plusResult.email
    // The email is synced before the CGI status is checked. A changed, non-empty address is
    // therefore stored encrypted under PREF_KEY_EMAIL and in AccountManager even when the end-date
    // result is an error.
    if (email.isNotEmpty() && email != AccountManager.mEmail) {
        Logger.d("getenddate", "" + AccountManager.mEmail + " -> " + email)
        val byEmail = CryptUtils.encrypt(context, email.toByteArray())
        P.setAccountString(context, "PREF_KEY_EMAIL", String(byEmail))
        AccountManager.setEmail(email)
    }

    // Only an OK status overwrites PREF_KEY_VALID; otherwise the previous end date stays and the
    // error text is only logged.
    if (plusResult.cgiStatus == CGIStatusCode.OK) {
        val enddate = ModeUtils.formatEndDate(plusResult.date, plusResult.time)
        Logger.d("getenddate", enddate.toString())
        P.setString(context, "PREF_KEY_VALID", enddate)
        0
    } else {
        Logger.d("getenddate", plusResult.errorText.toString())
        plusResult.cgiStatus.code
    }
}
