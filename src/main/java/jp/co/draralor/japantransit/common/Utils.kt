/*
 * Works out the build type from substrings of the installed versionName, and checks whether the
 * current time has passed a fixed moment.
 */
package jp.co.draralor.japantransit.common

import android.content.Context
import java.util.Calendar
import java.util.Date

object Utils {

    const val RELEASE_BUILD = 0
    const val PRE_BUILD = 1
    const val DEBUG_BUILD = 2
    const val DEBUG_BUILD_NAME = "debug"
    const val PRE_BUILD_NAME = "pre"

    /**
     * Returns an empty string when package info or versionName is not available, which buildType
     * treats as a release build.
     */
    private fun applicationVersion(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun isPreBuild(context: Context) : Boolean {
        return buildType(context) == PRE_BUILD
    }

    @JvmStatic
    fun isDebugBuild(context: Context) : Boolean {
        return buildType(context) == DEBUG_BUILD
    }

    /**
     * The "pre" check comes first, so a versionName containing both "pre" and "debug" is classed
     * as PRE_BUILD.
     */
    fun buildType(context: Context) : Int {
        return when {
            applicationVersion(context).contains(PRE_BUILD_NAME) -> {
                PRE_BUILD
            }
            applicationVersion(context).contains(DEBUG_BUILD_NAME) -> {
                DEBUG_BUILD
            }
            else -> {
                RELEASE_BUILD
            }
        }
    }

    @JvmStatic
    fun isEndedRugbyPeriod(): Boolean {

        val now = Date(System.currentTimeMillis())

        val calendar = Calendar.getInstance()
        // The moment is in the device's default time zone. set() leaves the millisecond field at
        // the value taken from the current time.
        calendar.set(2019, Calendar.NOVEMBER, 3, 0, 0, 0)
        return now >= calendar.time
    }

}
