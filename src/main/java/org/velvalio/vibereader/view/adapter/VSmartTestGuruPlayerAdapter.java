/*
 * Lists the tests available to a player, one row per test, with its name, description and a
 * question count. Fonts and text sizes are applied on every bind. The count label is singular only
 * when the count is exactly one.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruTestList;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class VSmartTestGuruPlayerAdapter extends BaseAdapter {

    /**
     * To store the ArrayList containing Item models
     */
    private ArrayList<VSmartTestGuruTestList> testList;

    /**
     * The context for the Adapter
     */
    private Context context;

    private LayoutInflater inflater;

    // A vibe profile.
    private VibeVSmartProfile mProfile;
    // Displayed Fragment
    @SuppressWarnings("unused")
    private FragTestGuruTestList fragment;

    /**
     * Constructor initializing the adapter
     * 
     * @param context
     *            : the context for the Adapter
     * @param items
     *            : ArrayList of VSmartTestGuruTestList model class
     */
    public VSmartTestGuruPlayerAdapter(Context context, ArrayList<VSmartTestGuruTestList> items) {
        mProfile = new VibeVSmartProfile(context);
        this.context = context;
        testList = items;
        inflater = LayoutInflater.from(context);

    }

    // Used to Update the Contents dynamically
    public void setTestList(ArrayList<VSmartTestGuruTestList> items) {
        // Replaces the backing list and rebinds the visible rows; the list must not be null, since
        // getCount reads its size directly.
        testList = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return testList.size();
    }

    @Override
    public VSmartTestGuruTestList getItem(int position) {
        return testList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id only identifies a row until the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final VSmartTestGuruTestList test = testList.get(position);

        // Recycled rows are reused as is, so every field below is set again to clear values left
        // over from another test.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_test_player_avail_quiz, null);
        }

        ((TextView) convertView.findViewById(com.tubb.smrv.R.id.title)).setTypeface(VibeFont
                .getBoldTypeFace(context));
        ((TextView) convertView.findViewById(R.id.description)).setTypeface(VibeFont
                .getNormalTypeFace(context));
        ((TextView) convertView.findViewById(R.id.total_item)).setTypeface(VibeFont
                .getBoldTypeFace(context));

        TextView title = (TextView) convertView.findViewById(com.tubb.smrv.R.id.title);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        TextView totalItem = (TextView) convertView.findViewById(R.id.total_item);

        // Sizes are given in scaled pixels because TextView.setTextSize with a plain float uses
        // that unit.
        title.setTextSize(20f);
        description.setTextSize(15f);
        totalItem.setTextSize(15f);

        title.setText(test.getName());
        description.setText(test.getDescription());

        // A count of 1 gives "1 Item", while 0 gives "0 Items" and 7 gives "7 Items".
        totalItem.setText(test.getItemCount() != 1 ? String.valueOf(test.getItemCount()) + " Items"
                : String.valueOf(test.getItemCount()) + " Item");

        return convertView;
    }

}
