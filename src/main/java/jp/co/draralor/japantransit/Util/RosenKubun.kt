/*
 * Route-type codes stored as raw integers. 8 and 11 have no constant here, and RosenIconView
 * handles them as bare numbers.
 */
package jp.co.draralor.japantransit.Util

enum class RosenKubun(val rawValue: Int) {
    JR(0),
    Shitetsu(1),
    Subway(2),
    Toden(3),
    Toho(4),
    Bus(5),
    Airplane(6),
    Ferry(7),
    Shinkan(9),
    Blue(10),
    High(12),
    Car(13)
}
