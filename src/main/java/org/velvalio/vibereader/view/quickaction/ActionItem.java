package org.velvalio.vibereader.view.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: an id reported on click, a title and/or an icon. A sticky item
 * leaves the popup open after it is clicked.
 */
public class ActionItem {

	private int mActionId;
	private String mTitle;
	private Drawable mIcon;
	private boolean mSticky = false;
	private boolean mSelected = false;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.mActionId = actionId;
		this.mTitle = title;
		this.mIcon = icon;
	}

	public ActionItem(int actionId, String title) {
		this(actionId, title, null);
	}

	public ActionItem(int actionId, Drawable icon) {
		this(actionId, null, icon);
	}

	public int getActionId() {
		return mActionId;
	}

	public String getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public boolean isSticky() {
		return mSticky;
	}

	public void setSticky(boolean sticky) {
		this.mSticky = sticky;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}
}
