/*
 * Shows a transport-mode icon for a numeric route-type code. setRosenKubun looks the code up in a
 * fixed table of RosenKubun raw values, gets one drawable, and applies it; several codes share an
 * icon.
 */
package jp.co.draralor.japantransit.Tool.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Util.RosenKubun

class RosenIconView : ImageView {
    constructor (context: Context ): super(context)
    constructor (context: Context , attrs: AttributeSet? ) : super(context, attrs)
    constructor (context: Context , attrs: AttributeSet? , defStyleAttr: Int ) : super(context, attrs, defStyleAttr)

    fun setRosenKubun(kubun: Int) {
        val rosen = getRosenIconResourceId(kubun)
        // An unknown code returns early, so the view keeps whatever image it already had instead
        // of being cleared or hidden.
        if (rosen == -1) return
        setImageResource(rosen)
    }

    private fun getRosenIconResourceId(rosenKubun: Int): Int {
        return when (rosenKubun) {
            // The bare codes 8 and 11 have no RosenKubun constant but still join the railway
            // group. For example, 10 (Blue) gives ic_train_railway and 4 gives ic_train_toho.
            RosenKubun.JR.rawValue,
            RosenKubun.Shitetsu.rawValue,
            RosenKubun.Toden.rawValue, 8, RosenKubun.Blue.rawValue, 11
                -> R.drawable.ic_train_railway
            RosenKubun.Subway.rawValue
                -> R.drawable.ic_train_subway
            RosenKubun.Toho.rawValue
                -> R.drawable.ic_train_toho
            RosenKubun.Bus.rawValue,
            RosenKubun.High.rawValue
                -> R.drawable.ic_train_bus
            RosenKubun.Airplane.rawValue
                -> R.drawable.ic_train_plane
            RosenKubun.Ferry.rawValue
                -> R.drawable.ic_train_ship
            RosenKubun.Shinkan.rawValue
                -> R.drawable.ic_train_shinkan
            RosenKubun.Car.rawValue
                -> R.drawable.ic_train_car
            else -> -1
        }
    }
}
