// Stand-in for the ticketing SDK: a text style of its screens (size in sp, typeface, style, hex colour).
package com.belsavik.justride.sdk.ui.configuration.screens.base;

import android.graphics.Typeface;

public class Font {
    private final int sizeSp;
    private final Typeface typeface;
    private final int style;
    private final String color;

    public Font(int sizeSp, Typeface typeface, int style, String color) {
        this.sizeSp = sizeSp;
        this.typeface = typeface;
        this.style = style;
        this.color = color;
    }

    public int getSizeSp() { return sizeSp; }
    public Typeface getTypeface() { return typeface; }
    public int getStyle() { return style; }
    public String getColor() { return color; }

    public static class Builder {
        private int sizeSp = 14;
        private Typeface typeface = Typeface.DEFAULT;
        private int style = Typeface.NORMAL;
        private String color = "#000000";

        public Builder setSizeSp(int v) { sizeSp = v; return this; }
        public Builder setTypeface(Typeface v) { typeface = v; return this; }
        public Builder setStyle(int v) { style = v; return this; }
        public Builder setColor(String v) { color = v; return this; }

        public Font build() {
            return new Font(sizeSp, typeface, style, color);
        }
    }
}
