/*
 * Drives the filter and sort drawers of a question bank screen by building three checkbox grids
 * (question type, difficulty level, learning skill) and a sort-option grid, then turning the
 * user's choices into data for a QuestionFilterListener. Each filter group is a FilterItem list
 * whose first entry has id 0 and acts as an "all" item. saveFilterData flattens the checked ids
 * into the mFilterData snapshot, and restoreFilterOptions reapplies that snapshot when the drawer
 * is cancelled, so unapplied edits are thrown away. Sort state follows the same save/restore
 * pattern through mSortData. The constructor must finish setupViews before any setter runs,
 * because the setters write into adapters created there.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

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
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;

import symevia.helper.httpclienthelper.ToastHandler;

/**
 * One onClick serves the drawer buttons and the search button, dispatching on the clicked view's
 * id.
 */
public class QuestionFilterHandler implements View.OnClickListener{

    private View mView;
    private Context mContext;
    private ArrayList<QuestionTemplate> mQuestionTemplates;
    /**
     * Source objects for the difficulty and learning skill groups, kept by reference; the checkbox
     * state lives in the FilterItem lists below.
     */
    private ArrayList<TestGuruQuestionProperty> mDiffLevels;
    private ArrayList<TestGuruQuestionProperty> mlearnSkills;

    /**
     * Checkbox state of the three filter groups; the set* and reset* methods clear and refill
     * these same list objects instead of replacing them.
     */
    private ArrayList<FilterItem> mFilterListQuestionType;
    private ArrayList<FilterItem> mFilterListDifficultyLevel;
    private ArrayList<FilterItem> mFilterListLearningSkills;

    private FilterItemAdapter mFilterQTemplateAdapter;
    private FilterItemAdapter mFilterQDiffLevelAdapter;
    private FilterItemAdapter mFilterQLearnSkillAdapter;

    private VibeSlidingDrawer mFilterDrawer;

    /**
     * Last saved filter snapshot with keys question_types, difficulty_levels and learning_skills,
     * each a JSON array of int ids; every save replaces it with a fresh object.
     */
    private JSONObject mFilterData;

    private QuestionFilterListener mListener;

    private EditText mSearchTextInput;
    private ImageView mSearchButton;
    private VibeSlidingDrawer mSortDrawer;
    private SortItemAdapter mSortAdapter;
    private ArrayList<SortItem> mSortOptions;
    /**
     * Last saved sort snapshot: an "oldest" boolean plus a "sort_options" array of {id, name,
     * state} objects, read back by restoreSortOptions on cancel.
     */
    private JSONObject mSortData;
    /**
     * Follows the view-by toggle live, before Apply is pressed; a cancel restores it from
     * mSortData.
     */
    private boolean mOldestOrder;
    /**
     * Recomputed by each saveFilterData call: true when at least one group's id 0 item is
     * unchecked.
     */
    private boolean isFiltered;
    /**
     * Set to true by getSortString when any option has a non-zero state; only the constructor and
     * setSorted set it back to false.
     */
    private boolean isSorted;
    int mLimit;
    int mCurrentPage;
    String mKeyword;

    /**
     * resetFilterData gives an empty snapshot before the views exist, and the filter lists stay
     * empty until setQuestionTemplate, setDifficultyLevels, setLearningSkills or setFilterItems
     * fills them.
     */
    public QuestionFilterHandler(View v, Context c, QuestionFilterListener listener,
                                 ArrayList<QuestionTemplate> qTemplates, ArrayList<TestGuruQuestionProperty> difLevels,
                                 ArrayList<TestGuruQuestionProperty> learnSkills, ArrayList<SortItem> sortItems, int l, int p, String k) {
        mFilterData = new JSONObject();
        mSortData = new JSONObject();
        mOldestOrder = false;
        isFiltered = false;
        isSorted = false;
        mLimit = 1;
        mCurrentPage = 1;
        mKeyword = "";
        mView = v;
        mContext = c;
        mListener = listener;
        mQuestionTemplates = qTemplates;
        mDiffLevels = difLevels;
        mlearnSkills = learnSkills;
        mSortOptions = sortItems;
        mLimit = l;
        mCurrentPage = p;
        mKeyword = k;
        resetFilterData();
        setupViews();
    }

    public void setupViews(){
        // Column count is screen width divided by 250 dp in pixels, truncated: 1080 px at density
        // 3 gives 1080 / 750 = 1 column, 2560 px at density 2 gives 2560 / 500 = 5; a screen
        // narrower than 250 dp gives 0.
        int spanCount = VibeGUIUtility.getScreenWidth(mContext) / VibeGUIUtility.getPXfromDP(mContext, 250);
        setupFilterDrawer(spanCount);
        setupSortDrawer(spanCount);
    }

    /**
     * The three groups reuse the same child ids (option_text, option_text_gridview), so each
     * lookup is scoped to that group's LinearLayout; a lookup on the whole drawer would return the
     * first group's views. The search box and search button are also wired here.
     */
    private void setupFilterDrawer(int spanCount) {
        mFilterDrawer = (VibeSlidingDrawer) mView.findViewById(R.id.filter_drawer);
        mFilterListQuestionType = new ArrayList<FilterItem>();
        mFilterListDifficultyLevel = new ArrayList<FilterItem>();
        mFilterListLearningSkills = new ArrayList<FilterItem>();
        //setup question type filter section
        LinearLayout qTypeFilter = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_question_type);

        TextView optionTitle = (TextView) qTypeFilter.findViewById(R.id.option_text);
        optionTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        optionTitle.setText(mContext.getString(R.string.label_question_type));

        mFilterQTemplateAdapter = new FilterItemAdapter(mContext, mFilterListQuestionType);
        GridView mOptionTextGridviewQTemplate = (GridView) qTypeFilter.findViewById(R.id.option_text_gridview);
        mOptionTextGridviewQTemplate.setAdapter(mFilterQTemplateAdapter);
        mOptionTextGridviewQTemplate.setNumColumns(spanCount);

        //setup difficulty level filter section
        LinearLayout diffLevelFilter = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_difficulty_level);

        TextView optionTitleDiffLevel = (TextView) diffLevelFilter.findViewById(R.id.option_text);
        optionTitleDiffLevel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        optionTitleDiffLevel.setText(mContext.getString(R.string.label_diffculty_level));

        mFilterQDiffLevelAdapter = new FilterItemAdapter(mContext, mFilterListDifficultyLevel);
        GridView mOptionTextGridviewDiffLevel = (GridView) diffLevelFilter.findViewById(R.id.option_text_gridview);
        mOptionTextGridviewDiffLevel.setAdapter(mFilterQDiffLevelAdapter);
        mOptionTextGridviewDiffLevel.setNumColumns(spanCount);

        //setup learning skills filter section
        LinearLayout learnSkillFilter = (LinearLayout) mFilterDrawer.findViewById(R.id.filter_group_learning_skills);

        TextView optionTitleLearnSkill = (TextView) learnSkillFilter.findViewById(R.id.option_text);
        optionTitleLearnSkill.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        optionTitleLearnSkill.setText(mContext.getString(R.string.label_learning_skilll));

        mFilterQLearnSkillAdapter = new FilterItemAdapter(mContext, mFilterListLearningSkills);
        GridView mOptionTextGridviewLearnSkill = (GridView) learnSkillFilter.findViewById(R.id.option_text_gridview);
        mOptionTextGridviewLearnSkill.setAdapter(mFilterQLearnSkillAdapter);
        mOptionTextGridviewLearnSkill.setNumColumns(spanCount);

        Button btnResetFilter = (Button) mFilterDrawer.findViewById(R.id.filter_btn_reset);
        Button btnApplyfilter = (Button) mFilterDrawer.findViewById(R.id.filter_btn_apply);
        Button btnCancelfilter = (Button) mFilterDrawer.findViewById(R.id.filter_btn_cancel);

        btnResetFilter.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnApplyfilter.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnCancelfilter.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        btnResetFilter.setOnClickListener(this);
        btnApplyfilter.setOnClickListener(this);
        btnCancelfilter.setOnClickListener(this);

        LinearLayout searchBarParent = (LinearLayout) mView.findViewById(R.id.searchbar_parent);

        mSearchButton = (ImageView) mView.findViewById(R.id.search_button);
        mSearchTextInput = (EditText) mView.findViewById(R.id.search_input_box);

        mSearchButton.setOnClickListener(this);

        mSearchTextInput.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        // The watcher only records the keyword or re-applies on an emptied box; applying a typed
        // keyword happens through the IME search action or the search button.
        mSearchTextInput.addTextChangedListener(searchTextWatcher);
        mSearchTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; unlike the Apply button, this saves
                // and notifies without touching the drawer.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    saveFilterData();
                    mListener.onApplyFilter(mFilterData);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * saveSortData runs first so mSortData holds the initial options, which lets a cancel before
     * any Apply still restore them.
     */
    private void setupSortDrawer(int spanCount){
        saveSortData();
        mSortDrawer = (VibeSlidingDrawer) mView.findViewById(R.id.sort_drawer);
        TextView topTitle = (TextView) mSortDrawer.findViewById(R.id.sort_by_text);
        topTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mSortAdapter = new SortItemAdapter(mContext, getSortOptions());
        GridView options = (GridView) mSortDrawer.findViewById(R.id.sort_by_options_gridview);
        options.setAdapter(mSortAdapter);
        options.setNumColumns(spanCount);
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                SortItem item = getSortOptions().get(position);
                // only one sort option can be active at a time
                if(item.getState() == 0){
                    for(SortItem sortItem : getSortOptions()){
                        sortItem.setState(0);
                    }
                }
                item.updateState();
                // The adapter is refreshed from the same list whose items were just changed in
                // place.
                mSortAdapter.setItems(getSortOptions());
            }
        });

        TextView albumTypeText = (TextView) mSortDrawer.findViewById(R.id.view_by_text);
        albumTypeText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        ToggleButton toggle = (ToggleButton) mSortDrawer.findViewById(R.id.view_by_btn);
        toggle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener also fires when restoreSortOptions or clearSort call setChecked,
                // and it writes back the same value they already set.
                mOldestOrder = isChecked;
            }
        });

        Button clearSortBtn = (Button) mSortDrawer.findViewById(R.id.clear_sort);
        Button applySortBtn = (Button) mSortDrawer.findViewById(R.id.sort_btn_apply);
        Button cancelSortBtn = (Button) mSortDrawer.findViewById(R.id.sort_btn_cancel);

        clearSortBtn.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        applySortBtn.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        cancelSortBtn.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        clearSortBtn.setOnClickListener(this);
        applySortBtn.setOnClickListener(this);
        cancelSortBtn.setOnClickListener(this);
    }

    public ArrayList<FilterItem> getQTemplateFilterItems(){
        return mFilterListQuestionType;
    }

    public ArrayList<FilterItem> getQDiffLevelFilterItems(){
        return mFilterListDifficultyLevel;
    }

    public ArrayList<FilterItem> getQLearnSkillFilterItems(){
        return mFilterListLearningSkills;
    }

    /**
     * Copies the given items into the existing list and does not save the snapshot; the argument
     * must not be the list returned by getQTemplateFilterItems, because clear() would empty it
     * before the copy.
     */
    public void setQTemplateFilter(ArrayList<FilterItem> items){
        mFilterListQuestionType.clear();
        for(FilterItem item : items){
            mFilterListQuestionType.add(item);
        }
        mFilterQTemplateAdapter.setItems(mFilterListQuestionType);
    }

    public void setQDiffLevelFilter(ArrayList<FilterItem> items){
        mFilterListDifficultyLevel.clear();
        for(FilterItem item : items){
            mFilterListDifficultyLevel.add(item);
        }
        mFilterQDiffLevelAdapter.setItems(mFilterListDifficultyLevel);
    }

    public void setQLearnSkillFilter(ArrayList<FilterItem> items){
        mFilterListLearningSkills.clear();
        for(FilterItem item : items){
            mFilterListLearningSkills.add(item);
        }
        mFilterQLearnSkillAdapter.setItems(mFilterListLearningSkills);
    }

    /**
     * Raw source lists are replaced by reference and checkbox lists are copied item by item, then
     * the snapshot is saved so a later cancel restores exactly these states.
     */
    public void setFilterItems(ArrayList<QuestionTemplate> qTemplates, ArrayList<TestGuruQuestionProperty> difLevels, ArrayList<TestGuruQuestionProperty> learnSkills,
                               ArrayList<FilterItem> qTemplatesF, ArrayList<FilterItem> difLevelsF, ArrayList<FilterItem> learnSkillsF) {
        mQuestionTemplates = new ArrayList<>();
        mDiffLevels = new ArrayList<>();
        mlearnSkills = new ArrayList<>();

        mQuestionTemplates = qTemplates;
        mDiffLevels = difLevels;
        mlearnSkills = learnSkills;

        setQTemplateFilter(qTemplatesF);
        setQDiffLevelFilter(difLevelsF);
        setQLearnSkillFilter(learnSkillsF);
        saveFilterData();
    }

    /**
     * Rebuilds the group as the id 0 "all" item followed by one checked item per template, then
     * saves; templates with ids 5 and 9 give items [0, 5, 9], all checked, and question_types [0,
     * 5, 9].
     */
    public void setQuestionTemplate(ArrayList<QuestionTemplate> qTemplates){
        resetQTemplateFilter();
        mQuestionTemplates = qTemplates;
        for(QuestionTemplate template : mQuestionTemplates){
            FilterItem item = new FilterItem(template.getId(), true, template.getName());
            mFilterListQuestionType.add(item);
        }
        mFilterQTemplateAdapter.setItems(mFilterListQuestionType);
        saveFilterData();
    }

    /**
     * Checks every item, including the "all" item, but only refreshes the grids; the snapshot is
     * unchanged until Apply, so a cancel afterwards brings back the old selection.
     */
    public void resetFilter(){
        for(FilterItem item : mFilterListQuestionType){
            item.setChecked(true);
        }
        mFilterQTemplateAdapter.setItems(mFilterListQuestionType);

        for(FilterItem item : mFilterListDifficultyLevel){
            item.setChecked(true);
        }
        mFilterQDiffLevelAdapter.setItems(mFilterListDifficultyLevel);

        for(FilterItem item : mFilterListLearningSkills){
            item.setChecked(true);
        }
        mFilterQLearnSkillAdapter.setItems(mFilterListLearningSkills);
    }

    /**
     * Same rebuild as setQuestionTemplate for difficulty levels, labelling each item with the
     * property's value instead of a name.
     */
    public void setDifficultyLevels(ArrayList<TestGuruQuestionProperty> diffTypes){
        resetQDiffLevelFilter();
        mDiffLevels = diffTypes;
        for(TestGuruQuestionProperty diffType : mDiffLevels){
            FilterItem item = new FilterItem(diffType.getId(), true, diffType.getValue());
            mFilterListDifficultyLevel.add(item);
        }
        mFilterQDiffLevelAdapter.setItems(mFilterListDifficultyLevel);
        saveFilterData();
    }

    public void setLearningSkills(ArrayList<TestGuruQuestionProperty> skills){
        resetQLearnSkillFilter();
        mlearnSkills = skills;
        for(TestGuruQuestionProperty skill : mlearnSkills){
            FilterItem item = new FilterItem(skill.getId(), true, skill.getValue());
            mFilterListLearningSkills.add(item);
        }
        mFilterQLearnSkillAdapter.setItems(mFilterListLearningSkills);
        saveFilterData();
    }

    /**
     * Id 0 marks the "all" entry, which saveFilterData and restoreFilterOptions treat differently
     * from real ids; all three groups use the same button_all_types label.
     */
    private void resetQTemplateFilter(){
        mFilterListQuestionType.clear();
        FilterItem item = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
        mFilterListQuestionType.add(item);
    }

    private void resetQDiffLevelFilter(){
        mFilterListDifficultyLevel.clear();
        FilterItem item = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
        mFilterListDifficultyLevel.add(item);
    }

    private void resetQLearnSkillFilter(){
        mFilterListLearningSkills.clear();
        FilterItem item = new FilterItem(0, true, mContext.getString(R.string.button_all_types));
        mFilterListLearningSkills.add(item);
    }

    /**
     * The sort drawer is closed first, so at most one drawer is open after this call.
     */
    public void toggleFilterDrawer(){

        if(mSortDrawer.isOpened()){
            mSortDrawer.animateClose();
        }
        if(mFilterDrawer.isOpened()){
            mFilterDrawer.animateClose();
        } else {
            mFilterDrawer.animateOpen();
        }
    }

    /**
     * Mirror of toggleFilterDrawer: the filter drawer is closed first.
     */
    public void toggleSortDrawer(){

        if(mFilterDrawer.isOpened()){
            mFilterDrawer.animateClose();
        }
        if(mSortDrawer.isOpened()){
            mSortDrawer.animateClose();
        } else {
            mSortDrawer.animateOpen();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.clear_sort:
                clearSort();
                break;
            case R.id.filter_btn_apply:
                saveFilterData();
                mListener.onApplyFilter(mFilterData);
                toggleFilterDrawer();
                break;
            case R.id.filter_btn_cancel:
                closeFilterDrawer();
                mListener.onCancelDrawer();
                break;
            case R.id.filter_btn_reset:
                Log.d("TEST", "QuestionFilterHandler filter_btn_reset");
                resetFilter();
                break;
            case R.id.search_button:
                saveFilterData();
                mListener.onApplyFilter(mFilterData);
                break;
            case R.id.sort_btn_apply:
                saveSortData();
                // The listener receives the live mSortOptions list, not the JSON snapshot, so a
                // later restoreSortOptions clears and refills that same list object.
                mListener.onSort(mSortOptions, mOldestOrder);
                toggleSortDrawer();
                break;
            case R.id.sort_btn_cancel:
                closeSortDrawer();
                break;
        }
    }

    /**
     * Rebuilds the snapshot from the current checkboxes. A checked "all" item adds 0 and an
     * unchecked one sets isFiltered, while other items add their id only when checked. Example:
     * types [all unchecked, 5 checked, 9 unchecked] give question_types [5] and isFiltered true,
     * and all checked give [0, 5, 9]. Any JSON error is logged and skipped.
     */
    private void saveFilterData(){
        isFiltered = false;
        resetFilterData();
        JSONArray qTemplates = new JSONArray();
        JSONArray diffLevels = new JSONArray();
        JSONArray learnSkills = new JSONArray();

        for (FilterItem item : mFilterListQuestionType) {
            if (item.getId() == 0){
                if(item.isChecked()){
                    qTemplates.put(item.getId());
                } else {
                    isFiltered = true;
                }
            } else {
                if(item.isChecked()){
                    qTemplates.put(item.getId());
                }
            }
        }

        for (FilterItem item : mFilterListDifficultyLevel) {
            if (item.getId() == 0){
                if(item.isChecked()){
                    diffLevels.put(item.getId());
                } else {
                    isFiltered = true;
                }
            } else {
                if(item.isChecked()){
                    diffLevels.put(item.getId());
                }
            }
        }

        for (FilterItem item : mFilterListLearningSkills) {
            if (item.getId() == 0){
                if(item.isChecked()){
                    learnSkills.put(item.getId());
                } else {
                    isFiltered = true;
                }
            } else {
                if(item.isChecked()){
                    learnSkills.put(item.getId());
                }
            }
        }

        try {
            // Both branches store an array, so after any save all three keys are present and
            // restoreFilterOptions can read them with getJSONArray.
            if(qTemplates.length() > 0){
                mFilterData.put("question_types", qTemplates);
            } else {
                mFilterData.put("question_types", new JSONArray());
            }

            if(diffLevels.length() > 0){
                mFilterData.put("difficulty_levels", diffLevels);
            } else {
                mFilterData.put("difficulty_levels", new JSONArray());
            }

            if(learnSkills.length() > 0){
                mFilterData.put("learning_skills", learnSkills);
            } else {
                mFilterData.put("learning_skills", new JSONArray());
            }
            Log.d("JORDAN", "getFilter: " + mFilterData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses saveFilterData: each non-"all" item is checked only if its id appears in the saved
     * array, and the "all" item is then checked only if every other item is. Example: saved
     * difficulty_levels [2] with items [all, 1, 2] gives 1 unchecked, 2 checked, all unchecked.
     * When the snapshot lacks a key, as after resetFilterData with no later save, the
     * JSONException is logged and the states are not restored.
     */
    public void restoreFilterOptions(){
        if(getFilterData() != null){
            try {
                JSONArray jQuestionType = mFilterData.getJSONArray("question_types");
                JSONArray jDifficultyLevel = mFilterData.getJSONArray("difficulty_levels");
                JSONArray jLearningSkill = mFilterData.getJSONArray("learning_skills");

                boolean shouldCheck = false;
                // Starts at 1 because the "all" item sits at index 0 in lists built by the set*
                // methods.
                for(int i = 1; i < mFilterListQuestionType.size(); i++){
                    FilterItem item = mFilterListQuestionType.get(i);
                    if(item.getId() != 0){
                        shouldCheck = false;
                        // Linear search of the saved ids for each item, so the cost is items times
                        // saved ids.
                        for (int j = 0; j < jQuestionType.length(); j++) {
                            if(jQuestionType.getInt(j) == item.getId()){
                                shouldCheck = true;
                                break;
                            } else {
                                shouldCheck = false;
                            }
                        }
                        mFilterListQuestionType.get(i).setChecked(shouldCheck);
                    }
                }

                // the "all" item at index 0 is checked only when every other item is
                shouldCheck = true;
                for(int i = 1; i < mFilterListQuestionType.size(); i++){
                    if(mFilterListQuestionType.get(i).isChecked()){
                        shouldCheck = true;
                    } else {
                        shouldCheck = false;
                        break;
                    }
                }
                // The guard covers a group that has not been filled yet; a group holding only the
                // "all" item skips the loop and keeps shouldCheck true, so that item ends up
                // checked.
                if (mFilterListQuestionType.size() > 0) {
                    mFilterListQuestionType.get(0).setChecked(shouldCheck);
                }

                for(int i = 1; i < mFilterListDifficultyLevel.size(); i++){
                    FilterItem item = mFilterListDifficultyLevel.get(i);
                    if(item.getId() != 0){
                        shouldCheck = false;
                        for (int j = 0; j < jDifficultyLevel.length(); j++) {
                            if(jDifficultyLevel.getInt(j) == item.getId()){
                                shouldCheck = true;
                                break;
                            } else {
                                shouldCheck = false;
                            }
                        }
                        mFilterListDifficultyLevel.get(i).setChecked(shouldCheck);
                    }
                }

                shouldCheck = true;
                for(int i = 1; i < mFilterListDifficultyLevel.size(); i++){
                    if(mFilterListDifficultyLevel.get(i).isChecked()){
                        shouldCheck = true;
                    } else {
                        shouldCheck = false;
                        break;
                    }
                }
                if (mFilterListDifficultyLevel.size() > 0) {
                    mFilterListDifficultyLevel.get(0).setChecked(shouldCheck);
                }

                // Starts at 0, unlike the other two groups, but the id check still skips the "all"
                // item.
                for(int i = 0; i < mFilterListLearningSkills.size(); i++){
                    FilterItem item = mFilterListLearningSkills.get(i);
                    if(item.getId() != 0){
                        shouldCheck = false;
                        for (int j = 0; j < jLearningSkill.length(); j++) {
                            if(jLearningSkill.getInt(j) == item.getId()){
                                shouldCheck = true;
                                break;
                            } else {
                                shouldCheck = false;
                            }
                        }
                        mFilterListLearningSkills.get(i).setChecked(shouldCheck);
                    }
                }

                shouldCheck = true;
                for(int i = 1; i < mFilterListLearningSkills.size(); i++){
                    if(mFilterListLearningSkills.get(i).isChecked()){
                        shouldCheck = true;
                    } else {
                        shouldCheck = false;
                        break;
                    }
                }
                if (mFilterListLearningSkills.size() > 0) {
                    mFilterListLearningSkills.get(0).setChecked(shouldCheck);
                }

                // The adapters are refreshed only after all three groups are recomputed; an
                // exception part way through skips this refresh.
                mFilterQTemplateAdapter.setItems(mFilterListQuestionType);
                mFilterQDiffLevelAdapter.setItems(mFilterListDifficultyLevel);
                mFilterQLearnSkillAdapter.setItems(mFilterListLearningSkills);

                Log.d("JORDAN", "restoreFilter: " + mFilterData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Reached only when setFilterData was given null; the constructor and every save leave
            // a non-null object.
            ToastHandler.ShowToast(mContext, "Invalid Filter Data");
        }
    }

    /**
     * Replaces mSortData with a fresh object and serialises each option at its own index, so
     * option order is kept; a null entry is stored as an empty object at that index.
     */
    private void saveSortData(){
        setSortData(new JSONObject());
        JSONArray options = new JSONArray();
        try{
            mSortData.put("oldest", mOldestOrder);
            for (int i = 0; i < getSortOptions().size(); i++) {
                SortItem item = getSortOptions().get(i);
                JSONObject jItem = new JSONObject();
                if(item != null){
                    jItem.put("id", item.getId());
                    jItem.put("name", item.getName());
                    jItem.put("state", item.getState());
                }
                options.put(i, jItem);
            }
            mSortData.put("sort_options", options);
            Log.d("JORDAN", "getSort: " + mSortData.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the option list from the snapshot as new SortItem objects, clearing and refilling
     * the current list in place, then sets the toggle to match; any exception is logged and may
     * leave the list partly rebuilt.
     */
    private void restoreSortOptions(){
        if(mSortData != null){
            try {
                getSortOptions().clear();
                mOldestOrder = mSortData.getBoolean("oldest");
                JSONArray options = mSortData.getJSONArray("sort_options");
                for (int i = 0; i < options.length(); i++) {
                    JSONObject jItem = (JSONObject)options.get(i);
                    int id = jItem.getInt("id");
                    String name = jItem.getString("name");
                    int state = jItem.getInt("state");
                    SortItem item = new SortItem(id, name, state);
                    getSortOptions().add(item);
                }
                if(getSortOptions() != null){
                    mSortAdapter.setItems(getSortOptions());
                }
                ToggleButton toggle = (ToggleButton) mSortDrawer.findViewById(R.id.view_by_btn);
                toggle.setChecked(mOldestOrder);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public JSONObject getFilterData() {
        return mFilterData;
    }

    public void setFilterData(JSONObject mFilterData) {
        this.mFilterData = mFilterData;
    }

    /**
     * Resets only the live sort state and UI; mSortData is unchanged until Apply, so Cancel after
     * Clear restores the previous sort.
     */
    private void clearSort(){
        mOldestOrder = false;
        ToggleButton toggle = (ToggleButton) mSortDrawer.findViewById(R.id.view_by_btn);
        toggle.setChecked(mOldestOrder);
        for(SortItem item : mSortOptions){
            item.setState(0);
        }
        mSortAdapter.setItems(mSortOptions);
    }

    public JSONObject getSortData() {
        return mSortData;
    }

    public void setSortData(JSONObject mSortData) {
        this.mSortData = mSortData;
    }

    public ArrayList<SortItem> getSortOptions() {
        return mSortOptions;
    }

    /**
     * Replaces the list reference, refreshes the grid and saves a matching snapshot so the next
     * cancel restores these options.
     */
    public void setSortOptions(ArrayList<SortItem> options) {
        mSortOptions = options;
        mSortAdapter.setItems(mSortOptions);
        saveSortData();
    }

    /**
     * Emptying the box while it has focus clears the keyword and re-applies the filter at once.
     * Any other text change only stores the text in mKeyword, so typing does not trigger a
     * request.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if(s.length() == 0 && mSearchTextInput.isFocused()){
                mKeyword = "";
                saveFilterData();
                mListener.onApplyFilter(mFilterData);
            } else if(mSearchTextInput != null){
                mKeyword = mSearchTextInput.getText().toString();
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

    /**
     * onApplyFilter receives the mFilterData object itself; because every later save builds a new
     * object, the one already handed over is not modified afterwards.
     */
    public interface QuestionFilterListener {
        void onApplyFilter(JSONObject filterData);
        void onCancelDrawer();
        void onSort(ArrayList<SortItem> options, boolean oldest);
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
     * Leaves an object with no keys, which restoreFilterOptions cannot read until saveFilterData
     * runs again.
     */
    public void resetFilterData(){
        mFilterData = new JSONObject();
    }

    /**
     * Shows the keyword wrapped in double quotes (algebra is shown as "algebra") when it is
     * non-null and non-empty, and hides the indicator otherwise.
     */
    public void updateKeywordIndicator(){
        LinearLayout keywordIndicator = (LinearLayout) mView.findViewById(R.id.search_indicator);
        if(mKeyword != null && !mKeyword.isEmpty()){
            keywordIndicator.setVisibility(View.VISIBLE);
            TextView keywordText = (TextView) keywordIndicator.findViewById(R.id.search_keyword);
            keywordText.setText("\"" + mKeyword + "\"");
        } else {
            keywordIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Each of these paging and keyword setters also rebuilds the filter snapshot from the current
     * checkbox states.
     */
    public void setCurrentPage(int page) {
        mCurrentPage = page;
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

    public void setOldestOrder(boolean mOldestOrder) {
        this.mOldestOrder = mOldestOrder;
    }

    /**
     * Relies on toggling, so it expects the drawer to be open; the restore then throws away
     * checkbox changes made since the last save.
     */
    public void closeFilterDrawer() {
        toggleFilterDrawer();
        restoreFilterOptions();
    }

    /**
     * Same pattern for sort: toggle closed, then rebuild the options and toggle from mSortData.
     */
    public void closeSortDrawer(){
        toggleSortDrawer();
        restoreSortOptions();
    }

    public boolean isFilterDrawerOpened(){
        return mFilterDrawer.isOpened();
    }

    public boolean isSortDrawerOpened(){
        return mSortDrawer.isOpened();
    }

    /**
     * Maps the active option's name, ignoring case, to a field name and prefixes "-" when its
     * state is 2; "Difficulty Level" at state 2 gives "-difficulty_level_id", and no active option
     * gives "". If several options were non-zero, the last one in the list would win.
     */
    public String getSortString() {
        String sort = "";
        for(SortItem option : mSortOptions){
            if(option.getState() != 0){
                isSorted = true;
                if(option.getName().equalsIgnoreCase("Question Type")){
                    sort = "question_type_id";
                } else if(option.getName().equalsIgnoreCase("Difficulty Level")){
                    sort = "difficulty_level_id";
                } else if(option.getName().equalsIgnoreCase("Learning Skill")){
                    sort = "learning_skills_id";
                }
                // state 2 means descending order
                if(option.getState() == 2){
                    sort = "-" + sort;
                }
            }
        }
        return sort;
    }
}
