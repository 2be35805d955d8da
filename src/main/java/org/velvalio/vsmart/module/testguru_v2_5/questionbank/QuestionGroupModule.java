/*
 * Lists the headers of one filter group (tags, question types, difficulty levels, learning skills
 * or competency codes, chosen by groupID) for the stored package and course, and shows the
 * questions of whichever header the user expands. setupData asks VsmartTestGuruAPI for the first
 * page of headers, and setupViews builds the widgets and adapters that the response handlers later
 * fill. Every reply comes back through onBeforeExecute, onHttpClientResponse,
 * onHttpClientErrorException and onAfterExecute, which act on the request id. Header pages go into
 * headerDataWithPagination and are turned into labels by setupExpHeaderData and onSort. Expanding
 * a group fetches that header's questions into mQuestions, which the child adapter and the preview
 * dialog share.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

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
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruAddQuestionDialog;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruFolderItem;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.VsmartTestGuruAPI;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as the HTTP callback for every VsmartTestGuruAPI request it issues, and handles the back
 * button, the preview dialog callbacks and the group adapter's "see more" callback.
 */
public class QuestionGroupModule extends VSmartModule implements HttpClientInterface, View.OnClickListener, QuestionPreviewDialog.QuestionPreviewDialogInterface, QuestionGroupAdapter.FilterByListener {
    private ExpandableListView mExpListView;
    /**
     * Display labels of the form "value (count)", one for each entry of headerListData and kept in
     * the same order, because a group position is used to index headerListData.
     */
    private List<String> listDataHeader;
    private List<String> listDataHeaderTemp;
    private VsmartTestGuruAPI mTestGuruAPI;
    private QuestionGroupAdapter mExpListAdapter;
    private LinearLayout llChild;
    private QuestionGroupChildAdapter lvChildAdapter;
    /**
     * Id of the header that is currently expanded; onSort uses it to re-expand that group, and a
     * delete uses it to reload that header's questions.
     */
    private int headerID;
    private int packageTypeId;
    private int mTeacherID;
    private EditText etSearch;
    private int courseID;
    private String courseName;
    private int groupID;
    private String packageName;
    private String packageImage;
    /**
     * -1 means no group has been expanded yet, so there is nothing to collapse.
     */
    private int previousGroupPosition = -1;
    private QuestionPreviewDialog mDialog;
    private ArrayList<QuestionModel> mQuestions;
    private FilteredQuestions mQuestionsData;
    private QuestionModel mQuestion;
    /**
     * Last parsed page of headers. The no-argument instance starts with page 0 of 0 pages, so Load
     * More requests nothing until a response arrives.
     */
    private QuestionHeaderDataModel headerDataWithPagination;
    private Button btnHeaderLoadMore;
    /**
     * True means the labels are in ascending order; each sort click flips it before sorting.
     */
    private boolean isSort = true;
    private ArrayList<TextAndID> headerListData;
    private TextAndID headerItem;
    /**
     * True when the pending header response is a Load More page, so setupExpHeaderData appends it
     * instead of replacing the list. Expanding a group resets it.
     */
    private Boolean isLoadMoreHeader = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.test_guru_question_list_by_group, container, false);

            setupData(savedInstanceState);
            setupViews();

            return view;

        } catch (Exception e) {
            e.printStackTrace();
            // Keeps only the text after the last dot of the exception string. For example,
            // "java.lang.NumberFormatException: bad" becomes "NumberFormatException: bad"; if the
            // message itself contains a dot, only its tail is shown.
            String[] ex = e.toString().split("\\.");
            String str = ex[ex.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + str + "]");
            // Leaves the screen and returns no view when setup throws, for example on a
            // non-numeric user id or missing arguments.
            mHomeCallback.goBack();
            return null;
        }
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // The user id is stored as a string; parseInt throws on a non-numeric value, and
        // onCreateView catches that.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
        listDataHeader = new ArrayList<>();
        listDataHeaderTemp= new ArrayList<>();
        headerDataWithPagination = new QuestionHeaderDataModel();
        headerListData = new ArrayList<>();

        TestGuruSharedPreference tgpref  = new TestGuruSharedPreference(mContext);
        packageTypeId = tgpref.getTestGuruPackageId();
        // groupID selects which kind of header is listed and which title getTitle returns.
        groupID = getArguments().getInt("item_id");
        courseID=tgpref.getTestGuruCourseId();
        courseName=tgpref.getTestGuruCourseName();

        packageName=tgpref.getTestGuruPackageName();
        packageImage=tgpref.getTestGuruPackageImageUrl();
        ImageView imgPackage= (ImageView) view.findViewById(R.id.imvPackageImg);

        TextView tvPackageName= (TextView) view.findViewById(R.id.tvPackageName);
        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);
        // The image URL is the domain base URL, a "/", then the stored relative path.
        Picasso.with(mContext)
                .load(VibeConstants.getDomainBaseURL(mContext) +"/"+packageImage)
                .into(imgPackage);


        // Asks for page 1 of the headers. The reply goes to the GET_*_BY_USER_ID cases below.
        mTestGuruAPI.getHeadersData(packageTypeId, mTeacherID, groupID, 1,courseID,mProfilePreference.getPaginationSettings());



        // Created before setupViews, because setupChildList and the preview dialog both receive
        // this list.
        mQuestions=new ArrayList<>();
    }

    @Override
    protected void setupViews() {
        // The order matters. setupLoadMore must create the button before setupGroupList adds it as
        // a footer, and setupChildList must create llChild before setupGroupList passes it to the
        // group adapter.
        setupHeader();
        setupLoadMore();
        setupChildList();
        setupGroupList();
        setupSearch();
        setupEmptyQuestionLayout();

        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this);
    }

    private void setupHeader() {
        RelativeLayout headerContainer = (RelativeLayout) view.findViewById(R.id.header_parent);
        headerContainer.setBackgroundColor(getResources().getColor(R.color.header_blue));

        Button btnHeader1 = (Button) view.findViewById(R.id.header_btn1);
        Button btnHeader2 = (Button) view.findViewById(R.id.header_btn2);

        btnHeader1.setVisibility(View.INVISIBLE);
        btnHeader2.setVisibility(View.VISIBLE);
        btnHeader2.setText(getString(R.string.button_sort));
        btnHeader2.setOnClickListener(onSortClick);

        Button btnBack = (Button) view.findViewById(R.id.header_back);
        TextView tvTitle = (TextView) view.findViewById(R.id.header_title);

        btnBack.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnHeader2.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        btnBack.setText("");
        // The plain title is shown first; setupExpHeaderData appends the header count once the
        // headers arrive.
        tvTitle.setText(getTitle(groupID));

        btnBack.setOnClickListener(this);
    }

    private void setupLoadMore() {
        // The button is built in code and added as the list footer. It stays hidden until
        // checkIfHeaderHasLoadMore finds more pages.
        btnHeaderLoadMore=new Button(mContext);
        btnHeaderLoadMore.setVisibility(View.GONE);
        btnHeaderLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnHeaderLoadMore.setText("Load More");
        btnHeaderLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        btnHeaderLoadMore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnHeaderLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLoadMoreHeader=true;
                // Requests the next page only while pages remain. For example, page 2 of 3 asks
                // for page 3, and page 3 of 3 asks for nothing.
                if(headerDataWithPagination.getCurrent_page()<headerDataWithPagination.getTotal_pages()){
                    mTestGuruAPI.getHeadersData(packageTypeId, mTeacherID, groupID, headerDataWithPagination.getCurrent_page()+1,courseID,mProfilePreference.getPaginationSettings());
                }
            }
        });
    }

    private void setupEmptyQuestionLayout(){
        TextView tvEmptyText = (TextView) view.findViewById(R.id.empty_ui_text);
        Button btnCreate = (Button) view.findViewById(R.id.empty_ui_create_button);

        // For package type 1 the create button is hidden and the text is replaced. Other types
        // keep the layout's text and a button that opens the add-question dialog.
        if(packageTypeId==1)
        {
            tvEmptyText.setText("No available questions.");
            btnCreate.setVisibility(View.GONE);
        }

        tvEmptyText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext), Typeface.ITALIC);
        btnCreate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TestGuruAddQuestionDialog(addQuestionInterface, mContext);
            }
        });

    }

    private void setupSearch() {
        etSearch = (EditText) view.findViewById(R.id.search_input_box);
        etSearch.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etSearch.addTextChangedListener(onSearchListener);

        // The search box is hidden, so its text cannot change, and the filter listener does not
        // run while it stays hidden.
        etSearch.setVisibility(View.GONE);
    }

    /**
     * Opens QuestionCreateModule with the chosen template and question count. Editing uses the
     * same module but passes "question_item" instead.
     */
    private TestGuruAddQuestionDialog.AddQuestionDialogInterface addQuestionInterface = new TestGuruAddQuestionDialog.AddQuestionDialogInterface() {
        @Override
        public void createNewQuestion(QuestionTemplate type, int question_count) {
            Bundle args = new Bundle();
            args.putParcelable("question_type", type);
            args.putInt("question_count", question_count);
            startNewFragment(new QuestionCreateModule(), args);
        }
    };

    /**
     * Sorts the labels and headerListData in the same direction with case-insensitive comparison.
     * onGroupExpand looks up headerListData by the adapter's group position, so the two lists must
     * end up in the same order.
     */
    private void onSort() {
        if (isSort) {
            Collections.sort(listDataHeader, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
            Collections.sort(headerListData, new Comparator<TextAndID>() {
                @Override
                public int compare(TextAndID lhs, TextAndID rhs) {
                    return lhs.getValue().compareToIgnoreCase(rhs.getValue());
                }
            });
        }else {
            Collections.sort(listDataHeader, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return rhs.compareToIgnoreCase(lhs);
                }
            });
            Collections.sort(headerListData, new Comparator<TextAndID>() {
                @Override
                public int compare(TextAndID lhs, TextAndID rhs) {
                    return rhs.getValue().compareToIgnoreCase(lhs.getValue());
                }
            });
        }
        // Passes the re-sorted labels to the adapter.
        mExpListAdapter.setContents(listDataHeader);
        // Re-expands the group whose id matches headerID. This fires onGroupExpand, which fetches
        // that header's questions again.
        for(int i=0; i< headerListData.size(); i++) {
            if(headerListData.get(i).getId() == headerID) {
                mExpListView.expandGroup(i);
            }
        }
    }

    private View.OnClickListener onSortClick =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the direction before sorting. setupExpHeaderData already sorted ascending, so
            // the first click gives descending order.
            isSort = !isSort;
            onSort();
        }
    };


    private void setupGroupList() {
        mExpListView = (ExpandableListView) view.findViewById(R.id.exp_list);
        mExpListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

           @Override
           public void onGroupExpand(int groupPosition) {
                // Detaches the shared child view from the group that last held it before a new
                // group is filled.
                mExpListAdapter.removeChildView();

                //clear header pagination
                isLoadMoreHeader =false;

                // Collapses the previously expanded group so that, through this listener, at most
                // one group is open at a time.
                if (previousGroupPosition != -1 && groupPosition != previousGroupPosition) {
                    mExpListView.collapseGroup(previousGroupPosition);
                }
                previousGroupPosition = groupPosition;
                // Takes the header at the same position in headerListData. This only works while
                // that list and the adapter's labels stay in the same order.
                headerItem = headerListData.get(groupPosition);
                headerID = headerItem.getId();

                // Starts a fresh list, so the preview dialog and the child adapter keep the old
                // questions until the response replaces them.
                mQuestions=new ArrayList<>();
                mTestGuruAPI.getQuestionsByHeaderID(packageTypeId, mTeacherID, groupID, headerID, 1,courseID, 10,headerItem.getValue());
            }
        });

        mExpListAdapter = new QuestionGroupAdapter(this, mContext, listDataHeader, llChild);
        // The footer is added before setAdapter, which older ListView versions require.
        mExpListView.addFooterView(btnHeaderLoadMore);
        mExpListView.setAdapter(mExpListAdapter);
    }

    private void setupChildList() {
        // Inflated once without a parent and handed to whichever group is expanded, so only one
        // group can show questions at a time.
        llChild = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_child, null);
        VibeFullListView lvChild = (VibeFullListView) llChild.findViewById(R.id.lv);

        lvChildAdapter = new QuestionGroupChildAdapter(this, mContext, mQuestions);
        lvChild.setAdapter(lvChildAdapter);
    }

    /**
     * pos indexes mQuestions, the question list of the currently expanded header.
     */
    public void showPreviewQuestion(QuestionModel question, int pos) {
        mQuestion = question;
        mDialog.updateData(mQuestions, pos);
        showQuestionPreviewDialog();
    }

    private void showQuestionPreviewDialog() {
        Window window = mDialog.getWindow();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The dialog takes 90% of the screen width and 80% of its height; for example, 1080x1920
        // gives 972x1536.
        Double d_width = width * 0.9;
        Double d_height = height * 0.8;

        window.setLayout(d_width.intValue(), d_height.intValue());

        // Checking isShowing avoids calling show again when the dialog is already open, for
        // example after its data is updated.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void onBeforeExecute(int id) {
        switch (id) {
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
            case VsmartTestGuruAPI.GET_TAGS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_QUESTION_TYPES_BY_USER_ID:
            case VsmartTestGuruAPI.GET_DIFFICULTY_LEVELS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_LEARNING_SKILLS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_USER_ID:
                // Question and header requests show the shared loading indicator, which
                // onAfterExecute hides.
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                // A delete shows its own progress dialog instead, which is hidden in
                // onAfterExecute.
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));
                break;

            default:
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int id, JSONObject response) {
        switch (id) {
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                try {
                    mQuestionsData = mTestGuruAPI.parseFilteredQuestions(response);

                    // Finds the expanded group's row among the visible children. For example, flat
                    // position 5 with first visible position 3 gives child 2. The result is null
                    // when the row is scrolled off-screen, and then the "see more" update is
                    // skipped.
                    View previousView = mExpListView.getChildAt(mExpListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(previousGroupPosition)) - mExpListView.getFirstVisiblePosition());
                    if (previousView != null) {
                        TextView tv = (TextView) previousView.findViewById(R.id.tvSeeMore);

                        if (tv != null) {
                            tv.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

                            // Hides "see more" first, then shows it again only while more pages
                            // exist, such as page 1 of 3.
                            tv.setVisibility(View.GONE);
                        }

                        if(tv != null && mQuestionsData.getCurrent() < mQuestionsData.getTotal_pages()) {
                            tv.setVisibility(View.VISIBLE);
                        }

                    }

                    // Empties the previous list object, which the adapter and the dialog may still
                    // hold, before switching to the parsed items.
                    mQuestions.clear();
                    mQuestions=mQuestionsData.getItems();
                    Log.d("TEST", "POST_GET_QUESTIONS_BY_TAG_ID mQuestions.size(): " + mQuestions.size());

                    // Gives the new list to the child adapter and re-attaches that adapter, so the
                    // full-height list is rebuilt. Then the dialog gets the list, and llChild goes
                    // back to the group adapter.
                    lvChildAdapter.setQuestionList(mQuestions);
                    VibeFullListView lvChild = (VibeFullListView) llChild.findViewById(R.id.lv);
                    lvChild.setAdapter(lvChildAdapter);
                    mDialog.setQuestions(mQuestions);

                    mExpListAdapter.updateChildLayout(llChild);

                } catch (JSONException e) {
                    e.printStackTrace();
                    mHomeCallback.onLoadingFinished();
                }
                break;

            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                //Do nothing. Refresh, if needed, is handled in onAfterExecute()
                break;
            case VsmartTestGuruAPI.GET_TAGS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_QUESTION_TYPES_BY_USER_ID:
            case VsmartTestGuruAPI.GET_DIFFICULTY_LEVELS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_LEARNING_SKILLS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_USER_ID:
                try {
                    // If parsing fails, the previous header page is kept, and the Load More check
                    // below still runs against it.
                    headerDataWithPagination = mTestGuruAPI.parseHeadersData(response, groupID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                checkIfHeaderHasLoadMore();
                break;
            default:
                break;

        }
    }

    @Override
    public void onHttpClientErrorException(int id, Exception e) {
        // Every failed request shows this toast, but only header requests stop the loading
        // indicator here.
        VibeGUIUtility.showToast(mContext, "Unable to complete the request. Please try again.");
        switch (id) {
            case VsmartTestGuruAPI.GET_TAGS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_QUESTION_TYPES_BY_USER_ID:
            case VsmartTestGuruAPI.GET_DIFFICULTY_LEVELS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_LEARNING_SKILLS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_USER_ID:
                mHomeCallback.onLoadingFinished();
                break;

            default:
                break;

        }
    }

    @Override
    public void onAfterExecute(int id) {
        switch (id) {
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                mHomeCallback.onLoadingFinished();
                break;

            case VsmartTestGuruAPI.GET_TAGS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_QUESTION_TYPES_BY_USER_ID:
            case VsmartTestGuruAPI.GET_DIFFICULTY_LEVELS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_LEARNING_SKILLS_BY_USER_ID:
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_USER_ID:
                mHomeCallback.onLoadingFinished();
                LinearLayout layoutLoading = (LinearLayout) view.findViewById(R.id.loading_layout);
                LinearLayout layoutEmpty = (LinearLayout) view.findViewById(R.id.empty_ui_parent);

                // With no headers the empty layout is shown and the loading layout is left
                // unchanged. Otherwise the loading layout is hidden and the labels are rebuilt.
                if(headerDataWithPagination.getTotal_items() <= 0) {
                    layoutEmpty.setVisibility(View.VISIBLE);

                }
                else {
                    layoutLoading.setVisibility(View.GONE);

                    setupExpHeaderData();
                }
                break;

            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showDialog(mContext,
                        getString(R.string.label_question_delete),
                        getString(R.string.label_question_success_delete));

                // With more than one question loaded, only the expanded header's questions are
                // reloaded. When that was its last loaded question, headers are reloaded from page
                // 1, because the header's count or the header itself may change.
                if(mQuestions.size() > 1) {
                    mQuestions = new ArrayList<>();
                    mTestGuruAPI.getQuestionsByHeaderID(packageTypeId, mTeacherID, groupID, headerID, 1,courseID, 10,headerItem.getValue());
                }
                else {
                   mTestGuruAPI.getHeadersData(packageTypeId, mTeacherID, groupID, 1,courseID,mProfilePreference.getPaginationSettings());
                }
                break;
        }
    }

    /**
     * Shows the footer while pages remain, for example page 1 of 2, and hides it on the last page
     * or when no page has been parsed.
     */
    private void checkIfHeaderHasLoadMore(){
        if(headerDataWithPagination.getCurrent_page()<headerDataWithPagination.getTotal_pages()){
            btnHeaderLoadMore.setVisibility(View.VISIBLE);
        }else {
            btnHeaderLoadMore.setVisibility(View.GONE);
        }
    }

    private void setupExpHeaderData(){

        // For a Load More page, the new headers are appended to the ones already loaded, and all
        // labels are rebuilt from the combined list.
        if(isLoadMoreHeader){
            listDataHeader=new ArrayList<>();

            headerListData.addAll(headerDataWithPagination.getHeaderData());
            Log.d("TEST", "setupExpHeaderData headerListData.size(): " + headerListData.size());

        }else {
            listDataHeader = new ArrayList<>();
            headerListData= new ArrayList<>();

            // For a first or reloaded page, the parsed list replaces all earlier headers.
            headerListData = headerDataWithPagination.getHeaderData();
            Log.d("TEST", "setupExpHeaderData headerListData.size(): " + headerListData.size());
        }

        for(int i = 0; i< headerListData.size(); i++) {
            TextAndID headerItem = headerListData.get(i);
            // Builds labels such as "Algebra (12)" from each header's value and item count.
            listDataHeader.add(headerItem.getValue()+" ("+headerItem.getItemCount()+")");
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.header_title);
        // The count shown is the number of headers loaded so far, not the server's total.
        tvTitle.setText(getTitle(groupID) + " (" + headerListData.size() + ")");

        Log.d("TEST", "listDataHeader.size() : " + listDataHeader.size());
        // Applies the current sort direction and re-expands the previous header if it is still
        // present.
        onSort();
    }

    /**
     * The argument passed in is groupID. Unknown values fall back to the question_all string.
     */
    private String getTitle(int headerID) {
        switch (headerID) {
            case TestGuruFolderItem.QUESTIONS_BY_TAGS:
                return "Filter by Tags";
            case TestGuruFolderItem.QUESTIONS_BY_TYPE:
                return "Filter by Question Type";
            case TestGuruFolderItem.QUESTIONS_BY_DIFFICULTY_LEVEL:
                return mContext.getString(R.string.question_by_difficulty_level);
            case TestGuruFolderItem.QUESTIONS_BY_LEARNING_SKILLS:
                return "Filter by Learning Skill";
            case TestGuruFolderItem.QUESTIONS_BY_lEARNING_COMPETENCY_CODE:
                return mContext.getString(R.string.question_by_learning_competency);
            default:
                return mContext.getString(R.string.question_all);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if(v.getId() == R.id.header_back) {
            mHomeCallback.goBack();
        }
    }

    /**
     * The preview dialog's close, previous, next and save-or-delete callbacks do nothing on this
     * screen.
     */
    @Override
    public void closeDialog() {

    }

    @Override
    public void previousItem() {

    }

    @Override
    public void nextItem() {

    }

    @Override
    public void saveDeleteItem() {

    }

    @Override
    public void editItem(int pos) {
        // pos indexes the current mQuestions, the same list that the dialog received.
        startEditQuestionFragment(mQuestions.get(pos));
    }

    public void startEditQuestionFragment(QuestionModel question) {
        Bundle bundle = new Bundle();


        // A single question is wrapped in a list under "question_item"; QuestionCreateModule
        // receives this instead of the "question_type" and "question_count" keys used for
        // creation.
        ArrayList<QuestionModel> list = new ArrayList<>();
        list.add(question);

        bundle.putParcelableArrayList("question_item", list);
        startNewFragment(new QuestionCreateModule(), bundle);
    }

    public void showDeleteQuestion(final QuestionModel questionItem) {
        final VibeDialog deleteDialog = new VibeDialog(mContext);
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
                // Sends the delete with the question's owner id, an empty JSON body and the
                // question id. The progress dialog and the reload come through the
                // POST_QUESTION_DELETE callbacks.
                mTestGuruAPI.postQuestionDelete(questionItem.getUserID(), new JSONObject(), questionItem.getId());
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

    @Override
    public void onSeeMoreClicked() {
        Bundle bundle = new Bundle();
        // headerItem is the last expanded header. It is still null if no group has been expanded.
        bundle.putParcelable("headerItem", headerItem);
        bundle.putInt("groupID", groupID);

        startNewFragment(new QuestionSeeMoreModule(), bundle);

    }

    private TextWatcher onSearchListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            try {
                List<String> grpItems = new ArrayList<>();
                // Collapses the open group before the label list changes.
                mExpListView.collapseGroup(previousGroupPosition);
                //Resets the list if the search string is empty.

                if (etSearch.length() > 0) {
                    for (int i = 0; i < listDataHeader.size(); i++) {

                        // Matching is a case-insensitive substring test on the whole label, so the
                        // count counts too. For example, "alg" and "12" both match "Algebra (12)".
                        if(listDataHeader.get(i).toString().trim().toLowerCase(Locale.ENGLISH).contains(charSequence.toString().toLowerCase(Locale.ENGLISH))) {
                            grpItems.add(listDataHeader.get(i));
                        }
                    }
                    listDataHeaderTemp=grpItems;
                    mExpListAdapter.setContents(grpItems);
                } else {
                    listDataHeaderTemp=listDataHeader;
                    // An empty search restores the full label list.
                    mExpListAdapter.setContents(listDataHeader);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
