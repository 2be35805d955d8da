/*
 * Binds folder items to an icon, title and count row layout for a list view. Each row shows its
 * title, a singular or plural item count and one shared icon. Rows whose id is TESTS_ADD get a
 * separate add icon. Row ids come from the folder items, not from positions.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class TestGuruFolderAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TestGuruFolderItem> mFolders;
	private int mItemImgResId, mAddItemResId;

	public TestGuruFolderAdapter(Context pContext, ArrayList<TestGuruFolderItem> pFolders, int pItemImgResId){
		mContext = pContext;
		mFolders = pFolders;
		mItemImgResId = pItemImgResId;
	}
	
	/**
	 * Use this constructor when the list contains an add row; the other one leaves mAddItemResId
	 * at 0.
	 */
	public TestGuruFolderAdapter(Context pContext, ArrayList<TestGuruFolderItem> pFolders, int pItemImgResId, int pAddItemResId){
		mContext = pContext;
		mFolders = pFolders;
		mItemImgResId = pItemImgResId;
		mAddItemResId = pAddItemResId;
	}

	@Override
	public int getCount() {
		return mFolders.size();
	}

	@Override
	public TestGuruFolderItem getItem(int position) {
		return mFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the folder's own id, such as TESTS_ALL, so two rows with the same id report the
		// same item id.
		return mFolders.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;

		// Reuses a recycled row when one is given; each field below is set on every call, so
		// nothing carries over from the row's previous item.
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.list_item_img_text_sub_text, null); 	
		}

		ImageView imgIcon = (ImageView)rowView.findViewById(R.id.list_item_icon);
		TextView tvTitle = (TextView)rowView.findViewById(R.id.list_item_subtext1);
		TextView tvItemCount = (TextView)rowView.findViewById(R.id.list_item_subtext2);

		TestGuruFolderItem item = mFolders.get(position);

		tvTitle.setText(item.getTitle());
		// A negative count hides the count text but keeps its space. A count of 1 shows "1 Item"
		// and 3 shows "3 Items"; 0 reads "0 Item", since only counts above 1 are plural.
		if(item.getItemCount() < 0){
			tvItemCount.setVisibility(View.INVISIBLE);
		}else{
			tvItemCount.setVisibility(View.VISIBLE);
			tvItemCount.setText(item.getItemCount() + (item.getItemCount() > 1 ? " Items" : " Item"));
		}

		// The default icon is set first and then replaced for add rows, since a recycled row may
		// still carry either icon.
		imgIcon.setImageResource(mItemImgResId);
		tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		if(item.getId() == TestGuruFolderItem.TESTS_ADD){
			imgIcon.setImageResource(mAddItemResId);
		}
		tvItemCount.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		return rowView;
	}
	
	@Override
	  public void unregisterDataSetObserver(DataSetObserver observer) {
	     // Null observers are ignored, because the framework's observable throws on null.
	     if (observer != null) {
	        super.unregisterDataSetObserver(observer);
	     }
	  }

}
