package org.velvalio.vibereader.view.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup of action items (icon and/or title) or of a custom view, shown next to an anchor view:
 * below it when there is room, otherwise above. A click on an item is reported with its index and
 * action id; unless the item is sticky the popup then closes.
 */
public class QuickAction {

	private static final int HORIZONTAL = 0;

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final PopupWindow mWindow;
	private final View mRootView;
	private final LinearLayout mTrack;
	private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	private OnActionItemClickListener mItemClickListener;

	/**
	 * @param orientation 0 lays the items out in a row, any other value in a column
	 * @param dismissOnOutsideTouch whether a touch outside the popup closes it; if not, the popup
	 *        stays until an item or dismiss() closes it and touches outside reach the screen below
	 */
	public QuickAction(Context context, int orientation, boolean dismissOnOutsideTouch) {
		this(context, orientation, 0, dismissOnOutsideTouch);
	}

	/**
	 * @param layoutId layout of the popup's frame; items go into its first LinearLayout (0 for a
	 *        plain frame)
	 */
	public QuickAction(Context context, int orientation, int layoutId, boolean dismissOnOutsideTouch) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		View root = layoutId != 0 ? mInflater.inflate(layoutId, null) : null;
		LinearLayout track = findFirst(root, LinearLayout.class);
		if (track == null) {
			track = new LinearLayout(context);
			if (root instanceof ViewGroup) {
				((ViewGroup) root).addView(track);
			} else {
				root = track;
			}
		}
		track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		if (root.getBackground() == null) {
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(8, 8, 8, 8);
		}
		mRootView = root;
		mTrack = track;

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchable(true);
		mWindow.setFocusable(dismissOnOutsideTouch);
		mWindow.setOutsideTouchable(dismissOnOutsideTouch);
	}

	private static <V extends View> V findFirst(View view, Class<V> type) {
		if (view == null) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				V found = findFirst(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void setQuickActionBgColor(int color) {
		mRootView.setBackgroundColor(color);
	}

	/**
	 * Adds an item drawn with the given layout: its icon goes in the layout's first ImageView and
	 * its title in the first TextView (made here when the layout has none).
	 */
	public void addActionItem(final ActionItem action, int layoutId) {
		mActionItems.add(action);
		final int pos = mActionItems.size() - 1;

		View container = mInflater.inflate(layoutId, mTrack, false);
		ImageView img = findFirst(container, ImageView.class);
		TextView text = findFirst(container, TextView.class);
		if (container instanceof ViewGroup) {
			if (img == null && action.getIcon() != null) {
				img = new ImageView(mContext);
				((ViewGroup) container).addView(img);
			}
			if (text == null && action.getTitle() != null) {
				text = new TextView(mContext);
				text.setTextColor(Color.BLACK);
				text.setPadding(12, 8, 12, 8);
				((ViewGroup) container).addView(text);
			}
		}
		if (img != null) {
			if (action.getIcon() != null) {
				img.setImageDrawable(action.getIcon());
			} else {
				img.setVisibility(View.GONE);
			}
		}
		if (text != null) {
			if (action.getTitle() != null) {
				text.setText(action.getTitle());
			} else {
				text.setVisibility(View.GONE);
			}
		}
		container.setSelected(action.isSelected());
		container.setClickable(true);
		container.setFocusable(true);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				if (!action.isSticky()) {
					dismiss();
				}
			}
		});
		mTrack.addView(container);
	}

	/**
	 * Puts a ready-made view (a list, a grid, a form...) in the popup.
	 */
	public void addQuickDialog(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mTrack.addView(view);
	}

	/**
	 * Shows the popup under the anchor, or above it when there is no room below, centred on the
	 * anchor and kept inside the screen.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int popupWidth = mRootView.getMeasuredWidth();
		int popupHeight = mRootView.getMeasuredHeight();

		int x = anchorRect.centerX() - popupWidth / 2;
		x = Math.max(0, Math.min(x, screenWidth - popupWidth));

		int y;
		if (screenHeight - anchorRect.bottom >= popupHeight || anchorRect.top < popupHeight) {
			y = anchorRect.bottom;
		} else {
			y = anchorRect.top - popupHeight;
		}

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
