/*
 * Builds its layout in code and starts at the external storage root. Each tap on a folder refills
 * two parallel lists through showDirectory: mEntries holds the File and mAdapter the label, so a
 * list position indexes both. A tap on a file starts ImportTask, which copies it on a background
 * thread; onPostExecute then either replaces the default result and finishes or shows a toast and
 * stays open.
 */
package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.logic.VibeFileManager;

/**
 * Lets the user browse the device storage and pick a book file (the extensions of
 * VibeConstants.SUPPORTED_FILE_EXTENSIONS). The picked file is copied into the reader directory,
 * where the shelf sync that the caller runs afterwards finds it, and the activity finishes with
 * RESULT_OK. Back finishes with RESULT_CANCELED.
 */
public class VibeFileChooserActivity extends Activity {

	private static final String TAG = "VibeFileChooser";
	/**
	 * Label shown for the row that leads to the parent folder.
	 */
	private static final String PARENT_DIR = "..";

	private TextView mTxtPath;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Same order as the adapter's rows: row i opens mEntries.get(i), so both are always cleared
	 * and filled together.
	 */
	private ArrayList<File> mEntries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Import a book");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mTxtPath = new TextView(this);
		mTxtPath.setPadding(16, 16, 16, 16);
		layout.addView(mTxtPath, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ListView listFiles = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listFiles.setAdapter(mAdapter);
		listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = mEntries.get(position);
				if (file.isDirectory()) {
					showDirectory(file);
				} else {
					new ImportTask().execute(file);
				}
			}
		});
		// Height 0 with weight 1 lets the list take all the space left under the path.
		layout.addView(listFiles, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(layout);

		// Default result until an import succeeds, so any other way out reports a cancel.
		setResult(RESULT_CANCELED);
		showDirectory(Environment.getExternalStorageDirectory());
	}

	/**
	 * Lists the parent (except at the storage root), the folders, then the book files, each
	 * group sorted by name.
	 */
	private void showDirectory(File dir) {
		mTxtPath.setText(dir.getAbsolutePath());
		mEntries.clear();
		mAdapter.clear();

		// No parent row at the storage root, so the list can't climb above it; getParentFile() is
		// also null at the file system root.
		if (dir.getParentFile() != null && !dir.equals(Environment.getExternalStorageDirectory())) {
			mEntries.add(dir.getParentFile());
			mAdapter.add(PARENT_DIR);
		}

		Comparator<File> byName = new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		};

		// listFiles returns null when the folder can't be read, hence the null checks before
		// sorting.
		File[] folders = dir.listFiles(new java.io.FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() && !pathname.isHidden();
			}
		});
		if (folders != null) {
			Arrays.sort(folders, byName);
			for (File folder : folders) {
				mEntries.add(folder);
				mAdapter.add(folder.getName() + "/");
			}
		}

		// Only the files VibeFileManager.BookFilter accepts are listed, after the folders.
		File[] books = dir.listFiles(new VibeFileManager.BookFilter());
		if (books != null) {
			Arrays.sort(books, byName);
			for (File book : books) {
				mEntries.add(book);
				mAdapter.add(book.getName());
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	private class ImportTask extends AsyncTask<File, Void, Boolean> {

		@Override
		protected Boolean doInBackground(File... files) {
			File source = files[0];
			// The copy keeps the source's name, so a book of the same name already in the reader
			// directory is overwritten.
			File destination = new File(VibeConstants.VIBE_READER_DIRECTORY, source.getName());
			try {
				// a book already in the reader directory needs no copy
				if (source.getCanonicalPath().equals(destination.getCanonicalPath()))
					return true;

				// The mkdirs result is ignored; if the folder can't be made, opening the output
				// stream fails into the catch.
				destination.getParentFile().mkdirs();
				InputStream in = new FileInputStream(source);
				OutputStream out = null;
				try {
					out = new FileOutputStream(destination);
					byte[] buffer = new byte[8192];
					int read;
					// Only the bytes read are written, as the last chunk is short: a 20000-byte
					// file goes as 8192, 8192 and 3616.
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
					if (out != null)
						out.close();
				}
				return true;
			} catch (Exception e) {
				Log.d(TAG, "***** import failed: " + source.getAbsolutePath());
				e.printStackTrace();
				// A failed copy is removed so no truncated book is left for the shelf sync to
				// find.
				destination.delete();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean imported) {
			// Runs on the UI thread, so setResult and finish are called there.
			if (imported) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(VibeFileChooserActivity.this, "Unable to import the file.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
