/*
 * Caps a sticky-header list's height at the android:maxHeight given in layout XML. The
 * three-argument constructor, which the two-argument one delegates to, reads the attribute once.
 * The context-only constructor skips it, leaving 0, which means no cap. onMeasure then rewrites
 * the height spec before the library measures the list.
 */
package jp.co.draralor.japantransit.Input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 最大の高さ(レイアウトの android:maxHeight)を超えないヘッダ付きリスト
 */
public class MaxHeightStickyListView extends StickyListHeadersListView {

	// 0: 制限なし
	private int maxHeight = 0;

	public MaxHeightStickyListView(Context context) {
		super(context);
	}

	public MaxHeightStickyListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaxHeightStickyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
		maxHeight = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			int size = View.MeasureSpec.getSize(heightMeasureSpec);
			// Example with maxHeight 300px: an UNSPECIFIED spec, or a spec of 500 in any mode,
			// becomes AT_MOST 300, while a spec of 200 passes unchanged.
			if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
