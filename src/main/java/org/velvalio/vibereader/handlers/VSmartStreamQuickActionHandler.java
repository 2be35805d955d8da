/*
 * Builds the popup menu for one stream item, choosing its entries from ownership and lock flags
 * given at construction. Each pick goes to a caller-supplied listener together with the item last
 * set through setSocStreamItem. Unlike the note handlers, it does not cast the context to an
 * activity; the listener decides what edit, delete and add-to-note do.
 */
package org.velvalio.vibereader.handlers;

import android.content.Context;

import org.velvalio.vibereader.api.VSmartStreamAPI;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

public class VSmartStreamQuickActionHandler implements QuickAction.OnActionItemClickListener {
	
	//menu
	public QuickAction mMenuQuickAction;
	private Context mContext;
	private static final int STREAM_ITEM_MENU_EDIT 			= 100;
	private static final int STREAM_ITEM_MENU_ADDTONOTE 	= 101;
	private static final int STREAM_ITEM_MENU_DELETE 		= 102;
	private VSmartSocStreamQuickActionClickListener mListener;
	private VSmartStreamItem mStreamItem;
	private VSmartStreamAPI api;

	/**
	 * The flags are read only here, so a change in ownership or lock state needs a new handler.
	 */
	public VSmartStreamQuickActionHandler(Context context, VSmartSocStreamQuickActionClickListener listener, boolean isOwner, boolean isLockedByAdmin){
		
		mContext = context;
		mListener = listener;
		api = new VSmartStreamAPI(mContext);
		setupMenuQuickAction(isOwner, isLockedByAdmin);
	}

	private void setupMenuQuickAction(boolean isOwner, boolean isLockedByAdmin) {

		final ActionItem 	editItem = new ActionItem(STREAM_ITEM_MENU_EDIT, mContext.getString(R.string.button_edit));
		final ActionItem 	deleteItem = new ActionItem(STREAM_ITEM_MENU_DELETE, mContext.getString(R.string.button_delete));
		final ActionItem 	addToNoteItem = new ActionItem(STREAM_ITEM_MENU_ADDTONOTE, mContext.getString(R.string.button_add_to_note));
		
		editItem.setSticky(false);
		deleteItem.setSticky(false);
		addToNoteItem.setSticky(false);
		
		mMenuQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
		
		// An owner of an unlocked item gets edit, delete and add to note; an owner of a locked
		// item gets delete only; a non-owner gets add to note only, whether the item is locked or
		// not.
		if(isOwner && !isLockedByAdmin){
			mMenuQuickAction.addActionItem(editItem, R.layout.action_item_vertical_3);
			mMenuQuickAction.addActionItem(deleteItem, R.layout.action_item_vertical_3);
			mMenuQuickAction.addActionItem(addToNoteItem, R.layout.action_item_vertical_3);
		}else if(isOwner && isLockedByAdmin){
			mMenuQuickAction.addActionItem(deleteItem, R.layout.action_item_vertical_3);
		}else{
			mMenuQuickAction.addActionItem(addToNoteItem, R.layout.action_item_vertical_3);
		}

		//setup the action item click listener
		mMenuQuickAction.setOnActionItemClickListener(VSmartStreamQuickActionHandler.this);
	}
	
	/**
	 * Set before showing the menu; the listener receives this item, or null if it was never set.
	 */
	public void setSocStreamItem(VSmartStreamItem item){
		mStreamItem = item;
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {	
		// Each id maps to exactly one listener method; any other id is ignored.
		switch (actionId) {
		case STREAM_ITEM_MENU_EDIT:
			mListener.onItemMenuEditClicked(mStreamItem);
			break;
		case STREAM_ITEM_MENU_ADDTONOTE:
			mListener.onItemMenuAddToNoteClicked(mStreamItem);
			break;
		case STREAM_ITEM_MENU_DELETE:
			mListener.onItemMenuDeleteClicked(mStreamItem);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Implemented by the screen that shows the stream; each callback gets the item the menu was
	 * opened for.
	 */
	public interface VSmartSocStreamQuickActionClickListener{
		public void onItemMenuAddToNoteClicked(VSmartStreamItem item);
		public void onItemMenuDeleteClicked(VSmartStreamItem item);
		public void onItemMenuEditClicked(VSmartStreamItem item);
	}

	
}
