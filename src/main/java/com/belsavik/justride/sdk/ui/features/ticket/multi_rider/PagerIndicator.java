/*
 * Draws one circle per page in a row centred in the view: the selected circle is filled and the
 * others are outlined. Every constructor creates the dp-to-pixel converter. initialise must be
 * called before the first draw, because it creates both paints and sets the spacing and stroke
 * width. setNumberOfDots and setSelectedDotIndex store their value and invalidate, so onDraw
 * recomputes the whole layout from the current width and height.
 */
package com.belsavik.justride.sdk.ui.features.ticket.multi_rider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belsavik.justride.sdk.ui.configuration.DimensionsHelper;

public class PagerIndicator extends View {

    private int padding;
    private int numberOfDots;
    private int selectedDotIndex;
    private float strokeWidth;

    private DimensionsHelper dimensionsHelper;
    private Paint filledPaint;
    private Paint outlinePaint;

    public PagerIndicator(final Context context) {
        super(context);
        init();
    }

    public PagerIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerIndicator(
        final Context context,
        final AttributeSet attrs,
        final int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressWarnings("unused")
    public PagerIndicator(
        final Context context,
        final AttributeSet attrs,
        final int defStyleAttr,
        final int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        dimensionsHelper = new DimensionsHelper(getResources().getDisplayMetrics());
    }

    /**
     * padding is given in dp and converted to pixels, with the fraction truncated. colourHex goes
     * through Color.parseColor, which throws IllegalArgumentException for a string it cannot
     * parse.
     */
    public void initialise(final int padding, final String colourHex) {
        this.padding = (int) dimensionsHelper.dpToPx(padding);

        final int color = Color.parseColor(colourHex);

        // The outline is 1dp wide in pixels; onDraw uses the same value to shrink the hollow dots.
        strokeWidth = dimensionsHelper.dpToPx(1.0F);

        filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filledPaint.setColor(color);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setColor(color);
    }

    public void setNumberOfDots(final int numberOfDots) {
        this.numberOfDots = numberOfDots;
        invalidate();
    }

    public void setSelectedDotIndex(final int selectedDotIndex) {
        this.selectedDotIndex = selectedDotIndex;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Round down radius, to ensure odd pixel heights are always floored
        final float radius = (float) Math.floor(getHeight() / 2f);

        // Calculate total width, to centre our dots horizontally
        final float diameter = radius * 2f;
        // The dots are packed edge to edge with padding between neighbours. Example: height 25
        // gives radius 12 and diameter 24; with 3 dots and a padding of 8px the total width is
        // 3*24 + 2*8 = 88, and in a 200px-wide view leadingX is (200-88)/2 = 56.
        final float totalWidth = (numberOfDots * diameter) + ((numberOfDots - 1) * padding);

        // Calculate leading X and Y
        final float leadingX = (getWidth() - totalWidth) / 2f;
        // This centres the row vertically. With height 25 and diameter 24 it is 0.5 + 12 = 12.5.
        final float leadingY = ((getHeight() - diameter) / 2f) + radius;

        for (int i = 0; i < numberOfDots; i++) {
            // Calculate individual dot's X position
            final float x = leadingX + radius + (i * (padding + diameter));

            // Determine if filled or hollow
            final Paint paint;
            final float dotRadius;
            // If selectedDotIndex is outside 0..numberOfDots-1, every dot is drawn hollow.
            if (i == selectedDotIndex) {
                paint = filledPaint;
                dotRadius = radius;
            } else {
                paint = outlinePaint;
                // A stroke is centred on the circle's path, so the radius is pulled in by half the
                // stroke to make the outline's outer edge line up with a filled dot's edge. A 2px
                // stroke on radius 12 gives 11.
                dotRadius = radius - (strokeWidth / 2f);
            }

            canvas.drawCircle(
                x,
                leadingY,
                dotRadius,
                paint
            );
        }
    }
}
