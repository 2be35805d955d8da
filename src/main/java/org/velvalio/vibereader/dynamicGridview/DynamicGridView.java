package org.velvalio.vibereader.dynamicGridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose items can be dragged to a new place. startEditMode(position) lifts the item at
 * that position (usually from a long press); while the finger moves, the lifted copy follows it and
 * the item under its centre is swapped with the dragged one through the adapter. Lifting the finger
 * drops the item. In edit mode a new touch on an item lifts it again, until stopEditMode().
 */
public class DynamicGridView extends GridView {

	private static final int INVALID_POSITION = -1;

	private OnDragListener mDragListener;
	private OnDropListener mDropListener;

	private boolean mIsEditMode = false;
	private int mMobilePosition = INVALID_POSITION;
	private BitmapDrawable mHoverCell;
	private Rect mHoverBounds;
	private Rect mHoverStartBounds;

	private int mDownX;
	private int mDownY;
	private int mLastX;
	private int mLastY;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnDragListener(OnDragListener dragListener) {
		this.mDragListener = dragListener;
	}

	public void setOnDropListener(OnDropListener dropListener) {
		this.mDropListener = dropListener;
	}

	public boolean isEditMode() {
		return mIsEditMode;
	}

	/**
	 * Enters edit mode and lifts the item at position, if there is one.
	 */
	public void startEditMode(int position) {
		mIsEditMode = true;
		if (position != INVALID_POSITION) {
			startDragAtPosition(position);
		}
	}

	/**
	 * Leaves edit mode; an item still lifted is put back in its current place.
	 */
	public void stopEditMode() {
		mIsEditMode = false;
		endDrag();
	}

	private DynamicGridAdapterInterface getDynamicAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof DynamicGridAdapterInterface) {
			return (DynamicGridAdapterInterface) adapter;
		}
		return null;
	}

	private View getViewForPosition(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	private void startDragAtPosition(int position) {
		View selectedView = getViewForPosition(position);
		if (selectedView == null || selectedView.getWidth() <= 0 || selectedView.getHeight() <= 0) {
			return;
		}
		mMobilePosition = position;
		mDownX = mLastX;
		mDownY = mLastY;

		Bitmap bitmap = Bitmap.createBitmap(selectedView.getWidth(), selectedView.getHeight(), Bitmap.Config.ARGB_8888);
		selectedView.draw(new Canvas(bitmap));
		mHoverCell = new BitmapDrawable(getResources(), bitmap);
		mHoverCell.setAlpha(200);
		mHoverStartBounds = new Rect(selectedView.getLeft(), selectedView.getTop(), selectedView.getRight(), selectedView.getBottom());
		mHoverBounds = new Rect(mHoverStartBounds);
		mHoverCell.setBounds(mHoverBounds);

		selectedView.setVisibility(View.INVISIBLE);
		if (mDragListener != null) {
			mDragListener.onDragStarted(position);
		}
		invalidate();
	}

	private boolean isDragging() {
		return mMobilePosition != INVALID_POSITION && mHoverCell != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mLastX = (int) ev.getX();
		mLastY = (int) ev.getY();
		if (isDragging()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mLastX = (int) event.getX();
		mLastY = (int) event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX;
				mDownY = mLastY;
				if (mIsEditMode && isEnabled() && !isDragging()) {
					int position = pointToPosition(mDownX, mDownY);
					if (position != INVALID_POSITION) {
						startDragAtPosition(position);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isDragging()) {
					int dx = mLastX - mDownX;
					int dy = mLastY - mDownY;
					mHoverBounds.offsetTo(mHoverStartBounds.left + dx, mHoverStartBounds.top + dy);
					mHoverCell.setBounds(mHoverBounds);
					invalidate();
					swapIfNeeded();
					scrollIfNeeded();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isDragging()) {
					endDrag();
					// The grid's own touch state (pressed item, long press) is cleared as on a cancel.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					if (mDropListener != null) {
						mDropListener.onActionDrop();
					}
					return true;
				}
				break;
		}
		if (isDragging()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Swaps the dragged item with the one under the centre of the lifted copy.
	 */
	private void swapIfNeeded() {
		int target = pointToPosition(mHoverBounds.centerX(), mHoverBounds.centerY());
		if (target == INVALID_POSITION || target == mMobilePosition) {
			return;
		}
		DynamicGridAdapterInterface adapter = getDynamicAdapter();
		if (adapter != null && !adapter.canReorder(target)) {
			return;
		}
		int oldPosition = mMobilePosition;
		if (adapter != null) {
			adapter.reorderItems(oldPosition, target);
		}
		mMobilePosition = target;
		if (mDragListener != null) {
			mDragListener.onDragPositionsChanged(oldPosition, target);
		}
		requestLayout();
	}

	private void scrollIfNeeded() {
		int step = Math.max(1, mHoverBounds.height() / 4);
		if (mHoverBounds.top < 0 && canScrollVertically(-1)) {
			smoothScrollBy(-step, 0);
		} else if (mHoverBounds.bottom > getHeight() && canScrollVertically(1)) {
			smoothScrollBy(step, 0);
		}
	}

	private void endDrag() {
		View mobileView = mMobilePosition != INVALID_POSITION ? getViewForPosition(mMobilePosition) : null;
		mMobilePosition = INVALID_POSITION;
		mHoverCell = null;
		mHoverBounds = null;
		mHoverStartBounds = null;
		if (mobileView != null) {
			mobileView.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		invalidate();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (isDragging()) {
			// Rows are rebound after a swap, so only the view now at the dragged position stays hidden.
			for (int i = 0; i < getChildCount(); i++) {
				int position = getFirstVisiblePosition() + i;
				getChildAt(i).setVisibility(position == mMobilePosition ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHoverCell != null) {
			mHoverCell.draw(canvas);
		}
	}

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	public interface OnDropListener {
		void onActionDrop();
	}
}
