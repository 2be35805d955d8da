/*
 * Shows a paged list of questions for the course and package stored in preferences, with filter,
 * sort, preview, edit, create and delete actions. Every list load goes through
 * postQuestionFiltered. The API answers through onBeforeExecute, onHttpClientResponse and
 * onAfterExecute: the response step parses and stores data, and the after step pushes it into the
 * adapter, the filter handler and the views. The Load More footer asks for the next page. The
 * hasLoadMore flag decides whether the response adds to the list or replaces it. onPause saves the
 * lists and the filter and sort state in a Bundle, and onResume restores that state and fetches
 * again.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.SortItem;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruAddQuestionDialog;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_1.VsmartTestGuruAPI;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Acts as the callback for the HTTP client, the preview and add-question dialogs, the filter
 * handler and the list adapter, so nearly all user and network events end up in this class.
 */
public class QuestionListModule extends VSmartModule implements HttpClientInterface, View.OnClickListener, QuestionPreviewDialog.QuestionPreviewDialogInterface, TestGuruAddQuestionDialog.AddQuestionDialogInterface, QuestionFilterHandler.QuestionFilterListener, QuestionListAdapter.QuestionListAdapterListener {

    public static String Tag = "TestGuruQuestionList_tag";
    public static final String KEY = "TestGuruQuestionList_key";

    //DATA
    private VsmartTestGuruAPI mTestGuruAPI;
    /**
     * Holds the list shown by the adapter and passed to the preview dialog. Responses sometimes
     * swap in a new instance, so the adapter only sees the current list after setQuestionList is
     * called.
     */
    private ArrayList<QuestionModel> mQuestions;
    /**
     * Holds the question templates, difficulty levels and learning skills. Each is replaced by its
     * parsed response and then handed to the filter handler in onAfterExecute.
     */
    private ArrayList<QuestionTemplate> mTemplates;
    private ArrayList<TestGuruQuestionProperty> mDiffLevels;
    private ArrayList<TestGuruQuestionProperty> mLearnSkills;
    private QuestionListAdapter mQuestionsAdapter;
    /**
     * Together with mCourseId and mPackageTypeId, sent with every filtered-question request. All
     * three are read in setupData.
     */
    private int mTeacherID;
    private int mCourseId;
    private int mPackageTypeId;
    private String packageName;
    private String packageImage;

    private QuestionFilterHandler mFilterHandler;
    /**
     * Holds the last parsed page response; the Load More click compares its total page count with
     * its current page.
     */
    private FilteredQuestions mQuestionsFiltered = new FilteredQuestions();

    /**
     * When true, the next filtered response is added to mQuestions instead of replacing it. It is
     * set after each response according to whether more pages remain.
     */
    private boolean hasLoadMore = false;

    //UI
    private Button mtUICreateBtn;
    private ImageView mtUIImage;
    private TextView mtUIText;
    private LinearLayout mtUIParent;
    private RelativeLayout mContentParent;
    private Button hBack;
    private TextView hTitle;
    private String hTitleText;
    private Button hFilter;
    private Button hSort;
    private TextView tvPackageName;
    private ImageView imvPackageImg;

    /**
     * Footer button of the list view. It is only visible while the last response reports pages
     * beyond the current one.
     */
    private Button btnLoadMore;

    //DIALOGS
    private QuestionPreviewDialog mDialog;
    /**
     * Created fresh on each delete request and kept in a field so onPause can dismiss it if it is
     * still showing.
     */
    private VibeDialog deleteDialog;

    //list view
    private ListView mListView;

    //To save the filter and sort for on resume
    private Bundle mBundle;

    /**
     * Inflates the layout, then reads the data, then binds the views, then creates the API client.
     * setupViews reads packageName and mPackageTypeId, so setupData must run first. The requests
     * themselves are sent from onResume, which needs mTestGuruAPI to exist already.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.test_guru_frag_question2, container, false);
            setupData(savedInstanceState);
            setupViews();
            startAPICalls();
            Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().SUCCESS");
            return view;
        } catch (Exception e) {
            Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().ERROR");
            e.printStackTrace();
            // Keeps only the text after the last dot for the toast; for example,
            // "java.lang.NumberFormatException" becomes "NumberFormatException". On any failure
            // the module navigates back and returns no view.
            String[] exception = e.toString().split("\\.");
            String message = exception[exception.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + message + "]");
            mHomeCallback.goBack();
            return null;
        }
    }

    /**
     * Always clears the list and fetches the current page again. The two branches differ only in
     * where the lookup lists and the filter and sort state come from.
     */
    @Override
    public void onResume() {
        Log.d("TEST", "TestGuruQuestionList onResume");
        super.onResume();
        // mBundle is only assigned in onPause, so the first resume after creation takes the else
        // branch.
        if(mBundle != null) {
            mQuestions = mBundle.getParcelableArrayList("questions");
            mTemplates = mBundle.getParcelableArrayList("questionTypes");
            mDiffLevels = mBundle.getParcelableArrayList("diffLevels");
            mLearnSkills = mBundle.getParcelableArrayList("learningSkills");

            ArrayList filterListQuestionType = mBundle.getParcelableArrayList("filterListQuestionType");
            ArrayList filterListDifficultyLevel = mBundle.getParcelableArrayList("filterListDifficultyLevel");
            ArrayList filterListLearningSkills = mBundle.getParcelableArrayList("filterListLearningSkills");
            ArrayList<SortItem> sortOptions = mBundle.getParcelableArrayList("sortOptions");
            mFilterHandler.setFilterItems(mTemplates,
                    mDiffLevels,
                    mLearnSkills,
                    filterListQuestionType,
                    filterListDifficultyLevel,
                    filterListLearningSkills);
            mFilterHandler.setSortOptions(sortOptions);

            boolean isFiltered = mBundle.getBoolean("isFiltered");
            boolean isSorted = mBundle.getBoolean("isSorted");
            boolean isOldestOrder = mBundle.getBoolean("isOldestOrder");
            mFilterHandler.setFiltered(isFiltered);
            mFilterHandler.setSorted(isSorted);
            mFilterHandler.setOldestOrder(isOldestOrder);

            hasLoadMore = mBundle.getBoolean("hasLoadMore");

            // The restored question list is emptied rather than shown, and the page is requested
            // again using the restored filter selections, sort options and flags.
            mQuestions.clear();
            mQuestionsAdapter.setQuestionList(mQuestions);
            mListView.setVisibility(View.INVISIBLE);
            // The last argument is the opposite of the oldest-order flag, so a newest-first
            // listing passes true.
            mTestGuruAPI.postQuestionFiltered(
                    mFilterHandler.getFilterData(),
                    mCourseId,
                    mPackageTypeId,
                    mTeacherID,
                    mFilterHandler.getLimit(),
                    mFilterHandler.getCurrentPage(),
                    mFilterHandler.getKeyword(),
                    mFilterHandler.getSortString(),
                    !mFilterHandler.isOldestOrder());

            //Enable buttons
            hSort.setEnabled(true);
            hFilter.setEnabled(true);
            updateFilterSortButtonUI();

            Log.d("TEST", "TestGuruQuestionList onResume with bundle");
            Log.d("TEST", "hasLoadMore: " + hasLoadMore);
        } else {
            // On a fresh start, the first response replaces the list instead of adding to it.
            hasLoadMore = false;

            mQuestions.clear();
            mQuestionsAdapter.setQuestionList(mQuestions);
            mListView.setVisibility(View.INVISIBLE);
            mTestGuruAPI.postQuestionFiltered(
                    mFilterHandler.getFilterData(),
                    mCourseId,
                    mPackageTypeId,
                    mTeacherID,
                    mFilterHandler.getLimit(),
                    mFilterHandler.getCurrentPage(),
                    mFilterHandler.getKeyword(),
                    mFilterHandler.getSortString(),
                    !mFilterHandler.isOldestOrder());
            // The lookup lists are requested only here. On the bundle path they come from the
            // saved copies instead.
            mTestGuruAPI.getQuestionTemplates();
            mTestGuruAPI.getQuestionProficiencyLevel();
            mTestGuruAPI.getQuestionLearningSkill();

            Log.d("TEST", "TestGuruQuestionList onResume without bundle");
            Log.d("TEST", "hasLoadMore: " + hasLoadMore);

        }
    }

    /**
     * Dismisses any open dialog so it does not outlive the paused screen. The current state is
     * then captured for onResume.
     */
    @Override
    public void onPause() {
        Log.d("TEST", "TestGuruQuestionList onPause");
        if(deleteDialog != null && deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }

        // A new Bundle on each pause replaces the previous snapshot, so only the latest state is
        // restored.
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

        mBundle.putBoolean("hasLoadMore", hasLoadMore);
        super.onPause();
    }

    /**
     * Integer.parseInt throws if the stored user ID is not numeric. That exception reaches the
     * catch in onCreateView, which shows a toast and goes back.
     */
    @Override
    protected void setupData(Bundle savedInstanceState) {
        TestGuruSharedPreference tshp = new TestGuruSharedPreference(mContext);
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        mCourseId = tshp.getTestGuruCourseId();
        packageName = tshp.getTestGuruPackageName();
        packageImage = tshp.getTestGuruPackageImageUrl();
        mPackageTypeId = tshp.getTestGuruPackageId();
        // init
        mQuestions = new ArrayList<>();
        // The adapter starts with this same list instance.
        mQuestionsAdapter = new QuestionListAdapter(this, mContext, mQuestions);
        mTemplates = new ArrayList<>();
        mDiffLevels = new ArrayList<>();
        mLearnSkills = new ArrayList<>();

        // Sort choices with ids 0 to 2. The filter handler turns the selected ones into the sort
        // string sent to the API.
        ArrayList<SortItem> sortItems = new ArrayList<>();
        sortItems.add(new SortItem(0, "Question Type", 0));
        sortItems.add(new SortItem(1, "Difficulty Level", 0));
        sortItems.add(new SortItem(2, "Learning Skill", 0));

        // The handler gets the initial empty lookup lists. Because responses replace these fields,
        // the new lists are passed to it again in onAfterExecute.
        mFilterHandler = new QuestionFilterHandler(view,
                mContext,
                this,
                mTemplates,
                mDiffLevels,
                mLearnSkills,
                sortItems,
                mProfilePreference.getPaginationSettings(),
                1,
                ""); //default paging values for question
    }

    /**
     * Binds the header, the package banner, the empty-state views and the list, and attaches this
     * class as the click listener.
     */
    @Override
    protected void setupViews() {
        imvPackageImg = (ImageView) view.findViewById(R.id.imvPackageImg);
        tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);
        // The image URL is the domain base, a slash and the stored relative path; for example, a
        // base of B and an image of img/p.png gives B/img/p.png.
        Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + '/' + packageImage).into(imvPackageImg);

        hBack = (Button) view.findViewById(R.id.header_back);
        hFilter = (Button) view.findViewById(R.id.header_btn1);
        hSort = (Button) view.findViewById(R.id.header_btn2);
        hTitle = (TextView) view.findViewById(R.id.header_title);

        hFilter.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        hSort.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        hTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        hBack.setOnClickListener(this);
        hFilter.setOnClickListener(this);
        hSort.setOnClickListener(this);

        // Filter and sort stay disabled until a filtered response has finished, or until a resume
        // from the bundle turns them back on.
        hSort.setEnabled(false);
        hFilter.setEnabled(false);

        hBack.setText("");
        hFilter.setText(mContext.getString(R.string.button_filter));
        hSort.setText(mContext.getString(R.string.button_sort));

        // getArguments() must be non-null here. item_id chooses the header label through getTitle.
        if (getArguments().containsKey("item_id")) {
            hTitleText = getTitle(getArguments().getInt("item_id"));
        }
        // Shows the count passed in by the caller until the first response replaces it with the
        // filtered total.
        if (getArguments().containsKey("folder_item_count")) {
            updateHeaderTitle(getArguments().getInt("folder_item_count"));
        }


        mContentParent = (RelativeLayout) view.findViewById(R.id.content_parent);
        mtUIParent = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
        mtUIImage = (ImageView) view.findViewById(R.id.empty_ui_image);
        mtUIText = (TextView) view.findViewById(R.id.empty_ui_text);
        mtUIText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext), Typeface.ITALIC);
        // Package type 1 gets its own empty-state text, and setQuestionListVisibility also hides
        // the create button for it.
        if (mPackageTypeId == 1) {
            mtUIText.setText("No available questions.");
        }
        mtUICreateBtn = (Button) view.findViewById(R.id.empty_ui_create_button);
        mtUICreateBtn.setOnClickListener(this);
        //pagination
        mListView = (ListView) view.findViewById(R.id.list_view_questions);

        // The footer is added before setAdapter, which older Android releases require for footer
        // views.
        btnLoadMore = new Button(mContext);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        mListView.addFooterView(btnLoadMore);
        mListView.setAdapter(mQuestionsAdapter);

        //Make load more invisible
        btnLoadMore.setVisibility(View.GONE);

        // Asks for the next page only while pages remain; for example, with total_pages 3 and
        // current 2 it requests page getNextPage(). hasLoadMore is true whenever the button is
        // visible, so the response is added to the list.
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQuestionsFiltered.getTotal_pages() > mQuestionsFiltered.getCurrent()) {
                    //increment page
                    mFilterHandler.setCurrentPage(mQuestionsFiltered.getNextPage());
                    mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId, mPackageTypeId, mTeacherID, mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(), mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
                }
            }
        });


        // Starts in the non-empty layout. onResume then hides the list until the first response
        // arrives.
        setQuestionListVisibility(false);
        //init dialogs
        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this, true,false);
    }

    /**
     * mDialog is created in setupViews, so it is non-null here. A visible preview is shown again
     * and its view rebuilt for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDialog.isShowing()) {
            mDialog.showDialog();
            mDialog.updateDialogView();
        }
    }

    /**
     * Dispatches by view id. The create button opens the add-question dialog, whose choice comes
     * back through createNewQuestion. The header buttons call the filter handler's
     * closeFilterDrawer and closeSortDrawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_ui_create_button:
                new TestGuruAddQuestionDialog(this, mContext);
                break;
            case R.id.header_back:
                mHomeCallback.goBack();
                break;
            case R.id.header_btn1:
                mFilterHandler.closeFilterDrawer();
                break;
            case R.id.header_btn2:
                mFilterHandler.closeSortDrawer();
                break;
        }
    }

    /**
     * When online, restarts from page 1 with the handler's current filter data. The list field
     * gets a new empty instance, and the adapter keeps showing the old list until onAfterExecute
     * passes the new one.
     */
    @Override
    public void onApplyFilter(JSONObject jsonObject) {
        if (VibeConnectionUtility.isOnline(mContext)) {
            updateFilterSortButtonUI();
            mQuestions = new ArrayList<>();

            //reset current page to 1
            mFilterHandler.setCurrentPage(1);

            mListView.setVisibility(View.INVISIBLE);
            mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId, mPackageTypeId, mTeacherID, mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(), mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
            Log.d("TEST", "postQuestionFiltered data " + mFilterHandler.getFilterData().toString());
        } else {
            ToastHandler.ShowToast(mContext, "Please connect to internet.");
        }

    }

    /**
     * Restarts from page 1 like onApplyFilter, after first recomputing the sorted flag.
     */
    @Override
    public void onSort(ArrayList<SortItem> options, boolean sortSearched) {
        if (VibeConnectionUtility.isOnline(mContext)) {
            updateFilterSortButtonUI();
            mQuestions = new ArrayList<>();

            //reset current page to 1
            mFilterHandler.setCurrentPage(1);
            // Counts as sorted when a sort string exists or oldest-first is chosen; with no sort
            // items and newest-first it is false. updateFilterSortButtonUI ran before this flag
            // changed, so the font catches up when onAfterExecute calls it again.
            boolean isSort = !mFilterHandler.getSortString().isEmpty() || mFilterHandler.isOldestOrder();
            mFilterHandler.setSorted(isSort);
            mListView.setVisibility(View.INVISIBLE);
            mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId, mPackageTypeId, mTeacherID, mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(), mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
            Log.d("TEST", "postQuestionFiltered data " + mFilterHandler.getFilterData().toString());
        } else {
            ToastHandler.ShowToast(mContext, "Please connect to internet.");
        }
    }

    // ========================== API CALLS ======================================= //

    private void startAPICalls() {
        // Registers this class as the callback for every request the client sends. It must exist
        // before onResume issues requests.
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
    }

    /**
     * Starts the shared loading indicator for list, template and proficiency requests. Delete
     * requests show a progress dialog instead.
     */
    @Override
    public void onBeforeExecute(int RequestID) {
        switch (RequestID) {
            case VsmartTestGuruAPI.POST_QUESTION_FILTERED: // filtered questions
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES: // question templates
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // proficiency levels
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.POST_QUESTION_DELETE: // delete question
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));
                break;
        }
    }

    /**
     * Only prints the stack trace; no state or UI is changed here.
     */
    @Override
    public void onHttpClientErrorException(int requestID, Exception e) {
        e.printStackTrace();
    }

    /**
     * Parses each response into fields; the matching case in onAfterExecute then applies them to
     * the UI and the filter handler. If parsing throws, a toast shows the message and the earlier
     * data is left in place.
     */
    @Override
    public void onHttpClientResponse(int requestID, JSONObject response) {
        switch (requestID) {
            case VsmartTestGuruAPI.POST_QUESTION_FILTERED: // filtered questions
                try {
                    // The API's parse result immediately replaces the empty instance created just
                    // before.
                    mQuestionsFiltered = new FilteredQuestions();
                    mQuestionsFiltered = mTestGuruAPI.parseFilteredQuestions(response);
                    // The header shows the total across all filtered pages, not the size of this
                    // page.
                    updateHeaderTitle(mQuestionsFiltered.getTotalFiltered());

                    // append when loading a further page, otherwise replace
                    if(hasLoadMore){
                        mQuestions.addAll( mQuestionsFiltered.getItems());
                    } else {
                        mQuestions = mQuestionsFiltered.getItems();
                    }

                    // For example, total_pages 3 with current 1 sets hasLoadMore and shows the
                    // button; on page 3 both are cleared.
                    if(mQuestionsFiltered.getTotal_pages() > mQuestionsFiltered.getCurrent()){
                        hasLoadMore = true;
                        btnLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        hasLoadMore = false;
                        btnLoadMore.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                }
                break;
            // Each lookup response replaces its whole list; onAfterExecute forwards it to the
            // filter handler.
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES: // question templates
                try {
                    mTemplates = mTestGuruAPI.parseQuestionTemplates(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[TestGuruQuestionList] onHttpClientResponse GET_QUESTION_TEMPLATES: " + e.getMessage());
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // proficiency levels
                try {
                    mDiffLevels = mTestGuruAPI.parseQuestionProfLevels(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[TestGuruQuestionList] onHttpClientResponse GET_QUESTION_PROF_LEVELS: " + e.getMessage());
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // learning skills
                try {
                    mLearnSkills = mTestGuruAPI.parseQuestionLearnSkill(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[TestGuruQuestionList] onHttpClientResponse GET_QUESTION_LEARNING_SKILLS: " + e.getMessage());
                }
                break;
        }
    }

    /**
     * Runs after each request finishes.
     */
    @Override
    public void onAfterExecute(int RequestID) {
        switch (RequestID) {
            case VsmartTestGuruAPI.POST_QUESTION_FILTERED: // filtered questions
                mHomeCallback.onLoadingFinished();
                // For a list load, refreshes the keyword indicator and the button fonts, gives the
                // adapter the current list, switches between the list and the empty state, and
                // turns filter and sort back on.
                mFilterHandler.updateKeywordIndicator();
                updateFilterSortButtonUI();
                mQuestionsAdapter.setQuestionList(mQuestions);
                setQuestionListVisibility(mQuestions.size() == 0);
                mListView.setVisibility(View.VISIBLE);
                hSort.setEnabled(true);
                hFilter.setEnabled(true);
                break;
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES: // question templates
                mHomeCallback.onLoadingFinished();
                mFilterHandler.setQuestionTemplate(mTemplates);
                break;
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // proficiency levels
                mHomeCallback.onLoadingFinished();
                mFilterHandler.setDifficultyLevels(mDiffLevels);
                break;
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // learning skills
                mHomeCallback.onLoadingFinished();
                mFilterHandler.setLearningSkills(mLearnSkills);
                break;
            // After a delete, shows the result dialog, clears the list and reloads from page 1
            // with the current filter and sort.
            case VsmartTestGuruAPI.POST_QUESTION_DELETE: // delete question
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showDialog(mContext, getString(R.string.label_question_delete), getString(R.string.label_question_success_delete));
                mQuestions.clear();
                mQuestionsAdapter.setQuestionList(mQuestions);
                mFilterHandler.setCurrentPage(1);

                mListView.setVisibility(View.INVISIBLE);
                mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId, mPackageTypeId, mTeacherID, mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(), mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
                break;
        }
    }

    // ========================== FUNCTIONS ======================================= //
    private void setQuestionListVisibility(boolean isEmpty) {
        // The content parent is always made visible. isEmpty switches between the list and the
        // empty-state views, and package type 1 never shows the create button.
        mContentParent.setVisibility(View.VISIBLE);
        Log.d("TEST", "--- question list is empty: " + isEmpty);
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            mtUIParent.setVisibility(View.VISIBLE);
            mtUIImage.setVisibility(View.VISIBLE);
            mtUIText.setVisibility(View.VISIBLE);
            mtUICreateBtn.setVisibility(View.VISIBLE);
            if (mPackageTypeId == 1) {
                mtUICreateBtn.setVisibility(View.GONE);
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            mtUIParent.setVisibility(View.GONE);
            mtUIImage.setVisibility(View.GONE);
            mtUIText.setVisibility(View.GONE);
            mtUICreateBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms before deleting. Yes sends the delete request for this teacher and question id, and
     * the reload follows in onAfterExecute. No only closes the dialog.
     */
    @Override
    public void showDeleteQuestion(final QuestionModel questionItem) {
        deleteDialog = new VibeDialog(mContext);
        deleteDialog.setTitleText(getResources().getString(R.string.button_delete));
        deleteDialog.setMessageText(getResources().getString(R.string.msg_delete_question));
        deleteDialog.setNegativeBtn(getResources().getString(R.string.button_no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.setPositiveBtn(
                getResources().getString(R.string.button_yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTestGuruAPI.getQuestionDeleteV2(mTeacherID, questionItem.getId());
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();
    }

    /**
     * Required by the adapter's listener interface; it does nothing here.
     */
    @Override
    public void saveDeleteItem() {

    }

    @Override
    public void closeDialog() {

    }

    /**
     * Clears the list and the load-more flag before opening the editor, so returning starts from a
     * fresh load. The question is wrapped in a one-item list under "question_item".
     */
    @Override
    public void startEditQuestionFragment(QuestionModel question) {

        hasLoadMore = false;
        mQuestions.clear();
        Log.d("TEST", "TestGuruQuestionList startEditQuestion");
        Log.d("TEST", "hasLoadMore: " + hasLoadMore);
        mQuestionsAdapter.setQuestionList(mQuestions);
        Bundle bundle = new Bundle();
        ArrayList<QuestionModel> qList = new ArrayList<>();
        qList.add(question);
        bundle.putParcelableArrayList("question_item", qList);
        startNewFragment(new QuestionCreateModule(), bundle);
    }

    /**
     * The dialog gets the full current list and the tapped position.
     */
    @Override
    public void showPreviewQuestion(QuestionModel question, int position) {
        mDialog.updateData(mQuestions, position);
        showQuestionPreviewDialog();
    }

    // ================= Question Preview Dialog Events =================== //
    @Override
    public void previousItem() {

    }

    @Override
    public void nextItem() {

    }

    /**
     * Sizes the dialog to 90% of the screen width and 80% of its height; for example, a 1080 by
     * 1920 screen gives 972 by 1536.
     */
    private void showQuestionPreviewDialog() {
        Window window = mDialog.getWindow();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // size the dialog relative to the screen
        window.setLayout((int) (point.x * 0.9), (int) (point.y * 0.8));
        mDialog.showDialog();
    }

    /**
     * Maps ids 1 to 5 to the grouping labels. Any other id, including zero, gives the
     * all-questions label.
     */
    private String getTitle(int id) {
        switch (id) {
            case 1:
                return mContext.getString(R.string.question_by_tags);
            case 2:
                return mContext.getString(R.string.question_by_type);
            case 3:
                return mContext.getString(R.string.question_by_difficulty_level);
            case 4:
                return mContext.getString(R.string.question_by_learning_skills);
            case 5:
                return mContext.getString(R.string.question_by_learning_competency);
            default:
                return mContext.getString(R.string.question_all);
        }
    }

    /**
     * For example, a count of 12 gives the title followed by " (12) ", including the trailing
     * space.
     */
    private void updateHeaderTitle(int count) {
        hTitle.setText(hTitleText + " (" + count + ") ");
    }

    /**
     * Opens the editor with the chosen template and the index passed back by the add-question
     * dialog.
     */
    @Override
    public void createNewQuestion(QuestionTemplate template, int index) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("question_type", template);
        bundle.putInt("question_count", index);
        startNewFragment(new QuestionCreateModule(), bundle);
    }

    /**
     * position must be a valid index into mQuestions, or get throws.
     */
    @Override
    public void editItem(int position) {
        hasLoadMore = false;
        startEditQuestionFragment(mQuestions.get(position));
    }

    @Override
    public void onCancelDrawer() {

    }

    /**
     * The medium font marks an active filter or sort, and the light font marks an inactive one.
     */
    private void updateFilterSortButtonUI() {
        if (mFilterHandler.isFiltered()) {
            hFilter.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        } else {
            hFilter.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        }
        if (mFilterHandler.isSorted()) {
            hSort.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        } else {
            hSort.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        }
    }

}
