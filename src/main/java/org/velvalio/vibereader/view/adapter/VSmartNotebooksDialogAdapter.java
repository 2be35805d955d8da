/*
 * Supplies notebook rows for a dialog list in which each row shows only the notebook's name. The
 * per-row menu drawer, its toggle icon and the rename, share and delete buttons are all hidden.
 * The list is held by reference, and row ids come from each notebook's own id.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartNotebook;
import org.velvalio.vsmart.R;

public class VSmartNotebooksDialogAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<VSmartNotebook> notebooks;

    public VSmartNotebooksDialogAdapter(Context context, ArrayList<VSmartNotebook> notebooks) {
        this.context = context;
        this.notebooks = notebooks;
    }

    public void setNotebooks(ArrayList<VSmartNotebook> aNotebooks){
        // Swaps the backing list without calling notifyDataSetChanged, so the caller must notify
        // for the list to redraw.
        notebooks = aNotebooks;
    }

    @Override
    public int getCount() {
        // There is no null check here, so a null list passed to the constructor or setter throws
        // as soon as the list view asks for the count.
        return notebooks.size();
    }

    @Override
    public VSmartNotebook getItem(int position) {
        return notebooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return notebooks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = convertView;
        // A recycled row is reused as is; only a fresh row is inflated, with no parent, so its
        // layout params come from the list when it is added.
        if (v == null) {
            v = mInflater.inflate(R.layout.vsmart_notebook_list_item, null);
        }

        final VSmartNotebook lNotebook = notebooks.get(position);
        // Every bind resets the notebook's selected flag to false, so showing a row clears any
        // selection held on the model.
        lNotebook.setSelected(false);

        TextView tvNotebook = (TextView) v.findViewById(R.id.vsmart_notebook_list_item_name);
        tvNotebook.setText(lNotebook.getName());

        final SlidingDrawer menuDrawer = (SlidingDrawer) v.findViewById(R.id.vnote_notebook_list_menu_drawer);
        final ImageView menu = (ImageView) v.findViewById(R.id.vnote_notebook_list_item_menu);
        // This row layout is the one the flyout adapter inflates with a working menu, so the menu
        // parts are hidden on every bind to leave only the name.
        menuDrawer.setVisibility(View.GONE);
        menu.setVisibility(View.GONE);

        Button renameBtn = (Button) v.findViewById(R.id.vnote_notebook_list_menu_rename);
        Button shareBtn = (Button) v.findViewById(R.id.vnote_notebook_list_menu_share);
        Button deleteBtn = (Button) v.findViewById(R.id.vnote_notebook_list_menu_delete);

        renameBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);

        return v;
    }
}
