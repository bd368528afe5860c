/*
 * Logs in with the given ID and password and, on success, saves the ID, eid and email, encrypted
 * in account preferences and in AccountManager. The reply passes through checks in order: network,
 * connection and header parsing, CGI status, service availability, then the presence of eid and
 * email. The first failing check sets result.status and returns the Result early, so nothing is
 * saved unless every check passes. The returned Result keeps plusResult whenever parsing
 * succeeded, so callers can inspect the reply even on a CGI error.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.net.Uri
import jp.co.draralor.japantransit.Tool.P
import jp.co.draralor.japantransit.account.data.CGIStatusCode
import jp.co.draralor.japantransit.account.data.readLoginAppHeaderFields
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.common.CryptUtils
import jp.co.draralor.japantransit.common.HEADER_PARSE_ERROR
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.NOT_GET_EID
import jp.co.draralor.japantransit.common.NOT_GET_EMAIL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ログイン
suspend fun loginApp(context: Context, jid: String, pass: String, reg: Boolean): AccountManager.Result = withContext(Dispatchers.IO) {
    if (!isActiveNetwork(context)) {
        return@withContext AccountManager.Result(NOT_CONNECTED_TO_NETWORK)
    }

    val builder = Uri.Builder()
    builder.scheme("https")
    builder.authority(AccountManager.HOST_PLUS_CGI)
    builder.path(AccountManager.PATH_PLUS_API)
    builder.appendPath("loginApp.cgi")
    builder.appendQueryParameter("jid", jid)
    builder.appendQueryParameter("pass", pass)
    builder.appendQueryParameter("gt", CryptUtils.getEncryptUnixTime(context))
    builder.appendQueryParameter("uuid", CryptUtils.getEncryptUUID(context))
    builder.appendQueryParameter("cipher", CryptUtils.getCipherText(context))
    builder.appendQueryParameter("jtp", "1")
    // The reg flag adds reg=1 to the query; without it the parameter is left out entirely.
    if (reg) {
        builder.appendQueryParameter("reg", "1")
    }
    val uri = builder.build()
    val conn = ConnectManager.connect(uri, false)
    val result = AccountManager.Result(conn.statusCode)
    val headerFields = conn.headerFields
    val inputStream = conn.inputStream
    if (headerFields != null && inputStream != null) {
        result.plusResult = inputStream.readLoginAppHeaderFields(headerFields)
        if (result.plusResult != null) {
            result.status = 0
        } else {
            result.status = HEADER_PARSE_ERROR
        }
    }

    if (result.status != 0) {
        return@withContext result
    }

    val plusResult = result.plusResult!!

    val cgiStatus = plusResult.cgiStatus
    if (cgiStatus != CGIStatusCode.OK) {
        result.status = cgiStatus.code
        return@withContext result
    }

    // A notService value of "yes" is reported as status 9, and this is checked only after the CGI
    // status has been accepted as OK.
    if (plusResult.notService != null && plusResult.notService == "yes") {
        result.status = 9
        return@withContext result
    }

    val eid = plusResult.eid
    if (eid.isEmpty()) {
        result.status = NOT_GET_EID
        return@withContext result
    }
    val email = plusResult.email
    if (email.isEmpty()) {
        result.status = NOT_GET_EMAIL
        return@withContext result
    }

    // Each value is encrypted, turned into a String from the encrypted bytes and stored, then the
    // plain value is handed to AccountManager; getenddate uses the same pattern for the email.
    val byID = CryptUtils.encrypt(context, jid.toByteArray());
    P.setAccountString(context, "PREF_KEY_ID", String(byID))
    AccountManager.setID(jid)
    val byEid = CryptUtils.encrypt(context, eid.toByteArray())
    P.setAccountString(context, "PREF_KEY_EID", String(byEid))
    AccountManager.setEid(eid)
    val byEmail = CryptUtils.encrypt(context, email.toByteArray())
    P.setAccountString(context, "PREF_KEY_EMAIL", String(byEmail))
    AccountManager.setEmail(email)

    result.status = 0
    result
}
