/*
 * Shows the names in a File array as a list. Tapping a name opens that file in MuPDFActivity
 * through an ACTION_VIEW intent whose data is the file's absolute path. The row count is the array
 * length, so the array must be non-null by the time the list first asks for a count.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

import org.velvalio.vibereader.opensource.mupdf.MuPDFActivity;
import org.velvalio.vsmart.R;

public class VibePdfListAdapter extends BaseAdapter {

	Context mContext;
	File[] mFiles;

	public VibePdfListAdapter(Context context, File[] files) {
		this.mContext = context;
		this.mFiles = files;
	}

	@Override
	public int getCount() {

		return this.mFiles.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The inflater is looked up on every call, including when a recycled row is reused.
		LayoutInflater lInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.mupdf_picker_entry, null);
		}

		if (mFiles != null) {
			TextView tvFile = (TextView) convertView
					.findViewById(R.id.fileTextView);
			tvFile.setText(mFiles[position].getName());
			// Each bind attaches a new listener, which replaces the one left from the row's
			// previous position. The listener captures the final position, so a click opens the
			// file this row currently shows.
			tvFile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The absolute path string becomes the intent data as parsed, with no scheme
					// added.
					Uri uri = Uri.parse(mFiles[position].getAbsolutePath());
					Intent intent = new Intent(mContext, MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

}
