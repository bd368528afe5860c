// Stand-in for the ticketing SDK: applies its configured fonts, colours and tinted icons to views.
package com.belsavik.justride.sdk.ui.configuration;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsavik.justride.sdk.ui.configuration.screens.base.Font;

public class UiConfigurationHelper {
    public void applyFont(TextView textView, Font font) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSizeSp());
        textView.setTypeface(font.getTypeface() == null ? Typeface.DEFAULT : font.getTypeface(), font.getStyle());
        textView.setTextColor(Color.parseColor(font.getColor()));
    }

    public void applyDrawable(MenuItem menuItem, Resources resources, int drawableRes, String colourHex) {
        if (menuItem != null) {
            menuItem.setIcon(tinted(resources, drawableRes, colourHex));
        }
    }

    public void applyDrawable(ImageView imageView, Resources resources, int drawableRes, String colourHex) {
        imageView.setImageDrawable(tinted(resources, drawableRes, colourHex));
    }

    /** A fill with a 1 dp stroke; corners in dp: top-left, top-right, bottom-right, bottom-left. */
    public void applyBackgroundColour(View view, String strokeColourHex, String fillColourHex,
                                      int topLeft, int topRight, int bottomRight, int bottomLeft) {
        GradientDrawable drawable = rounded(view, Color.parseColor(fillColourHex), topLeft, topRight, bottomRight, bottomLeft);
        drawable.setStroke(Math.round(dp(view, 1)), Color.parseColor(strokeColourHex));
        view.setBackground(drawable);
    }

    public void applyBackgroundColour(View view, int colour, int cornerRadius) {
        view.setBackground(rounded(view, colour, cornerRadius, cornerRadius, cornerRadius, cornerRadius));
    }

    public void applyBackgroundColour(View view, String colourHex, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        view.setBackground(rounded(view, Color.parseColor(colourHex), topLeft, topRight, bottomRight, bottomLeft));
    }

    public void applyBackgroundColour(View view, String colourHex) {
        view.setBackgroundColor(Color.parseColor(colourHex));
    }

    private static Drawable tinted(Resources resources, int drawableRes, String colourHex) {
        Drawable drawable = resources.getDrawable(drawableRes, null).mutate();
        drawable.setTint(Color.parseColor(colourHex));
        return drawable;
    }

    private static GradientDrawable rounded(View view, int colour, int tl, int tr, int br, int bl) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colour);
        float a = dp(view, tl), b = dp(view, tr), c = dp(view, br), d = dp(view, bl);
        drawable.setCornerRadii(new float[]{a, a, b, b, c, c, d, d});
        return drawable;
    }

    private static float dp(View view, float dp) {
        return new DimensionsHelper(view.getResources().getDisplayMetrics()).dpToPx(dp);
    }
}
