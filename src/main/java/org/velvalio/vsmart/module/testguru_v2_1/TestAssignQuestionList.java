/*
 * Shows a dialog listing questions fetched page by page from the server, lets the user filter,
 * sort and tick questions, and passes the ticked questions back to a listener on Assign.
 * onCreateView reads the starting points and selected IDs from the arguments, then runs setupData,
 * setupViews and startAPICalls in that order. onResume then either restores the snapshot that
 * onPause saved or sends the question and lookup-list requests. Each request reports back through
 * the HttpClientInterface callbacks: onBeforeExecute starts progress UI, onHttpClientResponse
 * parses the reply, and onAfterExecute pushes the result into the adapter or filter handler.
 * Selection lives in three fields kept in step: selectedQuestionIDs, mQuestionsToAssign and
 * points.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vibereader.model.FilterItem;
import org.velvalio.vibereader.model.SortItem;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModuleDialog;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.FilteredQuestions;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionFilterHandler;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionPreviewDialog;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionProperty;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Acts as the callback target for the HTTP client, the view clicks, the preview dialog, the
 * filter/sort handler and the list adapter's row selection, so all of these report into the same
 * selection and paging fields.
 */
public class TestAssignQuestionList extends VSmartModuleDialog implements HttpClientInterface, View.OnClickListener, QuestionPreviewDialog.QuestionPreviewDialogInterface, TestGuruAddQuestionDialog.AddQuestionDialogInterface, QuestionFilterHandler.QuestionFilterListener, TestAssignQuestionListAdapter.ISelectQuestionListener {

    /**
     * Receives the result of the dialog when Assign is pressed with at least one question
     * selected.
     */
    public interface TestAssignQuestionListListener {
        void onAssignClicked(ArrayList<QuestionModel> selectedQuestions, ArrayList<Integer> selectedQuestionIDs);
    }

    public static final String KEY = "fragTestGuruQuestion_key";
    public static String Tag = "fragTestGuruQuestion_tag";

    private Button hBack, hFilter;
    private TextView hTitle, hCount;
    private ImageButton btnFilter, btnSort;

    private VsmartTestGuruAPI mTestGuruAPI;
    private QuestionModel mQuestion;
    private ArrayList<QuestionModel> mQuestions;
    private ArrayList<QuestionTemplate> mTemplates;
    private ArrayList<TestGuruQuestionProperty> mDiffLevels;
    private ArrayList<TestGuruQuestionProperty> mLearnSkills;
    private TestAssignQuestionListAdapter mQuestionsAdapter;
    private RelativeLayout mContentParent;
    private LinearLayout mtUIParent;
    private ImageView mtUIImage;
    private TextView mtUIText;
    private Button mtUICreateBtn;
    private ArrayList<TestGuruQuestionChoice> mChoices;
    private ListView mListView;
    private Button btnLoadMore;
    private int mTeacherID;
    private Bundle mBundle;
    private QuestionPreviewDialog mDialog;
    private QuestionFilterHandler mFilterHandler;

    /**
     * Set once by the constructor and called only from assignClicked.
     */
    private TestAssignQuestionListListener iQuestionListDialog;

    private Button btnAssign;
    private CheckBox cbxSelectAll;
    /**
     * Selection membership by question ID; onCreateView replaces this empty list with the
     * "getSelectedIDs" argument, so IDs chosen earlier come back ticked whenever a page of
     * questions is loaded.
     */
    private ArrayList<Integer> selectedQuestionIDs = new ArrayList<>();
    /**
     * Flips on every click of the select-all box and decides whether selectAll ticks or unticks
     * the loaded questions.
     */
    private boolean isCheckFlag = false;
    private TextView tvItemsPoints;
    /**
     * Question objects added and removed only by onItemSelected and selectAll, alongside their
     * IDs.
     */
    private ArrayList<QuestionModel> mQuestionsToAssign;
    /**
     * Running total of selected question points, seeded from the "points" argument and moved by
     * each question's own points on select or deselect.
     */
    private float points = 0;
    private int mCourseId, mPackageTypeId;

    public TestAssignQuestionList(TestAssignQuestionListListener listener) {
        iQuestionListDialog = listener;
    }

    /**
     * Last parsed page of results; its current page and total pages decide whether Load More is
     * offered.
     */
    private FilteredQuestions mQuestionsFiltered = new FilteredQuestions();
    /**
     * True when the previous response reported more pages, which makes the next response append to
     * mQuestions instead of replacing it.
     */
    private Boolean hasLoadMore = false;

    @Override
    public void onResume() {

        Log.d("TEST", "TestAssignQuestionList onResume");

        super.onResume();
        adjustDialogSize();

        // mBundle is only filled in onPause, so the first resume after creation takes the else
        // branch and fetches from the server, while later resumes rebuild state without a network
        // call.
        if (mBundle != null) {

            mQuestions = mBundle.getParcelableArrayList("questions");

            mTemplates = mBundle.getParcelableArrayList("questionTypes");
            mDiffLevels = mBundle.getParcelableArrayList("diffLevels");
            mLearnSkills = mBundle.getParcelableArrayList("learningSkills");

            ArrayList<FilterItem> filterListQTypes = mBundle.getParcelableArrayList("filterListQuestionType");
            ArrayList<FilterItem> filterListDiffLevels = mBundle.getParcelableArrayList("filterListDifficultyLevel");
            ArrayList<FilterItem> filterlistLearnSkills = mBundle.getParcelableArrayList("filterListLearningSkills");

            ArrayList<SortItem> sortOptions = mBundle.getParcelableArrayList("sortOptions");

            // Restores both the lookup lists and the user's current filter choices into the
            // handler so the drawers show what was picked before the pause.
            mFilterHandler.setFilterItems(mTemplates, mDiffLevels, mLearnSkills, filterListQTypes, filterListDiffLevels, filterlistLearnSkills);
            mFilterHandler.setSortOptions(sortOptions);

            boolean isFiltered = mBundle.getBoolean("isFiltered");
            boolean isSorted = mBundle.getBoolean("isSorted");
            boolean isOldestOrder = mBundle.getBoolean("isOldestOrder");

            mFilterHandler.setFiltered(isFiltered);
            mFilterHandler.setSorted(isSorted);
            mFilterHandler.setOldestOrder(isOldestOrder);

            mQuestionsAdapter.setQuestionList(mQuestions);

            // setupViews disables these buttons until a list is available; a restored list counts
            // as available.
            btnSort.setEnabled(true);
            btnFilter.setEnabled(true);
            updateFilterSortButtonUI();

        } else {
            // The question list and three lookup lists are requested separately; each lookup list
            // reaches the filter handler in onAfterExecute once its response is parsed.
            callAPIGetQuestions();

            mTestGuruAPI.getQuestionTemplates();
            mTestGuruAPI.getQuestionProficiencyLevel();
            mTestGuruAPI.getQuestionLearningSkill();
        }

    }

    /**
     * Builds the request from the filter handler's current state, including its current page, so
     * callers set the page first (1 for a new query, the next page for Load More). The last
     * argument is true unless oldest-first order is chosen.
     */
    private void callAPIGetQuestions() {
        mTestGuruAPI.postGetAvailableQuestions(mFilterHandler.getFilterData(), mCourseId, mPackageTypeId,
                mTeacherID,
                mFilterHandler.getLimit(),
                mFilterHandler.getCurrentPage(),
                mFilterHandler.getKeyword(),
                mFilterHandler.getSortString(),
                !mFilterHandler.isOldestOrder());
    }

    @Override
    public void onPause() {
        Log.d("TEST", "TestAssignQuestionList onPause");

        // Dismisses the preview so it is not left attached to the window while paused.
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
        }
        // A fresh snapshot is made on every pause, so onResume always sees the latest list, flags
        // and filter selections.
        mBundle = new Bundle();
        mBundle.putParcelableArrayList("questions", mQuestions);
        mBundle.putBoolean("isFiltered", mFilterHandler.isFiltered());
        mBundle.putBoolean("isSorted", mFilterHandler.isSorted());
        mBundle.putBoolean("isOldestOrder", mFilterHandler.isOldestOrder());

        mBundle.putParcelableArrayList("questionTypes", mTemplates);
        mBundle.putParcelableArrayList("diffLevels", mDiffLevels);
        mBundle.putParcelableArrayList("learningSkills", mLearnSkills);

        mBundle.putParcelableArrayList("filterListQuestionType", mFilterHandler.getQTemplateFilterItems());
        mBundle.putParcelableArrayList("filterListDifficultyLevel", mFilterHandler.getQDiffLevelFilterItems());
        mBundle.putParcelableArrayList("filterListLearningSkills", mFilterHandler.getQLearnSkillFilterItems());

        mBundle.putParcelableArrayList("sortOptions", mFilterHandler.getSortOptions());

        super.onPause();
    }

    /**
     * Sizes the main dialog relative to the screen; for a 1280x800 display the window becomes
     * 1190x680 (93% and 85%, truncated to int), centred.
     */
    private void adjustDialogSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Window wind = getDialog().getWindow();
        wind.setLayout((int) (width * 0.93), (int) (height * 0.85));
        wind.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.color_transparent);

        // Any exception during setup is caught below, so a failure closes the screen with a toast
        // instead of showing a half-built dialog.
        try {
            // requestFeature has to run before the window content is set, which is why it comes
            // before anything is shown.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);

            // The view must be inflated before setupData, because the filter handler is built from
            // it.
            view = inflater.inflate(R.layout.test_assign_question_list_, container, false);

            // When the argument is absent, points stays at 0.
            if (getArguments().containsKey("points"))
                points = getArguments().getFloat("points");

            selectedQuestionIDs = getArguments().getIntegerArrayList("getSelectedIDs");

            // Order matters: setupData creates the adapter and filter handler that setupViews
            // uses, updateItemPoints needs tvItemsPoints from setupViews, and startAPICalls must
            // create mTestGuruAPI before onResume uses it.
            setupData(savedInstanceState);
            setupViews();

            updateItemPoints();
            startAPICalls();

            Log.d("TEST", "--------------- TestAssignQuestionList.onCreateView().SUCCESS");
        } catch (Exception e) {
            Log.d("TEST", "--------------- TestAssignQuestionList.onCreateView().ERROR");
            e.printStackTrace();
            // Keeps only the text after the last dot of the exception string; for
            // "java.lang.NullPointerException" the toast shows "NullPointerException".
            String[] errorSplit = e.toString().split("\\.");
            String errorName = errorSplit[errorSplit.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + errorName + "]");
            mHomeCallback.goBack();
            return null;
        }

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        // The stored user ID is parsed as an int; a non-numeric value throws here and is handled
        // by onCreateView's catch.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        // Bundle.getInt returns 0 when the key is missing, so absent package and course IDs are
        // sent as 0.
        mPackageTypeId = getArguments().getInt("package_id");
        mCourseId = getArguments().getInt("course_id");

        mQuestions = new ArrayList<>();
        mQuestionsToAssign = new ArrayList<>();

        // The adapter starts on the empty list; later lists reach it through setQuestionList,
        // because onHttpClientResponse and onApplyFilter replace mQuestions with new list objects.
        mQuestionsAdapter = new TestAssignQuestionListAdapter(this, mContext, mQuestions, this);
        mChoices = new ArrayList<>();

        //filters
        mTemplates = new ArrayList<>();
        mDiffLevels = new ArrayList<>();
        mLearnSkills = new ArrayList<>();
        // The three sort choices use IDs 0, 1 and 2; the filter handler decides how they become
        // the sort string sent to the server.
        ArrayList<SortItem> sortMap = new ArrayList<>();
        sortMap.add(new SortItem(0, "Question Type", 0));
        sortMap.add(new SortItem(1, "Difficulty Level", 0));
        sortMap.add(new SortItem(2, "Learning Skill", 0));

        // The handler starts on page 1 with an empty keyword and takes its page size from the
        // stored pagination settings.
        mFilterHandler = new QuestionFilterHandler(view, mContext, this, mTemplates, mDiffLevels, mLearnSkills, sortMap, mProfilePreference.getPaginationSettings(), 1, "");
    }

    @Override
    protected void setupViews() {

        btnFilter = (ImageButton) view.findViewById(R.id.btnFilter);
        hFilter = (Button) view.findViewById(R.id.header_btn1);
        btnSort = (ImageButton) view.findViewById(R.id.btnSort);

        hFilter.setVisibility(View.GONE);

        hTitle = (TextView) view.findViewById(R.id.header_title);
        hCount = (TextView) view.findViewById(R.id.header_count);

        hTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        hCount.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        btnFilter.setOnClickListener(this);
        btnSort.setOnClickListener(this);

        // Sorting and filtering stay disabled until the first question response has been applied
        // in onAfterExecute or a list is restored in onResume.
        btnSort.setEnabled(false);
        hFilter.setEnabled(false);
        btnFilter.setEnabled(false);

        ImageView imgClose = (ImageView) view.findViewById(R.id.image_preview_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        mContentParent = (RelativeLayout) view.findViewById(R.id.content_parent);
        mtUIParent = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
        mtUIImage = (ImageView) view.findViewById(R.id.empty_ui_image);
        mtUIText = (TextView) view.findViewById(R.id.empty_ui_text);
        mtUICreateBtn = (Button) view.findViewById(R.id.empty_ui_create_button);

        mtUICreateBtn.setVisibility(View.GONE);

        mtUIText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mtUIText.setText("No result for this search...");

        mListView = (ListView) view.findViewById(R.id.list_view_questions);

        // The Load More button is created in code and added as a list footer before setAdapter is
        // called, which older ListView versions require.
        btnLoadMore = new Button(mContext);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        btnLoadMore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mListView.addFooterView(btnLoadMore);

        mListView.setAdapter(mQuestionsAdapter);
        // Stays hidden until a response reports more pages than the current one.
        btnLoadMore.setVisibility(View.GONE);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the next page only while pages remain; for example, with current page 2
                // of 3 the handler is moved to the next page and one more request is sent.
                if (mQuestionsFiltered.getTotal_pages() > mQuestionsFiltered.getCurrent()) {
                    mFilterHandler.setCurrentPage(mQuestionsFiltered.getNextPage());
                    callAPIGetQuestions();
                }
            }
        });

        // hide empty question list by default
        setQuestionListVisibility(false);

        // The preview dialog is built once here; showPreviewQuestion hands it the current list
        // each time it opens.
        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this, false);

        Button cancelBtn = (Button) view.findViewById(R.id.btnCancel);
        cancelBtn.setTypeface(VibeFont.getBoldTypeFace(mContext));

        btnAssign = (Button) view.findViewById(R.id.btnAssign);
        btnAssign.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnAssign.setOnClickListener(this);

        cbxSelectAll = (CheckBox) view.findViewById(R.id.cbxSelectAll);
        cbxSelectAll.setOnClickListener(this);

        tvItemsPoints = (TextView) view.findViewById(R.id.header_items_points);
        tvItemsPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // Finds the same btnCancel view as above; this lookup registers the click listener.
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        // Paints the initial item and points summary and the Assign button colour from the
        // argument values.
        updateItemPoints();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-showing the preview re-applies its size for the new screen dimensions.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
            showQuestionPreviewDialog();
        }

        if (getDialog().isShowing())
            adjustDialogSize();
    }

    @Override
    public void onClick(View v) {

        // Only btnFilter, btnSort, btnAssign, cbxSelectAll and btnCancel are registered with this
        // listener in setupViews.
        switch (v.getId()) {

            case R.id.header_back:
                mHomeCallback.goBack();
                break;

            case R.id.btnFilter:
            case R.id.header_btn1:
                mFilterHandler.closeFilterDrawer();
                break;

            case R.id.header_btn2:
            case R.id.btnSort:
                mFilterHandler.closeSortDrawer();
                break;

            case R.id.btnAssign:
                assignClicked();
                break;

            case R.id.cbxSelectAll:
                selectAll();
                break;

            case R.id.btnCancel:
                mHomeCallback.goBack();
                break;

        }
    }

    /**
     * Ticks or unticks every loaded question. The contains checks stop double counting; for
     * example, if A (2 points) is already selected and B (3 points) is not, select-all adds only
     * B, so points rises by 3. Questions on pages not yet loaded are not affected.
     */
    private void selectAll() {

        if (!isCheckFlag) {
            isCheckFlag = true;
        } else {
            isCheckFlag = false;
        }

        ArrayList<QuestionModel> questions = mQuestionsAdapter.getListItems();
        for (QuestionModel question : questions) {
            question.setSelected(isCheckFlag);

            if (isCheckFlag) {
                if (!selectedQuestionIDs.contains(question.getId())) {
                    selectedQuestionIDs.add(question.getId());
                    points += question.getPoints();
                    mQuestionsToAssign.add(question);
                }
            } else {
                if (selectedQuestionIDs.contains(question.getId())) {
                    // The cast makes this call remove(Object) by value; passing a plain int would
                    // call remove(int) and remove by index instead.
                    selectedQuestionIDs.remove((Integer) question.getId());
                    points -= question.getPoints();
                    mQuestionsToAssign.remove(question);
                }
            }
        }

        // Hands the same list back so the adapter redraws the changed selected flags.
        mQuestionsAdapter.setQuestionList(questions);

        updateItemPoints();
    }

    /**
     * Refreshes the summary label and the Assign button colour from the current selection.
     */
    private void updateItemPoints() {

        String finalPoints = String.valueOf(points);
        // Whole numbers are shown without a decimal: 5.0 is shown as "5", while 2.5 stays "2.5".
        if (Math.ceil(points) == points)
            finalPoints = String.valueOf(Math.round(points));

        String strText;
        // "item" is used for 0 or 1 selected and "items" for 2 or more; "point" is used whenever
        // points is at most 1, so an empty selection reads "0 item / 0 point".
        strText = "Selected Questions (" + selectedQuestionIDs.size() + ((selectedQuestionIDs.size() < 2) ? " item" : " items") +
                " / " + finalPoints + ((points > 1) ? " points" : " point") + ")";

        tvItemsPoints.setText(strText);

        // Green marks the button as ready to assign, and gray means nothing is selected; the
        // button stays clickable either way, and assignClicked handles the empty case.
        if (selectedQuestionIDs.size() > 0) {
            btnAssign.setBackgroundResource(R.drawable.btn_bg_green);
        } else
            btnAssign.setBackgroundResource(R.drawable.bg_gray_with_border);
    }

    private void assignClicked() {
        if (selectedQuestionIDs.size() > 0) {
            // Passes the live lists held by this dialog to the listener, then leaves the screen.
            iQuestionListDialog.onAssignClicked(mQuestionsToAssign, selectedQuestionIDs);
            mHomeCallback.goBack();
        } else
            showSelectQuestionDialog();
    }

    private void showSelectQuestionDialog() {
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(getString(R.string.label_assign_question));
        dialog.setMessageText("Please select at least one question to assign");
        dialog.setNeutralBtn("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called by the adapter when a row is tapped; membership in selectedQuestionIDs decides
     * whether the tap adds or removes the question, its ID and its points.
     */
    @Override
    public void onItemSelected(QuestionModel question) {
        if (!selectedQuestionIDs.contains(question.getId())) {
            mQuestionsToAssign.add(question);
            selectedQuestionIDs.add(question.getId());
            points += question.getPoints();
        } else {
            mQuestionsToAssign.remove(question);
            // The Integer cast selects remove(Object), removing the ID by value instead of by
            // position.
            selectedQuestionIDs.remove((Integer) question.getId());
            points -= question.getPoints();
        }

        Log.d("TEST", "TestAssignQuestionList onItemSelected selectedQuestionIDs: " + selectedQuestionIDs.toString());
        updateItemPoints();
    }

    /**
     * Creates the client with this class as its callback, so all responses arrive in the methods
     * below.
     */
    private void startAPICalls() {
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
    }

    /**
     * Opens a blocking progress dialog for choice loading and deletion, and the shared loading
     * indicator for the list and lookup requests; onAfterExecute closes each one.
     */
    @Override
    public void onBeforeExecute(int apiCode) {
        switch (apiCode) {
            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_preparing));
                break;

            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));
                break;

            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL:
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.POST_QUESTION_FILTERED:
                mHomeCallback.onLoadingStart();
                break;

        }
    }

    @Override
    public void onHttpClientErrorException(int apiCode, Exception exception) {
        // Only the choices request has error handling here: the choices are cleared, progress is
        // hidden, and the message is shown.
        switch (apiCode) {
            case VsmartTestGuruAPI.GET_TEST_CHOICES: {
                mChoices = new ArrayList<>();
                VibeGUIUtility.hideProgressDialog(mContext);
                ToastHandler.ShowToast(mContext, exception.getMessage());
                Log.d("TEST", "[FragTestGuruQuestion] onHttpClientErrorException GET_TEST_CHOICES: " + exception.getMessage());
                break;
            }
        }
    }

    @Override
    public void onHttpClientResponse(int apiCode, JSONObject jsonObj) {
        // Parsing happens here and UI updates happen in onAfterExecute; if parsing throws, the
        // assignment is skipped, so the field keeps its previous value.
        switch (apiCode) {
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:
                try {
                    mTemplates = mTestGuruAPI.parseQuestionTemplates(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_QUESTION_TEMPLATES: " + e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL:
                try {
                    mDiffLevels = mTestGuruAPI.parseQuestionProfLevels(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_QUESTION_PROF_LEVELS: " + e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
                try {
                    mLearnSkills = mTestGuruAPI.parseQuestionLearnSkill(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_QUESTION_LEARNING_SKILLS: " + e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                try {
                    mChoices = mTestGuruAPI.parseQuestionDetails(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_TEST_CHOICES: " + e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.POST_QUESTION_FILTERED:
                Log.d("TEST", "onHttpClientResponse POST_QUESTION_FILTERED data = " + jsonObj.toString());
                try {
                    mQuestionsFiltered = new FilteredQuestions();
                    mQuestionsFiltered = mTestGuruAPI.parseFilteredQuestions(jsonObj);
                    // The header shows the server's total across all pages, not the number loaded
                    // so far.
                    updateQuestionCount(mQuestionsFiltered.getTotal_items());

                    // With 3 pages of 20, the first response replaces the list (20 items) and sets
                    // hasLoadMore; the Load More response then appends page 2, giving 40.
                    if (hasLoadMore) {
                        mQuestions.addAll(mQuestionsFiltered.getItems());
                    } else {
                        mQuestions = mQuestionsFiltered.getItems();
                    }

                    // Decides for the next response whether to append, and shows the footer button
                    // only while pages remain.
                    if (mQuestionsFiltered.getTotal_pages() > mQuestionsFiltered.getCurrent()) {
                        hasLoadMore = true;
                        btnLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        hasLoadMore = false;
                        btnLoadMore.setVisibility(View.GONE);
                    }

                    Log.d("TEST", "onHttpClientResponse mQuestionsFiltered.getItems().size() = " + mQuestionsFiltered.getItems().size());
                    Log.d("TEST", "onHttpClientResponse mQuestionsFiltered.getCurrent() = " + mQuestionsFiltered.getCurrent());
                    Log.d("TEST", "onHttpClientResponse mQuestionsFiltered.getTotal_pages() = " + mQuestionsFiltered.getTotal_pages());
                    Log.d("TEST", "onHttpClientResponse mQuestionsFiltered.getTotal_items() = " + mQuestionsFiltered.getTotal_items());
                    Log.d("TEST", "onHttpClientResponse mQuestions.size() = " + mQuestions.size());

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_TEST_CHOICES: " + e.getMessage());
                }

                break;
        }
    }

    @Override
    public void onAfterExecute(int apiCode) {
        // Runs after the matching response has been parsed, so it can use the updated fields.
        switch (apiCode) {
            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                VibeGUIUtility.hideProgressDialog(mContext);
                mDialog.updateDialogView();
                showQuestionPreviewDialog();
                break;

            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showDialog(mContext, getString(R.string.label_question_delete), getString(R.string.label_question_success_delete));
                // Reloads the teacher's questions after a deletion.
                mTestGuruAPI.getQuestionList(mTeacherID);
                break;

            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:
                mHomeCallback.onLoadingFinished();
                mFilterHandler.setQuestionTemplate(mTemplates);
                break;

            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL:
                mHomeCallback.onLoadingFinished();
                mFilterHandler.setDifficultyLevels(mDiffLevels);
                break;

            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
                mHomeCallback.onLoadingFinished();
                mFilterHandler.setLearningSkills(mLearnSkills);
                break;

            case VsmartTestGuruAPI.POST_QUESTION_FILTERED:
                mHomeCallback.onLoadingFinished();
                // Marks loaded questions whose IDs are already selected, so ticks survive paging,
                // new filters and the IDs passed in from the arguments.
                for (QuestionModel question : mQuestions) {
                    if (selectedQuestionIDs.contains(question.getId()))
                        question.setSelected(true);
                }
                mQuestionsAdapter.setQuestionList(mQuestions);
                // Switches to the empty placeholder when the response left no questions.
                setQuestionListVisibility(mQuestions.size() == 0);

                btnSort.setEnabled(true);
                btnFilter.setEnabled(true);
                break;

        }
    }

    /**
     * The content area is always made visible; the flag only swaps between the list and the "No
     * result" placeholder.
     */
    private void setQuestionListVisibility(boolean empty) {
        mContentParent.setVisibility(View.VISIBLE);
        Log.d("TEST", "--- question list is empty: " + empty);

        if (empty) {
            mListView.setVisibility(View.GONE);
            mtUIParent.setVisibility(View.VISIBLE);
            mtUIImage.setVisibility(View.VISIBLE);
            mtUIText.setVisibility(View.VISIBLE);

        } else {
            mListView.setVisibility(View.VISIBLE);
            mtUIParent.setVisibility(View.GONE);
            mtUIImage.setVisibility(View.GONE);
            mtUIText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmptyList(boolean isEmpty) {

    }

    /**
     * Opens the preview on the given position of the current list.
     */
    public void showPreviewQuestion(int position) {
        mDialog.updateData(mQuestions, position);
        mDialog.showDialog();
    }

    /**
     * Sizes the preview to 90% by 80% of the screen and shows it only if it is not already open,
     * so it can be called again to resize after rotation.
     */
    private void showQuestionPreviewDialog() {
        Window window = mDialog.getWindow();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        window.setLayout((int) (width * 0.9), (int) (height * 0.8));

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void nextItem() {

    }

    @Override
    public void previousItem() {

    }

    @Override
    public void closeDialog() {

    }

    @Override
    public void saveDeleteItem() {

    }

    @Override
    public void editItem(int position) {

    }

    /**
     * Uses the singular label for 0 or 1; for 12 it shows the plural label followed by " (12)".
     */
    private void updateQuestionCount(int size) {
        String text = size > 1 ? mContext.getString(R.string.label_questions) : mContext.getString(R.string.label_question);
        text += " (" + size + ")";
        hCount.setText(text);
    }

    @Override
    public void createNewQuestion(QuestionTemplate template, int ProficiencyLevel) {
        Bundle data = new Bundle();
        data.putParcelable("question_type", template);
        data.putInt("question_count", ProficiencyLevel);
    }

    @Override
    public void onApplyFilter(JSONObject filter) {
        // When offline, only a toast is shown and no request is sent.
        if (VibeConnectionUtility.isOnline(mContext)) {
            updateFilterSortButtonUI();

            // A fresh list and page 1 restart the query. If hasLoadMore is still true from the
            // previous query, the first response is appended to this empty list, which gives the
            // same result as replacing it.
            mQuestions = new ArrayList<>();
            mFilterHandler.setCurrentPage(1);
            callAPIGetQuestions();

            Log.d("TEST", "postQuestionFiltered data " + mFilterHandler.getFilterData().toString());
        } else {
            ToastHandler.ShowToast(mContext, "Please connect to internet.");
        }
    }

    @Override
    public void onCancelDrawer() {

    }

    @Override
    public void onSort(ArrayList<SortItem> sort, boolean isDescending) {
        if (VibeConnectionUtility.isOnline(mContext)) {

            updateFilterSortButtonUI();

            mQuestions = new ArrayList<>();
            mFilterHandler.setCurrentPage(1);
            // Sorting counts as active when a sort field is chosen or oldest-first order is on,
            // since either changes the server's default order.
            mFilterHandler.setSorted(!(mFilterHandler.getSortString().isEmpty()) || mFilterHandler.isOldestOrder());
            callAPIGetQuestions();
            Log.d("TEST", "postGetAvailableQuestions data " + mFilterHandler.getFilterData().toString());
        } else {
            ToastHandler.ShowToast(mContext, "Please connect to internet.");
        }

        // Runs again after setSorted above, so the sort icon reflects the flag just computed.
        updateFilterSortButtonUI();

    }

    /**
     * The blue sort icon and the coloured filter icon show that sorting or filtering is active;
     * the grey icons show the defaults.
     */
    private void updateFilterSortButtonUI() {
        btnSort.setBackgroundResource(mFilterHandler.isSorted() ? R.drawable.test_guruv2_test_sort_blue : R.drawable.test_guruv2_test_sort_grey2);
        btnFilter.setBackgroundResource(mFilterHandler.isFiltered() ? R.drawable.filter_42px : R.drawable.filter_42px_grey);
    }

}
