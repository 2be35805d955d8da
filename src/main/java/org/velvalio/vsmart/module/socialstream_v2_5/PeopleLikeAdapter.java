/*
 * Feeds a list of users who liked a post. Each row shows a rounded avatar, the full name and a
 * relative time, and the current user's row gets its own background. The Like list given to the
 * constructor is used directly, and setLikeItems swaps it and redraws.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.util.VibeTimeAgo;
import org.velvalio.vsmart.R;

import symevia.helper.datehelper.DateHelper;

public class PeopleLikeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Like> mLikes = new ArrayList<Like>();

    public PeopleLikeAdapter(Context c, ArrayList<Like> likes) {
        mContext = c;
        mLikes = likes;
        mInflater = LayoutInflater.from(mContext);
    }

    // Returns the count of likes on the list.
    public int getCount() {
        return mLikes.size();
    }

    // Returns the item from the list.
    public Object getItem(int position) {
        return mLikes.get(position);
    }

    // Returns the list item ID.
    public long getItemId(int position) {
        // The row id is the Like's own id.
        return mLikes.get(position).getId();
    }

    // Returns the view for a particular list item.
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused and only the first use inflates a new one. The child views are
        // looked up again on every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.people_like_item, parent,false);
        }


        Like like = mLikes.get(position);

        RelativeLayout people_like_parent = (RelativeLayout)convertView.findViewById(R.id.people_like_parent);
        ImageView people_like_avatar = (ImageView)convertView.findViewById(R.id.people_like_avatar);
        TextView tv_people_like_name = (TextView)convertView.findViewById(R.id.tv_people_like_name);
        TextView tv_people_like_dayAgo = (TextView)convertView.findViewById(R.id.tv_people_like_dayAgo);

        // The like's user id is compared with the stored profile user id parsed as a long.
        // Long.parseLong throws NumberFormatException if that stored id is not numeric.
        people_like_parent.setBackgroundResource(
                like.getUserId() == Long.parseLong(new VibeVSmartProfile(mContext).getUserID()) ? R.drawable.bg_people_like_with_border_me : R.drawable.bg_people_like_with_border);

        // The avatar is drawn with a rounded transform, with profile_pic shown if loading fails.
        Picasso.with(mContext)
                .load(like.getAvatar())
                .error(R.drawable.profile_pic)
                .transform(new VibeGUIUtility.RoundedTransformation(mContext, 80, 15, R.color.color_gray))
                .into(people_like_avatar);

        tv_people_like_name.setText(like.getFirstName() + " " + like.getLastName());

        String strDate = like.getDateCreated();
        // The " togo" text is removed from the date before it is converted.
        strDate = strDate.replace(" togo", "");
        try {
            String convertedTo = "yyyy-MM-dd HH:mm:ss";
            // The date is shifted to the device timezone as yyyy-MM-dd HH:mm:ss, then parsed for
            // the time-ago text. If parsing fails, the time text is left empty.
            String convertedDate = VibeTimeAgo.getConvertedTimeByTimezone(strDate,convertedTo );
            Date unreadNotificationDate = DateHelper.dF_default_TIME_24hr.parse(convertedDate);
            String timeAgo = VibeTimeAgo.getTimeAgo(unreadNotificationDate, mContext);
            tv_people_like_dayAgo.setText(timeAgo);
        } catch (ParseException e) {
            e.printStackTrace();
            tv_people_like_dayAgo.setText("");
        }


        return convertView;
    }

    /**
     * The given list replaces the current one rather than being merged, and the rows are redrawn.
     */
    public void setLikeItems(ArrayList<Like> likes) {
        mLikes = likes;
        notifyDataSetChanged();
    }

}
