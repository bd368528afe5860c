/*
 * Turns a ticket banner's two relative paths into absolute URLs by prefixing the base from
 * MaaS.getTicketUrl; unknown JSON fields are ignored when it is deserialized.
 */
package jp.co.draralor.japantransit.api.route

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

import jp.co.draralor.japantransit.maas.MaaS

object RouteSearchData {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class TicketBanner(
        var url: String = "",
        var banner_img: String = ""
    ) : Serializable {
        fun toTicketUrl(context: Context): String? {
            return if (url.isEmpty()) {
                null
            } else {
                // Returns null for an empty url; otherwise a url of "x/" yields the base followed
                // by "x/index.html?app=1".
                MaaS.getTicketUrl(context) + url + "index.html?app=1"
            }
        }

        fun toBannerUrl(context: Context): String? {
            return if (banner_img.isEmpty()) {
                null
            } else {
                MaaS.getTicketUrl(context) + banner_img + ".png"
            }
        }
    }
}
