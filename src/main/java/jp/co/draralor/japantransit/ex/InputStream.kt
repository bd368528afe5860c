/*
 * Converts input streams into byte arrays, buffered streams, text and JSON objects. toJSONObject
 * reads the whole stream through toJsonString and then parses the result with org.json, and
 * toJsonString closes the stream when it finishes. toBytes reads in chunks and returns null
 * instead of throwing when a read fails.
 */
package jp.co.draralor.japantransit.ex

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import org.json.JSONObject

/**
 * Does not close the receiver, so the caller still owns the stream.
 */
fun InputStream.toBytes(): ByteArray? {
    val byteBuffer = ByteArrayOutputStream()
    try {
        // Each chunk is 1024 * 16 * 4 = 65536 bytes.
        val bufferSize = 1024 * 16 * 4
        val buffer = ByteArray(bufferSize)
        while (true) {
            val len = this.read(buffer, 0, buffer.size)
            // read returns -1 at end of stream; a return of 0 keeps the loop going.
            if (len == -1) break
            byteBuffer.write(buffer, 0, len)
        }
        byteBuffer.flush()
        byteBuffer.close()
    } catch (e: Exception) {
        return null
    }
    return byteBuffer.toByteArray()
}

fun InputStream.toBufferedInputStream(): BufferedInputStream {
    return BufferedInputStream(this)
}

@JvmName("toJsonStringOf")
fun toJsonString(inputStream: InputStream): String = inputStream.toJsonString()

fun InputStream.toJsonString(): String {
    val builder = StringBuilder()
    val reader = BufferedReader(InputStreamReader(this))
    try {
        while (true) {
            val line = reader.readLine() ?: break
            // Line terminators are dropped; for JSON they only separate tokens, so parsing is
            // unaffected.
            builder.append(line)
        }
    } catch (e: Exception) {
        // After a read error, whatever text was read before it is still returned.
        e.printStackTrace()
    } finally {
        reader.close()
    }
    return builder.toString()
}

fun InputStream.toJSONObject(): JSONObject {
    // Throws JSONException when the text is not a JSON object; for example, an empty stream yields
    // "".
    return JSONObject(toJsonString())
}
