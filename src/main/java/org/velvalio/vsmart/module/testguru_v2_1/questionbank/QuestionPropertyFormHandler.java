/*
 * Runs the question-property part of a question form: two spinners for difficulty level and
 * learning skill, a tag entry that turns typed text into removable, editable bubbles, and a
 * competency-code field filled from a picker dialog. Callers fill the spinners through the two
 * setup methods, can reload or clear everything with either resetForm, and read results through
 * the getters. Spinner choices are kept as indexes into the lists given at setup, tags exist only
 * as child views of the flow layout, and the competency code exists only as the text view's text.
 * After most changes the handler tells its ItemCompletionListener whether both option lists are
 * present.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.view.FlowLayout;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class QuestionPropertyFormHandler implements OnClickListener, QuestionCompetencyCode.QuestionCompetencyCodeListener{

    interface ImageUploadListener {
        void onSelectImage();
    }

    /**
     * Receives the result of validateRequiredFields: onCompletion when both option lists are
     * non-null and non-empty, onIncompleteDetails otherwise.
     */
    interface ItemCompletionListener {
        void onCompletion();
        void onIncompleteDetails();
    }

    private Context mContext;
    private View mView;
    private ItemCompletionListener mCompletionListener;
    private Spinner mDifficultyLevelSpinner, mLearningSkillSpinner;
    private TextView tvCompCode;
    private LinearLayout llCOmpCode;
    private DifficultyLevelSpinnerAdapter mDiffLevelSpinnerAdapter;
    private DifficultyLevelSpinnerAdapter mLearnSkillSpinnerAdapter;

    private ArrayList<TestGuruQuestionProperty> mDifficultyLevels = new ArrayList<TestGuruQuestionProperty>();
    private ArrayList<TestGuruQuestionProperty> mLearningSkills = new ArrayList<TestGuruQuestionProperty>();

    private int mDiffLevelIndex, mLearnSkillIndex = 0;
    private EditText mTagsEditBox;
    Boolean tagAlreadyEdited = false;

    private FlowLayout mTagsFlowLayout;
    /**
     * Position where the next new bubble is inserted; it grows with tagCount and is reset with it,
     * so a bubble's list_row tag always equals its child index in the flow layout.
     */
    private int mTagsBoxIndex;
    private ArrayList<String> mTags;
    private String mTag;
    private Boolean hasTagText = false;
    private int tagCount = 0;
    /**
     * Child index of the bubble being edited in the tag box, or -1 when new text should create a
     * new bubble.
     */
    private int currentTagId = -1;
    private int mCourseId;

    public QuestionPropertyFormHandler(Context context, ItemCompletionListener listener, View parentView,
            int courseId) {
        mContext = context;
        mCompletionListener = listener;
        // Every later view lookup searches this qp_layout subtree, not the whole parent view.
        mView = parentView.findViewById(R.id.qp_layout);
        mDiffLevelIndex = 0;
        mLearnSkillIndex = 0;
        mTagsBoxIndex = 0;
        mCourseId = courseId;
        setupViews();
    }

    private void setupViews() {
        mDifficultyLevelSpinner = mView.findViewById(R.id.qp_spin_diff_level);
        mLearningSkillSpinner = mView.findViewById(R.id.qp_spin_learning_skill);
        tvCompCode = mView.findViewById(R.id.qp_tv_comp_code);
        llCOmpCode = mView.findViewById(R.id.ll_comp_code);
        llCOmpCode.setOnClickListener(this);
        tvCompCode.setOnClickListener(this);
        setupTagInputViews();
    }

    private void setupTagInputViews() {
        mTagsFlowLayout = mView.findViewById(R.id.tags_flow_layout);
        mTagsEditBox = mView.findViewById(R.id.tv_tags);
        mTagsEditBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

                // mTag and hasTagText mirror the box so the focus listener can commit whatever is
                // still typed.
                if(s.length()>0){
                    hasTagText = true;
                    mTag = s.toString();
                }
                else{
                    hasTagText = false;
                }

                // A trailing comma acts as the separator: typing "math," commits "math" as a tag.
                if(s.length()>0 && s.charAt(s.length() - 1)==','){
                    addTagViews(s.toString());
                }
                else if((currentTagId!=-1) && s.length()==0){
                    //edited and text is removed
                    LinearLayout layout = (LinearLayout) mTagsFlowLayout.getChildAt(currentTagId);
                    TextView tagText = (TextView) layout.findViewById(R.id.tags_value);
                    layout.setBackground(mContext.getResources().getDrawable(R.drawable.test_guru_v2_tag_bubble_shape));
                    tagText.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
                    currentTagId = -1;
                }

            }
        });

        mTagsEditBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Add the typed tag when the keyboard's "next" action is pressed
                if (actionId == EditorInfo.IME_ACTION_NEXT){
                    mTagsEditBox.requestFocus();
                    addTagViews(mTagsEditBox.getText().toString());
                    return true;
                }

                return false;
            }
        });

        mTagsEditBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the box with text still in it commits that text as a tag, so an entry is
                // not lost when the user moves to another field.
                if(!hasFocus && hasTagText) {
                    addTagViews(mTag);
                }
            }
        });
    }

    /**
     * Commits one tag: it creates a new bubble when currentTagId is -1, otherwise it rewrites the
     * selected bubble's text. One trailing comma is stripped and the rest trimmed; text that is
     * then empty or still holds a comma is refused with a toast. For example "a,b," becomes "a,b",
     * which contains a comma, so no bubble is made and the box keeps its text, while an empty box
     * submitted by Next also gets the toast.
     */
    private void addTagViews(String trimmedString) {

        if(trimmedString.length()>0 && trimmedString.charAt(trimmedString.length() - 1)==','){
            trimmedString = trimmedString.subSequence(0, trimmedString.length()-1).toString().trim();
        }

        if((trimmedString.length()>0) && !trimmedString.contains(",")) {

            if(currentTagId==-1) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.testguruv2_tags_bubble_item, null, false);

                // Both the bubble and its text view carry the child index, which the click handler
                // reads back as currentTagId.
                layout.setTag(R.id.list_row, tagCount);

                TextView tv = (TextView) layout.findViewById(R.id.tags_value);

                tv.setTag(R.id.list_row, tagCount);

                tagCount++;

                tv.setTypeface(VibeFont.getNormalTypeFace(mContext));
                tv.setText(trimmedString);
                tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a bubble highlights it, unhighlights any other bubble that was
                        // being edited, and loads its text into the box so the next commit
                        // replaces it.
                        layout.setBackground(mContext.getResources().getDrawable(R.drawable.test_guru_v2_tag_bubble_shape2_dark));
                        tv.setTextColor(mContext.getResources().getColor(R.color.color_white));

                        if(currentTagId!=-1 && currentTagId!=(int) v.getTag(R.id.list_row)){
                            LinearLayout layout = (LinearLayout) mTagsFlowLayout.getChildAt(currentTagId);
                            TextView tagText = (TextView) layout.findViewById(R.id.tags_value);
                            layout.setBackground(mContext.getResources().getDrawable(R.drawable.test_guru_v2_tag_bubble_shape));
                            tagText.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
                        }

                        currentTagId = (int) v.getTag(R.id.list_row);
                        mTagsEditBox.requestFocus();
                        mTagsEditBox.setText(tv.getText().toString());
                        mTagsEditBox.setSelection(mTagsEditBox.getText().length());
                        mTag = tv.getText().toString();
                        hasTagText = true;
                    }
                });

                ImageView deleteButton = layout.findViewById(R.id.tags_delete);
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(currentTagId!=-1){
                            mTag = "";
                            mTagsEditBox.setText("");
                            hasTagText = false;
                            currentTagId=-1;
                        }
                        // The bubble is hidden rather than removed, so later bubbles keep child
                        // indexes that match their list_row tags; getTags skips hidden bubbles.
                        layout.setVisibility(View.GONE);
                        validateRequiredFields();
                    }
                });

                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(5, 5);
                layout.setLayoutParams(params);
                mTagsFlowLayout.addView(layout, mTagsBoxIndex);

                mTagsBoxIndex++;
            }
            else{
                Log.d("TEST", "tag id: " + currentTagId);
                Log.d("TEST", "tag string: " + trimmedString);
                mTagsFlowLayout = mView.findViewById(R.id.tags_flow_layout);
                LinearLayout layout = (LinearLayout) mTagsFlowLayout.getChildAt(currentTagId);
                TextView tagText = (TextView) layout.findViewById(R.id.tags_value);
                tagText.setText(trimmedString);
                layout.setBackground(mContext.getResources().getDrawable(R.drawable.test_guru_v2_tag_bubble_shape));
                tagText.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));

            }
            // The setText("") below re-enters the text watcher with an empty box, so clearing
            // state here ends any edit mode and later input starts a new tag.
            mTag = "";
            mTagsEditBox.setText("");
            hasTagText = false;
            currentTagId=-1;
        }
        else{
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_tags_invalid_char), Toast.LENGTH_SHORT).show();
        }
        validateRequiredFields();
    }

    /**
     * Installs the difficulty options and selects the entry whose id equals diffId, falling back
     * to the first entry. With ids 3, 5, 7 a diffId of 5 selects index 1, while 9 runs the loop to
     * 3, which is not below the size, so index 0 is used.
     */
    public void setupDiffLevelSpinner(ArrayList<TestGuruQuestionProperty> difficultyLevels, int diffId) {
        Log.d("TEST", "QuestionPropertyFormHandler setupDiffLevelSpinner diffId " + diffId);
        mDifficultyLevels = difficultyLevels;
        mDiffLevelSpinnerAdapter = new DifficultyLevelSpinnerAdapter(
                mContext, R.layout.test_guru2_spinner_diff_level, R.id.spinnerRowLabel, mDifficultyLevels);
        mDifficultyLevelSpinner.setAdapter(mDiffLevelSpinnerAdapter);
        // The listener is attached before setSelection below, so a selection it reports marks that
        // entry as the only selected one, stores its index for getSelectedDiffLevel and re-runs
        // validation.
        mDifficultyLevelSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                for(TestGuruQuestionProperty q : mDifficultyLevels){
                    q.setSelected(false);
                }
                mDifficultyLevels.get(position).setSelected(true);
                mDiffLevelIndex = position;
                mDiffLevelSpinnerAdapter.setProperties(mDifficultyLevels);
                validateRequiredFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        int i=0;
        for(i=0;i<mDifficultyLevels.size();i++){
            if(mDifficultyLevels.get(i).getId() == diffId){
                break;
            }
        }

        if(i>=mDifficultyLevels.size()){
            i=0;
        }

        mDifficultyLevelSpinner.setSelection(i);
    }

    /**
     * Same lookup and first-entry fallback as the difficulty spinner, applied to the
     * learning-skill options and learnSkillId.
     */
    public void setupLearnSkillSpinner(ArrayList<TestGuruQuestionProperty> learningSkills, int learnSkillId) {
        Log.d("TEST", "QuestionPropertyFormHandler setupLearnSkillSpinner learnSkillId " + learnSkillId);
        mLearningSkills = learningSkills;
        mLearnSkillSpinnerAdapter = new DifficultyLevelSpinnerAdapter(
                mContext, R.layout.test_guru2_spinner_diff_level, R.id.spinnerRowLabel, mLearningSkills);
        mLearningSkillSpinner.setAdapter(mLearnSkillSpinnerAdapter);
        mLearningSkillSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                for(TestGuruQuestionProperty q : mLearningSkills){
                    q.setSelected(false);
                }
                mLearningSkills.get(position).setSelected(true);
                mLearnSkillIndex = position;
                mLearnSkillSpinnerAdapter.setProperties(mLearningSkills);
                validateRequiredFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        int i=0;
        for(i=0;i<mLearningSkills.size();i++){
            if(mLearningSkills.get(i).getId() == learnSkillId){
                Log.d("TEST", "setupLearnSkillSpinner i " + i);
                break;
            }
        }

        if(i>=mLearningSkills.size()){
            i=0;
        }
        mLearningSkillSpinner.setSelection(i);
    }

    /**
     * Only checks that both option lists are non-null and non-empty; the chosen entries, tags and
     * competency code do not affect the result.
     */
    public boolean isItemCompleted() {
        if(mDifficultyLevels!=null && mDifficultyLevels.size()>0
                && mLearningSkills!=null && mLearningSkills.size()>0){

            return true;
        }
        else{
            return false;
        }
    }

    private void validateRequiredFields() {
        if(mDifficultyLevels!=null && mDifficultyLevels.size()>0
                && mLearningSkills!=null && mLearningSkills.size()>0){
            mCompletionListener.onCompletion();
        }
        else{
            mCompletionListener.onIncompleteDetails();
        }
    }

    /**
     * Returns the entry at the index last recorded by the spinner listener, or a placeholder with
     * id -1 when no difficulty levels were supplied.
     */
    public TestGuruQuestionProperty getSelectedDiffLevel() {

        if(mDifficultyLevels.size()>0){
            return  mDifficultyLevels.get(mDiffLevelIndex);
        }
        else{
            return new TestGuruQuestionProperty(-1, "No Value");
        }
    }

    /**
     * Mirrors getSelectedDiffLevel for learning skills, including the id -1 placeholder for an
     * empty list.
     */
    public TestGuruQuestionProperty getSelectedLearnSkill() {

        if(mLearningSkills.size()>0){
            return  mLearningSkills.get(mLearnSkillIndex);
        }
        else{
            return new TestGuruQuestionProperty(-1, "No Value");
        }
    }

    /**
     * Clears the form for a new question: spinners go back to the first entry only when they have
     * child views, every tag bubble is removed and both tag counters restart at zero so new
     * bubbles again get indexes from 0, and the competency code is emptied.
     */
    public void resetForm() {
        Log.d("TEST", "QuestionPropertyFormHandler resetForm ");
        if(mDifficultyLevelSpinner!=null && mDifficultyLevelSpinner.getChildCount()>0){
            mDifficultyLevelSpinner.setSelection(0);
        }
        if(mLearningSkillSpinner!=null && mLearningSkillSpinner.getChildCount()>0){
            mLearningSkillSpinner.setSelection(0);
        }

        currentTagId = -1;
        mTagsFlowLayout.removeAllViews();
        mTagsBoxIndex = 0;
        tagCount = 0;
        mTagsEditBox.setText("");
        tvCompCode.setText("");
    }
    /**
     * Loads an existing question's values. The spinner lookups use the lists already given to the
     * setup methods, so with no lists set yet, or an id not found, index 0 is chosen. tags must be
     * non-null; each entry goes through addTagViews, so an entry containing a comma is refused
     * with a toast like typed input.
     */
    public void resetForm(int diffId, int learnSkillId,ArrayList<String> tags, String compCode) {
        Log.d("TEST", "QuestionPropertyFormHandler resetForm2 ");

        int i=0;
        for(i=0;i<mDifficultyLevels.size();i++){
            if(mDifficultyLevels.get(i).getId() == diffId){
                break;
            }
        }
        if(i>=mDifficultyLevels.size()){
            Log.d("TEST", "resetForms AAA ");
            i=0;
        }

        mDifficultyLevelSpinner.setSelection(i);

        for(i=0;i<mLearningSkills.size();i++){
            if(mLearningSkills.get(i).getId() == learnSkillId){
                break;
            }
        }
        if(i>=mLearningSkills.size()){
            i=0;
        }
        mLearningSkillSpinner.setSelection(i);

        mTags = tags;
        mTagsBoxIndex = 0;
        tagCount = 0;
        currentTagId = -1;
        // Counters and edit state are reset before rebuilding, so the rebuilt bubbles get indexes
        // from 0 and none is treated as an edit of an old bubble.
        mTagsFlowLayout.removeAllViews();
        for(i=0;i<mTags.size();i++) {
            addTagViews(mTags.get(i));
        }
        mTagsEditBox.setText("");

        // A null or empty compCode leaves the current competency text as it is.
        if(compCode!=null && !compCode.isEmpty()){
            tvCompCode.setText(compCode);
        }
    }

    /**
     * Rebuilds the tag list from the bubbles on every call, in display order, and replaces mTags
     * with it; isShown filters out bubbles hidden by their delete button.
     */
    public ArrayList<String> getTags() {
        mTags = new ArrayList<String>();
        for(int i=0;i<mTagsFlowLayout.getChildCount();i++){
            View layout = mTagsFlowLayout.getChildAt(i);
            TextView tagText = (TextView) layout.findViewById(R.id.tags_value);
            if(tagText.isShown()){
                mTags.add(tagText.getText().toString());
            }
        }
        return mTags;
    }

    public String getCompetencyCode() {
        return tvCompCode.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // The competency row and its text view both open the picker dialog.
        switch (v.getId()){
            case R.id.ll_comp_code:
            case R.id.qp_tv_comp_code:
                startCompetencyCodeDialog();
                break;
        }
    }

    private void startCompetencyCodeDialog() {
        // This handler is passed as the listener, so the dialog's choice comes back through
        // onClickChoose.
        QuestionCompetencyCode competencyCode = new QuestionCompetencyCode(mContext, mCourseId, this);
        competencyCode.show();
    }

    @Override
    public void onClickChoose(String code) {
        Log.d("TEST", "onClickChoose code: " + code);
        tvCompCode.setText(code);
        validateRequiredFields();
    }
}
