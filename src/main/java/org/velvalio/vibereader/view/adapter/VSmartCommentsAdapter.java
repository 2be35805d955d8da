/*
 * Binds a list of stream comments to list rows. Each row shows the author's avatar, name, modified
 * date, body and star count, and the current user can delete, star and optionally edit their own
 * comments in place. The current user's id is read once from the stored profile. It is compared
 * with each comment's user id and each like's user id to pick the row colour, the visible buttons
 * and the star icon. Actions never change the list here; they are reported through the IComment
 * listener, which does the deleting, starring and saving.
 */
package org.velvalio.vibereader.view.adapter;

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

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VSmartCommentsAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<VSmartStreamItem.Comment> mComments;
    /**
     * Parsed from the profile's user id string in both constructors; Long.parseLong throws
     * NumberFormatException if that string is not a number.
     */
    private long mCurrUserId;
    private IComment mCommentListener;
    private VibeLruCache mLruCache;
    /**
     * Holds a comment's text from the moment editing starts, so cancel or a second edit tap can
     * restore it. It is one field shared by all rows, so it holds the text of whichever row last
     * entered edit mode.
     */
    private String commentBody = "";
    /**
     * Turns on the edit, save and cancel controls for the user's own comments; it stays false
     * unless the four-argument constructor is used.
     */
    private Boolean isCommentActivated = false;

    /**
     * Builds an adapter with in-place editing off; the given list is kept by reference and read
     * directly on every bind.
     */
    public VSmartCommentsAdapter(Context context, ArrayList<VSmartStreamItem.Comment> comments, IComment commentListener){
        mContext = context;
        mCommentListener = commentListener;
        mComments = comments;
        mLruCache = new VibeLruCache(mContext, R.drawable.profile_pic);
        mCurrUserId = Long.parseLong(new VibeVSmartProfile(mContext).getUserID());
    }

    /**
     * Same setup as the other constructor, plus the flag that decides whether own comments get the
     * edit button.
     */
    public VSmartCommentsAdapter(Context context, ArrayList<VSmartStreamItem.Comment> comments, IComment commentListener, Boolean enablecom){
        mContext = context;
        mCommentListener = commentListener;
        mComments = comments;
        mLruCache = new VibeLruCache(mContext, R.drawable.profile_pic);
        mCurrUserId = Long.parseLong(new VibeVSmartProfile(mContext).getUserID());
        isCommentActivated=enablecom;
    }

    /**
     * Callbacks to the host that performs the real changes; the adapter only reports which comment
     * was acted on and with what data.
     */
    public interface IComment{
        void onCommentDeleted(VSmartStreamItem.Comment comment);
        /**
         * like is true when the current user had already starred the comment; uncheckComment is
         * that user's existing Like, or an empty Like when there is none.
         */
        void onStarClicked(boolean like, VSmartStreamItem.Comment comment, VSmartStreamItem.Like uncheckComment);
        /**
         * Receives the comment id and the new text, which the save button only sends when it is
         * not empty.
         */
        void onEditClicked(long cmntId,String strCmnt);
    }

    /**
     * Swaps the backing list but does not notify observers, so rows redraw only after
     * notifyDataSetChanged or another refresh.
     */
    public void setComments(ArrayList<VSmartStreamItem.Comment> comments){
        mComments = comments;
    }
    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public VSmartStreamItem.Comment getItem(int i) {
        return mComments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the comment's own id rather than its position.
        return mComments.get(i).getId();
    }


    /**
     * Reuses the recycled row when one is given; the body, save, cancel and star widgets are reset
     * on every bind so a reused row starts out read-only.
     */
    @Override
    public View getView( int commentPosition, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_item_comment, null);
        }
        final VSmartStreamItem.Comment comment = mComments.get(commentPosition);
        LinearLayout rootLayout = (LinearLayout) v.findViewById(R.id.root);
        ImageView imgAvatar = (ImageView) v.findViewById(R.id.img_avatar);
        TextView tvFullName = (TextView) v.findViewById(R.id.tv_name);
        TextView tvDate = (TextView) v.findViewById(R.id.tv_date);
        final TextView tvEdited=(TextView) v.findViewById(R.id.tv_edited);
        tvEdited.setVisibility(View.GONE);
        final Button btnEdit=(Button)v.findViewById(R.id.btn_edit);
        Button btnDelete = (Button) v.findViewById(R.id.btn_delete);
        final Button save = (Button) v.findViewById(R.id.btn_save);
        final Button cancel = (Button) v.findViewById(R.id.btn_cancel);


        // The avatar loads asynchronously and is drawn through a rounded transform with a blue
        // border colour.
        Picasso.with(mContext).load(comment.getAvatar())
                .transform(new VibeGUIUtility.RoundedTransformation(mContext, 20, 5, R.color.cal1_blue))
                .into(imgAvatar);
        tvFullName.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvFullName.setText(""+comment.getFirstName()+" "+comment.getLastName());

        tvDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
        // Reformats the modification timestamp from the yyyy-MM-dd HH:mm:ss pattern into a
        // month-name, day, year display.
        tvDate.setText(VibeGUIUtility.changeDateFormat(comment.getDateModified(), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));


        final EditText tvBody = (EditText) v.findViewById(R.id.tv_body);
        tvBody.setText(comment.getComment());
        tvBody.setTypeface(VibeFont.getVarelaRound(mContext));
        tvBody.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        // The body is an EditText kept disabled and transparent until the edit button switches it
        // on.
        tvBody.setEnabled(false);
        save.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);


        final TextView tvStar = (TextView) v.findViewById(R.id.tv_star);
        // Shows the like count in parentheses; a comment with three likes shows (3).
        tvStar.setText("(" + comment.getCommentLikes().size() + ")");
        tvStar.setVisibility(View.VISIBLE);

        ImageView imgStar = (ImageView) v.findViewById(R.id.img_star);
        imgStar.setVisibility(View.VISIBLE);
        // Final aliases so the click listeners below can hide and show the star and count while
        // editing.
        final TextView finalCommentTxt = tvStar;
        final ImageView finalImgStar = imgStar;
        imgStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starClick(comment);
            }
        });
        // The filled star means the current user's id appears among this comment's likes.
        if(isCommentLiked(comment)){
            finalImgStar.setBackgroundResource(R.drawable.ic_star_selected);
        }else{
            finalImgStar.setBackgroundResource(R.drawable.ic_star_unselected);
        }
        // Only the author's own rows get the delete button, and the edit button when editing is
        // enabled.
        if(comment.getUserId() == mCurrUserId){
            rootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.mac_white3));
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(comment);
                }
            });
            if(isCommentActivated) {
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A disabled body means the row is not in edit mode. The first tap enters
                        // edit mode; a second tap leaves it and throws away any changes, just as
                        // cancel does.
                        if (!tvBody.isEnabled()) {
                            // Saves the current text so it can be restored by cancel or a second
                            // tap.
                            commentBody = tvBody.getText().toString();
                            tvBody.setBackgroundColor(mContext.getResources().getColor(R.color.color_lighter_gray));
                            tvBody.setEnabled(true);
                            tvBody.requestFocus();
                            // Puts the cursor after the existing text; skipped when the body is
                            // empty.
                            if(!tvBody.getText().toString().isEmpty())
                                tvBody.setSelection(tvBody.getText().length());
                            save.setVisibility(View.VISIBLE);
                            cancel.setVisibility(View.VISIBLE);
                            // The star and count are hidden while editing, so only save and cancel
                            // show beside the body.
                            finalImgStar.setVisibility(View.GONE);
                            finalCommentTxt.setVisibility(View.GONE);
                            // Asks for the soft keyboard on the field that now has focus;
                            // SHOW_IMPLICIT is a request the system may decline.
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(tvBody, InputMethodManager.SHOW_IMPLICIT);
                        } else {
                            // Second tap: restores the saved text and returns the row to
                            // read-only.
                            tvBody.setText(commentBody);
                            tvBody.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                            tvBody.setEnabled(false);
                            save.setVisibility(View.GONE);
                            cancel.setVisibility(View.GONE);
                            finalImgStar.setVisibility(View.VISIBLE);
                            finalCommentTxt.setVisibility(View.VISIBLE);
                        }
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String commentEdit = tvBody.getText().toString();
                        // Empty text is ignored, so the row stays in edit mode until some text is
                        // entered or the edit is cancelled.
                        if (!commentEdit.isEmpty()) {
                            // Sends the id of the comment at this row's position along with the
                            // typed text; the field keeps showing that text until the list is
                            // refreshed.
                            mCommentListener.onEditClicked(mComments.get(commentPosition).getId(), commentEdit);
                            tvBody.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                            tvBody.setEnabled(false);
                            save.setVisibility(View.GONE);
                            cancel.setVisibility(View.GONE);
                            finalImgStar.setVisibility(View.VISIBLE);
                            finalCommentTxt.setVisibility(View.VISIBLE);
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Puts back the text captured when editing began, then restores the
                        // read-only look.
                        tvBody.setText(commentBody);
                        tvBody.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                        tvBody.setEnabled(false);
                        save.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        finalImgStar.setVisibility(View.VISIBLE);
                        finalCommentTxt.setVisibility(View.VISIBLE);
                    }
                });
            }
        }else{
            // Rows by other users get a different background and neither delete nor edit.
            rootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.mac_white2));
            btnDelete.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Scans the likes for the current user's id; a comment with no likes gives false.
     */
    private boolean isCommentLiked(VSmartStreamItem.Comment comment){
        for(int i=0; i<comment.getCommentLikes().size(); i++){
            if(comment.getCommentLikes().get(i).getUserId() == mCurrUserId){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the current user's Like, or a fresh empty Like when none matches, so the listener
     * never receives null here.
     */
    private VSmartStreamItem.Like getCommentLike(VSmartStreamItem.Comment comment){
        for(int i=0; i<comment.getCommentLikes().size(); i++){
            if(comment.getCommentLikes().get(i).getUserId() == mCurrUserId){
                return comment.getCommentLikes().get(i);
            }
        }
        return new VSmartStreamItem.Like();
    }

    /**
     * Confirmation before deleting: only Yes reports the comment to the listener, and both buttons
     * close the dialog.
     */
    private void showDeleteDialog(final VSmartStreamItem.Comment comment){
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setCancelable(false);
        dialog.setTitleText(mContext.getString(R.string.title_warning));
        dialog.setMessageText(mContext.getString(R.string.msg_delete_comment));
        dialog.setPositiveBtn(mContext.getString(R.string.button_yes), new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                mCommentListener.onCommentDeleted(comment);
                dialog.dismiss();
            }
        });
        dialog.setNegativeBtn(mContext.getString(R.string.button_no), new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reports the comment's current liked state together with the matching Like; the listener
     * decides whether to add or remove the star.
     */
    private void starClick(final VSmartStreamItem.Comment comment){
        VSmartStreamItem.Like like = new VSmartStreamItem.Like();
        like.setUserId(mCurrUserId);
        mCommentListener.onStarClicked(isCommentLiked(comment), comment, getCommentLike(comment));
    }
}
