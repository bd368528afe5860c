/*
 * Performs blocking HTTP requests with HttpURLConnection and reports the outcome as one of the
 * STATUS_ codes instead of throwing. connect either sends the whole URL as a GET or, for POST,
 * opens the part before the first '?' and writes the segment after it as the request body. It then
 * maps the response code to a status and, on HTTP 200, hands back the live response stream,
 * unwrapped from gzip when the server says so. search is a simpler GET that reads the whole body
 * into a String and lets exceptions reach the caller after disconnecting.
 */
package jp.co.draralor.japantransit.common

import android.net.Uri
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.ex.toJsonString

object ConnectManager {

    const val STATUS_OK = 0
    const val STATUS_NOT_FOUND = -1
    const val STATUS_TIMEOUT = -2
    const val STATUS_ERROR = -3
    const val STATUS_URL_ERROR = -4

    /**
     * Starts as STATUS_ERROR, so any response code not matched below (e.g. 500) is reported as an
     * error; inputStream and headerFields are set only with STATUS_OK.
     */
    data class ReceiveData(
        var statusCode: Int = STATUS_ERROR,
        var headerFields: Map<String, List<String>>? = null,
        var inputStream: InputStream? = null,
    )

    /**
     * Milliseconds, used as the default for both the connect and the read timeout.
     */
    private var CONNECTION_TIMEOUT = 5000

    fun connect(uri: Uri, isPost: Boolean = true, timeout: Int = CONNECTION_TIMEOUT): ReceiveData {
        return connect(uri.toString(), isPost, timeout)
    }

    fun connect(urlString: String, isPost: Boolean = true, timeout: Int = CONNECTION_TIMEOUT): ReceiveData {
        Logger.d("ConnectManager", urlString)
        val rtn = ReceiveData()
        val split = urlString.split("?")
        var conn: HttpURLConnection? = null
        try {
            val url: URL = if (isPost) {
                // A POST URL with no '?' has no body to send, so it returns STATUS_URL_ERROR
                // before any connection is opened.
                if (split.size < 2) {
                    rtn.statusCode = STATUS_URL_ERROR
                    return rtn
                }
                URL(split[0])
            } else {
                URL(urlString)
            }

            val connection = url.openConnection() as HttpURLConnection
            conn = connection

            // Only gzip is unwrapped at the content-encoding check below; a deflate response is
            // returned as raw bytes.
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate")

            connection.connectTimeout = timeout
            connection.readTimeout = timeout

            if (isPost) {
                connection.doOutput = true
                connection.requestMethod = "POST"
                // Getting outputStream starts the request, so method and timeouts must already be
                // set; the writer uses the platform default charset.
                val out = OutputStreamWriter(connection.outputStream)
                out.write(split[1])
                out.close()
            } else {
                connection.requestMethod = "GET"
            }
            connection.connect()
            val responseCode = connection.responseCode
            when (responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    rtn.statusCode = STATUS_OK
                    // The connection is left open here because the caller reads the returned
                    // stream from it.
                    rtn.headerFields = connection.headerFields
                    val contentEncoding: String? = connection.contentEncoding
                    if (contentEncoding != null && contentEncoding == "gzip") {
                        rtn.inputStream = GZIPInputStream(connection.inputStream)
                    } else {
                        rtn.inputStream = connection.inputStream
                    }
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    rtn.statusCode = STATUS_NOT_FOUND
                    connection.disconnect()
                }
                // HTTP 408 and 504 are treated the same as a SocketTimeoutException in the catch.
                HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                    rtn.statusCode = STATUS_TIMEOUT
                    connection.disconnect()
                }
                else -> {
                    connection.disconnect()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any other failure, such as a malformed URL or a refused connection, becomes
            // STATUS_ERROR.
            rtn.statusCode = if (e is SocketTimeoutException) STATUS_TIMEOUT else STATUS_ERROR
            conn?.disconnect()
        }
        return rtn
    }

    fun search(urlString: String): String? {
        Logger.d("ConnectManager", urlString)
        var json: String? = null
        var con: HttpURLConnection? = null
        try {
            val url = URL(urlString)
            con = url.openConnection() as? HttpURLConnection
            if (null != con) {
                con.readTimeout = CONNECTION_TIMEOUT
                con.connectTimeout = CONNECTION_TIMEOUT
                con.requestMethod = "GET"
                con.doInput = true
                con.connect()
                // use closes the stream before the finally block disconnects; a null stream leaves
                // json null.
                json = con.inputStream?.use { it.toJsonString() }
            }
        } finally {
            con?.disconnect()
        }
        return json
    }
}
