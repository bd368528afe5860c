/*
 * Encrypts and decrypts with AES under a key built from sharedKey, and carries ciphertext as
 * Base64 text. encrypt and decrypt are the core. The getEncrypt helpers each turn a value into
 * UTF-8 bytes, encrypt them and return the Base64 bytes as a String. Those values are the stored
 * UUID with a suffix, the current local timestamp, the Unix time in seconds, or a fixed word.
 * getEid goes the other way and decrypts a Base64 value stored in account preferences. Cipher
 * failures are rethrown as RuntimeException.
 */
package jp.co.draralor.japantransit.common

import android.content.Context
import java.security.Key
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import jp.co.draralor.japantransit.Tool.P

class CryptUtils {
    companion object {
        @JvmStatic
        fun getEid(context: Context): String {
            val encript = P.getAccountString(context, "PREF_KEY_EID", "")
            // With no stored value, "" is returned without touching the cipher.
            if (encript.isEmpty()) {
                return ""
            }
            val byte = encript.toByteArray()
            val decode = decrypt(context, byte)
            // Kotlin's String(ByteArray) and toByteArray() both use UTF-8, matching how the
            // plaintext was encoded.
            return String(decode)
        }

        @JvmStatic
        fun getUUID(context: Context): String {
            try {
                if (P.getString(context, "PREF_KEY_UUID", "").isEmpty()) {
                    // An empty string is not a valid UUID, so a fresh one is stored by the catch below
                    val uuid = UUID.fromString("").toString()
                    P.setString(context, "PREF_KEY_UUID", uuid)
                    return uuid
                }
                // Once a UUID is stored, later calls return it unchanged, so the ID stays stable
                // for the app's stored data.
                return P.getString(context, "PREF_KEY_UUID", "")
            } catch (e: IllegalArgumentException) {
                val uuid: String = UUID.randomUUID().toString()
                P.setString(context, "PREF_KEY_UUID", uuid)
                return uuid
            }
        }

        @JvmStatic
        fun getEncryptUUID(context: Context): String {
            val uuid = getUUID(context) + "_JtpUUID"
            val encript = encrypt(context, uuid.toByteArray())
            return String(encript)
        }

        @JvmStatic
        fun getEncryptCurrentDatetime(context: Context): String {
            // Uses the default locale and time zone, giving a 14-digit string of year through
            // seconds.
            val dateStr = SimpleDateFormat("yyyyMMddHHmmss")
            val date = dateStr.format(Date())
            val encript = encrypt(context, date.toByteArray())
            return String(encript)
        }

        @JvmStatic
        fun getEncryptUnixTime(context: Context): String {
            // Integer division drops milliseconds: 12345678 ms becomes "12345".
            val time = System.currentTimeMillis() / 1000
            val timestr = time.toString()
            val encript = encrypt(context, timestr.toByteArray())
            return String(encript)
        }

        @JvmStatic
        fun getCipherText(context: Context): String {
            val word = "nrkj"
            val encript = encrypt(context, word.toByteArray())
            return String(encript)
        }

        @JvmStatic
        fun encrypt(context: Context, src: ByteArray): ByteArray {
            // sharedKey yields 16 characters, which become 16 UTF-8 bytes, so the key is AES-128.
            val key: Key = SecretKeySpec(sharedKey(context).toByteArray(), "AES")
            try {
                val encryptCipher = Cipher.getInstance("AES")
                encryptCipher.init(Cipher.ENCRYPT_MODE, key)
                // The Base64 output is ASCII, so the String conversions done by callers keep every
                // byte.
                return encodeBase64(encryptCipher.doFinal(src))
            } catch (e: java.lang.Exception) {
                throw java.lang.RuntimeException(e)
            }
        }

        @JvmStatic
        fun decrypt(context: Context, src: ByteArray): ByteArray {
            val key: Key = SecretKeySpec(sharedKey(context).toByteArray(), "AES")
            try {
                // Reverses encrypt in the opposite order: the Base64 is decoded first, then the
                // bytes are decrypted.
                val encode = decodeBase64(src)
                val decryptCipher = Cipher.getInstance("AES")
                decryptCipher.init(Cipher.DECRYPT_MODE, key)
                return decryptCipher.doFinal(encode)
            } catch (e: java.lang.Exception) {
                throw java.lang.RuntimeException(e)
            }
        }
    }
}
