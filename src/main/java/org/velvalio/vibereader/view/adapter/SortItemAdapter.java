/*
 * Renders sort options as buttons whose background, text colour and left arrow icon show each
 * item's state: 0 for not sorted, 1 for ascending, 2 for descending. The adapter keeps the
 * caller's list itself, not a copy, so changes to item states show after notifyDataSetChanged;
 * clicks are not handled here.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import org.velvalio.vibereader.model.SortItem;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class SortItemAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<SortItem> items;

    public SortItemAdapter(Context context, ArrayList<SortItem> items) {
        this.ctx = context;
        // Stores the list reference, so the caller and the adapter see the same list.
        this.items = items;
    }

    public void setItems(ArrayList<SortItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SortItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.list_item_sort, parent, false);
        }

        SortItem item = items.get(position);
        // The defaults are blue text, a blue background with border and the f1 up-arrow. States 1
        // and 2 keep the blue background and switch to white text and an f2 arrow. States 0 and
        // unknown get a white background with blue border, blue text and the f1 arrow.
        int textColor = ctx.getResources().getColor(R.color.blue);
        int resId = R.drawable.bg_blue_with_border;
        int iconId = R.drawable.ic_sort_up_f1;
        // state 0: not sorted, 1: ascending, 2: descending
        switch (item.getState()) {
            case 0:
                resId = R.drawable.bg_white_with_blue_border;
                textColor = ctx.getResources().getColor(R.color.blue);
                break;
            case 1:
                iconId = R.drawable.ic_sort_up_f2;
                textColor = ctx.getResources().getColor(R.color.color_white);
                break;
            case 2:
                iconId = R.drawable.ic_sort_down_f2;
                textColor = ctx.getResources().getColor(R.color.color_white);
                break;
            default:
                resId = R.drawable.bg_white_with_blue_border;
                break;
        }


        Button btn = (Button) convertView.findViewById(R.id.item_button);
        btn.setTypeface(VibeFont.getRobotoMediumTypeFace(ctx));
        btn.setTextColor(textColor);
        btn.setText(item.getName());
        btn.setBackgroundResource(resId);
        // Puts the arrow at the left of the text only; zeros leave the other three sides without a
        // drawable.
        btn.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        return convertView;
    }
}
