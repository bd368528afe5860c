package com.belsavik.justride.sdk.ui

import android.graphics.Paint
import android.widget.TextView

/**
 * Returns the current text width of the TextView, based off its text size.
 */
internal fun TextView.getMeasuredTextWidth(): Float {
    // Only the text size is copied into a new Paint, so the view's typeface, letter spacing and
    // scaling are not reflected in the width.
    return Paint().apply {
        textSize = this@getMeasuredTextWidth.textSize
    }.measureText(text.toString())
}
