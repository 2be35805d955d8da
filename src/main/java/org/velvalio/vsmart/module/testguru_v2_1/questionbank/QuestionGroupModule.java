/*
 * Shows the headers of one filter group as an expandable list loaded page by page from the server,
 * and shows the questions of whichever header is expanded. setupData sends the first header
 * request, and the header response ends in setupExpHeaderData. That method rebuilds the display
 * strings and calls onSort, which hands them to the adapter and re-expands the header whose id is
 * in headerID. Expanding a header fetches its questions, and the response fills mQuestions, the
 * child list adapter and the preview dialog. previousGroupPosition, headerID, headerItem and
 * mQuestions are shared between the listeners and the HTTP callbacks, so the order of these calls
 * matters.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeFullListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruAddQuestionDialog;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_1.VsmartTestGuruAPI;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class QuestionGroupModule extends VSmartModule implements HttpClientInterface, View.OnClickListener, QuestionPreviewDialog.QuestionPreviewDialogInterface, QuestionGroupAdapter.FilterByListener
{
    private int mTeacherID;
    private int courseID, headerID, groupID;
    /**
     * Set to -1 until a group is first expanded, and the expand listener only collapses a previous
     * group once this holds a real position.
     */
    private int previousGroupPosition = -1;

    /**
     * This field is replaced with new list objects rather than kept as one list, so the child
     * adapter and the preview dialog are handed the new list again in the response handler.
     */
    private ArrayList<QuestionModel> mQuestions;
    /**
     * Holds display strings of the form "value (count)". The expand listener reads headerListData
     * at the expanded position, so both lists are sorted together and share index order.
     */
    private List<String> listDataHeader;
    private List<String> listDataHeaderTemp;
    private ArrayList<TextAndID> headerListData;

    private QuestionPreviewDialog mDialog;
    private FilteredQuestions mQuestionsData;
    private VsmartTestGuruAPI mTestGuruAPI;
    private QuestionGroupAdapter mExpListAdapter;
    private QuestionGroupChildAdapter lvChildAdapter;
    private QuestionModel mQuestion;
    /**
     * Holds the latest parsed header page. Until the first response it is an empty model with zero
     * counters, so the load-more check (0 < 0) fails.
     */
    private QuestionHeaderDataModel headerDataWithPagination;
    /**
     * Holds the header of the expanded group. It is reused to reload after a delete and is passed
     * to the see-more screen.
     */
    private TextAndID headerItem;

    private EditText etSearch;
    private ExpandableListView mExpListView;
    private LinearLayout llChild;
    private Button btnHeaderLoadMore;
    private String courseName, packageName, packageImage;

    private int packageTypeId;
    /**
     * Set to true by the load-more button so the next header response is appended instead of
     * replacing the list. Expanding a group resets it.
     */
    private Boolean isLoadMoreHeader = false;

    /**
     * True means ascending order and false means descending. Each click of the sort button flips
     * it before onSort runs.
     */
    private boolean isSort = true;

    /**
     * Receives the choice from the add-question dialog and opens the create module with the chosen
     * template under "question_type" and the count under "question_count".
     */
    private TestGuruAddQuestionDialog.AddQuestionDialogInterface addQuestionInterface = new TestGuruAddQuestionDialog.AddQuestionDialogInterface() {
        @Override
        public void createNewQuestion(QuestionTemplate template, int reaction) {
            Bundle data = new Bundle();
            data.putParcelable("question_type", template);
            data.putInt("question_count", reaction);

            startNewFragment(new QuestionCreateModule(), data);

        }
    };

    private View.OnClickListener onSortClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is flipped before sorting, so the first click after loading (ascending)
            // gives descending order.
            isSort = !isSort;
            onSort();
        }
    };

    /**
     * Keeps the header strings that contain the typed text, ignoring case. For example, "Alg"
     * matches "algebra (4)", and "4" also matches because the count is part of the display string.
     */
    private TextWatcher onSearchListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {

            try {
                List<String> dataSearched = new ArrayList<>();
                // Collapses the open group before the contents change, because filtering shifts
                // group positions.
                mExpListView.collapseGroup(previousGroupPosition);
                // An empty box restores the full header list.
                if (etSearch.length() > 0) {
                    for (int i = 0; i < listDataHeader.size(); i++) {

                        String listSearch = listDataHeader.get(i).toString().trim().toLowerCase(Locale.ENGLISH);
                        String searchValue = cs.toString().toLowerCase(Locale.ENGLISH);

                        if (listSearch.contains(searchValue)) {
                            dataSearched.add(listDataHeader.get(i));
                        }
                    }
                    listDataHeaderTemp = dataSearched;
                    mExpListAdapter.setContents(dataSearched);

                } else {
                    listDataHeaderTemp = listDataHeader;
                    mExpListAdapter.setContents(listDataHeader);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public QuestionGroupModule() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated before setupData because setupData looks up views on this.view.
        super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            this.view = inflater.inflate(R.layout.test_guru_question_list_by_group, container, false);
            setupData(savedInstanceState);
            setupViews();
            return view;
        } catch (Exception e)
        {
            e.printStackTrace();
            // Keeps only the text after the last dot of the exception text. For example,
            // "java.lang.IllegalStateException" becomes "IllegalStateException".
            String[] arr = e.toString().split("\\.");
            String msg = arr[arr.length-1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + msg + "]");
            mHomeCallback.goBack();
            return null;
        }
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // A non-numeric user id throws NumberFormatException here. onCreateView catches it, shows
        // a toast and goes back.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
        listDataHeader = new ArrayList<String>();
        listDataHeaderTemp = new ArrayList<String>();
        headerDataWithPagination = new QuestionHeaderDataModel();
        headerListData = new ArrayList<>();

        TestGuruSharedPreference theGuru = new TestGuruSharedPreference(mContext);
        packageTypeId = theGuru.getTestGuruPackageId();
        // getArguments() must be non-null. getInt gives 0 when "item_id" is missing, and getTitle
        // then falls to its default title.
        groupID = getArguments().getInt("item_id");
        courseID = theGuru.getTestGuruCourseId();
        courseName = theGuru.getTestGuruCourseName();
        packageName = theGuru.getTestGuruPackageName();
        packageImage = theGuru.getTestGuruPackageImageUrl();

        ImageView imvPackageImage = (ImageView) view.findViewById(R.id.imvPackageImg);
        TextView tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);

        Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + packageImage).into(imvPackageImage);

        // Requests page 1 of the headers. The result arrives through the HttpClientInterface
        // callbacks below.
        mTestGuruAPI.getHeadersData(packageTypeId, mTeacherID, groupID, 1, courseID, mProfilePreference.getPaginationSettings());

        mQuestions = new ArrayList<>();

    }

    /**
     * setupLoadMore and setupChildList must run before setupGroupList, because that method adds
     * the load-more button as the list footer and passes llChild to the group adapter.
     */
    @Override
    protected void setupViews() {
        setupHeader();
        setupLoadMore();
        setupChildList();
        setupGroupList();
        setupSearch();
        setupEmptyQuestionLayout();


        // The preview dialog starts with the current question list at index 0. showPreviewQuestion
        // later gives it fresh data.
        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this);
    }

    /**
     * Hides the first header button and turns the second one into the sort toggle. The back button
     * is routed to this module's onClick.
     */
    private void setupHeader() {
        RelativeLayout headerBg = (RelativeLayout) view.findViewById(R.id.header_parent);
        headerBg.setBackgroundColor(getResources().getColor(R.color.header_blue));
        Button btnTopRight = (Button) view.findViewById(R.id.header_btn1);
        Button btnTopRight2 = (Button) view.findViewById(R.id.header_btn2);
        btnTopRight.setVisibility(View.INVISIBLE);
        btnTopRight2.setVisibility(View.VISIBLE);
        btnTopRight2.setText(getString(R.string.button_sort));
        btnTopRight2.setOnClickListener(onSortClick);
        Button btnBack = (Button) view.findViewById(R.id.header_back);
        TextView tvTitle = (TextView) view.findViewById(R.id.header_title);

        btnBack.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnTopRight2.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        btnBack.setText("");
        tvTitle.setText(getTitle(groupID));
        btnBack.setOnClickListener(this);
    }

    /**
     * The load-more button is created in code and stays hidden until checkIfHeaderHasLoadMore
     * finds more pages.
     */
    private void setupLoadMore() {
        btnHeaderLoadMore = new Button(mContext);
        btnHeaderLoadMore.setVisibility(View.GONE);

        btnHeaderLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnHeaderLoadMore.setText("Load More");
        btnHeaderLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        btnHeaderLoadMore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnHeaderLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the request so that setupExpHeaderData appends the new
                // page. For example, page 2 of 3 requests page 3, while page 3 of 3 sends nothing.
                isLoadMoreHeader = true;
                if (headerDataWithPagination.getCurrent_page() < headerDataWithPagination.getTotal_pages()) {
                    mTestGuruAPI.getHeadersData(packageTypeId, mTeacherID, groupID, headerDataWithPagination.getCurrent_page() + 1, courseID, mProfilePreference.getPaginationSettings());
                }
            }
        });
    }

    /**
     * When packageTypeId is 1, the empty layout shows a fixed message and hides the create button.
     * For any other package type, the button opens the add-question dialog wired to
     * addQuestionInterface.
     */
    private void setupEmptyQuestionLayout() {
        TextView empty_ui_text = (TextView) view.findViewById(R.id.empty_ui_text);
        Button empty_ui_btn = (Button) view.findViewById(R.id.empty_ui_create_button);

        if (packageTypeId == 1) {
            empty_ui_text.setText("No available questions.");
            empty_ui_btn.setVisibility(View.GONE);
        }
        empty_ui_text.setTypeface(VibeFont.getRobotoLightTypeFace(mContext), Typeface.ITALIC);
        empty_ui_btn.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        empty_ui_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestGuruAddQuestionDialog addTGQ = new TestGuruAddQuestionDialog(addQuestionInterface, mContext);
            }
        });

    }

    private void setupSearch() {
        etSearch = (EditText) view.findViewById(R.id.search_input_box);
        etSearch.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etSearch.addTextChangedListener(onSearchListener);
        etSearch.setVisibility(View.GONE);
    }

    /**
     * Sorts the display strings and the header entries in the same direction, ignoring case. For
     * example, "algebra" comes before "Biology" in ascending order, whereas a case-sensitive
     * compare would put "Biology" first because 'B' < 'a'.
     */
    private void onSort() {

        if (isSort) {
            Collections.sort(listDataHeader, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });

            Collections.sort(headerListData, new Comparator<TextAndID>() {
                @Override
                public int compare(TextAndID o1, TextAndID o2) {
                    return o1.getValue().compareToIgnoreCase(o2.getValue());
                }
            });
        } else {
            Collections.sort(listDataHeader, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o2.compareToIgnoreCase(o1);
                }
            });

            Collections.sort(headerListData, new Comparator<TextAndID>() {
                @Override
                public int compare(TextAndID o1, TextAndID o2) {
                    return o2.getValue().compareToIgnoreCase(o1.getValue());
                }
            });
        }
        // Passes the current listDataHeader object, which setupExpHeaderData may have replaced
        // since the adapter was built.
        mExpListAdapter.setContents(listDataHeader);

        // Re-expands the header that was open before the reorder by matching its id. If that group
        // was not already expanded, this fires the expand listener, which reloads its questions.
        // While headerID is still 0, only a header with id 0 would match.
        for (int i = 0; i < headerListData.size(); i++) {
            if (headerListData.get(i).getId() == headerID) {
                mExpListView.expandGroup(i);
            }
        }
    }

    /**
     * Only one group is open at a time. Each expansion clears the adapter's child view, collapses
     * the group that was open before, records the new position, and requests page 1 of that
     * header's questions.
     */
    private void setupGroupList() {

        mExpListView = (ExpandableListView) view.findViewById(R.id.exp_list);
        mExpListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                mExpListAdapter.removeChildView();
                // Resets the flag so a later header refresh, such as the one after a delete,
                // replaces the header list instead of appending to it.
                isLoadMoreHeader = false;
                if (previousGroupPosition != -1) {
                    if (groupPosition != previousGroupPosition) {
                        mExpListView.collapseGroup(previousGroupPosition);
                    }
                }
                previousGroupPosition = groupPosition;

                headerItem = headerListData.get(groupPosition);
                headerID = headerItem.getId();
                // A new list is created here, and the question response handler replaces it with
                // the parsed items.
                mQuestions = new ArrayList<QuestionModel>();
                mTestGuruAPI.getQuestionsByHeaderID(packageTypeId, mTeacherID, groupID, headerID, 1, courseID, 10, headerItem.getValue());

            }
        });

        // The adapter receives the list object that exists now. Later header loads reach it
        // through setContents in onSort.
        mExpListAdapter = new QuestionGroupAdapter(this, mContext, listDataHeader, llChild);
        // The footer is added before setAdapter, so the list is built with the load-more button
        // below the last header.
        mExpListView.addFooterView(btnHeaderLoadMore);
        mExpListView.setAdapter(mExpListAdapter);
    }

    /**
     * The child layout is inflated once without a parent and reused for every expanded header. The
     * question response passes it to the group adapter through updateChildLayout.
     */
    private void setupChildList() {
        llChild = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_child, null);
        VibeFullListView lvChild = (VibeFullListView) llChild.findViewById(R.id.lv);

        lvChildAdapter = new QuestionGroupChildAdapter(this, mContext, mQuestions);

        lvChild.setAdapter(lvChildAdapter);
    }

    /**
     * Question and header requests start the host's loading indicator, and a delete shows a
     * progress dialog. Other request ids do nothing here.
     */
    @Override
    public void onBeforeExecute(int requestId)
    {
        switch(requestId){
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.GET_TAGS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_QUESTION_TYPES_BY_USER_ID:
            case VsmartTestGuruAPI.GET_DIFFICULTY_LEVELS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_LEARNING_SKILLS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_USER_ID:
                mHomeCallback.onLoadingStart();
                break;
           //For Deleting Questions
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestId, JSONObject jsonObject)
    {
        switch (requestId) {
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
              try
                {
                    mQuestionsData = mTestGuruAPI.parseFilteredQuestions(jsonObject);
                    // Finds the on-screen row of the expanded group by converting its flat
                    // position to an index among the visible children. For example, flat position
                    // 5 with first visible position 3 gives getChildAt(2). When that row is
                    // scrolled off, v is null and the see-more state is left as it was.
                    int flatPosition = mExpListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(previousGroupPosition));
                    View v = mExpListView.getChildAt(flatPosition - mExpListView.getFirstVisiblePosition());
                    if (v != null) {
                        TextView btnSeeMore = (TextView) v.findViewById(R.id.tvSeeMore);
                        if (btnSeeMore != null) {
                            btnSeeMore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
                            btnSeeMore.setVisibility(View.GONE);
                            // Shows see-more only while pages remain, for example on page 1 of 3.
                            if (mQuestionsData.getCurrent() < mQuestionsData.getTotal_pages()) {
                                btnSeeMore.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // clear() empties the list object that the adapter and dialog were last given.
                    // The field then points at the parsed items, which are handed to both below.
                    mQuestions.clear();
                    mQuestions = mQuestionsData.getItems();
                    Log.d("TEST", "POST_GET_QUESTIONS_BY_TAG_ID mQuestions.size(): " + mQuestions.size());
                    lvChildAdapter.setQuestionList(mQuestions);
                    VibeFullListView lvChild = (VibeFullListView) llChild.findViewById(R.id.lv);
                    // Setting the adapter again makes the child list redraw with the new questions
                    // before the layout is handed to the group adapter.
                    lvChild.setAdapter(lvChildAdapter);
                    mDialog.setQuestions(mQuestions);
                    mExpListAdapter.updateChildLayout(llChild);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // On a parse failure the loading indicator is ended here.
                    mHomeCallback.onLoadingFinished();
                }
                break;

            case VsmartTestGuruAPI.GET_TAGS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_QUESTION_TYPES_BY_USER_ID:
            case VsmartTestGuruAPI.GET_DIFFICULTY_LEVELS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_LEARNING_SKILLS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_USER_ID:
                try
                {
                    // If parsing fails, the previous page model stays in place, and the load-more
                    // check below runs on it.
                    headerDataWithPagination = mTestGuruAPI.parseHeadersData(jsonObject, groupID);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                checkIfHeaderHasLoadMore();
                break;
        }
    }

    /**
     * Only header request errors end the loading indicator here.
     */
    @Override
    public void onHttpClientErrorException(int requestId, Exception e)
    {
        switch(requestId){
            case VsmartTestGuruAPI.GET_TAGS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_QUESTION_TYPES_BY_USER_ID:
            case VsmartTestGuruAPI.GET_DIFFICULTY_LEVELS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_LEARNING_SKILLS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_USER_ID:
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestId)
    {
        switch (requestId){
            case VsmartTestGuruAPI.GET_TAGS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_QUESTION_TYPES_BY_USER_ID:
            case VsmartTestGuruAPI.GET_DIFFICULTY_LEVELS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_LEARNING_SKILLS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_USER_ID:
                mHomeCallback.onLoadingFinished();

                LinearLayout loadingParent = (LinearLayout) view.findViewById(R.id.loading_layout);
                LinearLayout emptyParent = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
                // No header items shows the empty layout. Otherwise the loading layout is hidden
                // and the expandable list is rebuilt from the parsed page.
                if (headerDataWithPagination.getTotal_items() <= 0)
                    emptyParent.setVisibility(View.VISIBLE);
                else {
                    loadingParent.setVisibility(View.GONE);
                    setupExpHeaderData();

                }
                break;


            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                mHomeCallback.onLoadingFinished();
                break;
            // After a delete, if the current list held more than one question, page 1 of the same
            // header is reloaded. Otherwise the header list is reloaded from page 1, because
            // deleting the last question may leave that header empty.
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showDialog(mContext, getString(R.string.label_question_delete), getString(R.string.label_question_success_delete));
                if (mQuestions.size() > 1)
                {
                    mQuestions = new ArrayList<>();
                    mTestGuruAPI.getQuestionsByHeaderID(packageTypeId, mTeacherID, groupID, headerID, 1, courseID, 10, headerItem.getValue());
                } else
                {
                    mTestGuruAPI.getHeadersData(packageTypeId, mTeacherID, groupID, 1, courseID, mProfilePreference.getPaginationSettings());
                }
                break;
        }
    }


    /**
     * The button is visible only while the current page is below the total, for example on page 1
     * of 2 but not on page 2 of 2.
     */
    private void checkIfHeaderHasLoadMore() {
        if (headerDataWithPagination.getCurrent_page() < headerDataWithPagination.getTotal_pages()) {
            btnHeaderLoadMore.setVisibility(View.VISIBLE);
        } else {
            btnHeaderLoadMore.setVisibility(View.GONE);
        }

    }


    /**
     * On load-more, the new page's entries are appended to headerListData. Otherwise
     * headerListData becomes the page's own list. In both cases listDataHeader is rebuilt from
     * scratch over every loaded header, so its indexes line up with headerListData again.
     */
    private void setupExpHeaderData() {
        if(isLoadMoreHeader){
            listDataHeader = new ArrayList<String>();
            headerListData.addAll(headerDataWithPagination.getHeaderData());
            Log.d("TEST", "setupExpHeaderData headerListData.size(): " + headerListData.size());
        }else{
            listDataHeader = new ArrayList<String>();
            headerListData = new ArrayList<TextAndID>();
            headerListData =  headerDataWithPagination.getHeaderData();
            Log.d("TEST", "setupExpHeaderData headerListData.size(): " + headerListData.size());
        }

        for (int i = 0; i < headerListData.size(); i++) {
            TextAndID headerData = headerListData.get(i);
            listDataHeader.add(headerData.getValue() + " (" + headerData.getItemCount() + ")");
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.header_title);
        // The title counts the headers loaded so far, for example "Filter by Tags (12)", rather
        // than the server's total.
        tvTitle.setText(getTitle(groupID) + " (" + headerListData.size() + ")");
        Log.d("TEST", "listDataHeader.size() : " + listDataHeader.size());

        // Sorting last re-applies the current direction to the rebuilt lists and re-expands the
        // open header.
        onSort();
    }

    /**
     * Group ids 1 to 5 map to fixed titles. Any other id, including 0 from a missing argument,
     * uses the default string.
     */
    private String getTitle(int fragID) {
        switch (fragID) {
            case 1:
                return "Filter by Tags";
            case 2:
                return "Filter by Question Type";
            case 3:
                return mContext.getString(R.string.question_by_difficulty_level);
            case 4:
                return "Filter by Learning Skill";
            case 5:
                return mContext.getString(R.string.question_by_learning_competency);
            default:
                return mContext.getString(R.string.question_all);
        }
    }

    /**
     * The back button is the only view given this listener in the shown code.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.header_back:
                mHomeCallback.goBack();
                break;
        }
    }

    /**
     * Gives the dialog the whole current list and the tapped position, then sizes and shows it.
     */
    public void showPreviewQuestion(QuestionModel item, int position) {
        mQuestion = item;

        mDialog.updateData(mQuestions, position);
        showQuestionPreviewDialog();
    }

    private void showQuestionPreviewDialog() {
        Window window = mDialog.getWindow();

        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Sizes the dialog to 90% of the display width and 80% of its height. For example, a
        // 1200x800 display gives 1080x640.
        int targetWidth = (int) (width * 0.9);
        int targetHeight = (int) (height * 0.8);
        window.setLayout(targetWidth, targetHeight);

        // When the dialog is already showing, it is only resized and keeps the data set just
        // before.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * These preview-dialog callbacks take no action in this module.
     */
    @Override
    public void closeDialog() {

    }

    @Override
    public void nextItem() {

    }

    @Override
    public void previousItem() {

    }

    @Override
    public void saveDeleteItem() {

    }

    @Override
    public void editItem(int poisition) {
        // The position indexes mQuestions, the list last set by the question response. An index
        // outside it throws.
        QuestionModel qModel = mQuestions.get(poisition);
        startEditQuestionFragment(qModel);
    }

    /**
     * Wraps the single question in a list under "question_item" for the create module.
     */
    public void startEditQuestionFragment(QuestionModel questionItem) {
        Bundle data = new Bundle();
        ArrayList<QuestionModel> qList = new ArrayList<>();
        qList.add(questionItem);

        data.putParcelableArrayList("question_item", qList);

        startNewFragment(new QuestionCreateModule(), data);
    }

    /**
     * Asks for confirmation first. Yes posts the delete with the question's user id, an empty JSON
     * body and the question id, and the outcome is handled under POST_QUESTION_DELETE in the
     * callbacks.
     */
    public void showDeleteQuestion(final QuestionModel questionItem)
    {
        final VibeDialog deleteDialog = new VibeDialog(mContext);
        deleteDialog.setTitleText(getResources().getString(R.string.button_delete));
        deleteDialog.setMessageText(getResources().getString(R.string.msg_delete_question));
        deleteDialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTestGuruAPI.postQuestionDelete(questionItem.getUserID(), new JSONObject(), questionItem.getId());
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Passes the header of the expanded group, which is null if no group has been expanded yet,
     * together with the group id.
     */
    @Override
    public void onSeeMoreClicked() {
        Bundle data = new Bundle();
        data.putParcelable("headerItem", headerItem);
        data.putInt("groupID", groupID);

        startNewFragment(new QuestionSeeMoreModule(), data);
    }
}
