/*
 * Binds section rows using the people row layout, each showing the section name in the normal
 * typeface and a fixed 25dp people icon. The row at position 0 is always labelled "Teacher",
 * whatever its section's name. setEmojis replaces the section list without notifying.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartSection;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VSmartSectionsDialogAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<VSmartSection> sections;


    public VSmartSectionsDialogAdapter(Context context, ArrayList<VSmartSection> aSections) {
        this.mContext = context;
        this.sections = aSections;
    }


    public void setEmojis(ArrayList<VSmartSection> emojis) {
        // notifyDataSetChanged is not called, so the caller must notify for the list to redraw.
        sections = emojis;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getItemId would throw on it.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public VSmartSection getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return sections.get(position).getId();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_people, null);
        }

        VSmartSection lSection = sections.get(position);

        TextView tvName = (TextView) v.findViewById(R.id.list_item_name);
        tvName.setText(lSection.getName());
        tvName.setTypeface(VibeFont.getNormalTypeFace(mContext));

        // The position 0 check must come after the setText above, because it overwrites the
        // section name for the first row.
        if (position == 0)
            tvName.setText("Teacher");

        ImageView ivIcon = (ImageView) v.findViewById(R.id.list_item_icon);
        // The people icon is set as the background rather than the image, on every bind.
        ivIcon.setBackgroundResource(R.drawable.ic_people);
        // New LinearLayout params replace the icon's params on every bind, with both sides set to
        // getPXfromDP's value for 25.
        ivIcon.setLayoutParams(new LinearLayout.LayoutParams(VibeGUIUtility.getPXfromDP(mContext, 25), VibeGUIUtility.getPXfromDP(mContext, 25)));

        return v;
    }
}
