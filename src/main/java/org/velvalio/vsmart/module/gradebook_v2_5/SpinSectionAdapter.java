/*
 * Spinner adapter for sections that keeps its own list: the superclass gets no items, and getCount
 * and getItem read mData, so setData swaps the list and notifies the spinner. The closed view and
 * the dropdown rows inflate the same spinner layout. Sections the user advises get a " (MY CLASS)"
 * suffix. The two views differ only in text color, and the dropdown also hides the icon.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Section;

public class SpinSectionAdapter extends ArrayAdapter<Section> {

    private Context mContext;
    /**
     * No initial list, so getCount throws NullPointerException if the constructor or setData was
     * given null.
     */
    private ArrayList<Section> mData;

    public SpinSectionAdapter(Context mContext, int resource, ArrayList<Section> mData) {
        super(mContext, resource);
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Keeps the given reference without copying; later changes to that list show after the next
     * notify.
     */
    public void setData(ArrayList<Section> mData){
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Section getItem(int position) {
        return mData.get(position);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertedView = convertView;
        // Reuses a recycled row when given one; inflating with no parent means the root's XML
        // layout params are not applied.
        if(convertedView == null){
            convertedView = inflater.inflate(R.layout.gradebookv2_spinner, null);
        }
        Section section = mData.get(position);
        TextView textView = (TextView) convertedView.findViewById(R.id.textView);
        // An advised section "A" shows as "A (MY CLASS)", with no trailing space, unlike the
        // course suffix.
        String name = (section.isAdvised() ? section.getSection()+" (MY CLASS)" :  section.getSection());
        textView.setText(name);

        textView.setTextColor(mContext.getResources().getColor(R.color.grey700));
        ImageView imageView = (ImageView) convertedView.findViewById(R.id.imvIcon);
        // The icon is hidden only in dropdown rows.
        imageView.setVisibility(View.GONE);
        return convertedView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertedView = convertView;
        if(convertedView == null){
            convertedView = inflater.inflate(R.layout.gradebookv2_spinner, null);
        }
        Section section = mData.get(position);
        TextView textView = (TextView) convertedView.findViewById(R.id.textView);

        String name = (section.isAdvised() ? section.getSection()+" (MY CLASS)" :  section.getSection());
        textView.setText(name);

        // The closed spinner uses black text, while dropdown rows use grey.
        textView.setTextColor(mContext.getResources().getColor(R.color.color_black));
        return convertedView;
    }
}
