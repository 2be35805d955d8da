/*
 * Feeds a list of emotion entries into a list view, one row per entry showing its icon text and an
 * image loaded from the entry's file path. The layout is inflated only when the list passes no old
 * view to reuse, and each call refills both widgets.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartEmotions;
import org.velvalio.vsmart.R;

public class VSmartEmotionsDialogAdapter extends BaseAdapter{

	private ArrayList<VSmartEmotions> emotions;

	private Context context;
	
	public VSmartEmotionsDialogAdapter(Context context, ArrayList<VSmartEmotions> emotions) {
		this.context = context;
		this.emotions = emotions;
	}
	
	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller has to trigger
	 * the redraw.
	 */
	public void setEmojis(ArrayList<VSmartEmotions> emotions){
		this.emotions = emotions;
	}
	
	@Override
	public int getCount() {
		return emotions.size();
	}

	@Override
	public VSmartEmotions getItem(int position) {
		return emotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from each entry's model id, not from its position.
		return emotions.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_img_and_text, null);
		}

		TextView list_item_name = (TextView) convertView.findViewById(R.id.list_item_name);
		ImageView list_item_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
		
		String name = null;
		Bitmap icon = null;
		
		VSmartEmotions emotion = emotions.get(position);
		name = emotion.getIcon_text();
		// The bitmap is decoded from disk on every bind. decodeFile returns null when the file
		// cannot be decoded, and setImageBitmap(null) then leaves the icon blank.
		icon = BitmapFactory.decodeFile(emotion.getFilePath());
		
		list_item_name.setText(name);
		list_item_icon.setImageBitmap(icon);
		
		return convertView;
	}

}
