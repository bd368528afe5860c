// Stand-in for the ticketing SDK: base of the screen configurations.
package com.belsavik.justride.sdk.ui.configuration.screens.base;

import android.graphics.Typeface;

public abstract class BaseScreenConfiguration {
    /** The current font with a new typeface, size and style; its colour stays. */
    protected Font getFont(Font current, Typeface typeface, int size, int style) {
        return new Font(size, typeface, style, current.getColor());
    }
}
