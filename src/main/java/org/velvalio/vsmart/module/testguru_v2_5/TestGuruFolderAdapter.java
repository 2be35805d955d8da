/*
 * Builds the rows of a ListView from a list of TestGuruFolderItem. Each row shows an icon, the
 * folder title and an item-count line. Every row gets the image given to the constructor, except
 * the row whose id is QUESTIONS_ADD, which gets the add image instead. The adapter keeps the
 * caller's list reference and reads it on each call.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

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
	/**
	 * The image used for every ordinary row.
	 */
	private int mItemImgResId;
	/**
	 * Set only by the four-argument constructor. With the three-argument constructor it stays 0.
	 */
	private int mAddItemResId;

	public TestGuruFolderAdapter(Context context,
			ArrayList<TestGuruFolderItem> folders, int folderImgResId) {
		super();
		mContext = context;
		mFolders = folders;
		mItemImgResId = folderImgResId;
	}
	
	public TestGuruFolderAdapter(Context context,
			ArrayList<TestGuruFolderItem> folders, int folderImgResId, int addImgResId) {
		super();
		mContext = context;
		mFolders = folders;
		mItemImgResId = folderImgResId;
		mAddItemResId = addImgResId;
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
		// The row id is the folder's own id, not its position. This lets click handlers tell
		// folder kinds apart.
		return mFolders.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row view is reused. Only a null view causes a new one to be inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_img_text_sub_text, null);
		}

		ImageView icon = (ImageView) view.findViewById(R.id.list_item_icon);
		TextView folderName = (TextView) view
				.findViewById(R.id.list_item_subtext1);
		TextView itemCount = (TextView) view
				.findViewById(R.id.list_item_subtext2);

		TestGuruFolderItem folder = mFolders.get(position);
		folderName.setText(folder.getTitle());
		
		// A negative count hides the count line, and INVISIBLE still keeps its space in the
		// layout. Otherwise the label reads, for example, "1 Item", "0 Item" or "3 Items".
		if(folder.getItemCount() < 0){
			itemCount.setVisibility(View.INVISIBLE);
		} else {
			itemCount.setVisibility(View.VISIBLE);
			itemCount.setText("" + folder.getItemCount() + (folder.getItemCount() > 1 ? " Items" : " Item"));
		}

		icon.setImageResource(mItemImgResId);

		folderName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		// This overrides the image set a few lines above, so only the add row shows mAddItemResId.
		if(folder.getId() == TestGuruFolderItem.QUESTIONS_ADD) {
			icon.setImageResource(mAddItemResId);
		}
		itemCount.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

		return view;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored rather than passed to BaseAdapter.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
