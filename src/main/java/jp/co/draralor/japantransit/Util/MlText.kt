/*
 * Index positions in a node's name list: main 0, sub 1, EKNM 2.
 */
package jp.co.draralor.japantransit.Util

enum class MlText(val rawValue: Int) {
    MAIN(0),
    SUB(1),
    EKNM(2)
}
