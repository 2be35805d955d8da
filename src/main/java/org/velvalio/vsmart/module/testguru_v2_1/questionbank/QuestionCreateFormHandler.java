/*
 * Runs a form that creates or edits a batch of questions, showing one question at a time from the
 * list mQuestions through a property form and a details form. Navigation by spinner, next/previous
 * buttons or deletion follows one pattern: if isSaving is set, saveQuestion writes the form back
 * into the slot at mQuestionIndex, then the index changes, loadFormDetails refills both forms from
 * the new slot, and isSaving is set again. Completion events from the sub-forms reach the outer
 * listener only when the current form and every other question are complete. getJSONFormat and
 * getFormDataUpload then turn the complete questions into a JSON "data" parameter plus image file
 * parameters.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;

import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Implements both sub-form listener interfaces so it sits between the sub-forms and the outer
 * listeners, saving or checking its own list before passing events on.
 */
public class QuestionCreateFormHandler implements QuestionPropertyFormHandler.ItemCompletionListener, QuestionPropertyFormHandler.ImageUploadListener{
    /**
     * Outer listener that gets completion and incomplete-details events, once onCompletion or
     * onIncompleteDetails has done its own bookkeeping.
     */
    private QuestionPropertyFormHandler.ItemCompletionListener mCompletionListener;
    private QuestionPropertyFormHandler.ImageUploadListener mImageUploadListener;
    private Context mContext;
    private View mView;
    /**
     * The question shown in the forms; loadFormDetails and saveQuestion reassign it from
     * mQuestions at mQuestionIndex.
     */
    private QuestionModel mQuestion = null;
    /**
     * One entry per question slot, indexed by mQuestionIndex; the spinner adapter is handed this
     * same list.
     */
    private ArrayList<QuestionModel> mQuestions;

    private QuestionPropertyFormHandler mPropertyFormHandler;
    private QuestionDetailsFormHandler mDetailsFormHandler;
    private QuestionNavSpinnerAdapter mNavSpinnerAdapter;

    private QuestionTemplate mQuestionType;
    /**
     * mQuestionsCount drives button visibility and index clamping; delete lowers it but never
     * below 1.
     */
    private int mQuestionsCount, mQuestionIndex, mCompletedQuestionCount, mTeacherId, mPackageTypeId, mCourseId;
    private boolean isEdit = false;

    private VibeDialog deleteDialog;

    Spinner mNavigationSpinner;
    private Button mNextQuestion, mPrevQuestion, mDelete;
    /**
     * Gates saveQuestion. It starts false, so the first spinner item-selected callback loads the
     * form without first writing empty form fields over a stored question; each load sets it true
     * again.
     */
    private boolean isSaving = false;

    /**
     * Create mode. Builds mQuestionsCount blank questions of one template.
     */
    public QuestionCreateFormHandler(Context context, QuestionPropertyFormHandler.ItemCompletionListener listener,
                                     QuestionPropertyFormHandler.ImageUploadListener imageUploadListener,
                                     View rootView, QuestionTemplate type, int questionCount, int selectedQuestion,
                                     int teacherId, int packageTypeId, int courseId){
        mContext = context;
        // All later view lookups search inside this form layout, not the whole root view.
        mView = rootView.findViewById(R.id.question_create_form_layout);
        mCompletionListener = listener;
        mImageUploadListener = imageUploadListener;
        mQuestionType = type;
        mQuestionsCount = questionCount;
        mQuestionIndex = selectedQuestion;
        mTeacherId = teacherId;
        mPackageTypeId = packageTypeId;
        mCourseId = courseId;

        mDetailsFormHandler = new QuestionDetailsFormHandler(mContext, this, this, mView, mQuestionType);

        // Order matters: setupViews builds the spinner adapter from mQuestions, so setupData must
        // run first, and loadFormDetails needs the views that setupViews finds.
        setupData();
        setupViews();
        loadFormDetails();
    }

    /**
     * Edit mode. The caller supplies the question list, so setupData is not called.
     */
    public QuestionCreateFormHandler(Context context, QuestionPropertyFormHandler.ItemCompletionListener listener,
                                     QuestionPropertyFormHandler.ImageUploadListener imageUploadListener,
                                     View rootView, int questionCount, int selectedQuestion,
                                     int teacherId, int packageTypeId, int courseId, ArrayList<QuestionModel> questionModels, boolean edit){
        mContext = context;
        mView = rootView.findViewById(R.id.question_create_form_layout);
        mCompletionListener = listener;
        mImageUploadListener = imageUploadListener;
        mQuestionsCount = questionCount;
        mQuestionIndex = selectedQuestion;
        mQuestions = questionModels;
        // Edit mode. selectedQuestion must be a valid index into questionModels. The question
        // type is fixed here, and loadFormDetails refetches mQuestion from mQuestionIndex.
        mQuestion = mQuestions.get(mQuestionIndex);
        mQuestionType = mQuestion.getQuestionType();

        mTeacherId = teacherId;
        mPackageTypeId = packageTypeId;
        mCourseId = courseId;
        // Must be set before setupViews, which passes isEdit to the details form handler.
        isEdit = edit;

        setupViews();
        loadFormDetails();
    }

    /**
     * Replaces mQuestions with mQuestionsCount fresh models that share the package type, course
     * and creator ID. The creator ID is parsed from the session user ID string, so a non-numeric
     * value throws NumberFormatException. resetForms treats a question whose difficulty level or
     * learning skill ID is still -1 as blank.
     */
    public void setupData(){
        QuestionModel model;
        VibeVSmartProfile session = new VibeVSmartProfile(mContext);
        mQuestions = new ArrayList<>();
        for(int i=0; i <mQuestionsCount; i++){
            if(mQuestionType.hasChoices()){
                // Choice templates get the QuestionWithChoices subclass, because resetForms,
                // saveQuestion, getJSONFormat and getFormDataUpload cast to it whenever the type
                // has choices.
                model = new QuestionWithChoices(0,mPackageTypeId,mCourseId, Integer.parseInt(session.getUserID()),
                        0, -1, -1,"", "","","",
                        "", -1,false,new Date(), new Date(), "", "",
                        mQuestionType, null, null, null);
            }else{
                model = new QuestionModel(0,mPackageTypeId,mCourseId, Integer.parseInt(session.getUserID()),
                        0, -1, -1,"", "","","",
                        "", -1,false,new Date(), new Date(), "", "",
                        mQuestionType, null, null);
            }

            mQuestions.add(model);
        }
    }

    /**
     * Builds the two sub-form handlers and wires the delete button. mDelete must be found before
     * setupNavigationButtons, which sets its visibility.
     */
    public void setupViews(){
        // Setup Form Handler
        mDetailsFormHandler = new QuestionDetailsFormHandler(mContext, this, this, mView, mQuestionType, isEdit);
        mPropertyFormHandler = new QuestionPropertyFormHandler(mContext, this, mView, mCourseId);
        mDelete = (Button) mView.findViewById(R.id.qbutton_delete);
        mDelete.setOnClickListener(deleteButtonClick);

        setupNavigationButtons();
    }

    private View.OnClickListener deleteButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteQuestion();
        }
    };

    /**
     * Asks for confirmation, then removes the current question and moves the form to a
     * neighbouring slot.
     */
    public void showDeleteQuestion(){
        deleteDialog = new VibeDialog(mContext);
        deleteDialog.setTitleText(mContext.getResources().getString(R.string.button_delete));
        deleteDialog.setMessageText(mContext.getResources().getString(R.string.msg_delete_question));

        deleteDialog.setNegativeBtn(mContext.getResources().getString(R.string.button_no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {deleteDialog.dismiss();}
                });

        deleteDialog.setPositiveBtn(mContext.getResources().getString(R.string.button_yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flushes the form into the current slot and clears isSaving. The
                        // setSelection call below then fires onItemSelected while the form still
                        // shows the deleted question, and with isSaving false it will not save
                        // that question over the one that now holds this index.
                        if(isSaving){
                            isSaving = false;
                            saveQuestion();
                        }

                        // Removing shifts later questions down by one; the adapter is given the
                        // list again so the spinner rows match.
                        mQuestions.remove(mQuestionIndex);
                        mNavSpinnerAdapter.setQuestions(mQuestions);

                        // Example: with 3 questions at index 2, the count becomes 2 and the index
                        // 1. At index 0 the index stays 0 and now shows the former second
                        // question.
                        if(mQuestionsCount > 1){
                            mQuestionsCount--;
                            if (mQuestionIndex > 0)  mQuestionIndex--;
                        }

                        // Same visibility rule as in setupNavigationButtons and resetForms: both
                        // arrows are hidden with fewer than two questions, and an arrow is made
                        // invisible at either end of the list.
                        if(mQuestionsCount < 2){
                            mNextQuestion.setVisibility(View.GONE);
                            mPrevQuestion.setVisibility(View.GONE);
                            mDelete.setVisibility(View.INVISIBLE);
                        }else{
                            if(mQuestionIndex >= (mQuestionsCount - 1)) mNextQuestion.setVisibility(View.INVISIBLE);
                            else mNextQuestion.setVisibility(View.VISIBLE);
                            if(mQuestionIndex < 1) mPrevQuestion.setVisibility(View.INVISIBLE);
                            else  mPrevQuestion.setVisibility(View.VISIBLE);
                        }
                        // If the spinner already sits on the new index, setSelection would not
                        // deliver a new selection event, so the form is loaded here and isSaving
                        // is set again. Otherwise the selection listener does both.
                        if(mNavigationSpinner.getSelectedItemPosition() == mQuestionIndex){
                            loadFormDetails();
                            isSaving = true;
                        } else mNavigationSpinner.setSelection(mQuestionIndex);

                        ToastHandler.ShowToast(mContext,mContext.getString(R.string.label_question_success_delete));

                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();
    }

    /**
     * Finds the spinner and arrow buttons, attaches the adapter and sets the starting visibility
     * of the arrows.
     */
    private void setupNavigationButtons(){
        // Navigation Spinner
        mNavigationSpinner = (Spinner) mView.findViewById(R.id.spn_qnavigation);
        // For more than 10 questions, reflection reaches Spinner's private mPopup field to cap the
        // dropdown at 250 pixels. Any failure, such as a missing field or a popup of another type,
        // is caught and logged, and the default height stays.
        if(mQuestionsCount > 10){
            try{
                Field popup = Spinner.class.getDeclaredField("mPopup");
                popup.setAccessible(true);
                // Get private mPopup member variable and try cast to ListPopupWindow
                android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(mNavigationSpinner);
                // Set popupWindow height to 250px
                popupWindow.setHeight(250);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        mNavSpinnerAdapter = new QuestionNavSpinnerAdapter(mContext,
                R.layout.test_guruv2_spinner_qnavigation, R.id.tv_qnavigation, mQuestions);
        mNavigationSpinner.setAdapter(mNavSpinnerAdapter);
        // Every index change ends up here: save the old slot if armed, switch index, reload,
        // re-arm.
        mNavigationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(isSaving){
                    isSaving = false;
                    saveQuestion();
                }

                mQuestionIndex = position;
                loadFormDetails();

                isSaving = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Navigation Buttons
        mNextQuestion = (Button) mView.findViewById(R.id.btn_next_question);
        mPrevQuestion = (Button) mView.findViewById(R.id.btn_prev_question);

        // Example: with 3 questions at index 0, next is visible and previous invisible; at index 2
        // next becomes invisible. INVISIBLE keeps the button's space in the layout, while GONE
        // removes it.
        if(mQuestionsCount < 2){
            mNextQuestion.setVisibility(View.GONE);
            mPrevQuestion.setVisibility(View.GONE);
            mDelete.setVisibility(View.INVISIBLE);
        }else{
            if(mQuestionIndex >= (mQuestionsCount - 1)) mNextQuestion.setVisibility(View.INVISIBLE);
            else mNextQuestion.setVisibility(View.VISIBLE);
            if(mQuestionIndex < 1) mPrevQuestion.setVisibility(View.INVISIBLE);
            else  mPrevQuestion.setVisibility(View.VISIBLE);
        }

        mNextQuestion.setOnClickListener(navOnClickListener);
        mPrevQuestion.setOnClickListener(navOnClickListener);
    }

    private View.OnClickListener navOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScrollView qsView = (ScrollView) mView.findViewById(R.id.question_scrollview);
            // Saves before the index moves, and leaves isSaving false so the selection callback
            // from setSelection does not save a second time.
            if(isSaving){
                isSaving = false;
                saveQuestion();
            }

            switch(view.getId()){
                case R.id.btn_next_question:
                    // Index is clamped to the last slot; setSelection then triggers
                    // onItemSelected, which loads the form. Example: with 4 questions at index 3,
                    // next leaves the index at 3.
                    if (mQuestionIndex < (mQuestionsCount - 1)) mQuestionIndex++;
                    mNavigationSpinner.setSelection(mQuestionIndex);
                    // The slide animation plays on the scroll view only; the form content itself
                    // is swapped by the selection callback.
                    Animation slide_in_right = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
                    qsView.startAnimation(slide_in_right);
                    break;
                case R.id.btn_prev_question:
                    if (mQuestionIndex > 0) mQuestionIndex--;
                    mNavigationSpinner.setSelection(mQuestionIndex);
                    Animation slide_in_left = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
                    qsView.startAnimation(slide_in_left);
                    break;
                default:break;
            }
        }
    };

    @Override
    public void onSelectImage() {
        // Image picking is left entirely to the outer listener.
        mImageUploadListener.onSelectImage();
    }

    public int getQuestionIndex(){
        return mQuestionIndex;
    }

    /**
     * Changes only the field; the forms and spinner are not reloaded until loadFormDetails runs.
     */
    public void setQuestionIndex(int index){
        mQuestionIndex = index;
    }

    /**
     * The null check covers a call made before setupNavigationButtons has assigned the buttons.
     */
    public void enableControls(){
        if(mNextQuestion != null && mPrevQuestion != null){
            mNextQuestion.setEnabled(true);
            mPrevQuestion.setEnabled(true);
        }
    }

    // Load Form Details
    public void loadFormDetails(){
        if(isEdit){
            mQuestion = mQuestions.get(mQuestionIndex);
            resetForms();
        }
        else {
            mQuestion = mQuestions.get(mQuestionIndex);
            resetForms();
        }
    }

    /**
     * Moves the spinner to mQuestionIndex, then fills both forms from mQuestion or clears them,
     * and updates the arrow buttons.
     */
    private void resetForms(){
        mNavigationSpinner.setSelection(mQuestionIndex);
        // In edit mode a question is always loaded. In create mode it counts as started only once
        // both difficulty level and learning skill IDs are set, which saveQuestion does from the
        // property form's selections.
        if(isEdit || (mQuestion.getDifficultyLevelID() != -1 && mQuestion.getLearningSkillsID() != -1)){
            // Load property form
            mPropertyFormHandler.resetForm(mQuestion.getDifficultyLevelID(), mQuestion.getLearningSkillsID(), mQuestion.getTags(),
                    mQuestion.getCompetencyCode());
            // Load Question details
            mDetailsFormHandler.resetForm(mQuestion.getName(), String.valueOf(mQuestion.getPoints()),
                    mQuestion.getQuestionText(), mQuestion.getGeneralFeedback(),
                    mQuestion.getCorrectAnswerFeedback(), mQuestion.getWrongAnswerFeedback(), mQuestion.getQuestionImages());
            // Choices are set in a separate call, after resetForm, and only for choice types,
            // where mQuestion is a QuestionWithChoices.
            if(mQuestion.getQuestionType().hasChoices()) mDetailsFormHandler.setChoices(((QuestionWithChoices)mQuestion).getQuestionChoices());

        }else{
            mPropertyFormHandler.resetForm();
            mDetailsFormHandler.resetForm();
        }

        if(mQuestionsCount < 2){
            mNextQuestion.setVisibility(View.GONE);
            mPrevQuestion.setVisibility(View.GONE);
            mDelete.setVisibility(View.INVISIBLE);
        }else{
            if(mQuestionIndex >= (mQuestionsCount - 1)) mNextQuestion.setVisibility(View.INVISIBLE);
            else mNextQuestion.setVisibility(View.VISIBLE);
            if(mQuestionIndex < 1) mPrevQuestion.setVisibility(View.INVISIBLE);
            else  mPrevQuestion.setVisibility(View.VISIBLE);
        }
    }

    public QuestionPropertyFormHandler getPropertyForm(){
        return mPropertyFormHandler;
    }

    public QuestionDetailsFormHandler getDetailsForm(){
        return mDetailsFormHandler;
    }

    public ArrayList<QuestionModel> getQuestions(){
        return  mQuestions;
    }

    /**
     * Copies every field of both forms into the slot at mQuestionIndex. The selected difficulty
     * level and learning skill are dereferenced directly, so the property form must have both
     * selections when this runs.
     */
    public void saveQuestion(){
        TestGuruQuestionProperty diffLevel = mPropertyFormHandler.getSelectedDiffLevel();
        TestGuruQuestionProperty learnSkill = mPropertyFormHandler.getSelectedLearnSkill();

        mQuestion = mQuestions.get(mQuestionIndex);
        if(mQuestion.getQuestionType().hasChoices())
            mQuestion = (QuestionWithChoices)mQuestions.get(mQuestionIndex);

        mQuestion.setDifficultyLevelID(diffLevel.getId());
        mQuestion.setLearningSkillsID(learnSkill.getId());
        mQuestion.setDifficultyLevelName(diffLevel.getValue());
        mQuestion.setLearningSkillsName(learnSkill.getValue());

        mQuestion.setName(mDetailsFormHandler.getTitle());
        mQuestion.setQuestionText(mDetailsFormHandler.getText());
        mQuestion.setCorrectAnswerFeedback(mDetailsFormHandler.getCorrectAnsFeeback());
        mQuestion.setWrongAnswerFeedback(mDetailsFormHandler.getWrongAnsFeedback());
        mQuestion.setGeneralFeedback(mDetailsFormHandler.getGeneralFeeback());
        // Points are kept unchanged when the field is empty or not yet a number, such as "." or
        // "-".
        try {
            if(!mDetailsFormHandler.getPoints().isEmpty())
                mQuestion.setPoints(Float.parseFloat(mDetailsFormHandler.getPoints()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // In create mode each save also restamps the creation date; in edit mode only the modified
        // date changes.
        if(!isEdit){
            mQuestion.setDateCreated(new Date());
            mQuestion.setDateModified(new Date());
        } else mQuestion.setDateModified(new Date());

        mQuestion.setTags(mPropertyFormHandler.getTags());
        mQuestion.setQuestionImages(mDetailsFormHandler.getImageArray());
        mQuestion.setCompetencyCode(mPropertyFormHandler.getCompetencyCode());

        // Whether choices are copied depends on mQuestionType, the form's type, not on the model's
        // own type.
        if(mQuestionType.hasChoices())
            ((QuestionWithChoices)mQuestion).setQuestionChoices(mDetailsFormHandler.getTestChoiceData());

        Log.d("QBANK", "Added Question " + mQuestionIndex);
        mQuestions.set(mQuestionIndex, mQuestion);
    }

    /**
     * Builds one JSON object per complete question, holding a "question" object and, when present,
     * "tags" and "choices"; incomplete questions are skipped. A JSONException or
     * NullPointerException is logged and the array built so far is still returned.
     */
    public JSONArray getJSONFormat(){
        JSONArray finalJsonArray = new JSONArray();
        JSONObject questionJsonObject = null;
        JSONObject questionFields;
        JSONObject tagJsonObject;
        JSONObject questionOptionJsonObject;
        QuestionModel qModel;
        Log.d("TEST", "---------- Question Items: " + mQuestions.size());
        try{
            for(int j=0; j<mQuestions.size(); j++){
                qModel = mQuestions.get(j);
                if(qModel.isComplete()){
                    questionJsonObject = new JSONObject();
                    questionFields = new JSONObject();

                    // IDs are sent only in edit mode, and only for items whose ID is not -1, so
                    // newly added questions go without one.
                    if (isEdit){
                        if(qModel.getId() != -1) questionFields.put("id", qModel.getId());
                    }

                    questionFields.put("name", qModel.getName());
                    questionFields.put("competency_code", qModel.getCompetencyCode());
                    // Points are sent as a string, so 2 points becomes "2.0".
                    questionFields.put("points", String.valueOf(qModel.getPoints()));
                    questionFields.put("package_type_id", mPackageTypeId);
                    questionFields.put("course_id", mCourseId);
                    questionFields.put("question_parent_id", "0");
                    questionFields.put("question_type_id", qModel.getQuestionType().getId());
                    questionFields.put("difficulty_level_id", qModel.getDifficultyLevelID());
                    questionFields.put("learning_skills_id", qModel.getLearningSkillsID());
                    questionFields.put("question_text", qModel.getQuestionText());
                    questionFields.put("correct_answer_feedback", qModel.getCorrectAnswerFeedback());
                    questionFields.put("wrong_answer_feedback", qModel.getWrongAnswerFeedback());
                    questionFields.put("general_feedback", qModel.getGeneralFeedback());
                    questionFields.put("is_public", "0");

                    // Delete images
                    if(mDetailsFormHandler.getDeleteImageArray().size() > 0){
                        JSONArray deleteArrayObject = new JSONArray();
                        ArrayList<Integer> deleteImageArrayIds =  mDetailsFormHandler.getDeleteImageArray();
                        for(int i = 0; i < deleteImageArrayIds.size(); i++){
                            deleteArrayObject.put(deleteImageArrayIds.get(i));
                        }

                        questionFields.put("delete_images", deleteArrayObject);
                    }

                    questionJsonObject.put("question", questionFields);

                    //Adding tags JSON Object
                    if(qModel.getTags().size() > 0)
                    {
                        ArrayList<String> questionTags = qModel.getTags();
                        JSONArray tagArrayObject = new JSONArray();

                        for(int i = 0; i < questionTags.size(); i++){
                            tagJsonObject = new JSONObject();
                            tagJsonObject.put("tag", questionTags.get(i));
                            tagArrayObject.put(tagJsonObject);
                        }

                        questionJsonObject.put("tags", tagArrayObject);
                    }

                    // order_number comes from the list position before deleted choices are
                    // skipped. Example: choices A, B (deleted) and C produce A with order 1 and C
                    // with order 3, and B is left out.
                    if (qModel.getQuestionType().hasChoices()){
                        JSONArray choices = new JSONArray();
                        ArrayList<TestGuruQuestionChoice> choiceItems = ((QuestionWithChoices)qModel).getQuestionChoices();
                        TestGuruQuestionChoice choiceItem;

                        for (int n = 0; n < choiceItems.size(); n++) {
                            choiceItem = choiceItems.get(n);
                            questionOptionJsonObject = new JSONObject();

                            if (isEdit){
                                if(choiceItem.getId() != -1) questionOptionJsonObject.put("id", choiceItem.getId());
                            }

                            questionOptionJsonObject.put("text", choiceItem.getText());
                            // With org.json, putting a null value removes the key, so
                            // suggestive_feedback does not appear in the output.
                            questionOptionJsonObject.put("suggestive_feedback", null);
                            questionOptionJsonObject.put("order_number", n+1);
                            questionOptionJsonObject.put("is_correct", choiceItem.getIsCorrect());
                            // A choice image URL of "-1" marks the image for removal and is sent
                            // as delete_image "1".
                            if(choiceItem.getChoiceImageURL() != null && choiceItem.getChoiceImageURL().equalsIgnoreCase("-1")){
                                questionOptionJsonObject.put("delete_image", "1");
                            }

                            if (!choiceItem.isDeleted())
                                choices.put(questionOptionJsonObject);
                        }

                        questionJsonObject.put("choices", choices);
                    }

                    finalJsonArray.put(questionJsonObject);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        Log.d("QBANK", finalJsonArray.toString());
        return finalJsonArray;
    }

    /**
     * The first parameter is always the JSON from getJSONFormat under the name "data"; file
     * parameters for question and choice images follow.
     */
    public ArrayList<Uploader> getFormDataUpload(){
        ArrayList<Uploader> uploadParameters = new ArrayList<Uploader>();
        uploadParameters.add(0, new Uploader(getJSONFormat().toString(),"data"));

        QuestionModel qModel;
        for(int j=0; j<mQuestions.size(); j++) {
            qModel = mQuestions.get(j);
            // Slot numbers come from j+1 over all slots, incomplete ones included. Example: with
            // slots [incomplete, complete], the second slot's images are named question2_…
            // although that question is the first entry in the JSON.
            if(qModel.isComplete() && qModel.getQuestionImages() != null && qModel.getQuestionImages().size() > 0){
                ArrayList<TextAndID> imageURL = qModel.getQuestionImages();
                for(int i = 0; i < imageURL.size(); i++){
                    String url = imageURL.get(i).getValue();
                    // Only values that name an existing local file are uploaded; empty values and
                    // paths with no file are skipped.
                    if(!url.isEmpty()){
                        int id = imageURL.get(i).getId();
                        File imageFile = new File(url);
                        if(imageFile.exists()) {
                            // Example: slot 0 with image ID 7 gives "question1_image7".
                            String paramName = "question"+(j+1)+"_image"+id;
                            Uploader singleParam = new Uploader(imageFile, paramName);
                            uploadParameters.add(singleParam);
                        }
                    }
                }
            }

            if(qModel.isComplete() && qModel.getQuestionType().hasChoices()){
                ArrayList<TestGuruQuestionChoice> choiceItems = ((QuestionWithChoices)qModel).getQuestionChoices();
                for(int n=0; n < choiceItems.size(); n++){
                    String url = choiceItems.get(n).getChoiceImageURL();
                    if (url != null && !url.isEmpty()){
                        File imageFile = new File(url);
                        if(imageFile.exists()) {
                            // Choice numbering counts deleted choices too. Example: the first
                            // choice of slot 0 gives "question1_choice_image1".
                            String paramName = "question"+(j+1)+"_choice_image"+(n+1);
                            Uploader singleParam = new Uploader(imageFile, paramName);
                            uploadParameters.add(singleParam);
                        }
                    }
                }
            }
        }

        return uploadParameters;
    }

    /**
     * Called by a sub-form when its fields are filled. Passes completion on only when both current
     * forms are complete and every other slot's model is complete.
     */
    @Override
    public void onCompletion() {
        boolean isComplete = (mDetailsFormHandler.areItemsComplete() && mPropertyFormHandler.isItemCompleted()) ? true: false;
        // Saving happens only when armed, so a completion fired while a slot is loading does not
        // write the form back.
        if(isComplete && isSaving){
            saveQuestion();
            mNavSpinnerAdapter.setQuestions(mQuestions);
        }

        // Example: 3 slots, the current one at index 1 complete, but slot 2 incomplete, so nothing
        // is passed on. With a single slot only the current forms count.
        if(mQuestions.size() > 1){
            for (int j=0; j< mQuestions.size(); j++)
            {
                if (j != mQuestionIndex && !mQuestions.get(j).isComplete()) {
                    isComplete = false;
                    break;
                }
            }
        }

        if (isComplete)
            mCompletionListener.onCompletion();
    }

    @Override
    public void onIncompleteDetails() {
        mCompletionListener.onIncompleteDetails();
        if(isSaving){
            saveQuestion();
            mNavSpinnerAdapter.setQuestions(mQuestions);
        }
    }

    /**
     * Swaps the check icon on the spinner's selected row. getSelectedView is null while the
     * spinner has no selected view, so nothing happens then.
     */
    private void checkNavSpinnerSelected()
    {
        if(mNavigationSpinner.getSelectedView() != null) {
            ImageView checkView = (ImageView) mNavigationSpinner.getSelectedView().findViewById(R.id.img_check);
            checkView.setImageResource(R.drawable.test_guruv2_nav_check);
        }
    }

    private void uncheckNavSpinnerSelected()
    {
        if(mNavigationSpinner.getSelectedView() != null) {
            ImageView checkView = (ImageView) mNavigationSpinner.getSelectedView().findViewById(R.id.img_check);
            checkView.setImageResource(R.drawable.test_guruv2_nav_uncheck);
        }
    }

    /**
     * Returns true as soon as one question in the list reports complete, and false for an empty
     * list. Only choice types are cast before the check.
     */
    public boolean isAnyComplete(){
        boolean hasComplete = false;

        for (QuestionModel questionModel: mQuestions) {
            if (questionModel.getQuestionType().hasChoices()) {
                QuestionWithChoices questionWithChoices = (QuestionWithChoices) questionModel;
                if (questionWithChoices.isComplete()) {
                    hasComplete = true;
                    break;
                }
            } else {
                if (questionModel.isComplete()) {
                    hasComplete = true;
                    break;
                }
            }
        }

        return hasComplete;
    }
}
