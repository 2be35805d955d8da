/*
 * Shows a lesson plan's comments in a list, one row per comment with the author's avatar, name,
 * date and text. Each row is tinted by comparing the comment's user id with the signed-in
 * profile's id, so the user's own comments look different from others'. The edit and delete
 * buttons hand the row's comment to the CommentListener given by the caller, which does the actual
 * change; delete first asks for confirmation in a dialog.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanComment;

public class LessonPlanPreviewCommentAdapter extends BaseAdapter{

    /**
     * Receives edit and delete requests; the adapter itself never changes mComments in response.
     */
    private CommentListener mListener;
    private Context mContext;
    private ArrayList<LessonPlanComment> mComments;
    private VibeVSmartProfile mProfile;

    public interface CommentListener{
        void onEditComment(LessonPlanComment comment);
        void onDeleteComment(int commentId);
    }

    public LessonPlanPreviewCommentAdapter(CommentListener listener, Context c, ArrayList<LessonPlanComment> comments){
        super();
        this.mListener = listener;
        this.mContext = c;
        this.mComments = comments;
        // The profile is read once here and used only to tell which comments belong to the
        // signed-in user.
        this.mProfile = new VibeVSmartProfile(mContext);
    }

    /**
     * Swaps in the caller's list as is and redraws.
     */
    public void setComments(ArrayList<LessonPlanComment> comments){
        mComments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public LessonPlanComment getItem(int i) {
        return mComments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift whenever the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LessonPlanComment comment = getItem(i);

        View v = view;
        LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated only when no recycled one is given. Recycled rows keep old values, so
        // every view below is set again on each call.
        if(v == null){
            v = inflater.inflate(R.layout.lesson_planner_comment, null);
        }

        LinearLayout linearMain = (LinearLayout) v.findViewById(R.id.linear0);

        ImageView imvAvatar = (ImageView) v.findViewById(R.id.imv);
        TextView tv1 = (TextView) v.findViewById(R.id.tv1);
        TextView tv2 = (TextView) v.findViewById(R.id.tv2);
        TextView tv3 = (TextView) v.findViewById(R.id.tv3);

        Button btnDel = (Button) v.findViewById(R.id.btnDel);
        Button btnEdit = (Button) v.findViewById(R.id.btnEdit);

        tv1.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tv2.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tv3.setTypeface(VibeFont.getBoldTypeFace(mContext));

        // The avatar path from the comment is appended to the domain base URL to form the image
        // address.
        String url = VibeConstants.getDomainBaseURL(mContext)+comment.getAvatar();
        Picasso.with(mContext).load(url).transform(new VibeGUIUtility.RoundedTransformation(mContext, 40, 10, R.color.color_blue)).into(imvAvatar);

        // The match ignores case, so user ids "AB1" and "ab1" count as the same user: blue for own
        // comments, pink for others.
        if(comment.getUser_id().equalsIgnoreCase(mProfile.getUserID())){
            linearMain.setBackgroundColor(Color.parseColor("#E8F5FD"));
        }else{
            linearMain.setBackgroundColor(Color.parseColor("#FBE7EB"));
        }

        tv1.setText(comment.getFirst_name()+" "+comment.getLast_name());
        tv2.setText(comment.getDate_created());
        tv3.setText(comment.getComment());

        // Listeners are attached on every bind, so a recycled row acts on the comment it now shows
        // and not on the one it showed before.
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final VibeDialog dialog = new VibeDialog(mContext);
                dialog.setTitleText(mContext.getResources().getString(R.string.button_delete));
                dialog.setMessageText(mContext.getResources().getString(R.string.msg_delete_comment));
                dialog.setNegativeBtn(mContext.getResources().getString(R.string.button_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveBtn(mContext.getResources().getString(R.string.button_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the id reaches the listener, converted to an integer; the dialog is
                        // dismissed after the listener returns.
                        mListener.onDeleteComment(Integer.valueOf(comment.getId()));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing passes the whole comment and skips any confirmation.
                mListener.onEditComment(comment);
            }
        });

        return v;
    }
}
