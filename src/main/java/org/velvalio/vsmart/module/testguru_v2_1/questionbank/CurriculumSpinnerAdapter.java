/*
 * Supplies a Spinner with TextAndID entries, showing each entry's getValue text from one shared
 * row layout in two styles. The closed spinner has a green background, white text and a visible
 * dropdown icon. Rows in the open list have green text. The entries live in mData, and the
 * ArrayAdapter base is built without them, so getCount and getItem are overridden to read mData.
 * setData swaps the list and asks the spinner to redraw.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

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

public class CurriculumSpinnerAdapter extends ArrayAdapter<TextAndID> {
    private Context mContext;
    private ArrayList<TextAndID> mData;


    public CurriculumSpinnerAdapter(Context context, int resource, int textViewResourceId, ArrayList<TextAndID> properties) {
        super(context, resource);

        mContext = context;
        mData = properties;
    }

    public void setData(ArrayList<TextAndID> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts from mData, since the superclass was given no list.
        return mData.size();
    }

    @Override
    public TextAndID getItem(int position) {
        return mData.get(position);
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.test_guru2_spinner_diff_level, null);

        TextAndID property = mData.get(position);

        TextView label = convertView.findViewById(R.id.spinnerRowLabel);
        label.setText(property.getValue());
        // Drop-down rows show green text and leave the background as the layout or view has it.
        label.setTextColor(mContext.getResources().getColor(R.color.green));



        return convertView;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = layoutInflater.inflate(R.layout.test_guru2_spinner_diff_level, null);

        TextAndID property = mData.get(position);


        TextView label = view.findViewById(R.id.spinnerRowLabel);

        label.setText(property.getValue());
        label.setTextColor(mContext.getResources().getColor(R.color.color_white));

        ImageView img = view.findViewById(R.id.dropdown_icon);
        // The closed view always shows the icon and sets its background on every call, so a reused
        // view looks the same each time.
        img.setVisibility(View.VISIBLE);
        view.setBackgroundColor(mContext.getResources().getColor(R.color.green));

        return view;
    }
}
