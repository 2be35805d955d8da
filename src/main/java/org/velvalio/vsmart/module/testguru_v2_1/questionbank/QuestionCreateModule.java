/*
 * Builds the screen where a teacher creates new questions or edits existing ones, and sends them
 * to the server. onCreateView inflates the layout and then calls setupData, setupViews and
 * startAPICalls in that order; setupData chooses edit mode when the "question_item" argument holds
 * questions, and create mode from a template and count otherwise. The two lookup requests return
 * through the HttpClientInterface callbacks, which fill the difficulty and skill lists and then
 * feed the form's spinners. The form handler reports completeness through onCompletion and
 * onIncompleteDetails, which toggle the save buttons. Saving posts the form data with this module
 * as the IUploader, whose callbacks show progress and return to the question list.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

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
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_1.VsmartTestGuruAPI;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Question Create Module
 *
 */
@SuppressLint("ResourceAsColor")
public class QuestionCreateModule extends VSmartModule implements HttpClientInterface,
                                                                  View.OnClickListener,
                                                                  IUploader,
                                                                  QuestionPropertyFormHandler.ItemCompletionListener,
                                                                    QuestionPropertyFormHandler.ImageUploadListener,
                                                                    QuestionPreviewDialog.QuestionPreviewDialogInterface
{
    /*
    ============================================================================
    Property Declaration Block
    ============================================================================
    */
    private int mTeacherId;
    /**
     * Package and course ids come from the Test Guru shared preferences in setupData and are
     * passed to the form handler.
     */
    private int mPackageTypeId;
    private int mCourseId;
    private VsmartTestGuruAPI mTestGuruApi;
    private QuestionCreateFormHandler mFormHandler;
    private QuestionTemplate mQTemplate;
    /**
     * Set in setupData before any view setup, and it decides the header title, the spinner
     * preselection, update versus save endpoint, and the progress text.
     */
    private boolean isEdit = false;
    /**
     * Holds the questions passed in for editing, and is null or empty in create mode.
     */
    private ArrayList<QuestionModel> mQuestions;

    /**
     * Replaced by the parsed response in onHttpClientResponse; if parsing fails the field keeps
     * its initial empty list, and that empty list is what the spinner then receives.
     */
    private ArrayList<TestGuruQuestionProperty> mDifficultyLevels = new ArrayList<>();
    private ArrayList<TestGuruQuestionProperty> mLearningSkills = new ArrayList<>();

    private FlatDialog mExitDialog;
    /**
     * Set true only in onIncompleteDetails and never reset, so once any incomplete state has been
     * reported, leaving without complete details always shows the second exit dialog.
     */
    private boolean hasChanges = false;

    /**
     * Request code that onActivityResult matches to route a picked image to the details form.
     */
    private final int PICK_IMAGE_QUESTION = 1001;

    /**
     * Created in setupViews; before each preview it is refreshed with the form handler's questions
     * rather than relying on the list given at construction.
     */
    private QuestionPreviewDialog mDialog;

    /*
    ============================================================================
    Override Methods Here
    ============================================================================
    */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The super call runs first, so any setup done by the base module is in place before this
        // module inflates its layout.
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("TEST", "QuestionCreateModule onCreateView ***");
        try
        {
            // Inflation must happen before setupData, because the form handler receives this view
            // and setupViews looks up header and button views inside it.
            view = inflater.inflate(R.layout.test_guruv2_question_create_module,
                                    container,
                                    false);
            // The profile area is hidden before data setup, so the screen shows only the package
            // header while questions are edited.
            mHomeCallback.hideProfileInfo();

            setupData(savedInstanceState);
            setupViews();
            // API calls start last, because their callbacks use mFormHandler and the lists that
            // the steps above prepare.
            startAPICalls();
        }
        catch (Exception e)
        {
            // Any failure during setup, such as a non-numeric user id or missing arguments, ends
            // up here and the module returns no view.
            Log.d("TEST", "QuestionCreateModule onCreateView ERROR ***");
            e.printStackTrace();
            return null;
        }
        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState)
    {
        TestGuruSharedPreference pref = new TestGuruSharedPreference(mContext);
        // Integer.parseInt throws NumberFormatException for a non-numeric id, which onCreateView
        // catches.
        mTeacherId = Integer.parseInt(mProfilePreference.getUserID());
        mPackageTypeId = pref.getTestGuruPackageId();
        mCourseId = pref.getTestGuruCourseId();
        mTestGuruApi = new VsmartTestGuruAPI(mContext, this);
        // getArguments() must be non-null here; a missing bundle raises a NullPointerException
        // that onCreateView catches.
        mQuestions = getArguments().getParcelableArrayList("question_item");
        if ((mQuestions != null) && (mQuestions.size() > 0))
        {
            // Edit mode gives the handler the existing question list and true as the last
            // argument, instead of a template and count.
            mFormHandler = new QuestionCreateFormHandler(mContext,
                                                         this,
                                                         this,
                                                         view,
                                                         1,
                                                         0,
                                                         mTeacherId,
                                                         mPackageTypeId,
                                                         mCourseId,
                                                         mQuestions,
                                                         true);
            isEdit = true;
        }
        else
        {
            int questionCount = getArguments().getInt("question_count");
            // handle 0 question count
            questionCount = (questionCount == 0) ? 1 : questionCount;
            // Create mode reads the question template parcel stored under "question_type" and
            // builds that many blank questions.
            mQTemplate = getArguments().getParcelable("question_type");
            mFormHandler = new QuestionCreateFormHandler(mContext,
                                                         this,
                                                         this,
                                                         view,
                                                         mQTemplate,
                                                         questionCount,
                                                         0,
                                                         mTeacherId,
                                                         mPackageTypeId,
                                                         mCourseId);
        }
    }

    @Override
    protected void setupViews()
    {
        setupHeaders();
        setupSaveButtons();
        // In create mode mQuestions is null at this point, so the dialog holds real data only
        // after the preview button calls updateData.
        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this, true, true);

    }

    /*
    ============================================================================
    Private Methods Here
    ============================================================================
    */

    private void setupHeaders()
    {
        // profile info
        TestGuruSharedPreference pref = new TestGuruSharedPreference(mContext);
        String packageName = pref.getTestGuruPackageName();
        String packageIcon = pref.getTestGuruPackageImageUrl();
        ImageView imvPackageIcon = (ImageView) view.findViewById(R.id.imvPackageImg);
        TextView tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);
        // The icon URL is the domain base URL plus "/" plus the stored relative path; for example,
        // a path "img/p.png" becomes "<base>/img/p.png".
        Picasso.with(mContext)
               .load(VibeConstants.getDomainBaseURL(mContext)
                     + "/" + packageIcon)
               .into(imvPackageIcon);

        // hide search bar
        EditText etSearch = (EditText) view.findViewById(R.id.search_input_box);
        etSearch.setVisibility(View.GONE);

        // show proper headers
        TextView tvTitle = (TextView) view.findViewById(R.id.header_title);
        Button btnBack = (Button) view.findViewById(R.id.header_back);
        Button btnCancel = (Button) view.findViewById(R.id.header_btn2);

        // isEdit is already final here because setupData ran before setupViews.
        if (isEdit)
        {
            tvTitle.setText(mContext.getString(R.string.button_edit_question));
        }
        else
        {
            tvTitle.setText(mContext.getString(R.string.label_create_questions));
        }
        btnBack.setText("");
        btnCancel.setText(mContext.getString(R.string.button_cancel));
        view.findViewById(R.id.header_btn1).setVisibility(View.INVISIBLE); // we don't use it.

        // Back and Cancel both route through onClick to onBackButtonPressed, so they share the
        // unsaved-changes check.
        btnBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void setupSaveButtons()
    {
        Button btnSave1 = (Button) view.findViewById(R.id.btn_save1);
        Button btnSave2 = (Button) view.findViewById(R.id.btn_save2);

        btnSave1.setOnClickListener(this);
        btnSave2.setOnClickListener(this);

        // Both buttons start disabled, and only onCompletion enables them once the property form
        // reports every item complete.
        btnSave1.setEnabled(false);
        btnSave2.setEnabled(false);
    }

    private void startAPICalls()
    {
        // Both requests are issued together, and their results arrive through onBeforeExecute,
        // onHttpClientResponse and onAfterExecute below.
        mTestGuruApi.getQuestionProficiencyLevel();
        mTestGuruApi.getQuestionLearningSkill();
    }

    /**
     * Event handler after request call that is not on the main thread.
     * @param requestType
     */
    @Override
    public void onAfterExecute(int requestType)
    {
        switch (requestType)
        {
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // proficiency levels
                // The spinner receives whatever list onHttpClientResponse stored. In edit mode the
                // first question's difficulty id is preselected, and in create mode 0 is passed.
                mFormHandler.getPropertyForm().setupDiffLevelSpinner(mDifficultyLevels,
                                                                     (isEdit)
                                                                     ? mQuestions.get(0)
                                                                               .getDifficultyLevelID()
                                                                     : 0);
                break;
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // learning skills
                // The learning skill id is preselected from the first edited question in the same
                // way, with 0 in create mode.
                mFormHandler.getPropertyForm().setupLearnSkillSpinner(mLearningSkills,
                                                                      (isEdit)
                                                                      ? mQuestions.get(0)
                                                                                  .getLearningSkillsID()
                                                                      : 0);
                // initialize steps and more information after these two api calls are made.
                // this is to setup the data required.
                mFormHandler.enableControls();
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestType)
    {
        Log.d("TEST", "[QuestionCreateModule] onBeforeExecute");
        // Only the proficiency request starts the loading indicator, and the learning-skill branch
        // of onAfterExecute finishes it, so one indicator spans both requests.
        if (requestType == VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL)
        {
            mHomeCallback.onLoadingStart();
        }
    }

    @Override
    public void onHttpClientErrorException(int requestType, Exception ex)
    {
        Log.d("TEST", "[onHttpClientErrorException] onBeforeExecute");
        ex.printStackTrace();
        // The user sees the raw exception message as a toast, and the stack trace goes to the log.
        ToastHandler.ShowToast(mContext, ex.getMessage());
    }

    /**
     * Event handler method of the response from inside the thread of the API call.
     * @param requestType
     * @param jsonObject
     */
    @Override
    public void onHttpClientResponse(int requestType, JSONObject jsonObject)
    {
        switch (requestType)
        {
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL:
            {
                try
                {
                    // A parse failure leaves mDifficultyLevels unchanged, so onAfterExecute then
                    // passes the previous list, which is empty on first load.
                    mDifficultyLevels = mTestGuruApi.parseQuestionProfLevels(jsonObject);
                }
                catch (NullPointerException | JSONException e)
                {
                    // parse errors are ignored
                }
                break;
            }
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
            {
                try
                {
                    // A failed parse leaves the learning-skill list unchanged in the same way.
                    mLearningSkills = mTestGuruApi.parseQuestionLearnSkill(jsonObject);
                }
                catch (JSONException | NullPointerException e)
                {
                    // parse errors are ignored
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.header_back:
                onBackButtonPressed();
                break;
            case R.id.header_btn2:
                onBackButtonPressed();
                break;
            case R.id.btn_save1:  // SAVE
                // The question currently open in the form is stored first, so getFormDataUpload in
                // saveCreatedQuestions includes its latest edits.
                mFormHandler.saveQuestion(); // save current question
                saveCreatedQuestions();
                break;
            case R.id.btn_save2: // PREVIEW
                mFormHandler.saveQuestion(); // save current question
                // The preview shows the handler's current question list and starts at the question
                // currently being edited.
                mDialog.updateData(mFormHandler.getQuestions(), mFormHandler.getQuestionIndex());
                mDialog.showDialog();
                break;
            default:
                break;
        }
    }

    private void saveCreatedQuestions()
    {
        // When offline, only a toast is shown and nothing is posted or queued, so the user must
        // save again.
        if (VibeConnectionUtility.isOnline(mContext))
        {
            if (isEdit)
            {
                // Passing this as the uploader sends progress, errors and completion to
                // onUploadProgress, onErrorUpload and onAfterUpload of this module.
                mTestGuruApi.postQuestionUpdateV2(mTeacherId,
                                                  mFormHandler.getFormDataUpload(),
                                                  this);
            }
            else
            {
                mTestGuruApi.postQuestionSaveV2(mTeacherId,
                                                mFormHandler.getFormDataUpload(),
                                                this);
            }

        }
        else
        {
            VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_check_internet_connection));
        }
    }

    @Override
    public void onAfterUpload()
    {
        // After a successful upload the progress dialog closes and the module navigates to a fresh
        // QuestionListModule with item_id and folder_item_count both 0.
        VibeGUIUtility.hideProgressDialog(mContext);
        Bundle data = new Bundle();
        data.putInt("item_id", 0);
        data.putInt("folder_item_count", 0);
        mHomeCallback.goBackTo(3,
                               new QuestionListModule(),
                               data);
    }

    @Override
    public void onBeforeUpload()
    {
        // do nothing for now
    }

    @Override
    public void onErrorUpload(Exception e)
    {
        Log.d("TEST", "Upload Error!!!");
        e.printStackTrace();
        // An upload error closes the progress dialog and shows the exception message, leaving the
        // user on the form to retry.
        VibeGUIUtility.hideProgressDialog(mContext);
        ToastHandler.ShowToast(mContext, e.getMessage());
    }

    @Override
    public void onUploadProgress(int i)
    {
        // The dialog is shown again for each progress update with the new percentage; for example,
        // 40 in create mode reads "Submitting Question... 40%".
        if (isEdit)
        {
            VibeGUIUtility.showProgressDialog(mContext,
                                              "Updating Question... " + i + "%");
        }
        else
        {
            VibeGUIUtility.showProgressDialog(mContext,
                                              "Submitting Question... " + i + "%");
        }
    }

    @Override
    public void uploadResponse(String result)
    {
        // The server response is only logged, and navigation after the upload happens in
        // onAfterUpload.
        Log.d("TEST", "uploadResponse: " + result);
    }

    /**
     * Event handler from item listener. This is to identify that the user has already completed
     * all the details successfully. The save buttons are then enabled.
     */
    @Override
    public void onCompletion()
    {
        // The property form is checked again before enabling, so an incomplete form leaves the
        // buttons in their current state.
        if (mFormHandler.getPropertyForm().isItemCompleted())
        {
            Button btnSave1 = (Button) view.findViewById(R.id.btn_save1);
            Button btnSave2 = (Button) view.findViewById(R.id.btn_save2);
            btnSave1.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            btnSave2.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            btnSave1.setEnabled(true);
            btnSave2.setEnabled(true);
        }
        // do nothing otherwise.
    }

    /**
     * Event handler for incomplete details on property form.
     */
    @Override
    public void onIncompleteDetails()
    {
        Button btnSave1 = (Button) view.findViewById(R.id.btn_save1);
        Button btnSave2 = (Button) view.findViewById(R.id.btn_save2);
        btnSave1.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        btnSave2.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        btnSave1.setEnabled(false);
        btnSave2.setEnabled(false);
        // This is the only place hasChanges is set, and onBackButtonPressed reads it when no
        // details are complete.
        hasChanges = true;
    }

    @Override
    public void onSelectImage() // triggered when Picks Image for upload
    {
        // The picker accepts any image MIME type, and its result returns to onActivityResult under
        // PICK_IMAGE_QUESTION.
        Intent imgIntent = new Intent(Intent.ACTION_GET_CONTENT);
        imgIntent.setType("image/*");
        startActivityForResult(imgIntent, PICK_IMAGE_QUESTION);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("QuestionCreateModule", " onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored without any message.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case PICK_IMAGE_QUESTION:
                // getPath returns null when the query yields no cursor and "" on any exception;
                // isFileExist rejects both, which leads to the toast.
                String imgPath = getPath(data.getData());
                //check file
                if (isFileExist(imgPath)) {
                    mFormHandler.getDetailsForm().updateImagePicker(imgPath);
                } else {
                    ToastHandler.ShowToast(mContext, "Please select a different image");
                }
                break;
        }
    }

    private String getPath(Uri uri) {
        try {
            // The content URI is resolved to a file path by querying its DATA column.
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if(cursor == null){
                return null;
            }
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String s=cursor.getString(column_index);
                return (s);
            } finally {
                // The finally block closes the cursor whether reading succeeds or throws.
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing column, yields an empty string instead of
            // propagating.
            return "";
        }
    }

    private boolean isFileExist(String fname){
        // Null or empty paths are rejected before a File is built.
        if(fname==null||fname.isEmpty()){
            return false;
        }
        File file = new File(fname);
        return file.exists();
    }


    @Override
    public void onBackButtonPressed()
    {
        super.onBackButtonPressed();
        // The current form is stored before isAnyComplete is checked, so edits made since the last
        // save count toward that check.
        mFormHandler.saveQuestion();
        // check if there are incomplete DETAILS
        if (mFormHandler.isAnyComplete())
        {
            // YES starts a save, and navigation then comes from onAfterUpload when the upload
            // succeeds; NO discards the questions and leaves.
            mExitDialog = new FlatDialog(mContext,
                                         "",
                                         mContext.getResources().getString(R.string.msg_save_changes),
                                         "YES",
                                         "NO",
                                         new FlatDialog.FlatDialogListener()
                                         {
                                             @Override
                                             public void onPositiveOnClick()
                                             {
                                                 saveCreatedQuestions();
                                                 mExitDialog.dismiss();
                                             }

                                             @Override
                                             public void onNegativeOnClick()
                                             {
                                                 mExitDialog.dismiss();
                                                 mHomeCallback.goBack();
                                             }
                                         });
            mExitDialog.showDialog();
        }
        else
        {
            // check if there are incomplete PROPERTIES
            if (hasChanges)
            {
                // When no details are complete but incomplete properties were reported, YES leaves
                // without saving and NO stays on the form.
                mExitDialog = new FlatDialog(mContext,
                                             "",
                                             mContext.getResources().getString(R.string.msg_save_changes2),
                                             "YES",
                                             "NO",
                                             new FlatDialog.FlatDialogListener()
                                             {
                                                 @Override
                                                 public void onPositiveOnClick()
                                                 {
                                                     mHomeCallback.goBack();
                                                     mExitDialog.dismiss();
                                                 }

                                                 @Override
                                                 public void onNegativeOnClick()
                                                 {
                                                     mExitDialog.dismiss();
                                                 }
                                             });
                mExitDialog.showDialog();
            }
            else
            {
                // With nothing complete and no reported changes, the module leaves directly.
                mHomeCallback.goBack();
            }
        }
    }

    /**
     * Item navigation from the preview dialog needs no action in this module.
     */
    @Override
    public void nextItem() {  }

    @Override
    public void previousItem()  { }

    @Override
    public void saveDeleteItem()
    {
        // A save requested from the preview dialog uses the same path as the Save button; the form
        // was already stored when the preview opened.
        saveCreatedQuestions();
    }

    @Override
    public void closeDialog()  {  }

    @Override
    public void editItem(final int index)
    {

       // The index must be set before loadFormDetails, so the form loads the question chosen in
       // the preview.
       mFormHandler.setQuestionIndex(index);
        mFormHandler.loadFormDetails();

    }

    // handle landscape and portrait views
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The dialog is refreshed only while it is visible; a hidden dialog is rebuilt anyway the
        // next time the preview opens.
        if (mDialog.isShowing())
        {
            mDialog.showDialog();  // this refreshes dialog view.
            mDialog.updateDialogView(); // single texts
        }
    }

    // Essay UI interface method
    public void showPreviewQuestion(QuestionModel model, int index)
    {
        // update data
        mDialog.updateData(this.mQuestions, index);
        // The dialog opens at the given index over this module's question list.
        mDialog.showDialog();
    }


}
