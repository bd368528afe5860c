/*
 * Selects which URL MapUtil.makeUrl builds: a departure-point map or a full route map.
 */
package jp.co.draralor.japantransit.Util

enum class MapType {
    FROM,
    ROUTE
}
