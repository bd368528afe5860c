/*
 * Rewrites dash-separated dates with slashes and joins them to a time for display.
 */
package jp.co.draralor.japantransit.premium

object ModeUtils {

    fun formatEndDate(date: String, time: String): String {
        return "${date.replace("-", "/")} $time"
    }

    fun formatEndDate(endDate: String): String {
        val list = endDate.split(" ")
        // Input without a space comes back unchanged; parts after the second are dropped.
        return if (list.size < 2) {
            endDate
        } else {
            "${list[0].replace("-", "/")} ${list[1]}"
        }
    }

    fun checkEndDate() {

    }

}
