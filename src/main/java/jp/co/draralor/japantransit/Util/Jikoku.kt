/*
 * Jikoku.Type lists time kinds with raw codes from -2 to 2. fromInt maps an integer back to a kind
 * and returns NORMAL when nothing matches, for example for 5.
 */
package jp.co.draralor.japantransit.Util

class Jikoku {
    enum class Type(val rawValue: Int) {
        NONE1(-1),
        NONE2(-2),
        NORMAL(0),
        ESTIMATE(1),
        CAR_OR_TOHO(2);

        companion object {
            fun fromInt(type: Int): Type {
                return values().find {
                    it.rawValue == type
                } ?: NORMAL
            }
        }

    }
}
