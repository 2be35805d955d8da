/*
 * Shows the questions a teacher can assign as a list, lets them tick questions while it keeps a
 * running count and point total, and hands the selection to a listener when Assign is pressed.
 * onCreateView reads the arguments, builds the data and the views, and creates the API client.
 * onResume needs that client: it either restores the snapshot taken in onPause or requests the
 * questions, templates, difficulty levels and learning skills. Network results come back through
 * onBeforeExecute, onHttpClientResponse and onAfterExecute, which switch on the request code.
 * Selection state lives in three fields that must change together: selectedQuestionIDs,
 * mQuestionsToAssign and points.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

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
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.FilteredQuestions;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.QuestionFilterHandler;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.QuestionPreviewDialog;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionProperty;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * One object handles HTTP callbacks, clicks, preview and add-question callbacks, filter events and
 * adapter selections, so all of these events read and write the same fields below.
 */
public class TestAssignQuestionList extends VSmartModuleDialog implements HttpClientInterface,
        View.OnClickListener,
        QuestionPreviewDialog.QuestionPreviewDialogInterface,
        TestGuruAddQuestionDialog.AddQuestionDialogInterface,
        QuestionFilterHandler.QuestionFilterListener,
        TestAssignQuestionListAdapter.ISelectQuestionListener
{

    /**
     * Created in startAPICalls during onCreateView, which must run before onResume issues requests
     * through it.
     */
    private VsmartTestGuruAPI mTestGuruAPI;
    public static String Tag = "fragTestGuruQuestion_tag";
    public static final String KEY = "fragTestGuruQuestion_key";
    /**
     * Parsed from the profile user ID in setupData. A non-numeric ID throws there, and the catch
     * in onCreateView closes the dialog.
     */
    private int mTeacherID;
    /**
     * Loaded questions currently shown. A new first page or a new filter or sort replaces it,
     * while Load More appends to it. Each replacement is pushed to the adapter through
     * setQuestionList.
     */
    private ArrayList<QuestionModel> mQuestions;
    /**
     * Models selected in this dialog, passed to the listener on Assign. IDs preselected through
     * the arguments have no model here unless they are ticked again.
     */
    private ArrayList<QuestionModel> mQuestionsToAssign;
    /**
     * Filled by the GET_TEST_CHOICES response and reset to an empty list when that request fails.
     */
    private ArrayList<TestGuruQuestionChoice> mChoices;
    private TestAssignQuestionListAdapter mQuestionsAdapter;


    private ImageButton btnFilter, btnSort;
    private Button hBack, hFilter, btnAssign;

    private QuestionModel mQuestion;

    private TextView hTitle, hCount;
    private ListView mListView;

    /**
     * Question templates, difficulty levels and learning skills. They are replaced by the API
     * responses, forwarded to mFilterHandler and kept in the pause snapshot.
     */
    private ArrayList<TestGuruQuestionProperty> mDiffLevels;
    private ArrayList<TestGuruQuestionProperty> mLearnSkills;
    private ArrayList<QuestionTemplate> mTemplates;
    /**
     * Holds the filter data, sort string, order flag, page and keyword that callAPIGetQuestions
     * sends, so paging and filtering both go through it.
     */
    private QuestionFilterHandler mFilterHandler;

    private LinearLayout mtUIParent; // Empty List UI
    private ImageView mtUIImage;
    private TextView mtUIText;
    private Button mtUICreateBtn;
    private RelativeLayout mContentParent;
    /**
     * Preview dialog. It is dismissed on pause and re-shown on rotation so it takes the new screen
     * size.
     */
    private QuestionPreviewDialog mDialog;
    /**
     * Snapshot built in onPause. While it is null, onResume fetches everything from the network.
     * It is a field, not saved instance state, so it only lives as long as this dialog object.
     */
    private Bundle mBundle;

    private Button btnLoadMore;
    private TextView tvItemsPoints;

    private int mPackageTypeId, mCourseId;
    /**
     * IDs of all selected questions, replaced in onCreateView by the "getSelectedIDs" argument. It
     * holds Integer objects, so removals go through Integer.valueOf to remove by value rather than
     * by index.
     */
    private ArrayList<Integer> selectedQuestionIDs = new ArrayList<>();
    /**
     * Last state set by select-all. It flips on each click, whatever the individual ticks are.
     */
    private boolean isCheckFlag = false;
    private CheckBox cbxSelectAll;
    /**
     * Sum of the points of the selected questions. It starts from the "points" argument when
     * given, so preselected questions stay counted.
     */
    private float points = 0;

    /**
     * Last parsed page of results. Its current page and total pages decide whether Load More is
     * offered.
     */
    private FilteredQuestions mQuestionsFiltered = new FilteredQuestions();
    /**
     * True when the previous response reported more pages, which makes the next response append
     * instead of replace.
     */
    private Boolean hasLoadMore = false;
    private TestAssignQuestionListListener iQuestionListDialog;

    /**
     * The listener is the only dependency taken at construction; it is called only from
     * assignClicked.
     */
    public TestAssignQuestionList(TestAssignQuestionListListener listener)
    {
        iQuestionListDialog = listener;
    }

    /**
     * The size is refitted on every resume. With a snapshot, lists and filter state are restored
     * and the sort and filter buttons are enabled right away, with no network call.
     */
    @Override
    public void onResume()
    {
        Log.d("TEST", "TestAssignQuestionList onResume");
        super.onResume();
        adjustDialogSize();

        if (mBundle != null)
        {   // retrieve values
            mQuestions = mBundle.getParcelableArrayList("questions");

            // Get arraylist of Question Type, Diff Level and Learning Skill
            mTemplates = mBundle.getParcelableArrayList("questionTypes");
            mDiffLevels = mBundle.getParcelableArrayList("diffLevels");
            mLearnSkills = mBundle.getParcelableArrayList("learningSkills");

            ArrayList<FilterItem> newList1 = mBundle.getParcelableArrayList("filterListQuestionType");
            ArrayList<FilterItem> newList2 = mBundle.getParcelableArrayList("filterListDifficultyLevel");
            ArrayList<FilterItem> newList3 = mBundle.getParcelableArrayList("filterListLearningSkills");

            // sortting options
            ArrayList<SortItem> sortItems = mBundle.getParcelableArrayList("sortOptions");

            // The handler receives both the base lists and the filter item lists, which carry the
            // user's choices.
            mFilterHandler.setFilterItems(mTemplates, mDiffLevels, mLearnSkills, newList1, newList2, newList3);
            mFilterHandler.setSortOptions(sortItems);
            boolean isFiltered = mBundle.getBoolean("isFiltered");
            boolean isSorted = mBundle.getBoolean("isSorted");
            boolean isOldestOrder = mBundle.getBoolean("isOldestOrder");
            mFilterHandler.setFiltered(isFiltered);
            mFilterHandler.setSorted(isSorted);
            mFilterHandler.setOldestOrder(isOldestOrder);

            // The adapter gets the restored list. The filter and sort icons are then recoloured
            // from the restored flags.
            mQuestionsAdapter.setQuestionList(mQuestions);
            btnSort.setEnabled(true);
            btnFilter.setEnabled(true);
            updateFilterSortButtonUI();
        } else
        {
            // call question list, question types, proficiency level, and learning skills
            callAPIGetQuestions();
            // Each response is parsed in onHttpClientResponse and then forwarded to mFilterHandler
            // in onAfterExecute.
            mTestGuruAPI.getQuestionTemplates();
            mTestGuruAPI.getQuestionProficiencyLevel();
            mTestGuruAPI.getQuestionLearningSkill();
        }

    }

    /**
     * Builds the question request entirely from mFilterHandler's current state. The last argument
     * is the negation of the oldest-order flag.
     */
    private void callAPIGetQuestions()
    {
        mTestGuruAPI.postGetAvailableQuestions(mFilterHandler.getFilterData(), mCourseId, mPackageTypeId, mTeacherID,
                mFilterHandler.getLimit(), mFilterHandler.getCurrentPage(),
                mFilterHandler.getKeyword(), mFilterHandler.getSortString(), !mFilterHandler.isOldestOrder());
    }

    /**
     * The preview is dismissed before the snapshot so it does not outlive the paused dialog.
     */
    @Override
    public void onPause()
    {
        Log.d("TEST", "TestAssignQuestionList onPause");
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }

        // A fresh Bundle each time, so the latest pause always overwrites the earlier snapshot.
        mBundle = new Bundle();
        mBundle.putParcelableArrayList("questions", mQuestions);
        mBundle.putBoolean("isFiltered", mFilterHandler.isFiltered());
        mBundle.putBoolean("isSorted", mFilterHandler.isSorted());
        mBundle.putBoolean("isOldestOrder", mFilterHandler.isOldestOrder());
        // Save Type, Diff Level and Learning Skill
        mBundle.putParcelableArrayList("questionTypes", mTemplates);
        mBundle.putParcelableArrayList("diffLevels", mDiffLevels);
        mBundle.putParcelableArrayList("learningSkills", mLearnSkills);
        // filter options
        mBundle.putParcelableArrayList("filterListQuestionType", mFilterHandler.getQTemplateFilterItems());
        mBundle.putParcelableArrayList("filterListDifficultyLevel", mFilterHandler.getQDiffLevelFilterItems());
        mBundle.putParcelableArrayList("filterListLearningSkills", mFilterHandler.getQLearnSkillFilterItems());
        // sortting options
        mBundle.putParcelableArrayList("sortOptions", mFilterHandler.getSortOptions());

        super.onPause();
    }

    /**
     * Sizes the dialog window to a share of the display. For example, a 1080 x 1920 screen gives
     * (int) 1004.4 = 1004 wide and 1632 high.
     */
    private void adjustDialogSize()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = (int) (size.x * 0.93);
        int height = (int) (size.y * 0.85);

        //set width to 93% and height to 85% of the current screen size.
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Order matters here. The arguments are read first, setupData creates the adapter and filter
     * handler that setupViews wires to the views, and startAPICalls creates the client that
     * onResume uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.color_transparent);

        try
        {
            // Android requires requestFeature before the window content is added, so it comes
            // before any layout work.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);

            view = inflater.inflate(R.layout.test_assign_question_list_, container, false);
            // Without a "points" argument the total stays 0.
            if (getArguments().containsKey("points"))
            {
                points = getArguments().getFloat("points");
            }
            // Replaces the empty initial list with the caller's preselected IDs.
            selectedQuestionIDs = getArguments().getIntegerArrayList("getSelectedIDs");
            setupData(savedInstanceState);
            setupViews();

            updateItemPoints();

            startAPICalls();

            Log.d("TEST", "--------------- TestAssignQuestionList.onCreateView().SUCCESS");
            return view;
        } catch (Exception e)
        {
            Log.d("TEST", "--------------- TestAssignQuestionList.onCreateView().ERROR");
            e.printStackTrace();
            // Keeps only the text after the last dot of the exception string, so
            // "java.lang.NullPointerException" is shown as "NullPointerException".
            String[] split = e.toString().split("\\.");
            String errorMessage = split[split.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + errorMessage + "]");
            mHomeCallback.goBack();
            return null;
        }
    }

    /**
     * Called before setupViews because the filter handler is built on the inflated view, and the
     * adapter must exist before the list view is given it.
     */
    @Override
    protected void setupData(Bundle savedInstanceState)
    {
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());

        mPackageTypeId = getArguments().getInt("package_id");
        mCourseId = getArguments().getInt("course_id");

        mQuestions = new ArrayList<>();
        mQuestionsToAssign = new ArrayList<>();
        // The adapter starts with the same list object as mQuestions. Later replacements of
        // mQuestions are passed in explicitly.
        mQuestionsAdapter = new TestAssignQuestionListAdapter(this, mContext, mQuestions, this);

        mChoices = new ArrayList<>();
        mTemplates = new ArrayList<>();
        mDiffLevels = new ArrayList<>();
        mLearnSkills = new ArrayList<>();

        // Three fixed sort options with ids 0 to 2, each starting with a third value of 0.
        ArrayList<SortItem> sortItems = new ArrayList<>();
        sortItems.add(new SortItem(0, "Question Type", 0));
        sortItems.add(new SortItem(1, "Difficulty Level", 0));
        sortItems.add(new SortItem(2, "Learning Skill", 0));

        // Initiate Filter Adapter
        mFilterHandler = new QuestionFilterHandler(view, mContext, this, mTemplates, mDiffLevels, mLearnSkills, sortItems, mProfilePreference.getPaginationSettings(), 1, "");
    }

    /**
     * Sort and filter stay disabled until the first question response or a restored snapshot
     * enables them.
     */
    @Override
    protected void setupViews()
    {
        btnFilter = (ImageButton) view.findViewById(R.id.btnFilter);
        hFilter = (Button) view.findViewById(R.id.header_btn1);
        btnSort = (ImageButton) view.findViewById(R.id.btnSort);
        hFilter.setVisibility(View.GONE);

        //Fonts
        hTitle = (TextView) view.findViewById(R.id.header_title);
        hCount = (TextView) view.findViewById(R.id.header_count);
        hTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        hCount.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        //Listener
        btnFilter.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        btnSort.setEnabled(false);
        hFilter.setEnabled(false);
        btnFilter.setEnabled(false);

        // Close dialog
        ImageView imgClose = (ImageView) view.findViewById(R.id.image_preview_close);
        imgClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getDialog().dismiss();
            }
        });

        // Empty list UI
        mContentParent = (RelativeLayout) view.findViewById(R.id.content_parent);
        mtUIParent = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
        mtUIImage = (ImageView) view.findViewById(R.id.empty_ui_image);
        mtUIText = (TextView) view.findViewById(R.id.empty_ui_text);
        mtUICreateBtn = (Button) view.findViewById(R.id.empty_ui_create_button);
        mtUICreateBtn.setVisibility(View.GONE);
        mtUIText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mtUIText.setText("No result for this search...");

        mListView = (ListView) view.findViewById(R.id.list_view_questions);

        // Load more button
        btnLoadMore = new Button(mContext);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        btnLoadMore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mListView.addFooterView(btnLoadMore); // this must be added before setting the adapter

        mListView.setAdapter(mQuestionsAdapter);

        // Load More stays hidden until a response reports more pages.
        btnLoadMore.setVisibility(View.GONE);
        btnLoadMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For example, with total_pages 3 and current 1, the next page is requested.
                // Because hasLoadMore is true, its items are appended.
                if (mQuestionsFiltered.getTotal_pages() > mQuestionsFiltered.getCurrent())
                {
                    mFilterHandler.setCurrentPage(mQuestionsFiltered.getNextPage());
                    callAPIGetQuestions();
                }
            }
        });

        // For Empty list UI
        setQuestionListVisibility(false);
        // The preview dialog is created once here. showPreviewQuestion later hands it the current
        // list and a question ID.
        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this,false);

        ((Button) view.findViewById(R.id.btnCancel)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        btnAssign = ((Button) view.findViewById(R.id.btnAssign));
        btnAssign.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnAssign.setOnClickListener(this);

        cbxSelectAll = (CheckBox) view.findViewById(R.id.cbxSelectAll);
        cbxSelectAll.setOnClickListener(this);

        tvItemsPoints = (TextView) view.findViewById(R.id.header_items_points);
        tvItemsPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        ((Button) view.findViewById(R.id.btnCancel)).setOnClickListener(this);

        updateItemPoints();
    }

    /**
     * After rotation, the preview is dismissed and shown again so showQuestionPreviewDialog
     * resizes it to the new screen. The main dialog is refitted only while it is showing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mDialog.isShowing())
        {
            mDialog.dismiss();
            showQuestionPreviewDialog();
        }

        if (getDialog().isShowing())
        {
            adjustDialogSize();
        }
    }

    /**
     * Cancel and back close the dialog without calling the listener; only Assign reports the
     * selection.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnAssign:
                assignClicked();
                break;

            case R.id.btnCancel:
                mHomeCallback.goBack();
                break;

            case R.id.cbxSelectAll:
                selectAll();
                break;

            // The filter and sort buttons only ask mFilterHandler to act on its drawers. New
            // results arrive later through onApplyFilter and onSort.
            case R.id.header_btn1:
            case R.id.btnFilter:
                mFilterHandler.closeFilterDrawer();
                break;

            case R.id.btnSort:
            case R.id.header_btn2:
                mFilterHandler.closeSortDrawer();
                break;

            case R.id.header_back:
                mHomeCallback.goBack();
                break;
        }
    }

    /**
     * Applies the toggled state to every loaded item. Points are added only for items not yet
     * selected and removed only for items that were selected, so totals are never counted twice.
     * Example: items worth 2 (already selected), 1 and 3 → select all adds 4, giving 6.
     */
    private void selectAll()
    {
        if (!isCheckFlag)
        {
            isCheckFlag = true;
        } else
        {
            isCheckFlag = false;
        }

        ArrayList<QuestionModel> questionModels = mQuestionsAdapter.getListItems();

        for (QuestionModel questionModel : questionModels)
        {
            questionModel.setSelected(isCheckFlag);
            if (isCheckFlag)
            {
                if (!selectedQuestionIDs.contains(questionModel.getId()))
                {
                    selectedQuestionIDs.add(questionModel.getId());
                    points = points + questionModel.getPoints();
                    mQuestionsToAssign.add(questionModel);
                }
            } else
            {
                if (selectedQuestionIDs.contains(questionModel.getId()))
                {
                    // Integer.valueOf selects remove(Object); a plain int would remove by
                    // position.
                    selectedQuestionIDs.remove(Integer.valueOf(questionModel.getId()));
                    points = points - questionModel.getPoints();
                    // Removal uses the list's equality check. An ID preselected through the
                    // arguments has no model here, so only the ID and points change for it.
                    mQuestionsToAssign.remove(questionModel);
                }
            }
        }
        mQuestionsAdapter.setQuestionList(questionModels);
        updateItemPoints();
    }

    /**
     * Whole totals drop the decimal: 3.0 has ceil 3.0 and prints "3", while 2.5 prints "2.5".
     * "points" is used only above 1, so 1 gives "(1 item / 1 point)" and 1.5 gives "(2 items / 1.5
     * points)". The Assign button turns green once anything is selected.
     */
    private void updateItemPoints()
    {
        String pointsString = String.valueOf(points);
        double ceilPoints = Math.ceil(points);
        if (ceilPoints == points)
        {
            pointsString = String.valueOf(Math.round(points));
        }

        tvItemsPoints.setText("Selected Questions (" + selectedQuestionIDs.size() +
                (selectedQuestionIDs.size() < 2 ? " item / " : " items / ") + pointsString + (points > 1 ? " points)" : " point)"));

        if (selectedQuestionIDs.size() > 0)
        {
            btnAssign.setBackgroundResource(R.drawable.btn_bg_green);
        } else
        {
            btnAssign.setBackgroundResource(R.drawable.bg_gray_with_border);
        }
    }

    /**
     * The listener receives the live selection lists themselves, then the dialog closes. With no
     * selection, a prompt is shown instead.
     */
    private void assignClicked()
    {
        if (selectedQuestionIDs.size() > 0)
        {
            iQuestionListDialog.onAssignClicked(mQuestionsToAssign,selectedQuestionIDs);
            mHomeCallback.goBack();
        } else
        {
            // ask the user to select at least one question
            showSelectQuestionDialog();
        }
    }

    /**
     * A single-button dialog that only dismisses itself and leaves the selection unchanged.
     */
    private void showSelectQuestionDialog()
    {
        final VibeDialog vibeDialog = new VibeDialog(mContext);
        vibeDialog.setTitleText(getString(R.string.label_assign_question));
        vibeDialog.setMessageText("Please select at least one question to assign");
        vibeDialog.setNeutralBtn("Dismiss", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibeDialog.dismiss();
            }
        });
        vibeDialog.show();
    }

    /**
     * Toggles by ID membership, keeping the ID list, model list and point total in step. The
     * model's own selected flag is not set here.
     */
    @Override
    public void onItemSelected(QuestionModel questionModel)
    {
        if (!selectedQuestionIDs.contains(questionModel.getId()))
        {
            mQuestionsToAssign.add(questionModel);
            selectedQuestionIDs.add(questionModel.getId());
            points = points + questionModel.getPoints();
        } else
        {
            mQuestionsToAssign.remove(questionModel);
            selectedQuestionIDs.remove(Integer.valueOf(questionModel.getId()));
            points = points - questionModel.getPoints();
        }
        Log.d("TEST", "TestAssignQuestionList onItemSelected selectedQuestionIDs: " + selectedQuestionIDs.toString());
        updateItemPoints();
    }

    /**
     * Only constructs the client. The requests are issued from onResume.
     */
    private void startAPICalls()
    {
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
    }

    /**
     * Deletion and choice loading show a blocking progress dialog. Template, proficiency and
     * filtered requests use the home loading indicator.
     */
    @Override
    public void onBeforeExecute(int requestCode)
    {
        switch (requestCode)
        {
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));
                break;

            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL:
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_preparing));
                break;
            case VsmartTestGuruAPI.POST_QUESTION_FILTERED:
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    /**
     * Only choice and filtered-question failures are reported. Choices are cleared so the preview
     * does not use stale data.
     */
    @Override
    public void onHttpClientErrorException(int requestCode, Exception e)
    {
        switch (requestCode)
        {
            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                mChoices = new ArrayList<>();
                VibeGUIUtility.hideProgressDialog(mContext);
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", "[FragTestGuruQuestion] onHttpClientErrorException GET_TEST_CHOICES: " + e.getMessage());
                break;
            case VsmartTestGuruAPI.POST_QUESTION_FILTERED:
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", "[FragTestGuruQuestion] onHttpClientErrorException POST_QUESTION_FILTERED: " + e.getMessage());
                break;

        }
    }

    /**
     * A parse failure shows a toast and leaves that field at its previous value.
     */
    @Override
    public void onHttpClientResponse(int requestCode, JSONObject data)
    {
        switch (requestCode)
        {
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                break;
            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                try
                {
                    mChoices = mTestGuruAPI.parseQuestionDetails(data);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_TEST_CHOICES: " + e.getMessage());
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:
                try
                {
                    mTemplates = mTestGuruAPI.parseQuestionTemplates(data);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_QUESTION_TEMPLATES: " + e.getMessage());
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL:
                try
                {
                    mDiffLevels = mTestGuruAPI.parseQuestionProfLevels(data);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_QUESTION_PROF_LEVELS: " + e.getMessage());
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
                try
                {
                    mLearnSkills = mTestGuruAPI.parseQuestionLearnSkill(data);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_QUESTION_LEARNING_SKILLS: " + e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.POST_QUESTION_FILTERED:
                Log.d("TEST", "onHttpClientResponse POST_QUESTION_FILTERED data = " + data.toString());
                try
                {
                    mQuestionsFiltered = new FilteredQuestions();
                    mQuestionsFiltered = mTestGuruAPI.parseFilteredQuestions(data);
                    // The header shows the server's total item count, not the size of this page.
                    updateQuestionCount(mQuestionsFiltered.getTotal_items());

                    // check if this is to reload a page with clicking the load more button
                    if (hasLoadMore)
                    {
                        mQuestions.addAll(mQuestionsFiltered.getItems());
                    } else
                    {
                        mQuestions = mQuestionsFiltered.getItems();
                    }

                    // if there are more pages to load
                    if (mQuestionsFiltered.getTotal_pages() > mQuestionsFiltered.getCurrent())
                    {
                        hasLoadMore = true;
                        btnLoadMore.setVisibility(View.VISIBLE);
                    } else
                    {
                        hasLoadMore = false;
                        btnLoadMore.setVisibility(View.GONE);
                    }

                    Log.d("TEST", "onHttpClientResponse mQuestionsFiltered.getItems().size() = " + mQuestionsFiltered.getItems().size());
                    Log.d("TEST", "onHttpClientResponse mQuestionsFiltered.getCurrent() = " + mQuestionsFiltered.getCurrent());
                    Log.d("TEST", "onHttpClientResponse mQuestionsFiltered.getTotal_pages() = " + mQuestionsFiltered.getTotal_pages());
                    Log.d("TEST", "onHttpClientResponse mQuestionsFiltered.getTotal_items() = " + mQuestionsFiltered.getTotal_items());
                    Log.d("TEST", "onHttpClientResponse mQuestions.size() = " + mQuestions.size());

                } catch (Exception e)
                {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_TEST_CHOICES: " + e.getMessage());
                }
                break;
        }
    }

    /**
     * Runs after each response. Here the parsed data is pushed into the UI and the filter handler.
     */
    @Override
    public void onAfterExecute(int requestCode)
    {
        switch (requestCode)
        {
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showDialog(mContext, getString(R.string.label_question_delete), getString(R.string.label_question_success_delete));
                // After a delete, the question list is requested again for the teacher.
                mTestGuruAPI.getQuestionList(mTeacherID);
                break;

            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                VibeGUIUtility.hideProgressDialog(mContext);
                // The preview is refreshed with the new choices before it is shown.
                mDialog.updateDialogView();
                showQuestionPreviewDialog();
                break;
            case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:
                mHomeCallback.onLoadingFinished();
                //pass the question templates to the filter handler
                mFilterHandler.setQuestionTemplate(mTemplates);
                break;

            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL:
                mHomeCallback.onLoadingFinished();
                //pass the difficulty levels to the filter handler
                mFilterHandler.setDifficultyLevels(mDiffLevels);
                break;

            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
                mHomeCallback.onLoadingFinished();
                //pass the learning skills to the filter handler
                mFilterHandler.setLearningSkills(mLearnSkills);
                break;

            case VsmartTestGuruAPI.POST_QUESTION_FILTERED:
                mHomeCallback.onLoadingFinished();
                // Update flag of selected to assign question
                for (QuestionModel questionModel : mQuestions)
                {
                    if (selectedQuestionIDs.contains(questionModel.getId()))
                    {
                        questionModel.setSelected(true);
                    }
                }

                mQuestionsAdapter.setQuestionList(mQuestions);
                // Shows the empty-state UI when the response held no questions.
                setQuestionListVisibility(mQuestions.size() == 0);
                btnSort.setEnabled(true);
                btnFilter.setEnabled(true);
                break;
        }
    }

    /**
     * bool means "list is empty": true shows the empty-state image and text, and false shows the
     * list. The content container is made visible either way.
     */
    private void setQuestionListVisibility(boolean bool)
    {
        mContentParent.setVisibility(View.VISIBLE);
        Log.d("TEST", "--- question list is empty: " + bool);
        if (bool)
        {   // List is empty - show empty list UI
            mListView.setVisibility(View.GONE);
            mtUIParent.setVisibility(View.VISIBLE);
            mtUIImage.setVisibility(View.VISIBLE);
            mtUIText.setVisibility(View.VISIBLE);
        } else
        {   // List is not empty - hide empty list UI
            mListView.setVisibility(View.VISIBLE);
            mtUIParent.setVisibility(View.GONE);
            mtUIImage.setVisibility(View.GONE);
            mtUIText.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the preview the current list and the question ID, then shows it.
     */
    public void showPreviewQuestion(int id)
    {
        mDialog.updateData(mQuestions, id);
        mDialog.showDialog();
    }

    /**
     * Sizes the preview to 90% by 80% of the display, e.g. 972 x 1536 on 1080 x 1920, and shows it
     * only if it is not already showing.
     */
    private void showQuestionPreviewDialog()
    {
        Window window = mDialog.getWindow();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = (int) (size.x * 0.9);
        int height = (int) (size.y * 0.8);

        window.setLayout(width, height);
        if (!mDialog.isShowing())
        {
            mDialog.show();
        }
    }

    /**
     * Plural label only above 1, so 0 and 1 both use the singular label, e.g. "(0)".
     */
    private void updateQuestionCount(int totalItems)
    {
        hCount.setText((totalItems > 1 ? mContext.getString(R.string.label_questions) : mContext.getString(R.string.label_question)) + " (" + totalItems + ")");
    }

    /**
     * The preview and add-question callbacks below are required by the implemented interfaces and
     * take no action in this dialog.
     */
    @Override
    public void editItem(int id)
    {

    }

    @Override
    public void saveDeleteItem()
    {

    }

    @Override
    public void previousItem()
    {

    }

    @Override
    public void nextItem()
    {

    }

    @Override
    public void closeDialog()
    {

    }

    @Override
    public void createNewQuestion(QuestionTemplate question, int points)
    {
        Bundle args = new Bundle();
        args.putParcelable("question_type", question);
        args.putInt("question_count", points);
    }

    @Override
    public void onEmptyList(boolean empty)
    {

    }

    /**
     * Starts a new result set from page 1 with an emptied list. The request reads the filter data
     * from mFilterHandler, not from the parameter. Offline, only a toast is shown.
     */
    @Override
    public void onApplyFilter(JSONObject filterData)
    {
        if (VibeConnectionUtility.isOnline(mContext))
        {
            updateFilterSortButtonUI();
            mQuestions = new ArrayList<QuestionModel>();
            //set first page for new filter
            mFilterHandler.setCurrentPage(1);
            callAPIGetQuestions();
            Log.d("TEST", "postQuestionFiltered data " + mFilterHandler.getFilterData().toString());
        } else
        {
            ToastHandler.ShowToast(mContext, "Please connect to internet.");
        }

    }

    /**
     * The sorted flag is true when a sort string exists or oldest order is chosen. For example, an
     * empty sort string with newest order leaves the icon grey. The final updateFilterSortButtonUI
     * call runs after setSorted, so the icon always shows the new flag.
     */
    @Override
    public void onSort(ArrayList<SortItem> sortItems, boolean isOldestOrder)
    {
        if (VibeConnectionUtility.isOnline(mContext))
        {
            updateFilterSortButtonUI();
            mQuestions = new ArrayList<QuestionModel>();
            //set first page for new filter
            mFilterHandler.setCurrentPage(1);
            mFilterHandler.setSorted(!mFilterHandler.getSortString().isEmpty() || mFilterHandler.isOldestOrder());
            callAPIGetQuestions();
            Log.d("TEST", "postGetAvailableQuestions data " + mFilterHandler.getFilterData().toString());
        } else
        {
            ToastHandler.ShowToast(mContext, "Please connect to internet.");
        }
        updateFilterSortButtonUI();
    }

    @Override
    public void onCancelDrawer()
    {

    }

    /**
     * Blue sort and coloured filter icons mark an active sort or filter. Grey icons mean none is
     * active.
     */
    private void updateFilterSortButtonUI()
    {
        btnSort.setBackgroundResource(mFilterHandler.isSorted() ? R.drawable.test_guruv2_test_sort_blue : R.drawable.test_guruv2_test_sort_grey2);
        btnFilter.setBackgroundResource(mFilterHandler.isFiltered() ? R.drawable.filter_42px : R.drawable.filter_42px_grey);
    }

    /**
     * Receives the selected models and the full ID list. The IDs can include preselected questions
     * that have no model in the first list.
     */
    public interface TestAssignQuestionListListener {
        void onAssignClicked(ArrayList<QuestionModel> mQuestionsToAssign, ArrayList<Integer> selectedIDs);
    }
}
