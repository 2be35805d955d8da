/*
 * Shows one course's details and the list of its available quizzes, lets the user filter and sort
 * that list, and opens a quiz from it. Course data comes in through the fragment arguments.
 * VSmartCourseAPI is created with this fragment as its callback, so each request returns through
 * onBeforeExecute, onHttpClientResponse and onAfterExecute. The callback code decides whether the
 * quiz list or the selected quiz's questions are refreshed. Tapping a quiz fetches its questions
 * and then shows a details dialog. That dialog's Start button replaces this fragment with
 * FragTestPlayer, passing the quiz, its question record and the course.
 */
package org.velvalio.vibereader.fragments.course;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;
import org.velvalio.vibereader.activity.VibeCourseModuleActivity;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.model.courseplayer.QuizDetailsModel;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Record;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VibeVsmartTestPlayerAvailQuizAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class FragCoursePlayerQuizList extends Fragment implements View.OnClickListener, HttpClientInterface {

    public static String Tag = "fragFragCoursePlayerQuizList_tag";
    /**
     * Bundle key under which startFragTestPlayer passes the course item on to FragTestPlayer.
     */
    public static final String KEY = "fragFragCoursePlayerQuizList_key";
    private final String TAG = "TEST";

    private PullToRefreshListView mQuizList;
    private CourseListModel mCourseItem;
    private VibeVsmartTestPlayerAvailQuizAdapter adapter;
    private Dialog mPostDialog;

    private VSmartCourseAPI mCourseAPI;
    /**
     * The full quiz list. Each quiz-fetch response replaces it wholesale, while searching and
     * sorting only hand the adapter filtered or sorted copies.
     */
    private ArrayList<QuizDetailsModel> mQuizDetails;
    /**
     * Set when a list row is tapped. The details dialog and the Start button later read it.
     */
    private QuizDetailsModel selQuiz;
    /**
     * Question record of the selected quiz, set by the question-fetch response. The dialog reads
     * its remaining time, and Start forwards it to the test player.
     */
    private TestPlayerAvail_Record mQuizData;
    private TextView noDataPrompt;

    private ImageView mLoadingBar;
    private Context mContext;
    /**
     * Sort direction toggle: false means the next sort is A to Z, true means Z to A.
     */
    private boolean isClick = false;

    public FragCoursePlayerQuizList() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[AvailableQuizzes onCreateView]");
        try {
            // The container must be non-null. Otherwise the exception is caught and no view is
            // returned.
            mContext = container.getContext();
            View rootView = inflater.inflate(R.layout.test_player_tab1, container, false);
            // setupData must run before setupView, because setupView reads mCourseItem and hands
            // mQuizDetails to the adapter.
            setupData();
            setupView(rootView);
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setupView(View rootView) {

        Log.d(TAG, "[setupView]");
        // *** initialize components
        noDataPrompt = (TextView) rootView.findViewById(R.id.no_data_prompt);
        mQuizList = (PullToRefreshListView) rootView.findViewById(R.id.list_available_quiz);
        ImageButton btnSort = (ImageButton) rootView.findViewById(R.id.btnSort);
        EditText eTxt_Query = (EditText) rootView.findViewById(R.id.eTxt_search);
        mLoadingBar = (ImageView) rootView.findViewById(R.id.loading_bar);
        TextView txtCourseNameAns = (TextView) rootView.findViewById(R.id.txtCourseNameAns);
        TextView txtSchedAns = (TextView) rootView.findViewById(R.id.txtScheduleAns);
        TextView txtSectionAns = (TextView) rootView.findViewById(R.id.txtSectionAns);
        TextView txtCodeAns = (TextView) rootView.findViewById(R.id.txtCourseCodeAns);
        TextView txtRoomAns = (TextView) rootView.findViewById(R.id.txtRoomAns);
        TextView txtDescriptionAns = (TextView) rootView.findViewById(R.id.txtDescriptionAns);

        txtCourseNameAns.setText(mCourseItem.getCourse_name());
        txtSchedAns.setText(mCourseItem.getSchedule());
        txtSectionAns.setText(mCourseItem.getSection_id());
        txtCodeAns.setText(mCourseItem.getCourse_code());
        txtRoomAns.setText(mCourseItem.getVenue()); // *** must be venue
        txtDescriptionAns.setText(mCourseItem.getDescription());

        eTxt_Query.addTextChangedListener(onTextWatch);
        btnSort.setOnClickListener(this);
        // The adapter starts on the empty list from setupData. Fetch callbacks and filtering later
        // swap its contents through updateList.
        adapter = new VibeVsmartTestPlayerAvailQuizAdapter(mContext, mQuizDetails);
        mQuizList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped quiz is remembered so that the question-fetch callback knows which
                // quiz's dialog to build.
                QuizDetailsModel dataItem = (QuizDetailsModel) parent.getItemAtPosition(position);
                selQuiz = dataItem;
                if (VibeConnectionUtility.isOnline(mContext)) {
                    mCourseAPI.fetchQuestions(dataItem.getQid(), dataItem.getCs_id());
                } else {
                    Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Pulling the list down refetches the quizzes for the same course section. onAfterExecute
        // ends the refresh animation.
        mQuizList.setOnRefreshListener(onListViewPulled);
        mQuizList.setAdapter(adapter);
    }

    @SuppressWarnings("deprecation")
    public void setupData() {
        try
        {
            // Without arguments mCourseItem stays null, the next fetch throws and is caught, and
            // mQuizDetails is left unset.
            if (getArguments() != null)
                mCourseItem = (CourseListModel) (getArguments().getParcelable("fragCourseMain_key"));

            Log.d(TAG, "FragCoursePlayer [setupData]");
            mCourseAPI = new VSmartCourseAPI(mContext, this);
            // The quiz request is issued before mQuizDetails is created. Either way, the response
            // callback replaces the list with the parsed one.
            mCourseAPI.fetchQuizzes(mCourseItem.getCs_id());
            mQuizDetails = new ArrayList<QuizDetailsModel>();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh non-cancelable, untitled dialog for the given quiz each time and stores it in
     * mPostDialog, which the Cancel and Start handlers then dismiss. Numeric fields arrive as
     * strings and are parsed here, so a non-numeric value throws.
     */
    private Dialog quizDetailedDialog(QuizDetailsModel quiz) {
        mPostDialog = new Dialog(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.courseplayerdialog, null);

        TextView txtTitle = (TextView) layout.findViewById(com.tubb.smrv.R.id.title);
        TextView txtDescription = (TextView) layout.findViewById(R.id.txtDescription);
        TextView txtNoItem = (TextView) layout.findViewById(R.id.txtNoItem);
        txtTitle.setText(quiz.getName());
        txtDescription.setText(quiz.getDescription());
        // Picks singular or plural, e.g. item_count "1" shows "1 item" and "3" shows "3 items".
        txtNoItem.setText(Integer.parseInt(quiz.getItem_count()) != 1 ? quiz.getItem_count() + " items" : quiz.getItem_count() + " item");

        int answerremaining = Integer.parseInt(quiz.getAttempts_count());
        int attempts = Integer.parseInt(quiz.getAttempts());
        String yourCanOne = getString(R.string.msg_you_can_one);
        String yourCanTwo = getString(R.string.msg_you_can_two);
        // Attempts left is the allowed count minus the count already used, e.g. attempts "3" and
        // attempts_count "1" give 2, shown in bold.
        int leftAnswer = (attempts - answerremaining);

        String youCan = yourCanOne + " <b>" + leftAnswer + "</b> " + yourCanTwo;

        // time_remaining is taken as seconds and scaled to milliseconds for the converter, e.g.
        // "1800" becomes 1,800,000. If conversion fails, the time text stays empty.
        long timeRemaining = (Long.parseLong(mQuizData.getTime_remaining()) * 1000);
        String hrsMins = "";

        try {
            hrsMins = FragTestPlayer.converter(timeRemaining);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String youHaveOne = getString(R.string.msg_you_have);
        String youHaveTwo = getString(R.string.msg_mins_to_complete);

        String youHave = youHaveOne + " <b>" + hrsMins + "</b> " + youHaveTwo;
        String theScore = getString(R.string.msg_the_passing_score) + " <b>" + quiz.getPassing_rate() + "</b> %";

        TextView txtRemainingExamCount = (TextView) layout.findViewById(R.id.txtRemainingExamCount);
        TextView txtTimeRemaining = (TextView) layout.findViewById(R.id.txtTimeRemaining);
        TextView txtScore = (TextView) layout.findViewById(R.id.txtScore);
        txtRemainingExamCount.setText(Html.fromHtml(youCan));
        txtTimeRemaining.setText(Html.fromHtml(youHave));
        txtScore.setText(Html.fromHtml(theScore));

        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        Button btnStart = (Button) layout.findViewById(R.id.btnStart);
        btnCancel.setOnClickListener(this);
        btnStart.setOnClickListener(this);

        mPostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPostDialog.setContentView(layout);
        mPostDialog.setCancelable(false);
        mPostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With no attempts left, only Cancel remains, so the user cannot start the quiz from this
        // dialog.
        if (leftAnswer <= 0)
            btnStart.setVisibility(View.GONE);

        return mPostDialog;
    }

    /**
     * This method and hideDialog need quizDetailedDialog to have run first, since only that method
     * assigns mPostDialog.
     */
    public void showDialog() {
        if (!mPostDialog.isShowing())
            mPostDialog.show();
    }

    public void hideDialog() {
        if (mPostDialog.isShowing())
            mPostDialog.dismiss();
    }

    /**
     * Live search over the full quiz list, matching the lower-cased query anywhere in a quiz's
     * description, type name or name.
     */
    private TextWatcher onTextWatch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                ArrayList<QuizDetailsModel> listSearch = new ArrayList<QuizDetailsModel>();

                if (s.length() > 0) {
                    for (int x = 0; x < mQuizDetails.size(); x++) {
                        QuizDetailsModel model = mQuizDetails.get(x);
                        String description = model.getDescription().toLowerCase(Locale.US);
                        String type_name = model.getType_name().toLowerCase(Locale.US);
                        String name = model.getName().toLowerCase(Locale.US);
                        String query = s.toString().toLowerCase(Locale.US);

                        // The checks are chained, so a quiz matching several fields is added only
                        // once.
                        if (description.contains(query)) {
                            listSearch.add(mQuizDetails.get(x));
                        } else if (type_name.contains(query)) {
                            listSearch.add(mQuizDetails.get(x));
                        } else if (name.contains(query)) {
                            listSearch.add(mQuizDetails.get(x));
                        }
                    }

                    adapter.updateList(listSearch);
                } else {
                    // An empty query restores the complete unfiltered list.
                    adapter.updateList(mQuizDetails);
                }
            } catch (Exception e) {
                // Any exception, such as a quiz with a null field, stops the pass and leaves the
                // adapter showing its previous list.
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sorts a copy of the full list by name, ignoring case, and alternates direction on every
     * click. Because it starts from mQuizDetails, the result replaces any filtered view from the
     * search box.
     */
    public void sortList() {
        try {
            ArrayList<QuizDetailsModel> listMaterials = new ArrayList<QuizDetailsModel>();
            listMaterials.addAll(mQuizDetails);

            if (isClick == false) {
                Collections.sort(listMaterials, new Comparator<QuizDetailsModel>() {
                    @Override
                    public int compare(QuizDetailsModel option1, QuizDetailsModel option2) {
                        return option1.getName().compareToIgnoreCase(option2.getName());
                    }
                });
                isClick = true;
            } else {
                Collections.sort(listMaterials, new Comparator<QuizDetailsModel>() {
                    @Override
                    public int compare(QuizDetailsModel option1, QuizDetailsModel option2) {
                        return option2.getName().compareToIgnoreCase(option1.getName());
                    }
                });
                isClick = false;
            }

            for (QuizDetailsModel model : listMaterials) {
                Log.d("QUIZ", "onClickedSort------------------" + model.getName());
            }

            adapter.updateList(listMaterials);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnCancel:
            hideDialog();
            break;
        case R.id.btnStart:

            // Computes the same difference as the dialog, allowed attempts minus used attempts,
            // e.g. 3 and 1 give 2, so Start proceeds only while at least one attempt remains.
            int answerremaining = Integer.parseInt(selQuiz.getAttempts());
            int attempts = Integer.parseInt(selQuiz.getAttempts_count());
            int leftAnswer = (answerremaining - attempts);

            if (leftAnswer > 0) {
                startFragTestPlayer(selQuiz, mQuizData);
            } else {
                Toast.makeText(mContext, "Attemps is 0", Toast.LENGTH_LONG).show();
            }
            // dismiss closes the dialog and releases its window.
            mPostDialog.dismiss();
            break;
        case R.id.btnSort:
            sortList();
            break;
        }

    }

    @Override
    public void onAfterExecute(int callBackCode) {
        switch (callBackCode) {
        // Relies on onHttpClientResponse having already replaced mQuizDetails. An empty parsed
        // list shows the no-data prompt and leaves the adapter unchanged.
        case VSmartCourseAPI.COURSE_API_FETCH_QUIZZES:
            mQuizList.onRefreshComplete();

            if (mQuizDetails.size() > 0) {
                noDataPrompt.setVisibility(View.GONE);
                adapter.updateList(mQuizDetails);
            } else
                noDataPrompt.setVisibility(View.VISIBLE);
            break;
        case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS:
            // Closes the loading dialog that onBeforeExecute opened for this request.
            VibeGUIUtility.hideProgressDialog(mContext);

            // A server message takes precedence and is shown instead of the dialog. The dialog
            // opens only when the record carries data and at least one question.
            if (mQuizData.getMessage() != null) {
                Toast.makeText(mContext, mQuizData.getMessage(), Toast.LENGTH_LONG).show();
            } else if (mQuizData.getData() != null && mQuizData.getQuestionList().size() > 0) {
                quizDetailedDialog(selQuiz).show();
            }
            break;
        }
    }

    @Override
    public void onBeforeExecute(int callBackCode) {
        // Only question fetches show a blocking progress dialog. Quiz-list fetches rely on the
        // pull-to-refresh indicator.
        if (callBackCode == VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS)
            VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));
    }

    @Override
    public void onHttpClientErrorException(int callBackCode, Exception e) {
        Log.d(TAG, "[FragCoursePlayerQuizList] onHttpClientErrorException");
        e.printStackTrace();
    }

    @Override
    public void onHttpClientResponse(int callBackCode, JSONObject response) {
        switch (callBackCode) {
        case VSmartCourseAPI.COURSE_API_FETCH_QUIZZES:
            // Stores only the parsed result. UI updates wait for onAfterExecute with the same
            // callback code.
            mQuizDetails = mCourseAPI.parseQuizz(response);
            break;
        case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS:
            mQuizData = mCourseAPI.parseQuestion(response);
            break;
        }
    }

    /**
     * The context must be a VibeCourseModuleActivity, because its support fragment manager hosts
     * the swap.
     */
    public void startFragTestPlayer(QuizDetailsModel selQuiz, TestPlayerAvail_Record mQuizData) {
        Log.d("test", "[startFragTestPlayer]");
        Fragment frag = new FragTestPlayer();
        String tag = FragTestPlayer.Tag;

        Bundle bundle = new Bundle();
        bundle.putParcelable("selQuiz", selQuiz);
        bundle.putParcelable("SELECTEDRECORD", mQuizData);
        bundle.putParcelable(FragCoursePlayerQuizList.KEY, mCourseItem);
        frag.setArguments(bundle);

        FragmentManager fm = ((VibeCourseModuleActivity) (mContext)).getSupportFragmentManager();
        // Pops the top back-stack entry before adding the test player, so that entry is not
        // revisited with Back.
        fm.popBackStack();
        // The new fragment is added to the back stack under FragTestPlayer.Tag, so Back returns to
        // the state before this transaction.
        fm.beginTransaction().replace(R.id.layout_renderer, frag, tag).addToBackStack(tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            mCourseAPI.fetchQuizzes(mCourseItem.getCs_id());
        }
    };

}
