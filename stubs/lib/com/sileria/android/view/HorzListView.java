/*
 * A small replacement of HorzListView from the Sileria Android toolkit (com.sileria.android.view)
 * for this app: a list that shows the views of a ListAdapter side by side in one row, scrolls
 * sideways with a drag or a fling, and reports a tap on an item to its OnItemClickListener.
 */
package com.sileria.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

public class HorzListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged = false;
	private int mScrollOffset = 0;
	private int mContentWidth = 0;

	private final OverScroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mScrolling = false;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorzListView(Context context) {
		this(context, null);
	}

	public HorzListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScrollOffset = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position starts at the left edge (as far as the row allows).
	 */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollToOffset(getChildAt(position).getLeft() + mScrollOffset - getPaddingLeft());
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	/** Rebuilds the item views from the adapter: every item gets a view, none is recycled. */
	private void fillChildren() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		mDataChanged = false;
	}

	private static int childSpec(int size, int parentSize, int parentMode) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		if (size == LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
			return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
		}
		if (parentMode == MeasureSpec.UNSPECIFIED) {
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int innerHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
		int maxChildHeight = 0;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Item widths are free: the row is as long as its items.
			int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, childSpec(lp.height, innerHeight, heightMode));
			mContentWidth += child.getMeasuredWidth();
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int width = resolveSize(mContentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mDataChanged) {
			fillChildren();
			measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		}
		mScrollOffset = Math.max(0, Math.min(mScrollOffset, getMaxScrollOffset()));
		int left = getPaddingLeft() - mScrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = getPaddingTop();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	private int getMaxScrollOffset() {
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void scrollToOffset(int offset) {
		int newOffset = Math.max(0, Math.min(offset, getMaxScrollOffset()));
		int delta = mScrollOffset - newOffset;
		if (delta != 0) {
			mScrollOffset = newOffset;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(delta);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToOffset(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	private boolean startScrollIfNeeded(MotionEvent ev) {
		if (!mScrolling && Math.abs(ev.getX() - mDownX) > mTouchSlop
				&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
			mScrolling = true;
			mLastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mScrolling;
	}

	/** A sideways drag is taken from the items (and from a vertical list holding this row). */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mScrolling = false;
				mScroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				return startScrollIfNeeded(ev);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mScrolling = false;
				break;
		}
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mScrolling = false;
				mScroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (startScrollIfNeeded(ev)) {
					scrollToOffset(mScrollOffset + Math.round(mLastX - ev.getX()));
					mLastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mScrolling) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					int velocity = (int) mVelocityTracker.getXVelocity();
					if (Math.abs(velocity) > mMinFlingVelocity) {
						mScroller.fling(mScrollOffset, 0, -velocity, 0, 0, getMaxScrollOffset(), 0, 0);
						postInvalidateOnAnimation();
					}
				} else {
					clickItemAt(ev.getX(), ev.getY());
				}
				endTouch();
				break;
			case MotionEvent.ACTION_CANCEL:
				endTouch();
				break;
		}
		return true;
	}

	private void endTouch() {
		mScrolling = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void clickItemAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}

	/** Size of an item in the row, in pixels or MATCH_PARENT / WRAP_CONTENT. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}

