/*
 * Builds the request URL for the getpolelist service the same way as DirectionSearch.makeUrl,
 * differing only in the p parameter. The base path comes from preferences. The name is
 * URL-encoded, the date comes from JSONSearch, and a coordinate is added only when it is positive.
 * The whole string is passed through Util.checkUrlFormat.
 */
package jp.co.draralor.japantransit.api.getpolelist

import android.content.Context

import jp.co.draralor.japantransit.Tool.Preferences
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.Util.Util
import jp.co.draralor.japantransit.api.JSONSearch
import jp.co.draralor.japantransit.ex.enurl

object PoleListSearch {
    @JvmStatic
    fun makeUrl(context: Context, name: String, lat: Long, lon: Long): String {

        val sb = StringBuilder()

        // CGI Path
        val preferences = Preferences(context)
        // The base path has no query yet, so apv is appended with a leading question mark.
        sb.append(preferences.getPreferenceItem("DeveloperCGIPath", "https://mbapi.transit.example/mlapi/norimlapi.cgi"))
        // the version of API
        sb.append("?apv=1")
        // language
        sb.append("&rlang=${Mlang.getLang()},ja")
        // c, plusmode and sbd carry the same fixed values as the getdirection request.
        sb.append("&c=210")
        // Service
        sb.append("&p=getpolelist")
        // Name
        sb.append("&e=${enurl(name)}")
        // current date
        sb.append("&d=${JSONSearch.getCurrentDateString()}")
        // latitude
        if (lat > 0) {
            // A zero or negative value such as -139 omits this parameter.
            sb.append("&lat=$lat")
        }
        // longitude
        if (lon > 0) {
            sb.append("&lon=$lon")
        }
        sb.append("&plusmode=0")
        sb.append("&sbd=300")

        // The result of the format check is returned directly.
        return Util.checkUrlFormat(sb.toString())
    }
}
