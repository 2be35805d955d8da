/*
 * Binds notebook rows in a flyout list where each row, except one named "General" in any letter
 * case, gets a sliding menu with rename, share and delete buttons. selectedPosition holds the row
 * whose drawer last opened. Opening a drawer records its position and invalidates the list, and on
 * the rebind any other row whose drawer is open animates closed. Button clicks go through onClick,
 * which first closes all menus and then casts the context to VibeVSmartNoteActivity to open the
 * dialog that matches the notebook stored in the button's tag.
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

import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.model.VSmartNotebook;
import org.velvalio.vsmart.R;

public class VSmartNotebooksFlyoutAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<VSmartNotebook> notebooks;
    /**
     * -1 means no row owns the open menu; getView compares it with each row's position.
     */
    private int selectedPosition = -1;

    public VSmartNotebooksFlyoutAdapter(Context context, ArrayList<VSmartNotebook> notebooks) {
        this.context = context;
        this.notebooks = notebooks;
    }

    public void setNotebooks(ArrayList<VSmartNotebook> aNotebooks) {
        notebooks = aNotebooks;
        notifyDataSetChanged();
    }

    public void closeAllMenu() {
        // With selectedPosition at -1 no position matches, so on the rebind that
        // notifyDataSetInvalidated triggers, every open drawer animates closed.
        selectedPosition = -1;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView still assume a non-null list.
        return notebooks == null ? 0 : notebooks.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.vsmart_notebook_list_item, null);
        }

        final VSmartNotebook lNotebook = notebooks.get(position);
        // Every bind resets the notebook's selected flag to false.
        lNotebook.setSelected(false);

        TextView tvNotebook = (TextView) v.findViewById(R.id.vsmart_notebook_list_item_name);
        tvNotebook.setText(lNotebook.getName());

        final SlidingDrawer menuDrawer = (SlidingDrawer) v.findViewById(R.id.vnote_notebook_list_menu_drawer);
        final ImageView menu = (ImageView) v.findViewById(R.id.vnote_notebook_list_item_menu);

        // Listeners are set again on each bind so that a recycled row's closures capture this
        // position and this row's own drawer and icon.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDrawer.animateToggle();
            }
        });

        menuDrawer
                .setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClosed() {
                        // The icon's background tracks the drawer state: the open image while
                        // closed, and the close image while open.
                        menu.setBackgroundResource(R.drawable.btn_note_list_menu_open);
                    }
                });

        menuDrawer
                .setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpened() {
                        menu.setBackgroundResource(R.drawable.btn_note_list_menu_close);
                        // For example, opening row 3 sets selectedPosition to 3; the invalidation
                        // rebinds every row, and rows other than 3 that still have an open drawer
                        // close.
                        selectedPosition = position;
                        notifyDataSetInvalidated();
                    }
                });

        // Only a drawer that is already open is closed, so a closed drawer in another row is left
        // alone.
        if (selectedPosition != position && menuDrawer.isOpened())
            menuDrawer.animateClose();

        Button renameBtn = (Button) v.findViewById(R.id.vnote_notebook_list_menu_rename);
        Button shareBtn = (Button) v.findViewById(R.id.vnote_notebook_list_menu_share);
        Button deleteBtn = (Button) v.findViewById(R.id.vnote_notebook_list_menu_delete);

        // One shared listener, the adapter itself, handles all three buttons and tells them apart
        // by view id.
        renameBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        // The tag carries the notebook, so onClick knows which notebook the button belongs to.
        renameBtn.setTag(lNotebook);
        shareBtn.setTag(lNotebook);
        deleteBtn.setTag(lNotebook);

        // The "General" notebook gets no menu; equalsIgnoreCase also matches "general" or
        // "GENERAL".
        if (lNotebook.getName().equalsIgnoreCase("General")) {
            menuDrawer.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);

            renameBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        } else {
            // Visibility is restored explicitly because a recycled view may come from a "General"
            // row that hid these parts.
            menuDrawer.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);

            renameBtn.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Menus close before any dialog opens, so the drawer is not left open behind the dialog.
        closeAllMenu();

        VSmartNotebook notebook = (VSmartNotebook) v.getTag();
        // The cast throws ClassCastException unless the adapter was built with a
        // VibeVSmartNoteActivity as its context.
        VibeVSmartNoteActivity lActivity = (VibeVSmartNoteActivity) context;
        switch (v.getId()) {
            case R.id.vnote_notebook_list_menu_rename:
                lActivity.showEditNotebookDialog(notebook);
                break;
            case R.id.vnote_notebook_list_menu_share:
                // The share dialog is opened without the tagged notebook.
                lActivity.showShareNotebookDialog();
                break;
            case R.id.vnote_notebook_list_menu_delete:
                lActivity.showDeleteNotebookDialog(notebook);
                break;
        }
    }
}
