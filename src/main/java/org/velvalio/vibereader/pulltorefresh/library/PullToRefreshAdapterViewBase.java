/*
 * Registers itself as the inner list's only scroll listener in both constructors. It then uses
 * each onScroll to track when the last item comes into view, before handing the event on to the
 * caller's own listener. isReadyForPullStart and isReadyForPullEnd compare the edges of the first
 * and last laid-out children with the list's padding. An empty or not yet laid-out list counts as
 * ready at both ends.
 */
package org.velvalio.vibereader.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh container around a list or grid. A pull from the start is possible when the
 * first item is shown in full, one from the end when the last is. Adapter, item click and scroll
 * listeners are passed on to the inner view; the last item coming into view is reported once each
 * time it appears.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements
		AbsListView.OnScrollListener {

	/**
	 * The caller's own listener; it gets every scroll event after the last-item check has run.
	 */
	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/**
	 * Holds the result of the previous onScroll, so the last-item listener fires only when that
	 * result turns from false to true.
	 */
	private boolean mLastItemVisible = false;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		// The container takes the inner view's scroll-listener slot here, which is why
		// setOnScrollListener stores the caller's listener instead of passing it to the inner
		// view.
		mRefreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/**
	 * Final, and stored rather than set on the inner view, because setting it there would push
	 * this container out of the slot and stop last-item tracking.
	 */
	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first 7, visible 3, total 10 gives 7 + 3 = 10 >= 10, so it is true; with first
		// 5 it is false. A total of 0 is never counted as visible.
		boolean lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (lastItemVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		mLastItemVisible = lastItemVisible;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private boolean isAdapterEmpty() {
		Adapter adapter = mRefreshableView.getAdapter();
		return adapter == null || adapter.isEmpty();
	}

	@Override
	protected boolean isReadyForPullStart() {
		// With no adapter, no items or no laid-out children, there is no edge to check, so an
		// empty list can still be pulled.
		if (isAdapterEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// A first visible position above 0 means at least one item is scrolled off the top.
		if (mRefreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View firstVisibleChild = mRefreshableView.getChildAt(0);
		// Example: top padding 8 and first child top 8 means it is fully shown, so the list is
		// ready; a top of 5 means part of the item is still hidden.
		return firstVisibleChild.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		if (isAdapterEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// getCount counts every adapter item, while getChildAt below indexes only the children
		// currently laid out.
		int lastPosition = mRefreshableView.getCount() - 1;
		if (mRefreshableView.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		View lastVisibleChild = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		// Example: height 800 and bottom padding 0 with the last child's bottom at 812 means 12 px
		// are hidden, so the list is not ready to be pulled from the end.
		return lastVisibleChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
