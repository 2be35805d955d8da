/*
 * Lets the platform draw the bar, then paints one text line over it with its own Paint. setText
 * and setTextSize only store the new value and call postInvalidate. onDraw reads the text once per
 * pass and returns early when it is empty.
 */
package org.velvalio.vibereader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a line of text drawn centred over it. setText may be called from
 * any thread.
 */
public class VibeTextProgressBar extends ProgressBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mTextBounds = new Rect();
	private volatile String mText = "";

	public VibeTextProgressBar(Context context) {
		this(context, null);
	}

	public VibeTextProgressBar(Context context, AttributeSet attrs) {
		// The default style is the platform's horizontal bar style, so a layout that gives no
		// style gets a bar rather than a spinner.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public VibeTextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextPaint.setColor(Color.BLACK);
		// 12 sp is turned into pixels by density and font scale, e.g. 24 px at density 2 and scale
		// 1.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setText(String text) {
		// Null is stored as an empty string, so onDraw can call length() without a null check and
		// then draws no text.
		mText = text == null ? "" : text;
		postInvalidate();
	}

	/**
	 * @param size text size in scaled pixels (sp)
	 */
	public void setTextSize(float size) {
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A local copy of the volatile field keeps the length check and the drawing on the same
		// string if setText runs in between.
		String text = mText;
		if (text.length() == 0) {
			return;
		}
		mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
		// Centres the text's advance width: a 200 px wide view and 80 px of text give x = 60.
		float x = (getWidth() - mTextPaint.measureText(text)) / 2f;
		// centerY of the bounds is negative, being above the baseline, so subtracting it moves the
		// baseline down. A 40 px view with bounds from -10 to 0 gives y = 25, which puts the
		// glyphs at 15 to 25, centred on 20.
		float y = getHeight() / 2f - mTextBounds.centerY();
		canvas.drawText(text, x, y, mTextPaint);
	}
}
