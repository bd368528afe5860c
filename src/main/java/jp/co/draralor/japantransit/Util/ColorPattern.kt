/*
 * Color-pattern codes 0 to 3. fromInt maps a raw integer back to a constant, and an unknown code
 * such as 9 gives Straight.
 */
package jp.co.draralor.japantransit.Util

enum class ColorPattern(val rawValue: Int) {
    Straight(0),
    Cross(1),
    Transfer(2),
    Direct(3);

    companion object {
        fun fromInt(pattern: Int): ColorPattern {
            return values().find{
                it.rawValue == pattern
            } ?: Straight
        }
    }
}
