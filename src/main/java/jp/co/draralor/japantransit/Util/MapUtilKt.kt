/*
 * Builds map-page URLs from a route path's nodes. Both builders start with the base URL plus the
 * web-language segment and a fixed p=75 parameter, then add the encoded main and sub names and
 * coordinates converted from milliseconds to degrees. The route builder also adds the search date
 * and time, uses the last node as the destination, and includes the raw millisecond coordinates.
 * JvmName sets the Java class name these internal functions compile into.
 */
@file:JvmName("MapUtilKt")

package jp.co.draralor.japantransit.Util

import java.util.Locale

import jp.co.draralor.japantransit.JSON.RouteJSONObject

private const val P75 = "p=75"
private const val BASE_URL = "https://world.routes.example/mln/"
private const val TEST_URL = "https://world-stg.routes.example/mln/"

internal fun makeFromMapUrl(path: RouteJSONObject.Path): String {
    val orgLang = Mlang.getWebLang()
    val nodes = path.nodes
    // first() throws on an empty node collection, so a path needs at least one node here; the
    // route builder also calls last().
    val from = nodes.first()

    val fromName = "&from_main=${Util.encode(from.name[MlText.MAIN.rawValue])}"
    val fromEkNm = "&from_sub=${Util.encode(from.name[MlText.SUB.rawValue])}"
    // Locale.US keeps a dot as the decimal separator on any device locale; for example, 127800000
    // becomes 35.500000.
    val fromLat = "&from_lat=" + String.format(Locale.US, "%.6f", LocationUtil.msecond2dms(from.lat))
    val fromLon = "&from_lon=" + String.format(Locale.US, "%.6f", LocationUtil.msecond2dms(from.lon))

    val urlString = "$BASE_URL$orgLang/?${P75}${fromName}${fromEkNm}${fromLat}${fromLon}"
    return urlString
}

internal fun makeRootMapUrl(searchDate: String, searchTime: String, path: RouteJSONObject.Path): String {
    val orgLang = Mlang.getWebLang()
    val date = "&date=$searchDate"
    val time = "&time=$searchTime"

    val nodes = path.nodes
    val from = nodes.first()
    val to = nodes.last()

    val fromName = "&from_main=${Util.encode(from.name[MlText.MAIN.rawValue])}"
    val fromEkNm = "&from_sub=${Util.encode(from.name[MlText.SUB.rawValue])}"
    val toName = "&to_main=${Util.encode(to.name[MlText.MAIN.rawValue])}"
    val toEkNm = "&to_sub=${Util.encode(to.name[MlText.SUB.rawValue])}"
    // Raw millisecond values are appended unformatted and come before the formatted degree values
    // in the query.
    val fromLatMs = "&from_lat_ms=" + from.lat
    val fromLonMs = "&from_lon_ms=" + from.lon
    val toLatMs = "&to_lat_ms=" + to.lat
    val toLonMs = "&to_lon_ms=" + to.lon
    val fromLat = "&from_lat=" + String.format(Locale.US, "%.6f", LocationUtil.msecond2dms(from.lat))
    val fromLon = "&from_lon=" + String.format(Locale.US, "%.6f", LocationUtil.msecond2dms(from.lon))
    val toLat = "&to_lat=" + String.format(Locale.US, "%.6f", LocationUtil.msecond2dms(to.lat))
    val toLon = "&to_lon=" + String.format(Locale.US, "%.6f", LocationUtil.msecond2dms(to.lon))

    val urlString = "$BASE_URL$orgLang/?$P75$date$time$fromName$fromEkNm$toName$toEkNm$fromLatMs$fromLonMs$toLatMs$toLonMs$fromLat$fromLon$toLat$toLon"
    return urlString
}
