/*
 * Builds the GET URL for a timetable search by appending fixed and optional query parameters to a
 * configurable CGI path, then passing the result through Util.checkUrlFormat.
 */
package jp.co.draralor.japantransit.api.timetable2

import android.content.Context
import android.os.Build

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.Preferences
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.Util.Util
import jp.co.draralor.japantransit.api.JSONSearch
import jp.co.draralor.japantransit.ex.enurl

/**
 * 時刻表
 * make URL
 */
object TimetableSearch {

    /**
     * 時刻表検索URL作成
     * @return url
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun makeUrl(context: Context, p: Int, e: String?, r: String?, t: String?): String {
        Logger.d("TimetableSearch", "e = $e, r = $r, t = $t")

        val builder = StringBuilder()
        // The base comes from the DeveloperCGIPath preference, with the default endpoint used when
        // the preference is unset.
        builder.append(Preferences(context).getPreferenceItem("DeveloperCGIPath", "https://api.transit.example/mlapi/norimlapi.cgi"))
            .append("?apv=1")
            .append(Mlang.getResultLang())
            .append("&c=30")
            .append("&p=$p")
            .append("&d=" + JSONSearch.getCurrentDateString())

        // Each of e, r and t is URL-encoded with enurl and appended only when non-null, so an
        // absent parameter is left out entirely.
        if (e != null) builder.append("&e=" + e.enurl())
        if (r != null) builder.append("&r=" + r.enurl())
        if (t != null) builder.append("&t=" + t.enurl())
        builder.append("&plusmode=0")
            .append("&DeviceMode=scm=0&mnm=" + Build.MODEL.enurl() + "&osv=API${Build.VERSION.SDK_INT}&swv=JapanTransit${Util.getAppVersionName(context)}")
        return Util.checkUrlFormat(builder.toString())
    }
}
