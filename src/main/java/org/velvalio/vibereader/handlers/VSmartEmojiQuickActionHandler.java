/*
 * Builds four popup panels for the note screen and ties each one to the hosting note activity: a
 * folder list, a tag list, a six-color grid and a duplicate/share/delete menu. The constructor
 * builds all four at once, so callers can show the public popups straight away. Fresh folder and
 * tag lists are pushed in later through the two refresh methods. Folder, tag and color choices
 * each write a filter into the activity and then call its refresh. The menu acts on the note last
 * passed to setVSmartNoteItem, and the context must be the note activity itself, since it is cast
 * and kept as both.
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

public class VSmartEmojiQuickActionHandler implements QuickAction.OnActionItemClickListener{
	
	//folders
	public QuickAction mFoldersQuickAction;
	//tags
	public QuickAction mTagsQuickAction;
	//colors
	public QuickAction mColorsQuickAction;
	//menu
	public QuickAction mMenuQuickAction;
	/**
	 * Same object as mActivity, kept as a Context for resources, inflaters and dialogs.
	 */
	private Context mContext;
	private VibeVSmartNoteFolderListAdapter mFolderAdapter;
	private VibeVSmartNoteTagListAdapter mTagAdapter;

	
	/**
	 * Menu action ids; onItemClick switches on these, so they must differ from each other. The
	 * color ids are only attached to grid items and are not read back in this class, because grid
	 * clicks are resolved by position.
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
	private VibeVSmartNoteActivity mActivity;
	/**
	 * Note the menu acts on; it must be set through setVSmartNoteItem before the menu is shown,
	 * otherwise duplicate passes null and delete fails reading the title.
	 */
	private VSmartUserNote mVSmartNote;
	/**
	 * Resized by the setup*ScrollView methods whenever the list content changes.
	 */
	private ScrollView mFolderScrollView;
	private ScrollView mTagScrollView;

	/**
	 * Builds all four popups up front; the cast throws ClassCastException if the context is not a
	 * VibeVSmartNoteActivity.
	 */
	public VSmartEmojiQuickActionHandler(Context context){
		mContext = context;
		mActivity = ((VibeVSmartNoteActivity) mContext);
		setupFoldersQuickAction();
		setupTagsQuickAction();
		setupColorsQuickAction();
		setupMenuQuickAction();
	}

	/**
	 * Builds the folder popup around an empty list; real folders arrive later through
	 * refreshFolderQuickAction, which feeds this same adapter.
	 */
	private void setupFoldersQuickAction() {
		
		ArrayList<VibeVSmartNoteFolder> folders = new ArrayList<VibeVSmartNoteFolder>();
		LayoutInflater inflater 	= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView 			= inflater.inflate(R.layout.quick_action_folder_list, null);
		// make the view
		mFolderScrollView = (ScrollView) customView.findViewById(R.id.quick_action_folder_scrollview);
		// Must run after mFolderScrollView is assigned above; with the list still empty it sets
		// wrap-content height.
		setupFolderScrollView(folders);
		
		// populate the views
		ListView folderList = (ListView) customView.findViewById(R.id.quick_action_folder_listview);
		mFolderAdapter = new VibeVSmartNoteFolderListAdapter(mContext, folders);
		folderList.setAdapter(mFolderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// unselect
				for (int i = 0; i < parent.getCount(); i++){
					// Clears the flag on every folder first, so at most one folder is marked
					// selected after the click.
					VibeVSmartNoteFolder folder = (VibeVSmartNoteFolder) parent.getItemAtPosition(i);
					folder.setSelected(false);
				}
				
				// select
				VibeVSmartNoteFolder noteFolder = (VibeVSmartNoteFolder) parent.getItemAtPosition(position);
				noteFolder.setSelected(true);
				
				// Redraws the rows so the new selection mark shows.
				mFolderAdapter.notifyDataSetChanged();
				
				// The filter is the folder's name, not an id; refresh then reloads the activity's
				// notes with it.
				mActivity.setFolderFilter(noteFolder.getFolderName());
				mActivity.refresh();
			}
		});
		// setup quick display
		mFoldersQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
		// The inflated list view becomes the popup's content in place of action items.
		mFoldersQuickAction.addQuickDialog(customView);
	}

	/**
	 * based on amount of folders size the scrollview
	 * @param folders
	 */
	private void setupFolderScrollView(	ArrayList<VibeVSmartNoteFolder> folders) {
		// Example: 6 folders exceed 5, so the scroll view gets a fixed 225 dp height converted to
		// pixels and the list scrolls inside it; 5 or fewer, including none, let it wrap its
		// content.
		LinearLayout.LayoutParams lp = null;
		if(folders.size() > 5){
			// add height
			
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, VibeGUIUtility.getPXfromDP(mContext, 225));
		}else{
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		mFolderScrollView.setLayoutParams(lp);
	}

	/**
	 * Replaces the adapter's data, redraws it and resizes the scroll view, so the popup height
	 * follows the new count.
	 */
	public void refreshFolderQuickAction(ArrayList<VibeVSmartNoteFolder> folders){
		mFolderAdapter.setFolders(folders);
		mFolderAdapter.notifyDataSetChanged();
		setupFolderScrollView(folders);
	}
	
	/**
	 * Built like the folder popup, but tag rows keep no selection state; a click only applies that
	 * tag as the filter.
	 */
	private void setupTagsQuickAction() {
		
		ArrayList<String> tags = new ArrayList<String>();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.quick_action_tag_list, null);
		// make the view
		mTagScrollView = (ScrollView) customView.findViewById(R.id.quick_action_tag_scrollview);
		setupTagScrollView(tags);
		ListView tagList = (ListView) customView.findViewById(R.id.quick_action_tag_listview);
		mTagAdapter = new VibeVSmartNoteTagListAdapter(mContext, tags);
		tagList.setAdapter(mTagAdapter);
		tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Items are plain strings, the same values handed to refreshTagQuickAction.
				String selectedTag = (String) parent.getItemAtPosition(position);
				mActivity.setTagFilter(selectedTag);
				mActivity.refresh();
			}
		});
		// setup quick display
		mTagsQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
		mTagsQuickAction.addQuickDialog(customView);
	}
	
	/**
	 * based on amount of tags size the scrollview
	 * @param tags
	 */
	private void setupTagScrollView(ArrayList<String> tags) {
		// Same rule as for folders: more than 5 tags gives a 225 dp scrolling box, otherwise wrap
		// content.
		LinearLayout.LayoutParams lp = null;
		if(tags.size() > 5){
			// add height
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, VibeGUIUtility.getPXfromDP(mContext, 225));
		}else{
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		mTagScrollView.setLayoutParams(lp);
	}
	
	/**
	 * Swaps in the new tag list and resizes the box for its count.
	 */
	public void refreshTagQuickAction(ArrayList<String> tags){
		mTagAdapter.setTags(tags);
		mTagAdapter.notifyDataSetChanged();
		setupTagScrollView(tags);
	}
	
	/**
	 * Builds a 3-column grid of six swatches plus an all-colors button. Grid position i links the
	 * swatch in actions to the color value in colors, so both lists must be filled in the same
	 * order.
	 */
	private void setupColorsQuickAction() {
		
		
		// configure colors
		ActionItem color1 = new ActionItem(NOTE_COLOR_1, mContext.getResources().getDrawable(R.drawable.btn_notes_color_1));
		ActionItem color2 = new ActionItem(NOTE_COLOR_2, mContext.getResources().getDrawable(R.drawable.btn_notes_color_2));
		ActionItem color3 = new ActionItem(NOTE_COLOR_3, mContext.getResources().getDrawable(R.drawable.btn_notes_color_3));
		ActionItem color4 = new ActionItem(NOTE_COLOR_4, mContext.getResources().getDrawable(R.drawable.btn_notes_color_4));
		ActionItem color5 = new ActionItem(NOTE_COLOR_5, mContext.getResources().getDrawable(R.drawable.btn_notes_color_5));
		ActionItem color6 = new ActionItem(NOTE_COLOR_6, mContext.getResources().getDrawable(R.drawable.btn_notes_color_6));
		
		// All swatches start unselected; the real selection is applied further down from the
		// activity's current filter.
		color1.setSelected(false);
		color2.setSelected(false);
		color3.setSelected(false);
		color4.setSelected(false);
		color5.setSelected(false);
		color6.setSelected(false);
		
		final ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
		actions.add(color1);
		actions.add(color2);
		actions.add(color3);
		actions.add(color4);
		actions.add(color5);
		actions.add(color6);
		
		// Color values read from resources and index-matched to the swatches: a click at grid
		// position 2 applies colors.get(2), the note_3 color.
		final ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(mContext.getResources().getColor(R.color.note_1));
		colors.add(mContext.getResources().getColor(R.color.note_2));
		colors.add(mContext.getResources().getColor(R.color.note_3));
		colors.add(mContext.getResources().getColor(R.color.note_4));
		colors.add(mContext.getResources().getColor(R.color.note_5));
		colors.add(mContext.getResources().getColor(R.color.note_6));
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.quick_action_note_colors_grid, null);
		GridView colorsGrid = (GridView) customView.findViewById(R.id.quick_action_note_colors_gridview);
		final Button allColors = (Button) customView.findViewById(R.id.quick_action_note_colors_all_btn);
		// The adapter holds this same list, so selection changes made by the listeners show after
		// notifyDataSetChanged.
		final NoteColorsQuickActionAdapter adapter = new NoteColorsQuickActionAdapter(actions);
		colorsGrid.setAdapter(adapter);
		colorsGrid.setNumColumns(3);
		colorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a swatch turns the all-colors button back to black, since a single color
				// is now the filter.
				allColors.setTextColor(mContext.getResources().getColor(R.color.color_black));
				// Clearing all and then setting one keeps exactly one swatch selected.
				for(int i=0; i<actions.size(); i++){
					(actions.get(i)).setSelected(false);
				}
				// select
				(actions.get(position)).setSelected(true);
				adapter.notifyDataSetChanged();
				
				// The filter value is the resolved color int, the same value the preselection
				// check below compares against.
				int thisColor = colors.get(position);
				
				mActivity.setColorFilter(thisColor);
				mActivity.refresh();
			}
		});
		
		allColors.setTypeface(VibeFont.getBoldTypeFace(mContext));
		allColors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing all colors clears every swatch and sets the filter to 0, the value the
				// check below treats as no color filter; the button turns light blue to mark that
				// state.
				for(int i=0; i<actions.size(); i++){
					(actions.get(i)).setSelected(false);
				}
				adapter.notifyDataSetChanged();
				
				mActivity.setColorFilter(0);
				mActivity.refresh();
				
				allColors.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
				
			}
		});
		
		// Preselection is read once, from the activity's filter at construction. A filter of 0
		// lights the all-colors button; any other value selects the swatch whose color equals it.
		// A value that matches no swatch leaves none selected.
		if(mActivity.getColorFilter()==0){
			allColors.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
			for(int i=0; i<actions.size(); i++){
				(actions.get(i)).setSelected(false);
			}
		}else{
			allColors.setTextColor(mContext.getResources().getColor(R.color.color_black));
			for(int i=0; i<actions.size(); i++){
				(actions.get(i)).setSelected(false);
			}
			for(int i=0; i<colors.size(); i++){
				if(colors.get(i) == mActivity.getColorFilter()){
					(actions.get(i)).setSelected(true);
				}
			}
		}
		
		// setup quick display
		mColorsQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
		mColorsQuickAction.addQuickDialog(customView);
	}
	
	/**
	 * Three text items in a vertical popup; their clicks come back to onItemClick below with these
	 * ids.
	 */
	private void setupMenuQuickAction() {

		final ActionItem duplicateItem = new ActionItem(NOTE_MENU_DUPLICATE, mContext.getString(R.string.button_duplicate));
		final ActionItem shareItem = new ActionItem(NOTE_MENU_SHARE, mContext.getString(R.string.button_share));
		final ActionItem deleteItem = new ActionItem(NOTE_MENU_DELETE, mContext.getString(R.string.button_delete));
		
		duplicateItem.setSticky(false);
		shareItem.setSticky(false);
		deleteItem.setSticky(false);
		
		mMenuQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
		mMenuQuickAction.addActionItem(duplicateItem, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(shareItem, R.layout.action_item_vertical_3);
		mMenuQuickAction.addActionItem(deleteItem, R.layout.action_item_vertical_3);
		
		//setup the action item click listener
		mMenuQuickAction.setOnActionItemClickListener(VSmartEmojiQuickActionHandler.this);
	}
	
	/**
	 * Sets the note the menu acts on; call it before showing mMenuQuickAction.
	 */
	public void setVSmartNoteItem(VSmartUserNote vsmartNote){
		mVSmartNote = vsmartNote;
	}
	
	/**
	 * Dispatches on the action id alone, so the source popup and the position are not used.
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {	
		switch (actionId) {
		case NOTE_MENU_DUPLICATE:
			mActivity.showAddNoteDialog(mVSmartNote, true);
			break;
		case NOTE_MENU_SHARE:
			break;
		case NOTE_MENU_DELETE:
			// Delete first asks for confirmation, with the note title quoted at the end of the
			// message, as in the msg_delete_note text followed by "Groceries"?.
			final VibeDialog dialog = new VibeDialog(mContext);
			dialog.setTitleText(mContext.getResources().getString(R.string.button_delete));
			String msg = mContext.getResources().getString(R.string.msg_delete_note) +  " \"" + mVSmartNote.getTitle() + "\"?";
			dialog.setMessageText(msg);
			dialog.setNegativeBtn(mContext.getResources().getString(R.string.button_no), new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Yes refreshes the activity before closing the dialog; No only closes it.
			dialog.setPositiveBtn(mContext.getResources().getString(R.string.button_yes), new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					mActivity.refresh();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Grid adapter over the swatch list shared with setupColorsQuickAction.
	 */
	private class NoteColorsQuickActionAdapter extends BaseAdapter{
		
		/**
		 * The initial empty list is replaced by the constructor's argument.
		 */
		private ArrayList<ActionItem> mActions = new ArrayList<ActionItem>();
		
		public NoteColorsQuickActionAdapter(ArrayList<ActionItem> actions){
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
			// Every item reports id 0; the grid's click listener uses position instead.
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled cell when one is given and inflates a new one only when none is
			// available.
			if(view == null){
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.quick_action_note_colors_grid_item, null);
			}
			ImageView icon = (ImageView) view.findViewById(R.id.color_icon);
			icon.setBackgroundDrawable(mActions.get(pos).getIcon());
			
			// Selection is shown through focus: the selected swatch becomes focusable and requests
			// focus, while the others are made non-focusable, so only the selected one can hold
			// it.
			if(mActions.get(pos).isSelected()){
				icon.setFocusable(true);
				icon.setFocusableInTouchMode(true);
				icon.requestFocus();
			}
			else{
				icon.setFocusable(false);
				icon.setFocusableInTouchMode(false);
			}
			
			return view;
		}
		
	}
}
