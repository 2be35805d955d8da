/*
 * Runs two sliding drawers inside a host view: a filter drawer with five grids of checkable
 * options and a sort drawer with a grid of sort options plus an order toggle. The editable state
 * lives in FilterItem and SortItem lists bound to adapters. The committed state lives in two JSON
 * snapshots, mFilterData and mSortData. Apply buttons write the lists into a snapshot and report
 * it to the listener. Cancel buttons rebuild the lists from the last snapshot and report that
 * instead. The setters refill a filter group and commit right away, and opening either drawer
 * closes the other one.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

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
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionProperty;

import symevia.helper.httpclienthelper.ToastHandler;

/**
 * The handler is registered as the click listener for the filter apply and cancel buttons and the
 * sort clear, apply and cancel buttons, and onClick tells them apart by view id.
 */
public class TestFilterHandler implements View.OnClickListener{

	private View mView;
	private Context mContext;
	private TestFilterListener mListener;
	private VibeSlidingDrawer mFilterDrawer, mSortDrawer;
	private FilterItemAdapter mFilterTCategoryAdapter;
	private FilterItemAdapter mFilterTTypesAdapter;
	private FilterItemAdapter mFilterTResultTypesAdapter;
	private FilterItemAdapter mFilterQDiffLevelAdapter; 
	private FilterItemAdapter mFilterQLearnSkillAdapter;
	private SortItemAdapter   mSortAdapter;
	private ArrayList<FilterItem> mFilterTestCategories;
	private ArrayList<FilterItem> mFilterTestResultTypes;
	private ArrayList<FilterItem> mFilterTestTypes;
	private ArrayList<FilterItem> mFilterDifficultyLevel;
	private ArrayList<FilterItem> mFilterLearningSkills;
	private ArrayList<SortItem> mSortOptions;
	/**
	 * Last committed filter state, with five keys each holding an array of checked ids. It starts
	 * as an empty object, so restoreFilterOptions cannot read it until saveFilterData has run
	 * once.
	 */
	private JSONObject mFilterData = new JSONObject();
	private JSONObject mSortData = new JSONObject();
	/**
	 * Live value of the view-by toggle. It is only written into mSortData by saveSortData, so
	 * cancel can roll it back.
	 */
	private boolean mOldestOrder = false;
	
	private ArrayList<TextAndID> mTestCategories;
	private ArrayList<TextAndID> mTestTypes;
	private ArrayList<TextAndID> mResultTypes;
	private ArrayList<TestGuruQuestionProperty> mDiffLevels;
	private ArrayList<TestGuruQuestionProperty> mlearnSkills;
	
	/**
	 * Recomputed by each saveFilterData call: true when the "all" item of at least one group is
	 * unchecked.
	 */
	private boolean isFiltered = false;
	/**
	 * Nothing in this class changes this flag except setSorted.
	 */
	private boolean isSorted = false;
	
	public TestFilterHandler(View view, Context context, TestFilterListener listener,
							 ArrayList<TextAndID> categories,
							 ArrayList<TextAndID> types,
							 ArrayList<TextAndID> resTyps,
							 ArrayList<TestGuruQuestionProperty> difLvls,
							 ArrayList<TestGuruQuestionProperty> lrnSKlls,
							 ArrayList<SortItem> sorts){
		mView = view;
		mContext = context;
		mListener = listener;
		mTestCategories = categories;
		mTestTypes = types;
		mResultTypes = resTyps;
		mDiffLevels = difLvls;
		mlearnSkills = lrnSKlls;
		mSortOptions = sorts;
		setupViews();
	}

	public void setupViews(){
		int pxWidth = VibeGUIUtility.getScreenWidth(mContext);
		int pxItemSize = VibeGUIUtility.getPXfromDP(mContext, 250);
		// Integer division truncates the column count. For example, a 1600 px wide screen at
		// density 2.0 gives 250 dp = 500 px, so 1600/500 = 3 columns. A screen narrower than 250
		// dp yields 0.
		int col = pxWidth/pxItemSize; 
		setupFilterDrawer(col);
		setupSortDrawer(col);
	}

	/**
	 * Creates the five backing lists empty and binds each to its own adapter and grid. The grids
	 * stay empty until the matching setter fills them. All five sections share the same child ids
	 * (option_text, option_text_gridview), so each lookup must go through its own group layout.
	 */
	private void setupFilterDrawer(int colNum){
		mFilterDrawer = (VibeSlidingDrawer)mView.findViewById(R.id.filter_drawer);
		mFilterTestCategories = new ArrayList<FilterItem>();
		mFilterTestTypes = new ArrayList<FilterItem>();
		mFilterTestResultTypes = new ArrayList<FilterItem>();
		mFilterDifficultyLevel = new ArrayList<FilterItem>();
		mFilterLearningSkills = new ArrayList<FilterItem>();
		LinearLayout layout = null;
		TextView tv = null;
		//Assessment Category
		layout = (LinearLayout)mFilterDrawer.findViewById(R.id.filter_group_test_category);
		tv = (TextView)layout.findViewById(R.id.option_text);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv.setText(mContext.getString(R.string.label_category));
		// The adapter holds the same list instance that the setters and restoreFilterOptions
		// change, and setItems is called after each change to refresh the grid.
		mFilterTCategoryAdapter = new FilterItemAdapter(mContext, mFilterTestCategories);
		GridView test_category_grid = (GridView)layout.findViewById(R.id.option_text_gridview);
		test_category_grid.setAdapter(mFilterTCategoryAdapter);
		test_category_grid.setNumColumns(colNum);
		
		//Difficulty Levels
		layout = (LinearLayout)mFilterDrawer.findViewById(R.id.filter_group_difficulty_level);
		tv = (TextView)layout.findViewById(R.id.option_text);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv.setText(mContext.getString(R.string.label_diffculty_level));
		mFilterQDiffLevelAdapter = new FilterItemAdapter(mContext, mFilterDifficultyLevel);
		GridView diffLevelGrid = (GridView)layout.findViewById(R.id.option_text_gridview);
		diffLevelGrid.setAdapter(mFilterQDiffLevelAdapter);
		diffLevelGrid.setNumColumns(colNum);
		
		//Learning Skills
		layout = (LinearLayout)mFilterDrawer.findViewById(R.id.filter_group_learning_skills);
		tv = (TextView)layout.findViewById(R.id.option_text);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv.setText(mContext.getString(R.string.label_learning_skilll));
		mFilterQLearnSkillAdapter = new FilterItemAdapter(mContext, mFilterLearningSkills);
		GridView learnSkillGrid = (GridView)layout.findViewById(R.id.option_text_gridview);
		learnSkillGrid.setAdapter(mFilterQLearnSkillAdapter);
		learnSkillGrid.setNumColumns(colNum);
				
		//Test Type
		layout = (LinearLayout)mFilterDrawer.findViewById(R.id.filter_group_test_type);
		tv = (TextView)layout.findViewById(R.id.option_text);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv.setText(mContext.getString(R.string.label_test_type));
		mFilterTTypesAdapter = new FilterItemAdapter(mContext, mFilterTestTypes);
		GridView test_type_grid = (GridView)layout.findViewById(R.id.option_text_gridview);
		test_type_grid.setAdapter(mFilterTTypesAdapter);
		test_type_grid.setNumColumns(colNum);
		
		//Test Result Type
		layout = (LinearLayout)mFilterDrawer.findViewById(R.id.filter_group_result_type);
		tv = (TextView)layout.findViewById(R.id.option_text);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv.setText(mContext.getString(R.string.label_result_type));
		mFilterTResultTypesAdapter = new FilterItemAdapter(mContext, mFilterTestResultTypes);
		GridView test_result_type_grid = (GridView)layout.findViewById(R.id.option_text_gridview);
		test_result_type_grid.setAdapter(mFilterTResultTypesAdapter);
		test_result_type_grid.setNumColumns(colNum);
				
		// Both buttons route to onClick, where apply commits and cancel rolls back.
		Button btnApply = (Button)mFilterDrawer.findViewById(R.id.filter_btn_apply);
		Button btnCancel = (Button)mFilterDrawer.findViewById(R.id.filter_btn_cancel);
		btnApply.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnCancel.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Builds the sort grid on mSortOptions, the list passed to the constructor. Because that list
	 * is used directly, later changes here also change the caller's list.
	 */
	private void setupSortDrawer(int colNum){
		mSortDrawer = (VibeSlidingDrawer) mView.findViewById(R.id.sort_drawer);
		TextView title = (TextView)mSortDrawer.findViewById(R.id.sort_by_text);
		title.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		mSortAdapter = new SortItemAdapter(mContext, mSortOptions);
		GridView gvSort = (GridView)mSortDrawer.findViewById(R.id.sort_by_options_gridview);
		gvSort.setAdapter(mSortAdapter);
		gvSort.setNumColumns(colNum);
		gvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// When the tapped option is at state 0, every option is first reset to 0, so
				// activating a new option turns the others off. Tapping an option that is already
				// non-zero advances only that one and leaves the others as they are.
				SortItem item = mSortOptions.get(position);
				if(item.getState() == 0){
					for(SortItem sort: mSortOptions){
						sort.setState(0);
					}
				}
				item.updateState();
				mSortAdapter.setItems(mSortOptions);
			}
		});
		
		//Set up View by option button
		title = (TextView)mSortDrawer.findViewById(R.id.view_by_text);
		title.setTypeface(VibeFont.getBoldTypeFace(mContext));
		ToggleButton btnToggle = (ToggleButton)mSortDrawer.findViewById(R.id.view_by_btn);
		btnToggle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the field changes here; the choice becomes committed when sort apply calls
				// saveSortData.
				mOldestOrder = isChecked;
			}
		});
		
		//setup buttons
		Button btnClear = (Button)mSortDrawer.findViewById(R.id.clear_sort);
		btnClear.setTypeface(VibeFont.getNormalTypeFace(mContext));
		btnClear.setOnClickListener(this);
		Button btnApply = (Button)mSortDrawer.findViewById(R.id.sort_btn_apply);
		Button btnCancel = (Button)mSortDrawer.findViewById(R.id.sort_btn_cancel);
		btnApply.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnCancel.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	

	/**
	 * Rebuilds the category group: the "all" item with id 0 goes at index 0, followed by one
	 * checked item per entry. After this, every category is selected. An entry whose own id is 0
	 * would be treated like the "all" item by saveFilterData and restoreFilterOptions.
	 */
	public void setTestCategories(ArrayList<TextAndID> citems){
		resetTCategoriesFilter();
		mTestCategories = citems;
		for(TextAndID item: mTestCategories){
			FilterItem filter = new FilterItem(item.getId(), true, item.getValue());
			mFilterTestCategories.add(filter);
		}
		mFilterTCategoryAdapter.setItems(mFilterTestCategories);
		// This commits the whole filter, not just this group. Any unapplied check changes in the
		// other four groups are written into mFilterData too, so a later cancel cannot undo them.
		saveFilterData();
	}

	public void setTestTypes(ArrayList<TextAndID> types){
		resetTTypesFilter();
		mTestTypes = types;
		for(TextAndID item: mTestTypes){
			FilterItem filter = new FilterItem(item.getId(), true, item.getValue());
			mFilterTestTypes.add(filter);
		}
		mFilterTTypesAdapter.setItems(mFilterTestTypes);		
		saveFilterData();
	}
	
	public void setResultTypes(ArrayList<TextAndID> types){
		resetTResultTypesFilter();
		mResultTypes = types;
		for(TextAndID item: mResultTypes){
			FilterItem filter = new FilterItem(item.getId(), true, item.getValue());
			mFilterTestResultTypes.add(filter);
		}
		mFilterTResultTypesAdapter.setItems(mFilterTestResultTypes);
		saveFilterData();
	}
	
	public void setDifficultyLevels(ArrayList<TestGuruQuestionProperty> diffLevel){
		resetQDiffLevelFilter();
		mDiffLevels = diffLevel;
		for(TestGuruQuestionProperty item: mDiffLevels){
			FilterItem filter = new FilterItem(item.getId(), true, item.getValue());
			mFilterDifficultyLevel.add(filter);
		}
		mFilterQDiffLevelAdapter.setItems(mFilterDifficultyLevel);
		saveFilterData();
	}

	public void setLearningSkills(ArrayList<TestGuruQuestionProperty> lskills){
		resetQLearnSkillFilter();
		mlearnSkills = lskills;
		for(TestGuruQuestionProperty item: mlearnSkills){
			FilterItem filter = new FilterItem(item.getId(), true, item.getValue());
			mFilterLearningSkills.add(filter);
		}
		mFilterQLearnSkillAdapter.setItems(mFilterLearningSkills);
		saveFilterData();
	}

	/**
	 * The reset methods keep the shared layout of each group: index 0 is always the "all" item
	 * with id 0, and the restore loops depend on that position.
	 */
	private void resetTCategoriesFilter(){
		mFilterTestCategories.clear();
		FilterItem filter = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterTestCategories.add(filter);
	}

	private void resetTTypesFilter(){
		mFilterTestTypes.clear();
		FilterItem filter = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterTestTypes.add(filter);
	}
	
	private void resetTResultTypesFilter(){
		mFilterTestResultTypes.clear();
		FilterItem filter = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterTestResultTypes.add(filter);
	}
	
	private void resetQDiffLevelFilter(){
		mFilterDifficultyLevel.clear();
		FilterItem filter = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterDifficultyLevel.add(filter);
	}
	
	private void resetQLearnSkillFilter(){
		mFilterLearningSkills.clear();
		FilterItem filter = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
		mFilterLearningSkills.add(filter);
	}
	
	/**
	 * The sort drawer is closed first so that at most one drawer is open. A second call closes the
	 * filter drawer again.
	 */
	public void toggleFilterDrawer(){
		if(mSortDrawer.isOpened()){
			mSortDrawer.animateClose();
		}
		
		if(mFilterDrawer.isOpened()){
			mFilterDrawer.animateClose();
		}else{
			mFilterDrawer.animateOpen();
		}
	}

	/**
	 * Mirrors toggleFilterDrawer, with the roles of the two drawers swapped.
	 */
	public void toggleSortDrawer(){
		if(mFilterDrawer.isOpened()){
			mFilterDrawer.animateClose();
		}
		
		if(mSortDrawer.isOpened()){
			mSortDrawer.animateClose();
		}else{
			mSortDrawer.animateOpen();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_sort:
			clearSort();
			break;
		case R.id.filter_btn_apply:
			// Apply ends with toggleFilterDrawer, which closes the drawer because it is open at
			// this point.
			saveFilterData();
			mListener.onApplyFilter(mFilterData);
			toggleFilterDrawer();
			break;
		
		case R.id.filter_btn_cancel:
			toggleFilterDrawer();
			// Discards unapplied check changes by reloading every group from the last committed
			// mFilterData.
			restoreFilterOptions();
			mListener.onApplyFilter(mFilterData);
			break;

		case R.id.sort_btn_apply:
			// The snapshot is taken before onSort, so a later cancel restores exactly what the
			// listener last received.
			saveSortData();
			mListener.onSort(mSortOptions, mOldestOrder);
			toggleSortDrawer();
			break;
		
		case R.id.sort_btn_cancel:
			toggleSortDrawer();
			// Until the first sort apply, mSortData lacks the "oldest" key. The read then throws
			// inside restoreSortOptions, the catch handles it, and the options stay as the user
			// left them.
			restoreSortOptions();
			mListener.onSort(mSortOptions, mOldestOrder);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Turns the five lists into id arrays. A checked item adds its id. An unchecked "all" item
	 * adds nothing and marks isFiltered. For example, with categories [all(0) unchecked, 5
	 * checked, 7 unchecked], test_categories is [5] and isFiltered is true. With all three
	 * checked, it is [0,5,7].
	 */
	private void saveFilterData(){
		isFiltered = false;
		mFilterData = new JSONObject();
		JSONArray filterIds = new JSONArray();
		JSONArray testTypeIds = new JSONArray();
		JSONArray resultTypeIds = new JSONArray();
		JSONArray difficultyLevelIds = new JSONArray();
		JSONArray learningSkillIds = new JSONArray();
		
		
		for(FilterItem item: mFilterTestCategories){
			if(item.getId() == 0){
				if(item.isChecked()){
					filterIds.put(item.getId());
				}else{
					isFiltered = true;
				}
			}else{
				if(item.isChecked())
					filterIds.put(item.getId());
			}
		}
		for(FilterItem item:mFilterTestTypes){
			if(item.getId() == 0){
				if(item.isChecked()){
					testTypeIds.put(item.getId());					
				}else{
					isFiltered = true;
				}
			}else{
				if(item.isChecked())
				testTypeIds.put(item.getId());
			}
		}
		for(FilterItem item: mFilterTestResultTypes){
			if(item.getId() == 0){
				if(item.isChecked()){
					resultTypeIds.put(item.getId());											
				}else{
					isFiltered = true;
				}
			}else{
				if(item.isChecked())
				resultTypeIds.put(item.getId());	
			}
		}
		for(FilterItem item: mFilterDifficultyLevel){
			if(item.getId() == 0){
				if(item.isChecked())	
					difficultyLevelIds.put(item.getId());				
				else{
					isFiltered = true;
				}
			}else{
				if(item.isChecked())
					difficultyLevelIds.put(item.getId());	
			}
		}
		for(FilterItem item: mFilterLearningSkills){
			if(item.getId() == 0){
				if(item.isChecked()){
					learningSkillIds.put(item.getId());					
				}else{
					isFiltered = true;
				}
			}else{
				if(item.isChecked())
				learningSkillIds.put(item.getId());					
			}
		}
		// Every key is always written, and an empty array stands for nothing checked. This
		// guarantees that the getJSONArray calls in restoreFilterOptions find all five keys.
		try {
			if(filterIds.length()>0){
				mFilterData.put("test_categories",filterIds);
			}else{
				mFilterData.put("test_categories",new JSONArray());
			}
			if(testTypeIds.length()>0){
				mFilterData.put("test_types",testTypeIds);
			}else{
				mFilterData.put("test_types",new JSONArray());
			}
			if(resultTypeIds.length()>0){
				mFilterData.put("test_result_types",resultTypeIds);
			}else{
				mFilterData.put("test_result_types",new JSONArray());
			}
			if(difficultyLevelIds.length()>0){
				mFilterData.put("difficulty_levels",difficultyLevelIds);
			}else{
				mFilterData.put("difficulty_levels",new JSONArray());
			}
			if(learningSkillIds.length()>0){
				mFilterData.put("learning_skills",learningSkillIds);
			}else{
				mFilterData.put("learning_skills",new JSONArray());
			}
			Log.d("TEST", "getFilter: "+mFilterData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the toggle plus the id, name and state of each option, which is everything
	 * restoreSortOptions needs to rebuild new SortItem objects.
	 */
	private void saveSortData(){
		mSortData = new JSONObject();
		JSONArray sortOptionArray = new JSONArray();
		try {
			mSortData.put("oldest", mOldestOrder);
			for(int i = 0; i < mSortOptions.size(); i++){
				SortItem item = mSortOptions.get(i);
				JSONObject sortItem = new JSONObject();
				if(item!= null){
					sortItem.put("id", item.getId());
					sortItem.put("name", item.getName());
					sortItem.put("state", item.getState());
				}
				// Putting at index i keeps each array slot aligned with its position in
				// mSortOptions. A null option becomes an empty object in its slot.
				sortOptionArray.put(i, sortItem);
			}
			mSortData.put("sort_options",sortOptionArray);
			Log.d("TEST", "getSort: "+mSortData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resets the toggle and every option state without saving or notifying. The cleared state only
	 * reaches the listener when sort apply is pressed. A later cancel brings back the last
	 * committed choices.
	 */
	private void clearSort(){
		mOldestOrder = false;
		ToggleButton btnToggle = (ToggleButton)mSortDrawer.findViewById(R.id.view_by_btn);
		btnToggle.setChecked(mOldestOrder);
		for(SortItem item: mSortOptions){
			item.setState(0);
		}
		mSortAdapter.setItems(mSortOptions);
	}
	private void restoreSortOptions(){
		if(mSortData!=null){
			try {
				// This read comes before the clear, so a snapshot with no keys throws here and the
				// live list is never emptied.
				mOldestOrder = mSortData.getBoolean("oldest");
				JSONArray sortOptionArray = mSortData.getJSONArray("sort_options");
				// The list is cleared and refilled in place rather than replaced. The adapter, the
				// grid click handler and the caller keep pointing at the same list instance, which
				// now holds new SortItem objects.
				mSortOptions.clear();
				for(int i = 0; i < sortOptionArray.length(); i++){
					JSONObject option= (JSONObject)sortOptionArray.get(i);
					int id = option.getInt("id");
					String name = option.getString("name");
					int state = option.getInt("state");
					SortItem item = new SortItem(id, name, state);
					mSortOptions.add(item);
				}
				if(mSortOptions!=null){
					mSortAdapter.setItems(mSortOptions);
				}
				// Setting the toggle fires its change listener, which writes the same restored
				// value back to mOldestOrder.
				ToggleButton btnToggle = (ToggleButton)mSortDrawer.findViewById(R.id.view_by_btn);
				btnToggle.setChecked(mOldestOrder);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For each group, an option is marked checked exactly when its id appears in the stored array.
	 * The "all" item is then derived: it is checked only if every other option is checked. For
	 * example, stored [5] with options 5 and 7 gives 5 checked, 7 unchecked and all unchecked. A
	 * group holding only the "all" item ends up checked, because the derive loop has nothing to
	 * inspect.
	 */
	public void restoreFilterOptions(){
		if(mFilterData!=null){
			try {
				// Each getJSONArray throws if its key is missing, and the catch below then leaves
				// all five lists unchanged.
				JSONArray filterIds = mFilterData.getJSONArray("test_categories");
				JSONArray testTypeIds = mFilterData.getJSONArray("test_types");
				JSONArray resultTypeIds = mFilterData.getJSONArray("test_result_types");
				JSONArray difficultyLevelIds = mFilterData.getJSONArray("difficulty_levels");
				JSONArray learningSkillIds = mFilterData.getJSONArray("learning_skills");
				// Starting at 1 skips the "all" item by position. The id 0 check also skips any
				// other item with id 0, so such items keep their current check state.
				for(int i = 1; i < mFilterTestCategories.size(); i++){
					FilterItem item = mFilterTestCategories.get(i);
					if(item.getId() == 0){
						continue;
					}
					boolean isChecked = false;
					for(int j = 0; j < filterIds.length(); j++){
						int jid = filterIds.getInt(j);
						if(jid == item.getId()){
							isChecked = true;
							break;
						}
					}
					mFilterTestCategories.get(i).setChecked(isChecked);
				}
				// The id 0 stored for a checked "all" item plays no part here. The "all" state is
				// always rebuilt from the other options, never read back from the array.
				boolean isTAllChecked = true;
				for(int k = 1; k < mFilterTestCategories.size(); k++){
					FilterItem item = mFilterTestCategories.get(k);
					if(!item.isChecked()){
						isTAllChecked = false;
						break;
					}
				}
				mFilterTestCategories.get(0).setChecked(isTAllChecked);

				for(int i = 1; i < mFilterTestTypes.size(); i++){
					FilterItem item = mFilterTestTypes.get(i);
					if(item.getId() == 0){
						continue;
					}
					boolean isChecked = false;
					for(int j = 0; j < testTypeIds.length(); j++){
						int jid = testTypeIds.getInt(j);
						if(jid == item.getId()){
							isChecked = true;
							break;
						}
					}
					mFilterTestTypes.get(i).setChecked(isChecked);
				}
				boolean isTTypeAllChecked = true;
				for(int k = 1; k < mFilterTestTypes.size(); k++){
					FilterItem item = mFilterTestTypes.get(k);
					if(!item.isChecked()){
						isTTypeAllChecked = false;
						break;
					}
				}
				mFilterTestTypes.get(0).setChecked(isTTypeAllChecked);
				
				
				// These groups start at index 0 but still skip the "all" item through the id 0
				// check, which gives the same result as starting at 1.
				for(int i = 0; i < mFilterTestResultTypes.size(); i++){
					FilterItem item = mFilterTestResultTypes.get(i);
					if(item.getId() == 0){
						continue;
					}
					boolean isChecked = false;
					for(int j = 0; j < resultTypeIds.length(); j++){
						int jid = resultTypeIds.getInt(j);
						if(jid == item.getId()){
							isChecked = true;
							break;
						}
					}
					mFilterTestResultTypes.get(i).setChecked(isChecked);
				}
				boolean isTEResultTypeAllChecked = true;
				for(int k = 1; k < mFilterTestResultTypes.size(); k++){
					FilterItem item = mFilterTestResultTypes.get(k);
					if(!item.isChecked()){
						isTEResultTypeAllChecked = false;
						break;
					}
				}
				mFilterTestResultTypes.get(0).setChecked(isTEResultTypeAllChecked);

				
				for(int i = 0; i < mFilterDifficultyLevel.size(); i++){
					FilterItem item = mFilterDifficultyLevel.get(i);
					if(item.getId() == 0){
						continue;
					}
					boolean isChecked = false;
					for(int j = 0; j < difficultyLevelIds.length(); j++){
						int jid = difficultyLevelIds.getInt(j);
						if(jid == item.getId()){
							isChecked = true;
							break;
						}
					}
					mFilterDifficultyLevel.get(i).setChecked(isChecked);
				}
				boolean isTDiffLvlChecked =  true;
				for(int k = 1; k < mFilterDifficultyLevel.size(); k++){
					FilterItem item = mFilterDifficultyLevel.get(k);
					if(!item.isChecked()){
						isTDiffLvlChecked = false;
						break;
					}
				}
				mFilterDifficultyLevel.get(0).setChecked(isTDiffLvlChecked);
				
				
				for(int i = 0; i < mFilterLearningSkills.size(); i++){
					FilterItem item = mFilterLearningSkills.get(i);
					if(item.getId() == 0){
						continue;
					}
					boolean isChecked = false;
					for(int j = 0; j < learningSkillIds.length(); j++){
						int jid = learningSkillIds.getInt(j);
						if(jid == item.getId()){
							isChecked = true;
							break;
						}
					}
					mFilterLearningSkills.get(i).setChecked(isChecked);
				}
				boolean isTLearnSkillChecked = true;
				for(int k = 1; k < mFilterLearningSkills.size(); k++){
					FilterItem item = mFilterLearningSkills.get(k);
					if(!item.isChecked()){
						isTLearnSkillChecked = false;
						break;
					}
				}
				mFilterLearningSkills.get(0).setChecked(isTLearnSkillChecked);

				
				// The adapters are refreshed only after all five groups are rebuilt, so the grids
				// never show some groups restored and others not.
				mFilterTCategoryAdapter.setItems(mFilterTestCategories);
				mFilterTTypesAdapter.setItems(mFilterTestTypes);
				mFilterTResultTypesAdapter.setItems(mFilterTestResultTypes);
				mFilterQDiffLevelAdapter.setItems(mFilterDifficultyLevel);
				mFilterQLearnSkillAdapter.setItems(mFilterLearningSkills);
				Log.d("TEST", "restoreFilter: "+mFilterData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// Only reached when mFilterData is null. The field starts as an object, and
			// saveFilterData only ever assigns a new one.
			ToastHandler.ShowToast(mContext, "Invalid Filter Data");
		}
	}

	/**
	 * This reflects the last saveFilterData call, not check changes made in the drawer since then.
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

	/**
	 * The caller owns this flag; sort apply and clear leave it unchanged.
	 */
	public void setSorted(boolean isSorted) {
		this.isSorted = isSorted;
	}

	/**
	 * onApplyFilter receives the mFilterData snapshot with its five id arrays. onSort receives the
	 * live mSortOptions list itself, not a copy, together with the order flag.
	 */
	public static interface TestFilterListener{
		public void onApplyFilter(JSONObject obj);
		public void onSort(ArrayList<SortItem> items, boolean oldest);
		public void onCancelDrawer();
	}


}
