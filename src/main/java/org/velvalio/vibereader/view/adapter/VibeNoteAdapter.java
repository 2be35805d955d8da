/*
 * Feeds a list with the notes of one book, reading the book's note list on each call instead of
 * holding a copy, so the count and rows follow whatever that list holds when the list view asks.
 * Each row shows the note's chapter name, a page label and the note text, using the bold and
 * normal typefaces from VibeFont.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeNote;
import org.velvalio.vsmart.R;

public class VibeNoteAdapter extends BaseAdapter {

	private Context mContext;
	private VibeBook mVibeBook;

	public VibeNoteAdapter(Context context, VibeBook vibeBook) {
		this.mContext = context;
		this.mVibeBook = vibeBook;
	}

	@Override
	public int getCount() {
		// The count is taken from the book's live note list. Changes to that list appear only when
		// the list view next queries the adapter.
		return mVibeBook.getNotes().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row keeps its inflated layout. Only a null convertView causes inflation, and
		// it is inflated without a parent, so the row root's own XML layout params are not
		// applied.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.notepad_row, null);
		}

		VibeNote vibeNote = mVibeBook.getNotes().get(position);

		String chapter_name = mVibeBook.getChapterName(vibeNote.getChapterNo());
		// Both stored values get one added before display. A note with pageNo 4 and pageSize 11
		// shows "5 of 12".
		String pageNo = String.valueOf(vibeNote.getPageNo()+1);
		String pageSize = String.valueOf(vibeNote.getPageSize()+1);

		String noteText = vibeNote.getText();

		TextView tvChapter = (TextView) convertView
				.findViewById(R.id.note_chapter);
		tvChapter.setTypeface(VibeFont.getBoldTypeFace(mContext));

		TextView tvColumn = (TextView) convertView
				.findViewById(R.id.note_column);
		tvColumn.setTypeface(VibeFont.getBoldTypeFace(mContext));

		TextView tvDescription = (TextView) convertView
				.findViewById(R.id.note_text);
		tvDescription.setTypeface(VibeFont.getNormalTypeFace(mContext));

		tvChapter.setText(chapter_name);
		tvColumn.setText(pageNo + " of " + pageSize);
		// Two leading tab characters indent the start of the note text.
		tvDescription.setText("\t\t" + noteText);

		return convertView;
	}

}
