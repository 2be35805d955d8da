/*
 * Binds a list of Notification objects to rows of the notification_list_row layout.
 * setNotification swaps in a new list and asks for a redraw. getView then fills each recycled or
 * new row: a grey background for unseen items, the owner's name in bold before the message, a
 * reformatted date, an icon loaded by Glide, and a rounded avatar loaded by Picasso, with both
 * images fetched from the domain base URL.
 */
package org.velvalio.vsmart.module.notification_v2_5;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.datehelper.DateHelper;

public class NotificationListAdapter extends BaseAdapter {

    private static final String TAG = "NotificationListAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty, so getCount is 0 before the first setNotification; after that it is the
     * caller's list itself, not a copy.
     */
    private ArrayList<Notification> Notifications = new ArrayList<Notification>();

    public NotificationListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Passing null makes the next getCount throw.
     */
    public void setNotification(ArrayList<Notification> Notifications) {
        this.Notifications = Notifications;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return Notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable when the list changes.
        return i;
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker, then the weekday, day, month abbreviation and
     * four-digit year.
     */
    public SimpleDateFormat dF_TimeDayYEAR = new SimpleDateFormat("hh:mm a EEE, d-MMM-yyyy");

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Notification notification = Notifications.get(i);

        // A recycled row is reused as it is; only a fresh row is inflated.
        if(view == null) {
            view = mInflater.inflate(R.layout.notification_list_row, viewGroup, false);
        }

        // Reset first, because a recycled row may still carry the grey of an unseen item.
        view.setBackgroundColor(Color.TRANSPARENT);

        if (notification.getIs_seen() == 0) {
            view.setBackgroundColor(Color.parseColor("#d6d6d6"));
        }

        TextView txtUserName = (TextView) view.findViewById(R.id.notif_user_name);
        TextView txtNotif_DateTime = (TextView) view.findViewById(R.id.notif_datetime);
        ImageView imgNotif_Avatar = (ImageView) view.findViewById(R.id.notif_List_avatar);
        ImageView imgNotif_Icon = (ImageView) view.findViewById(R.id.imgNotif_Icon);

        // Picks a label by case-insensitive match on action and falls back to the new-bulletin
        // label; rows from NotificationDB have an empty action, so they take that fallback.
        String txt_like = (notification.getAction().equalsIgnoreCase("like")) ? mContext.getString(R.string.label_social_like_message) :
                (notification.getAction().equalsIgnoreCase("comment")) ? mContext.getString(R.string.label_social_comment) :
                        (notification.getAction().equalsIgnoreCase("comment_like")) ? mContext.getString(R.string.label_social_like_comment)
                                : mContext.getString(R.string.label_social_new_bulletin);

        // Only the owner's names are wrapped in bold; the message is appended as it is, so any
        // HTML tags in it are rendered by Html.fromHtml.
        String notif_message = "<b>" + notification.getOwner_first_name() + " " + notification.getOwner_last_name() + "</b> " + notification.getNotif_message();

        txtUserName.setText(Html.fromHtml(notif_message));

        // Converts date_created from DateHelper's 24-hour default pattern into dF_TimeDayYEAR.
        try {
            // On a parse failure the view is cleared, so a recycled row does not show
            // another notification's date.
            txtNotif_DateTime.setText(DateHelper.ToDate(notification.getDate_created(), DateHelper.dF_default_TIME_24hr, dF_TimeDayYEAR));
        } catch (ParseException e) {
            txtNotif_DateTime.setText("");
            e.printStackTrace();
        }

        // A slash is added between the base URL and thumb_url, but the avatar path is appended
        // directly, so the avatar value must carry its own leading slash.
        String imgLinkIcon = VibeConstants.getDomainBaseURL(mContext) + "/" + notification.getThumb_url();

        // Glide scales the icon to fit a 50 by 50 box with fitCenter.
        Glide.with(mContext)
                .load(imgLinkIcon)
                .override(50,50)
                .fitCenter()
                .into(imgNotif_Icon);

        // Errors raised while building the avatar request are logged, and the row is still
        // returned.
        try {
            String URL_Avatar = VibeConstants.getDomainBaseURL(mContext) + notification.getAvatar();

            Picasso.with(mContext).load(URL_Avatar)
                    .transform(new VibeGUIUtility.RoundedTransformation(mContext, 40, 5, R.color.color_off_white))
                    .into(imgNotif_Avatar);
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

        return view;
    }

}
