/*
 * Feeds status labels to a Spinner, keeping its own list and overriding getCount and getItem so
 * that ArrayAdapter's internal storage is bypassed. Each view shows Status.getStatus(). The
 * selected view uses grey800 text, and dropdown rows use grey600 with their compound drawables
 * cleared. Both methods recycle convertView and otherwise inflate testguruv2_spinner.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class SpinStatusAdapter extends ArrayAdapter<Status> {

    private ArrayList<Status> mData = new ArrayList<>();
    private Context mContext;

    public SpinStatusAdapter(@NonNull Context context, int resource, ArrayList<Status> data) {
        // No items go to the base class, so all contents live in mData and are replaced only
        // through setData, which also redraws the spinner.
        super(context, resource);
        this.mContext = context;
        this.mData = data;
    }

    public void setData(ArrayList<Status> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Nullable
    @Override
    public Status getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        return mData.get(position);
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView,
                                @NonNull ViewGroup parent) {
        LayoutInflater flater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating with a null root means the XML root's layout parameters are ignored.
            convertView = flater.inflate(R.layout.testguruv2_spinner, null);
        }

        final Status status = mData.get(position);

        TextView tv = (TextView) convertView.findViewById(R.id.textView);
        tv.setText(status.getStatus());
        tv.setTextColor(mContext.getResources().getColor(R.color.grey600));
        // Removing all four compound drawables keeps dropdown rows text-only, unlike the closed
        // view built in getView.
        tv.setCompoundDrawables(null, null, null, null);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater flater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = flater.inflate(R.layout.testguruv2_spinner, null);
        }

        final Status status = mData.get(position);

        TextView tv = (TextView) convertView.findViewById(R.id.textView);
        tv.setText(status.getStatus());
        tv.setTextColor(mContext.getResources().getColor(R.color.grey800));

        return convertView;
    }
}
