/*
 * Shows one lesson plan read-only, with a comments panel and a history panel. setupData reads the
 * parcelable "lesson_item" argument and, when it is present, asks mAPI for the full plan by id.
 * The reply lands in httpClient, which parses it into lessonPlan and calls setupViews. setupViews
 * fills both lists and puts a template-specific preview fragment into contentContainer, or shows
 * the no-data text while lessonPlan is still null. Adding, editing and deleting comments also go
 * through mAPI, and onAfterExecute requests the plan again after each one, so the lists are
 * rebuilt from the server's copy.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeFullListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanComment;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanHistory;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.DLLPreview;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed.SemiDetailedPreview;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd.UBDPreview;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class PreviewLessonPlan extends VSmartModule implements LessonPlanPreviewCommentAdapter.CommentListener {

    public static String Tag = "FragLessonPreview_TAG";

    /**
     * Created only in setupData, and only when a lesson argument was found. The send handler,
     * deleteComment and both HTTP response callbacks call it, so those paths rely on that setup
     * having run.
     */
    private LessonPlanAPI mAPI;
    /**
     * Parsed from the GET_PLAN_BY_ID reply and replaced on every reload. It stays null until the
     * first parse succeeds, and setupViews checks it to choose between content and the no-data
     * text.
     */
    private LessonPlanModel lessonPlan;
    /**
     * Summary item from the arguments. Its string id is turned into an int with Integer.valueOf
     * for every request, so a non-numeric id throws NumberFormatException.
     */
    private VsmartLessonplanAll.Lessonplans lesson;
    private Fragment contentFragment;

    private VibeFullListView lvComments, lvHistory;
    private Button btnComment, btnHistory;
    private EditText etComment;
    private Button btnSend;
    private LinearLayout linearSendComment;
    private LinearLayout linearHistoryList;
    private LinearLayout linearCommentList;

    private LessonPlanPreviewCommentAdapter commentAdapter;
    private LessonPlanPreviewHistoryAdapter historyAdapter;
    private ArrayList<LessonPlanComment> comments;
    private ArrayList<LessonPlanHistory> histories;
    /**
     * Comment picked for editing by editComment; its id goes into the request when Send is pressed
     * while labelled Update.
     */
    private LessonPlanComment comment ;


    /**
     * Inflates the layout, takes mContext from the container and runs setupData. Any exception in
     * these steps is printed and null is returned, and that includes a null container failing at
     * getContext.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.lesson_planner_preview_main, container, false);
            mContext = container.getContext();
            setupData(savedInstanceState);

            return view;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sets only the header title and back button here; the panels wait for setupViews, which the
     * HTTP callback calls. getArguments() is dereferenced directly, so the fragment must be
     * created with arguments.
     */
    @Override
    protected void setupData(Bundle savedInstanceState) {
        if(getArguments().containsKey("lesson_item")){
            Log.d("TEST", "LessonPlanPreview setupData2");
            lesson = getArguments().getParcelable("lesson_item");
        }

        mHomeCallback.hideProfileInfo();

        if (lesson != null){
            mAPI = new LessonPlanAPI(mContext, httpClient);
            mAPI.lessonPlanByID(Integer.valueOf(lesson.getId()));

            ((TextView)view.findViewById(R.id.tvHeader)).setText(lesson.getName());
        }else{
            ((TextView)view.findViewById(R.id.tvHeader)).setText("View Lesson Plan");
        }

        ((ImageView)view.findViewById(R.id.header_back2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });
    }

    /**
     * Runs after each plan reply, parsed or not, and again after every reload triggered by a
     * comment change. With a plan it rebuilds the comment panel and the content fragment;
     * otherwise only the no-data text is shown.
     */
    @Override
    protected void setupViews() {
        if(lessonPlan != null){
            setupCommentsLayout();
            setupContentLayout();

            ((TextView)view.findViewById(R.id.tvNoData)).setVisibility(View.GONE);
            ((ScrollView)view.findViewById(R.id.contentLayout)).setVisibility(View.VISIBLE);
        }else{
            ((TextView)view.findViewById(R.id.tvNoData)).setVisibility(View.VISIBLE);
            ((ScrollView)view.findViewById(R.id.contentLayout)).setVisibility(View.GONE);
        }
    }


    /**
     * Maps the template id to a preview (1 to UBDPreview, 2 to SemiDetailedPreview, 3 to
     * DLLPreview) and hands it the whole plan as the "lesson_plan" parcelable argument.
     */
    private void setupContentLayout(){

        // Cleared first, so an id outside 1 to 3 leaves it null and reaches the not-supported
        // branch instead of reusing the previous preview.
        contentFragment = null;

        switch (lessonPlan.getTemplate().getTemplateId()){
            case 1 : contentFragment = new UBDPreview();
                     break;

            case 2 : contentFragment = new SemiDetailedPreview();
                    break;

            case 3 : contentFragment = new DLLPreview();
                    break;

        }

        if(contentFragment != null){
            Log.d("TEST", "Fragment is chosen");

            Bundle bundle = new Bundle();
            bundle.putParcelable("lesson_plan", lessonPlan);
            contentFragment.setArguments(bundle);

            // The child fragment manager is used because contentContainer lies inside this
            // fragment's own layout. replace swaps out the preview from an earlier reload instead
            // of adding a second one.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.contentContainer, contentFragment);
            fragmentTransaction.commit();

        }else{
            Log.d("TEST", "Fragment is NULL");
            // No preview exists for this template id, so the no-data text is reused to show the
            // not-supported message.
            TextView tvNoData = (TextView)view.findViewById(R.id.tvNoData);
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText(mContext.getString(R.string.msg_template_not_supported));

            ((ScrollView)view.findViewById(R.id.contentLayout)).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the panel views, sets their font, wires Send and both tab buttons to clickListener,
     * and fills the two lists from lessonPlan. It runs on every reload, so each call builds new
     * adapters over empty lists; the update methods below then put in the plan's data.
     */
    private void setupCommentsLayout(){
        lvHistory = (VibeFullListView) view.findViewById(R.id.lvHistory);
        lvComments = (VibeFullListView) view.findViewById(R.id.lvComments);

        commentAdapter = new LessonPlanPreviewCommentAdapter(this, mContext, new ArrayList<LessonPlanComment>());
        lvComments.setAdapter(commentAdapter);

        historyAdapter = new LessonPlanPreviewHistoryAdapter(mContext, new ArrayList<LessonPlanHistory>());
        lvHistory.setAdapter(historyAdapter);

        btnComment = (Button) view.findViewById(R.id.btnComment);
        btnHistory = (Button) view.findViewById(R.id.btnHistory);

        etComment = (EditText) view.findViewById(R.id.etComment);
        btnSend = (Button) view.findViewById(R.id.btnSend);

        linearSendComment = (LinearLayout) view.findViewById(R.id.linearSendComment);
        linearCommentList = (LinearLayout) view.findViewById(R.id.linearCommentList);
        linearHistoryList = (LinearLayout) view.findViewById(R.id.linearHistoryList);

        btnComment.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnHistory.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etComment.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnSend.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        btnComment.setOnClickListener(clickListener);
        btnHistory.setOnClickListener(clickListener);
        btnSend.setOnClickListener(clickListener);

        comments = lessonPlan.getComment();
        histories = lessonPlan.getHistory();

        updateCommentsData(comments);
        updateHistoryData(histories);

        VsmartLessonplanAll.Lessonplans lesson = this.lesson;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnSend:

                    // Edit mode is carried only by the button's label: a label equal to "Update",
                    // ignoring case, takes the edit branch. editComment is what sets that label.
                    if(btnSend.getText().toString().equalsIgnoreCase("Update")){

                        JSONObject jsonObject = new JSONObject();
                        try{
                            jsonObject.put("comment_id", comment.getId());
                            jsonObject.put("comment", etComment.getText().toString());
                            jsonObject.put("is_comment", 1);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        // When offline, the text and the Update label are left in place, so
                        // pressing Send again retries the same edit.
                        if(VibeConnectionUtility.isOnline(mContext)){
                            mAPI.editComment(jsonObject);
                            etComment.setText("");
                            btnSend.setText("Add");
                        }else{
                            VibeGUIUtility.showDialog(mContext, getString(R.string.label_edit_comment),
                                    getString(R.string.label_pls_check_internet_connection));
                        }
                    }
                    else {
                        // Empty text only raises a toast. isEmpty does not trim, so text made only
                        // of spaces is still sent.
                        if( !etComment.getText().toString().isEmpty() ){
                            JSONObject jsonObject = new JSONObject();
                            try{
                                // The add body carries the profile's user_id, the text and
                                // is_comment 1; the plan id is passed to addComment as a separate
                                // argument.
                                jsonObject.put("user_id", mProfilePreference.getUserID());
                                jsonObject.put("comment", etComment.getText().toString());
                                jsonObject.put("is_comment", 1);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                            if(VibeConnectionUtility.isOnline(mContext)){
                                mAPI.addComment(jsonObject, Integer.valueOf(lesson.getId()));
                                etComment.setText("");
                            }else{
                                VibeGUIUtility.showDialog(mContext, getString(R.string.label_add_comment),
                                        getString(R.string.label_pls_check_internet_connection));
                            }

                        }else{
                            VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_type_comment));
                        }
                    }

                    break;

                // Comments tab: btnComment takes the selected colours, the input row and comment
                // list are shown, and the history list is hidden; the history case below is the
                // reverse.
                case R.id.btnComment:
                    btnComment.setTextColor(Color.parseColor("#000000"));
                    btnComment.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    btnHistory.setTextColor(Color.parseColor("#FFFFFF"));
                    btnHistory.setBackgroundColor(Color.parseColor("#329ED0"));
                    linearSendComment.setVisibility(View.VISIBLE);
                    linearCommentList.setVisibility(View.VISIBLE);
                    linearHistoryList.setVisibility(View.GONE);
                    break;

                case R.id.btnHistory:
                    btnComment.setTextColor(Color.parseColor("#FFFFFF"));
                    btnComment.setBackgroundColor(Color.parseColor("#329ED0"));
                    btnHistory.setTextColor(Color.parseColor("#000000"));
                    btnHistory.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    linearSendComment.setVisibility(View.GONE);
                    linearCommentList.setVisibility(View.GONE);
                    linearHistoryList.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onEditComment(LessonPlanComment comment) {
        editComment(comment);
    }

    @Override
    public void onDeleteComment(int commentID) {
        deleteComment(commentID);
    }

    /**
     * Sends the delete only when online and otherwise shows a dialog. The list is refreshed by the
     * reload in onAfterExecute, not here.
     */
    public void deleteComment(Integer id){
        if(VibeConnectionUtility.isOnline(mContext)){
            mAPI.deleteComment(id);
        }else{
            VibeGUIUtility.showDialog(mContext, getString(R.string.label_delete_comment),
                    getString(R.string.label_pls_check_internet_connection));
        }
    }

    /**
     * Keeps the comment for the later Update request, copies its text into the input and relabels
     * Send so the click handler takes the edit branch.
     */
    public void editComment(LessonPlanComment comment){
        this.comment = comment;
        etComment.setText(comment.getComment());
        btnSend.setText(getString(R.string.button_update));
    }

    /**
     * Sets a list view's height to the total of its rows, so it lays out every row at once rather
     * than scrolling inside itself. Each row is measured at the list's width with no height limit,
     * and the heights are summed with one divider between each pair of rows. Example: rows of 40,
     * 60 and 50 px with a 2 px divider give 150 + 2 × 2 = 154 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;

        // EXACTLY holds each row to the list's width, so long text wraps as it will on screen.
        // The width is 0 if the list has not been laid out yet; rows then keep natural widths.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0){
                // The first row may arrive without layout params. Giving it the list's width and
                // wrap-content height lets measure run on it, and rows that reuse that view keep
                // those params.
                view.setLayoutParams(new ViewGroup.LayoutParams(listView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Math.max stops an empty adapter from subtracting a divider: zero rows give a height of
        // 0, and one row adds no divider.
        layoutParams.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount()-1));
        listView.setLayoutParams(layoutParams);
    }


    /**
     * New data is set before resizing so that the rows measured are the new ones.
     */
    private void updateCommentsData(ArrayList<LessonPlanComment> comments){
        commentAdapter.setComments(comments);

        setListViewHeightBasedOnChildren(lvComments);
    }

    private void updateHistoryData(ArrayList<LessonPlanHistory> histories){
        historyAdapter.setHistories(histories);
        setListViewHeightBasedOnChildren(lvHistory);
    }

    /**
     * Receives every reply from mAPI, told apart by flag. onBeforeExecute and onAfterExecute start
     * and stop the host's loading indicator around each request.
     */
    private HttpClientInterface httpClient = new HttpClientInterface() {

        @Override
        public void onBeforeExecute(int flag) {
            mHomeCallback.onLoadingStart();
        }

        @Override
        public void onHttpClientResponse(int flag, JSONObject response) {
            switch (flag){
                // load single lesson plan
                case LessonPlanAPI.GET_PLAN_BY_ID:
                    try {
                        // On a JSONException, lessonPlan keeps its previous value, so setupViews
                        // shows the earlier plan again, or the no-data text when no plan has
                        // loaded yet.
                        lessonPlan = mAPI.getParser().parseLessonPlanDetails(response);
                        setupViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setupViews();
                    }

                    break;

                // add comment
                case LessonPlanAPI.ADD_COMMENT:
                    Log.d("TEST", "[LessonPlanAdd] uploadResponse: " + response);

                    // Success means the text "SUCCESS" appears anywhere in the reply JSON; any
                    // other reply gets the failure dialog. The same test is used for edit and
                    // delete below, and the list itself is refreshed by the reload in
                    // onAfterExecute.
                    if(response.toString().contains("SUCCESS")) {
                        VibeGUIUtility .showDialog(mContext, getString(R.string.label_create_comment),
                                getString(R.string.label_comment_success_create));

                    }else{
                        VibeGUIUtility .showDialog(mContext, getString(R.string.label_create_comment),
                                getString(R.string.label_comment_failed_create));
                    }
                    break;

                // edit comment
                case LessonPlanAPI.EDIT_COMMENT:
                    Log.d("TEST", "[LessonPlanAdd] uploadResponse: " + response);

                    if(response.toString().contains("SUCCESS")) {
                        VibeGUIUtility .showDialog(mContext, getString(R.string.label_edit_comment),
                                getString(R.string.label_comment_success_edit));

                    }else{
                        VibeGUIUtility .showDialog(mContext, getString(R.string.label_edit_comment),
                                getString(R.string.label_comment_failed_edit));
                    }
                    break;

                // delete comment
                case LessonPlanAPI.DELETE_COMMENT:
                    Log.d("TEST", "[LessonPlanAdd] uploadResponse: " + response);

                    if(response.toString().contains("SUCCESS")) {
                        VibeGUIUtility .showDialog(mContext, getString(R.string.label_delete_comment),
                                getString(R.string.label_comment_success_delete));

                    }else{
                        VibeGUIUtility .showDialog(mContext, getString(R.string.label_delete_comment),
                                getString(R.string.label_comment_failed_delete));
                    }
                    break;

            }

        }

        // Only logs and stops the loading indicator. No dialog is shown, and lessonPlan and the
        // views built from it are left as they were.
        @Override
        public void onHttpClientErrorException(int flag, Exception e) {
            Log.d("TEST", "[LessonPlanPreview] onHttpClientErrorException");
            e.printStackTrace();
            mHomeCallback.onLoadingFinished();
        }

        @Override
        public void onAfterExecute(int flag) {
            mHomeCallback.onLoadingFinished();

            // reload the lesson plan after any comment change
            switch (flag) {
                case LessonPlanAPI.ADD_COMMENT:
                case LessonPlanAPI.EDIT_COMMENT:
                case LessonPlanAPI.DELETE_COMMENT:
                    // GET_PLAN_BY_ID is not among these flags, so the reload's own completion does
                    // not start yet another reload.
                    mAPI.lessonPlanByID(Integer.valueOf(lesson.getId()));
                    break;
            }
        }

    };

}
