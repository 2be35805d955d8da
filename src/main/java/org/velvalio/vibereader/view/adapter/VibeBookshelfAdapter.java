/*
 * Backs the bookshelf grid with two lists: mBooks holds every shelf item, and filteredBooks holds
 * the subset that getCount and getView draw. All click positions index filteredBooks. Each row
 * shows a cover, title, author, download state, reading completion, average exercise score and
 * medal. Tapping a cover opens a detail dialog. That dialog opens a local book in the reader or
 * PDF viewer, or, for a server book, polls the download API on a background thread and then starts
 * the download service with a Messenger for progress. Download callbacks find the book by title
 * and update the views that getView bound to its item.
 */
package org.velvalio.vibereader.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeBookshelfActivity;
import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.api.VSmartDownloadAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeExerciseDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.logic.VibeDownloader;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeDownloadItem;
import org.velvalio.vibereader.model.VibeExercise;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.service.VibeDownloadService;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeMedalAnimation;
import org.velvalio.vibereader.view.VibeTextProgressBar;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.textbook.PdfActivity;
import org.velvalio.vsmart.module.textbook.PdfReaderRepository;
import org.velvalio.vsmart.utility.MD5Encryption;

public class VibeBookshelfAdapter extends BaseAdapter {

	private static final String TAG = "VibeBookshelfAdapter";

	/**
	 * Used for resources, inflation, fonts and intents; the same object is also kept as mActivity.
	 */
	private Context mContext;
	/**
	 * Cast from the constructor's context, so the adapter must be created with a
	 * VibeBookshelfActivity or the constructor throws ClassCastException.
	 */
	private VibeBookshelfActivity mActivity;
	/**
	 * Every book on the shelf, whether or not the current filter matches it; download indexes and
	 * title lookups in getBookData refer to this list.
	 */
	private ArrayList<VibeDownloadItem> mBooks;
    // Current filter text applied to mBooks to build filteredBooks.
    private String filterStr = "";
    /**
     * What the grid shows: getCount returns its size and every position handed to getView and the
     * dialogs indexes it, not mBooks.
     */
    private ArrayList<VibeDownloadItem> filteredBooks;
	/**
	 * Shared bitmap cache used by the grid rows and both dialogs to load cover thumbnails.
	 */
	private VibeLruCache mLruCache;
	private VibeVSmartProfile mProfile;
	/**
	 * Wrapped in a Messenger and passed to the download service in startDownload, so progress
	 * messages reach the activity's handler.
	 */
	private Handler mProgressHandler;
	
	/**
	 * Starts with filteredBooks as a copy of all books, which matches the empty initial filter.
	 */
	public VibeBookshelfAdapter(Context context, ArrayList<VibeDownloadItem> books, VibeLruCache lru, Handler progressHandler){
		mContext = context;
		mActivity = (VibeBookshelfActivity) mContext;
		mBooks = books;
        filteredBooks = new ArrayList<>();
        filteredBooks.addAll(mBooks);
		mLruCache = lru;
		mProfile = new VibeVSmartProfile(mContext);
		mProgressHandler = progressHandler;
	}

    /**
     * Replaces the full list and rebuilds the visible one: with no filter text every book is
     * copied, otherwise filter() applies the current text to the new list.
     */
    public void setBooks(ArrayList<VibeDownloadItem> books) {
        mBooks = books;
        if (filterStr.isEmpty()) {
            filteredBooks = new ArrayList<>();
            filteredBooks.addAll(mBooks);
        } else {
            filter();
        }
    }

	@Override
	public int getCount() {
		// The grid shows filteredBooks, so a narrowed filter shrinks the grid without touching
		// mBooks.
		return filteredBooks.size();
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
		View v = convertView;
		if(v == null){
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.shelf_grid_item, null);
		}

		// Position indexes the filtered list, matching getCount.
		final VibeShelfBook book = filteredBooks.get(position).getShelfBook();

		//set book layout
		int height = mContext.getResources().getDimensionPixelSize(R.dimen.book_cover_height);

		//book cover margin
		int coverMargin = (int)(0.05 * height);

		//book title
		int txtBookTitleSize = (int)(0.13 * height);

		//book author
		int txtBookAuthorSize = (int)(0.1 * height);

		//book thumbnail
		ImageView imgBookCover = (ImageView)v.findViewById(R.id.bookCover);

		// Thumbnails are stored as the book's file name plus ".png", for example "algebra.vibe"
		// gives "algebra.vibe.png" in the thumbnails directory.
		String fileName = book.getFileName() + ".png";
		String thumbNailPath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY + "/" + fileName;

		// Server books whose thumbnail is not yet on disk are shown from the cover URL and
		// downloaded in the background at the same time, so the next getView finds the file and
		// takes the disk branch.
		if(book.isServerBook()){

			String directoryPath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY;

			File file = new File(thumbNailPath);

			if(file.exists()){
				mLruCache.loadBitmap(book.getFileName(), imgBookCover, thumbNailPath);
			}
			else{
				// The URL's last path segment is used as the cache key, for example
				// ".../covers/123.png" gives "123.png".
				String[] parts = book.getServerBookCoverURL().split("/");
				String uniqueNumber = parts[parts.length - 1];
				mLruCache.loadURLBitmap(uniqueNumber, imgBookCover, book.getServerBookCoverURL(), false, -1);
				// Parameters are passed in the order doInBackground reads them: URL, file name,
				// directory.
				new DownloadCoverTask().execute(book.getServerBookCoverURL(), fileName, directoryPath);
			}
		}
		else{
			File file = new File(thumbNailPath);
			if(file.exists()){
				mLruCache.loadBitmap(fileName, imgBookCover, thumbNailPath);
			}
			else{
				imgBookCover.setBackgroundResource(R.drawable.book_blank);
			}
		}

		//book title
		RelativeLayout.LayoutParams tvTitleParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvTitleParams.setMargins(coverMargin, coverMargin, coverMargin, 0);
		tvTitleParams.addRule(RelativeLayout.ALIGN_TOP, R.id.bookCover);
		tvTitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		TextView tvBookTitle=(TextView)v.findViewById(R.id.bookName);
		tvBookTitle.setLayoutParams(tvTitleParams);
		tvBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtBookTitleSize);
		tvBookTitle.setText(book.getTitle());
		tvBookTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

		//book author
		RelativeLayout.LayoutParams tvAuthorParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvAuthorParams.setMargins(coverMargin, 0, coverMargin, 0);
		tvAuthorParams.addRule(RelativeLayout.BELOW, R.id.bookName);
		tvAuthorParams.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		TextView tvBookAuthor=(TextView)v.findViewById(R.id.bookAuthor);
		tvBookAuthor.setLayoutParams(tvAuthorParams);
		tvBookAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtBookAuthorSize);
		tvBookAuthor.setText(book.getAuthor());
		tvBookAuthor.setTypeface(VibeFont.getNormalTypeFace(mContext));

		//book downloading
		TextView downloadingTextView = (TextView)v.findViewById(R.id.download_textview);
		RelativeLayout.LayoutParams downloadingTvParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		downloadingTvParams.setMargins(coverMargin, 0, coverMargin, 0);
		downloadingTvParams.addRule(RelativeLayout.BELOW, R.id.bookAuthor);
		downloadingTvParams.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		downloadingTextView.setLayoutParams(downloadingTvParams);
		downloadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtBookAuthorSize);

		//book progress bar
		VibeTextProgressBar downloadingProgressBar = (VibeTextProgressBar)v.findViewById(R.id.download_progress_bar);
		RelativeLayout.LayoutParams pbarDownloadParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pbarDownloadParams.setMargins(coverMargin, 0, coverMargin, 0);
		pbarDownloadParams.addRule(RelativeLayout.BELOW, R.id.download_textview);
		pbarDownloadParams.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		downloadingProgressBar.setLayoutParams(pbarDownloadParams);
		// Binds this cell's progress bar and status text to the item. updateDownloadItem and the
		// other callbacks, the Read button and the "new" branch further down all reach these views
		// through the item, so the binding must happen before those uses.
		filteredBooks.get(position).setDownloadUI(downloadingProgressBar, downloadingTextView);

		// Each status sets both views' visibility explicitly, because a recycled cell may still
		// show another book's download state.
		if(book.getDownloadStatus() == VibeShelfBook.Status.DOWNLOADED){
			downloadingProgressBar.setVisibility(View.GONE);
			downloadingTextView.setVisibility(View.GONE);
		}
		else if(book.getDownloadStatus() == VibeShelfBook.Status.DOWNLOAD_FAILED){

			downloadingProgressBar.setProgress(0);
			downloadingProgressBar.setVisibility(View.GONE);
			downloadingTextView.setVisibility(View.VISIBLE);
			downloadingTextView.setText(mContext.getString(R.string.status_download_failed));
			// The error code is appended only when present, for example "Download failed Error
			// Server error" after a failed requestDownload.
			if(book.getErrorCode() != null) {
				downloadingTextView.setText(mContext.getString(R.string.status_download_failed) + " " + mContext.getString(R.string.label_error)+" " + book.getErrorCode());
			}

		}
		else if(book.getDownloadStatus() == VibeShelfBook.Status.DOWNLOADING){
			downloadingProgressBar.setVisibility(View.VISIBLE);
			downloadingTextView.setVisibility(View.VISIBLE);
			downloadingTextView.setText(mContext.getString(R.string.status_downloading));
			// Progress is truncated to a whole percent for the bar and label, for example 42.9
			// shows as "42 %".
			int number = (int)book.getProgress();
			downloadingProgressBar.setProgress(number);
			downloadingProgressBar.setText(number + " %");
		}
		else if(book.getDownloadStatus() == VibeShelfBook.Status.PREPARING){
			downloadingTextView.setVisibility(View.VISIBLE);
			downloadingTextView.setText(mContext.getString(R.string.status_preparing));
			downloadingProgressBar.setVisibility(View.VISIBLE);
			downloadingProgressBar.setProgress(0);
			downloadingProgressBar.setText("0%");
		}
		else {
			downloadingProgressBar.setVisibility(View.GONE);
			downloadingTextView.setVisibility(View.GONE);
		}

		// While a server book is preparing or downloading, a tap only shows a toast; every other
		// case opens the detail dialog for this position.
		imgBookCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(book.isServerBook() && book.getDownloadStatus() == VibeShelfBook.Status.DOWNLOADING) {
					VibeGUIUtility.showToast(mContext, mContext.getString(R.string.status_downloading));
				}
				else if(book.isServerBook() && book.getDownloadStatus() == VibeShelfBook.Status.PREPARING) {
					VibeGUIUtility.showToast(mContext, mContext.getString(R.string.status_preparing));
				}
				else {
					showBookDetailDialog(position);
				}


			}			
		});

		imgBookCover.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                // Re-reads the item at press time. Local books, and server books whose preloaded
                // flag is non-zero, get the delete dialog.
                VibeShelfBook shelfBook = filteredBooks.get(position).getShelfBook();
                if (!shelfBook.isServerBook() || shelfBook.getIsPreloaded() != 0) {
                    showBookDeletelDialog(position);
                    return true;
                }
                // A press that opens the delete dialog is consumed above, so the click's detail dialog
                // does not open with it; any other leaves the long click unconsumed.
                return false;
            }
		});
		
		ImageView imgCobWeb = (ImageView)v.findViewById(R.id.book_cover_grid_cobweb);
		// A value of -1 skips the cobweb block entirely. Otherwise the image steps up each full
		// day unread: under 24 hours it is hidden, 24 to 47 gives level 1, 48 to 71 level 2, and
		// 72 or more level 3.
		int hoursUnread = book.getHoursBookUnread();
		if(hoursUnread != -1){
			if(hoursUnread < 24){
				imgCobWeb.setVisibility(View.INVISIBLE);
			}
			else if(hoursUnread >= 24 && hoursUnread < 48){
				imgCobWeb.setVisibility(View.VISIBLE);
				imgCobWeb.setImageResource(R.drawable.cobweb_level1);
			}
			else if(hoursUnread >= 48 && hoursUnread < 72){
				imgCobWeb.setVisibility(View.VISIBLE);
				imgCobWeb.setImageResource(R.drawable.cobweb_level2);
			}
			else{
				imgCobWeb.setVisibility(View.VISIBLE);
				imgCobWeb.setImageResource(R.drawable.cobweb_level3);
			}
		}

		//download icon
		ImageView imgDownload = (ImageView)v.findViewById(R.id.book_cover_cloud);
		
		//new icon
		ImageView imgNew = (ImageView)v.findViewById(R.id.book_cover_new);

		//server book
		if(book.isServerBook()){ // show cloud icon
			imgDownload.setVisibility(View.VISIBLE);
			imgNew.setVisibility(View.GONE);
		}
		else if(!book.isServerBook()){
			imgDownload.setVisibility(View.GONE);
			if((book.getDateLastRead() != null && !book.getDateLastRead().equals("null") && !book.getDateLastRead().equals("")) )
				imgNew.setVisibility(View.GONE);
			else {
				imgNew.setVisibility(View.VISIBLE);
				book.setDownloadStatus(VibeShelfBook.Status.DOWNLOADED);
				filteredBooks.get(position).getProgressBar().setVisibility(View.GONE);
				filteredBooks.get(position).getDownloadTextView().setVisibility(View.GONE);
			}
		}

		//book completion
		float percentage = ((float)book.getExercisesTaken() / (float)book.getTotalExercises()) * 100;
		if(percentage < 0){
			percentage = 0;
		}
		else if(percentage > 100){
			percentage = 100;
		}

		// The grouping format keeps two decimals, for example 75 becomes "75.00".
		String textString = String.format("%,.2f", percentage)+"%";

		float exerciseAverage = 0;

		RelativeLayout.LayoutParams pbarCompletionParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pbarCompletionParams.setMargins(coverMargin, coverMargin/2, coverMargin, 0);
		pbarCompletionParams.addRule(RelativeLayout.BELOW, R.id.bookAuthor);
		pbarCompletionParams.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);

		VibeTextProgressBar mTextCompletionProgress = (VibeTextProgressBar)v.findViewById(R.id.comp_percentage_progress);
		mTextCompletionProgress.setLayoutParams(pbarCompletionParams);
		mTextCompletionProgress.setVisibility(View.VISIBLE);
		mTextCompletionProgress.setText(textString + " Complete");
		mTextCompletionProgress.setProgress((int)percentage);
		mTextCompletionProgress.setTextSize(12);

		RelativeLayout.LayoutParams pbarParentParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VibeGUIUtility.getPXfromDP(mContext,20));
		pbarParentParams.setMargins(coverMargin, coverMargin/2, coverMargin, 0);
		pbarParentParams.addRule(RelativeLayout.BELOW, R.id.comp_percentage_progress);
		pbarParentParams.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);

		LinearLayout linlayout = (LinearLayout)v.findViewById(R.id.comp_percentage_parent);
		linlayout.setGravity(Gravity.CENTER);
		linlayout.setLayoutParams(pbarParentParams);
		linlayout.setVisibility(View.VISIBLE);
		// Tapping the completion area opens the list of exercises and grades for this book.
		linlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//go to grades
				showGradeListDialog(book);
			}
		});

		// Maps the score per item onto 50 to 100 with ave * 50 + 50. For example, a total score of
		// 3 over 4 items gives ave 0.75 and a score of 87.5, which earns the bronze medal. With no
		// items the average stays 0.
		float averageScore = book.getTotalScore();
		float averageExercises = book.getTotalItem();

		if(averageExercises > 0){
			float ave = averageScore / averageExercises;
			float score = (ave * 50) + 50;
			exerciseAverage = score;
		}

		TextView tvrightlayout = (TextView)v.findViewById(R.id.exer_ave_percentage);
		tvrightlayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtBookAuthorSize);
		tvrightlayout.setVisibility(View.VISIBLE);
		tvrightlayout.setText(String.format("%,.2f", exerciseAverage)+"%");

		TextView tvalbl = (TextView)v.findViewById(R.id.exer_ave_percentage_tv);
		tvalbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtBookAuthorSize);
		tvalbl.setVisibility(View.VISIBLE);

		ImageView imgMedal = (ImageView)v.findViewById(R.id.book_cover_medal); 
		showMedal(imgMedal, exerciseAverage);

		int totalExercises = book.getTotalExercises();

		// Books with no exercises hide the completion bar, the average and the medal, which also
		// covers the Infinity or NaN percentage computed above.
		if(totalExercises <= 0){
			linlayout.setVisibility(View.GONE);
			mTextCompletionProgress.setVisibility(View.GONE);
			tvrightlayout.setVisibility(View.GONE);
			tvalbl.setVisibility(View.GONE);
			imgMedal.setVisibility(View.GONE);
		}

        // Reset to hidden first so a recycled cell does not keep the PDF badge from another book.
        ImageView imgPdf = (ImageView) v.findViewById(R.id.book_cover_pdf);
        imgPdf.setVisibility(View.GONE);
        if(book.isPDF()) {
            imgPdf.setVisibility(View.VISIBLE);
        }

		return v;
	}
	
	/**
	 * Picks the medal from the highest threshold the score reaches: 98 platinum, 95 gold, 90
	 * silver, 85 bronze. Below 85 the view is made INVISIBLE, so it still takes its layout space.
	 */
	private void showMedal(ImageView imgMedal, float score){
		if(score >= 98){
			VibeMedalAnimation.animateNow(imgMedal, R.anim.animation_platinum);
			imgMedal.setVisibility(View.VISIBLE);
		}
		else if(score >= 95){
			VibeMedalAnimation.animateNow(imgMedal, R.anim.animation_gold);
			imgMedal.setVisibility(View.VISIBLE);
		}
		else if(score >= 90){
			VibeMedalAnimation.animateNow(imgMedal, R.anim.animation_silver);
			imgMedal.setVisibility(View.VISIBLE);
		}
		else if(score >= 85){
            VibeMedalAnimation.animateNow(imgMedal, R.anim.animation_bronze);
			imgMedal.setVisibility(View.VISIBLE);
		}
		else{
			imgMedal.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fetches a cover image in the background. Expects parameters as URL, file name and directory,
	 * and skips the download when the file already exists, for example when two cells for the same
	 * book start tasks.
	 */
	private class DownloadCoverTask extends AsyncTask<String, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(String... param){

			try {
				File file = new File(param[2], param[1]);
				if(!file.exists()){
					VibeDownloader.downloadAndWriteFile(param[0], param[1], param[2]);
				}

				return true;
			} catch (Exception e) {
				Log.d("TEST", "********** ERROR @ DownloadCoverTask **********");
				e.printStackTrace();
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	// Show the book details
	private void showBookDetailDialog(final int i){

		final VibeShelfBook book = filteredBooks.get(i).getShelfBook();

		final String title = book.getTitle();
		String author = book.getAuthor();
		String dateLastRead = book.getFormattedDateLastRead();
		String dateAdded = book.getFormattedDateAdded();
		
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.book_detail, null);
		
		//bookdetail container
		View bookDetailView = view.findViewById(R.id.scrollLayout);

		//book thumbnail
		ImageView imgBookCover = (ImageView)bookDetailView.findViewById(R.id.imgBookCover);
		String fileName = book.getFileName() + ".png";
		String thumbNailPath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY + "/" + fileName;
		File file = new File(thumbNailPath);
		if(file.exists()){
			mLruCache.loadBitmap(fileName, imgBookCover, thumbNailPath);
		}
		else{
			imgBookCover.setBackgroundResource(R.drawable.book_blank);
		}

		//book title
		TextView txtBookTitle = (TextView)bookDetailView.findViewById(R.id.txtBookTitle);
		TextView txtBookAuthor = (TextView)bookDetailView.findViewById(R.id.txtBookAuthor);
		TextView txtFileSize = (TextView)bookDetailView.findViewById(R.id.txtFileSize);
		TextView txtDateLastRead = (TextView)bookDetailView.findViewById(R.id.txtDateLastRead);
		TextView txtDateAdded = (TextView)bookDetailView.findViewById(R.id.txtDateAdded);
		
		txtBookTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtBookAuthor.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtFileSize.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtDateLastRead.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtDateAdded.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		Button btnRead = (Button)view.findViewById(R.id.btnRead);
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		
		btnRead.setTypeface(VibeFont.getNormalTypeFace(mContext));
		btnCancel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		btnCancel.setText(mContext.getString(R.string.button_cancel));
		
		
		// Set the book name
		txtBookTitle.setText(title);
		
		// Null becomes "" so the contains checks below run without a null test.
		String fileSizeFormatted = book.getFileSize() == null ? "" : book.getFileSize().toUpperCase();
		
		// Sizes already written with MB or KB are shown as stored; other non-null values go
		// through getFormattedFileSize. For example "2.5 mb" uppercases to "2.5 MB", matches, and
		// is shown as the original "2.5 mb".
		if(!fileSizeFormatted.contains("MB") && !fileSizeFormatted.contains("KB")) {
			if(book.getFileSize() != null) {
				txtFileSize.setText(mContext.getString(R.string.title_file_size) + " " + book.getFormattedFileSize());
			}
			else {
				txtFileSize.setText(mContext.getString(R.string.title_file_size) + " " );
			}
		}
		else {
			txtFileSize.setText(mContext.getString(R.string.title_file_size) + " " + book.getFileSize());
		}
		
		txtDateLastRead.setVisibility(View.VISIBLE);
		txtDateAdded.setVisibility(View.VISIBLE);

		//book author
		if(author.equalsIgnoreCase(mContext.getString(R.string.label_unknown))){
			txtBookAuthor.setVisibility(View.GONE);
		}
		else{
			txtBookAuthor.setVisibility(View.VISIBLE);
			txtBookAuthor.setText("By " + author);
		}
		
		// Set book last read date and date added
		if(dateLastRead == null){
			txtDateLastRead.setText(mContext.getString(R.string.title_date_last_read) + " " + mContext.getString(R.string.label_unread));
		}
		else{
			txtDateLastRead.setText(mContext.getString(R.string.title_date_last_read) + " " + dateLastRead);
		}
		txtDateAdded.setText(mContext.getString(R.string.title_date_added) + " " + dateAdded);
		
		//dialog label
		TextView lblOpenBook = (TextView)view.findViewById(R.id.dialog_label);
		lblOpenBook.setTypeface(VibeFont.getNormalTypeFace(mContext));
		lblOpenBook.setText(mContext.getString(R.string.title_open_book));
		
		final Dialog alertDialog = new Dialog(mContext);
		
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(view);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item's bound progress views are switched to a 0-to-100 preparing state right
				// away; requestDownload then marks the book PREPARING and redraws the grid.
				if(book.isServerBook()){
					Log.d(TAG, "shelfBook.isServerBook()");
					filteredBooks.get(i).getDownloadTextView().setVisibility(View.VISIBLE);
					filteredBooks.get(i).getDownloadTextView().setText(mContext.getString(R.string.status_preparing));
					filteredBooks.get(i).getProgressBar().setVisibility(View.VISIBLE);
					filteredBooks.get(i).getProgressBar().setProgress(0);
					filteredBooks.get(i).getProgressBar().setText("");
					filteredBooks.get(i).getProgressBar().setIndeterminate(false);
					filteredBooks.get(i).getProgressBar().setMax(100);
					requestDownload(i);

				}
				else if(book.isPDF()) {
					Log.d(TAG, "shelfBook.isPDF()");
                    // The profile email and the book's SKU feed the password derivation when the
                    // book carries a pass key; without one the fixed default string is sent.
                    String uname = mProfile.getEmail();
                    String password = "DEFAULT_PDF_PASSWORD";
                    if(!book.getPassKey().isEmpty()) {
                        Log.d("TEST", "has Pass Key");
                        Log.d("TEST", "Read PDF SKU: " + book.getSKU());
                        Log.d("TEST", "Read PDF Username: " + uname);
                        MD5Encryption md5 = new MD5Encryption();
                        // password = first 10 hex chars of md5(md5(user) + md5(sku)) + first 10 of md5(passkey)
                        String userHash = md5.getMd5HexString(md5.getMd5HexString(uname) + md5.getMd5HexString(book.getSKU()));
                        String userPart = userHash.substring(0, 10);
                        String keyPart = md5.getMd5HexString(book.getPassKey()).substring(0, 10);
                        password = userPart + keyPart;
                        Log.d("TEST", "Decrypt Password");
                    }

                    // The per-user hidden directory ("/." plus the user name) is tried first; if
                    // no file is there the plain reader directory path is used. The delete dialog
                    // resolves PDF paths the same way.
                    String filePath = VibeConstants.VIBE_READER_DIRECTORY + "/." + new VibeVSmartProfile(mContext).getUName() + "/" + book.getFileName();
                    if(!new File(filePath).exists()) {
                        filePath = VibeConstants.VIBE_READER_DIRECTORY + "/" + book.getFileName();
                    }

                    Log.d("TEST", "------- PDF Path: " + filePath);

                    Intent pdfIntent = new Intent(mContext, PdfActivity.class);
                    pdfIntent.putExtra("PATH", filePath);
                    pdfIntent.putExtra("FILENAME", book.getFileName());
                    pdfIntent.putExtra("USERNAME", mProfile.getUName());
                    pdfIntent.putExtra("BOOKNAME", book.getTitle());
                    // The PASSWORD extra is only added for a non-empty value.
                    if (!password.isEmpty()) {
                        pdfIntent.putExtra("PASSWORD", password);
                    }

					mContext.startActivity(pdfIntent);

					// The last-read date is written after the viewer starts, with the database
					// opened just for that update and closed again.
					VibeReaderDB.openDatabase();
					VibeShelfBookDB.updateLastRead(book);
					VibeReaderDB.closeDatabase();
                }
				else{
					Log.d(TAG, "!shelfBook.isServerBook() && !shelfBook.isPDF()");

					VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
					String userPosition = profile.getPosition();

					// Both branches record the read date, pass the book as "shelf_book_to_read",
					// lock the shelf activity to portrait and finish it. Only the non-teacher
					// branch catches exceptions from this sequence.
					if(!userPosition.equalsIgnoreCase("teacher")){
						try {
							final Intent intent = new Intent(mActivity, VibeReaderActivity.class);

							Log.d("TEST", "+++ Opening book");
							VibeReaderDB.openDatabase();
							VibeShelfBookDB.updateLastRead(book);
							intent.putExtra("shelf_book_to_read", book);
							mContext.startActivity(intent);
							mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							mActivity.finish();
							VibeReaderDB.closeDatabase();

						}
						catch (Exception e) {
							Log.d("TEST", "********** ERROR @ opening book **********");
							e.printStackTrace();
						}
					}
					else{
						Log.d("TEST", "+++ Now Reading: " + book.getTitle());
						VibeReaderDB.openDatabase();
						VibeShelfBookDB.updateLastRead(book);
						Intent intent = new Intent(mActivity, VibeReaderActivity.class);
						intent.putExtra("shelf_book_to_read", book);
						mContext.startActivity(intent);
						mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						mActivity.finish();
						VibeReaderDB.closeDatabase();
					}
				}

				// Runs after every branch, so the dialog closes whether the book was opened or a
				// download was requested.
				alertDialog.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		// The dialog is shown with reading texts first; for server books the already attached
		// views are then switched to download wording and the date lines are hidden.
		alertDialog.show();


		//Server books get a download dialog
		if(book.isServerBook()){
			txtDateLastRead.setVisibility(View.GONE);
			txtDateAdded.setVisibility(View.GONE);
			btnRead.setText(mContext.getString(R.string.button_download));
			lblOpenBook.setText(mContext.getString(R.string.label_download_book));
		}
		
	}

    /**
     * Loads the book's exercises from the database into a VibeExerciseAdapter list. When there are
     * none, the dialog shows a message instead of the list.
     */
    private void showGradeListDialog(VibeShelfBook book){
        final VibeDialog dlg = new VibeDialog(mContext);
        dlg.setTitleText(book.getTitle());

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.grade_list, null);
		ListView gradesLV = (ListView)view.findViewById(R.id.grades_listview);

		VibeReaderDB.openDatabase();
        ArrayList<VibeExercise> exercises = VibeExerciseDB.getExercisesByFile(mContext, book);
		VibeReaderDB.closeDatabase();


		VibeExerciseAdapter adapter = new VibeExerciseAdapter(mContext, exercises);
		gradesLV.setAdapter(adapter);
		
		// Counts the rows the adapter just supplied, so zero exercises means an empty result from
		// getExercisesByFile.
		if(gradesLV.getCount() <= 0) {
			dlg.setMessageText("No items to display");
		}
		else{
			dlg.setBody(view);
		}
		
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The shared listener closes the dialog only for the neutral button's id.
				if (v.getId() == R.id.dialog_btn_neutral) {
					dlg.dismiss();
				}
				
			}
		};
		
        dlg.setNeutralBtn(mContext.getString(R.string.button_close), listener);
        dlg.show();
    }

	/**
	 * Marks the book PREPARING and redraws, then polls the download API from a new thread once a
	 * second. Polling continues until the status reads "completed" in any case, and then the pass
	 * key is stored on the book before startDownload. Any exception marks the book DOWNLOAD_FAILED
	 * with "Server error" and ends the loop.
	 */
	private void requestDownload(final int i){
		final VibeDownloadItem item = filteredBooks.get(i);
		final VibeShelfBook book = item.getShelfBook();
		final VSmartDownloadAPI api = new VSmartDownloadAPI(mContext, mProfile);
		book.setDownloadStatus(VibeShelfBook.Status.PREPARING);
		notifyDataSetChanged();
		new Thread(){
			@Override
			public void run() {

				boolean fdownloading = true;
				while(fdownloading) {
					try {
						// The SKU and PDF flag identify what the server prepares; api.getPassKey
						// and api.getLink are read only after a "completed" status.
						String status = api.requestDownload(book.getSKU(), book.isPDF());
						Log.d("TEST", "***** preparing... " + status);
						if (status.equalsIgnoreCase("completed")) {
							fdownloading = false;
							book.setPassKey(api.getPassKey());
							startDownload(item, api.getLink());
						} else {
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						Log.d("TEST", "***** Error in requestDownload thread *****");
						e.printStackTrace();
						book.setDownloadStatus(VibeShelfBook.Status.DOWNLOAD_FAILED);
						book.setErrorCode("Server error");
						VibeGUIUtility.showToast(mContext, mContext.getString(R.string.status_download_failed));
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Builds the service intent for one download. PDFs keep their file name without ".pdf", for
	 * example "algebra.pdf" gives "algebra"; other books are named from the DRM user id and book
	 * UUID joined by "_". The activity's download count is incremented before the service starts.
	 */
	private void startDownload(VibeDownloadItem item, String url){

		VibeShelfBook book = item.getShelfBook();
		String bookName1 = book.getFileName().replace((book.isPDF()) ? ".pdf" : ".vibe","");
		VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
		String bookName2 = book.isPDF() ? bookName1 : profile.getDRMUserID() + "_" + book.getBookUUID();
		Log.d("TEST", "--- name1: " + bookName1);
		Log.d("TEST", "--- name2: " + bookName2);
		Log.d("TEST", "--- title: " + book.getTitle());
		Intent intent = new Intent(mActivity, VibeDownloadService.class);
		intent.putExtra("url", url);
		// The index is the item's position in the full list, not the filtered one, and is -1 if
		// the item is not in mBooks.
		intent.putExtra("index", mBooks.indexOf(item));
		intent.putExtra("title", book.getTitle());
		intent.putExtra("filename", bookName2);
		intent.putExtra("uname", mProfile.getUName());
		// The Messenger lets the service send progress back to mProgressHandler across the service
		// boundary.
		intent.putExtra("messenger", new Messenger(mProgressHandler));
        intent.putExtra("isPDF", book.isPDF());

		Log.d("TEST", "---  url: "+ url);
		Log.d("TEST", "--- name: "+ bookName2);

		mActivity.incrementDownload();
		mActivity.startService(intent);
	}

	/**
	 * Reuses the book_detail layout as a confirmation dialog, with the title view holding the
	 * question in red and the Read button relabelled Delete.
	 */
	private void showBookDeletelDialog(final int i){

		final VibeShelfBook shelfBook = filteredBooks.get(i).getShelfBook();
		
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.book_detail, null);
		
		//bookdetail container
		View bookDetailView = view.findViewById(R.id.scrollLayout);

		//book thumbnail
		ImageView imgBookCover = (ImageView)bookDetailView.findViewById(R.id.imgBookCover);
		String fileName = shelfBook.getFileName() + ".png";
		String thumbNailPath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY + "/" + fileName;
		File file = new File(thumbNailPath);
		if(file.exists()){
			mLruCache.loadBitmap(fileName, imgBookCover, thumbNailPath);
		}
		else{
			imgBookCover.setBackgroundResource(R.drawable.book_blank);
		}

		//book title
		TextView txtBookTitle = (TextView)bookDetailView.findViewById(R.id.txtBookTitle);
		TextView txtBookAuthor = (TextView)bookDetailView.findViewById(R.id.txtBookAuthor);
		TextView txtFileSize = (TextView)bookDetailView.findViewById(R.id.txtFileSize);
		TextView txtDateLastRead = (TextView)bookDetailView.findViewById(R.id.txtDateLastRead);
		TextView txtDateAdded = (TextView)bookDetailView.findViewById(R.id.txtDateAdded);
		
		txtDateLastRead.setVisibility(View.GONE);
		txtDateAdded.setVisibility(View.GONE);
		
		txtBookAuthor.setVisibility(View.GONE);
		txtBookTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtFileSize.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		Button btnRead = (Button)view.findViewById(R.id.btnRead);
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		
		btnRead.setTypeface(VibeFont.getNormalTypeFace(mContext));
		btnCancel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		btnCancel.setText(mContext.getString(R.string.button_cancel));
		btnRead.setText(mContext.getString(R.string.button_delete));
		
		// Use the title view for the confirmation message
		txtBookTitle.setText("Are you sure you want to delete this book?");
		txtBookTitle.setTextColor(mContext.getResources().getColor(R.color.color_red));
		txtFileSize.setText(mContext.getString(R.string.title_file_size) + " " + shelfBook.getFormattedFileSize());
		
		//dialog label
		TextView lblOpenBook = (TextView)view.findViewById(R.id.dialog_label);
		lblOpenBook.setTypeface(VibeFont.getNormalTypeFace(mContext));
		lblOpenBook.setText(mContext.getString(R.string.title_delete_book));
		
		final Dialog alertDialog = new Dialog(mContext);
		
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(view);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The shelf is reset to the all category and the search is cleared before
				// deleting, so the refreshed shelf is not built from a filter that included the
				// removed book.
				mActivity.goToAllCategory();
				mActivity.deleteSearch();
				VibeReaderDB.openDatabase();
				// The stored user id is parsed as an int; a non-numeric value throws
				// NumberFormatException here, after the category and search were already reset.
				VibeShelfBookDB.deleteShelfBook(shelfBook, Integer.parseInt(mProfile.getUserID()));

				VibeReaderDB.closeDatabase();

                // PDFs are also removed from the PDF reader's own store, keyed by user name and
                // the same path lookup the Read button uses.
                if(shelfBook.isPDF()) {
                    String filePath = VibeConstants.VIBE_READER_DIRECTORY + "/." + new VibeVSmartProfile(mContext).getUName() + "/" + shelfBook.getFileName();
                    if(!new File(filePath).exists()) {
                        filePath = VibeConstants.VIBE_READER_DIRECTORY + "/" + shelfBook.getFileName();
                    }

                    PdfReaderRepository repository = PdfReaderRepository.getInstance(mContext);
                    repository.deleteBook(mProfile.getUName(), filePath);
                    repository.clear();
                }

				mActivity.refreshShelf();
				
				// Delete file from the reader directory
				File dirPath = new File(VibeConstants.VIBE_READER_DIRECTORY + "/" + shelfBook.getFileName());
				if(dirPath.exists()){
					VibeFileUtility.deleteFile(dirPath);
				}
				
				// Delete file from the user's hidden directory
				dirPath = new File(VibeConstants.VIBE_READER_DIRECTORY + "/." + mProfile.getUName() +"/" + shelfBook.getFileName());
				if(dirPath.exists()){
					VibeFileUtility.deleteFile(dirPath);
				}
				
				alertDialog.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		alertDialog.show();
		
		//Server books hide the date fields
		if(shelfBook.isServerBook()){
			txtDateLastRead.setVisibility(View.GONE);
			txtDateAdded.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Rebuilds filteredBooks from mBooks by case-insensitive title substring. Filter text of fewer
	 * than three characters, or an empty book list, leaves filteredBooks empty. For example "alg"
	 * matches "Algebra Basics", while "al" shows nothing.
	 */
	public void filter() {
		filteredBooks.clear();
		if (filterStr != null && filterStr.length() > 2
				&& mBooks != null && mBooks.size() > 0) {
			for (int i = 0; i < mBooks.size(); i++) {
                VibeShelfBook shelfBook = mBooks.get(i).getShelfBook();
				if (shelfBook.getTitle()
						.toLowerCase()
						.contains(filterStr.toLowerCase())	 ) {
					Log.d("TEST", "Filter Matches");
					filteredBooks.add(mBooks.get(i));
				}
			}
		}
	}

	/**
	 * Handles a progress report for the first visible book whose title matches bookName, ignoring
	 * case. Books not in filteredBooks are not updated. Nothing changes when index equals
	 * progress. Below 100 the book becomes DOWNLOADING, for example progress 42 shows "42 %". At
	 * 100 or more the bar reads "100 %" and the text switches to verifying, but the status is left
	 * for updateDownloadItemSuccess.
	 */
	public void updateDownloadItem(String uname, String bookName, int index, int progress){

		ArrayList<VibeDownloadItem> datacon = filteredBooks;

		int found = -1;

		if(datacon !=null && datacon.size() > 0){
			for(int a=0; a<datacon.size(); a++){
				if(datacon.get(a).getShelfBook().getTitle().equalsIgnoreCase(bookName)){
					found = a;
					break;
				}
			}
		}

		if(found != -1){

			VibeShelfBook book = datacon.get(found).getShelfBook();
			VibeTextProgressBar progressBar = datacon.get(found).getProgressBar();
			TextView downloadTextView = datacon.get(found).getDownloadTextView();

			if(index != progress){

				progressBar.setVisibility(View.VISIBLE);
				downloadTextView.setVisibility(View.VISIBLE);
				
				if(progress < 100){
					book.setDownloadStatus(VibeShelfBook.Status.DOWNLOADING);
					downloadTextView.setText(R.string.status_downloading);

					book.setProgress(progress);
					progressBar.setProgress(progress);
					progressBar.setText(progress + " %");
					notifyDataSetChanged();
				}
				else {
					book.setProgress(100);
					progressBar.setText(100 +" %");
					downloadTextView.setText(R.string.status_verifying_file);
					notifyDataSetChanged();
				}

				index = progress;
			}

		}
	}

	/**
	 * Marks the first title match as failed in two passes. The visible list's entry gets its error
	 * fields, status and bound views updated, then the full list's first match gets the error
	 * fields and status, so the failure survives a later filter change.
	 */
	public void updateDownloadItemFailed(String title, String code, String msg){
		
		//first update the filtered books
		ArrayList<VibeDownloadItem> datacon = filteredBooks;

		int found = -1;

		if(datacon !=null && datacon.size() > 0){
			for(int a=0; a<datacon.size(); a++){
				if(datacon.get(a).getShelfBook().getTitle().equalsIgnoreCase(title)){
					found = a;
					break;
				}
			}
		}
		
		if(found != -1){
			
			VibeShelfBook book = datacon.get(found).getShelfBook();
			VibeTextProgressBar progressBar = datacon.get(found).getProgressBar();
			TextView downloadTextView = datacon.get(found).getDownloadTextView();
			
			book.setErrorCode(code);
			book.setErrorMsg(msg);
			book.setDownloadStatus(VibeShelfBook.Status.DOWNLOAD_FAILED);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.GONE);
			downloadTextView.setVisibility(View.VISIBLE);
			downloadTextView.setText(R.string.status_download_failed_unknown);

			// The detailed message with the code replaces the generic text only when both a code
			// and a message were supplied.
			if(book.getErrorCode() != null && book.getErrorMsg() != null) {
				downloadTextView.setText("Download failed. Error " + book.getErrorCode() + ".\nPlease try again.");
			}

			notifyDataSetChanged();
		}
		
		//search the unfiltered books and update if found
		ArrayList<VibeDownloadItem> datacon2 = mBooks;

		int found2 = -1;
		
		if(datacon2 !=null && datacon2.size() > 0){
			for(int a=0; a<datacon2.size(); a++){
				if(datacon2.get(a).getShelfBook().getTitle().equalsIgnoreCase(title)){
					found2 = a;
					break;
				}
			}
		}
		
		if(found2 != -1){
			VibeShelfBook book = datacon2.get(found2).getShelfBook();
			book.setErrorCode(code);
			book.setErrorMsg(msg);
			book.setDownloadStatus(VibeShelfBook.Status.DOWNLOAD_FAILED);
		}
	}

	/**
	 * Marks the first title match DOWNLOADED in the visible list, hiding its progress views, then
	 * sets the same status on the first match in the full list.
	 */
	public void updateDownloadItemSuccess(String title){

		ArrayList<VibeDownloadItem> datacon = filteredBooks;

		int found = -1;

		if(datacon !=null && datacon.size() > 0){
			for(int a=0; a<datacon.size(); a++){
				if(datacon.get(a).getShelfBook().getTitle().equalsIgnoreCase(title)){
					found = a;
					break;
				}
			}
		}
		
		if(found != -1){
			
			VibeShelfBook book = datacon.get(found).getShelfBook();
			VibeTextProgressBar progressBar = datacon.get(found).getProgressBar();
			TextView downloadTextView = datacon.get(found).getDownloadTextView();
			
			book.setDownloadStatus(VibeShelfBook.Status.DOWNLOADED);
			progressBar.setVisibility(View.GONE);
			downloadTextView.setVisibility(View.GONE);
			notifyDataSetChanged();
		}
		
		//search the unfiltered books and update if found
		ArrayList<VibeDownloadItem> datacon2 = mBooks;

		int found2 = -1;
		
		if(datacon2 !=null && datacon2.size() > 0){
			for(int a=0; a<datacon2.size(); a++){
				if(datacon2.get(a).getShelfBook().getTitle().equalsIgnoreCase(title)){
					found2 = a;
					break;
				}
			}
		}
		
		if(found2 != -1){
			VibeShelfBook book = datacon2.get(found2).getShelfBook();
			book.setDownloadStatus(VibeShelfBook.Status.DOWNLOADED);
		}
	}

	/**
	 * Looks up a book by title, ignoring case, in the full list rather than the filtered one.
	 * Returns the first match, or null when none matches or the list is empty.
	 */
	public VibeShelfBook getBookData(String title){

		ArrayList<VibeDownloadItem> datacon = mBooks;

		int found = -1;

		if(datacon !=null && datacon.size() > 0){
			for(int a=0; a<datacon.size(); a++){
				if(datacon.get(a).getShelfBook().getTitle().equalsIgnoreCase(title)){
					found = a;
					break;
				}
			}
		}

		if(found != -1){
			return datacon.get(found).getShelfBook();
		}else
			return null;

	}
	
	/**
	 * Stores the text and rebuilds filteredBooks at once; the caller redraws the grid.
	 */
	public void setFilter(String filterStr) {
		this.filterStr = filterStr;
		filter();
	}

	/**
	 * Clearing the text makes setBooks copy every book back into filteredBooks.
	 */
	public void deleteFilter() {
		filterStr = "";
		setBooks(mBooks);
	}
	
	
	/**
	 * Returns the adapter's own full list, not a copy, so changes made by the caller are seen by
	 * the adapter.
	 */
	public ArrayList<VibeDownloadItem> getBooks() {
		return mBooks;
	}
	
}
