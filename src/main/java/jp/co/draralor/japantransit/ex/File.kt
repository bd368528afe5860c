/*
 * Helpers that copy a stream into a file and read a whole text file into one string. Both copy
 * functions close the source stream and the file stream through use, even when the copy fails.
 * readHtml keeps line breaks as "\n", while readConfig joins the lines with nothing between them.
 */
package jp.co.draralor.japantransit.ex

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Replaces any existing file content; the input stream is closed afterwards, so the caller must
 * not reuse it.
 */
fun File.copyInputStreamToFile(inputStream: InputStream) {
    inputStream.use { input ->
        this.outputStream().use { fileOut ->
            input.copyTo(fileOut)
        }
    }
}

fun File.copyBufferedInputStreamToFile(bufferedInputStream: BufferedInputStream) {
    bufferedInputStream.use { input ->
        this.outputStream().use { fileOut ->
            input.copyTo(fileOut)
        }
    }
}

fun File.readHtml(): String {
    // Decodes the bytes with the platform default charset.
    val reader = BufferedReader(InputStreamReader(FileInputStream(this)))

    val stringBuilder = StringBuilder()

    while (true) {
        val line = reader.readLine() ?: break

        stringBuilder.append(line)
        // Every line, including the last, gets a trailing "\n", so a file that lacks a final
        // newline gains one.
        stringBuilder.append("\n")
    }

    reader.close()

    return stringBuilder.toString()
}

fun File.readConfig(): String {
    val reader = BufferedReader(InputStreamReader(FileInputStream(this)))

    val stringBuilder = StringBuilder()

    while (true) {
        // Line terminators are dropped, so "a\nb" becomes "ab".
        val line = reader.readLine() ?: break

        stringBuilder.append(line)
    }

    reader.close()

    return stringBuilder.toString()
}
