/*
 * Wraps SharedPreferences so callers read and write typed values by key alone. Keys go to the
 * "jtPreFile" store unless the method names the account store, which uses the "account" file.
 * Overloads that take a file name pass it through to the same private helpers. The setters and key
 * removals write with commit() and return its success flag. Only the account store can be wiped,
 * and wiping it also deletes its XML file.
 */
package jp.co.draralor.japantransit.Tool

import android.content.Context
import android.content.SharedPreferences

import java.io.File

object P {
    private fun getSharedPreferences(context: Context, file: String): SharedPreferences {
        // Every file is opened in MODE_PRIVATE.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE)
    }

    @JvmStatic
    @JvmOverloads
    fun getBoolean(context: Context, key: String, defVal: Boolean = false): Boolean {
        return getBoolean(context, "jtPreFile", key, defVal)
    }

    @JvmStatic
    fun getBoolean(context: Context, file: String, key: String): Boolean {
        return getBoolean(context, file, key, false)
    }

    private fun getBoolean(context: Context, file: String, key: String, defVal: Boolean): Boolean {
        return getSharedPreferences(context, file).getBoolean(key, defVal)
    }

    @JvmStatic
    fun setBoolean(context: Context, key: String, value: Boolean): Boolean {
        return setBoolean(context, "jtPreFile", key, value)
    }

    private fun setBoolean(context: Context, file: String, key: String, value: Boolean): Boolean {
        // commit() writes synchronously and returns false if the write failed.
        return getSharedPreferences(context, file).edit().putBoolean(key, value).commit()
    }

    @JvmStatic
    fun getInt(context: Context, key: String, defVal: Int): Int {
        return getInt(context, "jtPreFile", key, defVal)
    }

    @JvmStatic
    fun getInt(context: Context, file: String, key: String, defVal: Int): Int {
        return getSharedPreferences(context, file).getInt(key, defVal)
    }

    @JvmStatic
    fun setInt(context: Context, key: String, value: Int): Boolean {
        return setInt(context, "jtPreFile", key, value)
    }

    private fun setInt(context: Context, file: String, key: String, value: Int): Boolean {
        return getSharedPreferences(context, file).edit().putInt(key, value).commit()
    }

    @JvmStatic
    @JvmOverloads
    fun getLong(context: Context, key: String, defVal: Long = 0): Long {
        return getLong(context, "jtPreFile", key, defVal)
    }

    @JvmStatic
    fun getLong(context: Context, file: String, key: String, defVal: Long): Long {
        return getSharedPreferences(context, file).getLong(key, defVal)
    }

    @JvmStatic
    fun setLong(context: Context, key: String, value: Long): Boolean {
        return setLong(context, "jtPreFile", key, value)
    }

    private fun setLong(context: Context, file: String, key: String, value: Long): Boolean {
        return getSharedPreferences(context, file).edit().putLong(key, value).commit()
    }

    @JvmStatic
    fun getAccountString(context: Context, key: String): String {
        // A missing account key reads as an empty string.
        return getString(context, "account", key, "")
    }

    @JvmStatic
    fun getAccountString(context: Context, key: String, defVal: String): String {
        return getString(context, "account", key, defVal)
    }

    @JvmStatic
    fun getString(context: Context, key: String): String {
        return getString(context, "jtPreFile", key, "")
    }

    @JvmStatic
    fun getString(context: Context, key: String, defVal: String): String {
        return getString(context, "jtPreFile", key, defVal)
    }

    private fun getString(context: Context, file: String, key: String, defVal: String): String {
        // A null from getString is turned into an empty string, so callers never get null.
        return getSharedPreferences(context, file).getString(key, defVal) ?: ""
    }

    @JvmStatic
    fun setAccountString(context: Context, key: String, value: String): Boolean {
        return setString(context, "account", key, value)
    }

    @JvmStatic
    fun setString(context: Context, key: String, value: String): Boolean {
        return setString(context, "jtPreFile", key, value)
    }

    private fun setString(context: Context, file: String, key: String, value: String): Boolean {
        return getSharedPreferences(context, file).edit().putString(key, value).commit()
    }

    @JvmStatic
    fun clearAccountPreferences(context: Context): Boolean {
        return clearFile(context, "account")
    }

    // Clears the preferences and also deletes their backing XML file
    private fun clearFile(context: Context, file: String): Boolean {
        // apply() clears the in-memory entries asynchronously before the file is deleted.
        getSharedPreferences(context, file).edit().clear().apply()
        return File("${context.filesDir.parent}/shared_prefs/${file}.xml").run {
            // The return value reports only the file deletion; it is false when no file existed,
            // even though the entries were cleared.
            if (this.exists()) this.delete() else false
        }
    }

    fun removeAccountKey(context: Context, key: String): Boolean {
        return removeKey(context, "account", key)
    }

    fun removeKey(context: Context, key: String): Boolean {
        return removeKey(context, "jtPreFile", key)
    }

    private fun removeKey(context: Context, file: String, key: String): Boolean {
        // Removing a key that is absent still commits and normally returns true.
        return getSharedPreferences(context, file).edit().remove(key).commit()
    }
}
