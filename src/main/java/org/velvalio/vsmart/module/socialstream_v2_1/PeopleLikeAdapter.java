/*
 * Supplies a list view with one row per Like, showing the avatar, full name and how long ago the
 * like was made. A row whose user id equals the signed-in profile's id gets a different
 * background. The list is held by reference, and setLikeItems swaps it and refreshes the view.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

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

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.util.VibeTimeAgo;
import org.velvalio.vsmart.R;

import symevia.helper.datehelper.DateHelper;

public class PeopleLikeAdapter extends BaseAdapter {
	private ArrayList<Like> mLikes =new ArrayList<Like>();
	private Context mContext;
	private LayoutInflater mInflater;
	
	public PeopleLikeAdapter(Context _cotnext,ArrayList<Like> _likes) {
		this.mContext = _cotnext;
		this.mLikes = _likes;
		mInflater = LayoutInflater.from(_cotnext);
	}
	@Override
	public int getCount() {
		return mLikes.size();
	}

	@Override
	public Object getItem(int position) {
		return mLikes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the Like's own id rather than its position.
		return mLikes.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)  {
		// A recycled row is reused as is, so every view in it is set again below, including the
		// background and date text.
		if (convertView == null) { //not cached
			convertView=mInflater.inflate(R.layout.people_like_item, parent, false);
		} 
		Like _like = mLikes.get(position);
		
		RelativeLayout   peopleLikeParent = (RelativeLayout)convertView.findViewById(R.id.people_like_parent);
		ImageView profileImage = (ImageView)convertView.findViewById(R.id.people_like_avatar);
		TextView fullName = (TextView)convertView.findViewById(R.id.tv_people_like_name);
		TextView dayag = (TextView)convertView.findViewById(R.id.tv_people_like_dayAgo);
		// The profile user id is parsed again for each row. Long.parseLong throws
		// NumberFormatException if that id is not numeric.
		long currentUserId=Long.parseLong(new VibeVSmartProfile(mContext).getUserID());
		
		if (_like.getUserId()==currentUserId) {
			peopleLikeParent.setBackgroundResource(R.drawable.bg_people_like_with_border_me);
		}else{
			peopleLikeParent.setBackgroundResource(R.drawable.bg_people_like_with_border);
		}
		
		// The avatar is drawn through the RoundedTransformation, and profile_pic is shown if
		// loading fails.
		Picasso
        .with(mContext)
        .load(_like.getAvatar())
        .error(R.drawable.profile_pic)
        .transform(new VibeGUIUtility.RoundedTransformation(mContext, 80, 15, R.color.color_gray))
        .into(profileImage);
		fullName.setText(_like.getFirstName()+" "+_like.getLastName());
		// The " togo" suffix is removed first. Then the timestamp is converted by timezone in
		// "yyyy-MM-dd HH:mm:ss" form and parsed with the 24-hour formatter before being turned
		// into relative time.
		String timeAgo=_like.getDateCreated().replace(" togo", "");
		try {
			String currentDate=VibeTimeAgo.getConvertedTimeByTimezone(timeAgo,"yyyy-MM-dd HH:mm:ss");
			dayag.setText(VibeTimeAgo.getTimeAgo(DateHelper.dF_default_TIME_24hr.parse(currentDate), mContext));
		} catch (ParseException e) {
			// On a parse failure the text is cleared, so a recycled row does not keep another
			// like's time.
			dayag.setText("");
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	public void setLikeItems(ArrayList<Like> _likes) {
		mLikes = _likes;
		notifyDataSetChanged();
	}
	
}
