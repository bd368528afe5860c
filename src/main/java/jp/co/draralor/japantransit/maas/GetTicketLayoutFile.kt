/*
 * Downloads a zipped layout file from urlString into MaaS.dirPath, naming it after the last URL
 * path segment, then unzips it in place. Returns NOT_CONNECTED_TO_NETWORK when offline and the
 * connection's own non-zero statusCode on failure. It gives 0 when unzip succeeds and FAILED
 * otherwise or on any exception.
 */
package jp.co.draralor.japantransit.maas

import android.content.Context
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.common.ConnectManager
import jp.co.draralor.japantransit.common.FAILED
import jp.co.draralor.japantransit.common.NOT_CONNECTED_TO_NETWORK
import jp.co.draralor.japantransit.common.FileUtils
import jp.co.draralor.japantransit.common.isActiveNetwork
import jp.co.draralor.japantransit.ex.toBufferedInputStream
import jp.co.draralor.japantransit.maas.MaaS.dirPath
import java.io.FileOutputStream

suspend fun getTicketLayoutFileTask(context: Context, urlString: String): Int {
    if (!context.isActiveNetwork()) {
        return NOT_CONNECTED_TO_NETWORK
    }

    try {
        with(ConnectManager.connect(urlString, false)) {
            if (0 != statusCode) {
                // A non-zero connection status is passed straight back to the caller.
                return statusCode
            }

            inputStream?.run {
                val buffer = toBufferedInputStream()
                val bytes = ByteArray(1024)

                // For example, ".../layout/ticket.zip" gives "ticket.zip".
                val fn = urlString.split("/").last()
                Logger.d("download $dirPath$fn")
                // Copies 1024-byte chunks until read returns -1, writing only the bytes actually
                // read. Both streams are closed on an error too.
                buffer.use { FileOutputStream(dirPath + fn).use { fos ->
                    while (true) {
                        val len = buffer.read(bytes)
                        if (len == -1) {
                            break
                        }
                        fos.write(bytes, 0, len)
                    }
                } }

                // The file is fully written and closed before unzip runs.
                return if (FileUtils.unzip(context, dirPath, fn, "")) 0 else FAILED
            }

            // Reached only with statusCode 0 and no stream, so it returns 0 with nothing written.
            return statusCode
        }
    } catch (err: Exception) {
        err.printStackTrace()
    }

    return FAILED
}
