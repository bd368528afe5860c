/*
 * Shows text that IndentTextFilter wraps by inserting line breaks to fit the view's width. Each
 * constructor installs the filter. setText keeps the unfiltered text and its buffer type, and
 * onLayout sets them again whenever the bounds change, so the breaks are recomputed for the new
 * width.
 */
package jp.co.draralor.japantransit.Tool.indent;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class IndentTextView extends TextView {
    /**
     * Holds the text exactly as passed to setText, before the filter adds line breaks; onLayout
     * feeds it back through the filter.
     */
    private CharSequence text;
    private BufferType bufferType;

    public IndentTextView(Context context) {
        super(context);
        setFilters(new InputFilter[] { new IndentTextFilter(this) });
    }

    public IndentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[] { new IndentTextFilter(this) });
    }

    public IndentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFilters(new InputFilter[] { new IndentTextFilter(this) });
    }

    /**
     * Re-sets the stored text when the layout changes so the filter runs again with the view's
     * current width.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) setText(text, bufferType);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        this.bufferType = type;
        super.setText(text, type);
    }

    /**
     * Returns the stored unfiltered text, so callers never see the line breaks the filter
     * inserted.
     */
    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public int length() {
        return text.length();
    }
}
