// Stand-in for the ticketing SDK: styling helpers of the universal-ticket buttons.
package com.belsavik.justride.sdk.ui.features.universalticket.components

import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.widget.Button
import com.belsavik.justride.sdk.ui.configuration.DrawableFactory
import com.belsavik.justride.sdk.ui.getDisplayMetrics

internal object ButtonCompat {
    @Suppress("DEPRECATION")
    fun setTextAppearance(button: Button, styleRes: Int) {
        button.setTextAppearance(button.context, styleRes)
    }
}

/** Background, disabled background and a 1 dp shadow under it, all with the given corner radius. */
internal fun setBackground(button: Button, background: Int, disabled: Int, shadow: Int, radius: Float) {
    val factory = DrawableFactory(button.getDisplayMetrics())
    fun withShadow(colour: Int) = LayerDrawable(arrayOf(factory.create(shadow, radius), factory.create(colour, radius))).apply {
        setLayerInset(1, 0, 0, 0, button.getDisplayMetrics().density.toInt())
    }
    button.background = StateListDrawable().apply {
        addState(intArrayOf(-android.R.attr.state_enabled), withShadow(disabled))
        addState(intArrayOf(), withShadow(background))
    }
}

/** The drawable at the button's start, tinted with its text colour. */
internal fun addTintedLeftDrawable(button: Button, drawableRes: Int) {
    val drawable = button.context.getDrawable(drawableRes)?.mutate() ?: return
    drawable.setTint(button.currentTextColor)
    button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
}
