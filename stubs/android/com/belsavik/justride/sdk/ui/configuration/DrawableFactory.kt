// Stand-in for the ticketing SDK: rounded solid drawables (radius in dp).
package com.belsavik.justride.sdk.ui.configuration

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import com.belsavik.justride.sdk.ui.dpToPx

internal class DrawableFactory(private val displayMetrics: DisplayMetrics) {
    fun create(colour: Int, radius: Float): Drawable = GradientDrawable().apply {
        setColor(colour)
        cornerRadius = displayMetrics.dpToPx(radius)
    }
}
