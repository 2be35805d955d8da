/*
 * Drives a notebook grid whose first cell is an add-notebook tile and whose other cells show each
 * notebook with a colored cover, its note count and a menu. The constructor and setNotebooks both
 * put a placeholder first, so the caller's i-th non-null notebook sits at position i+1. Tapping
 * the tile opens a dialog where the user names a notebook and picks one of six colors. The choice
 * lives in the colorID field and goes to the hosting activity's addNotebook when the user
 * confirms. The menu icon hands its notebook to the quick action handler before that handler's
 * menu is shown.
 */
package org.velvalio.vibereader.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.handlers.VSmartNotebookQuickActionHandler;
import org.velvalio.vibereader.model.VSmartNotebook;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VSmartNotebooksAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private ArrayList<VSmartNotebook> notebooks;
	/**
	 * colorID holds the color picked in the open add-notebook dialog, from 0 to 5, and the OK
	 * button reads it when it confirms.
	 */
	private int colorID = 0, base;

	/**
	 * These are fields rather than locals so that the shared swatch listener and
	 * resetAddbtnColorGrid can restyle all six. They refer to the buttons of the most recently
	 * opened dialog.
	 */
	private Button addbtnColorGrid1, addbtnColorGrid2, addbtnColorGrid3,
			addbtnColorGrid4, addbtnColorGrid5, addbtnColorGrid6;

	/**
	 * Receives the notebook whose menu was tapped; getView shows its quick action popup.
	 */
	private VSmartNotebookQuickActionHandler mNotebookQHanlder;

	public VSmartNotebooksAdapter(Context context,
			ArrayList<VSmartNotebook> notebooks,
			VSmartNotebookQuickActionHandler notebookQHandler) {
		this.context = context;
		this.notebooks = new ArrayList<VSmartNotebook>();
		// Position 0 is a placeholder for the "add new notebook" tile
		this.notebooks.add(new VSmartNotebook(-1, -1, null, null, null, false,
				false, -1));
		// Entries are copied into a new list, null entries skipped. Later changes to the caller's list
		// do not show here.
		if (notebooks != null && notebooks.size() > 0) {
			for (VSmartNotebook nb : notebooks)
				if (nb != null)
					this.notebooks.add(nb);
		}

		this.mNotebookQHanlder = notebookQHandler;
	}

	/**
	 * Rebuilds the list the same way as the constructor, placeholder first and nulls dropped, then
	 * notifies the view. Passing null or an empty list leaves only the add tile, so getCount
	 * returns 1.
	 */
	public void setNotebooks(ArrayList<VSmartNotebook> notebooks) {
		this.notebooks = new ArrayList<VSmartNotebook>();
		this.notebooks.add(new VSmartNotebook(-1, -1, null, null, null, false,
				false, -1));

		if (notebooks != null && notebooks.size() > 0) {
			for (VSmartNotebook nb : notebooks) {
				if (nb != null)
					this.notebooks.add(nb);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View v, final ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (v == null) {
			v = inflater.inflate(R.layout.vsmart_notebook_grid_item, null);
		}

		LinearLayout add_new_layout = (LinearLayout) v
				.findViewById(R.id.vsmart_notebook_add_new);

		Button add_new_notebook = (Button) v
				.findViewById(R.id.vsmart_notebook_add_new_btn);
		// A fresh listener is attached on every bind, but the button can only be seen in row 0
		// because of the visibility switch below.
		add_new_notebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addNewNotebook();
			}
		});

		LinearLayout grid_item = (LinearLayout) v
				.findViewById(R.id.vsmart_notebook_grid_item_parent);

		RelativeLayout relative_layout = (RelativeLayout) v
				.findViewById(R.id.relative_layout);

		ImageView menu = (ImageView) v
				.findViewById(R.id.vsmart_notebook_grid_item_menu);
		ImageView notebook_image = (ImageView) v
				.findViewById(R.id.vsmart_notebook_grid_item_image);
		TextView notebook_count = (TextView) v
				.findViewById(R.id.vsmart_notebook_grid_item_count);
		notebook_count
				.setTypeface(VibeFont.getNormalTypeFace(context));
		TextView notebook_name = (TextView) relative_layout
				.findViewById(R.id.vsmart_notebook_grid_item_name);
		notebook_name
				.setTypeface(VibeFont.getNormalTypeFace(context));

		// Declared final so the menu listener below can capture this row's notebook.
		final VSmartNotebook notebook = notebooks.get(position);
		notebook_name.setText(notebook.getName());
		
		
		// The count text is written first; a notebook with no notes then hides the count entirely
		// rather than showing 0.
		notebook_count.setText(notebook.getNotes().size()+"");
		if(notebook.getNotes().size() < 1)
		{
			notebook_count.setVisibility(View.GONE);
		}else{
			notebook_count.setVisibility(View.VISIBLE);
		}
		
		// A negative color value skips the switch, leaving the cover and text colors as the
		// recycled view last had them.
		if (notebook.getBg_color() >= 0) {
			// Values 0 to 4 pair a colored cover with white text, and 5 pairs a white cover with
			// black text. For example, bg_color 3 shows notes_purple_notebook with a white name
			// and count.
			switch (notebook.getBg_color()) {
			case 0:
				notebook_image.setBackgroundResource(R.drawable.notes_blue_notebook);
				notebook_name.setTextColor(v.getResources().getColor(
						R.color.color_white));
				notebook_count.setTextColor(v.getResources().getColor(
						R.color.color_white));
				break;
			case 1:
				notebook_image.setBackgroundResource(R.drawable.notes_red_notebook);
				notebook_name.setTextColor(v.getResources().getColor(
						R.color.color_white));
				notebook_count.setTextColor(v.getResources().getColor(
						R.color.color_white));
				break;
			case 2:
				notebook_image.setBackgroundResource(R.drawable.notes_yellow_notebook);
				notebook_name.setTextColor(v.getResources().getColor(
						R.color.color_white));
				notebook_count.setTextColor(v.getResources().getColor(
						R.color.color_white));
				break;
			case 3:
				notebook_image
						.setBackgroundResource(R.drawable.notes_purple_notebook);
				notebook_name.setTextColor(v.getResources().getColor(
						R.color.color_white));
				notebook_count.setTextColor(v.getResources().getColor(
						R.color.color_white));
				break;
			case 4:
				notebook_image.setBackgroundResource(R.drawable.notes_green_notebook);
				notebook_name.setTextColor(v.getResources().getColor(
						R.color.color_white));
				notebook_count.setTextColor(v.getResources().getColor(
						R.color.color_white));
				break;
			case 5:
				notebook_image
						.setBackgroundResource(R.drawable.notes_white_notebook);
				notebook_name.setTextColor(v.getResources().getColor(
						R.color.color_black));
				notebook_count.setTextColor(v.getResources().getColor(
						R.color.color_black));
				break;
			// Values above 5 get the blue cover but no text color call, so the text keeps its
			// previous color.
			default:
				notebook_image.setBackgroundResource(R.drawable.notes_blue_notebook);
				break;
			}
		}

		// The handler is given this row's notebook before the popup opens, so the chosen action
		// applies to it. The popup is anchored at the tapped icon.
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mNotebookQHanlder.setVSmartNotebook(notebook);
				mNotebookQHanlder.mMenuQuickAction.show(v);

			}
		});

		// Both layouts are set on every bind because the grid reuses item views across positions.
		// A view that last showed the add tile must have it hidden again.
		if (position == 0) {
			add_new_layout.setVisibility(View.VISIBLE);
			grid_item.setVisibility(View.GONE);
		} else {
			add_new_layout.setVisibility(View.GONE);
			grid_item.setVisibility(View.VISIBLE);
			// The notebook named General, in any letter case, gets no menu. This matches the OK
			// button refusing that name for a new notebook.
			if (notebook.getName().equalsIgnoreCase("General"))
				menu.setVisibility(View.GONE);
			else
				menu.setVisibility(View.VISIBLE);

		}

		return v;
	}

	private void addNewNotebook() {

		final Dialog dialog = new Dialog(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View add_notebook_view = inflater.inflate(
				R.layout.vsmart_note_add_new_notebook_dialog, null);

		final EditText add_dialog_editText = (EditText) add_notebook_view
				.findViewById(R.id.add_notebook_edittext);
		final TextView new_note_dialog_header = (TextView) add_notebook_view
				.findViewById(R.id.new_note_dialog_header);
		addbtnColorGrid1 = (Button) add_notebook_view
				.findViewById(R.id.notes_color_grid_1);
		addbtnColorGrid2 = (Button) add_notebook_view
				.findViewById(R.id.notes_color_grid_2);
		addbtnColorGrid3 = (Button) add_notebook_view
				.findViewById(R.id.notes_color_grid_3);
		addbtnColorGrid4 = (Button) add_notebook_view
				.findViewById(R.id.notes_color_grid_4);
		addbtnColorGrid5 = (Button) add_notebook_view
				.findViewById(R.id.notes_color_grid_5);
		addbtnColorGrid6 = (Button) add_notebook_view
				.findViewById(R.id.notes_color_grid_6);

		// Each new dialog starts on the sixth swatch, with colorID 0 and header bg1, the same
		// state tapping that swatch produces. This keeps a color picked in an earlier dialog from
		// carrying over.
		colorID = 0;
		new_note_dialog_header
				.setBackgroundResource(R.drawable.new_note_title_bg1);
		addbtnColorGrid6
				.setBackgroundResource(R.drawable.btn_notes_color_6_pressed);

		// One listener serves all six swatches and tells them apart by view id. The mapping runs
		// in reverse: grid 1 sets colorID 5, grid 2 sets 4, and so on down to grid 6 setting 0.
		// Header backgrounds likewise run from bg6 for grid 1 to bg1 for grid 6.
		View.OnClickListener OCLcolorGrid = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				switch (view.getId()) {
				case R.id.notes_color_grid_1:
					colorID = 5;
					// Clearing all swatches before highlighting one keeps exactly one shown as
					// pressed.
					resetAddbtnColorGrid();
					addbtnColorGrid1
							.setBackgroundResource(R.drawable.btn_notes_color_1_pressed);
					Log.d("TEST", "********** GRID 1 **********");
					new_note_dialog_header
							.setBackgroundResource(R.drawable.new_note_title_bg6);
					break;
				case R.id.notes_color_grid_2:
					colorID = 4;
					resetAddbtnColorGrid();
					addbtnColorGrid2
							.setBackgroundResource(R.drawable.btn_notes_color_2_pressed);
					Log.d("TEST", "********** GRID 2 **********");
					new_note_dialog_header
							.setBackgroundResource(R.drawable.new_note_title_bg5);
					break;
				case R.id.notes_color_grid_3:
					colorID = 3;
					resetAddbtnColorGrid();
					addbtnColorGrid3
							.setBackgroundResource(R.drawable.btn_notes_color_3_pressed);
					Log.d("TEST", "********** GRID 3 **********");
					new_note_dialog_header
							.setBackgroundResource(R.drawable.new_note_title_bg4);
					break;
				case R.id.notes_color_grid_4:
					colorID = 2;
					resetAddbtnColorGrid();
					addbtnColorGrid4
							.setBackgroundResource(R.drawable.btn_notes_color_4_pressed);
					Log.d("TEST", "********** GRID 4 **********");
					new_note_dialog_header
							.setBackgroundResource(R.drawable.new_note_title_bg3);
					break;
				case R.id.notes_color_grid_5:
					colorID = 1;
					resetAddbtnColorGrid();
					addbtnColorGrid5
							.setBackgroundResource(R.drawable.btn_notes_color_5_pressed);
					Log.d("TEST", "********** GRID 5 **********");
					new_note_dialog_header
							.setBackgroundResource(R.drawable.new_note_title_bg2);
					break;
				case R.id.notes_color_grid_6:
					colorID = 0;
					resetAddbtnColorGrid();
					addbtnColorGrid6
							.setBackgroundResource(R.drawable.btn_notes_color_6_pressed);
					Log.d("TEST", "********** GRID 6 **********");
					new_note_dialog_header
							.setBackgroundResource(R.drawable.new_note_title_bg1);
					break;
				}

			}
		};

		addbtnColorGrid1.setOnClickListener(OCLcolorGrid);
		addbtnColorGrid2.setOnClickListener(OCLcolorGrid);
		addbtnColorGrid3.setOnClickListener(OCLcolorGrid);
		addbtnColorGrid4.setOnClickListener(OCLcolorGrid);
		addbtnColorGrid5.setOnClickListener(OCLcolorGrid);
		addbtnColorGrid6.setOnClickListener(OCLcolorGrid);

		Button btn_add_dialog_ok = (Button) add_notebook_view
				.findViewById(R.id.add_notebook_ok);
		Button btn_add_dialog_cancel = (Button) add_notebook_view
				.findViewById(R.id.add_notebook_cancel);

		// Accepts any non-empty name other than General, compared without case; a name of only
		// spaces is not empty and passes. The context must be a VibeVSmartNoteActivity, since it
		// is cast to one to add the notebook with the current colorID. After that the field is
		// cleared and the dialog closed.
		btn_add_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = add_dialog_editText.getText().toString();
				if (!str.isEmpty() && !str.equalsIgnoreCase("General")) {
					((VibeVSmartNoteActivity) context).addNotebook(add_dialog_editText.getText().toString(), colorID);
					add_dialog_editText.setText("");
					dialog.dismiss();
				} else if(str.equalsIgnoreCase("General")){
					VibeGUIUtility.showToast(context, context.getString(R.string.error_invalid_notebook_name));
				} else {
					VibeGUIUtility.showToast(context, context.getString(R.string.error_empty_notebook_name));
				}

			}
		});

		btn_add_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(add_notebook_view);
		// A ColorDrawable of 0 is fully transparent, so the dialog layout's own background shows
		// in place of the default window background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();

	}

	/**
	 * Puts all six swatches back to their normal drawables. It relies on addNewNotebook having
	 * assigned the button fields first.
	 */
	private void resetAddbtnColorGrid() {

		addbtnColorGrid1
				.setBackgroundResource(R.drawable.btn_notes_color_1_normal);
		addbtnColorGrid2
				.setBackgroundResource(R.drawable.btn_notes_color_2_normal);
		addbtnColorGrid3
				.setBackgroundResource(R.drawable.btn_notes_color_3_normal);
		addbtnColorGrid4
				.setBackgroundResource(R.drawable.btn_notes_color_4_normal);
		addbtnColorGrid5
				.setBackgroundResource(R.drawable.btn_notes_color_5_normal);
		addbtnColorGrid6
				.setBackgroundResource(R.drawable.btn_notes_color_6_normal);

	}

	/**
	 * The body is empty. Clicks in this adapter go through the anonymous listeners set in getView
	 * and addNewNotebook.
	 */
	@Override
	public void onClick(View v) {

	}

}
