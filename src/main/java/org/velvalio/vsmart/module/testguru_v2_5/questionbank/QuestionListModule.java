/*
 * Shows a paged, filterable and sortable list of questions for the course and package stored in
 * preferences, and lets the user preview, edit, create and delete them. onCreateView reads
 * preferences and builds the filter handler, wires the views, then creates the API client, and
 * onResume sends the filtered-question request (on first show also the requests for templates,
 * difficulty levels and learning skills). Each reply passes through onBeforeExecute,
 * onHttpClientResponse and onAfterExecute by request code: parsing stores results in fields, then
 * onAfterExecute hands them to the filter handler, adapter and header. hasLoadMore decides whether
 * a page is appended or replaces the list, and onPause saves lists and filter state into mBundle
 * for onResume to restore.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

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
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruAddQuestionDialog;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruFolderItem;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.VsmartTestGuruAPI;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class QuestionListModule extends VSmartModule implements HttpClientInterface, View.OnClickListener,
        QuestionPreviewDialog.QuestionPreviewDialogInterface, TestGuruAddQuestionDialog.AddQuestionDialogInterface,
        QuestionFilterHandler.QuestionFilterListener, QuestionListAdapter.QuestionListAdapterListener {

    public static final String KEY = "TestGuruQuestionList_key";
    public static String Tag = "TestGuruQuestionList_tag";

    /**
     * Questions currently shown. Response handling may swap in a new list object rather than
     * change this one, so the adapter and preview dialog are handed the current reference each
     * time it changes.
     */
    private ArrayList<QuestionModel> mQuestions;
    private ArrayList<QuestionTemplate> mTemplates;
    /**
     * Lookup lists filled from the server on first show and passed to the filter handler in
     * onAfterExecute. After a pause they are restored from mBundle instead of fetched again.
     */
    private ArrayList<TestGuruQuestionProperty> mDiffLevels;
    private ArrayList<TestGuruQuestionProperty> mLearnSkills;

    /**
     * Snapshot written by onPause and read by onResume. It stays null until the first pause, which
     * is how onResume tells a first show from a return.
     */
    private Bundle mBundle;
    private VsmartTestGuruAPI mTestGuruAPI;
    /**
     * Paging data from the last filtered-question reply. The Load More button compares its total
     * page count with its current page to decide whether another page exists.
     */
    private FilteredQuestions mQuestionsFiltered = new FilteredQuestions();
    private int mCourseId;
    private int mPackageTypeId;
    private int mTeacherID;
    /**
     * True while the last reply reported more pages. The next filtered reply is then appended to
     * mQuestions instead of replacing it.
     */
    private boolean hasLoadMore = false;
    private String hTitleText;
    private String packageName;
    private String packageImage;

    private QuestionListAdapter mQuestionsAdapter;
    private QuestionPreviewDialog mDialog;
    private QuestionFilterHandler mFilterHandler;

    private ListView mListView;
    private Button btnLoadMore;
    private ImageView imvPackageImg;
    private TextView tvPackageName;

    // HEADER UI
    private Button hBack;
    private Button hFilter;
    private Button hSort;
    private TextView hTitle;

    // EMPTY LIST UI
    private RelativeLayout mContentParent;
    private LinearLayout mtUIParent;
    private ImageView mtUIImage;
    private TextView mtUIText;
    private Button mtUICreateBtn;
    private VibeDialog deleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before setupData because the filter handler built there is given
        // this.view. setupData must run before setupViews, which reads the package name and
        // adapter it creates. startAPICalls comes last, and onResume needs the client it creates.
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
            // Keeps only the text after the last dot of the exception's string form. For
            // "java.lang.IllegalStateException: bad" the split gives "java", "lang" and
            // "IllegalStateException: bad", and the toast shows the last of these. A message that
            // itself contains a dot is cut at that dot instead.
            String[] tempListErrorType =  e.toString().split("\\.");
            String errorType = tempListErrorType[tempListErrorType.length -1];
            VibeGUIUtility.showToast(mContext,"Unable to open Question List. \n[Error: "+errorType+"]");
            // Any failure while building the screen sends the user back and returns null instead
            // of a half-built view.
            mHomeCallback.goBack();
            return null;
        }
    }

    @Override
    public void onResume() {
        Log.d("TEST", "TestGuruQuestionList onResume");
        super.onResume();
        // Returning after a pause: lookup lists, filter and sort selections and flags come from
        // the saved bundle, so templates, levels and skills are not fetched again.
        if (mBundle != null) {
            mQuestions = mBundle.getParcelableArrayList("questions");
            mTemplates = mBundle.getParcelableArrayList("questionTypes");
            mDiffLevels = mBundle.getParcelableArrayList("diffLevels");
            mLearnSkills = mBundle.getParcelableArrayList("learningSkills");

            ArrayList filterListQuestionType = mBundle.getParcelableArrayList("filterListQuestionType");
            ArrayList filterListDifficultyLevel = mBundle.getParcelableArrayList("filterListDifficultyLevel");
            ArrayList filterListLearningSkills = mBundle.getParcelableArrayList("filterListLearningSkills");
            ArrayList<SortItem> sortOptions = mBundle.getParcelableArrayList("sortOptions");

            mFilterHandler.setFilterItems(mTemplates, mDiffLevels, mLearnSkills, filterListQuestionType, filterListDifficultyLevel, filterListLearningSkills);
            mFilterHandler.setSortOptions(sortOptions);

            boolean isFiltered = mBundle.getBoolean("isFiltered");
            boolean isSorted = mBundle.getBoolean("isSorted");
            boolean isOldestOrder = mBundle.getBoolean("isOldestOrder");

            mFilterHandler.setFiltered(isFiltered);
            mFilterHandler.setSorted(isSorted);
            mFilterHandler.setOldestOrder(isOldestOrder);

            hasLoadMore = mBundle.getBoolean("hasLoadMore");
            // The restored list is cleared and hidden, and the current page is requested again
            // with the restored filter, keyword and sort. The list reappears in onAfterExecute
            // once the reply arrives.
            mQuestions.clear();
            mQuestionsAdapter.setQuestionList(mQuestions);
            mListView.setVisibility(View.INVISIBLE);

            // The last argument is the inverse of the oldest-first flag, so false asks for oldest
            // first. Every filtered request in this class builds its arguments the same way from
            // the filter handler.
            mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId,
                    mPackageTypeId, mTeacherID, mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(),
                    mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());

            // Unlike a first show, the header buttons are enabled at once, since the filter data
            // they rely on is already restored.
            hSort.setEnabled(true);
            hFilter.setEnabled(true);

            updateFilterSortButtonUI();
            Log.d("TEST", "TestGuruQuestionList onResume with bundle");
            Log.d("TEST", "hasLoadMore: " + hasLoadMore);
        } else {
            hasLoadMore = false;
            mQuestions.clear();
            mQuestionsAdapter.setQuestionList(mQuestions);
            mListView.setVisibility(View.INVISIBLE);
            mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId,
                    mPackageTypeId, mTeacherID, mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(),
                    mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
            mTestGuruAPI.getQuestionTemplates();
            mTestGuruAPI.getQuestionProficiencyLevel();
            mTestGuruAPI.getQuestionLearningSkill();
            Log.d("TEST", "TestGuruQuestionList onResume without bundle");
            Log.d("TEST", "hasLoadMore: " + hasLoadMore);
        }
    }


    @Override
    public void onPause() {
        Log.d("TEST", "TestGuruQuestionList onPause");
        // Open dialogs are dismissed before the fragment pauses, because the list they refer to is
        // about to be saved and then cleared on resume.
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        // A fresh bundle replaces any earlier one each time. The keys written here must match the
        // keys onResume reads.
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

    @Override
    protected void setupData(Bundle savedInstanceState) {
        TestGuruSharedPreference spref = new TestGuruSharedPreference((mContext));
        // The user ID from the profile preference is parsed as the teacher ID. A non-numeric value
        // throws NumberFormatException, which onCreateView catches and turns into a toast and a
        // back navigation.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        mCourseId = spref.getTestGuruCourseId();
        packageName = spref.getTestGuruPackageName();
        packageImage = spref.getTestGuruPackageImageUrl();
        mPackageTypeId = spref.getTestGuruPackageId();

        // The adapter is created here, before setupViews attaches it to the list view, and starts
        // out sharing this empty list.
        mQuestions = new ArrayList<>();
        mQuestionsAdapter = new QuestionListAdapter(this, mContext, mQuestions);
        mTemplates = new ArrayList<>();
        mDiffLevels = new ArrayList<>();
        mLearnSkills = new ArrayList<>();

        // Three fixed sort choices with ids 0, 1 and 2. The filter handler manages their selected
        // state, and getSortString later turns that state into the sort parameter.
        ArrayList<SortItem> sortOptions = new ArrayList<SortItem>();
        sortOptions.add(new SortItem(0, "Question Type", 0));
        sortOptions.add(new SortItem(1, "Difficulty Level", 0));
        sortOptions.add(new SortItem(2, "Learning Skill", 0));

        // The filter handler gets the inflated view, this class as its listener, the three lookup
        // lists, the sort choices, the pagination setting from the profile, the value 1 and an
        // empty string.
        mFilterHandler = new QuestionFilterHandler(this.view, mContext, this,
                mTemplates, mDiffLevels, mLearnSkills, sortOptions,
                mProfilePreference.getPaginationSettings(), 1, "");
    }

    @Override
    protected void setupViews() {
        imvPackageImg = (ImageView) view.findViewById(R.id.imvPackageImg);
        tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);

        // The package image path from preferences is joined to the domain base URL with a slash
        // and loaded by Picasso.
        Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext)+"/"+packageImage).into(imvPackageImg);

        hBack  = (Button)view.findViewById(R.id.header_back);
        hFilter  = (Button)view.findViewById(R.id.header_btn1);
        hSort  = (Button)view.findViewById(R.id.header_btn2);
        hTitle = (TextView)view.findViewById(R.id.header_title);

        hFilter.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        hSort.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        hTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        hBack.setOnClickListener(this);
        hFilter.setOnClickListener(this);
        hSort.setOnClickListener(this);

        // Filter and sort stay disabled until a filtered-question reply arrives (or onResume
        // restores a bundle), so the drawers cannot be used before the lookup data exists.
        hSort.setEnabled(false);
        hFilter.setEnabled(false);

        hBack.setText("");
        hFilter.setText(mContext.getString(R.string.button_filter));
        hSort.setText(mContext.getString(R.string.button_sort));

        // hTitleText is set only when the arguments carry an item id. updateHeaderTitle appends
        // the count to it, so "All" with 12 results becomes "All (12) ".
        if (getArguments().containsKey("item_id")) {
            int itemId = getArguments().getInt("item_id");
            hTitleText = getTitle(itemId);
        }

        if (getArguments().containsKey("folder_item_count")) {
            int folderItemCount = getArguments().getInt("folder_item_count");
            updateHeaderTitle(folderItemCount);
        }
        mContentParent = (RelativeLayout)view.findViewById(R.id.content_parent);
        mtUIParent = (LinearLayout)view.findViewById(R.id.empty_ui_parent);
        mtUIImage = (ImageView)view.findViewById(R.id.empty_ui_image);
        mtUIText = (TextView)view.findViewById(R.id.empty_ui_text);
        mtUIText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext), Typeface.ITALIC);

        // Package type 1 gets different empty-list text here, and setQuestionListVisibility also
        // hides the create button for it.
        if (mPackageTypeId == 1) {
            mtUIText.setText("No available questions.");
        }

        mtUICreateBtn = (Button)view.findViewById(R.id.empty_ui_create_button);
        mtUICreateBtn.setOnClickListener(this);

        mListView = (ListView)view.findViewById(R.id.list_view_questions);
        // The Load More button is built in code and added as the list footer before setAdapter,
        // which older ListView versions require. It starts hidden, and the filtered-question
        // handling shows it only while more pages remain.
        btnLoadMore = new Button(mContext);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        mListView.addFooterView(btnLoadMore);
        mListView.setAdapter(mQuestionsAdapter);
        btnLoadMore.setVisibility(View.GONE);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the next page only while total pages exceed the current page. For
                // example, with 3 pages and current 1, page 2 is set and requested. The reply is
                // appended, because hasLoadMore was set true when the button was shown.
                if (mQuestionsFiltered.getTotal_pages() > mQuestionsFiltered.getCurrent()) {
                    mFilterHandler.setCurrentPage(mQuestionsFiltered.getNextPage());
                    mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId,
                            mPackageTypeId, mTeacherID, mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(),
                            mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
                }
            }
        });

        // Starts in the non-empty state: list visible and empty-list UI hidden until the first
        // reply says otherwise.
        setQuestionListVisibility(false);

        // A single preview dialog is created once and reused. showPreviewQuestion gives it the
        // current list and index before each display.
        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this, true, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If the preview is open during a rotation or other configuration change, it is shown and
        // redrawn again to fit the new configuration.
        if (mDialog.isShowing()) {
            mDialog.showDialog();
            mDialog.updateDialogView();
        }
    }

    @Override
    public void onClick(View view) {
        // Routes taps from the header and the empty-list create button. Filter and sort taps are
        // handed to the filter handler's drawer methods.
        switch (view.getId()) {
            case R.id.header_back:
                mHomeCallback.goBack();
                break;
            case R.id.empty_ui_create_button:
                new TestGuruAddQuestionDialog(this, mContext);
                break;
            case R.id.header_btn1:
                mFilterHandler.closeFilterDrawer();
                break;
            case R.id.header_btn2:
                mFilterHandler.closeSortDrawer();
                break;
        }
    }

    private void startAPICalls() {
        // The client reports back to this class through the HttpClientInterface callbacks below,
        // using the request codes seen in the switches.
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        // Fetches of lookup data and question pages use the home loading indicator. A delete shows
        // a modal progress dialog instead, which the delete branch of onAfterExecute hides.
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES: // question templates
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // proficiency levels
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.POST_QUESTION_FILTERED: // filtered questions
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.POST_QUESTION_DELETE: // question delete
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        // Every request code fails with the same generic toast. The stack trace is printed for
        // debugging.
        e.printStackTrace();
        ToastHandler.ShowToast(mContext, "Unable to complete the request. Please try again.");
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES: // question templates
                try {
                    // Each parse replaces the field with the list it returns, and onAfterExecute
                    // then passes that list to the filter handler. If parsing throws, the toast
                    // shows the message and the previous list is kept.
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
            case VsmartTestGuruAPI.POST_QUESTION_FILTERED: // filtered questions
                try {
                    // The parsed page replaces the previous paging data, and the header count
                    // shows the total number of matches rather than the size of this page.
                    mQuestionsFiltered = new FilteredQuestions();
                    mQuestionsFiltered = mTestGuruAPI.parseFilteredQuestions(response);
                    updateHeaderTitle(mQuestionsFiltered.getTotalFiltered());

                    // hasLoadMore still holds the value from the previous reply. While it is true
                    // (a Load More click) the new items are appended; otherwise the reply's list
                    // becomes mQuestions, dropping earlier results.
                    if (hasLoadMore) {
                        mQuestions.addAll(mQuestionsFiltered.getItems());
                    } else {
                        mQuestions = mQuestionsFiltered.getItems();
                    }

                    // Decides the flag and footer for the next click. For example, 3 total pages
                    // at current 3 sets hasLoadMore false and hides the footer.
                    if (mQuestionsFiltered.getTotal_pages() > mQuestionsFiltered.getCurrent()) {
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
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES: // question templates
                mHomeCallback.onLoadingFinished();
                // Lookup lists reach the filter handler only here, after parsing in
                // onHttpClientResponse, because that method may have replaced the field with a new
                // list.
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
            case VsmartTestGuruAPI.POST_QUESTION_FILTERED: // filtered questions
                mHomeCallback.onLoadingFinished();
                mFilterHandler.updateKeywordIndicator();
                updateFilterSortButtonUI();
                // The adapter gets the current reference, because onHttpClientResponse,
                // onApplyFilter or onSort may have replaced mQuestions with a new list. An empty
                // result shows the empty-list UI, and the header buttons are enabled from now on.
                mQuestionsAdapter.setQuestionList(mQuestions);
                setQuestionListVisibility(mQuestions.size() == 0);
                mListView.setVisibility(View.VISIBLE);
                hSort.setEnabled(true);
                hFilter.setEnabled(true);
                break;
            case VsmartTestGuruAPI.POST_QUESTION_DELETE: // question delete
                // After a delete succeeds, a confirmation is shown and the list is reloaded from
                // page 1 with the current filter, keyword and sort, so paging starts over after
                // the removal.
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showDialog(mContext,
                        getString(R.string.label_question_delete),
                        getString(R.string.label_question_success_delete));
                mQuestions.clear();
                mQuestionsAdapter.setQuestionList(mQuestions);
                mFilterHandler.setCurrentPage(1);
                mListView.setVisibility(View.INVISIBLE);
                mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId,
                        mPackageTypeId, mTeacherID, mFilterHandler.getLimit(),
                        mFilterHandler.getCurrentPage(), mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
                break;
        }
    }

    private void setQuestionListVisibility(boolean isEmpty) {
        // The content parent is always made visible. The flag only chooses between the list view
        // and the empty-list block (image, text and create button).
        mContentParent.setVisibility(View.VISIBLE);
        Log.d("TEST", "--- question list is empty: "+isEmpty);
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            mtUIParent.setVisibility(View.VISIBLE);
            mtUIImage.setVisibility(View.VISIBLE);
            mtUIText.setVisibility(View.VISIBLE);
            mtUICreateBtn.setVisibility(View.VISIBLE);
            // Package type 1 never shows the create button, even when the list is empty.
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

    @Override
    public void showDeleteQuestion(final QuestionModel questionItem) {
        // A new confirmation dialog is built for each request and stored in the field, so onPause
        // can dismiss whichever is open.
        deleteDialog = new VibeDialog(mContext);
        deleteDialog.setTitleText(getResources().getString(R.string.button_delete));
        deleteDialog.setMessageText(getResources().getString(R.string.msg_delete_question));
        deleteDialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes sends the delete request for this question's id and the teacher id, then
                // closes the dialog. The progress dialog and the reload are handled by the
                // POST_QUESTION_DELETE branches of the callbacks.
                mTestGuruAPI.getQuestionDeleteV2(mTeacherID, questionItem.getId());
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    @Override
    public void startEditQuestionFragment(QuestionModel question) {
        // Paging is reset and the list emptied before leaving for the editor. The question goes to
        // the new fragment as a one-element parcelable list under "question_item".
        hasLoadMore = false;
        mQuestions.clear();
        Log.d("TEST", "TestGuruQuestionList startEditQuestion");
        Log.d("TEST", "hasLoadMore: " + hasLoadMore);
        mQuestionsAdapter.setQuestionList(mQuestions);
        Bundle bundle = new Bundle();
        ArrayList<QuestionModel> questionItem = new ArrayList<>();
        questionItem.add(question);
        bundle.putParcelableArrayList("question_item", questionItem);
        startNewFragment(new QuestionCreateModule(), bundle);
    }

    @Override
    public void showPreviewQuestion(QuestionModel questionItem, int selected) {
        // The dialog receives the current list reference and the tapped index, since mQuestions
        // may no longer be the list the dialog was built with.
        mDialog.updateData(mQuestions, selected);
        showQuestionPreviewDialog();
    }

    private void showQuestionPreviewDialog() {
        Window window = mDialog.getWindow();
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Sizes the dialog window to 90% of screen width and 80% of height, cut to whole pixels.
        // For example, 1080 by 1920 gives 972 by 1536.
        double width = screenSize.x * .90;
        double height = screenSize.y * .80;
        window.setLayout((int)width, (int)height);
        mDialog.showDialog();
    }

    private String getTitle(int type) {
        String title;

        // Maps the folder item type from the "item_id" argument to a header title. Any type not
        // listed falls back to the all-questions title.
        switch (type) {
            case TestGuruFolderItem.QUESTIONS_BY_TAGS:
                title = mContext.getString(R.string.question_by_tags);
                break;
            case TestGuruFolderItem.QUESTIONS_BY_TYPE:
                title = mContext.getString(R.string.question_by_type);
                break;
            case TestGuruFolderItem.QUESTIONS_BY_DIFFICULTY_LEVEL:
                title = mContext.getString(R.string.question_by_difficulty_level);
                break;
            case TestGuruFolderItem.QUESTIONS_BY_LEARNING_SKILLS:
                title = mContext.getString(R.string.question_by_learning_skills);
                break;
            case TestGuruFolderItem.QUESTIONS_BY_lEARNING_COMPETENCY_CODE:
                title = mContext.getString(R.string.question_by_learning_competency);
                break;
            default:
                title = mContext.getString(R.string.question_all);
        }

        return title;
    }

    private void updateHeaderTitle(int total) {
        hTitle.setText(hTitleText + " (" + total + ") ");
    }

    @Override
    public void createNewQuestion(QuestionTemplate type, int questionTypeCount) {
        // Called by the add-question dialog. The chosen template and its count go to a new create
        // fragment under "question_type" and "question_count".
        Bundle bundle = new Bundle();
        bundle.putParcelable("question_type", type);
        bundle.putInt("question_count", questionTypeCount);
        startNewFragment(new QuestionCreateModule(), bundle);
    }

    @Override
    public void editItem(int itemIndex) {
        // itemIndex must be a valid index into mQuestions, or get throws
        // IndexOutOfBoundsException.
        hasLoadMore = false;
        startEditQuestionFragment(mQuestions.get(itemIndex));
    }

    @Override
    public void onApplyFilter(JSONObject filterData) {
        // Only requests when online; otherwise it just shows a toast. The request uses the
        // handler's own filter data and starts again from page 1, and the new empty list is handed
        // to the adapter in onAfterExecute.
        if(VibeConnectionUtility.isOnline(mContext)) {
            updateFilterSortButtonUI();
            mQuestions = new ArrayList<>();
            mFilterHandler.setCurrentPage(1);
            mListView.setVisibility(View.INVISIBLE);

            mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId,
                    mPackageTypeId, mTeacherID, mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(),
                    mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
            Log.d("TEST", "postQuestionFiltered data " + mFilterHandler.getFilterData().toString());
        } else {
            ToastHandler.ShowToast(mContext, "Please connect to internet.");
        }

    }

    @Override
    public void onCancelDrawer() {

    }

    @Override
    public void closeDialog() {}

    @Override
    public void nextItem() {}

    @Override
    public void previousItem() {}

    @Override
    public void saveDeleteItem() {}

    @Override
    public void onSort(ArrayList<SortItem> sort, boolean isOldestFirst) {
        // Sorting restarts from page 1 like filtering. Sort counts as active when a sort string is
        // chosen or oldest-first is on; for example an empty sort string with oldest-first still
        // marks it active.
        if (VibeConnectionUtility.isOnline(mContext)) {
            updateFilterSortButtonUI();
            mQuestions = new ArrayList<>();
            mFilterHandler.setCurrentPage(1);
            mFilterHandler.setSorted(!mFilterHandler.getSortString().isEmpty() || mFilterHandler.isOldestOrder());

            mListView.setVisibility(View.INVISIBLE);
            mTestGuruAPI.postQuestionFiltered(mFilterHandler.getFilterData(), mCourseId,
                    mPackageTypeId, mTeacherID, mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(),
                    mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
            Log.d("TEST", "postQuestionFiltered data " + mFilterHandler.getFilterData().toString());
        } else {
            ToastHandler.ShowToast(mContext, "Please connect to internet.");
        }
    }

    private void updateFilterSortButtonUI() {
        // A medium typeface marks an active filter or sort and a light typeface an inactive one.
        // This is the only signal on the header buttons.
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
