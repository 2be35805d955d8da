/*
 * Drives the question-properties part of an editing screen: two spinners for difficulty level and
 * learning skill, a competency-code field that opens a QuestionCompetencyCode dialog, and a tag
 * box that turns typed entries into removable bubble views inside a FlowLayout. A tag is committed
 * when the box text ends with a comma, on the IME Next action, or when the box loses focus.
 * Tapping a bubble loads it back into the box for editing, tracked by currentTagId, which is also
 * that bubble's child index in the flow layout. The owner supplies option lists through
 * setupDiffLevelSpinner and setupLearnSkillSpinner, can restore saved values with resetForm, and
 * reads results back through the getters. After tag, spinner and competency-code changes the form
 * tells its ItemCompletionListener whether both option lists are non-empty.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.view.FlowLayout;

/**
 * This contains the functionality and view of an entire form.
 * This will handle the tags input, competency code, and the different
 * properties of a question.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class QuestionPropertyFormHandler implements View.OnClickListener , QuestionCompetencyCode.QuestionCompetencyCodeListener {
    private View mView;
    private Context mContext;
    private Spinner mLearningSkillSpinner;
    private Spinner mDifficultyLevelSpinner;
    private EditText mTagsEditBox;
    private LinearLayout llCOmpCode;
    private TextView tvCompCode;
    private FlowLayout mTagsFlowLayout;
    private ArrayList<TestGuruQuestionProperty> mDifficultyLevels = new ArrayList<>();
    private ArrayList<TestGuruQuestionProperty> mLearningSkills = new ArrayList<>();
    private DifficultyLevelSpinnerAdapter mDiffLevelSpinnerAdapter, mLearnSkillSpinnerAdapter;
    private ItemCompletionListener mCompletionListener;
    private ArrayList<String> mTags;
    /**
     * Position in mDifficultyLevels of the spinner's current choice, read by getSelectedDiffLevel.
     */
    private int mDiffLevelIndex = 0;
    private int mLearnSkillIndex = 0;
    Boolean tagAlreadyEdited = false;
    /**
     * Insertion position for the next new bubble; it grows in step with tagCount and both are
     * reset to zero together, so a bubble's stored tag id matches its child index.
     */
    private int mTagsBoxIndex = 0;
    private String mTag;
    /**
     * True while the tag box holds text; together with mTag it lets a focus loss commit the
     * pending text.
     */
    private Boolean hasTagText = false;
    private int tagCount = 0;
    /**
     * -1 when no bubble is being edited, otherwise the child index of the bubble whose text is
     * loaded into the tag box.
     */
    private int currentTagId = -1;
    private QuestionCompetencyCode competencyCodeDialog;
    private int mCourseId;

    public QuestionPropertyFormHandler(Context context, ItemCompletionListener listener , View view, int courseId){
        mContext = context;
        mCompletionListener = listener;
        // Every view the form uses is looked up under qp_layout, so the passed view must contain
        // that layout.
        mView = view.findViewById(R.id.qp_layout);
        mCourseId = courseId;
        setupViews();
    }

    /**
     * @see setupTagInputViews
     * Handles the view for tags and competency
     */
    private void setupViews(){
        mDifficultyLevelSpinner = (Spinner)mView.findViewById(R.id.qp_spin_diff_level);
        mLearningSkillSpinner = (Spinner)mView.findViewById(R.id.qp_spin_learning_skill);
        tvCompCode = (TextView) mView.findViewById(R.id.qp_tv_comp_code);
        llCOmpCode = (LinearLayout) mView.findViewById(R.id.ll_comp_code);
        llCOmpCode.setOnClickListener(this);
        tvCompCode.setOnClickListener(this);
        setupTagInputViews();
        // The dialog gets this handler as its listener, so a picked code arrives in onClickChoose.
        competencyCodeDialog = new QuestionCompetencyCode(mContext, mCourseId, this);
    }

    /**
     * Handles the tag inputview.
     */
    private void setupTagInputViews(){
        mTagsFlowLayout = (FlowLayout)mView.findViewById(R.id.tags_flow_layout);
        mTagsEditBox = (EditText)mView.findViewById(R.id.tv_tags);
        mTagsEditBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int aft) {
                // mTag keeps the last non-empty text and is not cleared when the box empties, so
                // hasTagText is what marks it as still pending.
                if(charSequence.length() > 0){
                    hasTagText = true;
                    mTag = charSequence.toString();
                }else{
                    hasTagText = false;
                }
                // Create new tag views when text has , as delimiter
                if (charSequence.length() > 0 && charSequence.charAt(charSequence.length() - 1) == ',') {
                    // For example typing "math," passes "math," to addTagViews, which strips the
                    // comma and turns the rest into a bubble.
                    addTagViews(charSequence.toString());
                } else if(currentTagId != -1 && charSequence.length() == 0){
                    LinearLayout tagsContainer = (LinearLayout)mTagsFlowLayout.getChildAt(currentTagId);
                    TextView mTag = (TextView)tagsContainer.findViewById(R.id.tags_value);
                    tagsContainer.setBackground(mContext.getResources().getDrawable(R.drawable.test_guru_v2_tag_bubble_shape));
                    mTag.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
                    currentTagId = -1;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        mTagsEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Next keeps focus in the box and commits its text, returning true to consume the
                // action; any other action returns false for default handling.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                        mTagsEditBox.requestFocus();
                        addTagViews(mTagsEditBox.getText().toString());
                } else {
                    return false;
                }
                return true;
            }
        });

        mTagsEditBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Leaving the box with text still pending commits it, so a tag typed without a
                // trailing comma is not lost.
                if(!b && hasTagText)
                addTagViews(mTag);
            }
        });
    }

    /**
     * Adds tag if the input string has valid characters
     * checks for invalid char - ','.
     * @param tagText pass the input tag string
     */
    private void addTagViews(String tagText) {
        // Trimming happens only with a trailing comma, e.g. "math ," becomes "math", while "math "
        // without a comma keeps its space.
        if (tagText.length() > 0 && tagText.charAt(tagText.length() - 1) == ',') {
            tagText = tagText.subSequence(0, tagText.length() - 1).toString().trim();
        }
        // Empty text, such as a lone ",", or text that still holds a comma, like "a,b,", goes to
        // the toast branch and the box is left unchanged.
        if (tagText.length() > 0 && !tagText.contains(",")) {
            if(currentTagId == -1) {
                // Generate a new tag view from inflated xml
                final LinearLayout tagsView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.testguruv2_tags_bubble_item, null, false);
                // The same counter value is set on the container and the text view; the click
                // handler reads it back from the text view as the bubble's id.
                tagsView.setTag(R.id.list_row, tagCount);
                final TextView tagsValue = (TextView) tagsView.findViewById(R.id.tags_value);
                tagsValue.setTag(R.id.list_row, tagCount);
                tagCount++;
                tagsValue.setTypeface(VibeFont.getNormalTypeFace(mContext));
                tagsValue.setText(tagText);

                tagsValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped bubble is highlighted, and the previously highlighted one, if
                        // different, gets the normal look back.
                        tagsView.setBackground(mContext.getResources().getDrawable(R.drawable.test_guru_v2_tag_bubble_shape2_dark));
                        tagsValue.setTextColor(mContext.getResources().getColor(R.color.color_white));
                        if (currentTagId != -1 && currentTagId != (int) view.getTag(R.id.list_row)) {
                            LinearLayout tagsContainer = (LinearLayout) mTagsFlowLayout.getChildAt(currentTagId);
                            TextView mTag = (TextView) tagsContainer.findViewById(R.id.tags_value);
                            tagsContainer.setBackground(mContext.getResources().getDrawable(R.drawable.test_guru_v2_tag_bubble_shape));
                            mTag.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
                        }
                        // With currentTagId set, the next commit from the box rewrites this bubble
                        // instead of creating a new one.
                        currentTagId = (int) view.getTag(R.id.list_row);
                        mTagsEditBox.requestFocus();
                        mTagsEditBox.setText(tagsValue.getText().toString());
                        mTagsEditBox.setSelection(mTagsEditBox.getText().length());
                        mTag = tagsValue.getText().toString();
                        hasTagText = true;
                    }
                });
                ImageView removeTags = (ImageView) tagsView.findViewById(R.id.tags_delete);

                removeTags.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing any bubble while one is being edited clears the box; setText
                        // runs while currentTagId is still set, so the watcher restores the edited
                        // bubble's look first.
                        if (currentTagId != -1) {
                            mTag = "";
                            mTagsEditBox.setText("");
                            hasTagText = false;
                            currentTagId = -1;
                        }
                        // Hiding instead of removing keeps later bubbles at child indices that
                        // still match their ids; getTags skips the hidden ones.
                        tagsView.setVisibility(View.GONE);
                        validateRequiredFields();
                    }
                });
                tagsView.setLayoutParams(new FlowLayout.LayoutParams(5, 5));
                // New tags to be added in the flow layout
                mTagsFlowLayout.addView(tagsView, mTagsBoxIndex);
                mTagsBoxIndex += 1;
            }else {
                Log.d("TEST", "tag id: " + currentTagId);
                Log.d("TEST", "tag string: " + tagText);
                // Edit path: the text of the bubble at currentTagId is rewritten in place and its
                // look restored, with no new view or id; the local mTag again shadows the field.
                LinearLayout tagsContainer = (LinearLayout)mTagsFlowLayout.getChildAt(currentTagId);
                TextView mTag = (TextView)tagsContainer.findViewById(R.id.tags_value);
                mTag.setText(tagText);
                tagsContainer.setBackground(mContext.getResources().getDrawable(R.drawable.test_guru_v2_tag_bubble_shape));
                mTag.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
            }

            // Both paths clear the box; setText("") runs the watcher while an edit id may still be
            // set, which restores that bubble and resets the id before the explicit reset below.
            mTag = "";
            mTagsEditBox.setText("");
            hasTagText = false;
            currentTagId = -1;
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_tags_invalid_char), Toast.LENGTH_SHORT).show();
        }
        // Runs even after rejected input, so the listener hears back after every commit attempt.
        validateRequiredFields();
    }

    /**
     * Setup all the difficulty levels for the question
     * @param diffLevels arraylist of available diff levels
     * @param savedDiffId saved id of the diff level
     */
    public void setupDiffLevelSpinner(ArrayList<TestGuruQuestionProperty> diffLevels, int savedDiffId){
        Log.d("TEST", "QuestionPropertyFormHandler setupDiffLevelSpinner diffId "+ savedDiffId);
        // The list is kept by reference, so the selected flags below are written into the caller's
        // objects.
        mDifficultyLevels = diffLevels;
        mDiffLevelSpinnerAdapter = new DifficultyLevelSpinnerAdapter(mContext, R.layout.test_guru2_spinner_diff_level, R.id.spinnerRowLabel, mDifficultyLevels);
        mDifficultyLevelSpinner.setAdapter(mDiffLevelSpinnerAdapter);
        mDifficultyLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Exactly one entry ends up flagged as selected, and the adapter is handed the
                // updated list.
                for(TestGuruQuestionProperty prop : mDifficultyLevels){
                    prop.setSelected(false);
                }
                mDifficultyLevels.get(i).setSelected(true);
                mDiffLevelIndex = i;
                mDiffLevelSpinnerAdapter.setProperties(mDifficultyLevels);
                validateRequiredFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // check saved data
        int i;
        // Finds the position of the saved id, e.g. ids [3, 5, 7] with saved id 5 give index 1,
        // while saved id 9 leaves i at 3 and falls back to index 0.
        for (i = 0; i < mDifficultyLevels.size(); i++) {
            if(mDifficultyLevels.get(i).getId() == savedDiffId) {
                break;
            }
        }
        int diffIndex = 0;
        if (i < mDifficultyLevels.size()) {
            diffIndex = i;
        }
        // The listener is attached before this call, so the initial selection can be reported
        // through onItemSelected, which sets the index and the flags.
        mDifficultyLevelSpinner.setSelection(diffIndex);
    }

    /**
     * Setup learning skills for the question
     * @param learnSkills arraylist of learning skills
     * @param savedLearnId saved id of the learn skill
     */
    public void setupLearnSkillSpinner(ArrayList<TestGuruQuestionProperty> learnSkills, int savedLearnId){
        Log.d("TEST", "QuestionPropertyFormHandler setupLearnSkillSpinner learnSkillId "+ savedLearnId);
        mLearningSkills = learnSkills;
        mLearnSkillSpinnerAdapter = new DifficultyLevelSpinnerAdapter(mContext, R.layout.test_guru2_spinner_diff_level, R.id.spinnerRowLabel, mLearningSkills);
        mLearningSkillSpinner.setAdapter(mLearnSkillSpinnerAdapter);
        mLearningSkillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                for(TestGuruQuestionProperty prop : mLearningSkills){
                    prop.setSelected(false);
                }
                mLearningSkills.get(i).setSelected(true);
                mLearnSkillIndex = i;
                mLearnSkillSpinnerAdapter.setProperties(mLearningSkills);
                validateRequiredFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // check saved data
        int i;
        // Same lookup as for difficulty levels: a saved id not in the list selects the first
        // entry.
        for (i = 0; i < mLearningSkills.size(); i++) {
            if(mLearningSkills.get(i).getId() == savedLearnId) {
                Log.d("TEST", "setupLearnSkillSpinner i " + i);
                break;
            }
        }
        int learnSkillIndex = 0;
        if (i < mLearningSkills.size()) {
            learnSkillIndex = i;
        }
        mLearningSkillSpinner.setSelection(learnSkillIndex);
    }

    /**
     * checks if the item has completely entered all data
     * @return true if all props are present
     */
    public boolean isItemCompleted(){
        // Only the two option lists count; tags and the competency code never affect the result.
        if((mDifficultyLevels != null && mDifficultyLevels.size() > 0) && (mLearningSkills != null && mLearningSkills.size() > 0)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * validate all parts of the form to be reqd
     */
    private void validateRequiredFields() {
        // Same rule as isItemCompleted, but pushed to the listener instead of returned.
        if(mDifficultyLevels != null && mDifficultyLevels.size() > 0){
            if(mLearningSkills != null && mLearningSkills.size() > 0){
                    mCompletionListener.onCompletion();
                    return;
        }}
        mCompletionListener.onIncompleteDetails();
    }

    /**
     * returns the difficulty level of this form
     * @return  value
     */
    public TestGuruQuestionProperty getSelectedDiffLevel(){
        if(mDifficultyLevels.size() > 0){
            return mDifficultyLevels.get(mDiffLevelIndex);
        }else{
            // An empty list yields a placeholder with id -1; otherwise the last recorded spinner
            // position is used.
            return new TestGuruQuestionProperty(-1, "No Value");
        }
    }

    /**
     * returns the learning skill of this form
     * @return value
     */
    public TestGuruQuestionProperty getSelectedLearnSkill(){
        if(mLearningSkills.size() > 0){
            // Same placeholder rule as getSelectedDiffLevel, for learning skills.
            return mLearningSkills.get(mLearnSkillIndex);
        }else{
            return new TestGuruQuestionProperty(-1, "No Value");
        }
    }

    /**
     * reset the form
     */
    public void resetForm(){
        Log.d("TEST", "QuestionPropertyFormHandler resetForm ");
        // The selection is reset only when the spinner already has child views; otherwise it is
        // left as is.
        if(mDifficultyLevelSpinner != null && mDifficultyLevelSpinner.getChildCount() > 0){
            mDifficultyLevelSpinner.setSelection(0);
        }

        if(mLearningSkillSpinner != null && mLearningSkillSpinner.getChildCount() > 0){
            mLearningSkillSpinner.setSelection(0);
        }
        // The edit id is cleared before views are removed and the box emptied, so the watcher's
        // empty-text branch does not look up a removed child.
        currentTagId = -1;
        mTagsFlowLayout.removeAllViews();
        // Both counters restart so the next bubble gets id 0 at child 0.
        mTagsBoxIndex = 0;
        tagCount = 0;
        mTagsEditBox.setText("");
        tvCompCode.setText("");
    }

    /**
     * reset this entire form
     * @param diffLevelId id of the difficulty level
     * @param learnSkillId id of the learning skill
     * @param tags selected tags
     * @param compCode selected competency code
     */
    public void resetForm(int diffLevelId, int learnSkillId, ArrayList<String> tags, String compCode){
        Log.d("TEST", "QuestionPropertyFormHandler resetForm2 ");

        // A null or empty code leaves the field blank.
        tvCompCode.setText("");
        if(compCode != null && !compCode.isEmpty()) {
            tvCompCode.setText(compCode);
        }

        int i = 0;
        for (i = 0; i < mDifficultyLevels.size(); i++) {
            if(mDifficultyLevels.get(i).getId() == diffLevelId)
                break;
        }

        // An id not found falls back to the first entry, as in the setup methods.
        if(i >= mDifficultyLevels.size()) {
            Log.d("TEST", "resetForms AAA ");
            i = 0;
        }
        mDifficultyLevelSpinner.setSelection(i);

        for (i = 0; i < mLearningSkills.size(); i++) {
            if(mLearningSkills.get(i).getId() == learnSkillId)
                break;
        }

        if(i >= mLearningSkills.size()){
            i = 0;
        }
        mLearningSkillSpinner.setSelection(i);

        // tags must not be null; each entry goes through addTagViews, so a trailing comma is
        // stripped and an entry with an inner comma is dropped with a toast.
        mTags = tags;
        // Counters and views are reset first so the restored tags get ids 0, 1, 2 matching their
        // child positions.
        currentTagId = -1;
        mTagsBoxIndex = 0;
        tagCount = 0;
        mTagsFlowLayout.removeAllViews();

        for(i = 0; i < mTags.size(); i++){
            addTagViews(mTags.get(i));
        }

        mTagsEditBox.setText("");
    }

    /**
     * return tags present in this form
     * @return arraylist of tags
     */
    public ArrayList<String> getTags(){
        // Rebuilt on each call from the bubble views in child order, so edits made in place are
        // reflected.
        mTags = new ArrayList<>();
        for(int i=0; i<mTagsFlowLayout.getChildCount(); i++) {
            TextView tagsText = ((TextView) mTagsFlowLayout.getChildAt(i).findViewById(R.id.tags_value));
            if(tagsText.isShown())
                mTags.add(tagsText.getText().toString());
        }
        return mTags;
    }

    public String getCompetencyCode(){
        // Empty when no code has been chosen or after a reset.
        return tvCompCode.getText().toString();
    }

    /**
     * on click callback for the competency code views
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        // The container and its label both open the same dialog.
        switch(view.getId()){
            case R.id.ll_comp_code:
            case R.id.qp_tv_comp_code:
                startCompetencyCodeDialog();
                break;
        }
    }

    public boolean isCompetencyDialogShown(){
        // Reports false when no dialog exists rather than failing.
        if(competencyCodeDialog != null){
            return competencyCodeDialog.isShowing();
        }
        return false;
    }

    public void startCompetencyCodeDialog(){
        if(competencyCodeDialog != null) {
            competencyCodeDialog.show();
        }
    }

    public void hideCompetencyCodeDialog(){
        if(competencyCodeDialog != null) {
            competencyCodeDialog.hide();
        }
    }

    @Override
    public void onClickChoose(String selectedCompetencyCode) {
        Log.d("TEST", "onClickChoose code: " + selectedCompetencyCode);
        // The chosen code is shown in the field and the completion state re-sent.
        tvCompCode.setText(selectedCompetencyCode);
        validateRequiredFields();
    }

    /**
     * listener for form filling completion.
     */
    interface ItemCompletionListener {
        /**
         * Called when both option lists are non-empty; onIncompleteDetails is called otherwise,
         * and either may fire after every form change.
         */
        public void onCompletion();
        public void onIncompleteDetails();
    }

    /**
     * Image upload listener for callbacks
     */
    interface ImageUploadListener{
        /** callback for image selected by user
         */
        public void onSelectImage();
    }

}
