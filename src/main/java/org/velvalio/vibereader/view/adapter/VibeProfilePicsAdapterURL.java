/*
 * Shows avatar images in a grid from URL strings instead of local files. Cells are square, sized
 * from the screen, and carry a check mark for selected entries. Each avatar string is normalised:
 * a leading slash is added when needed, and relative paths are prefixed with the domain base URL.
 * Picasso then loads the result asynchronously with a rounded transformation. setImageFiles swaps
 * the backing list, and getView reads the current list on each call.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VSmartDefaultAvatar;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VibeProfilePicsAdapterURL extends BaseAdapter {

	private Context mContext;
	private VibeLruCache mLruCache;
	private ArrayList<VSmartDefaultAvatar> mAvatarFiles;
	
	public VibeProfilePicsAdapterURL(Context ctx, ArrayList<VSmartDefaultAvatar> avatarfiles, VibeLruCache lruCache) {
		mContext = ctx;
		mAvatarFiles = avatarfiles;
		mLruCache = lruCache;
	}
	
	/**
	 * This replaces the list reference without notifying the adapter. Callers must call
	 * notifyDataSetChanged afterwards for the grid to show the new entries.
	 */
	public void setImageFiles(ArrayList<VSmartDefaultAvatar> avatarfiles) {
		mAvatarFiles = avatarfiles;
	}
	
	@Override
	public int getCount() {
		return mAvatarFiles.size();
	}
	
	@Override
	public VSmartDefaultAvatar getItem(int position) {
		// This returns the live entry, so callers can read or change its selected flag.
		return mAvatarFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater li = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		if (convertView == null) {
			convertView = li.inflate(R.layout.avatar_grid_item, null);
		}

		ImageView imgCheck = (ImageView) convertView.findViewById(R.id.avatar_check);
		ImageView imgVw = (ImageView) convertView.findViewById(R.id.avatar_grid_image);
		
		int screenWidth = VibeGUIUtility.getScreenWidth(mContext);
		int orientation = this.mContext.getResources().getConfiguration().orientation;
		int w = 0;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w = VibeGUIUtility.getScreenHeight(mContext);
		} else {
			w = screenWidth;
		}
		
		// avatar is sized to 18% of the shorter screen side
		int targetWidth = (int) (w * 0.18);
		
		// As in portrait, a 720-pixel side yields (int) 129.6 = 129, giving a 129×129 image
		// centred at the top of the cell.
		RelativeLayout.LayoutParams rlImg = new RelativeLayout.LayoutParams(targetWidth, targetWidth);
		rlImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlImg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		imgVw.setLayoutParams(rlImg);
		
		VSmartDefaultAvatar ivf = mAvatarFiles.get(position);
		
		String[] strTemp = ivf.getAvatar_url().split("/");
		String avatar_filename = strTemp[strTemp.length-1];
		
		String url = ivf.getAvatar_url();
		String avatar_url = ivf.getAvatar_url();
		
		// "avatars/a.png" has neither a leading slash nor an http prefix, so it becomes
		// "/avatars/a.png". Values that start with "/" or "http" pass through unchanged.
		if (!avatar_url.startsWith("/") && !avatar_url.startsWith("http")) {
			avatar_url = "/" + avatar_url;
		}
		
		// relative paths are resolved against the domain base URL
		if(!avatar_url.startsWith("http")){
			url = VibeConstants.getDomainBaseURL(this.mContext) + avatar_url;
		} else {
			// Any value starting with "http", which includes "https", is loaded exactly as given.
			url = avatar_url;
		}
		
		// Loading into the same ImageView cancels that view's earlier pending request, so recycled
		// cells do not receive another position's image.
		Picasso.with(mContext)
		 .load(url)
		 .transform(new VibeGUIUtility.RoundedTransformation(mContext, 100, 20, R.color.color_off_white))
		 .into(imgVw);		
		
		// Both branches set visibility, so a recycled cell never keeps a check mark from a
		// previously selected entry.
		if (ivf.isSelected()) {
			imgCheck.setVisibility(View.VISIBLE);
			Log.d("TEST", "(avatarFile.isSelected() ******** ");
		} else {
			imgCheck.setVisibility(View.GONE);
			Log.d("TEST", "(!avatarFile.isSelected() ******** ");

		}
				
		return convertView;
	}

}
