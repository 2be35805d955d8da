/*
 * Builds four popups for the notes screen: a folder list, a tag list and a color grid that filter
 * notes, plus a per-note menu. Folder, tag and color picks push a filter into the notes activity
 * and call refresh on it. The menu acts on the note set through setVSmartNoteItem, which duplicate
 * and delete both read. The folder and tag lists start empty and are filled later through the
 * refresh methods. Those methods also re-apply the scroll height cap. The color grid shares one
 * list of items between its adapter and its listeners, so selection changes show up after
 * notifyDataSetChanged.
 */
package org.velvalio.vibereader.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.model.VSmartUserNote;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeVSmartNoteFolder;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VibeVSmartNoteFolderListAdapter;
import org.velvalio.vibereader.view.adapter.VibeVSmartNoteTagListAdapter;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

public class VibeVSmartNoteQuickActionHandler implements QuickAction.OnActionItemClickListener {

	public QuickAction mTagsQuickAction;
	public QuickAction mFoldersQuickAction;
	public QuickAction mColorsQuickAction;
	public QuickAction mMenuQuickAction;
	
	/**
	 * Menu ids are in the 100s and color ids in the 200s. Only menu ids reach onItemClick, since
	 * only the menu popup registers this listener.
	 */
	private static final int NOTE_MENU_DUPLICATE = 100;
	private static final int NOTE_MENU_SHARE = 101;
	private static final int NOTE_MENU_DELETE = 102;
	
	private static final int NOTE_COLOR_1 = 201;
	private static final int NOTE_COLOR_2 = 202;
	private static final int NOTE_COLOR_3 = 203;
	private static final int NOTE_COLOR_4 = 204;
	private static final int NOTE_COLOR_5 = 205;
	private static final int NOTE_COLOR_6 = 206;
	
	private Context mContext;
	private VibeVSmartNoteFolderListAdapter mFolderAdapter;
	private VibeVSmartNoteTagListAdapter mTagAdapter;
	private ScrollView mTagScrollView;
	private ScrollView mFolderScrollView;
	private VSmartUserNote mVSmartNote;
	private VibeVSmartNoteActivity mActivity;
	
	/**
	 * The context must be the notes activity itself, or the cast throws ClassCastException. The
	 * colors popup reads the activity's current color filter while it is built here.
	 */
	public VibeVSmartNoteQuickActionHandler(Context context) {
		mContext = context;
		mActivity = (VibeVSmartNoteActivity) mContext;
		
		setupFoldersQuickAction();
		setupTagsQuickAction();
		setupColorsQuickAction();
		setupMenuQuickAction();
	}
	
	private void setupFoldersQuickAction() {
		// The folder list starts empty. Folders arrive later through refreshFolderQuickAction,
		// which swaps them into the same adapter.
		ArrayList<VibeVSmartNoteFolder> vibeVSmartNoteFolders = new ArrayList<VibeVSmartNoteFolder>();
		
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.quick_action_folder_list,
				null);
		
		mFolderScrollView = (ScrollView) popupView.findViewById(R.id.quick_action_folder_scrollview);
		
		// The scroll view must be looked up before this call, because the height rule writes its
		// layout params.
		setupFolderScrollView(vibeVSmartNoteFolders);

		ListView folderLV = (ListView) popupView
				.findViewById(R.id.quick_action_folder_listview);
		
		mFolderAdapter = new VibeVSmartNoteFolderListAdapter(
				mContext, vibeVSmartNoteFolders);
		folderLV.setAdapter(mFolderAdapter);
		
		// Enable Single Selection Logic
		folderLV.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Every folder is cleared first, so only the clicked one ends up selected.
						for(int ctr = 0; ctr < parent.getCount(); ctr++) {
							VibeVSmartNoteFolder folder = (VibeVSmartNoteFolder) parent.getItemAtPosition(ctr);
							
							folder.setSelected(false);
						}
						
						VibeVSmartNoteFolder folder = (VibeVSmartNoteFolder) parent.getItemAtPosition(position);
						folder.setSelected(true);
						mFolderAdapter.notifyDataSetChanged();
						
						// The activity filters by the folder's name, then reloads its notes.
						mActivity.setFolderFilter(folder.getFolderName());
						mActivity.refresh();
					}
				});

		mFoldersQuickAction = new QuickAction(mContext, 1,
				R.layout.popup_note_menu, true);
		
		mFoldersQuickAction.addQuickDialog(popupView);
	}
	
	private void setupFolderScrollView(ArrayList<VibeVSmartNoteFolder> vibeVSmartNoteFolders) {
		
		LinearLayout.LayoutParams params;
		
		// Cap the height once there are more than 5 folders
		if(vibeVSmartNoteFolders.size() > 5) {
			// For example, 6 folders fix the height at 225 dp converted to pixels, so the list
			// scrolls. 5 folders let it wrap to its content.
			int pixels = VibeGUIUtility.getPXfromDP(mContext, 225);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, pixels);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		mFolderScrollView.setLayoutParams(params);
	}
	
	public void refreshFolderQuickAction(ArrayList<VibeVSmartNoteFolder> vibeVSmartNoteFolders) {
		// The adapter takes the new list and redraws. The height rule then runs again, so the cap
		// follows the new folder count.
		mFolderAdapter.setFolders(vibeVSmartNoteFolders);
		mFolderAdapter.notifyDataSetChanged();
		
		setupFolderScrollView(vibeVSmartNoteFolders);
	}

	private void setupTagsQuickAction() {
		ArrayList<String> vibeVSmartNoteTags = new ArrayList<String>();
		
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.quick_action_tag_list,
				null);
		mTagScrollView = (ScrollView) popupView.findViewById(R.id.quick_action_tag_scrollview);

		setupTagScrollView(vibeVSmartNoteTags);
		
		ListView tagLV = (ListView) popupView
				.findViewById(R.id.quick_action_tag_listview);
		
		mTagAdapter = new VibeVSmartNoteTagListAdapter(
				mContext, vibeVSmartNoteTags);
		tagLV.setAdapter(mTagAdapter);
		
		tagLV.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Unlike folders, tag clicks mark nothing as selected. They only pass the
						// tag to the activity filter and reload.
						String tag = (String) parent.getItemAtPosition(position);
						mActivity.setTagFilter(tag);
						mActivity.refresh();
					}
				});

		mTagsQuickAction = new QuickAction(mContext, 1,
				R.layout.popup_note_menu, true);
		
		mTagsQuickAction.addQuickDialog(popupView);
	}
	
	private void setupTagScrollView(ArrayList<String> vibeVSmartNoteTags) {
		LinearLayout.LayoutParams params;
		
		// Same rule as folders: above 5 tags, the list is held at 225 dp and scrolls.
		if(vibeVSmartNoteTags.size() > 5) {
			int pixels = VibeGUIUtility.getPXfromDP(mContext, 225);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, pixels);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		mTagScrollView.setLayoutParams(params);
	}
	
	/**
	 * The height rule is re-run here so the cap follows the new tag count.
	 */
	public void refreshTagQuickAction(ArrayList<String> vibeVSmartNoteTags) {
		mTagAdapter.setTags(vibeVSmartNoteTags);
		mTagAdapter.notifyDataSetChanged();
		
		setupTagScrollView(vibeVSmartNoteTags);
	}
	
	private void setupColorsQuickAction() {
		ActionItem item1 = new ActionItem(NOTE_COLOR_1, mContext
				.getResources().getDrawable(R.drawable.btn_notes_color_1));
		ActionItem item2 = new ActionItem(NOTE_COLOR_2, mContext
				.getResources().getDrawable(R.drawable.btn_notes_color_2));
		ActionItem item3 = new ActionItem(NOTE_COLOR_3, mContext
				.getResources().getDrawable(R.drawable.btn_notes_color_3));
		ActionItem item4 = new ActionItem(NOTE_COLOR_4, mContext
				.getResources().getDrawable(R.drawable.btn_notes_color_4));
		ActionItem item5 = new ActionItem(NOTE_COLOR_5, mContext
				.getResources().getDrawable(R.drawable.btn_notes_color_5));
		ActionItem item6 = new ActionItem(NOTE_COLOR_6, mContext
				.getResources().getDrawable(R.drawable.btn_notes_color_6));

		// All colors start unselected. The block near the end selects the one matching the
		// activity's current filter.
		item1.setSelected(false);
		item2.setSelected(false);
		item3.setSelected(false);
		item4.setSelected(false);
		item5.setSelected(false);
		item6.setSelected(false);
		
		// actions and colors are parallel lists, so index i of one pairs with index i of the
		// other. A grid position therefore picks both the cell and its color. Adding a color means
		// adding to both lists in the same order.
		final ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
		
		actions.add(item1);
		actions.add(item2);
		actions.add(item3);
		actions.add(item4);
		actions.add(item5);
		actions.add(item6);
		
		final ArrayList<Integer> colors = new ArrayList<Integer>();
		
		colors.add(mContext.getResources().getColor(R.color.note_1));
		colors.add(mContext.getResources().getColor(R.color.note_2));
		colors.add(mContext.getResources().getColor(R.color.note_3));
		colors.add(mContext.getResources().getColor(R.color.note_4));
		colors.add(mContext.getResources().getColor(R.color.note_5));
		colors.add(mContext.getResources().getColor(R.color.note_6));

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.quick_action_note_colors_grid, null);
		
		GridView colorsGridView = (GridView) popupView.findViewById(R.id.quick_action_note_colors_gridview);
		final Button allColors = (Button) popupView.findViewById(R.id.quick_action_note_colors_all_btn);
		
		final NoteColorsQuickActionAdapter adapter = new NoteColorsQuickActionAdapter(actions);
		
		colorsGridView.setAdapter(adapter);
		// Six cells in three columns give two rows.
		colorsGridView.setNumColumns(3);
		
		colorsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// Picking a color turns the all-colors button black. It then clears every cell and
				// selects the clicked one, so only one color is selected at a time.
				allColors.setTextColor(mContext.getResources().getColor(R.color.color_black));
				
				for(int ctr = 0; ctr < actions.size(); ctr++) {
					ActionItem action = actions.get(ctr);
					
					action.setSelected(false);
				}
				
				ActionItem action = actions.get(position);
				action.setSelected(true);
				
				adapter.notifyDataSetChanged();
				// The color at the same position becomes the activity's filter. For example, the
				// third cell sets the note_3 color.
				mActivity.setColorFilter(colors.get(position));
				mActivity.refresh();
			}
		});
		
		allColors.setTypeface(VibeFont.getBoldTypeFace(mContext));
		allColors.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				for(int ctr = 0; ctr < actions.size(); ctr++) {
					ActionItem action = actions.get(ctr);
					
					action.setSelected(false);
				}
				
				adapter.notifyDataSetChanged();
				// A filter of 0 means no color is chosen. The button turns light blue to mark that
				// state.
				mActivity.setColorFilter(0);
				mActivity.refresh();
				allColors.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
			}
		});
		
		// The starting state mirrors the activity's filter. A value of 0 highlights the all-colors
		// button. Any other value is compared with the six colors, and the cell with the same
		// value is selected. A value matching none leaves every cell unselected and the button
		// black.
		if(mActivity.getColorFilter() == 0) {
			allColors.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
			
			for(int ctr = 0; ctr < actions.size(); ctr++) {
				ActionItem action = actions.get(ctr);
				
				action.setSelected(false);
			}
		} else {
			allColors.setTextColor(mContext.getResources().getColor(R.color.color_black));
			
			for(int ctr = 0; ctr < actions.size(); ctr++) {
				ActionItem action = actions.get(ctr);
				
				action.setSelected(false);
			}
			
			for(int ctr = 0; ctr < colors.size(); ctr++) {
				if(colors.get(ctr) == mActivity.getColorFilter()) {
					ActionItem action = actions.get(ctr);
					action.setSelected(true);
				}
			}
		}

		mColorsQuickAction = new QuickAction(mContext, 1,
				R.layout.popup_note_menu, true);
		
		// The grid is added as the popup's dialog content, so its clicks go through the grid and
		// button listeners rather than onItemClick.
		mColorsQuickAction.addQuickDialog(popupView);
	}
	
	private void setupMenuQuickAction() {
		ActionItem item1 = new ActionItem(NOTE_MENU_DUPLICATE, mContext.getString(R.string.button_duplicate));
		ActionItem item2 = new ActionItem(NOTE_MENU_SHARE, mContext.getString(R.string.button_share));
		ActionItem item3 = new ActionItem(NOTE_MENU_DELETE, mContext.getString(R.string.button_delete));
		
		item1.setSticky(false);
		item2.setSticky(false);
		item3.setSticky(false);

		mMenuQuickAction = new QuickAction(mContext,
				1, R.layout.popup_note_menu, true);
		
		mMenuQuickAction.addActionItem(item1, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(item2, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(item3, R.layout.action_item_vertical_3);
		
		// Only this popup sends its clicks to onItemClick.
		mMenuQuickAction.setOnActionItemClickListener(this);
	}

	/**
	 * Sets the note that the menu acts on. It must be called before the menu is used, since
	 * duplicate and delete both read this field.
	 */
	public void setVSmartNoteItem(VSmartUserNote vsmartNote) {
		mVSmartNote = vsmartNote;
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		
		switch (actionId) {
		case NOTE_MENU_DUPLICATE: // Duplicate Note
			mActivity.showAddNoteDialog(mVSmartNote, true);
			break;
		case NOTE_MENU_SHARE: // Share Note
			break;
		case NOTE_MENU_DELETE: { // Delete Note
			
			final VibeDialog dialog = new VibeDialog(mContext);
			dialog.setTitleText(mContext.getResources().getString(R.string.button_delete));
	        // The message ends with the note's title in quotes. A note titled Groceries gives the
	        // delete message followed by "Groceries"?.
	        dialog.setMessageText(mContext.getResources().getString(R.string.msg_delete_note) + " \"" + mVSmartNote.getTitle() + "\"?");
	        dialog.setNegativeBtn(mContext.getResources().getString(R.string.button_no), new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	            }
	        });
	        dialog.setPositiveBtn(mContext.getResources().getString(R.string.button_yes), new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	// Deletion happens only on Yes. The field is read when the button is pressed,
	            	// so the note set at that moment is deleted. The list is then reloaded before
	            	// the dialog closes.
	            	mActivity.deleteNote(mVSmartNote);
	            	mActivity.refresh();
	                dialog.dismiss();
	            }
	        });
	        dialog.show();
			break;
		}
		}
	}
	
	/**
	 * Grid adapter over the same actions list that the listeners change, so notifyDataSetChanged
	 * is enough to redraw the selection.
	 */
	private class NoteColorsQuickActionAdapter extends BaseAdapter {
		
		private ArrayList<ActionItem> mActions;
	
		public NoteColorsQuickActionAdapter(ArrayList<ActionItem> actions) {
			mActions = actions;
		}

		@Override
		public int getCount() {
			
			return mActions.size();
		}

		@Override
		public ActionItem getItem(int position) {
			
			return mActions.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// An offered recycled row is reused as it is. A new row is inflated only when none is
			// offered.
			View row = convertView;
			
			// Inflate the layout
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.quick_action_note_colors_grid_item, null);
			}

			// Show the color icon and focus it when selected
			ImageView colorView = (ImageView) row.findViewById(R.id.color_icon);
			
			colorView.setBackgroundDrawable(mActions.get(position).getIcon());
			
			if(mActions.get(position).isSelected()) {
				// Focus marks the selected cell: only a selected item's icon becomes focusable and
				// requests focus.
				colorView.setFocusable(true);
				colorView.setFocusableInTouchMode(true);
				colorView.requestFocus();
			} else {
				// Unselected cells are made non-focusable, so a recycled row does not keep focus
				// from a cell that was selected before.
				colorView.setFocusable(false);
				colorView.setFocusableInTouchMode(false);
			}

			return row;
		}

	}
}
