/*
 * Route endpoint codes: From is 0 and To is 1.
 */
package jp.co.draralor.japantransit.Util

enum class Node(val rawValue: Int) {
    From(0),
    To(1);
}
