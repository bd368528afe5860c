/*
 * Builds today's date from the device calendar as a zero-padded year, month and day string with no
 * separators, which the search URLs send as their date parameter.
 */
package jp.co.draralor.japantransit.api

import java.util.Calendar
import java.util.Locale

import jp.co.draralor.japantransit.ex.getDay
import jp.co.draralor.japantransit.ex.getMonth
import jp.co.draralor.japantransit.ex.getYear

object JSONSearch {

    /**
     * 現在日付の取得
     */
    @JvmStatic
    fun getCurrentDateString(): String {
        return Calendar.getInstance().let {
            "%4d%02d%02d".format(Locale.US, it.getYear(), it.getMonth(), it.getDay()) // ASCII digits in any UI locale
        }
    }

}
