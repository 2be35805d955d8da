/*
 * Lists filter options as checkboxes, where an item with ID 0 at the head of the list works as
 * "select all". The adapter copies the incoming list into its own ArrayList but shares the
 * FilterItem objects, so checked states changed here are visible to the caller. A click on a row
 * flips that item, spreads the change to the others when the item is the all-item, then works out
 * the state of index 0 again from the remaining items.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import org.velvalio.vibereader.model.FilterItem;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class FilterItemAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<FilterItem> items;
    private Boolean isAll = false;

    public FilterItemAdapter(Context context, ArrayList<FilterItem> items) {
        this.ctx = context;
        // Copying means later additions to or removals from the caller's list do not change these
        // rows; only the items themselves are shared.
        this.items = new ArrayList<>();
        for (FilterItem i : items) {
            this.items.add(i);
        }
    }

    public void setItems(ArrayList<FilterItem> items) {
        this.items = new ArrayList<>();
        for (FilterItem i : items) {
            this.items.add(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflate list item layout
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.list_item_checked_text, parent, false);
        }

        FilterItem item = items.get(position);
        final CheckBox cb = (CheckBox) convertView.findViewById(R.id.checked_text_item);
        cb.setText(item.getName());
        cb.setTypeface(VibeFont.getRobotoMediumTypeFace(ctx));
        cb.setChecked(item.isChecked());

        // A new listener is set on each bind and captures this row's position and CheckBox, so a
        // recycled view always toggles its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterItem item = items.get(position);
                if(!items.get(position).isChecked()) {

                    // The test is on ID 0, not on position, so the item with ID 0 checks or
                    // unchecks every item from index 1 onward; with a single item nothing spreads.
                    if(item.getId() == 0 && items.size() > 1) {
                        for(int cntr = 1; cntr < items.size(); cntr++) {
                            items.get(cntr).setChecked(true);
                        }
                    }

                    cb.setChecked(true);
                    items.get(position).setChecked(true);
                } else {

                    if(item.getId() == 0 && items.size() > 1) {
                        for(int cntr = 1; cntr < items.size(); cntr++) {
                            items.get(cntr).setChecked(false);
                        }
                    }

                    cb.setChecked(false);
                    items.get(position).setChecked(false);
                }

                //check if all items are checked
                boolean isAllChecked = true;
                for(int cntr = 1; cntr < items.size(); cntr++) {
                    if(!items.get(cntr).isChecked()) {
                        isAllChecked = false;
                        break;
                    }
                }

                if(isAllChecked) {
                    items.get(0).setChecked(true);
                } else {
                    items.get(0).setChecked(false);
                }
                // Redraws every row so that checkboxes changed indirectly, such as index 0 or the
                // others after a select-all, show their new state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
