/*
 * Shows news items as fixed-size tiles, each with a title and an image loaded from a local file
 * path. When a tile view is first inflated, the original layout params of its title layout and the
 * original background of its image view are saved as view tags. Items without an image then
 * override both, and items with one restore them from the tags, so a recycled tile can switch
 * between the two looks.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sileria.android.view.HorzListView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeNewsItem;
import org.velvalio.vsmart.R;

public class VibeNewsItemAdapter extends BaseAdapter {
	
	Context mContext;
	ArrayList<VibeNewsItem> mNewsItem;
	
	/**
	 * Constructor
	 * @param context
	 * @param newsItem
	 */
	public VibeNewsItemAdapter(Context context, ArrayList<VibeNewsItem> newsItem){
		this.mContext=context;
		this.mNewsItem=newsItem;
		
	}

	@Override
	public int getCount() {
		return mNewsItem.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		//get adapter view
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.vibe_news_item, null);
			// Saved only on first inflation, so the tag always holds the params from the layout
			// file and never ones set later for an image-less item.
			View inflatedTitle = view.findViewById(R.id.titleLayout);
			inflatedTitle.setTag(inflatedTitle.getLayoutParams());
			View inflatedImage = view.findViewById(R.id.imageView);
			// The image's layout background is saved the same way and restored by the image branch
			// below.
			inflatedImage.setTag(inflatedImage.getBackground());
		}
		
		//get the specific item of each posiition
		final VibeNewsItem vibeNewsItem = mNewsItem.get(position);
		
		LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.newsItemLayout);
		linearLayout.setBackgroundResource(R.drawable.denim_bg_item);
		
		// Every tile gets fixed params of 300 by 250 pixels, replacing what the layout declared.
		HorzListView.LayoutParams layoutParams = new HorzListView.LayoutParams(300, 250);
		linearLayout.setLayoutParams(layoutParams);
	
		//put the content of the news item to the title text view
		TextView titleTxtView = (TextView)view.findViewById(R.id.titleTxtView);
		titleTxtView.setText(vibeNewsItem.getTitle());
		
		//get the content of the image and place it in the image view
		ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
		
		String imgPath = vibeNewsItem.getImageUrl();
		
		// A null path, or the text "undefined" in any letter case, counts as no image.
		if(imgPath == null || imgPath.equalsIgnoreCase("undefined")) {
			LinearLayout titleLayout = (LinearLayout)view.findViewById(R.id.titleLayout);
			// Keeps the current width but stretches the title to full height, with its bottom
			// aligned to the image view's bottom, over a black image area.
			RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(titleLayout.getLayoutParams().width, ViewGroup.LayoutParams.MATCH_PARENT);	
			rLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
			titleLayout.setLayoutParams(rLayoutParams);
			imageView.setBackgroundColor(Color.BLACK);
			// Clears any bitmap left from an earlier item on a recycled view.
			imageView.setImageDrawable(null);
		} else {
			View titleLayout = view.findViewById(R.id.titleLayout);
			// Restores the params and background saved in the tags when this view was inflated.
			titleLayout.setLayoutParams((ViewGroup.LayoutParams) titleLayout.getTag());
			imageView.setBackgroundDrawable((Drawable) imageView.getTag());
			// decodeFile returns null when the file is missing or cannot be decoded, and that case
			// falls back to the no_image drawable.
			Bitmap bitmap = BitmapFactory.decodeFile(vibeNewsItem.getImageUrl());
			if(bitmap != null){
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.no_image);
			}
		}
				
		return view;
	}
}
