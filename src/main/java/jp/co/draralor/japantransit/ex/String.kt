/*
 * String helpers for URL encoding and decoding, case-insensitive comparison, yen amount formatting
 * and averaging two hex colors. Both URL helpers return the original string whenever encoding or
 * decoding throws. midColor splits each color into two-digit hex channels and averages them pair
 * by pair.
 */
package jp.co.draralor.japantransit.ex

import android.content.Context
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import jp.co.draralor.japantransit.R

@JvmName("enurlOf")
fun enurl(text: String): String = text.enurl()

fun String.enurl(): String {
    return try {
        var ret = this
        // Uses form encoding, so spaces become "+", and "a b&c" gives "a+b%26c".
        ret = URLEncoder.encode(ret, "UTF-8")
        ret
    } catch (e: UnsupportedEncodingException) {
        this
    } catch (e: Exception) {
        e.printStackTrace()
        this
    }
}

fun String.deurl(): String {
    return try {
        var ret: String
        // "&amp;" first becomes "&&", then collapses to "&" before decoding: "a&amp;b" gives
        // "a&b".
        ret = replace("amp;", "&")
        ret = ret.replace("&&", "&")
        // Turns "+" into a space and "%xx" escapes into UTF-8 characters; a malformed escape
        // throws IllegalArgumentException, which the catch below handles by returning the input
        // unchanged.
        ret = URLDecoder.decode(ret, "UTF-8")
        ret
    } catch (e: UnsupportedEncodingException) {
        this
    } catch (e: Exception) {
        e.printStackTrace()
        this
    }
}

/**
 * A null other gives false.
 */
fun String.equalsIgnoreCase(other: String?): Boolean = equals(other, true)

fun String.formatCost(context: Context): String {
    return StringBuilder().apply {
        // Throws NumberFormatException if the string is not a whole number; "12345" becomes
        // "12,345", a space, and then the yen resource.
        append(NumberFormat.getNumberInstance(Locale.ENGLISH).format(toLong()))
        append(" ")
        append(context.getString(R.string.yen))
    }.toString()
}

fun String.midColor(maskColor: String): String {
    // Reads the digits left after removing "#" in pairs, one pair per channel, so "#FF0000" gives
    // FF, 00 and 00.
    val cols = replace("#", "")
    val ones: ArrayList<String> = arrayListOf()
    var i = 0
    while (i < cols.length) {
        ones.add("" + cols[i] + cols[i + 1])
        i += 2
    }

    val cols2 = maskColor.replace("#", "")
    val ones2: ArrayList<String> = arrayListOf()
    var c = 0
    while (c < cols2.length) {
        ones2.add("" + cols2[c] + cols2[c + 1])
        c += 2
    }

    val vals: ArrayList<String> = arrayListOf()
    // Loops over the receiver's channels, so maskColor needs at least as many; "#FF0000" with
    // "#0000FF" averages to 7F, 00 and 7F, giving "#7F007F".
    for (k in ones.indices) {
        val result: Int = (Integer.parseInt(ones[k], 16) + Integer.parseInt(ones2[k], 16)) / 2
        // keep two hex digits per channel
        vals.add(Integer.toHexString(result).padStart(2, '0'))
    }

    return StringBuilder().apply {
        append("#")
        for (val1 in vals) {
            append(val1)
        }
    }.toString().uppercase()
}
