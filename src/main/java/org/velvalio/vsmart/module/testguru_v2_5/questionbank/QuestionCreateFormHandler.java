/*
 * Runs a form that creates or edits several test questions, one shown at a time, backed by a list
 * of QuestionModel entries and a current index. Moving between questions goes through the
 * navigation spinner's selection callback. That callback first copies the visible form into the
 * list entry at the old index with saveQuestion, then loads the entry at the new index into the
 * details and property sub-forms. The isSaving flag is shared by the spinner, the buttons, the
 * delete dialog and the completion callbacks. It decides whether the visible form is written back
 * before the index changes. Completion events from the sub-forms pass on to the outer listener,
 * and getJSONFormat and getFormDataUpload turn the complete questions into upload parts.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;

import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Question Create Form Handler
 * Includes form views for question, includes question details, choices
 * property, etc.
 */

public class QuestionCreateFormHandler implements QuestionPropertyFormHandler.ItemCompletionListener,
        QuestionPropertyFormHandler.ImageUploadListener {

    private Context mContext;
    private QuestionPropertyFormHandler mPropertyFormHandler;
    private QuestionDetailsFormHandler mDetailsFormHandler;
    private ArrayList<QuestionModel> mQuestions;
    /**
     * Outer listener that gets onCompletion only when every question in the list is complete, and
     * gets each onIncompleteDetails event.
     */
    private QuestionPropertyFormHandler.ItemCompletionListener mCompletionListener;
    private QuestionPropertyFormHandler.ImageUploadListener mImageUploadListener;
    /**
     * Template used to build blank questions in setupData and to pick the sub-forms' layout; in
     * the editing constructor it is taken from the question at the starting index.
     */
    private QuestionTemplate mQuestionType;
    /**
     * mQuestionsCount is tracked apart from mQuestions.size() and drives button visibility;
     * mQuestionIndex is the list position of the question shown in the form.
     */
    private int mQuestionsCount, mQuestionIndex;
    private int mCompletedQuestionCount;
    private View mView;
    /**
     * Question currently bound to the form; it is re-read from mQuestions at mQuestionIndex
     * whenever a form is loaded or saved.
     */
    private QuestionModel mQuestion = null;
    /**
     * When true, the form is filled from the model even without difficulty or skill IDs, and
     * server IDs are written into the JSON.
     */
    private boolean isEdit = false;
    private Button mDelete;
    private QuestionNavSpinnerAdapter mNavSpinnerAdapter;
    private Button mPrevQuestion;
    private Button mNextQuestion;
    /**
     * When true, the form holds a loaded question whose edits must be saved before the index
     * changes; it is set after each load and cleared just before each save.
     */
    private boolean isSaving = false;
    private int mTeacherId;
    private int mPackageTypeId;
    private int mCourseId;
    private VibeDialog deleteDialog;

    Spinner mNavigationSpinner;

    /**
     * The count must be at least one, because loadFormDetails reads the entry at questionIndex.
     * setupData has to run before setupViews, since the spinner adapter is built from mQuestions,
     * and loadFormDetails needs the spinner and sub-forms that setupViews creates.
     */
    public QuestionCreateFormHandler(Context context, QuestionPropertyFormHandler.ItemCompletionListener listener,
                                     QuestionPropertyFormHandler.ImageUploadListener imageUploadListener,
                                     View mParentView, QuestionTemplate questionType, int questionsCount,
                                     int questionIndex, int teacherId, int packageTypeId,
                                     int courseId) {
        this.mContext = context;
        mView = mParentView.findViewById(R.id.question_create_form_layout);
        this.mCompletionListener = listener;
        mImageUploadListener = imageUploadListener;
        mQuestionType = questionType;
        mQuestionsCount = questionsCount;
        mQuestionIndex = questionIndex;
        this.mTeacherId = teacherId;
        this.mPackageTypeId = packageTypeId;
        this.mCourseId = courseId;
        setupData();
        setupViews();
        loadFormDetails();
    }

    /**
     * Uses a list of existing questions instead of blank ones, and takes the template from the
     * entry at questionIndex. Unlike the other constructor it does not call loadFormDetails, so
     * the sub-forms are filled whenever loadFormDetails next runs.
     */
    public QuestionCreateFormHandler(Context context, QuestionPropertyFormHandler.ItemCompletionListener listener,
                                     QuestionPropertyFormHandler.ImageUploadListener imageUploadListener,
                                     View mParentView, int questionsCount,
                                     int questionIndex, int teacherId, int packageTypeId,
                                     int courseId,
                                     ArrayList<QuestionModel> questions, boolean isEdit) {
        this.mContext = context;
        mView = mParentView.findViewById(R.id.question_create_form_layout);
        this.mCompletionListener = listener;
        mImageUploadListener = imageUploadListener;
        mQuestionsCount = questionsCount;
        mQuestionIndex = questionIndex;
        mQuestions = questions;
        mQuestion = mQuestions.get(mQuestionIndex);
        mQuestionType = mQuestion.getQuestionType();
        this.mTeacherId = teacherId;
        this.mPackageTypeId = packageTypeId;
        this.mCourseId = courseId;
        this.isEdit = isEdit;
        setupViews();
    }

    /**
     * Builds mQuestionsCount blank questions of the subtype that matches the template, so that
     * later casts in resetForms, saveQuestion and getJSONFormat hold. A count of zero leaves the
     * list empty.
     */
    public void setupData() {

        // The profile's user ID is parsed as an int for each question, so a non-numeric ID throws
        // NumberFormatException here.
        VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
        mQuestions = new ArrayList<QuestionModel>();

        for (int i = 0; i < mQuestionsCount; i++) {

            QuestionModel question = null;

            // The -1 values for difficulty level and learning skill mark the question as not yet
            // set, and resetForms tests them to decide whether to clear the form or fill it.
            // Points start at -1.0.
            if (mQuestionType.hasChoices())
                question = new QuestionWithChoices(0, mPackageTypeId,
                        mCourseId, Integer.parseInt(profile.getUserID()),
                        0, -1, -1,
                        "", "", "", "", "", -1.0F,
                        false, new Date(), new Date(), "",
                        "", mQuestionType, null, null, null);
            else if (mQuestionType.isIdentification() || mQuestionType.isFillInTheBlanks()) {
                question = new QuestionIdentification(0, mPackageTypeId,
                        mCourseId, Integer.parseInt(profile.getUserID()),
                        0, -1, -1,
                        "", "", "", "", "", -1.0F,
                        false, new Date(), new Date(), "",
                        "", mQuestionType, null, null);
            } else {
                question = new QuestionModel(0, mPackageTypeId,
                        mCourseId, Integer.parseInt(profile.getUserID()),
                        0, -1, -1,
                        "", "", "", "", "", -1.0F,
                        false, new Date(), new Date(), "",
                        "", mQuestionType, null, null);

            }

            mQuestions.add(question);

        }
    }

    /**
     * The delete button must be found before setupNavigationButtons runs, because that method
     * hides it when there are fewer than two questions.
     */
    public void setupViews() {
        mDetailsFormHandler = new QuestionDetailsFormHandler(mContext, this, this, mView, this.mQuestionType, isEdit);
        mPropertyFormHandler = new QuestionPropertyFormHandler(mContext, this, mView, mCourseId);
        mDelete = (Button) mView.findViewById(R.id.qbutton_delete);
        mDelete.setOnClickListener(deleteButtonClick);
        setupNavigationButtons();
    }

    private View.OnClickListener deleteButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDeleteQuestion();
        }
    };

    /**
     * Asks for confirmation and, on yes, removes the question at mQuestionIndex, shrinks the count
     * and moves the index back one unless it is already 0. For example, deleting index 2 of 3
     * leaves a count of 2 and index 1. Deleting index 0 of 3 leaves index 0, which now shows the
     * former second question.
     */
    public void showDeleteQuestion() {

        deleteDialog = new VibeDialog(mContext);
        deleteDialog.setTitleText(mContext.getResources().getString(R.string.button_delete));
        deleteDialog.setMessageText(mContext.getResources().getString(R.string.msg_delete_question));
        deleteDialog.setNegativeBtn(mContext.getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setPositiveBtn(mContext.getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save the current values in the list without validating the inputs,
                // allowing a question to be deleted even if fields are incomplete
                if (isSaving) {
                    isSaving = false;
                    saveQuestion();
                }

                // The save above must come first: it writes to mQuestionIndex, and after the
                // remove that index points at a different question.
                mQuestions.remove(mQuestionIndex);
                mNavSpinnerAdapter.setQuestions(mQuestions);

                // The count stays at one when only one question is left; the delete button is
                // hidden in that case by the visibility rules.
                if(mQuestionsCount > 1) {
                    mQuestionsCount -= 1;
                    if(mQuestionIndex > 0)
                        mQuestionIndex -= 1;
                }

                // set visibility of navigation buttons according to number of items and position
                if (mQuestionsCount < 2) {
                    mNextQuestion.setVisibility(View.GONE);
                    mPrevQuestion.setVisibility(View.GONE);
                    mDelete.setVisibility(View.INVISIBLE);
                } else {
                    if (mQuestionIndex >= mQuestionsCount - 1)
                        mNextQuestion.setVisibility(View.INVISIBLE);
                    else
                        mNextQuestion.setVisibility(View.VISIBLE);
                    if (mQuestionIndex < 1)
                        mPrevQuestion.setVisibility(View.INVISIBLE);
                    else
                        mPrevQuestion.setVisibility(View.VISIBLE);
                }

                // Setting the spinner to its current position does not fire onItemSelected, so in
                // that case the form is reloaded and isSaving re-armed here. Otherwise
                // setSelection fires the listener, which loads the new index, and isSaving is
                // already false so it does not save over the list.
                if (mNavigationSpinner.getSelectedItemPosition() == mQuestionIndex) {
                    loadFormDetails();
                    isSaving = true;
                } else
                    mNavigationSpinner.setSelection(mQuestionIndex);
                ToastHandler.ShowToast(mContext, mContext.getString(R.string.label_question_success_delete));

                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Wires the spinner and the previous/next buttons; mDelete must already be set.
     */
    private void setupNavigationButtons() {

        mNavigationSpinner = (Spinner) mView.findViewById(R.id.spn_qnavigation);
        // With more than ten questions, the spinner's private popup field is read by reflection to
        // cap the dropdown at 250 pixels. Any failure, such as a missing field or a spinner not
        // using a ListPopupWindow, is caught and the default height stays.
        if (mQuestionsCount > 10) {
            try {
                Field popup = Spinner.class.getDeclaredField("mPopup");
                popup.setAccessible(true);
                ListPopupWindow popupObject = (ListPopupWindow) popup.get(mNavigationSpinner);
                int height = 250;
                popupObject.setHeight(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mNavSpinnerAdapter = new QuestionNavSpinnerAdapter(mContext, R.layout.test_guruv2_spinner_qnavigation,
                R.id.tv_qnavigation, mQuestions);
        mNavigationSpinner.setAdapter(mNavSpinnerAdapter);
        mNavigationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                if (isSaving) {
                    isSaving = false;
                    saveQuestion();
                }

                mQuestionIndex = position;

                loadFormDetails();
                isSaving = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mNextQuestion = (Button) mView.findViewById(R.id.btn_next_question);
        mPrevQuestion = (Button) mView.findViewById(R.id.btn_prev_question);

        // set visibility of navigation buttons according to number of items and position
        if (mQuestionsCount < 2) {
            mNextQuestion.setVisibility(View.GONE);
            mPrevQuestion.setVisibility(View.GONE);
            mDelete.setVisibility(View.INVISIBLE);
        } else {
            if (mQuestionIndex >= mQuestionsCount - 1)
                mNextQuestion.setVisibility(View.INVISIBLE);
            else
                mNextQuestion.setVisibility(View.VISIBLE);
            if (mQuestionIndex < 1)
                mPrevQuestion.setVisibility(View.INVISIBLE);
            else
                mPrevQuestion.setVisibility(View.VISIBLE);
        }

        mNextQuestion.setOnClickListener(navOnClickListener);
        mPrevQuestion.setOnClickListener(navOnClickListener);
    }

    /**
     * Saves the visible form, then steps the index within bounds and sets the spinner. The
     * resulting onItemSelected finds isSaving false, so it only sets the index to the same
     * position and loads it. The slide animation runs on the scroll view in the direction of
     * travel.
     */
    private View.OnClickListener navOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScrollView scrollView = (ScrollView) mView.findViewById(R.id.question_scrollview);
            if (isSaving) {
                isSaving = false;
                saveQuestion();
            }
            switch (view.getId()) {
                case R.id.btn_next_question:
                    if (mQuestionIndex < mQuestionsCount - 1)
                        mQuestionIndex++;

                    mNavigationSpinner.setSelection(mQuestionIndex);

                    scrollView.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_in_right));

                    break;
                case R.id.btn_prev_question:
                    if (mQuestionIndex > 0)
                        mQuestionIndex--;

                    mNavigationSpinner.setSelection(mQuestionIndex);

                    scrollView.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_in_left));

                    break;
            }
        }
    };

    public int getQuestionIndex() {
        return mQuestionIndex;
    }

    /**
     * Only stores the index; it does not reload the form or move the spinner.
     */
    public void setQuestionIndex(int mQuestionIndex) {
        this.mQuestionIndex = mQuestionIndex;
    }

    /**
     * Ignores calls made before the spinner exists or with a position outside the list. Clearing
     * isSaving makes the selection callback discard the visible form's contents instead of saving
     * them over the current question.
     */
    public void selectSpinnerItem(int position) {
        if (mNavigationSpinner == null)
            return;

        if (position >= mQuestions.size() || position < 0)
            return;

        isSaving = false;
        mQuestionIndex = position;
        mNavigationSpinner.setSelection(position);
    }

    /**
     * Re-enables both navigation buttons; does nothing until setupNavigationButtons has found
     * them.
     */
    public void enableControls() {

        if (mNextQuestion == null || mPrevQuestion == null)
            return;

        mNextQuestion.setEnabled(true);
        mPrevQuestion.setEnabled(true);
    }

    public void loadFormDetails() {
        // In both modes mQuestion is re-read from the list at the current index.
        if(isEdit) {
            mQuestion = mQuestions.get(mQuestionIndex);
            resetForms();
        } else {
            mQuestion = mQuestions.get(mQuestionIndex);
            resetForms();
        }
    }

    /**
     * Fills both sub-forms from mQuestion when editing, or when both difficulty and skill IDs have
     * been set by an earlier save; otherwise it clears them. The casts depend on the entry's
     * subtype matching its question type, as setupData guarantees for new questions. Button
     * visibility is then recomputed with the same rules as in setupNavigationButtons.
     */
    private void resetForms() {
        // Keeps the spinner in step when loading is not started by a spinner selection; at the
        // position already selected, no new selection callback follows.
        mNavigationSpinner.setSelection(mQuestionIndex);
        if (isEdit || (mQuestion.getDifficultyLevelID() != -1 && mQuestion.getLearningSkillsID() != -1)) {
            mPropertyFormHandler.resetForm(mQuestion.getDifficultyLevelID(), mQuestion.getLearningSkillsID(),
                    mQuestion.getTags(), mQuestion.getCompetencyCode());
            mDetailsFormHandler.resetForm(mQuestion.getName(), String.valueOf(mQuestion.getPoints()),
                    mQuestion.getQuestionText(), mQuestion.getGeneralFeedback(),
                    mQuestion.getCorrectAnswerFeedback(), mQuestion.getWrongAnswerFeedback(), mQuestion.getQuestionImages());

            if (mQuestion.getQuestionType().hasChoices())
                mDetailsFormHandler.setChoices(((QuestionWithChoices) mQuestion).getQuestionChoices());
            if (mQuestion.getQuestionType().isFillInTheBlanks() ||
                    mQuestion.getQuestionType().isIdentification()) {
                mDetailsFormHandler.setIdAnswers(((QuestionIdentification) mQuestion).getAnswers());
                mDetailsFormHandler.setCaseSensitive(mQuestion.isCaseSensitive());

            }
        } else {
            mPropertyFormHandler.resetForm();
            mDetailsFormHandler.resetForm();
        }

        if (mQuestionsCount < 2) {
            mNextQuestion.setVisibility(View.GONE);
            mPrevQuestion.setVisibility(View.GONE);
            mDelete.setVisibility(View.INVISIBLE);
        } else {
            if (mQuestionIndex >= mQuestionsCount - 1)
                mNextQuestion.setVisibility(View.INVISIBLE);
            else
                mNextQuestion.setVisibility(View.VISIBLE);
            if (mQuestionIndex < 1)
                mPrevQuestion.setVisibility(View.INVISIBLE);
            else
                mPrevQuestion.setVisibility(View.VISIBLE);
        }
    }

    public QuestionPropertyFormHandler getPropertyForm() {
        return mPropertyFormHandler;
    }

    public QuestionDetailsFormHandler getDetailsForm() {
        return mDetailsFormHandler;
    }

    public ArrayList<QuestionModel> getQuestions() {
        return mQuestions;
    }

    /**
     * Copies every field of the visible form into the list entry at mQuestionIndex. The property
     * form must have a difficulty level and a learning skill selected, since their IDs and values
     * are read without a null check.
     */
    public void saveQuestion() {

        TestGuruQuestionProperty selectedDifficultyLevel = mPropertyFormHandler.getSelectedDiffLevel();
        TestGuruQuestionProperty selectedLearningSkill = mPropertyFormHandler.getSelectedLearnSkill();

        mQuestion = mQuestions.get(mQuestionIndex);

        // These casts do not change the static type of mQuestion. They only throw
        // ClassCastException when the stored entry is not the subtype its question type implies.
        if (mQuestion.getQuestionType().hasChoices())
            mQuestion = (QuestionWithChoices) mQuestions.get(mQuestionIndex);
        else if (mQuestion.getQuestionType().isFillInTheBlanks() ||
                mQuestion.getQuestionType().isIdentification())
            mQuestion = (QuestionIdentification) mQuestions.get(mQuestionIndex);

        mQuestion.setDifficultyLevelID(selectedDifficultyLevel.getId());
        mQuestion.setLearningSkillsID(selectedLearningSkill.getId());
        mQuestion.setDifficultyLevelName(selectedDifficultyLevel.getValue());
        mQuestion.setLearningSkillsName(selectedLearningSkill.getValue());
        mQuestion.setName(mDetailsFormHandler.getTitle());
        mQuestion.setQuestionText(mDetailsFormHandler.getText());
        mQuestion.setCorrectAnswerFeedback(mDetailsFormHandler.getCorrectAnsFeeback());
        mQuestion.setWrongAnswerFeedback(mDetailsFormHandler.getWrongAnsFeedback());
        mQuestion.setGeneralFeedback(mDetailsFormHandler.getGeneralFeeback());
        mQuestion.setCaseSensitive(mDetailsFormHandler.isCaseSensitive());

        // Points are kept unchanged when the field is empty or not yet a number, such as "." or
        // "-".
        if (!mDetailsFormHandler.getPoints().isEmpty()) {
            try {
                mQuestion.setPoints(Float.parseFloat(mDetailsFormHandler.getPoints()));
            } catch (NumberFormatException e) {
                Log.d("QFORM", "Points kept: " + mDetailsFormHandler.getPoints());
            }
        }

        // New questions get a fresh creation date on every save; edited questions only get a new
        // modified date.
        if (!isEdit) {
            mQuestion.setDateCreated(new Date());
            mQuestion.setDateModified(new Date());
        }else
            mQuestion.setDateModified(new Date());

        mQuestion.setTags(mPropertyFormHandler.getTags());
      	mQuestion.setQuestionImages(mDetailsFormHandler.getImageArray());
		mQuestion.setCompetencyCode(mPropertyFormHandler.getCompetencyCode());

        // The choices branch tests the handler's template, while the identification branch tests
        // the question's own type.
        if (mQuestionType.hasChoices()) {
            ((QuestionWithChoices) mQuestion).setQuestionChoices(mDetailsFormHandler.getTestChoiceData());
        } else if (mQuestion.getQuestionType().isFillInTheBlanks() ||
                mQuestion.getQuestionType().isIdentification()) {
            ((QuestionIdentification) mQuestion).setAnswers(mDetailsFormHandler.getTestIdentificationAnswer());
        }

        Log.d("QFORM", "Added Question " + mQuestionIndex);

        // Writes the entry back to its slot so the list holds the updated question even if a
        // different object were bound.
        mQuestions.set(mQuestionIndex, mQuestion);
    }

    /**
     * Builds one JSON object per complete question, holding "question", optional "tags" and
     * optional "choices"; incomplete questions are skipped. Server IDs are sent only in edit mode
     * and only when they are not -1.
     */
    public JSONArray getJSONFormat() {
        JSONArray items = new JSONArray();

        //create array of question items
        Log.d("TEST", "---------- Question Items: " + mQuestions.size());

        try {
            for (int i = 0; i < mQuestions.size(); i++) {
                QuestionModel question = mQuestions.get(i);

                if (question.isComplete()) {
                    JSONObject json = new JSONObject();
                    JSONObject jsonQstBase = new JSONObject();

                    if(isEdit && question.getId() != -1) {
                        jsonQstBase.put("id", question.getId());
                    }

                    jsonQstBase.put("name", question.getName());
                    jsonQstBase.put("competency_code", question.getCompetencyCode());
                    // Points are sent as a string, so 2.0F becomes "2.0".
                    jsonQstBase.put("points", String.valueOf(question.getPoints()));
                    jsonQstBase.put("package_type_id", mPackageTypeId);
                    jsonQstBase.put("course_id", mCourseId);
                    jsonQstBase.put("question_parent_id", "0");

                    jsonQstBase.put("question_type_id", question.getQuestionType().getId());
                    jsonQstBase.put("difficulty_level_id", question.getDifficultyLevelID());
                    jsonQstBase.put("learning_skills_id", question.getLearningSkillsID());
                    jsonQstBase.put("question_text", question.getQuestionText());
                    jsonQstBase.put("correct_answer_feedback", question.getCorrectAnswerFeedback());
                    jsonQstBase.put("wrong_answer_feedback", question.getWrongAnswerFeedback());
                    jsonQstBase.put("general_feedback", question.getGeneralFeedback());
                    jsonQstBase.put("is_public", "0");

                    // The delete list comes from the details form, not from the question, so the
                    // same image IDs are attached to every complete question in the output.
                    if (mDetailsFormHandler.getDeleteImageArray().size() > 0) {
                        JSONArray deleteimages = new JSONArray();
                        ArrayList<Integer> images = mDetailsFormHandler.getDeleteImageArray();

                        for (int j = 0; j < images.size(); j++) {
                            deleteimages.put(images.get(j));
                        }
                        jsonQstBase.put("delete_images", deleteimages);
                    }

                    json.put("question", jsonQstBase);

                    if (question.getTags().size() > 0) {
                        ArrayList<String> tags = question.getTags();
                        JSONArray jsonTags = new JSONArray();

                        for (int j = 0; j < tags.size(); j++) {
                            JSONObject jsonObjectTag = new JSONObject();
                            jsonObjectTag.put("tag", tags.get(j));

                            jsonTags.put(jsonObjectTag);
                        }

                        json.put("tags", jsonTags);
                    }

                    //create choices array
                    if (question.getQuestionType().hasChoices()) {
                        JSONArray jsArray = new JSONArray();
                        ArrayList<TestGuruQuestionChoice> choices = ((QuestionWithChoices) question).getQuestionChoices();
                        for (int j = 0; j < choices.size(); j++) {
                            TestGuruQuestionChoice choice = choices.get(j);
                            JSONObject jsonChoiceBase = new JSONObject();

                            if (isEdit && choice.getId() != -1) {
                                jsonChoiceBase.put("id", choice.getId());
                            }

                            jsonChoiceBase.put("text", choice.getText());
                            jsonChoiceBase.put("suggestive_feedback", null);
                            jsonChoiceBase.put("order_number", j + 1);
                            jsonChoiceBase.put("is_correct", choice.getIsCorrect());

                            // checking if choice has a deleted image
                            if(choice.getChoiceImageURL() != null && choice.getChoiceImageURL().equalsIgnoreCase("-1")) {
                                jsonChoiceBase.put("delete_image", "1");
                            }

                            if(!choice.isDeleted())
                                jsArray.put(jsonChoiceBase);
                        }
                        json.put("choices", jsArray);
                    } else if (question.getQuestionType().isFillInTheBlanks() ||
                            question.getQuestionType().isIdentification()) {

                        //add is case sensitive value
                        jsonQstBase.put("is_case_sensitive", question.isCaseSensitive() ? "1" : "0");

                        //create choices array
                        JSONArray jsArray = new JSONArray();
                        IdentificationAnswer answers = ((QuestionIdentification) question).getAnswers();

                        JSONObject jsonIdAnswerBase = new JSONObject();
                        if(isEdit && answers.getId() != -1) {
                            jsonIdAnswerBase.put("id", answers.getId());
                        }
                        // All accepted answers are joined with commas into one correct choice, so
                        // ["cat", "feline"] becomes "cat,feline". With no answers, no "choices"
                        // key is written.
                        if (answers.getAnswer().size() > 0) {
                            String s = "";

                            s += answers.getAnswer().get(0);

                            for (int j = 1; j < answers.getAnswer().size(); j++)
                                s += ("," + answers.getAnswer().get(j));

                            jsonIdAnswerBase.put("text", s);
                            jsonIdAnswerBase.put("suggestive_feedback", answers.getSuggestiveFeedback());
                            jsonIdAnswerBase.put("order_number", 1);
                            jsonIdAnswerBase.put("is_correct", 1);

                            jsArray.put(jsonIdAnswerBase);
                            json.put("choices", jsArray);

                        }
                    }

                    items.put(json);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Log.d("QFORM", items.toString());

        return items;
    }

    /**
     * Builds the multipart upload: first the JSON under the name "data", then one file part for
     * each local image that exists on disk. The question number in a part name is the 1-based
     * position in the full list, incomplete questions included. For example, image ID 7 on the
     * third question gives "question3_image7".
     */
    public ArrayList<Uploader> getFormDataUpload() {
        ArrayList<Uploader> data = new ArrayList<Uploader>();

        Log.d("TEST", "Upload Data: " + getJSONFormat().toString());
        data.add(new Uploader(getJSONFormat().toString(), "data"));

        for (int i = 0; i < mQuestions.size(); i++) {
            QuestionModel qst = mQuestions.get(i);

            //include image
            if (qst.isComplete() && qst.getQuestionImages() != null && qst.getQuestionImages().size() > 0) {
                ArrayList<TextAndID> images = qst.getQuestionImages();

                for (int j = 0; j < images.size(); j++) {
                    String imageFilePath = images.get(j).getValue();

                    // Paths that are empty or have no file on disk are skipped, so only files
                    // present on the device are sent.
                    if (!imageFilePath.isEmpty()) {

                        int id = images.get(j).getId();
                        File file = new File(imageFilePath);
                        if (file.exists()) {
                            String name = "question" + (i + 1) + "_image" + id;

                            data.add(new Uploader(file, name));
                        }
                    }
                }
            }

            //include choice images
            if (qst.isComplete() && qst.getQuestionType().hasChoices()) {
                ArrayList<TestGuruQuestionChoice> questionChoices = ((QuestionWithChoices) qst).getQuestionChoices();
                for (int j = 0; j < questionChoices.size(); j++) {

                    String choiceImageURL = questionChoices.get(j).getChoiceImageURL();

                    if (choiceImageURL != null && !choiceImageURL.isEmpty()) {
                        File file = new File(choiceImageURL);
                        if (file.exists()) {
                            String name = "question" + (i + 1) + "_choice_image" + (j + 1);

                            data.add(new Uploader(file, name));
                        }
                    }


                }
            }
        }
        return data;
    }

    @Override
    public void onCompletion() {
        boolean isComplete = false;

        if (mDetailsFormHandler.areItemsComplete() && mPropertyFormHandler.isItemCompleted()) {
            isComplete = true;
        }

        if(isComplete) {
            if (isSaving) {
                saveQuestion();
                mNavSpinnerAdapter.setQuestions(mQuestions);
            }
        }


        if (mQuestions.size()>1) {
            for (int i = 0; i < mQuestions.size(); i++) {
                Log.d("TEST", "Question " + i + ": " + mQuestions.get(i).isComplete());
                if (!mQuestions.get(i).isComplete()) {
                    isComplete = false;
                    break;
                }
            }
        }

        if(isComplete) {
            mCompletionListener.onCompletion();
        }
    }

    @Override
    public void onIncompleteDetails() {
        mCompletionListener.onIncompleteDetails();
        if (isSaving) {
            saveQuestion();
            mNavSpinnerAdapter.setQuestions(mQuestions);
        }
    }

    /**
     * Sets the check icon on the spinner's selected row; the null check covers the time before a
     * row view exists.
     */
    private void checkNavSpinnerSelected() {
        if (mNavigationSpinner.getSelectedView() != null)
            ((ImageView) mNavigationSpinner.getSelectedView().findViewById(R.id.img_check)).setImageResource(R.drawable.test_guruv2_nav_check);
    }

    /**
     * Same as checkNavSpinnerSelected, but shows the unchecked icon.
     */
    private void uncheckNavSpinnerSelected() {
        if (mNavigationSpinner.getSelectedView() != null)
            ((ImageView) mNavigationSpinner.getSelectedView().findViewById(R.id.img_check)).setImageResource(R.drawable.test_guruv2_nav_uncheck);
    }

    @Override
    public void onSelectImage() {
        mImageUploadListener.onSelectImage();
    }

    /**
     * Returns true at the first complete question, using the subtype's isComplete for each
     * question type. An empty list gives false.
     */
    public boolean isAnyComplete() {
        for (QuestionModel question : mQuestions) {
            boolean isComplete = false;
            if (question.getQuestionType().hasChoices())
                isComplete = ((QuestionWithChoices) question).isComplete();
            else if (question.getQuestionType().isIdentification() ||
                    question.getQuestionType().isFillInTheBlanks())
                isComplete = ((QuestionIdentification) question).isComplete();
            else isComplete = question.isComplete();

            if (isComplete)
                return isComplete;
        }

        return false;
    }
}
