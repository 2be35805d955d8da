/*
 * Shows a teacher's tests in a list, with an empty-state panel and a create button when there are
 * none, plus header buttons that open filter and sort drawers. onCreateView inflates the layout,
 * then runs setupData, setupViews and startAPICalls in that order. The API object reports each
 * request back through onBeforeExecute, onHttpClientResponse, onAfterExecute or
 * onHttpClientErrorException, keyed by request code. Option lists go straight into the filter
 * handler, while the parsed test list is held in mTestList and handed to the adapter only in
 * onAfterExecute. The adapter calls back into showDelete and startEditTestFragment, and a
 * confirmed delete re-requests the list so the rows and header count refresh.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.SortItem;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionProperty;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestFilterHandler;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Acts as its own HTTP callback, click listener, add-question dialog listener and filter-drawer
 * listener, so every response and click lands in the switch statements below.
 */
public class TestGuruTestList2 extends VSmartModule implements HttpClientInterface,
        View.OnClickListener, TestGuruAddQuestionDialog.AddQuestionDialogInterface,
        TestFilterHandler.TestFilterListener {

    public static String Tag = "TestGuruTestList2_tag";
    public static final String KEY = "TestGuruTestList2_key";

    private Button hBack, hFilter, hSort;
    private TextView hTitle;

    private ListView mListView;
    private TestGuruTestListAdapter2 mTestAdapter;

    /**
     * Most recent list from the server; each GET_TEST_LIST reply swaps in a new list object rather
     * than filling this one, so the adapter must be handed the new reference again.
     */
    private ArrayList<VSmartTestGuruTestList> mTestList;

    /**
     * Numeric form of the profile user ID; sent with every test-list request.
     */
    private int mTeacherID;

    private VsmartTestGuruAPI mTestGuruAPI;
    private TestFilterHandler mFilterHandler;

    /**
     * Header title without the count; updateHeaderTitle appends the count to it.
     */
    private String hTitleText;

    /**
     * Parent of the list and the empty-state views; setTestListVisibility makes it visible.
     */
    private RelativeLayout mContentParent;
    /**
     * Empty-state panel shown instead of the list when no tests are loaded.
     */
    private LinearLayout mtUIParent;
    private ImageView mtUIImage;
    private TextView mtUIText;

    //button to *create new* test
    private Button mtUICreateBtn;

    /**
     * Configured in setupViews and dismissed in onPause if it is showing.
     */
    private Dialog previewDialog;
    /**
     * Holds the most recent delete confirmation so onPause can dismiss it.
     */
    private VibeDialog deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The three setup steps must run in this order: setupData hands the inflated view to
        // TestFilterHandler, setupViews attaches the adapter built in setupData, and startAPICalls
        // comes last because its replies update the views found in setupViews.
        try {
            view = inflater.inflate(R.layout.test_guru_frag_test_list2, container,
                    false);

            setupData(savedInstanceState);
            setupViews();
            startAPICalls();

            Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().SUCCESS");

        } catch (Exception e) {
            Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().ERROR");
            e.printStackTrace();

            // Keeps only the text after the last dot of the exception string, e.g.
            // java.lang.NullPointerException becomes NullPointerException for the toast.
            String[] array = e.toString().split("\\.");
            String error = array[array.length-1];

            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: "+error+"]");
            // Any failure during setup closes the screen instead of leaving a half-built view.
            mHomeCallback.goBack();

        }

        return view;
    }

    @Override
    public void onPause() {
        // Dismisses a delete confirmation or preview still on screen, so neither stays up while
        // the fragment is paused.
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }

        if(previewDialog != null) {
            if (previewDialog.isShowing()) {
                previewDialog.dismiss();
            }
        }

        super.onPause();
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Integer.parseInt throws NumberFormatException for a non-numeric user ID; that exception
        // reaches the catch in onCreateView, which shows a toast and goes back.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        mTestList = new ArrayList<>();
        // The adapter starts with this empty list; later lists reach it only through setTestList.
        mTestAdapter = new TestGuruTestListAdapter2(this, mContext, mTestList);

        // Filter option lists start empty and are replaced by the setters called in
        // onHttpClientResponse once each reply is parsed.
        ArrayList<TextAndID> testCategories = new ArrayList<>();
        ArrayList<TextAndID> testTypes = new ArrayList<>();
        ArrayList<TextAndID> testResultTypes = new ArrayList<>();
        ArrayList<TestGuruQuestionProperty> difficultyLevels = new ArrayList<>();
        ArrayList<TestGuruQuestionProperty> learningSkills = new ArrayList<>();
        ArrayList<SortItem> sortItems = new ArrayList<>();
        // Sort choices are fixed here rather than fetched: graded and non-graded, with IDs 0 and
        // 1.
        sortItems.add(new SortItem(0, "Graded", 0));
        sortItems.add(new SortItem(1, "Non Graded", 0));

        // Uses the inflated view field, so it needs onCreateView to have inflated the layout
        // first.
        mFilterHandler = new TestFilterHandler(view, mContext, this,
                testCategories, testTypes, testResultTypes, difficultyLevels,
                learningSkills, sortItems);
    }

    @Override
    protected void setupViews() {
        hBack = (Button) view.findViewById(R.id.header_back);
        hFilter = (Button) view.findViewById(R.id.header_btn1);
        hSort = (Button) view.findViewById(R.id.header_btn2);
        hTitle = (TextView) view.findViewById(R.id.header_title);

        hBack.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hFilter.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hSort.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

        hBack.setOnClickListener(this);
        hFilter.setOnClickListener(this);
        hSort.setOnClickListener(this);

        hBack.setText(mContext.getString(R.string.module_dashboard));
        hFilter.setText(mContext.getString(R.string.button_filter));
        hSort.setText(mContext.getString(R.string.button_sort));

        // Bundle.getInt returns 0 for a missing key, so a missing item_id gives the all-tests
        // title; folder_item_count sets the count shown until the list arrives.
        if (getArguments() != null) {
            int type = getArguments().getInt("item_id");
            hTitleText = getTitle(type);
            updateHeaderTitle(getArguments().getInt("folder_item_count"));
        }

        mContentParent = (RelativeLayout) view.findViewById(R.id.content_parent);

        mtUIParent = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
        mtUIImage = (ImageView) view.findViewById(R.id.empty_ui_image);
        mtUIText = (TextView) view.findViewById(R.id.empty_ui_text);
        mtUICreateBtn = (Button) view.findViewById(R.id.empty_ui_create_button);

        mtUIText.setText(getString(R.string.label_no_tests_yet));

        mtUIText.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mtUICreateBtn.setTypeface(VibeFont.getBoldTypeFace(mContext));

        mtUICreateBtn.setOnClickListener(this);

        mListView = (ListView) view.findViewById(R.id.list_view_tests);
        mListView.setAdapter(mTestAdapter);

        // Starts with the still-empty list view showing rather than the empty-state panel, until
        // the first list reply decides.
        setTestListVisibility(false);

        // Removes the title bar and makes the window background transparent.
        previewDialog = new Dialog(mContext);
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {

        // header_btn1 and header_btn2 are the filter and sort buttons found in setupViews; each
        // toggles its own drawer in the filter handler.
        switch (view.getId()) {

            case R.id.header_back:
                mHomeCallback.goBack();
                break;

            case R.id.header_btn1:
                mFilterHandler.toggleFilterDrawer();
                break;

            case R.id.header_btn2:
                mFilterHandler.toggleSortDrawer();
                break;

            case R.id.empty_ui_create_button:
                //remove previous fragment from backstack
                getFragmentManager().popBackStack();

                //start new
                startNewFragment(new TestGuruTestCreate2(), null);
                break;
        }
    }

    //======== API CALLS

    private void startAPICalls() {
        // This fragment is the callback for every request, so each reply comes back into the
        // handlers below by request code.
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);

        // Six requests are sent back to back; each reply is handled on its own, so none depends on
        // another arriving first.
        mTestGuruAPI.getTestList(mTeacherID);
        mTestGuruAPI.getTestCategories();
        mTestGuruAPI.getQuestionProficiencyLevel();
        mTestGuruAPI.getQuestionLearningSkill();
        mTestGuruAPI.getTestTypes();
        mTestGuruAPI.getTestResultTypes();
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        switch (requestCode) {
            // Each option case follows one pattern: parse the reply and hand the list to the
            // filter handler; on a JSONException the setter is skipped, the handler keeps its
            // previous list, and the message is toasted and logged.
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // difficulty levels

                try {
                    ArrayList<TestGuruQuestionProperty> qProfLevels = new ArrayList<>();
                    qProfLevels = mTestGuruAPI.parseQuestionProfLevels(response);

                    mFilterHandler.setDifficultyLevels(qProfLevels);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_DIFFICULTY_LEVELS: "+e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // learning skills

                try {
                    ArrayList<TestGuruQuestionProperty> qLearnSkill = new ArrayList<>();
                    qLearnSkill = mTestGuruAPI.parseQuestionLearnSkill(response);

                    mFilterHandler.setLearningSkills(qLearnSkill);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_LEARNING SKILLS: "+e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // test categories

                try {
                    ArrayList<TextAndID> testCategories = new ArrayList<>();
                    testCategories = mTestGuruAPI.parseOptions(response);

                    mFilterHandler.setTestCategories(testCategories);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_CATEGORIES: "+e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_TYPES: // test types

                try {
                    ArrayList<TextAndID> testTypes = new ArrayList<>();
                    testTypes = mTestGuruAPI.parseOptions(response);

                    mFilterHandler.setTestTypes(testTypes);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_TYPES: "+e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES: // test result types

                try {
                    Log.d("ELDRIN", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_RESULT_TYPES ");
                    ArrayList<TextAndID> testResultTypes = new ArrayList<>();
                    testResultTypes = mTestGuruAPI.parseOptions(response);

                    mFilterHandler.setResultTypes(testResultTypes);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_RESULT_TYPES "+e.getMessage());
                }
                break;

            // Only stores the parsed list; the adapter and header count are updated for this code
            // in onAfterExecute. If parsing fails, mTestList keeps whatever list it held before.
            case VsmartTestGuruAPI.GET_TEST_LIST: // test list

                try {
                    mTestList = mTestGuruAPI.parseTestList(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_LIST: "+e.getMessage());
                }
                break;

            case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
                // Success is judged by the text SUCCESS appearing anywhere in the reply's JSON
                // string; on success the list is fetched again, so the deleted row disappears and
                // the count drops through the GET_TEST_LIST path.
                if (response.toString().contains("SUCCESS")) {
                    VibeGUIUtility.showToast(mContext, getString(R.string
                            .label_success_in_deleting));

                    mTestGuruAPI.getTestList(mTeacherID);
                } else {
                    VibeGUIUtility.showToast(mContext, getString(R.string
                            .label_failed_in_deleting));
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        switch (requestCode) {
            // Replaces the list with an empty one, so the next time it is pushed to the adapter
            // the empty-state panel shows and the header count reads 0.
            case VsmartTestGuruAPI.GET_TEST_LIST: // test list
                mTestList = new ArrayList<VSmartTestGuruTestList>();
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException GET_QUESTION_LIST: "+e.getMessage());
                break;

            case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
                // Stops the loading indicator started in onBeforeExecute for the delete request.
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        // Every request code sent by this screen starts the shared loading indicator.
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // difficulty levels
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // learning skills
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.GET_TEST_LIST: // test list
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // test categories
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES: // test result types
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.GET_TEST_TYPES: // test types
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
                mHomeCallback.onLoadingStart();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        // Only learning-skill, test-list and delete requests stop the indicator here.
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // learning skills
                //stop loading indicator
                mHomeCallback.onLoadingFinished();
                break;

            // Pushes the parsed list to the adapter and sizes the header from it; e.g. 3 tests
            // give the base title plus " (3) " and the list view, while 0 tests give " (0) " and
            // the empty-state panel with its create button.
            case VsmartTestGuruAPI.GET_TEST_LIST: // test list
                //stop loading indicator
                mHomeCallback.onLoadingFinished();

                //set test list to adapter
                mTestAdapter.setTestList(mTestList);

                //show/hide empty test text
                updateHeaderTitle(mTestList.size());
                setTestListVisibility(mTestList.size() == 0);
                break;

            case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
                //stop loading indicator
                mHomeCallback.onLoadingFinished();
                break;

            default:
                break;
        }
    }


    //================= TEST LIST

    private void setTestListVisibility(boolean isListEmpty) {

        // The parent is made visible on every call, whichever branch follows.
        mContentParent.setVisibility(View.VISIBLE);

        Log.d("TEST", "--- question list is empty: "+isListEmpty);
        // After this runs, exactly one of the list view and the empty-state group is visible.
        if (isListEmpty) {
            mListView.setVisibility(View.GONE);
            mtUIParent.setVisibility(View.VISIBLE);
            mtUIImage.setVisibility(View.VISIBLE);
            mtUIText.setVisibility(View.VISIBLE);
            mtUICreateBtn.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mtUIParent.setVisibility(View.GONE);
            mtUIImage.setVisibility(View.GONE);
            mtUIText.setVisibility(View.GONE);
            mtUICreateBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Create a Delete Dialog.
     *
     * @param test The selected test
     */
    public void showDelete(final VSmartTestGuruTestList test) {

        /**
         * Initializing VibeDialog
         *
         */
        final VibeDialog deleteDialog = new VibeDialog(mContext);
        // The local variable shadows the field; storing it in the field lets onPause dismiss this
        // dialog, and only the latest dialog is kept.
        this.deleteDialog = deleteDialog;
        deleteDialog.setTitleText(getResources().getString(
                R.string.button_delete));
        // The message is the resource text followed by the test name in quotes and a question
        // mark.
        deleteDialog.setMessageText(getResources().getString(
                R.string.msg_delete_test)
                + " \"" + test.getName() + "\"?");

        View.OnClickListener negBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        };

        deleteDialog.setNegativeBtn(getResources()
                .getString(R.string.button_no), negBtnClickListener);

        // Yes sends the delete for this test's user and ID with an empty JSON body, then closes
        // the dialog without waiting; the outcome is handled under POST_TEST_DELETE.
        View.OnClickListener posBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //call post
                mTestGuruAPI.postTestDelete(test.getUserID(), new JSONObject(), test.getId());

                deleteDialog.dismiss();

            }
        };
        deleteDialog.setPositiveBtn(getResources()
                .getString(R.string.button_yes), posBtnClickListener);

        deleteDialog.show();
    }

    public void startEditTestFragment(VSmartTestGuruTestList test) {
        // putParcelable requires VSmartTestGuruTestList to be Parcelable; the edit screen receives
        // the test under the key testItem.
        Bundle b = new Bundle();
        b.putParcelable("testItem", test);

        VSmartModule fragment = new TestGuruTestEdit2();
        fragment.setArguments(b);

        startNewFragment(fragment, null);
    }


    //======================== TITLE

    private String getTitle(int typeID) {
        // IDs 1 to 6 pick a grouping title; any other value, including 0 from a missing item_id,
        // falls back to the all-tests title.
        switch (typeID) {
            case 1:
                return mContext.getString(R.string.test_by_tags);

            case 2:
                return mContext.getString(R.string.test_by_type);

            case 3:
                return mContext.getString(R.string.test_by_difficulty_level);

            case 4:
                return mContext.getString(R.string.test_by_learning_skills);

            case 5:
                return mContext.getString(R.string.test_by_category);

            case 6:
                return mContext.getString(R.string.test_by_grade_rating);

            default:
                return mContext.getString(R.string.test_all);
        }
    }

    private void updateHeaderTitle(int val) {

        // Appends the count in parentheses with a trailing space, e.g. 5 becomes the base title
        // plus " (5) ".
        hTitle.setText(hTitleText + " (" + val + ") ");
    }

    /**
     * Updates the colors of the filter and sort buttons in header.
     */
    private void updateFilterSortButtonUI() {

        // Each button turns blue while the handler reports an active sort or filter, and dark gray
        // otherwise.
        hSort.setTextColor(mFilterHandler.isSorted() ?
                mContext.getResources().getColor(R.color.blue) :
                mContext.getResources().getColor(R.color.color_dark_gray));

        hFilter.setTextColor(mFilterHandler.isFiltered() ?
                mContext.getResources().getColor(R.color.blue) :
                mContext.getResources().getColor(R.color.color_dark_gray));
    }


    //========== OTHER INTERFACES ==========//

    @Override
    public void createNewQuestion(QuestionTemplate qTemp, int questionType) {

    }

    @Override
    public void onApplyFilter(JSONObject criteria) {

    }

    @Override
    public void onSort(ArrayList<SortItem> sortItems, boolean sortApplied) {

    }

    @Override
    public void onCancelDrawer() {

    }
}
