/*
 * Builds note tiles for a grid from a list of VSmartUserNote, inflating a tile layout or reusing a
 * recycled one for each position. Each tile shows the note's title and content in the app's fonts.
 * Its background drawable comes from the note's bg color index, and its body text colour comes
 * from the colour resource that index maps to. The menu icon passes the tile's note to one shared
 * quick action handler, then shows either the handler's archive action or its regular menu action,
 * depending on the note's archive flag. setVSmartNotes swaps in a new list and notifies observers
 * so the grid redraws.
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

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.handlers.VSmartNoteQuickActionHandler;
import org.velvalio.vibereader.model.VSmartUserNote;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class VibeVSmartNoteGridAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<VSmartUserNote> mVSmartNotes;
	
	private VSmartNoteQuickActionHandler mNoteQHandler;
	
	/**
	 * Keeps the caller's list reference rather than a copy, so the adapter and the caller share
	 * one list. The quick action handler is shared by the menu button of every tile.
	 */
	public VibeVSmartNoteGridAdapter(Context context, ArrayList<VSmartUserNote> vSmartNotes, VSmartNoteQuickActionHandler noteQHandler)
	{
		mContext = context;
		mVSmartNotes = new ArrayList<VSmartUserNote>();
		this.mVSmartNotes = vSmartNotes;
		this.mNoteQHandler = noteQHandler;
	}
	
	/**
	 * A null list is accepted here and makes getCount report zero tiles.
	 */
	public void setVSmartNotes(ArrayList<VSmartUserNote> vSmartNotes)
	{
		this.mVSmartNotes = vSmartNotes;
		notifyDataSetChanged();
	}
	
	public int getCount()
	{
		return (mVSmartNotes == null ? 0 : mVSmartNotes.size());
	}

	/**
	 * Has no null or range check, so a null list or an out-of-range pos throws.
	 */
	public VSmartUserNote getItem(int pos)
	{
		return mVSmartNotes.get(pos);
	}

	@Override
	public long getItemId(int position)
	{
		// Every tile reports id 0, so ids do not tell notes apart.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Inflates only when no recycled view is supplied. Every field below is set again on each
		// bind, so a reused tile keeps nothing from the note it showed before.
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.vsmart_note_grid_item, null);
		}
		
		ImageView background_add = (ImageView)view.findViewById(R.id.notes_note_background_add);
		ImageView background_note = (ImageView)view.findViewById(R.id.notes_note_background);
		
		LinearLayout parentContainer = (LinearLayout)view.findViewById(R.id.vnote_grid_item_parent);
		LinearLayout titleContainer = (LinearLayout)view.findViewById(R.id.vnote_grid_item_title_parent);
		TextView title = (TextView)view.findViewById(R.id.vnote_grid_item_title);
		
		ImageView menuButton = (ImageView)view.findViewById(R.id.vnote_grid_item_menu);
		// A new listener replaces the recycled view's old one on every bind, so a click always
		// acts on the note at this tile's current position.
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The note is handed to the shared handler before a quick action is shown,
				// anchored at the clicked button. An archive flag of 1 shows the archive action,
				// and any other value shows the regular menu.
				mNoteQHandler.setVSmartNoteItem(mVSmartNotes.get(position));
				if(mVSmartNotes.get(position).isArchive() == 1)
					mNoteQHandler.mArchiveQuickAction.show(view);
				else
					mNoteQHandler.mMenuQuickAction.show(view);
			}
		});
		
		TextView body = (TextView)view.findViewById(R.id.vnote_grid_item_body);
		
		// bg_color indexes NOTE_COLOR_IDS directly, so an index outside the array throws
		// ArrayIndexOutOfBoundsException here, before the switch below runs.
		int noteColorId = VibeConstants.NOTE_COLOR_IDS[mVSmartNotes.get(position).getBg_color()];
		
		// Indexes 0 to 5 select the blue, red, yellow, purple, green and white drawables, and any
		// other value falls back to blue. For example, bg_color 5 gives notes_white_note.
		switch(mVSmartNotes.get(position).getBg_color())
		{
			case 0:
				background_note.setBackgroundResource(R.drawable.notes_blue_note150x150);
				break;
			case 1:
				background_note.setBackgroundResource(R.drawable.notes_red_note150x150);		
				break;
			case 2:
				background_note.setBackgroundResource(R.drawable.notes_yellow_note150x150);		
				break;
			case 3:
				background_note.setBackgroundResource(R.drawable.notes_purple_note150x150);
				break;
			case 4:
				background_note.setBackgroundResource(R.drawable.notes_green_note150x150);	
				break;
			case 5:
				background_note.setBackgroundResource(R.drawable.notes_white_note);	
				break;
			default:
				background_note.setBackgroundResource(R.drawable.notes_blue_note150x150);
				break;
		}
		
		title.setText(mVSmartNotes.get(position).getTitle());
		title.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		body.setText(mVSmartNotes.get(position).getContent());
		body.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		// Only a note whose mapped colour resource is note_6 gets black body text; every other
		// colour gets white.
		if(noteColorId == R.color.note_6)
			body.setTextColor(view.getResources().getColor(R.color.color_black));
		else
			body.setTextColor(view.getResources().getColor(R.color.color_white));		
		
		// Hides the add background and shows the note background and the content container, so a
		// tile is always drawn as a note whatever visibility a recycled view carried.
		background_add.setVisibility(View.GONE);
		background_note.setVisibility(View.VISIBLE);
		parentContainer.setVisibility(View.VISIBLE);
		
		return view;
	}
}
