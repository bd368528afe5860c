package jp.co.draralor.japantransit.Tool;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text 1px at a time until it fits the measured width. It never goes
 * below MIN_TEXT_SIZE pixels.
 */
public class AutoTextSizeView extends TextView {
    private static final float MIN_TEXT_SIZE = 6;
    private Paint paint;

    public AutoTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    /**
     * Overriding this method allows us to recalculate the size of the view if needed
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.getMeasuredWidth() > 0) {
            resize();
        }
    }

    /**
     * Only this String overload resizes. Before the first measure the width is 0, so resizing
     * waits for onMeasure.
     */
    public void setText(String text) {
        super.setText(text);
        if (this.getMeasuredWidth() > 0) {
            resize();
        }
    }

    /**
     * Resize the text size with special width constraints
     */
    public void resize() {
        try {
            float targetTextSize = getTextSize();
            // Starts from the current size, so the text only shrinks. Unlike the switch, the whole
            // width is available.
            while(this.getMeasuredWidth() < getTextWidth(targetTextSize)) {
                targetTextSize -= 1;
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
     * Measure the width of the text drawn with the given text size plus a margin
     */
    private float getTextWidth(float targetTextSize) {
        // Measures 2px larger than the target as a margin. A 14px target is measured at 16px, so
        // shrinking stops only when the text would fit at 2px bigger.
        paint.setTextSize(targetTextSize + 2);
        return paint.measureText(this.getText().toString());
    }
}
