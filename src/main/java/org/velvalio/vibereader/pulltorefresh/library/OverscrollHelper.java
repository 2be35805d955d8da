package org.velvalio.vibereader.pulltorefresh.library;

/**
 * Passes the overscroll of a refreshable view on to its pull-to-refresh container.
 */
final class OverscrollHelper {

	private OverscrollHelper() {
	}

	/**
	 * Finger-driven overscroll is left to the container's own touch handling; any other overscroll
	 * past the start (scroll below 0) or the end (beyond scrollRange) is shown by the container.
	 */
	static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
			int scrollRange, boolean isTouchEvent) {
		if (isTouchEvent) {
			return;
		}
		boolean vertical = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.VERTICAL;
		int newScroll = vertical ? scrollY + deltaY : scrollX + deltaX;
		if (newScroll < 0) {
			view.showOverscroll(newScroll);
		} else if (newScroll > scrollRange) {
			view.showOverscroll(newScroll - scrollRange);
		}
	}
}
