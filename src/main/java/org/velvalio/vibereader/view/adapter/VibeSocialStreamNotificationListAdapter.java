/*
 * Lists social-stream notifications. Each row shows the user's name in bold followed by an action
 * message, a reformatted date, an action icon and the user's avatar loaded from the domain base
 * URL. The action string, compared case-insensitively, drives both the message and the icon.
 * "like", "comment" and "comment_like" each have their own message, and anything else gets the
 * new-bulletin text and the teacher-post icon. Rows whose is_seen value is 0 get a grey
 * background. setNotification swaps the list and notifies the view, and item ids are simply
 * positions.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VsmartNotificationSocialStream;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.datehelper.DateHelper;

public class VibeSocialStreamNotificationListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * The list starts empty, so getCount returns 0 until setNotification supplies data.
	 */
	private ArrayList<VsmartNotificationSocialStream> Notifications = new ArrayList<VsmartNotificationSocialStream>();
	
	public VibeSocialStreamNotificationListAdapter(Context context){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * This replaces the list reference and calls notifyDataSetChanged, so the list view re-reads
	 * the count and rows straight away.
	 */
	public void setNotification(ArrayList<VsmartNotificationSocialStream> temp){
		this.Notifications = temp;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return Notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return Notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VsmartNotificationSocialStream notif = Notifications.get(position);
		View vi = convertView;
		if (vi == null) {
			vi = mInflater.inflate(R.layout.notification_list_row, parent, false);
		}
		
		// unseen notifications are highlighted
		vi.setBackgroundColor(Color.TRANSPARENT);
		// The transparent reset just above is needed because a recycled row may still carry grey
		// from an unseen item. Only an is_seen value of exactly 0 counts as unseen.
		if(notif.getIs_seen() == 0)
			vi.setBackgroundColor(Color.parseColor("#d6d6d6"));			
		TextView notif_user_name  = (TextView) vi.findViewById(R.id.notif_user_name);
		TextView notif_datetime   = (TextView) vi.findViewById(R.id.notif_datetime);	
		ImageView avatar 		  = (ImageView)vi.findViewById(R.id.notif_List_avatar);
		ImageView imgNotif_Icon   = (ImageView)vi.findViewById(R.id.imgNotif_Icon);
		
		String msg = "";
		// Matching ignores case, so "Like" and "LIKE" both select the like message. Any action
		// outside the three listed falls through to the new-bulletin text.
		if(notif.getAction().equalsIgnoreCase("like")){
			msg = this.mContext.getString(R.string.label_social_like_message);			
		}else if(notif.getAction().equalsIgnoreCase("comment")){
			msg = this.mContext.getString(R.string.label_social_comment);
		}else if(notif.getAction().equalsIgnoreCase("comment_like")){
			msg = this.mContext.getString(R.string.label_social_like_comment);
		}else {
			msg = this.mContext.getString(R.string.label_social_new_bulletin);
		}
		
		// The full name is wrapped in <b> tags, and Html.fromHtml renders it bold, followed by a
		// space and the chosen message.
		notif_user_name.setText(Html.fromHtml("<b>"+notif.getFirst_name() + " "+ notif.getLast_name() +"</b> "+ msg));

		try {
			// The stored date is parsed in one format and shown in another. On ParseException the
			// date is left blank.
			notif_datetime.setText(DateHelper.ToDate(notif.getDate_created(), DateHelper.dF_default_TIME_24hr, DateHelper.dF_WholeDayYEAR));
		} catch (ParseException e) {
			notif_datetime.setText("");
			e.printStackTrace();
		}
		
		// Every branch below overwrites this starting value. "like" and "comment_like" share the
		// star icon, "comment" uses the comment icon, and all other actions use the teacher-post
		// icon.
		int iconID = R.drawable.active_star_small;
		if(notif.getAction().equalsIgnoreCase("like")){
			iconID = R.drawable.active_star_small;
		}else if(notif.getAction().equalsIgnoreCase("comment")){
			iconID = R.drawable.comment_active_small;
		}else if(notif.getAction().equalsIgnoreCase("comment_like")){
			iconID = R.drawable.active_star_small;
		}else {
			iconID = R.drawable.icn_teacherpost_small;
		}
		
		 // The icon drawable is decoded into a new Bitmap on every bind.
		 Bitmap bMap = BitmapFactory.decodeResource(this.mContext.getResources(), iconID);
		imgNotif_Icon.setImageBitmap(bMap);
				
		// Picasso reports load failures asynchronously, so they never reach this catch. It only
		// covers exceptions thrown while building the URL or starting the request.
		try {
			// The stored avatar value is appended to the base URL exactly as stored, with no slash
			// or http check.
			String url = VibeConstants.getDomainBaseURL(mContext) + notif.getAvatar();
			Picasso.with(mContext)
	 	     .load(url)
			 .transform(new VibeGUIUtility.RoundedTransformation(mContext, 40, 5, R.color.color_off_white))
			 .into(avatar); 
		} catch(Exception ex){
			Log.d("TEST", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
			
		}
		
		return vi;
	}

}
