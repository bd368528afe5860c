/*
 * Builds and opens map pages for a route path. makeUrl picks the departure-only or route URL
 * builder by MapType, and showMap opens a URL in a Custom Tab tinted with the app's primary color.
 */
package jp.co.draralor.japantransit.Util

import android.content.Context
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import jp.co.draralor.japantransit.JSON.RouteJSONObject
import jp.co.draralor.japantransit.R

import kotlin.jvm.JvmStatic

class MapUtil {
    companion object {

        @JvmStatic
        fun makeUrl(date: String, time: String, path: RouteJSONObject.Path, type: MapType): String = when (type){
            MapType.FROM -> makeFromMapUrl(path)
            MapType.ROUTE -> makeRootMapUrl(date, time, path)
        }

        @JvmStatic
        fun showMap(context: Context, url: String) {
            // The toolbar color must be set on the builder before build(); the built intent then
            // launches the parsed URL.
            val customTabIntent = CustomTabsIntent.Builder()
            customTabIntent.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            val intent = customTabIntent.build()
            intent.launchUrl(context, Uri.parse(url))
        }

    }
}
