/*
 * Lists classes as text rows of the form "section - course". setClasses ignores a null list and
 * keeps the old one, but always notifies. getItemId returns 0 for every row, so ids do not tell
 * rows apart.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartTGClasses;
import org.velvalio.vsmart.R;

public class VSmartTGClassAdapter extends BaseAdapter{
    private ArrayList<VSmartTGClasses> mClasses;

    private Context aContext;

    public VSmartTGClassAdapter(Context context, ArrayList<VSmartTGClasses> listItems) {
        aContext = context;
        mClasses = listItems;
    }

    public void setClasses(final ArrayList<VSmartTGClasses> listItems){
        // A null argument leaves the previous list in place.
        if(listItems != null)
        mClasses = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is no null check, so a null list from the constructor throws here.
        return mClasses.size();
    }

    @Override
    public VSmartTGClasses getItem(int position) {
        return mClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_text_only, null);
        }

        VSmartTGClasses lClasses = mClasses.get(position);

        TextView tvClass = (TextView) v.findViewById(R.id.option_text);
        // For example, section "Grade 7" and course "Math" show as "Grade 7 - Math".
        tvClass.setText(lClasses.getSectionName() + " - " + lClasses.getCourseName());

        return v;
    }
}
