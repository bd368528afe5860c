/*
 * Turns the area number stored under the "PreferredArea" preference into a localized area label.
 * init must run before getAreaText. init fills the lookup table for keys 0 to 10 from string
 * resources, and getAreaText passes the key to P.getInt with 0 as the fallback argument, then
 * looks up the number it gets back.
 */
package jp.co.draralor.japantransit.Tool

import android.content.Context

import java.util.HashMap
import java.util.LinkedHashMap

import jp.co.draralor.japantransit.R

object PreferredAreaManager {

    private lateinit var mContext: Context

    private var areaMap: HashMap<Int, String> = hashMapOf()

    fun init(context: Context) {
        mContext = context
        // Each call replaces the map, so calling init again rebuilds every label from the given
        // context's resources; the LinkedHashMap keeps keys in insertion order 0 to 10.
        areaMap = LinkedHashMap<Int, String>()
        areaMap[0] = mContext.getString(R.string.no_preference)
        areaMap[1] = mContext.getString(R.string.hokkaido_area)
        areaMap[2] = mContext.getString(R.string.touhoku_area)
        areaMap[3] = mContext.getString(R.string.hokuriku_area)
        areaMap[4] = mContext.getString(R.string.kanto_area)
        areaMap[5] = mContext.getString(R.string.chubu_area)
        areaMap[6] = mContext.getString(R.string.kinki_area)
        areaMap[7] = mContext.getString(R.string.chugoku_area)
        areaMap[8] = mContext.getString(R.string.shikoku_area)
        areaMap[9] = mContext.getString(R.string.kyushu_area)
        areaMap[10] = mContext.getString(R.string.okinawa_area)
    }


    fun getAreaText(context: Context): String {
        // The !! throws when the number returned is outside 0 to 10, or when init has never run,
        // because the initial map is empty.
        return areaMap[P.getInt(context, "PreferredArea", 0)]!!
    }
}
