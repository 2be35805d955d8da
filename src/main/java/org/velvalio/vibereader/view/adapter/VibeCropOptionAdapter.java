/*
 * Shows each crop option as a row with an icon and a name, filling recycled or newly inflated
 * crop_selector views.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeCropOption;
import org.velvalio.vsmart.R;

public class VibeCropOptionAdapter extends ArrayAdapter<VibeCropOption> {
	
	/**
	 * This is the same list handed to the ArrayAdapter superclass, so the superclass count matches
	 * the positions read here.
	 */
	private ArrayList<VibeCropOption> mOptions;
	private LayoutInflater mInflater;
	
	public VibeCropOptionAdapter(Context context, ArrayList<VibeCropOption> options) {
		super(context, R.layout.crop_selector, options);
		mOptions = options;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Only a missing view is inflated; a recycled one has its icon and title overwritten
		// below.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.crop_selector, null);
		}
		
		VibeCropOption option = mOptions.get(position);
		
		if (option != null) {
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView title = (TextView) convertView.findViewById(R.id.tv_name);
			icon.setImageDrawable(option.icon);
			title.setText(option.title);
			return convertView;
		}
		return null;
	}
}
