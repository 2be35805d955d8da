/*
 * Builds a popup menu with three entries: deploy, save to PDF and edit. Each entry is tagged with
 * its own action id. The menu is built once in the constructor and exposed through the public
 * mMenuQuickAction field for the caller to show. Taps come back to onItemClick, which maps the
 * action id to the matching listener method.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.content.Context;

import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

public class TestQuestionModuleQuickActionHandler implements QuickAction.OnActionItemClickListener {

	/**
	 * These ids are the only link between a menu entry and its handler in onItemClick, so each one
	 * must stay distinct.
	 */
	private static final int ITEM_MENU_DEPLOY = 100;
	private static final int ITEM_MENU_SAVE_TO_PDF = 101;
	private static final int ITEM_MENU_EDIT = 102;

	public QuickAction mMenuQuickAction;

	private Context mContext;
	private VSmartSocStreamQuickActionClickListener mListener;

	public TestQuestionModuleQuickActionHandler(Context context,
			VSmartSocStreamQuickActionClickListener listener) {
		mContext = context;
		mListener = listener;
		setupMenuQuickAction();
	}

	private void setupMenuQuickAction() {

		ActionItem deploy 		= new ActionItem(ITEM_MENU_DEPLOY, mContext.getString(R.string.button_deploy));
		ActionItem saveToPDF 	= new ActionItem(ITEM_MENU_SAVE_TO_PDF, mContext.getString(R.string.save_to_pdf));
		ActionItem edit	 		= new ActionItem(ITEM_MENU_EDIT, mContext.getString(R.string.button_edit));

		deploy.setSticky(false);
		saveToPDF.setSticky(false);
		edit.setSticky(false);	

		mMenuQuickAction = new QuickAction(mContext, 1,
				R.layout.popup_note_menu, true);
		mMenuQuickAction.addActionItem(deploy, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(saveToPDF, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(edit, R.layout.action_item_vertical_3); 
		mMenuQuickAction.setOnActionItemClickListener(this);
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		switch (actionId) {

		case ITEM_MENU_EDIT:
			mListener.onItemMenuEditClicked();
			break;
		 case ITEM_MENU_DEPLOY:
			 mListener.onItemMenuDeployClicked();
			 break;
		 case ITEM_MENU_SAVE_TO_PDF:
			 mListener.onItemMenuSaveToPDFClicked();
			 break; 

		}
	}
	
	/**
	 * The three callbacks correspond one-to-one to the three menu entries.
	 */
	public interface VSmartSocStreamQuickActionClickListener
	{
		public void onItemMenuDeployClicked();
		public void onItemMenuSaveToPDFClicked();
		
		public void onItemMenuEditClicked();		
	}	
}
