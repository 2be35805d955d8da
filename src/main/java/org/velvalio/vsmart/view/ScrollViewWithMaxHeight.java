/*
 * Limits how tall this ScrollView measures itself. setMaxHeight stores a cap and requests layout,
 * and onMeasure turns the parent's height spec into AT_MOST the cap before measuring.
 */
package org.velvalio.vsmart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that wraps its content but grows no taller than a set height (in pixels); past it,
 * the content scrolls.
 */
public class ScrollViewWithMaxHeight extends ScrollView {

	private static final int WITHOUT_MAX_HEIGHT = -1;

	private int mMaxHeight = WITHOUT_MAX_HEIGHT;

	public ScrollViewWithMaxHeight(Context context) {
		super(context);
	}

	public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMaxHeight != WITHOUT_MAX_HEIGHT) {
			int size = MeasureSpec.getSize(heightMeasureSpec);
			// An UNSPECIFIED spec carries no usable size, so the cap stands in. For example,
			// EXACTLY 800 with a cap of 500 becomes AT_MOST 500, and short content still wraps.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
				size = mMaxHeight;
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
