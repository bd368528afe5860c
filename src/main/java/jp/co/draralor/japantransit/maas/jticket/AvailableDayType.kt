/*
 * Maps weekdays, week and holiday to distinct power-of-two raw integer values.
 */
package jp.co.draralor.japantransit.maas.jticket

/**
 * AvailableDayType
 * 有効な曜日
 */
enum class AvailableDayType(val rawValue: Int) {
    Sun(1),
    Mon(2),
    Tue(4),
    Wed(8),
    Thu(16),
    Fri(32),
    Sat(64),
    Week(128),
    Holiday(256);

    companion object {
        fun fromInt(type: Int): AvailableDayType {
            // Only exact matches resolve, so a combined value such as 3, zero, or any unknown
            // value falls back to Sun.
            return values().find { it.rawValue == type } ?: Sun
        }
    }
}
