/*
 * Displays one header group's questions with paging, text search, date sorting, preview, edit and
 * delete. Views are built in setupViews, then setupData reads the shared preferences and requests
 * page 1 through VsmartTestGuruAPI; each list response appends its page to mQuestions and
 * refreshes both the adapter and the preview dialog. The same module acts as the adapter's
 * listener and the preview dialog's callback, so row actions and dialog navigation all come back
 * here. mQuestions holds every loaded page, while mQuestionsFiltered is either that same list or a
 * separate search result, and sorting and the adapter act on mQuestionsFiltered.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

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
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_1.VsmartTestGuruAPI;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class QuestionSeeMoreModule extends VSmartModule implements View.OnClickListener, HttpClientInterface, QuestionSeeMoreAdapter.QuestionSeeMoreListener, QuestionPreviewDialog.QuestionPreviewDialogInterface {

    private EditText etSearch;
    private FilteredQuestions mQuestionsData;
    private ArrayList<QuestionModel> mQuestions;
    private ArrayList<QuestionModel> mQuestionsFiltered;
    private QuestionModel mQuestion;
    private VsmartTestGuruAPI mTestGuruAPI;
    private QuestionSeeMoreAdapter mQuestionsAdapter;

    private ListView mListView;

    private int groupID;
    private Button btnLoadMore;
    private Button hSort;
    private TextAndID headerItem;
    private int packageTypeId;
    private String packageName;
    private String courseName;
    private int courseID;
    private String packageImage;
    private int mTeacherID;

    private QuestionPreviewDialog mDialog;

    /**
     * Names the order the next tap applies: true sorts oldest first and labels the button
     * "Newest", false sorts newest first and labels it "Oldest".
     */
    private boolean isSortClicked = true;

    public QuestionSeeMoreModule() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.test_guru_frag_question2, container, false);

            setupViews();
            setupData(savedInstanceState);

            return view;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Keeps only the text after the last dot, e.g. "java.lang.NullPointerException"
            // becomes "NullPointerException", to keep the toast short.
            String[] arr = ex.toString().split("\\."); // Escaped the dot
            String exception = arr[arr.length-1];
            String message = "Unable to open Question List. \n[Error: " + exception + "]";
            VibeGUIUtility.showToast(mContext, message);

            // On any setup failure the screen is closed and null is returned instead of a
            // half-built view.
            mHomeCallback.goBack();

            return null;
        }
    }

    @Override
    protected void setupViews() {

        // setupViews runs before setupData and is where headerItem is first assigned, so setupData
        // relies on this call order.
        headerItem = (TextAndID) getArguments().getParcelable("headerItem");

        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.header_parent);
        header.setBackgroundColor(getResources().getColor(R.color.header_blue));

        Button hAdd = (Button) view.findViewById(R.id.header_btn1);
        hSort = (Button) view.findViewById(R.id.header_btn2);
        hSort.setOnClickListener(this);

        // The label shows the order the next tap will apply; see isSortClicked.
        hSort.setText("Oldest");

        hAdd.setVisibility(View.INVISIBLE);
        hSort.setVisibility(View.VISIBLE);

        Button hBack = (Button) view.findViewById(R.id.header_back);
        TextView hTitle = (TextView) view.findViewById(R.id.header_title);

        hBack.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hSort.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

        hBack.setText("");

        hBack.setOnClickListener(this);

        hTitle.setText(headerItem.getValue() + " (" + headerItem.getItemCount() + ")");

        LinearLayout emptyUI = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
        emptyUI.setVisibility(View.GONE);

        mListView = (ListView) view.findViewById(R.id.list_view_questions);

        btnLoadMore = new Button(mContext);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        btnLoadMore.setTypeface(VibeFont.getBoldTypeFace(mContext));

        // The load-more button is added as a list footer before the adapter is set, so it scrolls
        // with the rows.
        mListView.addFooterView(btnLoadMore);

        mQuestions = new ArrayList<>();
        mQuestionsFiltered = new ArrayList<>();
        mQuestionsAdapter = new QuestionSeeMoreAdapter(this, mContext, mQuestions);
        mListView.setAdapter(mQuestionsAdapter);

        // Stays hidden until a parsed response shows more pages exist, so mQuestionsData is never
        // read here before the first response arrives.
        btnLoadMore.setVisibility(View.GONE);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the page after the last one received, with the same arguments as the
                // initial load; the response appends rather than replaces.
                mTestGuruAPI.getQuestionsByHeaderID(packageTypeId, mTeacherID, groupID, headerItem.getId(), mQuestionsData.getCurrent() + 1, courseID, 50, headerItem.getValue());
            }
        });

        etSearch = (EditText) view.findViewById(R.id.search_input_box);
        etSearch.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etSearch.addTextChangedListener(onSearchListener);
        
        // Created once with the live mQuestions list and index 0; later loads and previews push
        // fresh data into it instead of building a new dialog.
        mDialog = new QuestionPreviewDialog(mContext, mQuestions, 0, this);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        // Assumes the stored user ID is numeric; a non-numeric value throws, which lands in the
        // catch of onCreateView and closes the screen.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());

        TestGuruSharedPreference sharedPreference = new TestGuruSharedPreference(mContext);
        packageTypeId = sharedPreference.getTestGuruPackageId();
        groupID = getArguments().getInt("groupID");
        courseID = sharedPreference.getTestGuruCourseId();
        courseName = sharedPreference.getTestGuruPackageName();
        packageName = sharedPreference.getTestGuruPackageName();
        packageImage = sharedPreference.getTestGuruPackageImageUrl();

        ImageView ivPackageImage = (ImageView) view.findViewById(R.id.imvPackageImg);
        TextView tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
        tvPackageName.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvPackageName.setText(packageName);

        String url = VibeConstants.getDomainBaseURL(mContext) + "/" + packageImage;
        Picasso.with(mContext).load(url).into(ivPackageImage);

        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
        // Starts the first load at page 1; every page here is requested with the same value 50.
        mTestGuruAPI.getQuestionsByHeaderID(packageTypeId, mTeacherID, groupID, headerItem.getId(), 1, courseID, 50, headerItem.getValue());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_back:
                mHomeCallback.goBack();
                break;
            case R.id.header_btn2:
                sortClicked();
                break;
        }
    }

    @Override
    public void onBeforeExecute(int intentCode) {
        // List requests show the shared loading indicator, while a delete shows a blocking
        // progress dialog that onAfterExecute hides.
        switch(intentCode) {
            // question list requests
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                mHomeCallback.onLoadingStart();
                break;
            // question delete request
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int intentCode, JSONObject result) {
        switch(intentCode) {
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                try {
                    mQuestionsData = mTestGuruAPI.parseFilteredQuestions(result);

                    // Example: current page 1 of 3 shows the button, and page 3 of 3 hides it.
                    if (mQuestionsData.getCurrent() < mQuestionsData.getTotal_pages()) {
                        btnLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        btnLoadMore.setVisibility(View.GONE);
                    }

                    // Pages accumulate in mQuestions, and assigning it to mQuestionsFiltered makes
                    // both names refer to one list, so a later sort reorders mQuestions too.
                    mQuestions.addAll(mQuestionsData.getItems());
                    mQuestionsFiltered = mQuestions;
                    mQuestionsAdapter.setQuestionList(mQuestions);

                    Log.d("TEST", "onHttpClientResponse mQuestions.size(): " + mQuestions.size());

                    mDialog.setQuestions(mQuestions);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the loading indicator is cleared here, and the existing
                    // rows are left unchanged.
                    mHomeCallback.onLoadingFinished();
                }
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int intentCode, Exception ex) {
        switch(intentCode) {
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
    public void onAfterExecute(int intentCode) {
        switch(intentCode) {
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_TAG_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_QUESTION_TYPE_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_LEARNING_SKILL_ID:
            case VsmartTestGuruAPI.GET_QUESTIONS_BY_COMPETENCY_CODE:
                mHomeCallback.onLoadingFinished();
                // Flipping the flag before calling sortClicked makes it re-apply the current order
                // to the newly loaded rows instead of switching to the other one; with the initial
                // true, the first load ends up newest first.
                isSortClicked = !isSortClicked;
                sortClicked();
                break;
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showDialog(mContext, getString(R.string.label_question_delete), getString(R.string.label_question_success_delete));

                // After a delete, the loaded rows are cleared and page 1 is requested again; the
                // adapter is pointed at the emptied list so it shows nothing until that response
                // arrives.
                mQuestions.clear();
                mTestGuruAPI.getQuestionsByHeaderID(packageTypeId, mTeacherID, groupID, headerItem.getId(), 1, courseID, 50, headerItem.getValue());
                mQuestionsAdapter.setQuestionList(mQuestions);
                break;
        }
    }

    private TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                ArrayList<QuestionModel> filtered = new ArrayList<>();

                // The field's length is checked rather than the callback text, and an empty field
                // restores the full loaded list.
                if (etSearch.length() > 0 ) {
                    for (int ctr = 0; ctr < mQuestions.size(); ctr++) {
                        // Matching is a case-insensitive substring test on either the name or the
                        // question text; only the stored values are trimmed, so a trailing space
                        // in the query can prevent a match.
                        if(mQuestions.get(ctr).getName().toString().trim()
                                .toLowerCase(Locale.ENGLISH).contains(charSequence.toString().toLowerCase(Locale.ENGLISH)) || mQuestions.get(ctr).getQuestionText().toString().trim()
                                .toLowerCase(Locale.ENGLISH).contains(charSequence.toString().toLowerCase(Locale.ENGLISH))) {
                            filtered.add(mQuestions.get(ctr));
                        }
                    }

                    // A search produces a new list, so sorting it afterwards leaves the order of
                    // mQuestions untouched.
                    mQuestionsFiltered = filtered;
                    mQuestionsAdapter.setQuestionList(mQuestionsFiltered);
                } else {
                    mQuestionsFiltered = mQuestions;
                    mQuestionsAdapter.setQuestionList(mQuestions);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Sorts whichever list is currently shown in place by modification date, flips the flag, and
     * hands the sorted list back to the adapter.
     */
    private void sortClicked() {
        if (mQuestionsFiltered != null) {
            if (isSortClicked) {
                hSort.setText("Newest");
                // Ascending comparison: the oldest modification date comes first.
                Collections.sort(mQuestionsFiltered, new Comparator<QuestionModel>() {
                    @Override
                    public int compare(QuestionModel obj1, QuestionModel obj2) {
                        return obj1.getDateModified().compareTo(obj2.getDateModified());
                    }
                });
                isSortClicked = false;
            } else {
                hSort.setText("Oldest");
                // Arguments are swapped to give descending order: the newest modification date
                // comes first.
                Collections.sort(mQuestionsFiltered, new Comparator<QuestionModel>() {
                    @Override
                    public int compare(QuestionModel obj1, QuestionModel obj2) {
                        return obj2.getDateModified().compareTo(obj1.getDateModified());
                    }
                });
                isSortClicked = true;
            }
            mQuestionsAdapter.setQuestionList(mQuestionsFiltered);
        }
    }

    @Override
    public void showPreviewQuestion(QuestionModel question, int position) {
        mQuestion = question;

        // The adapter position may refer to a filtered list, so the index is looked up in the full
        // mQuestions list that the dialog navigates; an absent question gives -1.
        mDialog.updateData(mQuestions, mQuestions.indexOf(question));

        showQuestionPreviewDialog();
    }

    private void showQuestionPreviewDialog() {
        Window window = mDialog.getWindow();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        double phoneWidth = size.x;
        double phoneHeight = size.y;
        // Example: a 1080 by 1920 display gives a 972 by 1536 dialog, 90% of the width and 80% of
        // the height.
        int dialogWidth = (int)(phoneWidth * 0.90);
        int dialogHeight = (int)(phoneHeight * 0.80);

        window.setLayout(dialogWidth, dialogHeight);

        // The dialog is reused, so show is skipped when it is already visible and only the size
        // and data are refreshed.
        if(!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void showDeleteQuestion(final QuestionModel question) {
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(getResources().getString(R.string.button_delete));
        dialog.setMessageText(getResources().getString(R.string.msg_delete_question));
        dialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the delete with the question's own user ID, an empty JSON body and the
                // question ID; the list reload happens in onAfterExecute.
                mTestGuruAPI.postQuestionDelete(question.getUserID(), new JSONObject(), question.getId());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void startEditQuestionFragment(QuestionModel question) {
        Bundle data = new Bundle();
        // The edit screen receives the question in a one-element list under the "question_item"
        // key.
        ArrayList<QuestionModel> editQuestions = new ArrayList<>();
        editQuestions.add(question);

        data.putParcelableArrayList("question_item", editQuestions);

        QuestionCreateModule fragment = new QuestionCreateModule();
        startNewFragment(fragment, data);
    }

    @Override
    public void nextItem() {
        int index = mDialog.getIndex();
        mQuestion = mQuestions.get(index);

        // Question types 3 and 1 need their choices from the server before display, so the index
        // is stored and a choices request is sent; any other type refreshes the dialog directly at
        // that index.
        if(mQuestion.getQuestionTypeID() == 3 || mQuestion.getQuestionTypeID() == 1) {
            mDialog.setIndex(index);
            mTestGuruAPI.getQuestionChoices(mTeacherID, mQuestion.getId());
        } else {
            mDialog.updateData(mQuestions, index);
        }
    }

    @Override
    public void previousItem() {
        int index = mDialog.getIndex();
        // The same index handling as nextItem: the dialog's current index is read back and used to
        // pick the question from mQuestions.
        mQuestion = mQuestions.get(index);

        if(mQuestion.getQuestionTypeID() == 3 || mQuestion.getQuestionTypeID() == 1) {
            mDialog.setIndex(index);
            mTestGuruAPI.getQuestionChoices(mTeacherID, mQuestion.getId());
        } else {
            mDialog.updateData(mQuestions, index);
        }
    }

    @Override
    public void editItem(int position) {
        // The position comes from the dialog and is an index into the full mQuestions list, not
        // into the filtered list.
        startEditQuestionFragment(mQuestions.get(position));
    }

    @Override
    public void saveDeleteItem() {
    }

    @Override
    public void closeDialog() {
    }
}
