/*
 * Shows a drawable through a base matrix, which fits and centres it in the padded view, combined
 * with a zoom matrix that holds pinch, double-tap and drag changes. resetZoom rebuilds the base
 * matrix after an image or size change. applyMatrix combines the two matrices, corrects the
 * translation and sets the result. Touches reach the gesture detector only while no pinch is in
 * progress.
 */
package org.velvalio.vsmart.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for looking at a picture: it is first fitted inside the view and centred, then can be
 * pinched to zoom (1x to 4x), dragged while zoomed, and double-tapped to zoom in or back out.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mZoomMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	/**
	 * Zoom factor on top of the fitted size, clamped by zoomBy to MIN_SCALE through MAX_SCALE. It
	 * must stay in step with the scale held in mZoomMatrix.
	 */
	private float mScale = 1f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector deliver the later scroll, double-tap
				// and tap events.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At 1x the picture fits, so dragging does nothing. The distances are the previous
				// position minus the current one, which is why they are negated.
				if (mScale > MIN_SCALE) {
					mZoomMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom goes back to 1x, otherwise the view zooms to 2x at the tap; at 1.5x the
				// factor passed is 1/1.5.
				float target = mScale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
				zoomBy(target / mScale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor sets an android:src before this class's fields exist.
		if (mBaseMatrix != null) {
			resetZoom();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	/**
	 * Fits the picture inside the view, centred, and drops any zoom.
	 */
	private void resetZoom() {
		mScale = 1f;
		mZoomMatrix.reset();
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// For example, a 400x200 picture in a 100x100 view scales by 0.25 to 100x50 and moves
			// down 25.
			mBaseMatrix.setRectToRect(mRect, new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
		// The factor is recomputed from the clamped scale so the matrix scales by exactly what
		// mScale allows. At 3.5x a factor of 2 clamps to 4x and applies 4/3.5.
		factor = newScale / mScale;
		mScale = newScale;
		mZoomMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/**
	 * Keeps the zoomed picture over the view: a side smaller than the view is centred, a larger
	 * one may not leave a gap at its edges.
	 */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mZoomMatrix);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mDrawMatrix.mapRect(mRect);
			float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = fixTranslation(mRect.left, mRect.right, viewWidth);
			float dy = fixTranslation(mRect.top, mRect.bottom, viewHeight);
			if (dx != 0 || dy != 0) {
				// The correction also goes into the zoom matrix, so the next gesture starts from
				// the corrected position.
				mZoomMatrix.postTranslate(dx, dy);
				mDrawMatrix.postTranslate(dx, dy);
			}
		}
		setImageMatrix(mDrawMatrix);
	}

	private static float fixTranslation(float start, float end, float viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			// The side fits, so its start moves to centre it; size 50 in 100 with start 10 returns
			// 15.
			return (viewSize - size) / 2f - start;
		}
		// The side is larger, so a gap at the start is pulled back to 0; otherwise the end is
		// pulled out to the view's edge.
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// While zoomed, the parent may not take over the touch stream, for example to scroll, so
		// drags pan the picture.
		if (mScale > MIN_SCALE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
