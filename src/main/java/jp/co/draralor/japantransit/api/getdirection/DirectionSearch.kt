/*
 * Builds the request URL for the getdirection service as a single query string. A base path is
 * read from preferences, then fixed parameters, the language list, the URL-encoded name, the
 * current date and any positive coordinates are appended in order. The finished string goes
 * through Util.checkUrlFormat before it is returned.
 */
package jp.co.draralor.japantransit.api.getdirection

import android.content.Context

import jp.co.draralor.japantransit.Tool.Preferences
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.Util.Util
import jp.co.draralor.japantransit.api.JSONSearch
import jp.co.draralor.japantransit.ex.enurl

object DirectionSearch {
    @JvmStatic
    fun makeUrl(context: Context, name: String, lat: Long, lon: Long): String {

        val sb = StringBuilder()

        // CGI Path
        val preferences = Preferences(context)
        // The second argument is passed as the default value for the DeveloperCGIPath preference
        // key.
        sb.append(preferences.getPreferenceItem("DeveloperCGIPath", "https://mbapi.transit.example/mlapi/norimlapi.cgi"))

        // the version of API
        sb.append("?apv=1")
        // language
        sb.append("&rlang=${Mlang.getLang()},ja")
        sb.append("&c=210")
        // Service
        sb.append("&p=getdirection")
        // Name
        sb.append("&e=${enurl(name)}")
        // current date
        sb.append("&d=${JSONSearch.getCurrentDateString()}")
        // latitude
        if (lat > 0) {
            // Coordinates are appended only when positive, so a lat of 0 or -35 leaves the
            // parameter out.
            sb.append("&lat=$lat")
        }
        // longitude
        if (lon > 0) {
            sb.append("&lon=$lon")
        }
        sb.append("&plusmode=0")
        sb.append("&sbd=300")

        // The result of Util.checkUrlFormat is returned as is.
        return Util.checkUrlFormat(sb.toString())
    }
}
