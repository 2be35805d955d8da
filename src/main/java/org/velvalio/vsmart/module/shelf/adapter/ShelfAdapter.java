/*
 * Backs the shelf grid, turning each VibeDownloadItem into a row with its cover, title, author,
 * download state, unread cobweb, exercise completion and average-score medal. The adapter keeps
 * the caller's full list and a title-filtered copy. Every position it receives indexes the
 * filtered copy. While binding a row, getView attaches that row's progress bar and status text to
 * the item, so the later download callbacks can write into the live views. Those callbacks find a
 * book either by title or by column id within the current category. Tapping a row opens a detail
 * dialog that hands download or open requests to the listener. Long-pressing opens a delete
 * confirmation that calls the listener's deleteBook.
 */
package org.velvalio.vsmart.module.shelf.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup.LayoutParams;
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

import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.api.VSmartDownloadAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeExerciseDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.logic.VibeDownloader;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeDownloadItem;
import org.velvalio.vibereader.model.VibeExercise;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.model.VibeShelfBook.Status;
import org.velvalio.vibereader.service.VibeDownloadService;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeMedalAnimation;
import org.velvalio.vibereader.view.VibeTextProgressBar;
import org.velvalio.vibereader.view.adapter.VibeExerciseAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.shelf.model.Category;

/**
 * Both lists hold references to the same VibeDownloadItem objects, so a status change made through
 * the filtered list is also visible through mBooks for any item present in both.
 */
public class ShelfAdapter extends BaseAdapter {
	
	private final static String TAG = "VibeBookshelfAdapter";
	
	private Context mContext;
	private VSmartHomeActivity mActivity;
	private ArrayList<VibeDownloadItem> mBooks;
	/**
	 * Subset of mBooks that the grid shows; getCount, getView, the dialogs and updateItemPreparing
	 * all index this list, never mBooks.
	 */
	private ArrayList<VibeDownloadItem> filteredBooks;
	/**
	 * An empty string means no filter; setBooks checks it to choose between copying every book and
	 * re-running filter().
	 */
	private String filterStr = "";
	/**
	 * Loads cover bitmaps into ImageViews, either from a local thumbnail path or from a URL under
	 * a cache key.
	 */
	private VibeLruCache mLruCache;
	private VibeVSmartProfile mProfile;
	private Handler mProgressHandler;
	/**
	 * Receives the download, open and delete requests from the dialogs; when it is null the
	 * dialogs show error toasts instead.
	 */
	private ShelfAdapterListener listener;
	/**
	 * The column-id update methods compare this category's name with the event's category and do
	 * nothing on a mismatch, or when this is null.
	 */
	private Category currentCategory = null;
	
	/**
	 * The context is cast to VSmartHomeActivity, so it must be that activity or construction fails
	 * with a ClassCastException. The filtered list starts as a full copy because filterStr starts
	 * empty.
	 */
	public ShelfAdapter(Context context, ArrayList<VibeDownloadItem> books, VibeLruCache lruCache,
			Handler progressHandler, ShelfAdapterListener listener, Category currentCategory) {
		this.mContext = context;
		this.mActivity = (VSmartHomeActivity) mContext;
		this.mBooks = books;
		this.filteredBooks = new ArrayList<VibeDownloadItem>();
		this.filteredBooks.addAll(this.mBooks);
		this.mLruCache = lruCache;
		this.mProfile = new VibeVSmartProfile(mContext);
		this.mProgressHandler = progressHandler;
		this.listener = listener;
		this.currentCategory = currentCategory;
		
	}
	
	/**
	 * Replaces the backing list and rebuilds the visible subset from it. This method does not call
	 * notifyDataSetChanged, so the caller must trigger the redraw.
	 */
	public void setBooks(ArrayList<VibeDownloadItem> books) {
		this.mBooks = books;
		// With no filter, a fresh list gets every book. With a filter, filter() clears the current
		// subset and rebuilds it from the new list.
		if(filterStr.isEmpty()) {
			this.filteredBooks = new ArrayList<VibeDownloadItem>();
			this.filteredBooks.addAll(this.mBooks);
		} else {
			filter();
		}
		
	}
	
	@Override
	public int getCount() {
		// Counts only the books that pass the current filter.
		return filteredBooks.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// Sizes are fractions of the book_cover_height pixel dimension. With a 200 px reference on
		// a phone, the margin is 10 px, the title 40 px and the author 28 px. A tablet halves the
		// title and author ratios, giving 20 px and 14 px.
		double dimen_ratio = 0.05;
		double dimen_ratio_title = 0.20;
		double dimen_ratio_author = 0.14;
		
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			v = vi.inflate(R.layout.shelf_grid_item, null);
		}
		
		// The row is bound from the filtered list, so pos must be below filteredBooks.size().
		final VibeShelfBook book = filteredBooks.get(pos).getShelfBook();
		int dimen_reference = mContext.getResources().getDimensionPixelSize(R.dimen.book_cover_height);
		
		if(mContext.getResources().getBoolean(R.bool.isTablet)) {
			dimen_ratio_title = 0.10;
			dimen_ratio_author = 0.07;
		}
		
		final int margin = (int) (dimen_reference * dimen_ratio);
		final int bookNameSize = (int) (dimen_reference * dimen_ratio_title);
		final int bookAuthorSize = (int) (dimen_reference * dimen_ratio_author);
		
		// Book Cover
		ImageView bookCover = (ImageView) v.findViewById(R.id.bookCover);
		// Thumbnails live in the shared thumbnails directory as the book's file name plus ".png".
		String filename = book.getFileName()+".png";
		String filepath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY+"/"+filename;
		// A server book uses its local thumbnail when one is on disk. Otherwise the cover is
		// fetched from its cover URL, cached under the URL's last path segment.
		if(book.isServerBook()) {
			String filepath_thumbnails = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY;
			if((new File(filepath).exists())) {
				mLruCache.loadBitmap(book.getFileName(), bookCover, filepath);
			} else {
				//Only retrieve the last string from server cover. 
				String[] serverCover = book.getServerBookCoverURL().split("/");
				String theFile = serverCover[serverCover.length-1];
				mLruCache.loadURLBitmap(theFile, bookCover, book.getServerBookCoverURL(), false, -1);
			}
		} else {
			// load cover from folder.
			if(new File(filepath).exists())
				mLruCache.loadBitmap(filename, bookCover, filepath);
			else {
				// The image is cleared first so a recycled row does not keep the previous book's
				// cover behind the blank background.
				bookCover.setImageDrawable(null);
				bookCover.setBackgroundResource(R.drawable.book_blank);
			}
		}		
		
		// Book Name
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The text column sits right of the cover in this chain: title at the cover's top, author
		// below the title, download text below the author, and progress bar below the download
		// text.
		params.setMargins(margin, margin, margin, 0);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.bookCover);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		TextView bookName = (TextView) v.findViewById(R.id.bookName);
		bookName.setLayoutParams(params);
		// The sizes are already pixels, taken from getDimensionPixelSize, so they are applied in
		// PX units rather than SP.
		bookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookNameSize);
		bookName.setText(book.getTitle());
		bookName.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		// Book Author
		RelativeLayout.LayoutParams params_author = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_author.setMargins(margin, 0, margin, 0);
		params_author.addRule(RelativeLayout.BELOW, R.id.bookName);
		params_author.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		TextView bookAuthor = (TextView) v.findViewById(R.id.bookAuthor);
		bookAuthor.setLayoutParams(params_author);
		bookAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookAuthorSize);
		bookAuthor.setText(book.getAuthor());
		bookAuthor.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		// Download TextView
		TextView downloadTextView = 
				(TextView) v.findViewById(R.id.download_textview);
		RelativeLayout.LayoutParams params_tv = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
		params_tv.setMargins(margin, 0, margin, 0);
		params_tv.addRule(RelativeLayout.BELOW, R.id.bookAuthor);
		params_tv.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		downloadTextView.setLayoutParams(params_tv);
		downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookAuthorSize);
		
		// Progress Bar
		VibeTextProgressBar pb = 
				(VibeTextProgressBar) v.findViewById(R.id.download_progress_bar);
		RelativeLayout.LayoutParams params_pb = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT);
		params_pb.setMargins(margin, 0, margin, 0);
		params_pb.addRule(RelativeLayout.BELOW, R.id.download_textview);
		params_pb.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		pb.setLayoutParams(params_pb);
		
		// save progressbar and textview for further manipulation
		for(VibeDownloadItem item : mBooks) {
			if(item.getProgressBar() == pb) item.setDownloadUI(null, null);
		}
		// From here the item owns this row's progress bar and status text until another binding
		// takes them away. The update methods reach the views through this binding.
		filteredBooks.get(pos).setDownloadUI(pb, downloadTextView);
		
		// show last status of download
		if(book.getDownloadStatus() == Status.DOWNLOADED) {
			pb.setVisibility(View.GONE);
			downloadTextView.setVisibility(View.GONE);
		} else if(book.getDownloadStatus() == Status.DOWNLOAD_FAILED) {
			pb.setProgress(0);
			pb.setVisibility(View.GONE);
			downloadTextView.setVisibility(View.VISIBLE);
			downloadTextView.setText(
					mContext.getString(R.string.status_download_failed)
					);
			// With an error code the text becomes the failed string, the error label and the code,
			// joined by single spaces.
			if(book.getErrorCode() != null) {
				downloadTextView.
				setText(mContext.getString(
						R.string.status_download_failed) 
						+ " " +
						mContext.getString(R.string.label_error)
						+" "+
						book.getErrorCode());
			}
			
		} else if(book.getDownloadStatus() == Status.DOWNLOADING) {
			pb.setVisibility(View.VISIBLE);
			downloadTextView.setVisibility(View.VISIBLE);
			downloadTextView.setText(
					mContext.getString(
							R.string.status_downloading));
			
			// The float progress is truncated, so 42.7 is shown as 42 and labelled "42 %".
			int progress = (int) book.getProgress();
			pb.setProgress(progress);
			pb.setText(progress+" %");
			
		} else if(book.getDownloadStatus() == Status.PREPARING) {
			downloadTextView.setVisibility(View.VISIBLE);
			downloadTextView.setText(
					mContext.getString(
							R.string.status_preparing));
			
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(0);
			pb.setText("0%");
			
		} else {
			pb.setVisibility(View.GONE);
			downloadTextView.setVisibility(View.GONE);
		}
		
		// download status: 1 preparing, 3 failed, 2 downloading, 4 completed
		if(book.getDownload() == 1) {
			downloadTextView.setVisibility(View.VISIBLE);
			downloadTextView.setText(
					mContext.getString(
							R.string.status_preparing));
			
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(0);
			pb.setText("0%");
		} else if(book.getDownload() == 3) {
			pb.setProgress(0);
			pb.setVisibility(View.GONE);
			downloadTextView.setVisibility(View.VISIBLE);
			downloadTextView.setText(
					mContext.getString(R.string.status_download_failed)
					);
			if(book.getErrorCode() != null) {
				downloadTextView.setText(
						mContext.getString(R.string.status_download_failed) 
						+ " " +
						mContext.getString(R.string.label_error)
						+" "+
						book.getErrorCode()
						);
			}
		} else if(book.getDownload() == 2) {
			pb.setVisibility(View.VISIBLE);
			downloadTextView.setVisibility(View.VISIBLE);
			downloadTextView.setText(
					mContext.getString(R.string.status_downloading));
			
			int progress = (int) book.getProgress();
			pb.setProgress(progress);
			pb.setText(progress+" %");
		} else if(book.getDownload() == 4) {
			pb.setVisibility(View.GONE);
			downloadTextView.setVisibility(View.GONE);
		}
		
		// Only server books that are downloading or preparing are blocked with a toast. Every
		// other book, including local ones in any state, opens the detail dialog.
		v.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				if(book.isServerBook() && book.getDownloadStatus() ==
						Status.DOWNLOADING) {
					VibeGUIUtility.showToast(mContext,
							mContext.getString(R.string.status_downloading));
				} else if(book.isServerBook() && book.getDownloadStatus() ==
						Status.PREPARING) {
					VibeGUIUtility.showToast(mContext, 
							mContext.getString(R.string.status_preparing));
				} else {
					showBookDetailDialog(pos);
				}
			}
		});
		
		v.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The book is looked up again from the filtered list at the moment of the press
				// rather than taken from the binding.
				VibeShelfBook book = filteredBooks.get(pos).getShelfBook();
				
				// Server books with a preload flag of 0 cannot be deleted.
				if(!(book.isServerBook() && 
						book.getIsPreloaded() == 0)) {
					showBookDeletelDialog(pos);
					return true;
				}
				
				// Returning false leaves the long press unconsumed, so releasing the touch can
				// still deliver the ordinary click.
				return false;
			}
		});
		
		// Book Cover Cobweb
		ImageView cobweb = (ImageView) v.findViewById(R.id.book_cover_grid_cobweb);
		int hoursNA = book.getHoursBookUnread();
		// -1 hides the cobweb. Otherwise the buckets are: under 24 hours
		// hidden, 24 to 47 level 1, 48 to 71 level 2, and 72 or more level 3.
		if(hoursNA != -1) {
			if(hoursNA < 24) {
				cobweb.setVisibility(View.INVISIBLE);
			} else if(hoursNA >= 24 && hoursNA < 48) {
				cobweb.setVisibility(View.VISIBLE);
				cobweb.setImageResource(R.drawable.cobweb_level1);
			} else if(hoursNA >= 48 && hoursNA < 72) {
				cobweb.setVisibility(View.VISIBLE);
				cobweb.setImageResource(R.drawable.cobweb_level2);
			} else {
				cobweb.setVisibility(View.VISIBLE);
				cobweb.setImageResource(R.drawable.cobweb_level3);
			}
		} else {
			// -1 takes this branch; the else keeps the recycled row from showing an older cobweb.
			cobweb.setVisibility(View.INVISIBLE);
		}
		
		// Book Cover Cloud
		ImageView cloud = (ImageView) v.findViewById(R.id.book_cover_cloud);
		ImageView newBookImg = (ImageView) v.findViewById(R.id.book_cover_new);
		
		// Server books get the cloud marker. Local books get the new badge only when their
		// last-read date is null, the literal string "null", or empty.
		if(book.isServerBook()) {
			cloud.setVisibility(View.VISIBLE);
			newBookImg.setVisibility(View.GONE);
		} else if(!book.isServerBook()) {
			cloud.setVisibility(View.GONE);
			
			if(book.getDateLastRead() == null || 
					book.getDateLastRead().equals("null") ||
					book.getDateLastRead().equals("")) {
				newBookImg.setVisibility(View.VISIBLE);
				// An unread local book is forced to DOWNLOADED and its progress views hidden,
				// overriding both status chains above. The bound views are non-null here because
				// setDownloadUI ran earlier in this call.
				book.setDownloadStatus(Status.DOWNLOADED);
				filteredBooks.get(pos).getProgressBar().setVisibility(View.GONE);
				filteredBooks.get(pos).getDownloadTextView().setVisibility(View.GONE);
			} else {
				newBookImg.setVisibility(View.GONE);				
			}
		}
		
		// Show completion
		float totalExercises = book.getTotalExercises();
		float takenExercises = book.getExercisesTaken();
		float completedPerc = (takenExercises/totalExercises)*100;
		
		// Clamps to 0 through 100 so the bar and label stay in range even if more exercises are
		// recorded as taken than exist.
		if(completedPerc < 0) completedPerc=0;
		else if(completedPerc > 100) completedPerc=100;
		
		// "%,.2f" follows the default locale for the decimal separator and grouping, so 25.0 may
		// appear as "25,00" in some locales.
		String percentageStr = String.format("%,.2f", completedPerc) + "%";
		
		// Book Completion: Percentage
		RelativeLayout.LayoutParams params_comp_perc = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT);
		params_comp_perc.setMargins(margin, margin/2, margin, 0);
		params_comp_perc.addRule(RelativeLayout.BELOW, R.id.bookAuthor);
		params_comp_perc.addRule(RelativeLayout.RIGHT_OF,
				R.id.bookCover);
		
		// Released Percentage Bar
		VibeTextProgressBar pbPerc =
			(VibeTextProgressBar) v.findViewById(R.id.comp_percentage_progress);
		
		pbPerc.setLayoutParams(params_comp_perc);
		pbPerc.setVisibility(View.VISIBLE);
		pbPerc.setText(percentageStr+" Complete");
		pbPerc.setProgress((int) completedPerc);
		pbPerc.setTextSize(12);
		
		// Book Progress Layout
		RelativeLayout.LayoutParams bookProgress = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						VibeGUIUtility.getPXfromDP(mContext, 20));
		bookProgress.setMargins(margin, margin/2, margin, 0);
		
		bookProgress.addRule(RelativeLayout.BELOW, R.id.comp_percentage_progress);
		bookProgress.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		
		LinearLayout parentComPercent = (LinearLayout) v.findViewById(R.id.comp_percentage_parent);
		parentComPercent.setGravity(Gravity.CENTER);
		parentComPercent.setLayoutParams(bookProgress);
		parentComPercent.setVisibility(View.VISIBLE);
		
		// Tapping the completion area lists the book's exercise grades instead of opening the
		// book.
		parentComPercent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showGradeListDialog(book);
			}
		});
		
		// Get Exercise Average
		float totalScoreTaken = book.getTotalScore();
		float totalScoreItems = (float) book.getTotalItem();
		
		float avePerc = 0;
		if(totalScoreItems > 0) {
			avePerc =  (totalScoreTaken/totalScoreItems)*50.0f + 50.0f;
		}
				
		TextView exerAve = (TextView) v.findViewById(R.id.exer_ave_percentage);
		exerAve.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookAuthorSize);
		exerAve.setVisibility(View.VISIBLE);
		exerAve.setText(String.format("%,.2f", avePerc)+"%");
		
		TextView exerAveCaption = (TextView) v.findViewById(R.id.exer_ave_percentage_tv);
		exerAveCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookAuthorSize);
		exerAveCaption.setVisibility(View.VISIBLE);
		
		ImageView medal = (ImageView) v.findViewById(R.id.book_cover_medal);
		// Called before the exercise check below, which can still hide the medal.
		showMedal(medal, avePerc);
		
		// With no exercises, every completion and average widget is hidden, overriding the VISIBLE
		// states set above.
		if(book.getTotalExercises() <= 0) {
			parentComPercent.setVisibility(View.GONE);
			pbPerc.setVisibility(View.GONE);
			exerAve.setVisibility(View.GONE);
			exerAveCaption.setVisibility(View.GONE);
			medal.setVisibility(View.GONE);
		}
		
		// PDF Cover
		ImageView pdfCover = (ImageView) v.findViewById(R.id.book_cover_pdf);
		// Reset to GONE first so a recycled row from a PDF does not keep the PDF marker.
		pdfCover.setVisibility(View.GONE);
		if(book.isPDF()) {
			pdfCover.setVisibility(View.VISIBLE);
		}
		return v;
	}
	
	/**
	 * Thresholds are checked from highest to lowest so each average gets exactly one tier: 98 and
	 * up platinum, 95 gold, 90 silver, 85 bronze. For example, 96 gets gold. Below 85 the medal is
	 * INVISIBLE, so it keeps its space in the layout.
	 */
	private void showMedal(ImageView medal, float avePerc) {
		if(avePerc >= 98) {
			VibeMedalAnimation.animateNow(medal, R.anim.animation_platinum);
			medal.setVisibility(View.VISIBLE);
		} else if(avePerc >= 95) {
			VibeMedalAnimation.animateNow(medal, R.anim.animation_gold);
			medal.setVisibility(View.VISIBLE);
		} else if(avePerc >= 90) {
			VibeMedalAnimation.animateNow(medal, R.anim.animation_silver);
			medal.setVisibility(View.VISIBLE);
		} else if(avePerc >= 85) {
			VibeMedalAnimation.animateNow(medal, R.anim.animation_bronze);
			medal.setVisibility(View.VISIBLE);
		} else {
			medal.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The detail dialog is built from book_detail. For a server book the same layout is turned
	 * into a download prompt once it is shown.
	 */
	private void showBookDetailDialog(final int pos) {
		final VibeDownloadItem downloadItem = filteredBooks.get(pos);
		final VibeShelfBook shelfBook = filteredBooks.get(pos).getShelfBook();
		
		String bookTitle = shelfBook.getTitle();
		String bookAuthor = shelfBook.getAuthor();
		String bookDateLastRead = shelfBook.getFormattedDateLastRead();
		String bookDateAdded = shelfBook.getFormattedDateAdded();
		
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.book_detail, null);
		
		View scrollLayout = view.findViewById(R.id.scrollLayout);
		
		// get IDs
		ImageView img = (ImageView) scrollLayout.findViewById(R.id.imgBookCover);
		String filename = shelfBook.getFileName()+".png";
		String filepath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY+"/"+filename;
		
		// Only the local thumbnail is tried here; with none on disk the blank cover is shown.
		if((new File(filepath).exists())) {
			mLruCache.loadBitmap(filename, img, filepath);
		} else {
			img.setBackgroundResource(R.drawable.book_blank);
		}
		
		TextView txtBookTitle = (TextView) scrollLayout.findViewById(R.id.txtBookTitle);
		TextView txtBookAuthor = (TextView) scrollLayout.findViewById(R.id.txtBookAuthor);
		TextView txtlabelFileSize = (TextView) scrollLayout.findViewById(R.id.txtFileSize);
		TextView txtDateLastRead = (TextView) scrollLayout.findViewById(R.id.txtDateLastRead);
		TextView txtDateAdded = (TextView) scrollLayout.findViewById(R.id.txtDateAdded);
		
		txtBookTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtBookAuthor.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtlabelFileSize.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtDateLastRead.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtDateAdded.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		Button btnRead = (Button) view.findViewById(R.id.btnRead);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		btnRead.setTypeface(VibeFont.getNormalTypeFace(mContext));
		btnCancel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		btnCancel.setText(mContext.getString(R.string.button_cancel));
		
		txtBookTitle.setText(bookTitle);
		// A size string that already contains "MB" or "KB", in any case, is shown as is, such as
		// "2.4 mb". Any other non-null value goes through getFormattedFileSize. A null size leaves
		// only the label and a trailing space.
		if(shelfBook.getFileSize() != null && (shelfBook.getFileSize().toUpperCase().contains("MB") || shelfBook.getFileSize().toUpperCase().contains("KB"))) {
			txtlabelFileSize.setText(mContext.getString(R.string.title_file_size) + " " + shelfBook.getFileSize());
		} else {
			if(shelfBook.getFileSize() != null) {
				txtlabelFileSize.setText(mContext.getString(R.string.title_file_size) + " " + shelfBook.getFormattedFileSize());
			} else {
				txtlabelFileSize.setText(mContext.getString(R.string.title_file_size) + " ");
			}
		}
		txtDateLastRead.setVisibility(View.VISIBLE);
		txtDateAdded.setVisibility(View.VISIBLE);
		
		// An author equal to the unknown label, ignoring case, hides the author line instead of
		// showing "By" and the unknown label.
		if(bookAuthor.equalsIgnoreCase(mContext.getString(R.string.label_unknown))) {
			txtBookAuthor.setVisibility(View.GONE);
		} else {
			txtBookAuthor.setVisibility(View.VISIBLE);
			txtBookAuthor.setText("By " + bookAuthor);
		}
		
		// A null formatted last-read date is shown as the unread label.
		if(bookDateLastRead == null)
			txtDateLastRead.setText(mContext.getString(R.string.title_date_last_read)
					+" "+mContext.getString(R.string.label_unread));
		else
			txtDateLastRead.setText(mContext.getString(R.string.title_date_last_read) + " " + bookDateLastRead);
		
		txtDateAdded.setText(mContext.getString(R.string.title_date_added) + " " + bookDateAdded);
		
		final TextView labelView = (TextView) view.findViewById(R.id.dialog_label);
		labelView.setTypeface(VibeFont.getNormalTypeFace(mContext));
		labelView.setText(mContext.getString(R.string.title_open_book));
		
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		// set background transparent to show the full design of the dialog.
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		btnRead.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Server books go to listener.downloadBook only when getDownload() is neither 1
				// nor 2. Local books go to listener.openBook. The dialog is dismissed in every
				// path.
				if(shelfBook.isServerBook()) {
					Log.d(TAG, "shelfBook.isServerBook()");
					if(listener != null)  {
						// skip when already preparing (1) or downloading (2)
						if(shelfBook.getDownload() != 1 &&
								shelfBook.getDownload() != 2) {
							listener.downloadBook(shelfBook, pos);
						}
					} else {
						// With no listener, the book is marked failed with "Server error" and the
						// grid redrawn, so getView shows the failed text followed by that code.
						shelfBook.setDownloadStatus(Status.DOWNLOAD_FAILED);
						shelfBook.setErrorCode("Server error");
						notifyDataSetChanged();
						VibeGUIUtility.
						showToast(mContext, mContext.
								getString(R.string.status_download_failed));
					}
				} else {
					if(listener != null) {
						listener.openBook(shelfBook);
					} else {
						VibeGUIUtility.
							showToast(mContext, mContext.
									getString(R.string.read_error));
					}
				}
				
				dialog.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The server-book changes below run after show() and still take effect, because they edit
		// views already inside the showing dialog.
		dialog.show();
		
		// Handle "To Download" book
		if(shelfBook.isServerBook()) {
			txtDateLastRead.setVisibility(View.GONE);
			txtDateAdded.setVisibility(View.GONE);
			
			btnRead.setText(mContext.
					getString(R.string.button_download));
			labelView.setText(mContext.
					getString(R.string.label_download_book));
		}
	}
	
	/**
	 * Reads the book's exercises from the database and lists their grades in a VibeDialog. With
	 * none, a message is shown instead of the list.
	 */
	private void showGradeListDialog(VibeShelfBook book) {
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setTitleText(book.getTitle());
		
		View view = mActivity.getLayoutInflater().
				inflate(R.layout.grade_list, null);
		
		ListView list = (ListView) view.findViewById(R.id.grades_listview);
		
		// The database is opened only for this one read and closed before the adapter is built
		// from the returned list.
		VibeReaderDB.openDatabase();
		ArrayList<VibeExercise> exercises = 
				VibeExerciseDB.getExercisesByFile(mContext, book);
		
		
		VibeReaderDB.closeDatabase();
		
		list.setAdapter(new VibeExerciseAdapter(mContext, exercises));
		
		// ListView counts the adapter's items as soon as it is set, so this reflects the number of
		// exercises loaded.
		if(list.getCount() <=0) {
			dialog.setMessageText("No items to display");
		} else {
			dialog.setBody(view);
		}
		
		final View.OnClickListener neutralListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only a click coming from the neutral button's id dismisses the dialog.
				switch(v.getId()) {
				case R.id.dialog_btn_neutral: 
					dialog.dismiss();
					break;
				}
			}
		};
		
		dialog.setNeutralBtn(mContext.getString(R.string.button_close), neutralListener);
		
		dialog.show();
	}
	
	private void requestDownload(final int pos) {
		VibeShelfBook bk = filteredBooks.get(pos).getShelfBook();
		final VSmartDownloadAPI api = new VSmartDownloadAPI(mContext, mProfile);
		
		bk.setDownloadStatus(Status.PREPARING);
		notifyDataSetChanged();
		
		final VibeShelfBook book = bk; 
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				String status = "";
				boolean isPreparing = true;
				
				// poll the server every second until the download is ready
				while(isPreparing) 
				{
					try {
						status = api.requestDownload(book.getSKU(), book.isPDF());
						Log.d("TEST", "***** preparing... " + status);
						
						if(status.equalsIgnoreCase("completed")) {
							isPreparing = false;
							
							VibeShelfBook bk2 = filteredBooks.get(pos).getShelfBook();
							bk2.setPassKey(api.getPassKey());
							startDownload(pos, api.getLink());
						} else {
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						Log.d("TEST", "***** Error in requestDownload thread *****");
						
						e.printStackTrace();
						book.setDownloadStatus(Status.DOWNLOAD_FAILED);
						String errorMsg = "Server error";
						book.setErrorCode(errorMsg);
						
						VibeGUIUtility.showToast(mContext, 
								mContext.getString(R.string.status_download_failed));
						break;
					}
				}
			}
			
		};
		thread.start();
	}
	
	private void startDownload(int pos, final String url) {
		VibeShelfBook bk = filteredBooks.get(pos).getShelfBook();

		String filename1 = bk.getFileName().replace((bk.isPDF())?".pdf":".vibe", "");
		String filename2 = filename1;

		VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
		
		if(!bk.isPDF()) {
			filename2 = profile.getDRMUserID() + "_" + bk.getBookUUID();
		} 
		
		Log.d("TEST", "--- name1: " + filename1);
		Log.d("TEST", "--- name2: " + filename2);
		Log.d("TEST", "--- title: " + bk.getTitle());
		
		Intent intent = new Intent(mActivity, VibeDownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("index", pos);
		intent.putExtra("title", bk.getTitle());
		intent.putExtra("filename", filename2);
		intent.putExtra("uname", mProfile.getUName());
		intent.putExtra("messenger", new Messenger(mProgressHandler));
		intent.putExtra("isPDF", bk.isPDF());
		
		Log.d("TEST", "---  url: " + url);
		Log.d("TEST", "--- name: " + filename2);
		
		mActivity.startService(intent);
	}
	
	/**
	 * Reuses the book_detail layout as a delete confirmation: dates and author are hidden, the
	 * title becomes a red question, and the read button becomes Delete, which goes to
	 * listener.deleteBook.
	 */
	private void showBookDeletelDialog(int pos) {
		final VibeShelfBook shelfBook = filteredBooks.get(pos).getShelfBook();
		
		View view = mActivity.getLayoutInflater().
				inflate(R.layout.book_detail, null);
		
		View scrollLayout = view.findViewById(R.id.scrollLayout);
		
		// get IDs
		ImageView img = (ImageView) scrollLayout.
				findViewById(R.id.imgBookCover);
		
		String filename = shelfBook.getFileName()+".png";
		String filepath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY+"/"+filename;
		
		// Unlike the detail dialog, a missing local thumbnail falls back to the server cover URL,
		// keyed by its last path segment.
		if((new File(filepath).exists())) {
			mLruCache.loadBitmap(filename, img, filepath);
		} else {
			String[] serverCover = shelfBook.getServerBookCoverURL().split("/");
			String theFile = serverCover[serverCover.length-1];
			mLruCache.loadURLBitmap(theFile, img, shelfBook.getServerBookCoverURL(), false, -1);
		}
		
		TextView txtBookTitle = (TextView) scrollLayout.findViewById(R.id.txtBookTitle);
		TextView txtBookAuthor = (TextView) scrollLayout.findViewById(R.id.txtBookAuthor);
		TextView txtlabelFileSize = (TextView) scrollLayout.findViewById(R.id.txtFileSize);
		TextView txtDateLastRead = (TextView) scrollLayout.findViewById(R.id.txtDateLastRead);
		TextView txtDateAdded = (TextView) scrollLayout.findViewById(R.id.txtDateAdded);
		
		txtDateLastRead.setVisibility(View.GONE);
		txtDateAdded.setVisibility(View.GONE);
		txtBookAuthor.setVisibility(View.GONE);
		
		txtBookTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtlabelFileSize.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		Button btnRead = (Button) view.findViewById(R.id.btnRead);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		btnRead.setTypeface(VibeFont.getNormalTypeFace(mContext));
		btnCancel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		btnCancel.setText(mContext.getString(R.string.button_cancel));
		btnRead.setText(mContext.getString(R.string.button_delete));
		
		txtBookTitle.setText("Are you sure you want to delete this book?");
		txtBookTitle.setTextColor(mContext.getResources().getColor(R.color.color_red));
		txtlabelFileSize.setText(mContext.getString(R.string.title_file_size) + " " + shelfBook.getFormattedFileSize());
		
		TextView labelView = (TextView) view.findViewById(R.id.dialog_label);
		labelView.setTypeface(VibeFont.getNormalTypeFace(mContext));
		labelView.setText(mContext.getString(R.string.title_delete_book));
		
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		// set background transparent to show the full design of the dialog.
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		btnRead.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.deleteBook(shelfBook);
				} else {
					VibeGUIUtility.
						showToast(mContext, mContext.
								getString(R.string.delete_book_error));
				}
				
				dialog.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
		// Handle server book
		if(shelfBook.isServerBook()) {
			txtDateLastRead.setVisibility(View.GONE);
			txtDateAdded.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the visible subset in mBooks order from titles that contain filterStr, ignoring
	 * case. For example, "moon" matches "Goodnight Moon". An empty filter matches every title, and
	 * a null or empty mBooks leaves the subset empty. It does not call notifyDataSetChanged.
	 */
	public void filter() {
		filteredBooks.clear();
		if(filterStr != null && mBooks != null && mBooks.size() > 0) {
			for(int i=0; i<mBooks.size(); i++) {
				if(mBooks.get(i).getShelfBook().getTitle()
						.toLowerCase().contains(filterStr.toLowerCase())) {
					Log.d("TEST", "Filter Matches");
					filteredBooks.add(mBooks.get(i));
				}
			}
		}
	}
	
	/**
	 * Applies a progress value to every filtered item whose title matches, ignoring case. It does
	 * not stop at the first match, so books sharing a title all update.
	 */
	public void updateDownloadItem(final String url, final String title, 
			int index, final int newProgress) {
		if(filteredBooks != null && filteredBooks.size() > 0) {
			for(int x=0; x<filteredBooks.size(); x++) {
				if(filteredBooks.get(x).getShelfBook().
						getTitle().equalsIgnoreCase(title)) 
				{
					VibeShelfBook book = filteredBooks.
							get(x).getShelfBook();
					VibeTextProgressBar pb = filteredBooks.get(x).getProgressBar();
					TextView downloadTextView = filteredBooks.get(x).getDownloadTextView();
					
					// The update is skipped when index equals newProgress. For example, index 40
					// with newProgress 55 proceeds and shows "55 %".
					if(index != newProgress) {
						if(pb != null && downloadTextView != null) {
							pb.setVisibility(View.VISIBLE);
							downloadTextView.setVisibility(View.VISIBLE);
						}
						// Below 100 the book is marked DOWNLOADING. At 100 or more, progress is
						// pinned to 100 and the text switches to verifying, but the status is left
						// unchanged until a success or failure call sets it.
						if(newProgress < 100) {
							book.setDownloadStatus(Status.DOWNLOADING);
							book.setProgress(newProgress);
							if(pb != null && downloadTextView != null) {
								downloadTextView.setText(R.string.status_downloading);
								pb.setProgress(newProgress);
								pb.setText(newProgress + " %");
							}
							notifyDataSetChanged();
						} else {
							book.setProgress(100.0f);
							if(pb != null && downloadTextView != null) {
								pb.setText("100 %");
								downloadTextView.setText(R.string.status_verifying_file);
							}
							notifyDataSetChanged();
						}
						index = newProgress;
					}
				}
			}
		}
	}
	
	/**
	 * Records the failure on the first filtered item with a matching title and updates its bound
	 * views. It then records the failure again on the first matching item in mBooks, which also
	 * covers a book hidden by the current filter.
	 */
	public void updateDownloadItemFailed(final String title,
			String errorCode, String errorMsg) 
	{
		if(filteredBooks != null && filteredBooks.size() > 0) {
			for(int x=0; x<filteredBooks.size(); x++) {
				if(filteredBooks.get(x).getShelfBook().
						getTitle().equalsIgnoreCase(title)) 
				{
					VibeShelfBook book = filteredBooks.
							get(x).getShelfBook();
					VibeTextProgressBar pb = filteredBooks.get(x).getProgressBar();
					TextView downloadTextView = filteredBooks.get(x).getDownloadTextView();
					
					book.setErrorCode(errorCode);
					book.setErrorMsg(errorMsg);
					
					book.setDownloadStatus(Status.DOWNLOAD_FAILED);
					pb.setProgress(0);
					pb.setVisibility(View.GONE);
					downloadTextView.setVisibility(View.VISIBLE);
					downloadTextView.setText(
							R.string.status_download_failed_unknown);
					
					// With both code and message present, the text reads, for example, "Download
					// failed. Error 404." followed by a new line and "Please try again.";
					// otherwise the generic unknown-failure string stays.
					if(book.getErrorCode() != null && book.getErrorMsg() != null) {
						downloadTextView.setText(
								"Download failed. "
								+"Error "+book.getErrorCode()+"."
								+"\nPlease try again.");
					}
					
					notifyDataSetChanged();
					break;
				}
			}
		}
		if(mBooks != null && mBooks.size() >0) {
			for(int x=0; x<mBooks.size();x++) {
				if(mBooks.get(x).getShelfBook().
						getTitle().equalsIgnoreCase(title)) 
				{
					VibeShelfBook book = mBooks.
							get(x).getShelfBook();
					
					book.setErrorCode(errorCode);
					book.setErrorMsg(errorMsg);
					book.setDownloadStatus(Status.DOWNLOAD_FAILED);
					
					break;
				}
			}
		}
	}
	
	/**
	 * Marks the first matching filtered item DOWNLOADED and hides its views, then does the same
	 * for the first match in mBooks so a book hidden by the filter is updated too.
	 */
	public void updateDownloadItemSuccess(final String title) {
		if(filteredBooks != null && filteredBooks.size() > 0) {
			for(int x=0; x<filteredBooks.size(); x++) {
				if(filteredBooks.get(x).getShelfBook().
						getTitle().equalsIgnoreCase(title)) 
				{
					VibeShelfBook book = filteredBooks.
							get(x).getShelfBook();
					VibeTextProgressBar pb = filteredBooks.get(x).getProgressBar();
					TextView downloadTextView = filteredBooks.get(x).getDownloadTextView();
					
					book.setDownloadStatus(Status.DOWNLOADED);
					pb.setVisibility(View.GONE);
					downloadTextView.setVisibility(View.GONE);
					
					notifyDataSetChanged();
					break;
				}
			}
		}
		
		if(mBooks != null && mBooks.size() >0) {
			for(int x=0; x<mBooks.size();x++) {
				if(mBooks.get(x).getShelfBook().
						getTitle().equalsIgnoreCase(title)) 
				{
					mBooks.get(x).getShelfBook().
						setDownloadStatus(VibeShelfBook.Status.DOWNLOADED);
					break;
				}
			}
		}
	}
	
	/**
	 * Compares the argument with each book's title, ignoring case, and returns the first match in
	 * the full list, or null when nothing matches or the list is null or empty.
	 */
	public VibeShelfBook getBookData(String filename) {
		int idx = -1;
		
		if(mBooks != null && mBooks.size() >0) {
			for(int x=0; x<mBooks.size();x++) {
				if(mBooks.get(x).getShelfBook().
						getTitle().equalsIgnoreCase(filename)) 
				{
					idx = x;
					break;
				}
			}
		}
		
		if(idx != -1)
			return mBooks.get(idx).getShelfBook();
		return null;
	}
	
	/**
	 * Stores the filter text and rebuilds the subset; the caller still has to trigger the redraw.
	 */
	public void setFilter(String filter) {
		this.filterStr = filter;
		filter();
	}
	
	/**
	 * Clearing filterStr first makes setBooks take its copy-everything path over the same backing
	 * list.
	 */
	public void deleteFilter() {
		this.filterStr = "";
		setBooks(mBooks);
	}
	
	/**
	 * Returns the backing list itself, not a copy, so changes made through it reach the adapter.
	 */
	public ArrayList<VibeDownloadItem> getBooks() {
		return this.mBooks;
	}
	
	/**
	 * Updates only the first filtered item with this column id, and only when the event's category
	 * matches the current one by name, ignoring case. If that item has no bound views, it returns
	 * before touching the book's state at all. Views are written directly, without
	 * notifyDataSetChanged.
	 */
	public void updateDownloadProgress(int colID, int progress, String category) {
		if(currentCategory == null || 
				(!category.equalsIgnoreCase(currentCategory.getName()))) return;
		
		for(int i=0; i<filteredBooks.size(); i++) {
			if(filteredBooks.get(i).getShelfBook().getColId() == colID) {
				VibeShelfBook book = filteredBooks.get(i).getShelfBook();
				VibeTextProgressBar pb = filteredBooks.get(i).getProgressBar();
				TextView downloadTextView = filteredBooks.get(i).getDownloadTextView();
				
				if(pb == null || downloadTextView == null) return;
				
				pb.setVisibility(View.VISIBLE);
				downloadTextView.setVisibility(View.VISIBLE);
				
				// Below 100 the book becomes DOWNLOADING with the given progress. At 100 or more,
				// progress is pinned to 100 with the verifying text, and the status stays as it
				// was.
				if(progress < 100) {
					book.setDownloadStatus(Status.DOWNLOADING);
					downloadTextView.setText(R.string.status_downloading);
					
					book.setProgress(progress);
					pb.setProgress(progress);
					pb.setText(progress+" %");
				} else {
					book.setProgress(100.0f);
					pb.setText("100 %");
					downloadTextView.setText(R.string.status_verifying_file);
				}
				
				return;
			}
		}
	}
	
	public void updateDownloadFailed(int colID, String category, String errorCode, String errorMsg) {
		// Same category gate as the progress update; only the first filtered item with the column
		// id is changed.
		if(currentCategory == null ||
				(!category.equalsIgnoreCase(currentCategory.getName()))) return;

		Log.d("TEST", "Failed Download Item");
		
		for(int z=0; z<filteredBooks.size(); z++) {
			if(filteredBooks.get(z).getShelfBook().getColId() == colID) {
				VibeShelfBook book = filteredBooks.get(z).getShelfBook();
				VibeTextProgressBar pb = filteredBooks.get(z).getProgressBar();
				TextView downloadTextView = filteredBooks.get(z).getDownloadTextView();
				
				// The book's error and status are always recorded; the views change only when both
				// are bound, and the list is redrawn either way.
				book.setErrorCode(errorCode);
				book.setErrorMsg(errorMsg);
				
				book.setDownloadStatus(Status.DOWNLOAD_FAILED);
				if(downloadTextView != null && pb != null) {
					pb.setProgress(0);
					pb.setVisibility(View.GONE);
					downloadTextView.setVisibility(View.VISIBLE);
					downloadTextView.setText(R.string.status_download_failed_unknown);
					
					if(book.getErrorCode() != null && book.getErrorMsg() != null) {
						downloadTextView.setText(
								"Download failed. "
								+"Error "+book.getErrorCode()+"."
								+"\nPlease try again.");
					}
				}
				
				notifyDataSetChanged();
				return;
			}
		}
	}
	
	/**
	 * Sets DOWNLOADED on the first filtered item with this column id and hides its bound views.
	 * Only the filtered list is searched, and no redraw is requested.
	 */
	public void updateDownloadSuccess(int colID, String category) {
		if(currentCategory == null ||
				(!category.equalsIgnoreCase(currentCategory.getName()))) return;
		
		for(int x=0; x<filteredBooks.size(); x++) {
			if(filteredBooks.get(x).getShelfBook().getColId() == colID) {
				VibeShelfBook book = filteredBooks.get(x).getShelfBook();
				VibeTextProgressBar pb = filteredBooks.get(x).getProgressBar();
				TextView downloadTextView = filteredBooks.get(x).getDownloadTextView();
				
				book.setDownloadStatus(Status.DOWNLOADED);
				if(pb != null && downloadTextView != null) {
					pb.setVisibility(View.GONE);
					downloadTextView.setVisibility(View.GONE);
				}
				
				return;
			}
		}
	}
	
	/**
	 * Changes which category the column-id update methods accept events for.
	 */
	public void setCategory(Category category) {
		this.currentCategory = category;
	}
	
	public Category getCategory() { return this.currentCategory; }
	
	/**
	 * The position must index filteredBooks, and that item's views must already be bound by
	 * getView, because they are used without null checks. Only the views change; the book's status
	 * is untouched, so the next redraw shows whatever state the book holds.
	 */
	public void updateItemPreparing(int position) {
		filteredBooks.get(position).getDownloadTextView().setVisibility(View.VISIBLE);
		filteredBooks.get(position).getDownloadTextView().setText(mContext.getString(R.string.status_preparing));
		
		filteredBooks.get(position).getProgressBar().setVisibility(View.VISIBLE);
		filteredBooks.get(position).getProgressBar().setProgress(0);
		filteredBooks.get(position).getProgressBar().setText("");
		// Makes the bar determinate again on a 0 to 100 scale, with empty text while preparing.
		filteredBooks.get(position).getProgressBar().setIndeterminate(false);
		filteredBooks.get(position).getProgressBar().setMax(100);
	}
	
	private class DownloadCoverTask extends AsyncTask<String, Void, Boolean> {
		
		/**
		 * params mapping:
		 * 1. url
		 * 2. filename
		 * 3. folder
		 */
		@Override
		protected Boolean doInBackground(String ... params) {
			boolean isDownloaded = false;
			try {
				if(!(new File(params[2], params[1])).exists()) {
					VibeDownloader.downloadAndWriteFile(params[0], params[1], params[2]);
				}
				
				isDownloaded = true;
			} catch (Exception e) {
				Log.d("TEST", "********** ERROR @ DownloadCoverTask **********");
				e.printStackTrace();
				isDownloaded = false;
			}
			
			return isDownloaded;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			result.booleanValue();
			super.onPostExecute(result);
		}
	}
}
