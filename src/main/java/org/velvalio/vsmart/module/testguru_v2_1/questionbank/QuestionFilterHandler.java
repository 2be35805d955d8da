/*
 * Drives the question bank's filter drawer, sort drawer and search box, and reports the user's
 * choices to a QuestionFilterListener. Three FilterItem lists (question types, difficulty levels,
 * learning skills) back three grid adapters. saveFilterData turns their checked ids into the JSON
 * snapshot mFilterData that onApplyFilter receives, and restoreFilterOptions puts the checkboxes
 * back from that snapshot when the drawer is cancelled. The sort side works the same way: the
 * SortItem states and the oldest-first flag are copied into mSortData on apply and rebuilt from it
 * on cancel. The constructor must run first, because it inflates nothing but looks up and wires
 * every view that the later calls use.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.FilterItem;
import org.velvalio.vibereader.model.SortItem;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeSlidingDrawer;
import org.velvalio.vibereader.view.adapter.FilterItemAdapter;
import org.velvalio.vibereader.view.adapter.SortItemAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;

import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Registers itself as the click listener for the search button and all six drawer buttons, so the
 * single onClick below tells them apart by view id.
 */
public class QuestionFilterHandler implements View.OnClickListener {
	
	//Class fields
	private Context mContext;
	private View mView;
	private QuestionFilterListener mListener;
	private ArrayList<QuestionTemplate> mQuestionTemplates;
	private ArrayList<TestGuruQuestionProperty> mDiffLevels;
	private ArrayList<TestGuruQuestionProperty> mlearnSkills;
	
	//Filter fields
	private VibeSlidingDrawer mFilterDrawer;
	private FilterItemAdapter mFilterQTemplateAdapter;
	private FilterItemAdapter mFilterQDiffLevelAdapter;
	private FilterItemAdapter mFilterQLearnSkillAdapter;
	/**
	 * Once setQuestionTemplate, setDifficultyLevels or setLearningSkills has run, index 0 of the
	 * matching list holds an "all types" item with id 0. The save and restore methods treat id 0
	 * as that item and start their per-value loops at index 1.
	 */
	private ArrayList<FilterItem> mFilterListQuestionType;
	private ArrayList<FilterItem> mFilterListDifficultyLevel;
	private ArrayList<FilterItem> mFilterListLearningSkills;
	/**
	 * Holds the last saved filter selection. saveFilterData swaps in a new object instead of
	 * changing this one, so a reference already handed to the listener keeps its old content.
	 */
	private JSONObject mFilterData = new JSONObject(); 
	
	//Sort fields
	private JSONObject mSortData = new JSONObject();
	private SortItemAdapter mSortAdapter;
	private VibeSlidingDrawer mSortDrawer;
	private ArrayList<SortItem> mSortOptions;
	/**
	 * Follows the toggle button as soon as it changes. It reaches mSortData only when the user
	 * presses apply.
	 */
	private boolean mOldestOrder = false;
	/**
	 * Set by saveFilterData only when an "all" item is unchecked. Unchecking a single value while
	 * "all" stays checked does not set it.
	 */
	private boolean isFiltered = false;
	private boolean isSorted=false;
	
	//Pagination fields
	int mLimit = 1;
	int mCurrentPage = 1;
	String mKeyword = "";
	
	//Search fields
	private ImageView mSearchButton;
	private EditText mSearchTextInput;


	/**
	 * mSortOptions must be assigned before setupViews, because setupSortDrawer snapshots it and
	 * builds its adapter from it. resetFilterData gives mFilterData a fresh empty object until the
	 * first save.
	 */
	public QuestionFilterHandler(View view, Context context, QuestionFilterListener listener,
			ArrayList<QuestionTemplate> questionTemplates,
			ArrayList<TestGuruQuestionProperty> diffLevels,
			ArrayList<TestGuruQuestionProperty> learnSkills,
			ArrayList<SortItem> sortOptions,
			int limit,
			int currentPage,
			String keyword)
	{		
		mView = view;
		mContext = context;
		mListener = listener;
		mQuestionTemplates = questionTemplates;
		mDiffLevels = diffLevels;
		mlearnSkills = learnSkills;
		mSortOptions = sortOptions;
		mLimit = limit;
		mCurrentPage = currentPage;
		mKeyword = keyword;
		
		//define the filter data
		resetFilterData();
		setupViews();
	}
	
	/*****************************************************************************
	 * 								FILTER
	 ****************************************************************************/
	public void setupViews()
	{
		int WINDOW_WIDTH = VibeGUIUtility.getScreenWidth(mContext);
		int COLUMN_WIDTH = VibeGUIUtility.getPXfromDP(mContext,250);
		// Integer division gives the number of 250dp columns that fit. For example, 1080px across
		// at 3x density is 1080 / 750, which is 1 column. A screen narrower than one column gives
		// 0.
		int NUM_GRID_COLUMNS = WINDOW_WIDTH / COLUMN_WIDTH;
		
		setupFilterDrawer(NUM_GRID_COLUMNS);
		setupSortDrawer(NUM_GRID_COLUMNS);
	}
	
	private void setupFilterDrawer(int NUM_GRID_COLUMNS)
	{
		// The filter lists start empty. Each adapter keeps the same list instance it is given
		// here, so the setters below refill these lists in place rather than replacing them.
		mFilterDrawer = (VibeSlidingDrawer) mView.findViewById(R.id.filter_drawer);
		mFilterListQuestionType = new ArrayList<FilterItem>();
		mFilterListDifficultyLevel = new ArrayList<FilterItem>();
		mFilterListLearningSkills = new ArrayList<FilterItem>();
		
		//Filter by question type
		LinearLayout groupLayout = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_question_type);
		// All three groups reuse the child ids option_text and option_text_gridview, so each
		// lookup is scoped to its own group layout and not to the drawer.
		TextView groupLabel = (TextView) groupLayout.findViewById(R.id.option_text);
		groupLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		groupLabel.setText(mContext.getString(R.string.label_question_type));
		
		mFilterQTemplateAdapter = new FilterItemAdapter(mContext,mFilterListQuestionType);
		GridView filterQTypeGridView = (GridView) groupLayout.findViewById(R.id.option_text_gridview);
		filterQTypeGridView.setAdapter(mFilterQTemplateAdapter);
		filterQTypeGridView.setNumColumns(NUM_GRID_COLUMNS);
		
		//Filter by difficulty level
		groupLayout = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_difficulty_level);
		groupLabel = (TextView) groupLayout.findViewById(R.id.option_text);
		groupLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		groupLabel.setText(mContext.getString(R.string.label_diffculty_level));
		
		mFilterQDiffLevelAdapter = new FilterItemAdapter(mContext,mFilterListDifficultyLevel);
		GridView filterQDiffLevelGridView = (GridView) groupLayout.findViewById(R.id.option_text_gridview);
		filterQDiffLevelGridView.setAdapter(mFilterQDiffLevelAdapter);
		filterQDiffLevelGridView.setNumColumns(NUM_GRID_COLUMNS);
		
		//Filter by learning skills
		groupLayout = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_learning_skills);
		groupLabel = (TextView) groupLayout.findViewById(R.id.option_text);
		groupLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		groupLabel.setText(mContext.getString(R.string.label_learning_skilll));
		
		mFilterQLearnSkillAdapter = new FilterItemAdapter(mContext,mFilterListLearningSkills);
		GridView filterQLearningSkillGridView = (GridView) groupLayout.findViewById(R.id.option_text_gridview);
		filterQLearningSkillGridView.setAdapter(mFilterQLearnSkillAdapter);
		filterQLearningSkillGridView.setNumColumns(NUM_GRID_COLUMNS);
		
		//Bottom buttons
		Button filterResetButton = (Button) mFilterDrawer.findViewById(R.id.filter_btn_reset);
		Button filterApplyButton = (Button) mFilterDrawer.findViewById(R.id.filter_btn_apply);
		Button filterCancelButton = (Button) mFilterDrawer.findViewById(R.id.filter_btn_cancel);
		filterResetButton.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		filterApplyButton.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		filterCancelButton.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		// Reset, apply and cancel are all routed through onClick.
		filterResetButton.setOnClickListener(this);
		filterApplyButton.setOnClickListener(this);
		filterCancelButton.setOnClickListener(this);
		
		//Search 
		LinearLayout searchBarLayout = (LinearLayout) mView.findViewById(R.id.searchbar_parent);
		mSearchButton = (ImageView) mView.findViewById(R.id.search_button); 
		mSearchTextInput = (EditText) mView.findViewById(R.id.search_input_box);
		
		mSearchButton.setOnClickListener(this);
		mSearchTextInput.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		// The text watcher keeps mKeyword in step with the box, and it applies the filter at once
		// when the box is cleared while focused.
		mSearchTextInput.addTextChangedListener(searchTextWatcher);
		mSearchTextInput.setOnEditorActionListener
		(
			new TextView.OnEditorActionListener() {
			
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard's search action applies the current filter, just like the
					// search button. Returning true consumes the action, and any other action
					// falls through to the default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						saveFilterData();
						mListener.onApplyFilter(mFilterData);
						return true;
					}
					return false;
				}
			}
		);
	}

	private void setupSortDrawer(int NUM_GRID_COLUMNS) {
		// Takes a snapshot of the initial sort options, so cancelling before the first apply still
		// has something to restore.
		saveSortData();
		mSortDrawer = (VibeSlidingDrawer) mView.findViewById(R.id.sort_drawer);
		
		// Sort by
		TextView groupLabel = (TextView) mSortDrawer.findViewById(R.id.sort_by_text);
		groupLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		mSortAdapter = new SortItemAdapter(mContext, getSortOptions());
		GridView sortByOptionsGridView = (GridView) mSortDrawer.findViewById(R.id.sort_by_options_gridview);
		sortByOptionsGridView.setAdapter(mSortAdapter);
		sortByOptionsGridView.setNumColumns(NUM_GRID_COLUMNS);
		sortByOptionsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the live mSortOptions list, which is the same list the
				// adapter was built from.
				SortItem sortItem = getSortOptions().get(position);
				
				// Selecting an unsorted option clears the state of all others
				if (sortItem.getState() == 0) {
					for (SortItem item : getSortOptions()) {
						item.setState(0);
					}
				}
				
				// When the clicked item already has a non-zero state, the other items keep their
				// states and only this item moves on to its next state.
				sortItem.updateState();
				mSortAdapter.setItems(getSortOptions());			
			}
		});
			
		// View by Oldest
		groupLabel = (TextView) mSortDrawer.findViewById(R.id.view_by_text);
		groupLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		ToggleButton oldestOrderButton = (ToggleButton) mSortDrawer.findViewById(R.id.view_by_btn);
		oldestOrderButton.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		oldestOrderButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// This only changes the pending flag. Sort cancel reads the old value back from
				// mSortData.
				mOldestOrder = isChecked;
				
			}
		});

		//Bottom buttons
		Button clearSortButton = (Button)mSortDrawer.findViewById(R.id.clear_sort);
		Button sortApplyButton = (Button)mSortDrawer.findViewById(R.id.sort_btn_apply);
		Button sortCancelButton = (Button)mSortDrawer.findViewById(R.id.sort_btn_cancel);
		clearSortButton.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		sortApplyButton.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		sortCancelButton.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		// Clear, apply and cancel are handled in onClick.
		clearSortButton.setOnClickListener(this);
		sortApplyButton.setOnClickListener(this);
		sortCancelButton.setOnClickListener(this);
	}
	
	/**
	 * Get the list of Question Type FilterItems
	 * @return the Question Type FilterItems
	 */
	public ArrayList<FilterItem> getQTemplateFilterItems()
	{
		// These getters return the live lists that the adapters show, so any change made through
		// them appears on the next adapter refresh.
		return mFilterListQuestionType;
	}
	
	/**
	 * Get the list of Difficulty Level FilterItems
	 * @return the Difficulty Level FilterItems
	 */	
	public ArrayList<FilterItem> getQDiffLevelFilterItems()
	{
		return mFilterListDifficultyLevel;
	}
	
	/**
	 * Get the list of Learning Skill FilterItems
	 * @return the Learning Skill FilterItems
	 */	
	public ArrayList<FilterItem> getQLearnSkillFilterItems()
	{
		return mFilterListLearningSkills;
	}
	
	/**
	 * Replace the Question Type filter items and update the adapter
	 * @param mItems the list of Question Type FilterItems
	 */
	public void setQTemplateFilter(ArrayList<FilterItem> mItems)
	{
		// The argument must be a different list from mFilterListQuestionType, because clear runs
		// before the copy. The list is refilled in place so the adapter's reference stays valid.
		mFilterListQuestionType.clear();
		
		for (FilterItem item : mItems)
		{
			mFilterListQuestionType.add(item);
		}
		
		mFilterQTemplateAdapter.setItems(mFilterListQuestionType);
	}
	
	/**
	 * Replace the Difficulty Level filter items and update the adapter
	 * @param mItems the list of Difficulty Level FilterItems
	 */
	public void setQDiffLevelFilter(ArrayList<FilterItem> mItems)
	{
		// The argument must not be the same list as mFilterListDifficultyLevel, because it is
		// cleared before copying.
		mFilterListDifficultyLevel.clear();
		
		for (FilterItem item : mItems)
		{
			mFilterListDifficultyLevel.add(item);
		}
		
		mFilterQDiffLevelAdapter.setItems(mFilterListDifficultyLevel);
	}
	
	/**
	 * Replace the Learning Skill filter items and update the adapter
	 * @param mItems the list of Learning Skill FilterItems
	 */
	public void setQLearnSkillFilter(ArrayList<FilterItem> mItems)
	{
		// The argument must not be the same list as mFilterListLearningSkills, because it is
		// cleared before copying.
		mFilterListLearningSkills.clear();
		
		for (FilterItem item : mItems)
		{
			mFilterListLearningSkills.add(item);
		}
		
		mFilterQLearnSkillAdapter.setItems(mFilterListLearningSkills);
	}
	
	/**
	 * Get the filter items and update the question templates, difficulty levels
	 * and learning skills
	 */
	public void setFilterItems(
			ArrayList<QuestionTemplate> questionTemplates,
			ArrayList<TestGuruQuestionProperty> diffculLevels,
			ArrayList<TestGuruQuestionProperty> learningSkills,
			ArrayList<FilterItem> qTypeFilter,
			ArrayList<FilterItem> qDifficultyFilter,
			ArrayList<FilterItem> qSkillFilter
			)
	{
		this.mQuestionTemplates = new ArrayList<QuestionTemplate>();
		this.mDiffLevels = new ArrayList<TestGuruQuestionProperty>();
		this.mlearnSkills = new ArrayList<TestGuruQuestionProperty>();
		
		this.mQuestionTemplates = questionTemplates;
		this.mDiffLevels = diffculLevels;
		this.mlearnSkills = learningSkills;
		
		// The given items are copied in as they are, including their checked states.
		// saveFilterData then makes those states the restore point for cancel.
		setQTemplateFilter(qTypeFilter);
		setQDiffLevelFilter(qDifficultyFilter);
		setQLearnSkillFilter(qSkillFilter);
		saveFilterData();
	}
	
	/**
	 * Reset the QuestionTemplate filter items and update values based on the
	 * given list of QuestionTemplate.
	 * @param templates the list of QuestionTemplate
	 */
	public void setQuestionTemplate(ArrayList<QuestionTemplate> templates)
	{
		// Rebuilds the list as [All (id 0), template1, template2, ...] with every entry checked,
		// then saves, so the new list also becomes the cancel restore point.
		resetQTemplateFilter();
		mQuestionTemplates = templates;
		
		for (QuestionTemplate temp : mQuestionTemplates)
		{
			FilterItem item = new FilterItem(temp.getId(),true,temp.getName());
			mFilterListQuestionType.add(item);
		}
		
		mFilterQTemplateAdapter.setItems(mFilterListQuestionType);
		saveFilterData();
	}
	
	/**
	 * Reset the filter settings and set every item to "Checked = true"
	 */
	public void resetFilter()
	{
		//Reset Filter Types
		for(FilterItem item : mFilterListQuestionType)
		{
			// Only the checkboxes change here. mFilterData is untouched, so the reset takes effect
			// only when apply is pressed, and cancel brings back the previous selection.
			item.setChecked(true);
		}
		
		mFilterQTemplateAdapter.setItems(mFilterListQuestionType);
		
		for(FilterItem item : mFilterListDifficultyLevel)
		{
			item.setChecked(true);
		}
		
		mFilterQDiffLevelAdapter.setItems(mFilterListDifficultyLevel);
		
		for(FilterItem item : mFilterListLearningSkills)
		{
			item.setChecked(true);
		}
		
		mFilterQLearnSkillAdapter.setItems(mFilterListLearningSkills);
	}
	
	public void setDifficultyLevels(ArrayList<TestGuruQuestionProperty> levels)
	{
		// Same pattern as setQuestionTemplate: an "all" item first, then one checked item per
		// level labelled with its value, then a save.
		resetQDiffLevelFilter();
		mDiffLevels = levels;
		
		for (TestGuruQuestionProperty prop : mDiffLevels)
		{
			FilterItem item = new FilterItem(prop.getId(),true,prop.getValue());
			mFilterListDifficultyLevel.add(item);
		}
		
		mFilterQDiffLevelAdapter.setItems(mFilterListDifficultyLevel);
		saveFilterData();
	}
	
	public void setLearningSkills(ArrayList<TestGuruQuestionProperty> skills)
	{
		// Same pattern for learning skills: an "all" item, one checked item per skill, and then a
		// save.
		resetQLearnSkillFilter();	
		mlearnSkills = skills;
		
		for (TestGuruQuestionProperty prop : mlearnSkills)
		{
			FilterItem item = new FilterItem(prop.getId(),true,prop.getValue());
			mFilterListLearningSkills.add(item);
		}
		
		mFilterQLearnSkillAdapter.setItems(mFilterListLearningSkills);
		saveFilterData();
	}
	
	/**
	 * Reset the Question Template filter and apply default "All Types"
	 */
	private void resetQTemplateFilter()
	{
		mFilterListQuestionType.clear();
		
		// Id 0 marks the "all" entry. The save and restore methods rely on that id, so no real
		// type, level or skill may use it.
		FilterItem item = new FilterItem(0,true,mContext.getString(R.string.button_all_types));
		mFilterListQuestionType.add(item);
	}
	
	/**
	 * Reset the Difficulty Level filter and apply default "All Types"
	 */
	private void resetQDiffLevelFilter()
	{
		mFilterListDifficultyLevel.clear();
		
		FilterItem item = new FilterItem(0,true,mContext.getString(R.string.button_all_types));
		mFilterListDifficultyLevel.add(item);
	}
	
	/**
	 * Reset the Learning Skills filter and apply default "All Types"
	 */
	private void resetQLearnSkillFilter()
	{
		mFilterListLearningSkills.clear();
		
		FilterItem item = new FilterItem(0,true,mContext.getString(R.string.button_all_types));
		mFilterListLearningSkills.add(item);
	}
	
	// Action handling functions
	public void toggleFilterDrawer()
	{
		// Closing the sort drawer first means at most one drawer is open after this call.
		if (mSortDrawer.isOpened())
		{
			mSortDrawer.animateClose();
		}
		
		if (mFilterDrawer.isOpened())
		{
			mFilterDrawer.animateClose();
		}
		else
		{
			mFilterDrawer.animateOpen();
		}
	}
	
	public void toggleSortDrawer()
	{
		// Closing the filter drawer first means at most one drawer is open after this call.
		if (mFilterDrawer.isOpened())
		{
			mFilterDrawer.animateClose();
		}
		
		if (mSortDrawer.isOpened())
		{
			mSortDrawer.animateClose();
		}
		else
		{
			mSortDrawer.animateOpen();
		}
	}
	
	/*****************************************************************************
	 * 								LISTENERS
	 ****************************************************************************/
	
	@Override
	public void onClick(View view) {
				
		// The case labels are resource ids, so every button handled here must carry one of these
		// ids.
		switch(view.getId())
		{
			case R.id.search_button:	//search button
			{
				// Captures whatever checkboxes are set right now, even if the drawer is open with
				// changes that were never applied.
				saveFilterData();
				mListener.onApplyFilter(mFilterData);
				break;
			}
			case R.id.filter_btn_reset: //filter reset
			{
				Log.d("TEST","QuestionFilterHandler filter_btn_reset");
				// The reset only checks every box. Nothing is saved or sent to the listener.
				resetFilter();
				break;
			}
			case R.id.filter_btn_apply: //filter apply
			{
				// Saves before notifying, so the listener receives the new snapshot. The toggle
				// then closes the drawer, which is open because the button is inside it.
				saveFilterData();
				mListener.onApplyFilter(mFilterData);
				toggleFilterDrawer();
				break;
			}
			case R.id.filter_btn_cancel: //filter cancel
			{
				// Closes the drawer and rolls the checkboxes back to the last saved mFilterData,
				// discarding changes that were never applied.
				closeFilterDrawer();
				mListener.onCancelDrawer();
				break;
			}
			case R.id.clear_sort: //sort clear all
			{
				// Only the on-screen sort state is cleared. The sort is not saved until apply is
				// pressed.
				clearSort();
				break;
			}
			case R.id.sort_btn_apply: //sort apply
			{
				saveSortData();
				// The listener receives the live mSortOptions list, not a copy, along with the
				// current oldest-first flag.
				mListener.onSort(mSortOptions, mOldestOrder);
				toggleSortDrawer();
				break;
			}
			case R.id.sort_btn_cancel: //sort cancel
			{
				// Rolls the sort items and the toggle back to the snapshot taken at the last
				// apply.
				closeSortDrawer();
				break;
			}
			default: break;
		}
	}
	
	private void saveFilterData() {
		isFiltered =false;
		
		// Everything is rebuilt from the checkbox lists, starting from a new empty object.
		resetFilterData();
		
		JSONArray qTypes = new JSONArray();
		JSONArray qDiffs = new JSONArray();
		JSONArray qSkills = new JSONArray();
		
		// For example, [All(0) unchecked, A(5) checked, B(7) unchecked] gives question_types [5]
		// and sets isFiltered. If all three are checked, the result is [0,5,7] and isFiltered
		// stays false.
		for (FilterItem item : mFilterListQuestionType) {
			if (item.getId() == 0) {
				if (item.isChecked()) {
					qTypes.put(item.getId());
				} else {
					isFiltered =true;
				}
			} else if (item.isChecked()) {
				qTypes.put(item.getId());
			}
		}
		
		for (FilterItem item : mFilterListDifficultyLevel) {
			if (item.getId() == 0) {
				if (item.isChecked()) {
					qDiffs.put(item.getId());
				} else {
					isFiltered =true;
				}
			} else if (item.isChecked()) {
				qDiffs.put(item.getId());
			}
		}
		
		for (FilterItem item : mFilterListLearningSkills) {
			if (item.getId() == 0) {
				if (item.isChecked()) {
					qSkills.put(item.getId());
				} else {
					isFiltered =true;
				}
			} else if (item.isChecked()) {
				qSkills.put(item.getId());
			}
		}
		
		// Each key is always written. When nothing is checked, its value is an empty array.
		try {
			if (qTypes.length() > 0) {
				mFilterData.put("question_types", qTypes);
			} else {
				mFilterData.put("question_types", new JSONArray());
			}
			
			if (qDiffs.length() > 0) {
				mFilterData.put("difficulty_levels", qDiffs);
			} else {
				mFilterData.put("difficulty_levels", new JSONArray());
			} 
			
			if (qSkills.length() > 0) {
				mFilterData.put("learning_skills", qSkills);
			} else {
				mFilterData.put("learning_skills", new JSONArray());
			} 

			Log.d("QBFILTER", "getFilter: " + mFilterData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses each saved id array to check the matching items. Then the "all" item at index 0 is
	 * checked only if every other item is. For example, saved [5] over [All, 5, 7] leaves 5
	 * checked, 7 unchecked and All unchecked.
	 */
	public void restoreFilterOptions() {
		// Restore filter options.
		if (getFilterData()!=null) {
			try {
				// getJSONArray throws if a key is missing, for example after setFilterData with an
				// object that lacks one. The catch then skips the remaining updates, including the
				// adapter refresh at the end.
				JSONArray savedQTypes = mFilterData.getJSONArray("question_types");
				JSONArray savedQDiffs = mFilterData.getJSONArray("difficulty_levels");
				JSONArray savedQSkills = mFilterData.getJSONArray("learning_skills");
				
				for (int i=1; i<mFilterListQuestionType.size(); i++)
				{
					FilterItem item = mFilterListQuestionType.get(i);
					
					if (item.getId() != 0)
					{
						boolean checked = false;
						
						for (int t = 0; t < savedQTypes.length(); t++) {
							if (savedQTypes.getInt(t) == item.getId()) {
								checked = true;
								break;
							}
						}
						
						mFilterListQuestionType.get(i).setChecked(checked);
					}
				}
				
				// A list holding only the "all" item keeps this value true, so that item ends up
				// checked.
				boolean allQType = true;
				
				for (int i=1; i<mFilterListQuestionType.size(); i++) {
					if(!mFilterListQuestionType.get(i).isChecked()) {
						allQType = false;
						break;
					}
				}	
				
				if(mFilterListQuestionType.size()>0) {
					mFilterListQuestionType.get(0).setChecked(allQType);
				}
				
				for (int i=1; i<mFilterListDifficultyLevel.size(); i++)
				{
					FilterItem item = mFilterListDifficultyLevel.get(i);
					
					if (item.getId() != 0)
					{
						boolean checked = false;
						
						for (int t = 0; t < savedQDiffs.length(); t++) {
							if (savedQDiffs.getInt(t) == item.getId()) {
								checked = true;
								break;
							}
						}
						
						mFilterListDifficultyLevel.get(i).setChecked(checked);
					}
				}
				
				
				boolean allQDiff = true;
				
				for (int i=1; i<mFilterListDifficultyLevel.size(); i++) {
					if(!mFilterListDifficultyLevel.get(i).isChecked()) {
						allQDiff = false;
						break;
					}
				}	
				
				if(mFilterListDifficultyLevel.size()>0) {
					mFilterListDifficultyLevel.get(0).setChecked(allQDiff);
				}
				
				// This loop starts at 0, unlike the two above, but the id check still skips the
				// "all" item, so the result is the same.
				for (int i=0; i<mFilterListLearningSkills.size(); i++)
				{
					FilterItem item = mFilterListLearningSkills.get(i);
					
					if (item.getId() != 0)
					{
						boolean checked = false;
						
						for (int t = 0; t < savedQSkills.length(); t++) {
							if (savedQSkills.getInt(t) == item.getId()) {
								checked = true;
								break;
							}
						}
						
						mFilterListLearningSkills.get(i).setChecked(checked);
					}
				}
				
				
				boolean allQSkill = true;
				
				for (int i=1; i<mFilterListLearningSkills.size(); i++) {
					if(!mFilterListLearningSkills.get(i).isChecked()) {
						allQSkill = false;
						break;
					}
				}	
				
				if(mFilterListLearningSkills.size()>0) {
					mFilterListLearningSkills.get(0).setChecked(allQSkill);
				}
	
				// These refreshes sit inside the try, so a JSON error leaves the grids showing
				// whatever they showed before.
				mFilterQTemplateAdapter.setItems(mFilterListQuestionType);
				mFilterQDiffLevelAdapter.setItems(mFilterListDifficultyLevel);
				mFilterQLearnSkillAdapter.setItems(mFilterListLearningSkills);
				Log.d("QBFILTER", "restoreFilter: " + mFilterData.toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastHandler.ShowToast(mContext, "Invalid Filter Data");
		}
	}

	
	/**
	 * Replaces mSortData with a new object that holds the oldest flag and one entry per sort
	 * option, in list order.
	 */
	private void saveSortData() {
		setSortData(new JSONObject());
		
		JSONArray noteItems = new JSONArray();

		try {
			mSortData.put("oldest", mOldestOrder);
			
			for (int i=0; i<getSortOptions().size(); i++) {
				SortItem item = getSortOptions().get(i);
				JSONObject jsonItem = new JSONObject();
				
				if (item != null) {
					// A null item produces an empty JSON object at its index. restoreSortOptions
					// would then fail on getInt("id") at that entry.
					jsonItem.put("id", item.getId());	  
					jsonItem.put("name", item.getName());
					jsonItem.put("state", item.getState());
				}
				
				noteItems.put(i, jsonItem);
			}
			
			mSortData.put("sort_options", noteItems);
			Log.d("QBFILTER", "getSort: " + mSortData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears and refills the live mSortOptions list, which is also the list the adapter shows and
	 * the one the listener may still hold, from mSortData. An exception part way through leaves
	 * the list holding only the entries rebuilt so far.
	 */
	private void restoreSortOptions()
	{
		if (mSortData != null) {
			try {
				getSortOptions().clear();
				mOldestOrder = mSortData.getBoolean("oldest");
				
				JSONArray sortArray = mSortData.getJSONArray("sort_options");
				
				for (int i=0; i<sortArray.length(); i++) {
					JSONObject tempJSON = (JSONObject) sortArray.get(i);
					
					int id = tempJSON.getInt("id");
					String name = tempJSON.getString("name");
					int state = tempJSON.getInt("state");
					
					SortItem item = new SortItem(id,name,state);
					getSortOptions().add(item);
				}
				
				if (getSortOptions()!=null) {
					mSortAdapter.setItems(getSortOptions());
				}
				
				ToggleButton oldestOrderButton = (ToggleButton) mSortDrawer.findViewById(R.id.view_by_btn);
				// setChecked fires the toggle's listener, which writes the same value back into
				// mOldestOrder.
				oldestOrderButton.setChecked(mOldestOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject getFilterData() {
		return mFilterData;
	}

	/**
	 * Replaces the snapshot that restoreFilterOptions reads from. The next saveFilterData discards
	 * it.
	 */
	public void setFilterData(JSONObject mFilterData) {
		this.mFilterData = mFilterData;
	}

	private void clearSort() {
		// The toggle is set to match, and its change listener also sets mOldestOrder to false.
		mOldestOrder=false;
		
		ToggleButton oldestOrderButton = (ToggleButton) mSortDrawer.findViewById(R.id.view_by_btn);
		oldestOrderButton.setChecked(mOldestOrder);
		
		for (SortItem item : mSortOptions) {
			item.setState(0);
		}
		
		mSortAdapter.setItems(mSortOptions);
	}
	
	public JSONObject getSortData() {
		return mSortData;
	}

	public void setSortData(JSONObject getSort) {
		this.mSortData = getSort;
	}

	public ArrayList<SortItem> getSortOptions() {
		return mSortOptions;
	}

	/**
	 * Replaces the list reference and snapshots it, so the new list becomes the restore point for
	 * sort cancel.
	 */
	public void setSortOptions(ArrayList<SortItem> sortOptions) {
		
		this.mSortOptions = sortOptions;
		mSortAdapter.setItems(mSortOptions);
		saveSortData();
	}
	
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
	
	/**
	 * A new object is used, so earlier references to the old snapshot are left unchanged.
	 */
	public void resetFilterData() {
		mFilterData = new JSONObject();
	}
	
	private TextWatcher searchTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Emptying the box while it has focus clears the keyword and applies the filter at
			// once. Any other edit only updates mKeyword and waits for the search action or the
			// search button.
			if (s.length() == 0 && mSearchTextInput.isFocused())
			{
				mKeyword="";
				saveFilterData();
				mListener.onApplyFilter(mFilterData);
			}
			else
			{
				if (mSearchTextInput!=null) {
					mKeyword = mSearchTextInput.getText().toString();
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	public void updateKeywordIndicator() {
		LinearLayout searchIndicator = (LinearLayout) mView.findViewById(R.id.search_indicator);
		
		// Check for keyword data.
		if (mKeyword == null || mKeyword.isEmpty()) {
			searchIndicator.setVisibility(View.GONE);
		} else {
			searchIndicator.setVisibility(View.VISIBLE);
		
			TextView searchKeyword = (TextView) searchIndicator.findViewById(R.id.search_keyword);
			// Shows the keyword inside double quotes, so math is shown as "math".
			searchKeyword.setText("\"" + mKeyword + "\"");
		}
	}

	/**
	 * Each of these setters stores the value and re-runs saveFilterData, which also captures any
	 * checkbox changes still pending in the drawer.
	 */
	public void setCurrentPage(int mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
		saveFilterData();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public void setKeyword(String mKeyword) {
		this.mKeyword = mKeyword;
		saveFilterData();
	}
	
	public String getKeyword() {
		return mKeyword;
	}

	public void setLimit(int mLimit) {
		this.mLimit = mLimit;
		saveFilterData();
	}

	public int getLimit() {
		return mLimit;
	}

	public boolean isOldestOrder() {
		return mOldestOrder;
	}

	/**
	 * Only the flag changes. The toggle button is not updated, and mSortData is not saved.
	 */
	public void setOldestOrder(boolean mOldestOrder) {
		this.mOldestOrder = mOldestOrder;
	}
	
	/**
	 * onApplyFilter receives the current mFilterData object, onSort receives the live sort list,
	 * and onCancelDrawer is called after a filter cancel.
	 */
	public interface QuestionFilterListener
	{
		public void onApplyFilter(JSONObject filterData);
		public void onSort(ArrayList<SortItem> sortOptions,boolean isOldestOrder);
		public void onCancelDrawer();
		
	}
	
	/**
	 * This toggles, so it closes the drawer only if the drawer is open. Called while the drawer is
	 * closed, it would open the drawer instead.
	 */
	public void closeFilterDrawer()
	{
		toggleFilterDrawer();
		restoreFilterOptions();
	}

	/**
	 * Toggles like closeFilterDrawer, so it assumes the sort drawer is open, then rolls back to
	 * the saved sort state.
	 */
	public void closeSortDrawer()
	{
		toggleSortDrawer();
		restoreSortOptions();
	}
	
	public boolean isFilterDrawerOpened()
	{
		return mFilterDrawer.isOpened();
	}
	
	public boolean isSortDrawerOpened()
	{
		return mSortDrawer.isOpened();
	}
	
	//Sort functions
	public String getSortString()
	{
		// Maps each active item to a field name, for example "Difficulty Level" with state 2
		// becomes "-difficulty_level_id". When more than one item is active, the last one in the
		// list decides the result.
		String sortString="";
		for (SortItem item : mSortOptions)
		{
			if (item.getState() != 0)
			{
				// isSorted is only ever set to true here. It returns to false only through
				// setSorted.
				isSorted = true;
				// Names are matched ignoring case. An active item whose name matches none of the
				// three keeps the previous value of sortString.
				if(item.getName().equalsIgnoreCase("Question Type"))
				{
					sortString="question_type_id";
				}
				else if(item.getName().equalsIgnoreCase("Difficulty Level"))
				{
					sortString="difficulty_level_id";
				}
				else if(item.getName().equalsIgnoreCase("Learning Skill"))
				{
					sortString="learning_skills_id";
				}
				// State 2 means descending order
				if(item.getState()==2)
				{
					sortString="-"+sortString;
				}
			}
		}
		return sortString;
	}
}
