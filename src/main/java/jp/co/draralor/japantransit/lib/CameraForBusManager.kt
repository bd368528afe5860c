/*
 * Launches a separate camera activity through an explicit intent and turns the extras it sends
 * back into a Result. The Result holds two names plus latitude and longitude, each in a world and
 * a Japan datum, as a degree double and a "mili" long. Callers build the intent with makeIntent,
 * start it, then pass the returned intent to getResultFromIntent, which reads the BASE-prefixed
 * keys declared below. Layout size goes to a private setter, and debug flags are read from the
 * app's Preferences with false as default.
 */
package jp.co.draralor.japantransit.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import com.fasterxml.jackson.annotation.JsonIgnore

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Tool.Preferences

object CameraForBusManager {
    private const val TAG = "CameraForBusManager"

    @JvmStatic
    fun getViewWidth(): Int {
        return 0
    }

    @JvmStatic
    fun getViewHeight(): Int {
        return 0
    }

    private fun setVisionApiActivityViewSize(w: Int, h: Int) {
    }

    @JvmStatic
    fun setViewSizeFromLayout(layout: ViewGroup) {
        if (getViewWidth() != 0 && getViewHeight() != 0) {
            return
        }
        setVisionApiActivityViewSize(layout.width, layout.height)
        Logger.d(TAG, "w = " + getViewWidth() + ", h = " + getViewHeight())
    }

    @JvmStatic
    fun makeIntent(activity: Activity): Intent {
        val intent = Intent().setClassName("jp.co.draralor.cameraforbus", jp.co.draralor.cameraforbus.VisionApiActivity::class.java.name)
        return intent
    }

    @JvmStatic
    fun getResultFromIntent(intent: Intent): Result? {
        var result: Result? = null
        try {
            val ml_name = intent.getStringExtra(ML)
            val ja_name = intent.getStringExtra(JA)
            val lat_d_j = intent.getDoubleExtra(LAT_D_J, 0.0)
            val lat_d_w = intent.getDoubleExtra(LAT_D_W, 0.0)
            val lat_m_j = intent.getLongExtra(LAT_M_J, 0)
            val lat_m_w = intent.getLongExtra(LAT_M_W, 0)
            val lon_d_j = intent.getDoubleExtra(LON_D_J, 0.0)
            val lon_d_w = intent.getDoubleExtra(LON_D_W, 0.0)
            val lon_m_j = intent.getLongExtra(LON_M_J, 0)
            val lon_m_w = intent.getLongExtra(LON_M_W, 0)
            Logger.d(TAG, "ml = " + ml_name + ", ja = " + ja_name)
            Logger.d(
                TAG,
                "lat = WGS = " + lat_d_w + "(" + lat_m_w + "), JGD = " + lat_d_j + "(" + lat_m_j + ")"
            )
            Logger.d(
                TAG,
                "lon = WGS = " + lon_d_w + "(" + lon_m_w + "), JGD = " + lon_d_j + "(" + lon_m_j + ")"
            )

            // A missing name fails the non-null check and leaves the result null
            result = Result(
                ml_name!!,
                ja_name!!,
                lat_d_j,
                lat_d_w,
                lat_m_j,
                lat_m_w,
                lon_d_j,
                lon_d_w,
                lon_m_j,
                lon_m_w
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * A key that was never stored yields the default false.
     */
    private fun isDebugGPS(context: Context): Boolean {
        val preference = Preferences(context)
        return preference.getPreferenceItem(
            "PREF_KEY_CAMERA_FOR_BUS_DEBUG_GPS", false
        )
    }

    private fun isDebugResultDialog(context: Context): Boolean {
        val preference = Preferences(context)
        return preference.getPreferenceItem(
            "PREF_KEY_CAMERA_FOR_BUS_DEBUG_RESULT_DIALOG", false
        )
    }

    /**
     * Every extra key shares this prefix; for example, LAT_D_W expands to
     * "jp.co.draralor.japantransit.cameraforbus.latitude.degree.world", and a reply using any
     * other string falls back to the defaults above.
     */
    private const val BASE = "jp.co.draralor.japantransit.cameraforbus"
    private const val WIDTH = "$BASE.width"
    private const val HEIGHT = "$BASE.height"
    private const val DEBUG = "debug"
    private const val DEBUG_GPS = "$BASE.debug.gps"
    private const val DEBUG_RESULT_DIALOG = "$BASE.debug.result.dialog"
    private const val ML: String = "$BASE.multi"
    private const val JA: String = "$BASE.japanese"
    private const val WGS: String = "world"
    private const val JGD: String = "japan"
    private const val LAT: String = "latitude"
    private const val LON: String = "longitude"
    private const val DMS: String = "degree"
    private const val MSECOND: String = "mili"
    private const val LAT_D_W: String = "$BASE.latitude.degree.world"
    private const val LON_D_W: String = "$BASE.longitude.degree.world"
    private const val LAT_M_W: String = "$BASE.latitude.mili.world"
    private const val LON_M_W: String = "$BASE.longitude.mili.world"
    private const val LAT_D_J: String = "$BASE.latitude.degree.japan"
    private const val LON_D_J: String = "$BASE.longitude.degree.japan"
    private const val LAT_M_J: String = "$BASE.latitude.mili.japan"
    private const val LON_M_J: String = "$BASE.longitude.mili.japan"

    /**
     * Because every field has a default, the class also gets a no-argument constructor; the two
     * getters below are JsonIgnore, so Jackson writes only the ten stored fields.
     */
    data class Result(
        var ml_name: String = "",
        var ja_name: String = "",
        var lat_d_j: Double = 0.0,
        var lat_d_w: Double = 0.0,
        var lat_m_j: Long = 0,
        var lat_m_w: Long = 0,
        var lon_d_j: Double = 0.0,
        var lon_d_w: Double = 0.0,
        var lon_m_j: Long = 0,
        var lon_m_w: Long = 0,
    ) {
        /**
         * Searches use the Japan-datum "mili" values, not the world-datum or degree ones.
         */
        @get:JsonIgnore
        val latForSearch: Long
            get() = lat_m_j

        @get:JsonIgnore
        val lonForSearch: Long
            get() = lon_m_j
    }
}
