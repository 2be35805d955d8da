/*
 * Supplies rows for an Android adapter view from a list of PackageType entries. Each row shows an
 * icon fetched with Picasso and the entry's text in a light Roboto typeface. The view calls
 * getCount, getItem and getItemId, then calls getView for each visible position. setPackages swaps
 * the backing list and triggers a redraw. Row ids come from each package's own id, not its
 * position.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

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

    public PackageListAdapter(Context context, ArrayList<PackageType> packages) {
        this.mContext = context;
        this.mPackages = packages;
    }

    public void setPackages(ArrayList<PackageType> packages) {
        this.mPackages = packages;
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
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as it is, so the icon and title are both rewritten below.
        // Inflating with a null parent drops the root layout params from the XML.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.test_guruv2_package_list_item_v2_1, null);
        }

        ImageView packageIcon = (ImageView) convertView.findViewById(R.id.package_icon);

        // The URL is the domain base URL, a slash, then the package's image path, so a path that
        // begins with a slash produces a double slash.
        Picasso.with(mContext)
                .load(VibeConstants.getDomainBaseURL(mContext) + "/" + mPackages.get(position).getImageUrl())
                .into(packageIcon);

        TextView packageTitle = (TextView) convertView.findViewById(R.id.package_title);
        packageTitle.setText(mPackages.get(position).getValue());
        packageTitle.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        return convertView;
    }
}
