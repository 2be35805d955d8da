/*
 * Shows a list of comments, one row each, with the author's avatar, name, date, an edited marker,
 * the body in an EditText and a star count that can be tapped. mUserId drives two things: whether
 * a row gets the owner controls (delete, edit, save, cancel) and whether the star shows as liked.
 * Delete and save go to IStreamOptionsListener, and star taps go to IComment. Rows are recycled,
 * so every bind resets visibility, background and listeners in both the owner and non-owner
 * branches.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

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

import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.ToastHandler;

public class CommentsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference and indexed by getCount, getItem, getItemId and the save listener;
     * setComments swaps it.
     */
    private ArrayList<Comment> mComments;
    private IStreamOptionsListener mListener;
    private IComment mCommentListener;
    /**
     * Matched against each comment's user id and each like's user id.
     */
    private long mUserId = 0;

    /**
     * Of these callbacks, this adapter calls only onStarClicked.
     */
    public interface IComment {
        void onEditClicked(long commentId, String body);
        void onCommentDeleted(VSmartStreamItem.Comment comment);
        void onStarClicked(boolean isLiked, Comment comment, Like like);
    }

    public CommentsAdapter(Context context, ArrayList<Comment> comments, long userId, IStreamOptionsListener listener, IComment commentListener) {
        mContext = context;
        this.mComments = comments;
        this.mUserId = userId;
        this.mListener = listener;
        this.mCommentListener = commentListener;
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the comment's own id, so an id stays tied to its comment when positions shift.
        return mComments.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        if (view == null) {
            // With no parent given, the layout parameters on the XML root are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_comment, null);
        }

        final Comment comment = mComments.get(position);
        final LinearLayout layout = view.findViewById(R.id.root);
        ImageView avatar = view.findViewById(R.id.img_avatar);
        TextView name = view.findViewById(R.id.tv_name);
        TextView date = view.findViewById(R.id.tv_date);
        TextView edited = view.findViewById(R.id.tv_edited);
        Button edit = view.findViewById(R.id.btn_edit);
        Button delete = view.findViewById(R.id.btn_delete);
        final Button save = view.findViewById(R.id.btn_save);
        final Button cancel = view.findViewById(R.id.btn_cancel);

        Picasso.with(mContext)
                .load(comment.getAvatar())
                .transform(new VibeGUIUtility.RoundedTransformation(mContext, 20, 5, R.color.cal1_blue))
                .into(avatar);

        name.setTypeface(VibeFont.getBoldTypeFace(mContext));
        name.setText(comment.getFirstName() + " " + comment.getLastName());
        date.setTypeface(VibeFont.getBoldTypeFace(mContext));
        // The input pattern is chosen by whether a 'T' separates date and time; the output pattern
        // gives the full month name, the day and the year.
        String initialFormat = "yyyy-MM-dd HH:mm:ss";
        if (comment.getDateModified().contains("T")) {
            initialFormat = "yyyy-MM-dd'T'HH:mm:ss";
        }
        date.setText(VibeGUIUtility.changeDateFormat(comment.getDateModified(), initialFormat, "MMMM dd, yyyy"));
        // This compares the raw strings, not parsed times.
        edited.setVisibility(comment.getDateCreated().equals(comment.getDateModified()) ? View.GONE : View.VISIBLE);

        final EditText body = view.findViewById(R.id.tv_body);
        body.setText(comment.getComment());
        body.setTypeface(VibeFont.getVarelaRound(mContext));

        final TextView tvStar = view.findViewById(R.id.tv_star);
        // Three likes show as "(3)".
        tvStar.setText("(" + comment.getCommentLikes().size() + ")");

        final ImageView imgStar = (ImageView) view.findViewById(R.id.img_star);
        imgStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starClick(comment);
            }
        });

        // Set on every bind because a recycled view may still show the star state of an earlier
        // comment.
        if (isCommentLiked(comment))
            imgStar.setBackgroundResource(R.drawable.ic_star_selected);
        else
            imgStar.setBackgroundResource(R.drawable.ic_star_unselected);

        // A one-element array lets the listeners below change this value even though captured
        // locals must be effectively final. It holds the text from before editing, and cancel or a
        // second edit tap puts it back.
        final String[] commentBody = {comment.getComment()};

        // The edit and delete controls, and their listeners, are set up only when the comment's
        // user id equals the current user's; a reused row loses them otherwise.
        if (comment.getUserId() == mUserId) {
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.mac_white3));
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onShowDeleteCommentDialog(comment.getId());
                }
            });
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit works as a toggle. A disabled body enters edit mode, and an enabled
                    // body throws away the changes and leaves edit mode.
                    if (!body.isEnabled()) {
                        // Takes a snapshot of the shown text, not the model text, so a restore
                        // brings back what was on screen.
                        commentBody[0] = body.getText().toString();
                        body.setBackgroundColor(mContext.getResources().getColor(R.color.color_lighter_gray));
                        body.setEnabled(true);
                        body.requestFocus();
                        // Puts the cursor after the last character; the empty case is skipped.
                        if (!body.getText().toString().isEmpty()) {
                            body.setSelection(body.getText().length());
                        }
                        save.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.VISIBLE);
                        // The star and its count are hidden while editing, and every exit path
                        // shows them again.
                        imgStar.setVisibility(View.GONE);
                        tvStar.setVisibility(View.GONE);

                        // Focus is requested first so the soft keyboard has a focused target;
                        // SHOW_IMPLICIT makes the request non-forcing.
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(body, InputMethodManager.SHOW_IMPLICIT);

                    } else {
                        // The same reset as cancel.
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

            // The same object as save; the cancel listener uses it.
            final Button saveButton = save;
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local shadows the outer commentBody array, which the save path does not
                    // update.
                    String commentBody = body.getText().toString();
                    // Only a zero-length body is rejected, so text made of spaces alone still goes
                    // through.
                    if (!commentBody.isEmpty()) {
                        // The id is read through position when the click happens. mComments itself
                        // is not changed here, and the edited text stays only in the EditText.
                        mListener.onEditComment(mComments.get(position).getId(), commentBody);

                        body.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                        body.setEnabled(false);
                        save.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        imgStar.setVisibility(View.VISIBLE);
                        tvStar.setVisibility(View.VISIBLE);
                    } else
                        ToastHandler.ShowToast(mContext, mContext.getString(R.string.msg_cannot_post_empty_comment));
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    body.setText(commentBody[0]);
                    body.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                    body.setEnabled(false);
                    saveButton.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    imgStar.setVisibility(View.VISIBLE);
                    tvStar.setVisibility(View.VISIBLE);
                }
            });

        } else {
            // Clears the owner controls and listeners so a row recycled from the user's own
            // comment does not keep them.
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(null);
            edit.setVisibility(View.GONE);
            edit.setOnClickListener(null);
            save.setVisibility(View.GONE);
            save.setOnClickListener(null);
            cancel.setVisibility(View.GONE);
            cancel.setOnClickListener(null);
            body.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            // Non-owner bodies stay read-only.
            body.setEnabled(false);
            imgStar.setVisibility(View.VISIBLE);
            tvStar.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * A linear scan that stops at the first like from mUserId; an empty like list gives false.
     */
    private boolean isCommentLiked(Comment comment) {
        boolean isLiked = false;
        int size = comment.getCommentLikes().size();
        for (int x = 0; x < size; x++) {
            if (comment.getCommentLikes().get(x).getUserId() == mUserId) {
                isLiked = true;
                break;
            }
        }
        return isLiked;
    }

    /**
     * Replaces the list reference and triggers a redraw of the visible rows.
     */
    public void setComments(ArrayList<Comment> comments) {
        mComments = comments;
        notifyDataSetChanged();
    }

    private void starClick(Comment comment) {
        Like like = new Like();
        like.setUserId(mUserId);
        // Sends the current liked state together with the user's matching Like, or a new empty
        // Like when none matches.
        mCommentListener.onStarClicked(isCommentLiked(comment), comment, getCommentLike(comment));
    }

    /**
     * Returns the user's Like, or a newly built Like with no fields set when there is no match.
     */
    private Like getCommentLike(Comment comment) {
        Like like = new Like();
        int size = comment.getCommentLikes().size();
        for (int x = 0; x < size; x++) {
            if (comment.getCommentLikes().get(x).getUserId() == mUserId) {
                like = comment.getCommentLikes().get(x);
                break;
            }
        }
        return like;
    }
}
