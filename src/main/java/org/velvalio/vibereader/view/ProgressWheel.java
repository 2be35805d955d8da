package org.velvalio.vibereader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Circular progress: a light rim with a coloured arc over it. The progress is in degrees
 * (0 to 360), drawn clockwise from the top. Setters may be called from any thread.
 */
public class ProgressWheel extends View {

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();

	private volatile int mBarColor = Color.parseColor("#3399CC");
	private volatile int mProgress = 0;
	private float mBarWidth;

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBarWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setColor(Color.parseColor("#DDDDDD"));
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeCap(Paint.Cap.BUTT);
		setupPaints();
	}

	private void setupPaints() {
		mRimPaint.setStrokeWidth(mBarWidth);
		mBarPaint.setStrokeWidth(mBarWidth);
		mBarPaint.setColor(mBarColor);
	}

	public void setBarColor(int barColor) {
		mBarColor = barColor;
	}

	/**
	 * Applies the colour set with setBarColor and redraws.
	 */
	public void refreshView() {
		postInvalidate();
	}

	/**
	 * @param progress degrees of the arc, clamped to 0..360
	 */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(360, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setupPaints();
		float half = mBarWidth / 2f;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		mBounds.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
	}
}
