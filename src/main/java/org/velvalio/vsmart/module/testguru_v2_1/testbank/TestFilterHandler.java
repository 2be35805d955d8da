/*
 * Drives two sliding drawers over a test list: a filter drawer with five groups of checkable
 * options, and a sort drawer with a grid of sort options plus an oldest-first toggle. The
 * constructor wires the views. The public setters then fill each filter group with an "all" entry
 * of id 0, followed by one checked entry per source item. Apply buttons snapshot the current
 * choices into JSON (mFilterData, mSortData) and pass them to the TestFilterListener. Cancel
 * buttons close the drawer, rebuild the on-screen state from the last snapshot and report that
 * snapshot again, so unapplied edits are dropped.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.FilterItem;
import org.velvalio.vibereader.model.SortItem;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeSlidingDrawer;
import org.velvalio.vibereader.view.adapter.FilterItemAdapter;
import org.velvalio.vibereader.view.adapter.SortItemAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionProperty;

import symevia.helper.httpclienthelper.ToastHandler;

/**
 * One onClick handles the apply and cancel buttons of both drawers and the clear-sort button,
 * dispatching on the clicked view's id.
 */
public class TestFilterHandler implements View.OnClickListener {
	/*
	 * {"test_categories":[],"test_types":[],"test_result_types":[],"difficulty_levels":[],"learning_skills":[]}
	 */
	private JSONObject mFilterData = new JSONObject();
	/**
	 * Snapshot written by saveSortData with keys "oldest" and "sort_options". It starts as an
	 * empty object, so restoreSortOptions finds no "oldest" key until the first sort apply and
	 * changes nothing.
	 */
	private JSONObject mSortData = new JSONObject();
	
	/**
	 * Tracks the view-by toggle live. It only reaches mSortData when saveSortData runs, which is
	 * what lets cancel roll it back.
	 */
	private boolean mOldestOrder = false;

	/* State variables */
	private boolean isFiltered = false;
	/**
	 * Only the public setter changes this value; no drawer action in this class touches it.
	 */
	private boolean isSorted = false;
	
	
	private Context mContext;
	private View mView;
	private VibeSlidingDrawer mFilterDrawer, mSortDrawer;
	private TestFilterListener mListener;

	/**
	 * Source lists passed in or replaced by the setters. The FilterItem lists below are built from
	 * them, but only when a setter runs, not in the constructor.
	 */
	private ArrayList<TextAndID> mTestCategories, mTestTypes, mResultTypes;
	/**
	 * Difficulty levels and learning skills use the question-property type, but they are turned
	 * into FilterItems the same way as the text-and-id lists.
	 */
	private ArrayList<TestGuruQuestionProperty> mDiffLevels, mlearnSkills;
	/**
	 * The caller's list is held by reference and edited in place: restoreSortOptions clears and
	 * refills it, and onSort hands this same list back to the listener.
	 */
	private ArrayList<SortItem> mSortOptions;

	/**
	 * Model lists behind the five filter grids. After any reset, index 0 is the "all" entry with
	 * id 0, and the restore logic treats index 0 that way.
	 */
	private ArrayList<FilterItem> mFilterTestCategories, mFilterTestTypes,
			mFilterTestResultTypes, mFilterDifficultyLevel, mFilterLearningSkills;
	private FilterItemAdapter mFilterTCategoryAdapter, mFilterTTypesAdapter,
			mFilterTResultTypesAdapter, mFilterQDiffLevelAdapter,
			mFilterQLearnSkillAdapter;
	private SortItemAdapter mSortAdapter;

	/**
	 * The views are looked up and wired at the end of construction, so the filter setters may be
	 * called on the instance right after it is built.
	 */
	public TestFilterHandler(View view, Context context,
			TestFilterListener listener,
			ArrayList<TextAndID> testCategories,
			ArrayList<TextAndID> testTypes, 
			ArrayList<TextAndID> resultTypes,
			ArrayList<TestGuruQuestionProperty> diffLevels, 
			ArrayList<TestGuruQuestionProperty> learnSkills,
			ArrayList<SortItem> sortOptions) {
		mView = view;
		mContext = context;
		mListener = listener;
		mTestCategories = testCategories;
		mTestTypes = testTypes;
		mResultTypes = resultTypes;
		mDiffLevels = diffLevels;
		mlearnSkills = learnSkills;
		mSortOptions = sortOptions;
		setupViews();
	}
	
	public void setupViews() {
		int screenWidth = VibeGUIUtility.getScreenWidth(mContext);
		// Integer division gives whole columns of at least 250dp. For example, a 1080px-wide
		// screen at density 3 gives 1080 / 750 = 1 column, and a screen narrower than 250dp gives
		// 0.
		int gridColumns = screenWidth / VibeGUIUtility.getPXfromDP(mContext, 250);
		setupFilterDrawer(gridColumns);
		setupSortDrawer(gridColumns);
	}

	private void setupFilterDrawer(int gridColumns) {
		// Creates fresh, empty model lists and binds each one to its adapter. The setters later
		// fill these same list objects, so the adapters must keep these references.
		mFilterDrawer = (VibeSlidingDrawer) mView.findViewById(R.id.filter_drawer);

		mFilterTestCategories = new ArrayList<FilterItem>();
		mFilterTestTypes = new ArrayList<FilterItem>();
		mFilterTestResultTypes = new ArrayList<FilterItem>();
		mFilterDifficultyLevel = new ArrayList<FilterItem>();
		mFilterLearningSkills = new ArrayList<FilterItem>();

		// Test Category Filter
		LinearLayout groupTestCategory = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_test_category);
		TextView title = (TextView) groupTestCategory.findViewById(R.id.option_text);
		title.setTypeface(VibeFont.getBoldTypeFace(mContext));
		title.setText(mContext.getString(R.string.label_category));
		
		mFilterTCategoryAdapter = new FilterItemAdapter(mContext, mFilterTestCategories);
		GridView tCategoryGridView = (GridView) groupTestCategory.findViewById(R.id.option_text_gridview);
		tCategoryGridView.setAdapter(mFilterTCategoryAdapter);
		tCategoryGridView.setNumColumns(gridColumns);
		
		// Test Question Difficulty Level Filter
		LinearLayout groupDiffLevel = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_difficulty_level);
		TextView title2 = (TextView) groupDiffLevel.findViewById(R.id.option_text);
		title2.setTypeface(VibeFont.getBoldTypeFace(mContext));
		title2.setText(mContext.getString(R.string.label_diffculty_level));
		
		mFilterQDiffLevelAdapter = new FilterItemAdapter(mContext, mFilterDifficultyLevel);
		GridView qDiffLevelGridView = (GridView) groupDiffLevel.findViewById(R.id.option_text_gridview);
		qDiffLevelGridView.setAdapter(mFilterQDiffLevelAdapter);
		qDiffLevelGridView.setNumColumns(gridColumns);
		
		// Test Question Learning Skills Filter
		LinearLayout groupLearnSkills = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_learning_skills);
		TextView title3 = (TextView) groupLearnSkills.findViewById(R.id.option_text);
		title3.setTypeface(VibeFont.getBoldTypeFace(mContext));
		title3.setText(mContext.getString(R.string.label_learning_skilll));
		
		mFilterQLearnSkillAdapter = new FilterItemAdapter(mContext, mFilterLearningSkills);
		GridView qLearnSkillGridView = (GridView) groupLearnSkills.findViewById(R.id.option_text_gridview);
		qLearnSkillGridView.setAdapter(mFilterQLearnSkillAdapter);
		qLearnSkillGridView.setNumColumns(gridColumns);
		
		// Test Filter Test Types
		LinearLayout groupTestTypes = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_test_type);
		TextView title4 = (TextView) groupTestTypes.findViewById(R.id.option_text);
		title4.setTypeface(VibeFont.getBoldTypeFace(mContext));
		title4.setText(mContext.getString(R.string.label_test_type));

		mFilterTTypesAdapter = new FilterItemAdapter(mContext, mFilterTestTypes);
		GridView tTypeGridView = (GridView) groupTestTypes.findViewById(R.id.option_text_gridview);
		tTypeGridView.setAdapter(mFilterTTypesAdapter);
		tTypeGridView.setNumColumns(gridColumns);
		
		// Test Filter Result Types
		LinearLayout groupResultTypes = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_result_type);
		TextView title5 = (TextView) groupResultTypes.findViewById(R.id.option_text);
		title5.setTypeface(VibeFont.getBoldTypeFace(mContext));
		title5.setText(mContext.getString(R.string.label_result_type));
		
		mFilterTResultTypesAdapter = new FilterItemAdapter(mContext, mFilterTestResultTypes);
		GridView tResultTypesGridView = (GridView) groupResultTypes.findViewById(R.id.option_text_gridview);
		tResultTypesGridView.setAdapter(mFilterTResultTypesAdapter);
		tResultTypesGridView.setNumColumns(gridColumns);
		
		// Both buttons share this class's onClick and are told apart there by view id.
		Button btnApply = (Button) mFilterDrawer.findViewById(R.id.filter_btn_apply);
		Button btnCancel = (Button)mFilterDrawer.findViewById(R.id.filter_btn_cancel);
		btnApply.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnCancel.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void setupSortDrawer(int gridColumns) {
		mSortDrawer = (VibeSlidingDrawer) mView.findViewById(R.id.sort_drawer);

		TextView sortTitle = (TextView)mSortDrawer.findViewById(R.id.sort_by_text);
		sortTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

		mSortAdapter = new SortItemAdapter(mContext, mSortOptions);
		GridView sortByGridview = (GridView) mSortDrawer.findViewById(R.id.sort_by_options_gridview);
		sortByGridview.setAdapter(mSortAdapter);
		sortByGridview.setNumColumns(gridColumns);
		sortByGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking an item whose state is 0 first sets every option's state to 0, then lets
				// the picked item update itself. Picking an item whose state is not 0 updates only
				// that item and leaves the others as they are.
				SortItem item = mSortOptions.get(position);
				if (item.getState() == 0) {
					// disable all
					for (SortItem sortItem : mSortOptions) {
						sortItem.setState(0);
					}
				}
				item.updateState();
				mSortAdapter.setItems(mSortOptions);
			}
		});

		TextView viewTitle = (TextView) mSortDrawer.findViewById(R.id.view_by_text);
		viewTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		ToggleButton btnViewBy = (ToggleButton) mSortDrawer.findViewById(R.id.view_by_btn);
		btnViewBy.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnViewBy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This only records the choice. It takes effect when the sort apply button is
				// pressed, or is undone by cancel.
				mOldestOrder = isChecked;
			}
		});
		

		Button btnClear = (Button) mSortDrawer.findViewById(R.id.clear_sort);
		btnClear.setTypeface(VibeFont.getNormalTypeFace(mContext));
		btnClear.setOnClickListener(this);

		Button btnApply = (Button) mSortDrawer.findViewById(R.id.sort_btn_apply);
		Button btnCancel = (Button) mSortDrawer.findViewById(R.id.sort_btn_cancel);
		btnApply.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnCancel.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	/**
	 * The group becomes "all" plus every category, all checked. saveFilterData then runs at once,
	 * so the snapshot that cancel restores matches this fully selected state.
	 */
	public void setTestCategories(ArrayList<TextAndID> categories) {
		resetTCategoriesFilter();
		mTestCategories = categories;
		for (TextAndID cat : categories) {
			FilterItem item = new FilterItem(cat.getId(), true, cat.getValue());
			mFilterTestCategories.add(item);
		}
		mFilterTCategoryAdapter.setItems(mFilterTestCategories);
		saveFilterData();
	}
	
	/**
	 * Same rebuild as the other setters: reset to the checked "all" entry, append each type
	 * checked, refresh the grid, then resnapshot.
	 */
	public void setTestTypes(ArrayList<TextAndID> types) {
		resetTTypesFilter();
		mTestTypes = types;
		for (TextAndID cat : types) {
			FilterItem item = new FilterItem(cat.getId(), true, cat.getValue());
			mFilterTestTypes.add(item);
		}
		mFilterTTypesAdapter.setItems(mFilterTestTypes);
		saveFilterData();
	}
	
	/**
	 * The result-type group is rebuilt and saved the same way; any earlier selection in this group
	 * is discarded.
	 */
	public void setResultTypes(ArrayList<TextAndID> types) {
		resetTResultTypesFilter();
		mResultTypes = types;
		for (TextAndID cat : types) {
			FilterItem item = new FilterItem(cat.getId(), true, cat.getValue());
			mFilterTestResultTypes.add(item);
		}
		mFilterTResultTypesAdapter.setItems(mFilterTestResultTypes);
		saveFilterData();
	}
	
	/**
	 * Iterates the stored field right after assigning it, so this is the same list as the
	 * argument.
	 */
	public void setDifficultyLevels(ArrayList<TestGuruQuestionProperty> levels) {
		resetQDiffLevelFilter();
		mDiffLevels = levels;
		for (TestGuruQuestionProperty prop : mDiffLevels) {
			FilterItem item = new FilterItem(prop.getId(), true, prop.getValue());
			mFilterDifficultyLevel.add(item);
		}
		mFilterQDiffLevelAdapter.setItems(mFilterDifficultyLevel);
		saveFilterData();
	}
	
	/**
	 * Rebuilds the learning-skill group with every skill checked and resaves the filter snapshot.
	 */
	public void setLearningSkills(ArrayList<TestGuruQuestionProperty> skills) {
		resetQLearnSkillFilter();
		mlearnSkills = skills;
		for (TestGuruQuestionProperty prop : mlearnSkills) {
			FilterItem item = new FilterItem(prop.getId(), true, prop.getValue());
			mFilterLearningSkills.add(item);
		}
		mFilterQLearnSkillAdapter.setItems(mFilterLearningSkills);
		saveFilterData();
	}
	
	/**
	 * Id 0 marks the "all" entry. saveFilterData and restoreFilterOptions both rely on it sitting
	 * at index 0 of each group.
	 */
	private void resetTCategoriesFilter() {
		mFilterTestCategories.clear();
		FilterItem item = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterTestCategories.add(item);
	}

	private void resetTTypesFilter() {
		mFilterTestTypes.clear();
		FilterItem item = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterTestTypes.add(item);
	}

	private void resetTResultTypesFilter() {
		mFilterTestResultTypes.clear();
		FilterItem item = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterTestResultTypes.add(item);
	}

	private void resetQDiffLevelFilter() {
		mFilterDifficultyLevel.clear();
		FilterItem item = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterDifficultyLevel.add(item);
	}

	private void resetQLearnSkillFilter() {
		mFilterLearningSkills.clear();
		FilterItem item = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterLearningSkills.add(item);
	}
	
	/**
	 * Closes the sort drawer first, so opening the filter drawer never leaves both drawers open.
	 */
	public void toggleFilterDrawer() {
		if (mSortDrawer.isOpened())
			mSortDrawer.animateClose();

		if (mFilterDrawer.isOpened()) {
			mFilterDrawer.animateClose();
		} else {
			mFilterDrawer.animateOpen();
		}
	}
	
	/**
	 * Mirror of toggleFilterDrawer: the filter drawer is closed before the sort drawer is toggled.
	 */
	public void toggleSortDrawer() {
		if (mFilterDrawer.isOpened())
			mFilterDrawer.animateClose();

		if (mSortDrawer.isOpened()) {
			mSortDrawer.animateClose();
		} else {
			mSortDrawer.animateOpen();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_btn_apply:
			// Saving comes before the callback so the listener receives the selection just made,
			// not the previous snapshot.
			saveFilterData();
			mListener.onApplyFilter(mFilterData);
			toggleFilterDrawer();
			break;
		case R.id.filter_btn_cancel:
			toggleFilterDrawer();
			// This restores from the unchanged snapshot and then reports it again, so the listener
			// sees the last applied filter rather than the discarded edits.
			restoreFilterOptions();
			mListener.onApplyFilter(mFilterData);
			break;
		case R.id.sort_btn_apply:
			saveSortData();
			mListener.onSort(mSortOptions, mOldestOrder);
			toggleSortDrawer();
			break;
		case R.id.sort_btn_cancel:
			toggleSortDrawer();
			// If no sort was ever applied, the restore finds no saved keys and leaves the options
			// and toggle as the user left them before they are reported.
			restoreSortOptions();
			mListener.onSort(mSortOptions, mOldestOrder);
			break;
		case R.id.clear_sort:
			// Clearing changes only the live options and toggle, not mSortData, so a later cancel
			// brings the saved sort back.
			clearSort();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each group is written as an array of checked ids, with 0 included when "all" is checked.
	 * isFiltered becomes true when any group's "all" entry is unchecked. For example, categories
	 * [all off, 5 on, 7 off] give test_categories [5] and isFiltered true.
	 */
	private void saveFilterData() {
		isFiltered = false;
		mFilterData = new JSONObject();

		JSONArray jsonTestCategory = new JSONArray();
		JSONArray jsonTestTypes = new JSONArray();
		JSONArray jsonResultTypes = new JSONArray();
		JSONArray jsonDiffLevel = new JSONArray();
		JSONArray jsonLearnSkills = new JSONArray();
		
		for (FilterItem item : mFilterTestCategories) {
			// For the "all" entry, its checked state decides between adding 0 and marking the
			// result as filtered. Other entries are added only when they are checked.
			if (item.getId() == 0) {
				if (item.isChecked()) {
					jsonTestCategory.put(item.getId());
				}else{
					isFiltered = true;
				}
			}else{
				if (item.isChecked())
					jsonTestCategory.put(item.getId());
			}
		}

		for (FilterItem item : mFilterTestTypes) {
			if (item.getId() == 0) {
				if (item.isChecked()) {
					jsonTestTypes.put(item.getId());
				}else{
					isFiltered = true;
				}
			}else{
				if (item.isChecked()) {
					jsonTestTypes.put(item.getId());
				}
			}
		}

		for (FilterItem item : mFilterTestResultTypes) {
			if (item.getId() == 0) {
				if (item.isChecked()) {
					jsonResultTypes.put(item.getId());
				}else{
					isFiltered = true;
				}
			}else{
				if (item.isChecked()) {
					jsonResultTypes.put(item.getId());
				}
			}
		}

		for (FilterItem item : mFilterDifficultyLevel) {
			if (item.getId() == 0) {
				if (item.isChecked()) {
					jsonDiffLevel.put(item.getId());
				}else{
					isFiltered = true;
				}
			}else{
				if (item.isChecked()) {
					jsonDiffLevel.put(item.getId());
				}
			}
		}

		for (FilterItem item : mFilterLearningSkills) {
			if (item.getId() == 0) {
				if (item.isChecked()) {
					jsonLearnSkills.put(item.getId());
				}else{
					isFiltered = true;
				}
			}else{
				if (item.isChecked()) {
					jsonLearnSkills.put(item.getId());
				}
			}
		}
		try {
			// Both branches store an array, so all five keys are always present. An empty group
			// gives an empty array, which restoreFilterOptions can read with getJSONArray without
			// throwing.
			if (jsonTestCategory.length() > 0)
				mFilterData.put("test_categories", jsonTestCategory);
			else
				mFilterData.put("test_categories", new JSONArray());

			if (jsonTestTypes.length() > 0)
				mFilterData.put("test_types", jsonTestTypes);
			else
				mFilterData.put("test_types", new JSONArray());

			if (jsonResultTypes.length() > 0)
				mFilterData.put("test_result_types", jsonResultTypes);
			else
				mFilterData.put("test_result_types", new JSONArray());

			if (jsonDiffLevel.length() > 0)
				mFilterData.put("difficulty_levels", jsonDiffLevel);
			else
				mFilterData.put("difficulty_levels", new JSONArray());

			if (jsonLearnSkills.length() > 0)
				mFilterData.put("learning_skills", jsonLearnSkills);
			else
				mFilterData.put("learning_skills", new JSONArray());

			Log.d("TEST", "getFilter: " + mFilterData.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the oldest flag and each option's id, name and state, in list order. A null option
	 * is stored as an empty object at its index.
	 */
	private void saveSortData(){
		mSortData = new JSONObject();
		JSONArray jsonArraySortOptions = new JSONArray();
		try {
			mSortData.put("oldest", mOldestOrder);
			
			for (int i = 0; i < mSortOptions.size(); i++) {
				SortItem item = mSortOptions.get(i);
				JSONObject objItem = new JSONObject();
				if (item != null) {
					objItem.put("id", item.getId());
					objItem.put("name", item.getName());
					objItem.put("state", item.getState());
				}
				// Putting at index i keeps each array slot lined up with its position in
				// mSortOptions.
				jsonArraySortOptions.put(i, objItem);
			}
			mSortData.put("sort_options", jsonArraySortOptions);
			
			Log.d("TEST", "getSort: "+mSortData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the toggle and every option state to 0 and refreshes the grid, but leaves mSortData
	 * untouched.
	 */
	private void clearSort() {
		mOldestOrder = false;
		ToggleButton viewBtn = (ToggleButton) mSortDrawer.findViewById(R.id.view_by_btn);
		viewBtn.setChecked(mOldestOrder);
		for (SortItem item : mSortOptions) {
			item.setState(0);
		}
		mSortAdapter.setItems(mSortOptions);
	}
	
	private void restoreSortOptions(){
		// parse json object
		if (mSortData != null) {
			try {
				// This read comes before mSortOptions.clear(). A missing key throws here and is
				// caught before anything is emptied, which covers the initial empty snapshot.
				boolean oldestOrder = mSortData.getBoolean("oldest");
				
				JSONArray arraySortOptions = mSortData.getJSONArray("sort_options");
				mSortOptions.clear();
				mOldestOrder = oldestOrder;
				for (int i = 0; i < arraySortOptions.length(); i++) {
					JSONObject obj = (JSONObject)arraySortOptions.get(i);
					int id = obj.getInt("id");
					String title = obj.getString("name");
					int state = obj.getInt("state");
					// New SortItem objects replace the old ones inside the same list, so anything
					// still holding the list sees the restored items.
					SortItem item = new SortItem(id, title, state);
					mSortOptions.add(item);
				}
				// set options to adapter
				if (mSortOptions != null) {
					mSortAdapter.setItems(mSortOptions);
				}
				
				// set view by
				ToggleButton btnViewBy = (ToggleButton) mSortDrawer.findViewById(R.id.view_by_btn);
				// Setting the toggle also fires its change listener, which writes the same value
				// back into mOldestOrder.
				btnViewBy.setChecked(mOldestOrder);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each non-"all" entry is checked only if its id appears in the saved array. The "all" entry
	 * is then recomputed as checked only when every other entry in its group is checked. For
	 * example, saved [0, 5] with entries all, 5, 7 gives 5 on, 7 off and all off, because the 0 in
	 * the array is never used directly.
	 */
	public void restoreFilterOptions(){
		// parse json object
		if (mFilterData != null) {
			try {
				// getJSONArray throws JSONException for a missing key, so before the first save
				// nothing is restored. The exception is caught below.
				JSONArray arrayTestCategories = mFilterData.getJSONArray("test_categories");
				JSONArray arrayTestTypes = mFilterData.getJSONArray("test_types");
				JSONArray arrayTestResultTypes = mFilterData.getJSONArray("test_result_types");
				JSONArray arrayDiffLevels = mFilterData.getJSONArray("difficulty_levels");
				JSONArray arrayLearningSkills = mFilterData.getJSONArray("learning_skills");
				
				boolean isAllSelected = false;
				
				// The scan starts at 1 to skip the "all" entry. The id check still guards against
				// any other entry with id 0.
				for (int i = 1; i < mFilterTestCategories.size(); i++) {
					FilterItem item = mFilterTestCategories.get(i);
					if (item.getId() != 0) {
						isAllSelected = false;
						for (int c = 0; c < arrayTestCategories.length(); c++) {
							int id = arrayTestCategories.getInt(c);
							if (id == item.getId()) {
								isAllSelected = true;
								break;
							}
						}
						mFilterTestCategories.get(i).setChecked(isAllSelected);
					}
				}
				
				// Resetting to true before the scan makes a group holding only the "all" entry
				// come out checked.
				isAllSelected = true;
				for (int i = 1; i < mFilterTestCategories.size(); i++) {
					FilterItem item = mFilterTestCategories.get(i);
					if (!item.isChecked()) {
						isAllSelected = false;
						break;
					}
				}
				mFilterTestCategories.get(0).setChecked(isAllSelected);
				
				for (int i = 1; i < mFilterTestTypes.size(); i++) {
					FilterItem item = mFilterTestTypes.get(i);
					if (item.getId() != 0) {
						isAllSelected = false;
						for (int c = 0; c < arrayTestTypes.length(); c++) {
							int id = arrayTestTypes.getInt(c);
							if (id == item.getId()) {
								isAllSelected = true;
								break;
							}
						}
						mFilterTestTypes.get(i).setChecked(isAllSelected);
					}
				}
				
				isAllSelected = true;
				for (int i = 1; i < mFilterTestTypes.size(); i++) {
					FilterItem item = mFilterTestTypes.get(i);
					if (!item.isChecked()) {
						isAllSelected = false;
						break;
					}
				}
				mFilterTestTypes.get(0).setChecked(isAllSelected);
				
				// This scan starts at 0, but the "all" entry is still skipped by the id-0 check,
				// so the result is the same as for the earlier groups.
				for (int i = 0; i < mFilterTestResultTypes.size(); i++) {
					FilterItem item = mFilterTestResultTypes.get(i);
					if (item.getId() != 0) {
						isAllSelected = false;
						for (int c = 0; c < arrayTestResultTypes.length(); c++) {
							int id = arrayTestResultTypes.getInt(c);
							if (id == item.getId()) {
								isAllSelected = true;
								break;
							}
						}
						mFilterTestResultTypes.get(i).setChecked(isAllSelected);
					}
				}
				
				isAllSelected = true;
				for (int i = 1; i < mFilterTestResultTypes.size(); i++) {
					FilterItem item = mFilterTestResultTypes.get(i);
					if (!item.isChecked()) {
						isAllSelected = false;
						break;
					}
				}
				mFilterTestResultTypes.get(0).setChecked(isAllSelected);
				
				for (int i = 0; i < mFilterDifficultyLevel.size(); i++) {
					FilterItem item = mFilterDifficultyLevel.get(i);
					if (item.getId() != 0) {
						isAllSelected = false;
						for (int c = 0; c < arrayDiffLevels.length(); c++) {
							int id = arrayDiffLevels.getInt(c);
							if (id == item.getId()) {
								isAllSelected = true;
								break;
							}
						}
						mFilterDifficultyLevel.get(i).setChecked(isAllSelected);
					}
				}
				
				isAllSelected = true;
				for (int i = 1; i < mFilterDifficultyLevel.size(); i++) {
					FilterItem item = mFilterDifficultyLevel.get(i);
					
					if (!item.isChecked()) {
						isAllSelected = false;
						break;
					}
				}
				mFilterDifficultyLevel.get(0).setChecked(isAllSelected);
				
				for (int i = 0; i < mFilterLearningSkills.size(); i++) {
					FilterItem item = mFilterLearningSkills.get(i);
					if (item.getId() != 0) {
						isAllSelected = false;
						for (int c = 0; c < arrayLearningSkills.length(); c++) {
							int id = arrayLearningSkills.getInt(c);
							if (id == item.getId()) {
								isAllSelected = true;
								break;
							}
						}
						mFilterLearningSkills.get(i).setChecked(isAllSelected);
					}
				}
				
				isAllSelected = true;
				
				for (int i = 1; i < mFilterLearningSkills.size(); i++) {
					if (!mFilterLearningSkills.get(i).isChecked()) {
						isAllSelected = false;
						break;
					}
				}
				mFilterLearningSkills.get(0).setChecked(isAllSelected);
				
				
				
				// The adapters get the updated lists only after all five groups are recomputed, so
				// the grids redraw with the finished state.
				mFilterTCategoryAdapter.setItems(mFilterTestCategories);
				mFilterTTypesAdapter.setItems(mFilterTestTypes);
				mFilterTResultTypesAdapter.setItems(mFilterTestResultTypes);
				mFilterQDiffLevelAdapter.setItems(mFilterDifficultyLevel);
				mFilterQLearnSkillAdapter.setItems(mFilterLearningSkills);
				
				Log.d("TEST", "restoreFilter: "+mFilterData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else
			ToastHandler.ShowToast(mContext, "Invalid Filter Data");
	}
	
	/**
	 * public callback
	 *
	 */
	public static interface TestFilterListener {
		/**
		 * Receives the filter snapshot holding the five id arrays, on apply and again on cancel.
		 */
		public void onApplyFilter(JSONObject data);
		public void onCancelDrawer();
		/**
		 * Receives the live option list and the current oldest-first flag, both after apply and
		 * after a cancel has restored them.
		 */
		public void onSort(ArrayList<SortItem> items, boolean oldestOrder);
	}
	
	/**
	 * Reflects the last saveFilterData run, which includes runs made by the setters. The setter
	 * below can override it until the next save.
	 */
	public boolean isFiltered() {
		return isFiltered;
	}

	public void setFiltered(boolean isFiltered) {
		this.isFiltered = isFiltered;
	}

	public boolean isSorted() {
		return isSorted;
	}

	public void setSorted(boolean isSorted) {
		this.isSorted = isSorted;
	}
	


}
