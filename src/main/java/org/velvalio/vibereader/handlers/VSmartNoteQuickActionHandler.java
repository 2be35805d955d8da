/*
 * Builds two popup menus for a single note and turns each choice into a call on the note activity.
 * The main menu offers edit, duplicate, move, delete and archive; the archive menu offers delete
 * and restore. Both report to the same onItemClick, which switches on the action id only, so
 * delete behaves the same in either menu. Each action uses the note last given to
 * setVSmartNoteItem, and the context must be the note activity, since it is cast to it.
 */
package org.velvalio.vibereader.handlers;

import android.content.Context;

import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.model.VSmartUserNote;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

public class VSmartNoteQuickActionHandler implements QuickAction.OnActionItemClickListener{
	
	//menu
	public QuickAction mMenuQuickAction;
	public QuickAction mArchiveQuickAction;
	private Context mContext;
	/**
	 * Ids must stay distinct across both menus, because onItemClick never checks which popup sent
	 * the click.
	 */
	private static final int NOTE_MENU_EDIT = 99;
	private static final int NOTE_MENU_DUPLICATE = 100;
	private static final int NOTE_MENU_MOVE = 102;
	private static final int NOTE_MENU_DELETE = 103;
	private static final int NOTE_MENU_ARCHIVE = 104;
	private static final int NOTE_MENU_RESTORE = 105;
	private VibeVSmartNoteActivity mActivity;
	private VSmartUserNote mVSmartNote;

	/**
	 * Both popups are built here, so both public fields are ready once construction returns.
	 */
	public VSmartNoteQuickActionHandler(Context context){
		mContext 		= context;
		mActivity 		= ((VibeVSmartNoteActivity) mContext);
		
		setupMenuQuickAction();
		setupArchiveMenu();
	}

	private void setupMenuQuickAction() {

		final ActionItem editItem 		= new ActionItem(NOTE_MENU_EDIT, mContext.getString(R.string.button_edit));
		final ActionItem duplicateItem 	= new ActionItem(NOTE_MENU_DUPLICATE, mContext.getString(R.string.button_duplicate));
		final ActionItem moveItem 		= new ActionItem(NOTE_MENU_MOVE, mContext.getString(R.string.button_move));
		final ActionItem deleteItem 	= new ActionItem(NOTE_MENU_DELETE, mContext.getString(R.string.button_delete));
		final ActionItem archiveItem 	= new ActionItem(NOTE_MENU_ARCHIVE, mContext.getString(R.string.button_archive));
		
		editItem.setSticky(false);
		duplicateItem.setSticky(false);
		moveItem.setSticky(false);
		deleteItem.setSticky(false);
		archiveItem.setSticky(false);
		
		mMenuQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
		mMenuQuickAction.addActionItem(editItem, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(duplicateItem, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(moveItem, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(deleteItem, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(archiveItem, R.layout.action_item_vertical_3);
		//setup the action item click listener
		mMenuQuickAction.setOnActionItemClickListener(VSmartNoteQuickActionHandler.this);
	}
	
	/**
	 * Public, and each call rebuilds the archive popup, replacing mArchiveQuickAction with a new
	 * instance.
	 */
	public void setupArchiveMenu(){

		final ActionItem deleteItem 	= new ActionItem(NOTE_MENU_DELETE, mContext.getString(R.string.button_delete));
		final ActionItem restoreItem 	= new ActionItem(NOTE_MENU_RESTORE, mContext.getString(R.string.button_restore));

		deleteItem.setSticky(false);
		restoreItem.setSticky(false);
		
		mArchiveQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
		// Reuses NOTE_MENU_DELETE, so archived notes reach the same delete dialog as in the main
		// menu.
		mArchiveQuickAction.addActionItem(deleteItem, R.layout.action_item_vertical_3);
		mArchiveQuickAction.addActionItem(restoreItem, R.layout.action_item_vertical_3);
		
		//setup the action item click listener
		mArchiveQuickAction.setOnActionItemClickListener(VSmartNoteQuickActionHandler.this);
		
	}

	/**
	 * Must be called before either popup is shown, since every action passes this note on.
	 */
	public void setVSmartNoteItem(VSmartUserNote vsmartNote){
		mVSmartNote = vsmartNote;
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {	
		switch (actionId) {
		case NOTE_MENU_EDIT:
			// false opens the note dialog for editing, where the emoji handler passes true for
			// duplicating.
			mActivity.showAddNoteDialog(mVSmartNote, false);
			break;
		case NOTE_MENU_DUPLICATE:
			mActivity.duplicateNote(mVSmartNote);
			break;
		case NOTE_MENU_MOVE:
			mActivity.showMoveNoteDialog(mVSmartNote);
			break;
		case NOTE_MENU_DELETE:
			mActivity.showDeleteNoteDialog(mVSmartNote);
			break;
		case NOTE_MENU_ARCHIVE:
			mActivity.showArchiveNoteDialog(mVSmartNote);
			break;
		case NOTE_MENU_RESTORE:
			mActivity.showRestoreNoteDialog(mVSmartNote);
			break;
		default:
			break;
		}
	}
}
