/*
 * Feeds an autocomplete box with user tags and suggests those whose names start with the typed
 * text, ignoring case. A clone taken at construction (allTags) is the source for every search,
 * while the displayed list is replaced with each non-empty result. Filtering runs on the Filter's
 * worker thread, and results are published back on the UI thread.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartUserTag;
import org.velvalio.vsmart.R;

public class TagTextBoxArrayAdapter extends ArrayAdapter<VSmartUserTag> {
    private ArrayList<VSmartUserTag> tags;
    private ArrayList<VSmartUserTag> allTags;
    private Context context;
    private int viewResourceId;

    public TagTextBoxArrayAdapter(Context context, int viewResourceId, ArrayList<VSmartUserTag> tags) {
        // ArrayAdapter keeps the given list as its backing store, so clear() and add() in
        // publishResults change the same list that tags and the caller hold, which keeps getCount
        // in step.
        super(context, viewResourceId, tags);
        this.context = context;
        this.tags = tags;
        // A shallow copy fixed at this point: tags added to the adapter later are never searched,
        // and the clone survives the clear() calls on tags.
        this.allTags = (ArrayList<VSmartUserTag>) tags.clone();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(viewResourceId, null);
        }

        TextView tvTag = (TextView) convertView.findViewById(R.id.vsmart_tag_list_item_name);
        tvTag.setText(tags.get(position).getName());

        SlidingDrawer drawer = (SlidingDrawer) convertView.findViewById(R.id.vnote_tag_list_menu_drawer);
        ImageView ivMenu = (ImageView) convertView.findViewById(R.id.vnote_tag_list_item_menu);
        // Suggestion rows reuse a layout that contains a menu drawer and icon; both are hidden
        // here.
        drawer.setVisibility(View.GONE);
        ivMenu.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((VSmartUserTag) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results with count 0, which publishResults treats as
            // "no change".
            if (constraint != null) {
                ArrayList<VSmartUserTag> suggestions = new ArrayList<>();
                for (VSmartUserTag tag : allTags) {
                    // Prefix match ignoring case: typing "ma" matches "Math" and "MAPS" but not
                    // "Drama".
                    if (tag.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(tag);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<VSmartUserTag> filteredList = (ArrayList<VSmartUserTag>) results.values;
            // Only results with at least one match replace the list, so text that matches nothing
            // leaves the previous suggestions in place.
            if (results != null && results.count > 0) {
                clear();
                for (VSmartUserTag tag : filteredList) {
                    add(tag);
                }
                notifyDataSetChanged();
            }
        }
    };
}
