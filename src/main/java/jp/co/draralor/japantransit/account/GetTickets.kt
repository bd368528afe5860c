/*
 * Downloads a comma-separated plan list and loads it into AccountManager.planMap, filling the map
 * in place line by line. It returns 0, NOT_CONNECTED_TO_NETWORK or the connection status, or
 * HEADER_PARSE_ERROR if reading or parsing throws.
 */
package jp.co.draralor.japantransit.account

import android.content.Context
import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.HashMap
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.HEADER_PARSE_ERROR
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.ex.toBufferedInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun gettickets(context: Context): Int = withContext(Dispatchers.IO) {

    if (!isActiveNetwork(context)) {
        return@withContext NOT_CONNECTED_TO_NETWORK
    }

    val builder = Uri.Builder()
    builder.scheme("https")
    builder.authority(AccountManager.HOST_PLUS_CGI)
    builder.path(AccountManager.PATH_PLUS_API)
    builder.appendPath("gettickets.cgi")
    builder.appendQueryParameter("jtp", "1")
    val uri = builder.build()
    val conn = ConnectManager.connect(uri, false)
    if (conn.statusCode != 0) {
        return@withContext conn.statusCode
    }
    val inputStream = conn.inputStream
    if (inputStream != null) {
        try {
            val reader = BufferedReader(InputStreamReader(inputStream.toBufferedInputStream()))
            val lines = reader.readLines()
            for (line in lines) {
                Logger.d("gettickets", line)
                val records = line.split(",")
                // A line with three or more fields maps its first field to its last, read as an
                // integer, so "A,x,5" stores "A" to 5. A shorter line replaces planMap with an
                // empty map, dropping entries from earlier lines and earlier calls. A non-numeric
                // last field throws and ends parsing.
                if (records.size > 2) {
                    AccountManager.planMap.put(records[0], records.last().toInt())
                } else {
                    AccountManager.planMap = HashMap()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext HEADER_PARSE_ERROR
        }
    }
    0
}
