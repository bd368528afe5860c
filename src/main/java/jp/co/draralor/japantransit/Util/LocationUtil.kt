/*
 * Static coordinate helpers: linear conversions between world and Japan-specific degrees,
 * conversions between degrees and millisecond units, a digit-string formatter, and two
 * current-location checks. Everything sits on the companion as JvmStatic, so Java calls these as
 * plain static methods and no state is kept.
 */
package jp.co.draralor.japantransit.Util

import android.content.Context

import jp.co.draralor.japantransit.R

import kotlin.jvm.JvmStatic

class LocationUtil {
    companion object {

        ///ワールドを日本用にコンバートする 単位は度
        @JvmStatic
        fun world2japan(lat: Double, lon: Double): Array<Double> {
            // Each output mixes both inputs linearly and adds a constant. japan2world uses
            // coefficients of almost the same size with opposite signs, so the two calls roughly
            // undo each other; both return [lat, lon].
            return arrayOf(lat + lat * 0.00010696 - lon * 0.000017467 - 0.004602,
                lat * 0.000046047 + lon + lon * 0.000083049 - 0.010041)
        }

        ///日本用をワールドにコンバートする 単位は度
        @JvmStatic
        fun japan2world(lat: Double, lon: Double): Array<Double> {
            return arrayOf(lat - lat * 0.00010695 + lon * 0.000017464 + 0.0046017,
                lon - lat * 0.000046038 - lon * 0.000083043 + 0.010040)
        }

        @JvmStatic
        fun toMsecondString(n: Double): String {
            // Keeps at most nine characters once the dot is removed;
            // e.g. 139.691706 gives "139691706".
            val s = n.toString().replace(".","")
            return s.take(9)
        }

        @JvmStatic
        fun isCurrentLocation(context: Context, str: String): Boolean {
            return str == context.getString(R.string.current_location)
        }

        @JvmStatic
        fun isCurrentLocation(context: Context,node: jp.co.draralor.japantransit.JSON.Node): Boolean {
            // The node counts as the current location only when kubun is "x" and its name at the
            // SUB index is the literal 現在地.
            return node.kubun == "x" && node.name[1] == "現在地"
        }

        @JvmStatic
        fun dms2msecond(n: Double): Double {
            return n * 3600
        }

        @JvmStatic
        fun dms2msecond2(n: Double): Long {
            // Splits decimal degrees into degrees, minutes, seconds and thousandths, then rebuilds
            // them as milliseconds. For 35.5: h=35, dm=30, s=0, ds=0, giving 127,800,000.
            val h = n.toInt()
            val m = ((n - h) * 60)
            val dm = m.toInt()
            val s = ((m - dm) * 60)
            val ds = ((s - s.toInt()) * 1000).toInt()
            return h * 60L * 60L * 1000L + dm * 60L * 1000L + s.toInt() * 1000L + ds
        }

        @JvmStatic
        fun msecond2dms(n: Int): Double {
            // Inverse of the millisecond form: 127,800,000 / 3,600,000 = 35.5.
            return n / 3600000.0
        }
    }
}
