/*
 * Drives the screen for creating or editing test questions. It picks edit or create mode from the
 * fragment arguments and builds a QuestionCreateFormHandler over the inflated layout. It then
 * fetches difficulty levels and learning skills from VsmartTestGuruAPI: responses are parsed in
 * onHttpClientResponse and applied to the property form's spinners in onAfterExecute, where the
 * second request also unlocks the form. The form handler's completion callbacks toggle the two
 * save buttons, which either upload the questions or show them in a QuestionPreviewDialog. Uploads
 * report progress through the IUploader callbacks and end by returning to the question list, and
 * leaving with unsaved work asks for confirmation first.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.VsmartTestGuruAPI;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Acts as HTTP callback, click listener, upload listener, form-handler listener and preview-dialog
 * listener at once, so every callback below works on the same fields.
 */
@SuppressLint("ResourceAsColor")
public class QuestionCreateModule extends VSmartModule implements HttpClientInterface, View.OnClickListener
        , IUploader, QuestionPropertyFormHandler.ItemCompletionListener, QuestionPropertyFormHandler.ImageUploadListener, QuestionPreviewDialog.QuestionPreviewDialogInterface {

    /**
     * Questions passed in under "question_item"; non-empty only in edit mode, and may be null when
     * creating.
     */
    private ArrayList<QuestionModel> mQuestions;
    private QuestionCreateFormHandler mFormHandler;
    private VsmartTestGuruAPI mTestGuruApi;
    /**
     * Replaced wholesale by a parsed response; stays empty when parsing fails, so the spinner is
     * then given an empty list.
     */
    private ArrayList<TestGuruQuestionProperty> mDifficultyLevels = new ArrayList<>();
    private ArrayList<TestGuruQuestionProperty> mLearningSkills = new ArrayList<>();
    private int mTeacherId;
    private int mPackageTypeId;
    private int mCourseId;
    private QuestionTemplate mQTemplate;
    /**
     * Set in setupData and read by the header, spinner, upload and progress code to choose update
     * versus save.
     */
    private boolean isEdit = false;
    private QuestionPreviewDialog mDialog;
    /**
     * Becomes true once the form reports incomplete details; onBackButtonPressed uses it to ask
     * before discarding.
     */
    private boolean hasChanges = false;
    private FlatDialog mExitDialog;

    /**
     * Request code for the image chooser, matched again in onActivityResult.
     */
    private final int PICK_IMAGE_QUESTION = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("TEST", "QuestionCreateModule onCreateView ***");
        try
        {
            // The view must exist before setupData, because the form handler is built over it.
            view = inflater.inflate(R.layout.test_guruv2_question_create_module, container, false);
            mHomeCallback.hideProfileInfo();

            // Order matters: setupData sets isEdit and mQuestions, which setupViews reads for the
            // header title and preview dialog, and startAPICalls needs mTestGuruApi.
            setupData(savedInstanceState);
            setupViews();
            startAPICalls();
            return view;
        }
        catch (Exception e)
        {
            Log.d("TEST", "QuestionCreateModule onCreateView ERROR ***");
            e.printStackTrace();
            // Any failure during setup leaves the fragment without a view.
            return null;
        }
    }

    @Override
    protected void setupData(Bundle data) {

        TestGuruSharedPreference preference = new TestGuruSharedPreference(mContext);
        // parseInt throws NumberFormatException on a non-numeric user ID, which the catch in
        // onCreateView turns into a null view.
        mTeacherId = Integer.parseInt(mProfilePreference.getUserID());
        mPackageTypeId = preference.getTestGuruPackageId();
        mCourseId = preference.getTestGuruCourseId();

        mTestGuruApi = new VsmartTestGuruAPI(mContext, this);
        mQuestions = getArguments().getParcelableArrayList("question_item");

        // A non-empty question list means editing; the handler is told to start at index 0 with
        // the given questions.
        if(mQuestions != null && mQuestions.size() > 0)
        {
            mFormHandler = new QuestionCreateFormHandler(mContext, this, this, view, 1, 0, mTeacherId, mPackageTypeId, mCourseId, mQuestions, true);
            isEdit = true;
        }
        else
        {
            // Create mode: a missing key reads as 0 and a count of 0 becomes 1, so at least one
            // question form is built, e.g. 0 gives 1 and 3 stays 3.
            int questionCounts = getArguments().getInt("question_count");
            if(questionCounts == 0)
            {
                questionCounts = 1;
            }
            mQTemplate = getArguments().getParcelable("question_type");
            mFormHandler = new QuestionCreateFormHandler(mContext, this, this, view, mQTemplate, questionCounts, 0, mTeacherId, mPackageTypeId, mCourseId);
        }
    }

    @Override
    protected void setupViews() {
        setupHeaders();
        setupSaveButtons();
        // In create mode mQuestions is null here; btn_save2 hands the form handler's questions to
        // updateData before showing.
        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this, true, true);
    }

    private void setupHeaders()
    {
        TestGuruSharedPreference preference = new TestGuruSharedPreference(mContext);
        String name = preference.getTestGuruPackageName();
        String url = preference.getTestGuruPackageImageUrl();

        ImageView imvPackageImg = (ImageView)view.findViewById(R.id.imvPackageImg);
        TextView tvPackageName = (TextView)view.findViewById(R.id.tvPackageName);
        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(name);
        // The image path is joined to the domain base with a slash, so base B and path P load from
        // B/P.
        Picasso.with(mContext)
                .load(VibeConstants.getDomainBaseURL(mContext) + "/" + url).into(imvPackageImg);

        EditText searchinput = (EditText) view.findViewById(R.id.search_input_box);
        searchinput.setVisibility(View.GONE);
        TextView header_title = (TextView) view.findViewById(R.id.header_title);
        Button header_back = (Button) view.findViewById(R.id.header_back);
        Button header_btn2 = (Button) view.findViewById(R.id.header_btn2);

        if(isEdit)
        {
            header_title.setText(mContext.getString(R.string.button_edit_question));
        }
        else
        {
            header_title.setText(mContext.getString(R.string.label_create_questions));
        }

        // The back button shows no text; both it and the Cancel button route to
        // onBackButtonPressed.
        header_back.setText("");
        header_btn2.setText(mContext.getString(R.string.button_cancel));

        View btn1 = view.findViewById(R.id.header_btn1);
        // INVISIBLE rather than GONE keeps the first header button's space in the layout.
        btn1.setVisibility(View.INVISIBLE);

        header_back.setOnClickListener(this);
        header_btn2.setOnClickListener(this);
    }

    private void setupSaveButtons()
    {
        Button btn1 = (Button) view.findViewById(R.id.btn_save1);
        Button btn2 = (Button) view.findViewById(R.id.btn_save2);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);

        // Save buttons stay disabled until onCompletion sees a completed item.
        btn1.setEnabled(false);
        btn2.setEnabled(false);
    }

    /**
     * Both requests report back through this class's HttpClientInterface callbacks, keyed by
     * request ID.
     */
    private void startAPICalls() {
        mTestGuruApi.getQuestionProficiencyLevel();
        mTestGuruApi.getQuestionLearningSkill();
    }

    @Override
    public void onAfterExecute(int requestId) {
        switch (requestId) {
            // difficulty levels
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL:
                // In edit mode the first question's difficulty level ID is passed as the spinner's
                // position argument; otherwise 0.
                int position = 0;
                if(isEdit){
                    position = mQuestions.get(0).getDifficultyLevelID();
                }
                mFormHandler.getPropertyForm().setupDiffLevelSpinner(mDifficultyLevels, position);
                break;

            // learning skills
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
                position = 0;
                if(isEdit){
                    position = mQuestions.get(0).getLearningSkillsID();
                }
                mFormHandler.getPropertyForm().setupLearnSkillSpinner(mLearningSkills, position);
                // Form controls and the loading state end only when the learning-skill request
                // completes; loading was started in onBeforeExecute for the proficiency request.
                mFormHandler.enableControls();
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestId) {
        Log.d("TEST", "[QuestionCreateModule] onBeforeExecute");
        // Only the first of the two requests starts the loading indicator, so it is shown once.
        if (requestId == VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL) {
            mHomeCallback.onLoadingStart();
        }
    }

    @Override
    public void onHttpClientErrorException(int requestId, Exception exception) {
        Log.d("TEST", "[onHttpClientErrorException] onBeforeExecute");
        exception.printStackTrace();
        // Errors are only logged and shown as a toast with the exception message.
        ToastHandler.ShowToast(mContext, exception.getMessage());
    }

    @Override
    public void onHttpClientResponse(int requestId, JSONObject response)
    {
        switch (requestId)
        {
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL:
                try {
                    // On a parse failure the assignment is skipped, so the previous list,
                    // initially empty, is kept.
                    mDifficultyLevels = mTestGuruApi.parseQuestionProfLevels(response);
                } catch (JSONException | NullPointerException e) {
                    // parse errors are ignored
                }
                break;

            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
                try {
                    mLearningSkills = mTestGuruApi.parseQuestionLearnSkill(response);
                } catch (JSONException | NullPointerException e) {
                    // parse errors are ignored
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.header_back:
                onBackButtonPressed();
                break;

            case R.id.header_btn2:
                onBackButtonPressed();
                break;

            case R.id.btn_save1:
                // saveQuestion stores the current form into the handler before its upload data is
                // read.
                mFormHandler.saveQuestion();
                saveCreatedQuestions();
                break;

            case R.id.btn_save2:
                mFormHandler.saveQuestion();
                // The preview opens on the handler's current questions at its current index.
                mDialog.updateData(mFormHandler.getQuestions(), mFormHandler.getQuestionIndex());
                mDialog.showDialog();
                break;

        }
    }

    private void saveCreatedQuestions()
    {
        // When offline nothing is sent and only a toast is shown.
        if(VibeConnectionUtility.isOnline(mContext))
        {
            if(isEdit)
            {
                // Edit mode posts an update, create mode a save; both pass this class as the
                // IUploader for progress and completion.
                mTestGuruApi.postQuestionUpdateV2(mTeacherId, mFormHandler.getFormDataUpload(), this);
            }
            else
            {
                mTestGuruApi.postQuestionSaveV2(mTeacherId, mFormHandler.getFormDataUpload(), this);
            }
        }
        else
        {
            VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_check_internet_connection));
        }
    }

    @Override
    public void onBeforeUpload() {
    }

    @Override
    public void onAfterUpload() {
        // The progress dialog opened by onUploadProgress is closed before navigating.
        VibeGUIUtility.hideProgressDialog(mContext);

        Bundle bundle = new Bundle();
        bundle.putInt("item_id", 0);
        bundle.putInt("folder_item_count", 0);
        // Returns to the question list with zero item and folder counts in its arguments.
        mHomeCallback.goBackTo(3, new QuestionListModule(), bundle);
    }

    @Override
    public void onErrorUpload(Exception exception) {
        Log.d("TEST", "Upload Error!!!");
        exception.printStackTrace();
        VibeGUIUtility.hideProgressDialog(mContext);
        ToastHandler.ShowToast(mContext, exception.getMessage());
    }

    @Override
    public void onUploadProgress(int percentage) {
        if(isEdit) {
            // Called as the upload advances; each call shows the dialog with the latest
            // percentage, e.g. "Updating Question... 40%".
            VibeGUIUtility.showProgressDialog(mContext,"Updating Question... " + percentage + "%");
        }
        else{
            VibeGUIUtility.showProgressDialog(mContext,"Submitting Question... " + percentage + "%");
        }
    }

    @Override
    public void uploadResponse(String string) {
        Log.d("TEST", "uploadResponse: " + string);
    }

    @Override
    public void previousItem() {

    }

    @Override
    public void nextItem() {

    }

    @Override
    public void closeDialog() {

    }

    @Override
    public void saveDeleteItem() {
        // Saving from the preview dialog uploads through the same path as btn_save1.
        saveCreatedQuestions();
    }

    @Override
    public void editItem(int index) {
        // Moves the form to the question the preview dialog asked to edit.
        mFormHandler.selectSpinnerItem(index);
    }

    @Override
    public void onCompletion() {
        // Buttons turn green and become usable only when the property form reports the item
        // complete; otherwise they are left as they are.
        if(mFormHandler.getPropertyForm().isItemCompleted()) {
            Button btn1 = (Button) view.findViewById(R.id.btn_save1);
            Button btn2 = (Button) view.findViewById(R.id.btn_save2);
            btn1.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            btn2.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            btn1.setEnabled(true);
            btn2.setEnabled(true);
        }
    }

    @Override
    public void onIncompleteDetails() {
        Button btn1 = (Button) view.findViewById(R.id.btn_save1);
        Button btn2 = (Button) view.findViewById(R.id.btn_save2);

        btn1.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        btn2.setBackgroundColor(mContext.getResources().getColor(R.color.gray));

        btn1.setEnabled(false);
        btn2.setEnabled(false);

        // Any incomplete edit marks the screen as changed for the exit prompt.
        hasChanges = true;
    }

    @Override
    public void onSelectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // ACTION_GET_CONTENT with an image MIME type lets the user pick from any app that serves
        // images.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_QUESTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("QuestionCreateModule", " onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_QUESTION) {
                // The chosen content URI is resolved to a file path; a null, empty or nonexistent
                // path gets a toast instead of updating the picker.
                String path = getPath(data.getData());
                if(isFileExist(path))
                {
                    mFormHandler.getDetailsForm().updateImagePicker(path);
                }
                else
                {
                    ToastHandler.ShowToast(mContext, "Please select a different image");
                }
            }
        }
    }

    private String getPath(Uri uri)
    {
        Cursor cursor = null;
        try
        {
            // Reads the MediaStore DATA column, which holds the file path for the URI.
            String[] projection = {MediaStore.Images.Media.DATA};

            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            // Returns null when the resolver gives no cursor and "" on any exception; isFileExist
            // rejects both.
            if (cursor == null) return null;
            int column_index =             cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String s=cursor.getString(column_index);
            cursor.close();
            return s;
        }
        catch (Exception ex)
        {
            if (cursor != null) cursor.close();
            return "";
        }
    }

    private boolean isFileExist(String path)
    {
        if(path == null || path.isEmpty())
        {
            return false;
        }

        File file = new File(path);
        return file.exists();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change an open preview is shown again and its view refreshed.
        if(mDialog.isShowing())
        {
            mDialog.showDialog();
            mDialog.updateDialogView();
        }

        // An open competency-code dialog is hidden and started again.
        if(mFormHandler != null && mFormHandler.getPropertyForm() != null
                && mFormHandler.getPropertyForm().isCompetencyDialogShown())
        {
            mFormHandler.getPropertyForm().hideCompetencyCodeDialog();
            mFormHandler.getPropertyForm().startCompetencyCodeDialog();
        }
    }

    public void showPreviewQuestion(QuestionModel question, int index)
    {
        mDialog.updateData(mQuestions, index);
        mDialog.showDialog();
    }

    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        // The current form is saved first so isAnyComplete sees the latest input.
        mFormHandler.saveQuestion();

        // Three outcomes: a complete question prompts to save (YES uploads, NO leaves); otherwise
        // pending changes prompt to leave (YES leaves, NO stays); otherwise the screen is left at
        // once.
        if(mFormHandler.isAnyComplete())
        {
            mExitDialog = new FlatDialog(mContext,
                    "",
                    mContext.getResources().getString(R.string.msg_save_changes),
                    "YES",
                    "NO",
                    new FlatDialog.FlatDialogListener() {
                        @Override
                        public void onPositiveOnClick() {
                            // Saving does not go back here; onAfterUpload navigates once the
                            // upload finishes.
                            saveCreatedQuestions();
                            mExitDialog.dismiss();
                        }

                        @Override
                        public void onNegativeOnClick() {
                            mExitDialog.dismiss();
                            mHomeCallback.goBack();
                        }
                    });

            mExitDialog.showDialog();
        }
        else if(hasChanges)
        {
            mExitDialog = new FlatDialog(mContext,
                    "",
                    mContext.getResources().getString(R.string.msg_save_changes2),
                    "YES",
                    "NO",
                    new FlatDialog.FlatDialogListener() {
                        @Override
                        public void onPositiveOnClick() {
                            mHomeCallback.goBack();
                            mExitDialog.dismiss();
                        }

                        @Override
                        public void onNegativeOnClick() {
                            mExitDialog.dismiss();
                        }
                    });

            mExitDialog.showDialog();
        }
        else
        {
            mHomeCallback.goBack();
        }
    }
}
