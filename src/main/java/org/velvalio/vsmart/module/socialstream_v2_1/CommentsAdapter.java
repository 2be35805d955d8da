/*
 * Binds Comment objects to recycled list rows in the comment dialog, showing avatar, name, date,
 * body and like count, and marking the rows the viewer wrote. Ownership is decided by comparing
 * each comment's user ID with the ID given at construction. Owned rows get delete, edit, save and
 * cancel controls whose actions go to the IStreamOptionsListener rather than changing the list
 * here. The list is replaced only through setComments, which redraws the rows.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.ToastHandler;

public class CommentsAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<Comment> mComments;
    private long mUserId = 0;
    private IStreamOptionsListener mListener;

    public CommentsAdapter(Context context, ArrayList<Comment> comments,
                           long userId, IStreamOptionsListener listener) {

        this.mContext = context;
        this.mComments = comments;
        this.mUserId = userId;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // The list must not be null. The dialog starts the adapter with an empty list, so the
        // count is zero before comments arrive.
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are the comments' own IDs rather than their positions.
        return mComments.get(position).getId();
    }

    @Override
    public View getView(final int commentPosition, View convertView, ViewGroup parent) {
        final View v;

        // Rows are recycled, so the code below sets text, visibility and listeners on each call
        // instead of relying on what the recycled row held.
        if(convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.list_item_comment_v2_1, null);
        }else {
            v = convertView;
        }

        final Comment comment = mComments.get(commentPosition);

        LinearLayout parentView = v.findViewById(R.id.root);
        ImageView avatar = v.findViewById(R.id.img_avatar);
        TextView name = v.findViewById(R.id.tv_name);
        TextView date = v.findViewById(R.id.tv_date);
        final Button editBtn = v.findViewById(R.id.btn_edit);
        Button deleteBtn = v.findViewById(R.id.btn_delete);
        final Button save = v.findViewById(R.id.btn_save);
        final Button cancel = v.findViewById(R.id.btn_cancel);

        Picasso.with(mContext).load(comment.getAvatar())
                .transform(new VibeGUIUtility.RoundedTransformation(mContext, 20, 5, R.color.cal1_blue))
                .into(avatar);

        name.setTypeface(VibeFont.getBoldTypeFace(mContext));
        name.setText(comment.getFirstName() + " " + comment.getLastName());

        date.setTypeface(VibeFont.getBoldTypeFace(mContext));
        // Reformats the stored timestamp from the yyyy-MM-dd HH:mm:ss pattern to a full month
        // name, day and year for display.
        date.setText(VibeGUIUtility.changeDateFormat(comment.getDateModified(),
                "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));

        final EditText body = v.findViewById(R.id.tv_body);
        body.setText(comment.getComment());
        body.setTypeface(VibeFont.getVarelaRound(mContext));

        final TextView tvStar = v.findViewById(R.id.tv_star);
        // Shows the like count in parentheses, so three likes give (3).
        tvStar.setText("(" + comment.getCommentLikes().size() + ")");

        final ImageView imgStar = v.findViewById(R.id.img_star);
        imgStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if(isCommentLiked(comment)) {
            imgStar.setBackgroundResource(R.drawable.ic_star_selected);
        }else {
            imgStar.setBackgroundResource(R.drawable.ic_star_unselected);
        }

        // A one-element array lets the anonymous listeners below share and update the text kept
        // from before an edit. A plain captured local could not be updated, because captured
        // locals are final.
        final String[] commentBody = {comment.getComment()};

        // Only the viewer's own comments get the highlight and the editing controls.
        if(comment.getUserId() == mUserId) {
            parentView.setBackgroundColor(mContext.getResources().getColor(R.color.mac_white3));

            //Post comment delete
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is handed to the listener with the comment ID, and this adapter
                    // does not remove the row itself.
                    mListener.onShowDeleteCommentDialog(comment.getId());
                }
            });

            //Post comment edit
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button toggles. A disabled body means entering edit mode, and an
                    // enabled one means leaving it and restoring the saved text, the same as
                    // cancel.
                    if(!body.isEnabled()) {
                        // Keeps the text shown before editing, so that cancel and a second edit
                        // press can restore it.
                        commentBody[0] = body.getText().toString();
                        body.setBackgroundColor(mContext.getResources().getColor(R.color.color_lighter_gray));
                        body.setEnabled(true);
                        // Focus comes before showSoftInput so the keyboard opens for this field.
                        // The like controls are hidden while the comment is being edited.
                        body.requestFocus();

                        //Set cursor of the text box to end of the text
                        if(!body.getText().toString().isEmpty())
                            body.setSelection(body.getText().length());

                        save.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.VISIBLE);

                        imgStar.setVisibility(View.GONE);
                        tvStar.setVisibility(View.GONE);

                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(body, InputMethodManager.SHOW_IMPLICIT);
                    }else {
                        //Reset the text to original
                        body.setText(commentBody[0]);

                        body.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                        body.setEnabled(false);

                        save.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);

                        imgStar.setVisibility(View.VISIBLE);
                        tvStar.setVisibility(View.VISIBLE);
                    }
                }
            });

            //Save the newly edited comment
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String commentStr = body.getText().toString();
                    if(!commentStr.isEmpty()) {
                        // The comment is looked up by position at click time, so the ID comes from
                        // whatever list the adapter holds then. Only non-empty text is sent, and
                        // the body then locks again showing the new text.
                        mListener.onEditComment(mComments.get(commentPosition).getId(), commentStr);

                        //Disable text box functionality
                        body.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                        body.setEnabled(false);

                        save.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);

                        imgStar.setVisibility(View.VISIBLE);
                        tvStar.setVisibility(View.VISIBLE);

                    }else {
                        //Show empty comment
                        ToastHandler.ShowToast(mContext, mContext.getString(R.string.msg_cannot_post_empty_comment));
                    }
                }
            });

            //Cancel the edit on the comment and revert back the text
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts back the text saved when editing began, discarding the changes.
                    body.setText(commentBody[0]);

                    //Disable text box functionality
                    body.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                    body.setEnabled(false);

                    save.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);

                    imgStar.setVisibility(View.VISIBLE);
                    tvStar.setVisibility(View.VISIBLE);
                }
            });
        }else {
            // Rows for other users reset every owner-only control and clear its listener, since a
            // recycled owned row would otherwise keep its buttons and click actions.
            parentView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            deleteBtn.setVisibility(View.GONE);
            deleteBtn.setOnClickListener(null);
            editBtn.setVisibility(View.GONE);
            editBtn.setOnClickListener(null);
            save.setVisibility(View.GONE);
            save.setOnClickListener(null);
            cancel.setVisibility(View.GONE);
            cancel.setOnClickListener(null);
            body.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            body.setEnabled(false);
            imgStar.setVisibility(View.VISIBLE);
            tvStar.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Scans the likes for one by the viewer. Likes from users 4 and 7 with a viewer ID of 7 return
     * true at the second entry, and an empty list returns false.
     */
    private boolean isCommentLiked(Comment comment) {
        for(int i = 0; i < comment.getCommentLikes().size(); i++) {
            if(comment.getCommentLikes().get(i).getUserId() == mUserId)
                return true;
        }
        return false;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.mComments = comments;
        // notifyDataSetChanged makes the list view rebind every visible row from the new list.
        notifyDataSetChanged();
    }
}
