/*
 * Feeds a list view with one row per user who liked a stream item, showing the liker's avatar,
 * full name and how long ago the like was made. The constructor and setLikeItems supply the list,
 * and getCount, getItem, getItemId and getView read it by position. setLikeItems swaps in a new
 * list and asks the view to redraw. getView reuses a recycled row when one is given, fills it, and
 * gives the current user's own like a different background.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.util.VibeTimeAgo;
import org.velvalio.vsmart.R;

import symevia.helper.datehelper.DateHelper;

public class VsmartPeopleLikeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced by the constructor argument, which is kept by reference rather than copied.
     */
    private ArrayList<VSmartStreamItem.Like> likes = new ArrayList<>();
    private LayoutInflater mInflater;
    private VibeLruCache mLruCache;

    public VsmartPeopleLikeAdapter(Context context, final ArrayList<VSmartStreamItem.Like> likes) {
        mContext = context;
        this.likes = likes;
        mInflater = LayoutInflater.from(context);
        // One cache per adapter, built with the profile_pic drawable, loads the avatar for every
        // row.
        mLruCache = new VibeLruCache(mContext, R.drawable.profile_pic);
    }

    public void setLikeItems(final ArrayList<VSmartStreamItem.Like> likes) {
        this.likes = likes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.likes.size();
    }

    @Override
    public VSmartStreamItem.Like getItem(int position) {
        return this.likes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.likes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; attachToRoot is false because the list
        // attaches rows itself.
        if (null == convertView)
            convertView = mInflater.inflate(R.layout.people_like_item, parent, false);

        VSmartStreamItem.Like like = this.likes.get(position);

        RelativeLayout parentLayout = (RelativeLayout) convertView.findViewById(R.id.people_like_parent);
        ImageView avatarImageView = (ImageView) convertView.findViewById(R.id.people_like_avatar);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.tv_people_like_name);
        TextView dayAgoTextView = (TextView) convertView.findViewById(R.id.tv_people_like_dayAgo);

        VibeVSmartProfile currentProfile = new VibeVSmartProfile(mContext);
        // A stored profile id that is not numeric makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        parentLayout.setBackgroundResource(like.getUserId() == Long.parseLong(currentProfile.getUserID())
                ? R.drawable.bg_people_like_with_border_me : R.drawable.bg_people_like_with_border);

        // The avatar URL serves as both the image source and its cache key.
        mLruCache.loadURLBitmap(like.getAvatar(), avatarImageView, like.getAvatar(), true, R.color.color_gray);

        nameTextView.setText(like.getFirstName() + " " + like.getLastName());

        String formattedDate = like.getDateCreated();
        // Strips the " togo" suffix so the rest matches the yyyy-MM-dd HH:mm:ss pattern.
        formattedDate = formattedDate.replace(" togo", "");
        try {
            String convertedTimeByTimezone = VibeTimeAgo.getConvertedTimeByTimezone(formattedDate, "yyyy-MM-dd HH:mm:ss");
            Date likeDate = DateHelper.dF_default_TIME_24hr.parse(convertedTimeByTimezone);
            dayAgoTextView.setText(VibeTimeAgo.getTimeAgo(likeDate, mContext));
        } catch (ParseException e) {
            e.printStackTrace();
            // Clears the label so a recycled row does not keep another row's time.
            dayAgoTextView.setText("");
        }
        return convertView;
    }
}
