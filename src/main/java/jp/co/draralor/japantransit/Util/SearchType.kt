/*
 * Search modes with raw codes 0 to 3. fromInt maps an unknown code such as 7 to Depart, not to
 * First.
 */
package jp.co.draralor.japantransit.Util

enum class SearchType(val rawValue: Int) {
    First(0),
    Depart(1),
    Arrive(2),
    Last(3);

    companion object {
        fun fromInt(type: Int): SearchType {
            return values().find {
                it.rawValue == type
            } ?: Depart
        }
    }
}
