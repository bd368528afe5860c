package jp.co.draralor.japantransit.Tool.indent;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * ビューの幅に合わせて改行位置を計算し、改行を挿入したテキストを返す
 */
public class IndentTextFilter implements InputFilter {

    private final TextView view;

    public IndentTextFilter(TextView view) {
        this.view = view;
    }

    @Override
    public CharSequence filter(CharSequence source, int startOffset, int endOffset, Spanned dest, int dstart, int dend) {
        TextPaint tp = view.getPaint();
        int lastPoint = startOffset;
        int maxLineWidth = view.getWidth()
                - view.getCompoundPaddingStart()
                - view.getCompoundPaddingEnd();
        // Before the first layout there is no width to fit, so the source is kept as it is.
        if(maxLineWidth <= 0) return null;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for(int i = startOffset; i < endOffset; i++) {
            // A break goes before character i once the run from lastPoint through i is wider than
            // the content width. A newline restarts measuring at that character.
            if(Layout.getDesiredWidth(source, lastPoint, i + 1, tp) > maxLineWidth) {
                sb.append(source.subSequence(lastPoint, i));
                sb.append("\n");
                lastPoint = i;
            } else {
                if(source.charAt(i) == '\n') {
                    sb.append(source.subSequence(lastPoint, i));
                    lastPoint = i;
                }
            }
        }
        if(lastPoint < endOffset) {
            sb.append(source.subSequence(lastPoint, endOffset));
        }
        // Return the source with line breaks inserted to fit the content width.
        return sb;
    }
}
