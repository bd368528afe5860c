/*
 * Derives the AES key string from the package's signing signatures. It also wraps Android Base64
 * with NO_WRAP, so encoded output carries no line breaks that decode would need to match.
 */
@file:JvmName("CryptUtilsKt")

package jp.co.draralor.japantransit.common

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

// The key is the first 16 characters of the app's (last) signing signature
internal fun sharedKey(context: Context): String {
    var rtn = ""
    val pm: PackageManager = context.packageManager
    try {
        val info: PackageInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        // Each pass overwrites rtn, so with several signers only the last one counts; a null
        // signatures array skips the loop and returns "".
        for (i in info.signatures.orEmpty().indices) {
            val signature: android.content.pm.Signature = info.signatures!![i]
            // toCharsString gives the signature as hex text, so this takes its first 16 hex
            // characters.
            rtn = signature.toCharsString().substring(0, 16)
        }
    } catch (ignored: PackageManager.NameNotFoundException) {
        // falls back to an empty key
    }
    return rtn
}

internal fun encodeBase64(encode: ByteArray?): ByteArray {
    return android.util.Base64.encode(encode, android.util.Base64.NO_WRAP)
}

internal fun decodeBase64(decode: ByteArray): ByteArray {
    return android.util.Base64.decode(decode, android.util.Base64.NO_WRAP)
}
