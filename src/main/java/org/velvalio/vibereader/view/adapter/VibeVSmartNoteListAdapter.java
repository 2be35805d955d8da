/*
 * Backs a list of notes in which each row shows a colour strip, a title, tags and a modified date,
 * plus a SlidingDrawer of actions toggled by a menu button. The adapter keeps one
 * selectedPosition. Opening a row's drawer records that row and invalidates the list, and each
 * rebind animates shut any open drawer whose row is not the selected one. The drawer's buttons
 * share one listener per bind, which casts the context to VibeVSmartNoteActivity and calls its
 * edit, duplicate, move, archive, restore or delete method for the row's note. For archived notes,
 * only the restore and delete buttons are shown.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VSmartUserNote;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class VibeVSmartNoteListAdapter extends BaseAdapter implements OnClickListener
{
	private Context mContext;
	private ArrayList<VSmartUserNote> mVSmartNotes;
	
	/**
	 * A value of -1 means no row's drawer is selected. onDrawerOpened sets it and closeAllMenu
	 * resets it.
	 */
	private int selectedPosition = -1;
	
	/**
	 * A null list is allowed and counts as zero rows.
	 */
	public VibeVSmartNoteListAdapter(Context context, ArrayList<VSmartUserNote> vSmartNotes)
	{
		mContext = context;
		mVSmartNotes = vSmartNotes;
	}
	
	public void setVSmartNotes(ArrayList<VSmartUserNote> vSmartNotes)
	{
		this.mVSmartNotes = vSmartNotes;
		// Invalidates the list so every row is rebuilt from the new list.
		notifyDataSetInvalidated();
	}
	
	public void closeAllMenu()
	{
		// Once the selection is cleared, every rebound row whose drawer is open fails the
		// selection check in getView and animates closed.
		selectedPosition = -1;
		notifyDataSetInvalidated();
	}	
	
	public int getCount()
	{
		return (mVSmartNotes == null ? 0 : mVSmartNotes.size());
	}

	public VSmartUserNote getItem(int pos)
	{
		return mVSmartNotes.get(pos);
	}

	@Override
	public long getItemId(final int position)
	{
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.vsmart_note_list_item, null);
		}
		
		ImageView colorIndicator = (ImageView)view.findViewById(R.id.vnote_list_item_color_indicator);
		TextView title = (TextView)view.findViewById(R.id.vnote_list_item_title);
		TextView tag = (TextView)view.findViewById(R.id.vnote_list_item_tags);
		TextView dateModified = (TextView)view.findViewById(R.id.vnote_list_item_date);	
		
		// drawer and menu are final so the anonymous listeners below can capture them.
		final SlidingDrawer drawer = (SlidingDrawer)view.findViewById(R.id.vnote_list_menu_drawer);
		final ImageView menu = (ImageView)view.findViewById(R.id.vnote_list_item_menu_btn);
		menu.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				drawer.animateToggle();
			}
		});
		
		// The menu icon tracks the drawer state: the "open" image while the drawer is closed and
		// the "close" image while it is open.
		drawer.setOnDrawerCloseListener(new OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				menu.setBackgroundResource(R.drawable.btn_note_list_menu_open);
			}
		});
		
		drawer.setOnDrawerOpenListener(new OnDrawerOpenListener()
		{		
			@Override
			public void onDrawerOpened()
			{
				menu.setBackgroundResource(R.drawable.btn_note_list_menu_close);
				// Recording the position and invalidating makes the visible rows rebind, so the
				// check below closes the other open drawers.
				selectedPosition = position;
				notifyDataSetInvalidated();
			}
		});
		
		// For example, if row 2's drawer is open and the user opens row 5, selectedPosition
		// becomes 5. Row 2 then rebinds with isOpened true and 2 ≠ 5, so it animates closed and
		// its close listener restores the open icon.
		if(!(selectedPosition == position) && drawer.isOpened()) 
			drawer.animateClose();
		
		ImageView add = (ImageView)view.findViewById(R.id.vnote_list_menu_edit);
		ImageView duplicate = (ImageView)view.findViewById(R.id.vnote_list_menu_duplicate);
		ImageView move = (ImageView)view.findViewById(R.id.vnote_list_menu_move);
		ImageView archive = (ImageView)view.findViewById(R.id.vnote_list_menu_archive);
		ImageView restore = (ImageView)view.findViewById(R.id.vnote_list_menu_restore);
		ImageView delete = (ImageView)view.findViewById(R.id.vnote_list_menu_delete);
		
		// One MenuTag, pairing the row's note with its drawer, is shared by all six buttons so the
		// adapter's own onClick can reach both from a clicked view.
		MenuTag tag1 = new MenuTag(mVSmartNotes.get(position), drawer);
		add.setTag(tag1);
		duplicate.setTag(tag1);
		move.setTag(tag1);
		archive.setTag(tag1);
		restore.setTag(tag1);
		delete.setTag(tag1);
		
		// An archive flag of 1 hides edit, duplicate, move and archive and shows restore. Any
		// other value does the reverse. Delete is visible in both cases.
		if(mVSmartNotes.get(position).isArchive() == 1)
		{
			add.setVisibility(View.GONE);
			duplicate.setVisibility(View.GONE);
			move.setVisibility(View.GONE);
			archive.setVisibility(View.GONE);
			
			restore.setVisibility(View.VISIBLE);
		}
		else
		{
			add.setVisibility(View.VISIBLE);
			duplicate.setVisibility(View.VISIBLE);
			move.setVisibility(View.VISIBLE);
			archive.setVisibility(View.VISIBLE);
			
			restore.setVisibility(View.GONE);
		}
		
		OnClickListener listener = new OnClickListener()
		{		
			@Override
			public void onClick(View view)
			{
				// The note is read at click time from the current list at the captured position,
				// so if the list was swapped after binding, the item at that index in the new list
				// is used.
				VSmartUserNote note = mVSmartNotes.get(position);
				
				// The cast throws ClassCastException if the adapter was built with any other kind
				// of Context.
				VibeVSmartNoteActivity activity = ((VibeVSmartNoteActivity)mContext);
				
				switch(view.getId())
				{
					case R.id.vnote_list_menu_edit:
						// Edit reuses the add-note dialog, passing the existing note and false.
						activity.showAddNoteDialog(note, false);
						break;
					case R.id.vnote_list_menu_duplicate:
						activity.duplicateNote(note);
						break;
					case R.id.vnote_list_menu_move:
						activity.showMoveNoteDialog(note);
						break;
					case R.id.vnote_list_menu_archive:
						activity.showArchiveNoteDialog(note);
						break;
					case R.id.vnote_list_menu_restore:
						activity.showRestoreNoteDialog(note);
						break;
					case R.id.vnote_list_menu_delete:
						activity.showDeleteNoteDialog(note);
						break;
				}
			}
		};
		
		add.setOnClickListener(listener);
		duplicate.setOnClickListener(listener);
		move.setOnClickListener(listener);
		archive.setOnClickListener(listener);
		restore.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		
		// bg_color indexes NOTE_COLOR_IDS, so an out-of-range value throws. The resulting resource
		// id is resolved to a colour for the strip.
		int noteColorId = VibeConstants.NOTE_COLOR_IDS[mVSmartNotes.get(position).getBg_color()];
		
		colorIndicator.setBackgroundColor(mContext.getResources().getColor(noteColorId));
		
		title.setText(mVSmartNotes.get(position).getTitle());
		title.setTypeface(VibeFont.getBoldTypeFace(mContext));
	
		tag.setText(mVSmartNotes.get(position).getFormattedUserTags());	
		tag.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		// The pattern gives an abbreviated month, two-digit day, four-digit year and 12-hour time
		// with an AM/PM marker. A new formatter is built on every bind using the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy, h:mm a");
		dateModified.setText(formatter.format(mVSmartNotes.get(position).getDate_modified()));
		dateModified.setTypeface(VibeFont.getNormalTypeFace(mContext));
		dateModified.setTextColor(mContext.getResources().getColor(R.color.color_gray));
		
		// Odd positions get lighter gray and even positions white, with the drawer's content
		// painted to match. For example, position 3 gives 3 % 2 == 1, so gray.
		if(position % 2 == 1)
		{
			//SET ODD BACKGROUND
			view.setBackgroundColor(mContext.getResources().getColor(R.color.color_lighter_gray));
			drawer.getContent().setBackgroundColor(mContext.getResources().getColor(R.color.color_lighter_gray));
		}
		else
		{
			//SET EVEN BACKGROUND
			view.setBackgroundColor(Color.WHITE);
			drawer.getContent().setBackgroundColor(Color.WHITE);
		}	
		
		return view;
	}

	/**
	 * Clears the selection and invalidates the list, then closes the tagged drawer at once without
	 * animation. v must carry a MenuTag, otherwise the cast or getDrawer call throws.
	 */
	@Override
	public void onClick(View v)
	{	
		closeAllMenu();
		
		MenuTag tag = (MenuTag)v.getTag();
		tag.getDrawer().close();
		
		switch(v.getId())
		{
			case R.id.vnote_list_menu_edit:
				break;
			default:
				break;
		}
	}
	
	/**
	 * Lets a handler that receives only the clicked View recover both the row's note and its
	 * drawer.
	 */
	private class MenuTag
	{
		private VSmartUserNote note;
		private SlidingDrawer drawer;
		public MenuTag(VSmartUserNote note, SlidingDrawer drawer)
		{
			super();
			this.note = note;
			this.drawer = drawer;
		}
		
		public VSmartUserNote getNote() { return note; }
		public SlidingDrawer getDrawer() { return drawer; }		
	}
}
