/*
 * Builds a comment-entry dialog with a title, a text box and a save button, whose panel is 60% of
 * a screen dimension wide. The stored comment string selects the mode: an empty string means a new
 * comment and anything else means an edit. The mode sets the title and decides which
 * CommentInterface callback save raises. show(String) swaps in new starting text and reapplies the
 * title before showing, so one dialog can serve both modes.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class CommentDialog extends Dialog {

    private final Context mContext;

    private TextView tvTitle;
    private EditText etComment;
    private Button btnSave;
    private CommentInterface commentInterface;
    /**
     * Holds the starting text and the mode flag. It must not be null, since updateData and
     * postComment call isEmpty on it.
     */
    private String comment;

    public CommentDialog(Context context, CommentInterface commentInterface, String comment) {
        super(context);
        this.mContext = context;
        this.commentInterface = commentInterface;
        this.comment = comment;
        setupViews();
    }

    private void setupViews() {
        View rootView = getLayoutInflater().inflate(
                R.layout.test_mgmt_comment_dialog, null);

        int screenHeight = VibeGUIUtility.getScreenHeight(mContext);
        int screenWidth;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = VibeGUIUtility.getScreenWidth(mContext);
        } else {
            screenWidth = screenHeight;
        }
        LinearLayout post_dialog_parent = (LinearLayout) rootView.findViewById(R.id.post_dialog_parent);
        // Portrait uses the screen width and landscape uses the screen height. For example, a
        // reading of 1080 pixels gives a 648-pixel panel.
        post_dialog_parent.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT));
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        etComment = (EditText) rootView.findViewById(R.id.etComment);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        updateData(comment);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment();
            }
        });

        // Android requires requestWindowFeature before setContentView. The transparent background
        // means only the inflated layout is drawn, not the default dialog window background.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void updateData(String comment) {
        etComment.setText(comment);
        // The title follows the given starting comment, not the text box, so reopening with an
        // empty string always shows the new-comment title.
        if (!comment.isEmpty()) {
            tvTitle.setText(mContext.getString(R.string.update_comment));
        } else {
            tvTitle.setText(mContext.getString(R.string.new_comment));
        }
    }

    private void postComment() {
            // Blank or whitespace-only input stops here with a toast. Otherwise the untrimmed text
            // is sent.
            if (etComment.getText().toString().trim().isEmpty()) {
                VibeGUIUtility.showToast(mContext, mContext.getString(R.string.comment_empty));
                return;
            }

            // The mode comes from the starting comment, not from what was typed, so an opened edit
            // calls editComment whatever the new text is.
            if (comment.isEmpty()) {
                commentInterface.addComment(etComment.getText().toString());
            } else {
                commentInterface.editComment(etComment.getText().toString());
            }
    }

    /**
     * Reassigns the mode string before updateData, so that both the title and the later
     * postComment follow the new mode.
     */
    public void show(String newComment) {
        this.comment = newComment;

        updateData(newComment);
        this.show();
    }

    /**
     * The button label is set independently of the comment string, so callers must keep it
     * consistent with the mode.
     */
    public void setButtonText(boolean isNew) {
        if (isNew) {
            btnSave.setText(mContext.getString(R.string.button_add));
        } else {
            btnSave.setText(mContext.getString(R.string.button_update));
        }
    }
}
