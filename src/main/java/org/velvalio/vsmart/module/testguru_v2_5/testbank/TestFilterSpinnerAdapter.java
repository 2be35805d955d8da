/*
 * Feeds a Spinner with TextAndID filters, showing each item's value text in one shared row layout
 * and hiding the down-arrow icon in the open dropdown list.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vsmart.R;

public class TestFilterSpinnerAdapter extends ArrayAdapter<TextAndID> {
    /**
     * Held apart from the list passed to ArrayAdapter. getCount, getItem and getItemId read this
     * field, so a list swapped in by setFilters is the one the spinner sees.
     */
    private ArrayList<TextAndID> mFilters;
    private Context mContext;

    public TestFilterSpinnerAdapter(Context context, int resourceView, int textViewId, ArrayList<TextAndID> filters) {
        super(context, resourceView, textViewId, filters);
        this.mContext = context;
        this.mFilters = filters;
    }

    @Override
    public long getItemId(int position) {
        // The spinner's item id is the filter's own id, not its position.
        return mFilters.get(position).getId();
    }

    @Override
    public TextAndID getItem(int position) {
        return mFilters.get(position);
    }

    @Override
    public int getCount() {
        return mFilters.size();
    }

    public void setFilters(ArrayList<TextAndID> filters) {
        mFilters = filters;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = convertView;

        // A recycled row is reused as it is; only its text is reset.
        if(row==null)
        {
            row = inflater.inflate(R.layout.test_guruv2_spinner_test_filter,null);
        }

        TextView tv = (TextView)row.findViewById(R.id.tv_testfilter);
        tv.setText(mFilters.get(position).getValue());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = convertView;

        if(row==null)
        {
            row = inflater.inflate(R.layout.test_guruv2_spinner_test_filter,null);
        }

        TextView tv = (TextView)row.findViewById(R.id.tv_testfilter);
        tv.setText(mFilters.get(position).getValue());

        ImageView downIcon = (ImageView)row.findViewById(R.id.img_down_small);
        // INVISIBLE, unlike GONE, keeps the icon's space in the row layout.
        downIcon.setVisibility(View.INVISIBLE);

        return row;
    }
}
