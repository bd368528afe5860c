// Stand-in for the ticketing SDK: display-metrics helpers.
package com.belsavik.justride.sdk.ui

import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

internal fun DisplayMetrics.dpToPx(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this)

internal fun View.getDisplayMetrics(): DisplayMetrics = resources.displayMetrics
