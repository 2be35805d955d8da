/*
 * Shows avatar images from local files in a grid. Each cell is a square image sized from the
 * screen, with a check mark when the entry is selected. setImageFiles swaps the backing list, and
 * getView reads whichever list is current. Images are loaded asynchronously by Picasso and rounded
 * by a VibeGUIUtility transformation.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeAvatarFile;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VibeProfilePicsAdapter extends BaseAdapter {

	private Context mContext;
	private VibeLruCache mLruCache;
	private ArrayList<VibeAvatarFile> mAvatarFiles;
	
	public VibeProfilePicsAdapter(Context ctx, ArrayList<VibeAvatarFile> avatarfiles, VibeLruCache lruCache) {
		mContext = ctx;
		mAvatarFiles = avatarfiles;
		mLruCache = lruCache;
	}
	
	/**
	 * This replaces the list reference without notifying the adapter. Callers must call
	 * notifyDataSetChanged for the grid to redraw with the new entries.
	 */
	public void setImageFiles(ArrayList<VibeAvatarFile> avatarfiles) {
		mAvatarFiles = avatarfiles;
	}
	
	@Override
	public int getCount() {
		return mAvatarFiles.size();
	}
	
	@Override
	public VibeAvatarFile getItem(int position) {
		// This returns the live entry, so a caller can change its selected flag and then redraw
		// the grid.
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
		// In landscape the screen height is used, so the size is taken from the same physical side
		// as in portrait.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w = VibeGUIUtility.getScreenHeight(mContext);
		} else {
			w = screenWidth;
		}
		
		// avatar is sized to 18% of the shorter screen side
		int targetWidth = (int) (w * 0.18);
		
		// A 720-pixel side gives 720 × 0.18 = 129.6, which the int cast truncates to 129. The
		// image then gets a 129×129 box, centred horizontally and pinned to the top of the cell.
		RelativeLayout.LayoutParams rlImg = new RelativeLayout.LayoutParams(targetWidth, targetWidth);
		rlImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlImg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		imgVw.setLayoutParams(rlImg);
		
		VibeAvatarFile ivf = mAvatarFiles.get(position);
		
		// Visibility is set in both branches, because a recycled cell may still show the check
		// mark from an earlier position.
		if (ivf.isSelected()) {
			imgCheck.setVisibility(View.VISIBLE);
		} else {
			imgCheck.setVisibility(View.GONE);
		}

		File d = new File(ivf.getFile().getAbsolutePath());
		Uri uri = Uri.fromFile(d);
		
		Log.d("TEST", "VibeProfilePicsAdapter uri: " + uri);
		// Picasso decodes the image off the main thread and places it in imgVw when ready. Loading
		// into the same ImageView cancels any pending request for it, so a recycled cell does not
		// later receive an old position's image.
		Picasso.with(mContext)
	 	.load(uri)
	 	.transform(new VibeGUIUtility.RoundedTransformation(mContext, 100, 20, R.color.color_off_white)) 
	 	.into(imgVw);
				
		return convertView;
	}

}
