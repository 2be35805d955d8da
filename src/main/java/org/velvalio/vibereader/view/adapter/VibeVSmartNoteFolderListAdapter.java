/*
 * Lists note folders by name. Selected folders are drawn in blue bold and the others in black
 * normal type. setFolders swaps the backing list, and getItem returns the folder object itself, so
 * callers can read or change its selected flag.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeVSmartNoteFolder;
import org.velvalio.vsmart.R;

public class VibeVSmartNoteFolderListAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<VibeVSmartNoteFolder> mFolders;
	
	public VibeVSmartNoteFolderListAdapter(Context ctx, ArrayList<VibeVSmartNoteFolder> arrFolder){
		this.mContext = ctx;
		this.mFolders = arrFolder;
	}
	
	/**
	 * This replaces the list reference without notifying the adapter. Call notifyDataSetChanged
	 * afterwards so the list redraws.
	 */
	public void setFolders(ArrayList<VibeVSmartNoteFolder> folders) {
		mFolders = folders;
	}
	
	@Override
	public int getCount() {
		return mFolders.size();
	}

	@Override
	public VibeVSmartNoteFolder getItem(int position) {
		// This returns the live folder, so a caller can flip its selected flag and then refresh
		// the list.
		return mFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		if(convertView==null){
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.quick_action_folder_list_item, null);
		}
		
		VibeVSmartNoteFolder folder = mFolders.get(position);
		
		TextView tvFolderName = (TextView) convertView.findViewById(R.id.folder_name);
		tvFolderName.setText(folder.getFolderName());
		// Both branches set colour and typeface, so a recycled row never keeps the styling of a
		// selected folder it showed earlier.
		if(folder.isSelected()){
			tvFolderName.setTextColor(mContext.getResources().getColor(R.color.color_blue));
			tvFolderName.setTypeface(VibeFont.getBoldTypeFace(mContext));
		}else{
			tvFolderName.setTextColor(mContext.getResources().getColor(R.color.color_black));
			tvFolderName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		}
			
		return convertView;
	}

}
