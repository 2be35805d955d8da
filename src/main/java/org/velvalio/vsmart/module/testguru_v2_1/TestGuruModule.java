/*
 * Shows the course and package dashboard for the test module. It reads the stored course and
 * package from TestGuruSharedPreference, then requests question, test and deployment counts
 * through VsmartTestGuruAPI with the module itself as callback. onCreateView inflates the layout
 * and runs setupViews, setupData and setupPackageView in that order. When the count request
 * finishes, onAfterExecute runs setupViews again so the folder grids and labels use the fetched
 * values, then writes the counts into the statistics tiles. Taps on tiles, folders and buttons
 * open the question list, test list, question-group, test-create or question-create screens with
 * arguments in a Bundle.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionCreateModule;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionGroupModule;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionListModule;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestListModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Acts as the HTTP callback for the statistics request, as the click listener for the header,
 * tiles and add button, and as the receiver of the add-question dialog's chosen template.
 */
public class TestGuruModule extends VSmartModule implements
        HttpClientInterface, View.OnClickListener, TestGuruAddQuestionDialog.AddQuestionDialogInterface {
    public static String Tag = "fragTestGuru_Main_tag";
    public static final String KEY = "fragTestGuru_Main_key";

    TestGuruSharedPreference mPreferences;
    private ImageView imvPackageImg;
    private TextView tvPackageName;
    private TextView statQuestionCount;
    private TextView statTestCount;
    private TextView statDeploymentCount;
    private TextView statQuestionLabel;
    private TextView statTestLabel;
    private TextView statDeploymentLabel;
    private GridView qfGridView;
    private GridView tfGridView;
    private LinearLayout statQuestionLayout;
    private LinearLayout statTestLayout;
    private LinearLayout statDeploymentLayout;

    private VsmartTestGuruAPI mTestGuruAPI;
    private ArrayList<TestGuruFolderItem> foldersQuestion;
    private ArrayList<TestGuruFolderItem> foldersTest;
    private Button addQuestion;

    private View questionView;
    private View testView;
    private TextView questionLabel;
    private TextView testLabel;


    private String packageName;
    private String packageImage;
    private String courseName;
    /**
     * Package type read from preferences; 1 and 2 hide parts of the dashboard in setupPackageView,
     * and 0 (the stored default) leaves everything visible.
     */
    private int mPackageTypeId = 0;
    private int mCourseId;
    /**
     * These three counts start at 0 and change only in onHttpClientResponse, so the folders and
     * tiles built before the response show zero.
     */
    private int mQuestionCount = 0;
    private int mTestCount = 0;
    private int mDeployedTestCount = 0;
    /**
     * Created lazily on the first add-question click and kept for later clicks and configuration
     * changes.
     */
    private TestGuruAddQuestionDialog mDialog;
    private int mTeacherID;

    /**
     * Called after a configuration change (e.g. orientation change).
     */
    @Override
    public void onConfigurationChanged(Configuration pConfig) {
        super.onConfigurationChanged(pConfig);

       // A dialog that is open during a rotation rebuilds its layout for the new configuration; a
       // hidden or never-created dialog is left alone.
       if(mDialog != null){
           if(mDialog.isShowing()){
               mDialog.setupView();
           }
       }
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle pSavedInstanceState) {
        super.onCreateView(pInflater, pContainer, pSavedInstanceState);
        Log.d("TEST", "TestGuruModule onCreateView ***");
        // Any exception during inflation or setup, including a non-numeric user ID in setupData,
        // is logged and makes this method return null instead of a view.
        try {
            view = pInflater.inflate(R.layout.test_guru_frag_main2, pContainer,
                    false);
            mHomeCallback.hideProfileInfo();

            // setupViews runs before setupData, so on this first pass the package name, image path
            // and course name fields are still unset; the second setupViews call in onAfterExecute
            // fills them in.
            setupViews();
            setupData(pSavedInstanceState);
            // Must run after setupViews, because it hides or disables views that setupViews looks
            // up.
            setupPackageView();
        } catch (Exception e) {
            Log.d("TEST", "TestGuruModule onCreateView ERROR ***");
            e.printStackTrace();
            return null;
        }

        return view;
    }

    private void setupPackageView() {
        // Type 1 keeps only the questions section, padding its tile, and hides the test tiles,
        // test grid and add-question button. Type 2 keeps only the tests section and disables
        // tapping the question tile. Any other value shows the full dashboard.
        switch (mPackageTypeId) {
            case 1:
                statQuestionLayout.setPadding(20, 0, 20, 0);
                statTestLayout.setVisibility(View.GONE);
                statDeploymentLayout.setVisibility(View.GONE);
                addQuestion.setVisibility(View.GONE);
                testLabel.setVisibility(View.GONE);
                testView.setVisibility(View.GONE);
                tfGridView.setVisibility(View.GONE);
                break;
            case 2:
                statQuestionLayout.setEnabled(false);
                questionLabel.setVisibility(View.GONE);
                questionView.setVisibility(View.GONE);
                qfGridView.setVisibility(View.GONE);
                addQuestion.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void setupData(Bundle pSavedInstanceState) {
        // Shared preferences
        mPreferences = new TestGuruSharedPreference(mContext);
        // Course and package values come only from preferences, so a screen that opens this module
        // must have saved them first; missing keys give 0 or an empty string.
        mCourseId = mPreferences.getTestGuruCourseId();
        mPackageTypeId = mPreferences.getTestGuruPackageId();
        courseName = mPreferences.getTestGuruCourseName();
        packageName = mPreferences.getTestGuruPackageName();
        packageImage = mPreferences.getTestGuruPackageImageUrl();


        // Network API
        mTestGuruAPI = new VsmartTestGuruAPI(getActivity()
                .getApplicationContext(), this);
        // The user ID is stored as a string and parsed here; a value that is not a number throws
        // and ends onCreateView with a null view.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        // Asynchronous request whose outcome arrives through onBeforeExecute, onHttpClientResponse
        // or onHttpClientErrorException, and then onAfterExecute.
        mTestGuruAPI.getStatisticsCount(mTeacherID, mPackageTypeId, mCourseId);
    }

    @Override
    protected void setupViews() {
        imvPackageImg = (ImageView) view.findViewById(R.id.imvPackageImg);
        tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);
        // Builds the image URL as the domain base URL, a slash, then the stored relative path.
        Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) +"/"+packageImage).into(imvPackageImg);

        // Header
        TextView headerTitle = (TextView) view.findViewById(R.id.header_title);
        headerTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        // The header title is replaced only when a non-empty course name is stored; otherwise the
        // layout's own text stays.
        if(courseName != null){
            if(!courseName.isEmpty()){
                headerTitle.setText(courseName);
            }
        }
        Button btnHeaderBack = (Button) view.findViewById(R.id.header_back);
        btnHeaderBack.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        // The back button has its text cleared and is made visible; its click goes to goBack
        // through onClick.
        btnHeaderBack.setText("");
        btnHeaderBack.setVisibility(View.VISIBLE);
        btnHeaderBack.setOnClickListener(this);

        //Statistics
        statQuestionLayout = (LinearLayout) view.findViewById(R.id.btn_statistics_questions);
        statQuestionLayout.setOnClickListener(this);
        statTestLayout = (LinearLayout) view.findViewById(R.id.btn_statistics_tests);
        statTestLayout.setOnClickListener(this);
        statDeploymentLayout = (LinearLayout) view.findViewById(R.id.btn_statistics_deployments);
        statDeploymentLayout.setOnClickListener(this);

        statQuestionCount = (TextView) statQuestionLayout.findViewById(R.id.stat_question_count);
        statQuestionLabel = (TextView) statQuestionLayout.findViewById(R.id.stat_question_label);
        statTestCount = (TextView) statTestLayout.findViewById(R.id.stat_test_count);
        statTestLabel = (TextView) statTestLayout.findViewById(R.id.stat_test_label);
        statDeploymentCount = (TextView) statDeploymentLayout.findViewById(R.id.stat_deployment_count);
        statDeploymentLabel = (TextView) statDeploymentLayout.findViewById(R.id.stat_deployment_label);

        questionLabel = (TextView) view.findViewById(R.id.lbl_questions);
        questionView = (View) view.findViewById(R.id.vw_questions);
        testLabel = (TextView) view.findViewById(R.id.lbl_tests);
        testView = (View) view.findViewById(R.id.vw_tests);

        statQuestionCount.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        statQuestionLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        statTestCount.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        statTestLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        statDeploymentCount.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        statDeploymentLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        questionLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // Bottom
        addQuestion = (Button) view.findViewById(R.id.btn_add_question);
        Button btnAddTest = (Button) view.findViewById(R.id.btn_add_test);
        // The add-test button is always hidden here; tests are created through the second tile in
        // the test folder grid instead.
        btnAddTest.setVisibility(View.GONE);
        testLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        addQuestion.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        addQuestion.setOnClickListener(this);

        // Must run before the adapters are built, because it creates the folder lists they
        // display, using the current counts for the All folders.
        setupFolderCategories();
        // Columns are how many 300dp cells fit the screen, rounded down. For example, a 2560px
        // wide screen at 2x density gives 2560 / 600 = 4 columns.
        int maxCol = VibeGUIUtility.getScreenWidth(mContext) / VibeGUIUtility.getPXfromDP(mContext, 300);

        //setup question folders
        TestGuruFolderAdapter sFolderArrayAdapter = new TestGuruFolderAdapter(mContext, foldersQuestion, R.drawable.ic_folder_yellow, R.drawable.ic_add_question );
        qfGridView = (GridView) view.findViewById(R.id.gridview_questions);
        qfGridView.setAdapter(sFolderArrayAdapter);
        qfGridView.setNumColumns(maxCol);
        qfGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                TestGuruFolderItem selectedItem = (TestGuruFolderItem)adapterView.getItemAtPosition(position);
                Bundle args = new Bundle();
                args.putInt("item_id", selectedItem.getId());

                // Position 0 is the All Questions folder (id 0) and opens the full list with the
                // current question count. Positions 1 to 5 open QuestionGroupModule with the
                // folder id, which is 1 to 5 and matches the position.
                if(position != 0){ //Other than All Questions
                    startNewFragment(new QuestionGroupModule(), args);
                }else{//All Questions
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("item_id", 0);
                    mBundle.putInt("folder_item_count", mQuestionCount);
                    startNewFragment(new QuestionListModule(), mBundle);
                }
            }
        });

        //Setup test folders
        TestGuruFolderAdapter tFolderArrayAdapter = new TestGuruFolderAdapter(mContext, foldersTest, R.drawable.ic_folder_blue, R.drawable.ic_add_test);
        tfGridView = (GridView) view.findViewById(R.id.gridview_tests);
        tfGridView.setAdapter(tFolderArrayAdapter);
        tfGridView.setNumColumns(maxCol);
        tfGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                TestGuruFolderItem selectedItem = (TestGuruFolderItem)adapterView.getItemAtPosition(position);
                // The test grid has two entries: position 0 lists all tests, and position 1 (id 8,
                // the add-test tile) opens test creation.
                if(position == 0){
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("item_id", 0);
                    mBundle.putInt("folder_item_count", mTestCount);
                    startNewFragment(new TestListModule(), mBundle);
                }else {
                    openTestCreate();
                }
            }
        });
    }

    /**
     * Setup folders for Test Item Details list
     */
    private void setupFolderCategories() {
        // Question
        foldersQuestion = new ArrayList<TestGuruFolderItem>();
        foldersQuestion.add(new TestGuruFolderItem(0, mContext.getString(R.string.question_all), mQuestionCount));
        foldersQuestion.add(new TestGuruFolderItem(1, mContext.getString(R.string.question_by_tags), -1));
        foldersQuestion.add(new TestGuruFolderItem(2, mContext.getString(R.string.question_by_type), -1));
        foldersQuestion.add(new TestGuruFolderItem(3, mContext.getString(R.string.question_by_difficulty_level), -1));
        foldersQuestion.add(new TestGuruFolderItem(4, mContext.getString(R.string.question_by_learning_skills), -1));
        foldersQuestion.add(new TestGuruFolderItem(5, mContext.getString(R.string.question_by_learning_competency), -1));

        // Test
        foldersTest = new ArrayList<TestGuruFolderItem>();
        foldersTest.add(new TestGuruFolderItem(0, mContext.getString(R.string.test_all), mTestCount));
        foldersTest.add(new TestGuruFolderItem(8, mContext.getString(R.string.label_add_test), -1));
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        VSmartModule frag = null;
        Bundle args = null;
        switch (resId) {
            // The questions tile opens the same full list as the All Questions folder; the tests
            // tile also passes package and course details so the test list can reach test
            // creation.
            case R.id.btn_statistics_questions:
                frag = new QuestionListModule();
                args = new Bundle();
                args.putInt("item_id", 0);
                args.putInt("folder_item_count", mQuestionCount);
                break;
            case R.id.btn_statistics_tests:
                frag = new TestListModule();
                args = new Bundle();
                args.putInt("item_id", 0);
                args.putInt("folder_item_count", mTestCount);
                args.putInt("package_id", mPackageTypeId);
                args.putInt("course_id", mCourseId);
                args.putString("course_name", courseName);
                args.putString("package_name", packageName);
                args.putString("package_image", packageImage);
                break;
            case R.id.btn_add_question:
                // The first click constructs the dialog, which shows itself once its templates
                // load. Later clicks rebuild and show the same instance.
                if(mDialog == null){
                    mDialog = new TestGuruAddQuestionDialog(this, mContext);
                }else{
                    mDialog.setupView();
                    mDialog.show();
                }
                break;
            case R.id.btn_add_test:
                openTestCreate();
                break;
            case R.id.header_back:
                mHomeCallback.goBack();
                break;
            default:
                break;
        }
        if (frag != null) {
            startNewFragment(frag, args);
        }
    }

    private void openTestCreate() {
        // Passes the package and course details read from preferences to the test-create screen.
        VSmartModule fragment = new TestGuruTestCreate2();
        Bundle args = new Bundle();
        args.putInt("package_id", mPackageTypeId);
        args.putInt("course_id", mCourseId);
        args.putString("package_name", packageName);
        args.putString("package_image", packageImage);
        args.putString("course_name", courseName);
        startNewFragment(fragment, args);
    }

    @Override
    public void onBeforeExecute(int pRequestCode) {
        // Only the statistics request starts the loading indicator; onAfterExecute stops it for
        // the same request code.
        if(pRequestCode == VsmartTestGuruAPI.GET_STATISTICS_COUNT){
            mHomeCallback.onLoadingStart();
        }
    }

    @Override
    public void onHttpClientErrorException(int pRequestCode, Exception pException) {
        switch (pRequestCode){
            case VsmartTestGuruAPI.GET_STATISTICS_COUNT:
                // A failed statistics request shows the exception message as a toast, and the
                // counts keep their current values.
                ToastHandler.ShowToast(mContext, pException.getMessage());
                Log.d("TEST", "[FragTestGuru_Main] onHttpClientErrorException GET_STATISTICS_COUNT: " + pException.getMessage());
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int pRequestCode, JSONObject pResponse) {
        switch (pRequestCode){
            case VsmartTestGuruAPI.GET_STATISTICS_COUNT:
                try {
                    // parseStatisticsCount returns question, test and deployed-test counts at
                    // indices 0, 1 and 2. A parse failure leaves all three counts as they were.
                    int[] results = mTestGuruAPI.parseStatisticsCount(pResponse);
                    mQuestionCount = results[0];
                    mTestCount = results[1];
                    mDeployedTestCount = results[2];
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardQuestions: " + mQuestionCount);
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardTests: " + mTestCount);
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardDeployedTests: " + mDeployedTestCount);
                } catch (JSONException e) {
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardQuestions ERROR!!!");
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onAfterExecute(int pRequestCode) {
        // Runs for every request code. It looks up the views again and rebuilds both folder grids,
        // so the All folders now show the fetched counts and the header and package views use the
        // stored values.
        setupViews();

        switch (pRequestCode){
            case VsmartTestGuruAPI.GET_STATISTICS_COUNT:
                mHomeCallback.onLoadingFinished();
                // A count of zero or less leaves the tile text unchanged. Counts under 1000 are
                // shown as plain digits, and larger ones go through formatNumber, so 999 stays
                // "999" while 1500 is formatted.
                if (mQuestionCount > 0) {
                    if (mQuestionCount < 1000) {
                        statQuestionCount.setText(String.valueOf(mQuestionCount));
                    } else {
                        statQuestionCount.setText(VibeGUIUtility.formatNumber(mQuestionCount));
                    }
                }

                if (mTestCount > 0) {
                    if (mTestCount < 1000) {
                        statTestCount.setText(String.valueOf(mTestCount));
                    } else {
                        statTestCount.setText(VibeGUIUtility.formatNumber(mTestCount));
                    }
                }

                if (mDeployedTestCount > 0) {
                    if (mDeployedTestCount < 1000) {
                        statDeploymentCount.setText(String.valueOf(mDeployedTestCount));
                    } else {
                        statDeploymentCount.setText(VibeGUIUtility.formatNumber(mDeployedTestCount));
                    }
                }

                // The plural label is used only for counts above 1, so 0 and 1 both get the
                // singular label.
                statQuestionLabel.setText(mQuestionCount > 1 ? mContext.getResources().getString(R.string.label_questions) :
                    mContext.getResources().getString(R.string.label_question));

                statTestLabel.setText(mTestCount > 1 ? mContext.getResources().getString(R.string.label_tests) :
                    mContext.getResources().getString(R.string.label_test));

                statDeploymentLabel.setText(mDeployedTestCount > 1 ? mContext.getResources().getString(R.string.label_deployed_tests) :
                    mContext.getResources().getString(R.string.label_deployed_test));
                break;
        }
    }

    @Override
    public void createNewQuestion(QuestionTemplate type, int count) {
        Bundle args = new Bundle();
        args.putParcelable("question_type", type);
        args.putInt("question_count", count);
        VSmartModule frag = new QuestionCreateModule();
        startNewFragment(frag, args);
    }
}
