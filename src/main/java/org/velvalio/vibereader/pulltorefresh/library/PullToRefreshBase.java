/*
 * Stacks the loading header, a wrapper holding the inner view, and the footer in one LinearLayout,
 * and hides both loading views with negative padding. onInterceptTouchEvent takes over a gesture
 * once it passes the touch slop in an allowed direction while the subclass reports its edge is
 * reached. onTouchEvent then feeds pullEvent, which scrolls the container and moves between the
 * pull and release states. setState is the single place that updates the loading views, starts the
 * slide and calls the refresh listener. smoothScrollTo animates by posting frames tagged with a
 * counter, so a newer slide stops an older one.
 */
package org.velvalio.vibereader.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Container that puts a loading header (and footer) around a scrollable view. When the inner view
 * is at its start (or end) a further drag pulls the whole container; pulled past the header's size
 * and let go, it shows "Loading..." and calls the OnRefreshListener, until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Finger travel is divided by this value: a 100 px drag scrolls the container 50 px.
	 */
	private static final float FRICTION = 2.0f;
	/**
	 * Converted to pixels in init; at a density of 2 this gives 128 px, used both as the loading
	 * view size and as the refresh threshold.
	 */
	private static final int HEADER_SIZE_DP = 64;
	private static final int SCROLL_DURATION_MS = 200;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/**
		 * BOTH permits both edges, so a single mode value can answer for either edge.
		 */
		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	/**
	 * How the arrow of the loading views turns when the pull is far enough to refresh.
	 */
	public enum AnimationStyle {
		ROTATE, FLIP
	}

	/**
	 * RESET is idle. PULL_TO_REFRESH and RELEASE_TO_REFRESH are set while dragging, below and at
	 * or beyond the header size. REFRESHING lasts until onRefreshComplete.
	 */
	private enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	protected T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	/**
	 * mMode is the configured set of allowed edges; mCurrentMode is the edge of the current pull
	 * or refresh, and it picks header or footer and the sign of the scroll.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private AnimationStyle mAnimationStyle = AnimationStyle.ROTATE;
	private State mState = State.RESET;

	private int mTouchSlop;
	private int mLoadingSize;
	/**
	 * mInitialMotion is the position along the scroll axis at touch down, mInitialOtherMotion the
	 * position across it, and mLastMotion the latest position along it.
	 */
	private float mInitialMotion;
	private float mInitialOtherMotion;
	private float mLastMotion;
	private boolean mIsBeingDragged = false;

	/**
	 * Incremented by every smoothScrollTo call; a posted frame whose id no longer matches stops.
	 */
	private int mScrollAnimationId = 0;

	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context);
		mMode = mode;
		// Must be set before init, because init builds both loading views with the current
		// animation style.
		mAnimationStyle = animStyle;
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		// getPullToRefreshScrollDirection is abstract and runs here inside the super constructor,
		// before subclass fields are set, so overrides must not rely on subclass fields.
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_SIZE_DP,
				context.getResources().getDisplayMetrics());

		// Also called during the super constructor, so subclasses already have mRefreshableView in
		// their own constructors after super().
		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view is built from the container's own attributes; it follows the container's
		// visibility instead of copying it.
		mRefreshableView.setVisibility(View.VISIBLE);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mHeaderLayout = new LoadingLayout(context, mAnimationStyle);
		mFooterLayout = new LoadingLayout(context, mAnimationStyle);

		// The adding order puts the header first and the footer last along the axis; the negative
		// padding in onMeasure relies on this.
		addView(mHeaderLayout, newLoadingLayoutParams());
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mFooterLayout, newLoadingLayoutParams());
	}

	private LinearLayout.LayoutParams newLoadingLayoutParams() {
		if (isVertical()) {
			// Spans the cross axis and is exactly mLoadingSize long along the scroll axis,
			// matching the padding that hides it.
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingSize);
		}
		return new LinearLayout.LayoutParams(mLoadingSize, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private boolean isVertical() {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL;
	}

	/**
	 * The header and footer sit outside the visible area (negative padding) and the inner view
	 * gets exactly the container's size; pulling scrolls the container to show them.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
		if (isVertical()) {
			// Padding of minus mLoadingSize at both ends pushes the header and footer just outside
			// the view at scroll 0; a scroll of minus mLoadingSize shows the header in full.
			setPadding(0, -mLoadingSize, 0, -mLoadingSize);
			int size = MeasureSpec.getSize(heightMeasureSpec);
			// Example: an exact height of 800 makes the wrapper 800 tall, so the inner view fills
			// the visible area. With an unspecified height it wraps its content instead.
			lp.height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? ViewGroup.LayoutParams.WRAP_CONTENT : size;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			setPadding(-mLoadingSize, 0, -mLoadingSize, 0);
			int size = MeasureSpec.getSize(widthMeasureSpec);
			lp.width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? ViewGroup.LayoutParams.WRAP_CONTENT : size;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		// A weight of 0 keeps LinearLayout from handing out extra space and overriding the fixed
		// size set above.
		lp.weight = 0;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Returns only the header, so labels set through it do not reach the footer.
	 */
	public LoadingLayout getLoadingLayoutProxy() {
		return mHeaderLayout;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/**
	 * Shows the header in its loading state and calls the refresh listener, as a completed pull does.
	 */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			// A refresh started in code always uses the header, whatever the configured mode.
			mCurrentMode = Mode.PULL_FROM_START;
			setState(State.REFRESHING);
		}
	}

	/**
	 * Ends the loading state and slides the header back out of view.
	 */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	private void setState(State state) {
		mState = state;
		// Picks header or footer by the edge of the current pull; RESET ignores this choice and
		// resets both.
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
		switch (state) {
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				// Both loading views are reset because either one may have been used for the pull
				// that just ended.
				smoothScrollTo(0);
				break;
			case PULL_TO_REFRESH:
				layout.pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				layout.releaseToRefresh();
				break;
			case REFRESHING:
				layout.refreshing();
				// Slides to exactly show the header (negative) or footer (positive). The listener
				// is called at once, before the slide has finished.
				smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? mLoadingSize : -mLoadingSize);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
				break;
		}
	}

	private boolean isReadyForPull() {
		// Ready when at least one permitted edge reports that it has been reached.
		return (mMode.permitsPullFromStart() && isReadyForPullStart())
				|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		final int action = event.getActionMasked();
		// Up or cancel ends any drag and never intercepts, so the child still gets the end of its
		// gesture.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has begun, every later event of the gesture goes to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		float motion = isVertical() ? event.getY() : event.getX();
		float otherMotion = isVertical() ? event.getX() : event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					// The start point is only recorded when an edge is ready; otherwise the old
					// values stay until the next ready touch down.
					mLastMotion = mInitialMotion = motion;
					mInitialOtherMotion = otherMotion;
					mIsBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// No new drag can begin while a refresh is shown.
				if (isRefreshing()) {
					break;
				}
				if (isReadyForPull()) {
					float diff = motion - mLastMotion;
					float otherDiff = otherMotion - mInitialOtherMotion;
					// Example with a slop of 16: moving 30 down and 5 sideways starts a pull from
					// the start; 30 down and 40 sideways does not, because the motion is mostly
					// across the axis.
					if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(otherDiff)) {
						if (mMode.permitsPullFromStart() && diff >= 1f && isReadyForPullStart()) {
							// mInitialMotion is kept, so pullEvent measures from the touch down
							// point, including the distance moved before the drag began.
							mLastMotion = motion;
							mIsBeingDragged = true;
							mCurrentMode = Mode.PULL_FROM_START;
						} else if (mMode.permitsPullFromEnd() && diff <= -1f && isReadyForPullEnd()) {
							mLastMotion = motion;
							mIsBeingDragged = true;
							mCurrentMode = Mode.PULL_FROM_END;
						}
					}
				}
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// While refreshing, touches are not handled here at all.
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		float motion = isVertical() ? event.getY() : event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A down event reaches this point when no child took it; the gesture is claimed
				// only if an edge is ready.
				if (isReadyForPull()) {
					mLastMotion = mInitialMotion = motion;
					mInitialOtherMotion = isVertical() ? event.getX() : event.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotion = motion;
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// Letting go at or beyond the threshold starts the refresh; otherwise the
					// container slides back and resets.
					if (mState == State.RELEASE_TO_REFRESH) {
						setState(State.REFRESHING);
					} else {
						setState(State.RESET);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Scrolls the container by half the finger's travel and switches the label between "pull" and
	 * "release" at the header's size.
	 */
	private void pullEvent() {
		int newScroll;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			// Example: in end mode, initial 500 and last 300 give 200 / 2 = 100, which shows the
			// footer. In start mode, initial 100 and last 400 give -300 / 2 = -150. The min and
			// max turn movement in the wrong direction into 0.
			newScroll = Math.round(Math.max(mInitialMotion - mLastMotion, 0) / FRICTION);
		} else {
			newScroll = Math.round(Math.min(mInitialMotion - mLastMotion, 0) / FRICTION);
		}
		// Example: height 1000 with a loading size of 128 caps the scroll at 500; a short view is
		// still allowed at least the header's size.
		int max = Math.max(mLoadingSize, (isVertical() ? getHeight() : getWidth()) / 2);
		newScroll = Math.max(-max, Math.min(max, newScroll));
		setHeaderScroll(newScroll);
		if (newScroll != 0) {
			// Below the loading size the state becomes PULL_TO_REFRESH, including when going back
			// from release. RELEASE_TO_REFRESH is entered only from PULL_TO_REFRESH, once the
			// scroll reaches the loading size.
			if (mState != State.PULL_TO_REFRESH && Math.abs(newScroll) < mLoadingSize) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && Math.abs(newScroll) >= mLoadingSize) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private void setHeaderScroll(int value) {
		if (isVertical()) {
			scrollTo(0, value);
		} else {
			scrollTo(value, 0);
		}
	}

	/**
	 * Slides the container to target; a newer slide replaces one still running.
	 */
	private void smoothScrollTo(final int target) {
		// The counter goes up even when no slide is needed, so a call that returns early still
		// stops any slide already running.
		final int animationId = ++mScrollAnimationId;
		final int start = isVertical() ? getScrollY() : getScrollX();
		if (start == target) {
			return;
		}
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				if (animationId != mScrollAnimationId) {
					return;
				}
				// Linear progress: after 100 ms of 200, a slide from -128 to 0 is at -64. The
				// fraction is capped at 1, so the last frame lands exactly on target.
				float fraction = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) SCROLL_DURATION_MS);
				setHeaderScroll(Math.round(start + (target - start) * fraction));
				if (fraction < 1f) {
					// Posts the next frame about 16 ms later, until the full duration has passed.
					postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * Overscroll of the inner view that no finger caused (a fling running past an edge): the
	 * container shows the overshoot, up to the header's size, and slides back.
	 */
	final void showOverscroll(int overshoot) {
		// Does nothing while refreshing, while a finger drag is active, or for a zero overshoot.
		if (isRefreshing() || mIsBeingDragged || overshoot == 0) {
			return;
		}
		if ((overshoot < 0 && !mMode.permitsPullFromStart()) || (overshoot > 0 && !mMode.permitsPullFromEnd())) {
			return;
		}
		// Example: an overshoot of -300 gives -150, which is clamped to -128 and then slides back
		// to 0.
		int value = Math.round(overshoot / FRICTION);
		setHeaderScroll(Math.max(-mLoadingSize, Math.min(mLoadingSize, value)));
		smoothScrollTo(0);
	}

	public abstract Orientation getPullToRefreshScrollDirection();

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Checked on every touch down and every move while no drag is running, so it should be cheap.
	 */
	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * The header (or footer) shown while pulling: an arrow, a progress spinner while loading, the
	 * state label and an optional "last updated" line.
	 */
	public static class LoadingLayout extends LinearLayout {

		/**
		 * The animation style is fixed at construction and decides whether turnArrow mirrors or
		 * rotates the arrow.
		 */
		private final AnimationStyle mStyle;
		private final TextView mArrow;
		private final ProgressBar mProgress;
		private final TextView mLabel;
		private final TextView mSubLabel;

		LoadingLayout(Context context, AnimationStyle style) {
			super(context);
			mStyle = style;
			setGravity(Gravity.CENTER);
			setOrientation(LinearLayout.HORIZONTAL);

			mArrow = new TextView(context);
			// The arrow glyph that turnArrow turns and refreshing hides.
			mArrow.setText("\u2193");
			mArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mArrow.setTextColor(Color.GRAY);
			addView(mArrow);

			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(View.GONE);
			addView(mProgress);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			// The padding is 20 raw pixels, not converted from dp.
			texts.setPadding(20, 0, 0, 0);
			mLabel = new TextView(context);
			mLabel.setTextColor(Color.GRAY);
			mSubLabel = new TextView(context);
			mSubLabel.setTextColor(Color.GRAY);
			mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mSubLabel.setVisibility(View.GONE);
			texts.addView(mLabel);
			texts.addView(mSubLabel);
			addView(texts);
			reset();
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			// A null or empty label hides the line, so no blank space is left.
			mSubLabel.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}

		private void turnArrow(boolean turned) {
			if (mStyle == AnimationStyle.FLIP) {
				// FLIP mirrors the arrow at once with no animation; ROTATE animates over 150 ms.
				mArrow.setScaleY(turned ? -1f : 1f);
			} else {
				mArrow.animate().rotation(turned ? 180f : 0f).setDuration(150).start();
			}
		}

		void reset() {
			mLabel.setText("Pull to refresh");
			mProgress.setVisibility(View.GONE);
			mArrow.setVisibility(View.VISIBLE);
			// Clears both the rotation and the scale, so reset works for either animation style.
			mArrow.setRotation(0f);
			mArrow.setScaleY(1f);
		}

		void pullToRefresh() {
			mLabel.setText("Pull to refresh");
			turnArrow(false);
		}

		void releaseToRefresh() {
			mLabel.setText("Release to refresh");
			turnArrow(true);
		}

		void refreshing() {
			mLabel.setText("Loading...");
			// The arrow is hidden while loading; reset makes it visible again.
			mArrow.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		}
	}
}
