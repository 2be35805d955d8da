/*
 * A small replacement of SwipeHorizontalMenuLayout from the swipe-menu RecyclerView library
 * (com.tubb.smrv) for this app: a row whose first child is the content and whose second child is a
 * menu kept off its right edge. A horizontal swipe to the left slides the menu in; let go, the row
 * settles open or closed, whichever is nearer. A tap on the content of an open row closes it.
 */
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SwipeHorizontalMenuLayout extends FrameLayout {

	private static final int SCROLL_DURATION_MS = 250;

	private final Scroller mScroller;
	private final int mTouchSlop;

	private float mDownX;
	private float mDownY;
	private int mStartScrollX;
	private boolean mDragging = false;
	private boolean mTapToClose = false;

	public SwipeHorizontalMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View getContentView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private View getMenuView() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getMenuWidth() {
		View menu = getMenuView();
		return menu == null || menu.getVisibility() == GONE ? 0 : menu.getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		View content = getContentView();
		if (content != null) {
			content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(),
					getPaddingTop() + content.getMeasuredHeight());
		}
		View menu = getMenuView();
		if (menu != null) {
			menu.layout(width, getPaddingTop(), width + menu.getMeasuredWidth(), getPaddingTop() + menu.getMeasuredHeight());
		}
		if (getScrollX() > getMenuWidth()) {
			scrollTo(getMenuWidth(), 0);
		}
	}

	boolean isMenuOpen() {
		return getScrollX() > 0;
	}

	public void smoothCloseMenu() {
		smoothScrollTo(0);
	}

	private void smoothOpenMenu() {
		smoothScrollTo(getMenuWidth());
	}

	private void smoothScrollTo(int x) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SCROLL_DURATION_MS);
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}

	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mStartScrollX = getScrollX();
				mDragging = false;
				mScroller.abortAnimation();
				// A touch on the content part of an open row only closes it.
				mTapToClose = isMenuOpen() && ev.getX() < getWidth() - getScrollX();
				return mTapToClose;
			case MotionEvent.ACTION_MOVE:
				return startDragIfNeeded(ev);
			default:
				return mDragging;
		}
	}

	private boolean startDragIfNeeded(MotionEvent ev) {
		if (!mDragging) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && getMenuWidth() > 0) {
				mDragging = true;
				mTapToClose = false;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mStartScrollX = getScrollX();
				mDragging = false;
				super.onTouchEvent(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (startDragIfNeeded(ev)) {
					int x = Math.round(mStartScrollX - (ev.getX() - mDownX));
					scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					if (getScrollX() > getMenuWidth() / 2) {
						smoothOpenMenu();
					} else {
						smoothCloseMenu();
					}
					cancelOwnPress(ev);
					return true;
				}
				if (mTapToClose) {
					mTapToClose = false;
					smoothCloseMenu();
					cancelOwnPress(ev);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/** Clears this view's own pressed state so a swipe or a closing tap is not taken as a click. */
	private void cancelOwnPress(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
}
