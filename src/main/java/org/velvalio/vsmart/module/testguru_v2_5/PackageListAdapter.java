/*
 * Binds packages to rows that show a thumbnail, a title and an optional description. Rows are
 * reused when possible, so every branch in getView sets the image and the description's visibility
 * again.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class PackageListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PackageType> mPackages;
	
	public PackageListAdapter(Context context,
			ArrayList<PackageType> templates) {
		mContext = context;
		mPackages = templates;
	}
	
	public void setPackages(ArrayList<PackageType> mPackages){
		this.mPackages = mPackages;
		// The list is held by reference, and notifyDataSetChanged makes the list view redraw with
		// it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPackages.size();
	}

	@Override
	public Object getItem(int position) {
		return mPackages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mPackages.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		
		if (convertView == null) {
			// The row is inflated with a null parent, so the layout's root layout_ attributes are
			// not applied.
			view = inflater.inflate(R.layout.test_guruv2_package_list_item, null);
		} else {
			view = convertView;
		}

		ImageView imgThumbnail = (ImageView)view.findViewById(R.id.package_icon);
		// A package with id -1 gets no image. Any pending load into this recycled ImageView is
		// cancelled and its drawable cleared, so a picture from an earlier row can't show or
		// arrive late.
		if(mPackages.get(position).getId() != -1)
			Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + 
					mPackages.get(position).getImageUrl()).into(imgThumbnail);
		else {
			Picasso.with(mContext).cancelRequest(imgThumbnail);
			imgThumbnail.setImageDrawable(null);
		}

        TextView title = (TextView) view.findViewById(R.id.package_title);
        title.setText(mPackages.get(position).getValue());
        title.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        TextView txtDesc = (TextView) view.findViewById(R.id.desc);
        
        // A missing or empty description is hidden, except on the last row, which shows a fixed
        // label string instead. With 4 packages, only position 3 gets the label.
        if(mPackages.get(position).getDescription() == null || mPackages.get(position).getDescription().isEmpty()){
        	if(position == mPackages.size() - 1){
		        txtDesc.setVisibility(View.VISIBLE);
	        	txtDesc.setText(mContext.getString(R.string.label_test_mgmt_desc));
        	}else{
        		txtDesc.setVisibility(View.GONE);  
        	}	
        }else{
        	txtDesc.setVisibility(View.VISIBLE);
        	txtDesc.setText(mPackages.get(position).getDescription());
        }
        
        
		return view;
	}

}
