// Stand-in for the ticketing SDK: dp to pixels.
package com.belsavik.justride.sdk.ui.configuration;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimensionsHelper {
    private final DisplayMetrics displayMetrics;

    public DimensionsHelper(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
