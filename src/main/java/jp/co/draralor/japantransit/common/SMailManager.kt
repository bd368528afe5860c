/*
 * Sends a mail request to an HTTPS endpoint and turns the reply into an integer result. smail
 * first checks the network and then calls requestSMail on a background coroutine, awaiting the
 * result. requestSMail builds the query from fixed fields plus caller tags, then maps the
 * connection status or the JSON "status" field to a code. Host and path live in mutable fields
 * that start at the release host.
 */
package jp.co.draralor.japantransit.common

import android.content.Context
import android.net.Uri
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.ex.toJsonString
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

object SMailManager {

    private const val HTTPS = "https"
    private const val PATH_SMAIL_API_PUBLIC = "smail/api/"
    private const val PATH_SMAIL_API_PRIVATE = "smail/api/"
    private const val HOST_CGI_RELEASE1 = "jid.example"
    private const val HOST_CGI_TEST_PRIVATE1 = "jid-stg.example"

    private var HOST_SMAIL_CGI = HOST_CGI_RELEASE1
    private var PATH_SMAIL_API = PATH_SMAIL_API_PUBLIC

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Request
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Suppress("unused")
    suspend fun smail(context: Context, email: String, cmd: String, tags: Map<String, String>): Int {
        // The async block runs on GlobalScope, and await suspends the caller until it finishes.
        // Exceptions from the request, such as a malformed JSON reply, are rethrown by await.
        return GlobalScope.async {
            if (!isActiveNetwork(context)) {
                return@async NOT_CONNECTED_TO_NETWORK
            }
            return@async requestSMail(context, email, cmd, tags)
        }.await()
    }

    fun checkEmailAddress(email: String):Boolean{
        if(email.isEmpty()){
            return false
        }
        val mailPattern = Regex("^[a-zA-Z0-9.!#\$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9]"+
                "(?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9]"+
                "(?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$")

        return mailPattern.matches(email)
    }

    private fun requestSMail(context: Context, destinationMail: String, command: String = "test", tags: Map<String, String>): Int {
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme(HTTPS)
        uriBuilder.authority(HOST_SMAIL_CGI)
        uriBuilder.path(PATH_SMAIL_API)

        uriBuilder.appendQueryParameter("to", destinationMail)
        uriBuilder.appendQueryParameter("gt", CryptUtils.getEncryptUnixTime(context))
        uriBuilder.appendQueryParameter("srvid", "jtpand")
        uriBuilder.appendQueryParameter("lang", Mlang.getWebLang())
        uriBuilder.appendQueryParameter("cmd", command)

        // Each tag key is wrapped in dollar signs, so key "name" is sent as parameter "$name$".
        // The values come from keys that are present, so the lookup is never null.
        tags.keys.forEach {
            uriBuilder.appendQueryParameter("$$it\$", tags[it].toString())
        }

        val uri = uriBuilder.build()

        val urlConnection = ConnectManager.connect(uri)
        // Any nonzero connection status is returned as is, before the body is read.
        if (urlConnection.statusCode != 0) {
            Logger.d("connectStatus = ${urlConnection.statusCode}")
            return urlConnection.statusCode
        }

        if (urlConnection.inputStream != null) {
            val jsonObject = JSONObject(urlConnection.inputStream!!.toJsonString())
            // A reply with status "ok" gives 0 and any other status gives NOT_SEND_TO_EMAIL. A
            // reply without a status field gives FAILED.
            return when {
                jsonObject.has("status") -> {
                    when {
                        jsonObject.getString("status") == "ok" -> {
                            0
                        }
                        else -> {
                            NOT_SEND_TO_EMAIL
                        }
                    }
                }
                else -> {
                    FAILED
                }
            }
        }

        // This is reached only when the status was 0 and there was no body, so it returns 0.
        return urlConnection.statusCode
    }
}
