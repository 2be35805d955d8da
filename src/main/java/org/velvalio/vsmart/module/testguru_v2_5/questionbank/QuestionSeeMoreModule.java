/*
 * Shows the questions under one header item taken from the fragment arguments. They are loaded
 * from the server page by page and listed through QuestionSeeMoreAdapter. setupViews builds the
 * header, list, Load More footer, search box and preview dialog; setupData then reads stored
 * package settings and requests the first page, so setupData must run after setupViews because it
 * uses headerItem. Each response is appended to mQuestions, filtered again by the current search
 * and sorted again by the current date order. Row actions come back through the adapter listener:
 * preview opens QuestionPreviewDialog over mQuestions, edit opens QuestionCreateModule, and delete
 * posts a request and reloads from page 1.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.graphics.Point;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.VsmartTestGuruAPI;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class QuestionSeeMoreModule extends VSmartModule
        implements View.OnClickListener,HttpClientInterface,
        QuestionSeeMoreAdapter.QuestionSeeMoreListener, QuestionPreviewDialog.QuestionPreviewDialogInterface {

    private ListView mListView;
    private EditText etSearch;
    private QuestionSeeMoreAdapter mQuestionsAdapter;
    /**
     * mQuestions holds every question loaded so far across pages. mQuestionsFiltered is what the
     * adapter shows: either that same list object when the search box is empty, or a new list of
     * matches.
     */
    private ArrayList<QuestionModel> mQuestions, mQuestionsFiltered;
    private TextAndID headerItem;
    private VsmartTestGuruAPI mTestGuruAPI;
    /**
     * The last parsed page. Its current page number sets the next Load More request and whether
     * the footer is shown.
     */
    private FilteredQuestions mQuestionsData;

    private int mTeacherID, groupID;
    private QuestionPreviewDialog mDialog;
    private int courseID;
    /**
     * The question last previewed or navigated to in the dialog.
     */
    private QuestionModel mQuestion;
    private String courseName, packageName, packageImage;
    private Button hSort, btnLoadMore;
    /**
     * True means the next sort is oldest first; the header label names that next order.
     */
    private boolean isSortClicked = true;
    private int packageTypeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Any exception while building views or starting the load shows a toast, leaves the screen
        // and returns null instead of a view.
        try{
            view = inflater.inflate(R.layout.test_guru_frag_question2, container, false);
            setupViews();
            setupData(savedInstanceState);
        }catch(Exception e){
            e.printStackTrace();
            String errorName = e.toString();
            // The toast shows only the text after the last dot of e.toString(), so
            // java.lang.IllegalStateException becomes IllegalStateException. If the message itself
            // contains dots, only its last piece is shown.
            String[] errorNames = errorName.split("\\.");
            errorName = errorNames[errorNames.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + errorName + "]");
            mHomeCallback.goBack();
            return null;
        }
        return view;
    }

    @Override
    protected void setupViews() {

        Bundle data = getArguments();
        // headerItem must be in the arguments. Its ID and value select the questions, and its
        // value and item count form the title, for example Algebra (12).
        headerItem = data.getParcelable("headerItem");

        //header
        RelativeLayout headerView = view.findViewById(R.id.header_parent);
        int headerBlue= getResources().getColor(R.color.header_blue);
        headerView.setBackgroundColor(headerBlue);

        Button btnMenu = (Button) view.findViewById(R.id.header_btn1);
        hSort = (Button) view.findViewById(R.id.header_btn2);
        hSort.setOnClickListener(this);
        // This initial label matches isSortClicked starting as true, where a tap sorts oldest
        // first.
        hSort.setText("Oldest");
        btnMenu.setVisibility(View.INVISIBLE);
        hSort.setVisibility(View.VISIBLE);

        Button hBack = (Button) view.findViewById(R.id.header_back);
        TextView hTitle = (TextView) view.findViewById(R.id.header_title);

        hBack.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hSort.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

        hBack.setText("");
        hBack.setOnClickListener(this);
        hTitle.setText(headerItem.getValue() + " (" + headerItem.getItemCount() + ")");

        LinearLayout emptyUIParent = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
        emptyUIParent.setVisibility(View.GONE);

        mListView = (ListView) view.findViewById(R.id.list_view_questions);

        //setup footer
        btnLoadMore = new Button(mContext);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        btnLoadMore.setTypeface(VibeFont.getBoldTypeFace(mContext));
        // The footer is added before setAdapter, which older Android versions require for list
        // footers.
        mListView.addFooterView(btnLoadMore);

        mQuestions = new ArrayList<>();
        mQuestionsFiltered = new ArrayList<>();
        // The adapter starts on mQuestions itself, so pages appended to it appear once the adapter
        // is notified.
        mQuestionsAdapter = new QuestionSeeMoreAdapter(this,mContext, mQuestions);
        mListView.setAdapter(mQuestionsAdapter);

        // The footer stays hidden until a response reports that more pages remain.
        btnLoadMore.setVisibility(View.GONE);
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the page after the last one parsed, with the other arguments the same
                // as the first load. mQuestionsData is always set here, because the footer only
                // becomes visible after a response has been parsed.
                mTestGuruAPI.getQuestionsByHeaderID(packageTypeId, mTeacherID, groupID, headerItem.getId(), mQuestionsData.getCurrent() + 1, courseID, 50, headerItem.getValue());
            }
        });

        etSearch = (EditText) view.findViewById(R.id.search_input_box);
        etSearch.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etSearch.addTextChangedListener(onSearchListener);

        // The dialog is built on the full list at index 0; showPreviewQuestion later points it at
        // the chosen question.
        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        // This expects the stored user ID to be numeric. Otherwise parseInt throws and
        // onCreateView closes the screen.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        TestGuruSharedPreference mTestGuruPreference = new TestGuruSharedPreference(mContext);
        packageTypeId  = mTestGuruPreference.getTestGuruPackageId();
        groupID = getArguments().getInt("groupID");
        courseID = mTestGuruPreference.getTestGuruCourseId();
        courseName = mTestGuruPreference.getTestGuruPackageName();
        packageName = mTestGuruPreference.getTestGuruPackageName();
        packageImage = mTestGuruPreference.getTestGuruPackageImageUrl();

        ImageView imvbtnCoursePkg = (ImageView) view.findViewById(R.id.imvPackageImg);
        TextView tvCoursePackageImg = (TextView) view.findViewById(R.id.tvPackageName);
        tvCoursePackageImg.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvCoursePackageImg.setText(packageName);
        String packageImgUrl = VibeConstants.getDomainBaseURL(mContext) + "/" + packageImage;
        Picasso.with(mContext).load(packageImgUrl).into(imvbtnCoursePkg);

        //initialize api
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
        // First page request. The API object has this module as its callback, so results arrive in
        // the HttpClientInterface methods below.
        mTestGuruAPI.getQuestionsByHeaderID(packageTypeId,mTeacherID, groupID, headerItem.getId(), 1, courseID, 50, headerItem.getValue());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.header_back:
                mHomeCallback.goBack();
                break;

            case R.id.header_btn2:
                sortClicked();
                break;
        }
    }

    /**
     * Sorts the shown list in place by modification date and flips direction on each call. When
     * the flag is true it sorts oldest first and sets the label to Newest; otherwise newest first
     * and Oldest. With no search active, the shown list is mQuestions itself, so the full list and
     * the dialog's order change too. During a search, only the matches are reordered.
     */
    private void sortClicked(){
        if(mQuestionsFiltered != null){
            if(isSortClicked){
                hSort.setText("Newest");
                Collections.sort(mQuestionsFiltered, new Comparator<QuestionModel>() {
                    @Override
                    public int compare(QuestionModel lhs, QuestionModel rhs) {
                        return lhs.getDateModified().compareTo(rhs.getDateModified());
                    }
                });
                isSortClicked = false;
            }else{
                hSort.setText("Oldest");
                Collections.sort(mQuestionsFiltered, new Comparator<QuestionModel>() {
                    @Override
                    public int compare(QuestionModel lhs, QuestionModel rhs) {
                        return rhs.getDateModified().compareTo(lhs.getDateModified());
                    }
                });
                isSortClicked = true;
            }
            mQuestionsAdapter.setQuestionList(mQuestionsFiltered);
        }
    }

    /**
     * Filters after every edit. It keeps questions whose trimmed name or question text, lowercased
     * with English rules, contains the lowercased query; the query itself is not trimmed. For
     * example, the query cell matches the name " Cell Division ". The search runs over mQuestions,
     * so it covers every loaded page.
     */
    private TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            try {
                ArrayList<QuestionModel> tempList = new ArrayList<>();

                // An empty box restores the full list object itself rather than a copy.
                if(etSearch.length()>0){

                    for(int j=0;j<mQuestions.size();j++){
                        if(mQuestions.get(j).getName().toString().trim().toLowerCase(Locale.ENGLISH).contains(charSequence.toString().toLowerCase(Locale.ENGLISH))
                                || mQuestions.get(j).getQuestionText().toString().trim().toLowerCase(Locale.ENGLISH).contains(charSequence.toString().toLowerCase(Locale.ENGLISH))){
                            tempList.add(mQuestions.get(j));
                        }
                    }
                    mQuestionsFiltered = tempList;
                    mQuestionsAdapter.setQuestionList(tempList);

                }else {
                    mQuestionsFiltered = mQuestions;
                    mQuestionsAdapter.setQuestionList(mQuestions);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onBeforeExecute(int requestType) {
        // List requests show the shared loading indicator and delete shows a progress dialog;
        // other request types show nothing here.
        switch (requestType){
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestType, JSONObject response) {
        switch (requestType){
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                try {
                    mQuestionsData = mTestGuruAPI.parseFilteredQuestions(response);

                    // The footer shows while pages remain: current page 1 of 3 shows it, and page
                    // 3 of 3 hides it.
                    if(mQuestionsData.getCurrent() < mQuestionsData.getTotal_pages()){
                        btnLoadMore.setVisibility(View.VISIBLE);
                    } else{
                        btnLoadMore.setVisibility(View.GONE);
                    }

                    // New items are appended, so a fresh load must start from a cleared list.
                    // Any active search is then applied again to the grown list.
                    mQuestions.addAll(mQuestionsData.getItems());
                    mQuestionsFiltered = mQuestions;
                    mQuestionsAdapter.setQuestionList(mQuestions);
                    // Runs the search again with the box's text; with an empty box this only
                    // restores mQuestions.
                    onSearchListener.onTextChanged(etSearch.getText(), 0, 0, 0);
                    Log.d("TEST", "onHttpClientResponse mQuestions.size(): " + mQuestions.size());
                    // The preview dialog is kept on the full list, not the filtered one.
                    mDialog.setQuestions(mQuestions);

                } catch (JSONException e) {
                    // On a parse failure nothing is appended, and the loading indicator is ended
                    // here.
                    e.printStackTrace();
                    mHomeCallback.onLoadingFinished();
                }
                break;
        }

    }

    @Override
    public void onHttpClientErrorException(int requestType, Exception e) {
        // Every failed request shows this toast, but only the list requests also end the loading
        // indicator.
        VibeGUIUtility.showToast(mContext, "Unable to complete the request. Please try again.");
        switch (requestType){
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                mHomeCallback.onLoadingFinished();
                break;

        }

    }

    @Override
    public void onAfterExecute(int requestType) {
        switch (requestType){
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                mHomeCallback.onLoadingFinished();
                // Because sortClicked flips the direction, the flag is flipped first so every
                // completed load keeps the current order. The first load ends newest first.
                isSortClicked = !isSortClicked;
                sortClicked();
                break;

            // After a delete, the success dialog is shown, the list is emptied and page 1 is
            // requested again. The screen shows an empty list until the new response appends the
            // questions and sorts them again.
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showDialog(mContext, getString(R.string.label_question_delete),
                        getString(R.string.label_question_success_delete));
                mQuestions.clear();
                mTestGuruAPI.getQuestionsByHeaderID(packageTypeId,mTeacherID, groupID, headerItem.getId(), 1, courseID, 50, headerItem.getValue());
                mQuestionsAdapter.setQuestionList(mQuestions);
                break;
        }

    }

    @Override
    public void showPreviewQuestion(final QuestionModel item, int position) {
        // position is the row in the shown list, which during a search differs from mQuestions, so
        // the dialog index is looked up in mQuestions instead.
        mQuestion = item;
        mDialog.updateData(mQuestions, mQuestions.indexOf(item));
        showQuestionPreviewDialog();
    }

    /**
     * Sizes the dialog to 90% of screen width and 80% of height, then shows it unless it is
     * already showing. For example, 1080 by 1920 pixels gives 972 by 1536.
     */
    private void showQuestionPreviewDialog(){
        Window window = mDialog.getWindow();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        double width = size.x * 0.9;
        double height = size.y * 0.8;
        window.setLayout((int) width, (int) height);

        if(!mDialog.isShowing()){
            mDialog.show();
        }
    }

    @Override
    public void showDeleteQuestion(final QuestionModel item) {
        // Only Yes sends the delete, with the question's user ID, an empty JSON body and its ID.
        // Progress and the result come back through onBeforeExecute and onAfterExecute.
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
                mTestGuruAPI.postQuestionDelete(item.getUserID(), new JSONObject(), item.getId());
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    @Override
    public void startEditQuestionFragment(QuestionModel item) {
        // The editor receives the question as a one-item parcelable list under question_item.
        Bundle questionBundle = new Bundle();
        ArrayList<QuestionModel> questionItem = new ArrayList<>();
        questionItem.add(item);
        questionBundle.putParcelableArrayList("question_item", questionItem);
        startNewFragment(new QuestionCreateModule(), questionBundle);
    }

    @Override
    public void saveDeleteItem() {

    }

    @Override
    public void nextItem() {
        // Reads the index the dialog now holds and shows that question; an index outside
        // mQuestions throws. For question type IDs 1 and 3, the index is set and the choices are
        // requested from the server. Other types are shown at once with updateData.
        int index = mDialog.getIndex();
        mQuestion = mQuestions.get(index);
        switch(mQuestion.getQuestionTypeID()){
            case 1:
            case 3:
                mDialog.setIndex(index);
                mTestGuruAPI.getQuestionChoices(mTeacherID, mQuestion.getId());
                break;
            default:
                mDialog.updateData(mQuestions, index);
                break;
        }
    }

    @Override
    public void previousItem() {
        // Mirrors nextItem: the dialog's index decides which question is shown, not this method.
        int index = mDialog.getIndex();
        mQuestion = mQuestions.get(index);
        switch(mQuestion.getQuestionTypeID()){
            case 1:
            case 3:
                mDialog.setIndex(index);
                mTestGuruAPI.getQuestionChoices(mTeacherID, mQuestion.getId());
                break;
            default:
                mDialog.updateData(mQuestions, index);
                break;
        }
    }

    @Override
    public void closeDialog() {

    }

    @Override
    public void editItem(int position) {
        Bundle data = new Bundle();
        // position indexes mQuestions, the full list the dialog shows. The question is then passed
        // to the editor the same way as in startEditQuestionFragment.
        QuestionModel item = mQuestions.get(position);
        ArrayList<QuestionModel> answers = new ArrayList<>();
        answers.add(item);
        data.putParcelableArrayList("question_item", answers);
        startNewFragment(new QuestionCreateModule(), data);
    }
}
