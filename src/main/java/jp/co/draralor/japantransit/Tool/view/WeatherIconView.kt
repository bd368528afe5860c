/*
 * Shows one of four weather drawables for an integer code and hides the view for any other code.
 * setWeather asks the private lookup for a resource id, where -1 means not found, then either
 * hides the view or sets the image and shows it.
 */
package jp.co.draralor.japantransit.Tool.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import jp.co.draralor.japantransit.R

class WeatherIconView: ImageView {
    constructor (context: Context ): super(context)
    constructor (context: Context , attrs: AttributeSet? ) : super(context, attrs)
    constructor (context: Context , attrs: AttributeSet? , defStyleAttr: Int ) : super(context, attrs, defStyleAttr)

    fun setWeather(weather: Int) {
        val resId = getWeatherIconResourceId(weather)
        // Any code outside 0..3 hides the view; a valid code sets the image and shows
        // the view again.
        if (resId == -1){
            setVisibility(View.GONE)
        }
        else {
            setImageResource(resId)
            setVisibility(View.VISIBLE)
        }
    }

    /**
     * Codes 0 to 3 map to fair, cloudy, rain and snow in that order; for example, 2 gives
     * ic_weather_rain.
     */
    private fun getWeatherIconResourceId(weather: Int): Int {
        when (weather){
            0 -> return R.drawable.ic_weather_fair
            1 -> return R.drawable.ic_weather_cloudy
            2 -> return R.drawable.ic_weather_rain
            3 -> return R.drawable.ic_weather_snow
            else -> return -1
        }
    }
}
