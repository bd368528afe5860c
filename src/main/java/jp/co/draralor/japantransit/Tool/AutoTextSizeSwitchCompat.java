package jp.co.draralor.japantransit.Tool;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Switch whose label shrinks 1px at a time until it fits beside the thumb. It never goes below
 * MIN_TEXT_SIZE pixels.
 */
public class AutoTextSizeSwitchCompat extends SwitchCompat {
    private static final float MIN_TEXT_SIZE = 6;//最小テキストサイズ
    private Paint paint;//サイズ計測用のペイント
    private float btnWidth; //スイッチボタンの幅

    public AutoTextSizeSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        btnWidth = 0;
    }

    /**
     * Overriding this method allows us to recalculate the size of the view if needed
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.getMeasuredWidth() > 0) {
            // A fifth of the width is kept for the switch button. The division is on ints, so a
            // 252px view reserves 50px and leaves 202px for the label.
            btnWidth = this.getMeasuredWidth() / 5;
            resize();
        }
    }

    /**
     * Resize the text size with special width constraints
     */
    public void resize() {
        try {
            float targetTextSize = getTextSize();
            // Starts from the current size, so the label only shrinks and never grows back when
            // more room appears.
            while((this.getMeasuredWidth()-btnWidth) < getTextWidth(targetTextSize)) {
                targetTextSize -= 1;
                // At the floor the loop stops even if the text still overflows.
                if(targetTextSize <= MIN_TEXT_SIZE) {
                    targetTextSize = MIN_TEXT_SIZE;
                    break;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measure the width of the text drawn with the given text size
     */
    private float getTextWidth(float targetTextSize) {
        paint.setTextSize(targetTextSize);
        // Uses this class's own Paint, so only the text size is applied to the measurement, not
        // the view's other text settings.
        return paint.measureText(this.getText().toString());
    }
}
