/*
 * Reformats server time strings of the form yyyy-MM-dd HH:mm:ss into another pattern, such as
 * compact yyyyMMddHHmmss for web queries; unparseable input comes back unchanged.
 */
@file:JvmName("MaaSKt")

package jp.co.draralor.japantransit.maas

import java.text.SimpleDateFormat
import java.util.Locale

fun String.maasTimeToMaaSWebQueryFormatString(): String {
    return maasTimeToFormatString("yyyyMMddHHmmss")
}

fun String.maasTimeToFormatString(format: String): String {
    var formatString = this
    try {
        val cal = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(this)
        formatString = SimpleDateFormat(format, Locale.JAPAN).format(cal)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return formatString
}
