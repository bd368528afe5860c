/*
 * Assembles the getbusstoppole request URL for a stop name. It starts from a base path read from
 * preferences, with a fixed default, and appends the language, the URL-encoded name, today's date
 * and fixed query parameters. The finished string goes through Util.checkUrlFormat before it is
 * returned.
 */
package jp.co.draralor.japantransit.api.getbusstoppole

import android.content.Context

import jp.co.draralor.japantransit.Tool.Preferences
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.Util.Util
import jp.co.draralor.japantransit.api.JSONSearch
import jp.co.draralor.japantransit.ex.enurl

object BusPoleSearch {

    @JvmStatic
    fun makeUrl(context: Context, name: String, lat: Long, lon: Long): String {
        return StringBuilder().apply {
            append(Preferences(context).getPreferenceItem(
                    "DeveloperCGIPath",
                    "https://transit-api.example/mlapi/norimlapi.cgi"))
            append("?apv=1")
            append("&rlang=${Mlang.getLang()},ja")
            append("&c=210")
            append("&p=getbusstoppole")
            append("&e="+enurl(name))
            append("&d=${JSONSearch.getCurrentDateString()}")
            // Coordinates are added only when positive, so passing zero leaves them out of the
            // query.
            if (lat > 0) append("&lat=$lat")
            if (lon > 0) append("&lon=$lon")
            append("&plusmode=0")
            append("&sbd=300")
        }.toString().let {
            Util.checkUrlFormat(it)
        }
    }
}
