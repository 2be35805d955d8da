/*
 * Shows the comments for one quiz in a pull-to-refresh list and lets the user add, edit or delete
 * them. setupViews builds the header, the add button, the list and the refresh listener; setupData
 * then reads quizId from the arguments and requests page 1 of comments. Progress and results of
 * every request come back through httpClientInterface, switched on TestManagementAPI reference
 * codes. commentInterface is handed to both the adapter and CommentDialog: it turns user actions
 * into API calls and remembers which comment is being edited. A successful add, edit or delete
 * reloads page 1, and the after-execute hook closes whichever dialog is open.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class TestComment extends VSmartModule {

    private static final String TAG = "TestComment";
    private TestManagementAPI api;
    /**
     * quizId stays 0 when the arguments carry no "quizId" key, and that 0 is then sent in every
     * request.
     */
    private int quizId, userId;
    private TextView tvNoComment;
    private SwipeMenuRecyclerView rcvComment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private CommentAdapter commentAdapter;
    /**
     * Holds the last parsed comments response; it is null when parsing yields nothing.
     */
    private GetComment commentData;
    /**
     * Created lazily on the first showCommentDialog call and reused for both adding and editing
     * afterwards.
     */
    private CommentDialog commentDialog;
    /**
     * Replaced on every delete request, so onAfterExecute only ever dismisses the most recent
     * delete dialog.
     */
    private VibeDialog deleteDialog;
    private LinearLayout llNoComment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView ***");

        // setupViews must run before setupData, because the response handler writes to llNoComment
        // and commentAdapter, which only exist after setupViews. Any exception here, such as a
        // non-numeric user id, makes onCreateView return no view.
        try{
            view = inflater.inflate(R.layout.test_guruv2_test_comment, container, false);
            setupViews();
            setupData(savedInstanceState);
        } catch (Exception e ){
            Log.d(TAG, "onCreateView ERROR ***");
            e.printStackTrace();
            return null;
        }
        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        if(getArguments() != null && getArguments().containsKey("quizId")){
            quizId = getArguments().getInt("quizId");
        }
        // Integer.valueOf throws NumberFormatException if the stored user id is not numeric;
        // onCreateView catches it.
        userId = Integer.valueOf(mProfilePreference.getUserID());
        api = new TestManagementAPI(mContext, httpClientInterface);
        // Always asks for page 1; nothing in this class requests further pages.
        api.getComments(userId, quizId, 1);
    }

    @Override
    protected void setupViews() {
        LinearLayout header = (LinearLayout) view.findViewById(R.id.header_parent);
        header.setBackgroundColor(getResources().getColor(R.color.grey_header_bg));

        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText(getString(R.string.comments));

        Button back = (Button) view.findViewById(R.id.header_back);
        back.setText(getString(R.string.label_questions));
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeCallback.goBack();
            }
        });
//<----------------------no Comment------------------------>
        tvNoComment = (TextView) view.findViewById(R.id.tvNoData);
        llNoComment = (LinearLayout) view.findViewById(R.id.llNoComment);
//------------------------fab---------------------------------
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // An empty message puts the shared dialog into add mode; editCommentClicked passes the
            // existing text instead.
            showCommentDialog("");
            }
        });
//-------------------------comment recyclerview--------------------------
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        rcvComment = (SwipeMenuRecyclerView) view.findViewById(R.id.rcvComment);
        mLayoutManager= new LinearLayoutManager(mContext);
        rcvComment.setLayoutManager(mLayoutManager);
        // The adapter starts with an empty list and is filled by setData when the GET_COMMENTS
        // response arrives.
        commentAdapter = new CommentAdapter(mContext, new ArrayList<Comment>(), mProfilePreference.getUserID(), commentInterface);
        rcvComment.setAdapter(commentAdapter);

//----------------------------swipeLayout---------------------------------
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads page 1. The spinner is stopped in onAfterExecute or on
                // error, not in the response handler.
                api.getComments(userId, quizId, 1);
            }
        });

//-----------fontFace------------

        tvNoComment.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        back.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        back.setTextSize(13.0f);
        title.setTextSize(17.0f);

    }

    /**
     * Empty message means a new comment, and a non-empty one means editing that text. Because the
     * dialog is built only once, later calls pass the text through show(message) rather than the
     * constructor, and setButtonText gets true only in add mode.
     */
    private void showCommentDialog(String message) {
        if (commentDialog == null) {
            commentDialog = new CommentDialog(mContext, commentInterface, message);
        }
        commentDialog.setButtonText(message.isEmpty());
        commentDialog.show(message);
    }

    HttpClientInterface httpClientInterface = new HttpClientInterface() {
        @Override
        public void onBeforeExecute(int reference_code) {
            // All four request codes show the same loading dialog; any other code shows nothing.
            switch (reference_code) {
                case TestManagementAPI.GET_COMMENTS: // get comments
                    VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                    break;
                case TestManagementAPI.POST_ADD_COMMENT: // add comment
                case TestManagementAPI.POST_EDIT_COMMENT: // edit comment
                case TestManagementAPI.POST_DELETE_COMMENT: // delete comment
                    VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                    break;

            }
        }

        @Override
        public void onHttpClientResponse(int reference_code, JSONObject content) {
            switch (reference_code) {

                case TestManagementAPI.GET_COMMENTS:
                    // A null parse result and an empty list are treated the same: the adapter is
                    // cleared and the no-comment panel is shown.
                    commentData = api.parseComments(content);

                    if(commentData != null && commentData.getComments().size() >0 ) {
                        llNoComment.setVisibility(View.GONE);
                        commentAdapter.setData(commentData.getComments());
                    }else{
                        commentAdapter.setData(new ArrayList<Comment>());
                        llNoComment.setVisibility(View.VISIBLE);
                    }
                    break;

                case TestManagementAPI.POST_ADD_COMMENT:
                case TestManagementAPI.POST_EDIT_COMMENT:
                case TestManagementAPI.POST_DELETE_COMMENT:
                    try {
                        // The outcome is read from "_meta.status". If a key is missing, the
                        // JSONException is only logged, so the user sees no toast and no reload.
                        JSONObject meta = content.getJSONObject("_meta");
                        String status = meta.getString("status");

                        if(status.equalsIgnoreCase("success")) {
                            JSONObject record = content.getJSONObject("records");
                            // The key "message:" is tried first, and "message" is the fallback; if
                            // neither key is present, the toast text is empty.
                            String message = record.optString("message:", record.optString("message"));
                            VibeGUIUtility.showToast(mContext, message);
                            // Reloads page 1 so the list shows the added, edited or deleted
                            // comment.
                            api.getComments(userId, quizId, 1);
                        } else {
                            JSONObject record = content.getJSONObject("records");
                            // On failure, "status_message" and "more" are joined with a newline
                            // into one toast. A missing key throws into the catch below.
                            String statusMessage = record.getString("status_message");
                            String message = record.getString("more");

                            VibeGUIUtility.showToast(mContext, statusMessage + "\n" + message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

        @Override
        public void onHttpClientErrorException(int reference_code, Exception exception) {
            switch (reference_code) {
                case TestManagementAPI.GET_COMMENTS:
                    // On a failed fetch, both the refresh spinner and the progress dialog are
                    // cleared so the screen can be refreshed again.
                    swipeRefreshLayout.setRefreshing(false);
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
                case TestManagementAPI.POST_ADD_COMMENT:
                case TestManagementAPI.POST_EDIT_COMMENT:
                case TestManagementAPI.POST_DELETE_COMMENT:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
            }
        }

        @Override
        public void onAfterExecute(int reference_code) {
            switch (reference_code) {
                case TestManagementAPI.GET_COMMENTS:
                    swipeRefreshLayout.setRefreshing(false);
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
                case TestManagementAPI.POST_ADD_COMMENT:
                case TestManagementAPI.POST_EDIT_COMMENT:
                case TestManagementAPI.POST_DELETE_COMMENT:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    // Both dialogs are closed when any add, edit or delete request finishes,
                    // whether the server reported success or not.
                    if(commentDialog != null && commentDialog.isShowing()){
                        commentDialog.dismiss();
                    }
                    if(deleteDialog != null && deleteDialog.isShowing()){
                        deleteDialog.dismiss();
                    }
                    break;
            }
        }
    };

    CommentInterface commentInterface = new CommentInterface() {
        // Set by editCommentClicked and read by editComment, so an edit must be preceded by
        // editCommentClicked. Otherwise the default 0, or the id from the previous edit, is sent.
        public int commentId;

        @Override
        public void onItemClicked(int position) {

        }

        @Override
        public void addComment(String comment) {
            // New comments are posted against the current user and quizId.
            api.postAddComment(userId, quizId, comment);
        }

        @Override
        public void editComment(String comment) {
            // Only the remembered comment id and the new text are sent; the quiz is not part of
            // the edit request.
            api.postEditComment(commentId, comment);
        }

        @Override
        public void deleteCommentClicked(int commentId) {
            // Unlike edit, the id is not stored; it is captured by the confirmation dialog's
            // positive button.
            showDeleteCommentDialog(commentId);
        }

        @Override
        public void editCommentClicked(int commentId, String comment) {
            this.commentId = commentId;
            showCommentDialog(comment);
        }
    };

    /**
     * Builds a fresh confirmation dialog for each delete. Its positive button posts the delete,
     * and the dialog stays open until onAfterExecute dismisses it.
     */
    private void showDeleteCommentDialog(final int commentId) {
        deleteDialog = new VibeDialog(mContext);
        deleteDialog.setTitleText(mContext.getString(R.string.label_delete_comment));
        deleteDialog.setMessageText(mContext.getString(R.string.msg_delete_comment));
        deleteDialog.setPositiveBtn(mContext.getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                api.postDeleteComment(commentId);
            }
        });
        deleteDialog.setNegativeBtn(mContext.getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling closes the dialog without sending any request.
                deleteDialog.cancel();
            }
        });
        deleteDialog.setCancelable(true);
        deleteDialog.show();
    }

}
