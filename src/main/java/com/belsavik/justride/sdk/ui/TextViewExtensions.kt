package com.belsavik.justride.sdk.ui

import android.graphics.Paint
import android.widget.TextView

/**
 * Returns the current text width of the TextView, based off its text size.
 */
internal fun TextView.getMeasuredTextWidth(): Float {
    // The view's own paint is copied, so its typeface, letter spacing and scaling are reflected
    // in the width.
    return Paint(paint).apply {
        textSize = this@getMeasuredTextWidth.textSize
    }.measureText(text.toString())
}
