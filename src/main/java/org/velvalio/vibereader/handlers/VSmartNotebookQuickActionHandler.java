/*
 * Builds the popup menu for a notebook with edit, duplicate and delete items. Each pick is
 * forwarded to the note activity together with the notebook last set through setVSmartNotebook.
 * The context must be that activity, since it is cast to it.
 */
package org.velvalio.vibereader.handlers;

import android.content.Context;

import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.model.VSmartNotebook;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

public class VSmartNotebookQuickActionHandler implements QuickAction.OnActionItemClickListener{
	
	//menu
	public QuickAction mMenuQuickAction;
	private Context mContext;
	/**
	 * Ids only need to be unique within this menu; they overlap other handlers' ids without
	 * effect, since each handler listens to its own popup.
	 */
	private static final int NOTE_MENU_EDIT = 100;
	private static final int NOTE_MENU_DUPLICATE = 101;
	private static final int NOTE_MENU_DELETE = 102;
	private VibeVSmartNoteActivity mActivity;
	private VSmartNotebook mNotebook;

	public VSmartNotebookQuickActionHandler(Context context){
		mContext = context;
		mActivity = ((VibeVSmartNoteActivity) mContext);
		
		setupMenuQuickAction();
	}

	private void setupMenuQuickAction() {

		final ActionItem editItem = new ActionItem(NOTE_MENU_EDIT, mContext.getString(R.string.button_edit));
		final ActionItem duplicateItem = new ActionItem(NOTE_MENU_DUPLICATE, mContext.getString(R.string.button_duplicate));
		final ActionItem deleteItem = new ActionItem(NOTE_MENU_DELETE, mContext.getString(R.string.button_delete));
		
		editItem.setSticky(false);
		duplicateItem.setSticky(false);
		deleteItem.setSticky(false);
		
		mMenuQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
		mMenuQuickAction.addActionItem(editItem, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(duplicateItem, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(deleteItem, R.layout.action_item_vertical_3);
		
		//setup the action item click listener
		mMenuQuickAction.setOnActionItemClickListener(VSmartNotebookQuickActionHandler.this);
	}
	
	/**
	 * Set before showing mMenuQuickAction, or the activity receives null.
	 */
	public void setVSmartNotebook(VSmartNotebook notebook){
		mNotebook = notebook;
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {	
		// Each case hands off to the activity, which owns the dialogs and the duplication; nothing
		// is changed here.
		switch (actionId) {
		case NOTE_MENU_EDIT:
			mActivity.showEditNotebookDialog(mNotebook);
			break;
		case NOTE_MENU_DUPLICATE:
			mActivity.duplicateNoteBook(mNotebook);
			break;
		case NOTE_MENU_DELETE:
			mActivity.showDeleteNotebookDialog(mNotebook);
			break;
		default:
			break;
		}
	}

	
}
