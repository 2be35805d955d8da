/*
 * Shows one lesson plan for reading, with a pair of tabs for its comments and its change history,
 * and lets the user add, edit and delete comments. The fragment takes the lesson summary from its
 * arguments, fills the header from it and from the user profile, then asks LessonPlanAPI for the
 * full plan by ID. Results come back through the HttpClientInterface callbacks: onBeforeExecute
 * shows a progress dialog, onHttpClientResponse parses the plan or reports a comment result, and
 * onAfterExecute pushes the parsed plan into the adapters or, after any comment change, reloads
 * the plan. The comment adapter calls back through CommentListener to start an edit or a delete.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeFullExpandableListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerAPI;
import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerModel;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Serves as the click handler for the tab and send buttons, the HTTP callback for every
 * LessonPlanAPI request, and the CommentListener for the comment rows.
 */
public class LessonPlanPreview extends VSmartModule implements HttpClientInterface, View.OnClickListener, LessonPlanPreviewCommentAdapter.CommentListener {

    public static String Tag = "FragLessonPreview_TAG";
    public static final String KEY = "FragLessonPreview_KEY";

    private LessonPlanPreviewExpandableListAdapter elvAdapter;
    private TextView tvCurriculumName;
    private VibeFullExpandableListView elv;
    private Button btnComment, btnHistory, btnSend;
    private LinearLayout linearCommentList, linearHistoryList, linearSendComment;
    private EditText etComment;

    private ListView lvComments, lvHistory;
    private LessonPlanPreviewCommentAdapter mCommentAdapter;
    private LessonPlanPreviewHistoryAdapter mHistoryAdapter;
    private ArrayList<VsmartLessonplanCreated.LessonplanComment> mComments;
    private ArrayList<VsmartLessonplanCreated.LessonplanHistory> mHistories;

    /**
     * Parsed plan from the latest GET_PLAN_BY_ID response; it starts empty and is replaced as a
     * whole, never merged, on each load.
     */
    private ArrayList<VsmartLessonplanCreated> mLessonPlan = new ArrayList<>();

    /**
     * Lesson summary passed in under the lesson_item argument; its ID drives every load and
     * reload, and its fields fill the header.
     */
    private VsmartLessonplanAll.Lessonplans mLesson;
    private CurriculumPlannerModel mCurriculum;
    private VibeVSmartProfile mProfile;

    private LessonPlanAPI mAPI;
    private CurriculumPlannerAPI mCurriculumApi;

    private Context mContext;

    /**
     * Comment chosen for editing by editComment; the edit branch of the Send button reads its ID,
     * so it must be set before the button shows Edit.
     */
    VsmartLessonplanCreated.LessonplanComment mComment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            view = inflater.inflate(R.layout.lesson_planner_preview_v2_1, container, false);
            // mContext must be set before setupData, which builds LessonPlanAPI with it.
            mContext = container.getContext();

            // setupData runs first because setupViews reads mLesson and mProfile, and both are set
            // there.
            setupData(savedInstanceState);
            setupViews();
            return view;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        // Without this argument mLesson stays null and the request below throws.
        if(getArguments().containsKey("lesson_item")){
            Log.d("TEST", "LessonPlanPreview setupData");

            mLesson = getArguments().getParcelable("lesson_item");
        }

        mHomeCallback.hideProfileInfo();

        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        mAPI = new LessonPlanAPI(mContext, this);

        // The lesson ID is stored as a string and must parse as an integer, or valueOf throws
        // NumberFormatException.
        mAPI.lessonPlanByID(Integer.valueOf(mLesson.getId()));
    }

    @Override
    protected void setupViews() {

        TextView header = (TextView) this.view.findViewById(R.id.tvSubject);
        header.setTypeface(VibeFont.getBoldTypeFace(mContext));

        header = (TextView) this.view.findViewById(R.id.tvQuarter);
        header.setTypeface(VibeFont.getBoldTypeFace(mContext));

        header = (TextView) this.view.findViewById(R.id.tvLevel);
        header.setTypeface(VibeFont.getBoldTypeFace(mContext));

        header = (TextView) this.view.findViewById(R.id.tvTeacher);
        header.setTypeface(VibeFont.getBoldTypeFace(mContext));

        header = (TextView) this.view.findViewById(R.id.tvHeader);
        header.setTypeface(VibeFont.getBoldTypeFace(mContext));

        header = (TextView) this.view.findViewById(R.id.tvUnit);
        header.setTypeface(VibeFont.getBoldTypeFace(mContext));

        header = (TextView) this.view.findViewById(R.id.tvTimeFrame);
        header.setTypeface(VibeFont.getBoldTypeFace(mContext));

        header = (TextView) this.view.findViewById(R.id.tvStatus);
        header.setTypeface(VibeFont.getBoldTypeFace(mContext));

        TextView headetText = (TextView) this.view.findViewById(R.id.tvHeader);
        TextView headetText1 = (TextView) this.view.findViewById(R.id.tvSubject1);
        TextView headetText2 = (TextView) this.view.findViewById(R.id.tvQuarter1);
        TextView headetText3 = (TextView) this.view.findViewById(R.id.tvLevel1);
        TextView headetText4 = (TextView) this.view.findViewById(R.id.tvTeacher1);
        TextView headetText5 = (TextView) this.view.findViewById(R.id.tvUnit1);
        TextView headetText6 = (TextView) this.view.findViewById(R.id.tvTimeFrame1);
        TextView headetText7 = (TextView) this.view.findViewById(R.id.tvStatus1);

        headetText.setTypeface(VibeFont.getBoldTypeFace(mContext));
        headetText1.setTypeface(VibeFont.getBoldTypeFace(mContext));
        headetText2.setTypeface(VibeFont.getBoldTypeFace(mContext));
        headetText3.setTypeface(VibeFont.getBoldTypeFace(mContext));
        headetText4.setTypeface(VibeFont.getBoldTypeFace(mContext));
        headetText5.setTypeface(VibeFont.getBoldTypeFace(mContext));
        headetText6.setTypeface(VibeFont.getBoldTypeFace(mContext));


        // Server dates arrive as year-month-day plus a time and are shown as abbreviated month,
        // day and year, joined below into a start-to-end range.
        String startDate = VibeGUIUtility.changeDateFormat(mLesson.getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy");
        String endDate = VibeGUIUtility.changeDateFormat(mLesson.getEndDate(), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy");

        headetText.setText(mLesson.getName());
        // The course name comes from the static courseItem on LessonPlanLessonList, so that screen
        // must have set it before this one opens.
        headetText1.setText(LessonPlanLessonList.courseItem.getCourse_name());
        headetText2.setText(mLesson.getQuarter());
        headetText3.setText(mLesson.getLevel());
        // The teacher field shows the signed-in profile's name, not a name taken from the lesson.
        headetText4.setText(mProfile.getName());
        headetText5.setText(mLesson.getUnit());
        headetText6.setText(startDate+" - "+endDate);


        headetText7.setTypeface(VibeFont.getBoldTypeFace(mContext));


        String statusText = "";

        int color = Color.parseColor("#000000");

        // Status code mapping: "0" is Draft, "1" is For Approval, and every other value, including
        // unknown codes, shows as Approved, each in its own color.
        if(mLesson.getStatus().equals("0")){
            statusText = "Draft";
            color = Color.parseColor("#000000");
        }else if(mLesson.getStatus().equals("1")){
            statusText = "For Approval";
            color = Color.parseColor("#C5C666");
        }else{
            statusText = "Approved";
            color = Color.parseColor("#4DAD49");
        }

        headetText7.setText(statusText);
        headetText7.setTextColor(color);

        elv = (VibeFullExpandableListView) this.view.findViewById(R.id.elv);

        // The adapters start on empty lists so the screen can lay out before the plan arrives;
        // setExpandableData, updateCommentsData and updateHistoryData swap the data in later.
        elvAdapter = new LessonPlanPreviewExpandableListAdapter(new ArrayList<VsmartLessonplanCreated>());
        elv.setAdapter(elvAdapter);

        lvHistory = (ListView) this.view.findViewById(R.id.lvHistory);
        lvComments = (ListView) this.view.findViewById(R.id.lvComments);

        // The fragment is passed as the CommentListener, so the Edit and Delete buttons on each
        // row call back into editComment and deleteComment.
        mCommentAdapter = new LessonPlanPreviewCommentAdapter(this, mContext, new ArrayList<VsmartLessonplanCreated.LessonplanComment>());
        lvComments.setAdapter(mCommentAdapter);

        mHistoryAdapter = new LessonPlanPreviewHistoryAdapter(this, mContext, new ArrayList<VsmartLessonplanCreated.LessonplanHistory>());
        lvHistory.setAdapter(mHistoryAdapter);

        btnComment = (Button) this.view.findViewById(R.id.btnComment);
        btnHistory = (Button) this.view.findViewById(R.id.btnHistory);

        etComment = (EditText) this.view.findViewById(R.id.etComment);
        btnSend = (Button) this.view.findViewById(R.id.btnSend);

        linearSendComment = (LinearLayout) this.view.findViewById(R.id.linearSendComment);
        linearCommentList = (LinearLayout) this.view.findViewById(R.id.linearCommentList);
        linearHistoryList = (LinearLayout) this.view.findViewById(R.id.linearHistoryList);

        btnComment.setTypeface(VibeFont.getBoldTypeFace(mContext));
        btnHistory.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etComment.setTypeface(VibeFont.getBoldTypeFace(mContext));
        btnSend.setTypeface(VibeFont.getBoldTypeFace(mContext));

        btnComment.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        ImageButton btnHeaderBack = (ImageButton) view.findViewById(R.id.header_back2);
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Comments tab: highlights this button, shows the comment list and the input row, and
            // hides the history.
            case R.id.btnComment: {
                btnComment.setTextColor(Color.parseColor("#000000"));
                btnComment.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btnHistory.setTextColor(Color.parseColor("#FFFFFF"));
                btnHistory.setBackgroundColor(Color.parseColor("#329ED0"));
                linearSendComment.setVisibility(View.VISIBLE);
                linearCommentList.setVisibility(View.VISIBLE);
                linearHistoryList.setVisibility(View.GONE);
                break;
            }
            // History tab: the reverse of the comments tab, and it also hides the input row while
            // the history is showing.
            case R.id.btnHistory:{
                btnComment.setTextColor(Color.parseColor("#FFFFFF"));
                btnComment.setBackgroundColor(Color.parseColor("#329ED0"));
                btnHistory.setTextColor(Color.parseColor("#000000"));
                btnHistory.setBackgroundColor(Color.parseColor("#FFFFFF"));
                linearSendComment.setVisibility(View.GONE);
                linearCommentList.setVisibility(View.GONE);
                linearHistoryList.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.btnSend:{

                // The button reads Edit only after editComment has set it from
                // R.string.button_edit, so this literal check depends on that string being exactly
                // Edit.
                if(btnSend.getText().toString().equals("Edit")){ //Edit Comment
                    JSONObject commentObj = new JSONObject();
                    try {
                        // comment_id comes from mComment, the row chosen for editing.
                        commentObj.put("comment_id", mComment.getId());
                        commentObj.put("comment", etComment.getText().toString());
                        commentObj.put("is_comment", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When offline, nothing is sent and both the text and the edit mode stay, so
                    // the user can try again.
                    if(VibeConnectionUtility.isOnline(mContext)){
                        mAPI.editComment(commentObj);
                        // After sending, the input is cleared and the button returns to Add mode;
                        // the list refreshes when onAfterExecute reloads the plan.
                        etComment.setText("");
                        btnSend.setText("Add");
                    }else{
                        VibeGUIUtility.showDialog(mContext, "Unable to Delete Comment", getString(R.string.label_pls_check_internet_connection));
                    }
                }else{ //Add Comment
                    // Empty text is refused with a toast; the text is not trimmed, so text made
                    // only of whitespace is still sent.
                    if(!etComment.getText().toString().isEmpty()){
                        JSONObject commentObj = new JSONObject();
                        try {
                            commentObj.put("user_id", mProfile.getUserID());
                            commentObj.put("comment", etComment.getText().toString());
                            commentObj.put("is_comment", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(VibeConnectionUtility.isOnline(mContext)){
                            // The new comment is posted to the lesson by ID, with the profile's
                            // user ID as its author; the input is cleared only when a request is
                            // actually sent.
                            mAPI.addComment(commentObj, Integer.valueOf(mLesson.getId()));
                            etComment.setText("");
                        }else{
                            VibeGUIUtility.showDialog(mContext, getString(R.string.label_add_comment), getString(R.string.label_pls_check_internet_connection));
                        }
                    }else{
                        VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_type_comment));
                    }
                }
                break;
            }
        }
    }

    private void setExpandableData(){
        elvAdapter.setData(mLessonPlan);
    }

    private void updateCommentsData(ArrayList<VsmartLessonplanCreated.LessonplanComment> comments){
        mCommentAdapter.setComments(comments);
        // The height is recomputed from the rows after each data change, so the list is tall
        // enough to show every row without scrolling on its own.
        setListViewHeightBasedOnChildren(lvComments);
    }

    private void updateHistoryData(ArrayList<VsmartLessonplanCreated.LessonplanHistory> histories){
        mHistoryAdapter.setHistories(histories);
        setListViewHeightBasedOnChildren(lvHistory);
    }

    @Override
    public void onAfterExecute(int request) {

        // For GET_PLAN_BY_ID this depends on onHttpClientResponse having already stored
        // mLessonPlan.
        switch(request){
            case LessonPlanAPI.GET_PLAN_BY_ID:
                VibeGUIUtility.hideProgressDialog(mContext);
                setExpandableData();

                // Each pass overwrites both fields, so the comments and history shown come from
                // the last entry in the plan list.
                for(VsmartLessonplanCreated lesson: mLessonPlan){
                    mComments = lesson.getComment();
                    mHistories = lesson.getHistory();
                }
                updateCommentsData(mComments);
                updateHistoryData(mHistories);
                break;
            // Any comment change, whether add, edit or delete, triggers a fresh load by ID, so the
            // lists show the server's current state.
            case LessonPlanAPI.ADD_COMMENT: mAPI.lessonPlanByID(Integer.valueOf(mLesson.getId())); break;
            case LessonPlanAPI.EDIT_COMMENT: mAPI.lessonPlanByID(Integer.valueOf(mLesson.getId())); break;
            case LessonPlanAPI.DELETE_COMMENT: mAPI.lessonPlanByID(Integer.valueOf(mLesson.getId())); break;
        }

        mHomeCallback.onLoadingFinished();
        // The dialog is hidden for every request code, including codes not listed above.
        VibeGUIUtility.hideProgressDialog(mContext);

    }

    @Override
    public void onBeforeExecute(int request) {
        //Request 4: Load Lesson Plan 11: Add Comment 12: Edit Comment 13: Delete Comment
        mHomeCallback.onLoadingStart();

        // Each known request gets its own progress message; any other code only starts the host's
        // loading indicator.
        switch(request){
            case LessonPlanAPI.GET_PLAN_BY_ID: VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading)); break;
            case LessonPlanAPI.ADD_COMMENT: VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_adding_comment)); break;
            case LessonPlanAPI.EDIT_COMMENT: VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_editing_comment)); break;
            case LessonPlanAPI.DELETE_COMMENT: VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_comment)); break;
        }
    }

    @Override
    public void onHttpClientErrorException(int request, Exception handle) {
        Log.d("TEST", "[LessonPlanPreview] onHttpClientErrorException");
        handle.printStackTrace();
        mHomeCallback.onLoadingFinished();
    }

    @Override
    public void onHttpClientResponse(int request, JSONObject response) {

        mHomeCallback.onLoadingFinished();

        switch(request){
            case LessonPlanAPI.GET_PLAN_BY_ID:
                try {
                    // On a parse error the assignment never happens, so the previous mLessonPlan
                    // stays in place.
                    mLessonPlan = LessonPlanParser.getCreatedlessonplan(response);
                    Log.d("TEST", "[LessonPlanPreview] onHttpClientResponse mLessonPlan.size: "+mLessonPlan.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LessonPlanAPI.ADD_COMMENT:
                Log.d("TEST", "[LessonPlanAdd] uploadResponse: "+response);
                VibeGUIUtility.hideProgressDialog(mContext);
                // Success means the response's JSON text contains SUCCESS anywhere, as a key or as
                // a value; anything else counts as a failure.
                if(response.toString().contains("SUCCESS")){
                    VibeGUIUtility.showDialog(mContext, getString(R.string.label_create_comment), getString(R.string.label_comment_success_create));
                }else{
                    VibeGUIUtility.showDialog(mContext, getString(R.string.label_create_comment), getString(R.string.label_comment_failed_create));
                }
                break;
            case LessonPlanAPI.EDIT_COMMENT:
                Log.d("TEST", "[LessonPlanAdd] uploadResponse: "+response);
                VibeGUIUtility.hideProgressDialog(mContext);
                if(response.toString().contains("SUCCESS")){
                    VibeGUIUtility.showDialog(mContext, getString(R.string.label_edit_comment), getString(R.string.label_comment_success_edit));
                }else{
                    VibeGUIUtility.showDialog(mContext, getString(R.string.label_edit_comment), getString(R.string.label_comment_failed_edit));
                }
                break;
            case LessonPlanAPI.DELETE_COMMENT:
                Log.d("TEST", "[LessonPlanAdd] uploadResponse: "+response);
                VibeGUIUtility.hideProgressDialog(mContext);
                if(response.toString().contains("SUCCESS")){
                    VibeGUIUtility.showDialog(mContext, getString(R.string.label_delete_comment), getString(R.string.label_comment_success_delete));
                }else{
                    VibeGUIUtility.showDialog(mContext, getString(R.string.label_delete_comment), getString(R.string.label_comment_failed_delete));
                }
                break;
        }

    }

    /**
     * Reached from a confirmed delete on a comment row; when offline, nothing is sent and a dialog
     * explains why.
     */
    public void deleteComment(Integer commentId){
        if(VibeConnectionUtility.isOnline(mContext)){
            mAPI.deleteComment(commentId);
        }else{
            VibeGUIUtility.showDialog(mContext, getString(R.string.label_delete_comment), getString(R.string.label_pls_check_internet_connection));
        }
    }

    /**
     * Loads the comment's text into the input and switches Send into edit mode, so the next Send
     * edits this comment instead of adding a new one.
     */
    public void editComment(VsmartLessonplanCreated.LessonplanComment comment){
        this.mComment = comment;
        etComment.setText(comment.getComment());
        btnSend.setText(getString(R.string.button_edit));
    }

    /**
     * Sets the list's height to the sum of its rows' measured heights plus one divider between
     * each pair of rows, so every row shows at once. For example, three rows of 100 pixels with a
     * 2-pixel divider give 300 + 2 × 2 = 304, and an empty adapter gives 0.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null)
            return;
        // EXACTLY mode holds each row to the list's width, so long text wraps as it will on
        // screen. A list not laid out yet (width 0, e.g. in a hidden tab) keeps natural widths.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for(int i = 0; i < listAdapter.getCount(); i++)
        {
            // The previous row view is passed back as the convert view, so a single recycled view
            // can be measured for every row.
            view = listAdapter.getView(i, view, listView);
            // Only the first row gets layout params at the list's width; when the adapter reuses
            // that view for later rows, those params carry over.
            if(i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(listView.getWidth(), android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, android.view.View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Both adapter callbacks simply forward to the public editComment and deleteComment methods.
     */
    @Override
    public void onEditComment(VsmartLessonplanCreated.LessonplanComment comment) {
        editComment(comment);
    }

    @Override
    public void onDeleteComment(int commentId) {
        deleteComment(commentId);
    }
}
