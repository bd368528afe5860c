/*
 * Extension helpers that read, reset and format java.util.Calendar fields for display and for
 * day-type checks. fromDate and fromTimeInMillisToFormatString change the caller's own Calendar
 * and return it rather than making a copy. formatString2 passes year, 1-based month, day, hour,
 * minute and second, in that order, as positional arguments to a format string the caller
 * supplies.
 */
package jp.co.draralor.japantransit.ex

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.nrkj.NrkjDate

/**
 * Clears every field before setting the new time, then returns the same receiver so calls can be
 * chained.
 */
fun Calendar.fromDate(date: Date?): Calendar {
    clear()
    time = date
    return this
}

/**
 * Overwrites the receiver's time, so anyone sharing this Calendar sees the new instant; for
 * 9:05:00, the format "%4$d:%5$02d" gives "9:05".
 */
fun Calendar.fromTimeInMillisToFormatString(_timeInMillis: Long, format: String): String {
    clear()
    timeInMillis = _timeInMillis
    return formatString2(format)
}

fun Calendar.getYear(): Int =
    this[Calendar.YEAR]

/**
 * Calendar.MONTH is zero-based, so adding 1 gives 1 for January through 12 for December.
 */
fun Calendar.getMonth(): Int =
    this[Calendar.MONTH] + 1

fun Calendar.getDay(): Int =
    this[Calendar.DAY_OF_MONTH]

/**
 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); any other value leaves the empty string.
 */
fun Calendar.getDayOfWeek(context: Context): String {
    var ret = ""
    when (this[Calendar.DAY_OF_WEEK]) {
        1 -> ret = context.getString(R.string.sunday)
        2 -> ret = context.getString(R.string.monday)
        3 -> ret = context.getString(R.string.tuesday)
        4 -> ret = context.getString(R.string.wednesday)
        5 -> ret = context.getString(R.string.thursday)
        6 -> ret = context.getString(R.string.friday)
        7 -> ret = context.getString(R.string.saturday)
        else -> {
        }
    }
    return ret
}

/**
 * Uses the same 1 to 7 mapping as getDayOfWeek, but returns fixed parenthesized Japanese weekday
 * characters instead of resource strings.
 */
fun Calendar.getDayOfWeekJa(): String
    {
        var ret = ""
        when (this[Calendar.DAY_OF_WEEK]) {
            1 -> ret = "(日)"
            2 -> ret = "(月)"
            3 -> ret = "(火)"
            4 -> ret = "(水)"
            5 -> ret = "(木)"
            6 -> ret = "(金)"
            7 -> ret = "(土)"
            else -> {
            }
        }
        return ret
    }

val Calendar.hour: Int
    get() = this[Calendar.HOUR_OF_DAY]

val Calendar.minute: Int
    get() = this[Calendar.MINUTE]

val Calendar.second: Int
    get() = this[Calendar.SECOND]

fun Calendar.getHHmm(): String =
    String.format(Locale.JAPAN, "%d:%02d", hour, minute)

/**
 * True only at exactly 4:00:00; milliseconds are not checked.
 */
val Calendar.is4: Boolean
    get() = hour == 4 && minute == 0 && second == 0

fun Calendar.is0_4(): Boolean =
    // 0:00 - 3:59 and 4:00:00
    hour in 0..3 || is4

/**
 * Adding to DATE also rolls the month and year, so the first day of a month becomes the last day
 * of the month before.
 */
fun Calendar.doPreviousDay() {
    add(Calendar.DATE, -1)
}

/**
 * True only when the current time is strictly later than this instant.
 */
fun Calendar.isOld(): Boolean =
    System.currentTimeMillis() > timeInMillis

fun Calendar.formatString(format: String): String {
    // Builds a new SimpleDateFormat with the Japan locale on every call.
    return SimpleDateFormat(format, Locale.JAPAN).format(time)
}

/**
 * Gives Java callers a static formatString2Of(calendar, format) that delegates to the extension.
 */
@JvmName("formatString2Of")
fun formatString2(calendar: Calendar, format: String): String = calendar.formatString2(format)

fun Calendar.formatString2(format: String): String {
    return String.format(Locale.JAPAN, format, getYear(), getMonth(), getDay(), hour, minute, second)
}

/**
 * Passes the raw zero-based Calendar.MONTH value and the DATE field straight to
 * NrkjDate.isHoliday.
 */
fun Calendar.isHoliday(): Boolean =
    NrkjDate.isHoliday(this[Calendar.YEAR], this[Calendar.MONTH], this[Calendar.DATE])

/**
 * True for Monday through Friday (values 2 to 6); holidays are not considered here.
 */
fun Calendar.isWeekDay(): Boolean =
    (this[Calendar.DAY_OF_WEEK] != 7 && this[Calendar.DAY_OF_WEEK] != 1)
