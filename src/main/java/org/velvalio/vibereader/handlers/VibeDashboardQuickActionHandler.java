/*
 * Builds two popup menus for the dashboard and handles clicks from both. The view popup offers
 * profile actions (view, hide, edit, avatar, about, sign out), while the profile header popup
 * shows the user's name with show-profile, about and sign out. Both popups send clicks to the same
 * onItemClick. It picks the action by id and calls the profile view, the profile model or the
 * logout helper, then closes both popups. The activity, view and profile must all be supplied to
 * the constructor, because the menus are built there.
 */
package org.velvalio.vibereader.handlers;

import android.app.Activity;
import android.util.Log;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.client.VibeClientHelper;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

public class VibeDashboardQuickActionHandler implements QuickAction.OnActionItemClickListener {
	
	public QuickAction mViewQuickAction;
	public QuickAction mProfileHeaderQuickAction;
	private VibeVSmartProfile mVSmartProfile;
	private VibeVSmartProfileView mProfileView;
	private Activity localActivity;
	
	/**
	 * Action ids handed back to onItemClick. Each must be distinct because the switch there tells
	 * items apart by id alone. ID_USERNAME has no case, so picking the name item only closes the
	 * popups.
	 */
	private static final int ID_VIEW_PROFILE = 0;
	private static final int ID_HIDE_PROFILE = 1;
	private static final int ID_UPDATE_PROFILE = 2;
	private static final int ID_UPDATE_AVATAR = 3;
	private static final int ID_SIGN_OUT = 4;
	private static final int ID_USERNAME = 5;
	private static final int ID_TOGGLE_PROFILE = 6;
	private static final int ID_ABOUT = 7;
	
	public VibeDashboardQuickActionHandler(Activity activity, VibeVSmartProfileView vsmartProfileView, VibeVSmartProfile vsmartProfile) {
		localActivity = activity;
		mProfileView = vsmartProfileView;
		mVSmartProfile = vsmartProfile;
		
		setupViewQuickAction();
	}
	
	private void setupViewQuickAction() {
		ActionItem item1 = new ActionItem(ID_VIEW_PROFILE, localActivity.getString(R.string.button_view_profile));
		ActionItem item2 = new ActionItem(ID_HIDE_PROFILE, localActivity.getString(R.string.button_hide_profile));
		ActionItem item3 = new ActionItem(ID_UPDATE_PROFILE, localActivity.getString(R.string.button_update_profile));
		ActionItem item4 = new ActionItem(ID_UPDATE_AVATAR, localActivity.getString(R.string.button_update_avatar));
		ActionItem item5 = new ActionItem(ID_SIGN_OUT, localActivity.getString(R.string.button_sign_out));
		// The profile name is read once here, so the username item keeps the name the profile held
		// when this handler was built.
		ActionItem item6 = new ActionItem(ID_USERNAME, mVSmartProfile.getName());
		ActionItem item7 = new ActionItem(ID_TOGGLE_PROFILE, localActivity.getString(R.string.button_toggle_profile));
		ActionItem item8 = new ActionItem(ID_ABOUT, localActivity.getString(R.string.menu_about));
		
		mViewQuickAction = new QuickAction(localActivity, 1, true);
		
		mViewQuickAction.addActionItem(item1, R.layout.action_item_vertical_2);
		mViewQuickAction.addActionItem(item2, R.layout.action_item_vertical_2);
		mViewQuickAction.addActionItem(item3, R.layout.action_item_vertical_2);
		mViewQuickAction.addActionItem(item4, R.layout.action_item_vertical_2);
		// About is added before Sign out, so Sign out sits last in both menus. item8 and item5 are
		// the same objects in both popups.
		mViewQuickAction.addActionItem(item8, R.layout.action_item_vertical_2);
		mViewQuickAction.addActionItem(item5, R.layout.action_item_vertical_2);
		
		// Both popups register this handler, so one switch serves clicks from either of them.
		mViewQuickAction.setOnActionItemClickListener(this);
		
		mProfileHeaderQuickAction = new QuickAction(localActivity, 1, true);
		
		mProfileHeaderQuickAction.addActionItem(item6, R.layout.action_item_vertical_2);
		mProfileHeaderQuickAction.addActionItem(item7, R.layout.action_item_vertical_2);
		mProfileHeaderQuickAction.addActionItem(item8, R.layout.action_item_vertical_2);
		mProfileHeaderQuickAction.addActionItem(item5, R.layout.action_item_vertical_2);
		
		mProfileHeaderQuickAction.setOnActionItemClickListener(this);
		
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		
		switch (actionId) {
		case ID_UPDATE_AVATAR: // Update Avatar
			mProfileView.showAvatarUpdateOptions(1);
			break;
		case ID_UPDATE_PROFILE: // Update Profile
			mProfileView.showEditProfile();
			break;
		case ID_SIGN_OUT: // Signout
			VibeClientHelper clientHelper = new VibeClientHelper();
			clientHelper.showLogoutDialog(localActivity);
			break;
		case ID_VIEW_PROFILE: // View Full Profile
			mProfileView.showFullProfile();
			break;
		case ID_HIDE_PROFILE: // Hide Profile
			// Both the flag and the visibility are cleared on the model before the view is hidden.
			// The show case below sets both back to true.
			mVSmartProfile.setProfileFlag(false);
			mVSmartProfile.setProfileVisibility(false);
			mProfileView.hideProfile();
			break;
		case ID_TOGGLE_PROFILE: // Show Profile
			// This case only ever shows the profile and never hides it.
			mVSmartProfile.setProfileFlag(true);
			mVSmartProfile.setProfileVisibility(true);
			mProfileView.showProfile();
			break;
		case ID_ABOUT:
			// Any exception from the about dialog is logged and swallowed, so the two dismiss
			// calls below still run.
			try {
				mProfileView.showAboutDialog();
			} catch (Exception e) {
				Log.d("TEST", e.toString());
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Both popups are closed whatever the source, since one handler serves both of them.
		mViewQuickAction.dismiss();
		mProfileHeaderQuickAction.dismiss();
	}
}
