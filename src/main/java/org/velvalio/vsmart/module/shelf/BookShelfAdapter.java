/*
 * Backs a shelf grid of downloaded and server-side books. It keeps the full item list in mBooks
 * and a second list, filteredBooks, which getView and all position-based actions read from. Each
 * row is bound to its item's progress bar and status text. The download callbacks later find a
 * book by title and update that book's state and those bound views. A tap opens a detail dialog
 * that either starts a server download, opens a PDF with a derived password, or opens the native
 * reader. A long press offers deletion, and a tap on the exercise row opens a grade list.
 */
package org.velvalio.vsmart.module.shelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import org.velvalio.vibereader.view.adapter.VibeExerciseAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.textbook.PdfActivity;
import org.velvalio.vsmart.module.textbook.PdfReaderRepository;
import org.velvalio.vsmart.utility.MD5Encryption;

public class BookShelfAdapter extends BaseAdapter {
	/**
	 * Tag shared by every Log.d call in this class.
	 */
	private static final String TAG = "TEST";
	private Context mContext;
    private Activity mActivity;
    /**
     * Unfiltered list of shelf items; setBooks swaps it, and deletion and the download callbacks
     * change it.
     */
    private ArrayList<VibeDownloadItem> mBooks;
    private VibeLruCache mLruCache;
    private VibeVSmartProfile mProfile;
    /**
     * Handler that the download service reports progress to, through the Messenger built in
     * startDownload.
     */
    private Handler mProgressHandler;

    /**
     * Current search text; an empty string means no filter, and filter() only matches once it is
     * longer than two characters.
     */
    private String filterStr = "";
    /**
     * The list the grid actually shows; getCount, getView and every position passed to the dialogs
     * and downloads index into this list, not mBooks.
     */
    private ArrayList<VibeDownloadItem> filteredBooks;

    /**
     * Starts with no filter, so the visible list is a copy of every book passed in.
     */
    public BookShelfAdapter(final Context context, final Activity activity, ArrayList<VibeDownloadItem> books,
                            VibeLruCache lruCache, Handler progressHandler) {
        mContext = context;
        mActivity = activity;
        mBooks = books;
        filteredBooks = new ArrayList<>();
        // A separate list is needed so that clearing or refiltering the visible items never
        // empties the caller's list.
        filteredBooks.addAll(mBooks);
        mLruCache = lruCache;
        mProfile = new VibeVSmartProfile(mContext);
        mProgressHandler = progressHandler;
    }

    /**
     * Replaces the full list and rebuilds the visible one: with no filter it copies every item,
     * otherwise it reruns filter() against the new list.
     */
    public void setBooks(ArrayList<VibeDownloadItem> books){
        this.mBooks = books;
        if(filterStr.isEmpty()){
            filteredBooks = new ArrayList<>();
            filteredBooks.addAll(mBooks);
        }else{
            filter();
        }
    }

    @Override
    public int getCount() {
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
	public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater =
				(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.shelf_grid_item, null);
        }
        
		final VibeShelfBook book = filteredBooks.get(position).getShelfBook();
		
		// All text sizes and margins scale with the cover height; for a 200 px cover the margin is
		// 10 px, the title 26 px and the author 20 px.
		int coverHeight = mContext.getResources().getDimensionPixelSize(R.dimen.book_cover_height);
        int margin = (int)(coverHeight * 0.05);
        int titleFontSize = (int)(coverHeight * 0.13);
        int authorFontSize = (int)(coverHeight * 0.1);
		
		ImageView bookCover = (ImageView) view.findViewById(R.id.bookCover);

		// Local thumbnails are stored as the book's file name plus ".png" in the thumbnails
		// directory, and both branches below check that path first.
		String fileName = book.getFileName() + ".png";
    	String filePath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY + "/" + fileName;

        if (book.isServerBook()) {

            String outputDirStr = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY;
            File file = new File(filePath);

            if (file.exists()) {
                mLruCache.loadBitmap(book.getFileName(), bookCover, filePath);
            }
            else {
                // The last path segment of the cover URL is the cache key, so a URL ending in
                // "a/b/c.png" is cached as "c.png".
                String[] parts = book.getServerBookCoverURL().split("/");
                String uniqueFileName = parts[parts.length - 1];
                mLruCache.loadURLBitmap(uniqueFileName, bookCover, book.getServerBookCoverURL(), false, -1);
                // Shows the remote cover now through the cache and also saves it to the thumbnails
                // path, so later binds take the local-file branch above.
                new BookShelfAdapter.DownloadCoverTask().execute(book.getServerBookCoverURL(), fileName, outputDirStr);
            }
        } else {
            File file = new File(filePath); // a non-server book
            if (file.exists()) {
            	mLruCache.loadBitmap(fileName, bookCover, filePath);
            } else {
            	// A local book without a thumbnail keeps the blank-book background.
            	bookCover.setBackgroundResource(R.drawable.book_blank);
            }
        }

        // Each text widget gets fresh layout params that stack it to the right of the cover: title
        // aligned with the cover's top, then author, then download text, then the progress bar.
        RelativeLayout.LayoutParams params
            = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, 0);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.bookCover);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		TextView bookName = (TextView) view.findViewById(R.id.bookName);
		bookName.setLayoutParams(params);
		bookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
		bookName.setText(book.getTitle());
		bookName.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 0, margin, 0);
		params.addRule(RelativeLayout.BELOW, R.id.bookName);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		
		TextView bookAuthor = (TextView) view.findViewById(R.id.bookAuthor);
		bookAuthor.setLayoutParams(params);
		bookAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorFontSize);
		bookAuthor.setText(book.getAuthor());
		bookAuthor.setTypeface(VibeFont.getNormalTypeFace(mContext));

        TextView download_textview = (TextView) view.findViewById(R.id.download_textview);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        params.addRule(RelativeLayout.BELOW, R.id.bookAuthor);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
        download_textview.setLayoutParams(params);
        download_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorFontSize);

        VibeTextProgressBar download_progress_bar = (VibeTextProgressBar) view.findViewById(R.id.download_progress_bar);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        params.addRule(RelativeLayout.BELOW, R.id.download_textview);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
        download_progress_bar.setLayoutParams(params);
        // Attaches this row's progress bar and status text to the item, so the updateDownloadItem
        // callbacks and the dialog's read button change the widgets on screen. Recycled views are
        // reattached on every bind, which is why this call comes before any code that reads
        // getProgressBar().
        filteredBooks.get(position).setDownloadUI(download_progress_bar, download_textview);

        // Download state picks which widgets show: DOWNLOADED hides both, FAILED shows only the
        // text plus any error code, DOWNLOADING shows both with the stored percent, PREPARING
        // shows both at zero. Any other state hides both.
        if (book.getDownloadStatus() == VibeShelfBook.Status.DOWNLOADED) {
            download_progress_bar.setVisibility(View.GONE);
            download_textview.setVisibility(View.GONE);
        } else if (book.getDownloadStatus() == VibeShelfBook.Status.DOWNLOAD_FAILED) {
            download_progress_bar.setProgress(0);
            download_progress_bar.setVisibility(View.GONE);
            download_textview.setVisibility(View.VISIBLE);
            download_textview.setText(mContext.getString(R.string.status_download_failed));
            if(book.getErrorCode() != null){
                download_textview.setText(mContext.getString(R.string.status_download_failed)+" "+mContext.getString(R.string.label_error)+" "+book.getErrorCode());
            }

        }
        else if (book.getDownloadStatus() == VibeShelfBook.Status.DOWNLOADING) {
            download_progress_bar.setVisibility(View.VISIBLE);
            download_textview.setVisibility(View.VISIBLE);
            download_textview.setText(mContext.getString(R.string.status_downloading));
            // The stored progress is truncated to an int, so 42.9 shows as 42 %.
            int progress = (int)book.getProgress();
            download_progress_bar.setProgress(progress);
            download_progress_bar.setText(progress+" %");
        } else if (book.getDownloadStatus() == VibeShelfBook.Status.PREPARING) {
            download_textview.setVisibility(View.VISIBLE);
            download_textview.setText(mContext.getString(R.string.status_preparing));
            download_progress_bar.setVisibility(View.VISIBLE);
            download_progress_bar.setProgress(0);
            download_progress_bar.setText("0%");
        }
        else{
            download_progress_bar.setVisibility(View.GONE);
            download_textview.setVisibility(View.GONE);
        }

        bookCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
			    if (book.isServerBook() && book.getDownloadStatus() == VibeShelfBook.Status.DOWNLOADING) {
			        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.status_downloading));
                } else if (book.isServerBook() && book.getDownloadStatus() == VibeShelfBook.Status.PREPARING) {
                    VibeGUIUtility.showToast(mContext, mContext.getString(R.string.status_preparing));
                } else {
                    showBookDetailDialog(position);
                }
			}
		});

		bookCover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the item again at press time instead of using the captured book. Only
                // local books, or server books whose preloaded flag is nonzero, can be deleted.
                VibeShelfBook book = filteredBooks.get(position).getShelfBook();
                if (!book.isServerBook() || book.getIsPreloaded() != 0) {
                    showBookDeletelDialog(position);
                }
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling still runs on release.
                return false;
            }
        });
		
		ImageView bookCoverCobweb = (ImageView) view.findViewById(R.id.book_cover_grid_cobweb);
		// Hours since last read choose the cobweb overlay: under 24 hides it, 24 to 47 is level 1,
		// 48 to 71 level 2, and 72 or more level 3. For example, 30 hours gives level 1; -1 leaves
		// the overlay as the recycled view had it.
		int hours_book_unread = book.getHoursBookUnread();
		if (hours_book_unread != -1) {
			if (hours_book_unread < 24) {
				bookCoverCobweb.setVisibility(View.INVISIBLE);
			} else if (hours_book_unread >= 24 && hours_book_unread < 48) {
				bookCoverCobweb.setVisibility(View.VISIBLE);
				bookCoverCobweb.setImageResource(R.drawable.cobweb_level1);
			} else if (hours_book_unread >= 48 && hours_book_unread < 72) {
				bookCoverCobweb.setVisibility(View.VISIBLE);
				bookCoverCobweb.setImageResource(R.drawable.cobweb_level2);
			} else {
				bookCoverCobweb.setVisibility(View.VISIBLE);
				bookCoverCobweb.setImageResource(R.drawable.cobweb_level3);
			}
		}
		
		final ImageView bookInitialCover = (ImageView) view.findViewById(R.id.book_cover_cloud);
		final ImageView bookNewCover = (ImageView) view.findViewById(R.id.book_cover_new);
		
		// Server books show the cloud badge; local books hide it and may show the "new" badge
		// instead.
		if (book.isServerBook()) {
			bookInitialCover.setVisibility(View.VISIBLE);
			bookNewCover.setVisibility(View.GONE);
		} else if (book.isServerBook() == false) {
			bookInitialCover.setVisibility(View.GONE);
			String dateLastRead = book.getFormattedDateLastRead();
			// A local book with no last-read date counts as new. It is also marked DOWNLOADED and
			// its bound download widgets are hidden, which relies on the setDownloadUI call above
			// having run for this row.
			if (dateLastRead == null || dateLastRead.equals("null") || dateLastRead.equals("")) {
				bookNewCover.setVisibility(View.VISIBLE);
                book.setDownloadStatus(VibeShelfBook.Status.DOWNLOADED);
                filteredBooks.get(position).getProgressBar().setVisibility(View.GONE);
                filteredBooks.get(position).getDownloadTextView().setVisibility(View.GONE);
            } else {
				bookNewCover.setVisibility(View.GONE);
			}
		}
		

		// Exercises taken over total exercises as a percentage; 3 of 4 gives 75.00 and the bar
		// reads "75.00% Complete". A zero total makes the quotient NaN or infinity, and that whole
		// block is hidden further down.
		float completedPercent = (float) book.getExercisesTaken() / (float) book.getTotalExercises();
		completedPercent *= 100;
		
		float comp_percentage = completedPercent;
		
		// Clamping keeps the bar and label within 0 to 100 even if the taken count exceeds the
		// total.
		if (comp_percentage < 0.0F) { comp_percentage = 0.0F; }
		else if (comp_percentage > 100.0F) { comp_percentage = 100.0F; }
		
		// "%,.2f" adds locale grouping separators and two decimals.
		String bookCompTxt = String.format("%,.2f", comp_percentage) + "%";
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin / 2, margin, 0);
		params.addRule(RelativeLayout.BELOW, R.id.bookAuthor);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		
		VibeTextProgressBar compPercentageTv = (VibeTextProgressBar) view.findViewById(R.id.comp_percentage_progress);
		compPercentageTv.setLayoutParams(params);
		compPercentageTv.setVisibility(View.VISIBLE);
		compPercentageTv.setText(bookCompTxt + " Complete");
		compPercentageTv.setProgress((int) comp_percentage);
		compPercentageTv.setTextSize(12F);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                VibeGUIUtility.getPXfromDP(mContext, 20));
        params.setMargins(margin, margin / 2, margin, 0);
		params.addRule(RelativeLayout.BELOW, R.id.comp_percentage_progress);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.bookCover);
		
		LinearLayout bookTotalCont = (LinearLayout) view.findViewById(R.id.comp_percentage_parent);
		bookTotalCont.setGravity(Gravity.CENTER);
		bookTotalCont.setLayoutParams(params);
		bookTotalCont.setVisibility(View.VISIBLE);
		
		// Tapping the exercise row opens the per-exercise grade list for the book captured in this
		// bind.
		bookTotalCont.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showGradeListDialog(book);
			}
		});
		

		// show grade average
		float totalScore = book.getTotalScore();
		float totalItem = book.getTotalItem();

		// The average maps a score ratio onto 50 to 100: 8 points out of 10 items gives 50 + 0.8 ×
		// 50 = 90, which earns silver in showMedal. With no items the grade stays 0 and no medal
		// shows.
		float totalGrade = 0;
		if(totalItem > 0)
			totalGrade = 50 + (totalScore / totalItem) * 50;
		
		TextView itemCount = (TextView) view.findViewById(R.id.exer_ave_percentage);
		itemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorFontSize);
		itemCount.setVisibility(View.VISIBLE);
		itemCount.setText(String.format("%,.2f", totalGrade)+ "%");
		
		TextView itemCountTv = (TextView) view.findViewById(R.id.exer_ave_percentage_tv);
		itemCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorFontSize);
		itemCountTv.setVisibility(View.VISIBLE);
		
		final ImageView bookCoverMedal = (ImageView) view.findViewById(R.id.book_cover_medal);
		showMedal(bookCoverMedal, totalGrade);
		
		// Books with no exercises hide the progress, the average, its label and the medal. This
		// overrides the VISIBLE settings made above, so this check must stay after them.
		if (book.getTotalExercises() <= 0) {
			bookTotalCont.setVisibility(View.GONE);
			compPercentageTv.setVisibility(View.GONE);
			itemCount.setVisibility(View.GONE);
			itemCountTv.setVisibility(View.GONE);
			bookCoverMedal.setVisibility(View.GONE);
		}

		ImageView coverPdf = (ImageView) view.findViewById(R.id.book_cover_pdf);
		// The PDF badge is reset on every bind because the view may be recycled from a PDF row.
		coverPdf.setVisibility(View.GONE);
        if(book.isPDF()){
            coverPdf.setVisibility(View.VISIBLE);
        }
		return view;
	}
	
	/**
	 * Thresholds are checked from highest down, so the first match wins. 98 or more is platinum,
	 * 95 gold, 90 silver and 85 bronze; for example, 96 starts the gold animation. Lower grades
	 * make the medal invisible.
	 */
	private void showMedal(ImageView aBookCoverMedal, float totalGrade) {
		if (totalGrade >= 98) {
			VibeMedalAnimation.animateNow(aBookCoverMedal, R.anim.animation_platinum);
			aBookCoverMedal.setVisibility(View.VISIBLE);
		} else if (totalGrade >= 95) {
			VibeMedalAnimation.animateNow(aBookCoverMedal, R.anim.animation_gold);
			aBookCoverMedal.setVisibility(View.VISIBLE);
		} else if (totalGrade >= 90) {
			VibeMedalAnimation.animateNow(aBookCoverMedal, R.anim.animation_silver);
			aBookCoverMedal.setVisibility(View.VISIBLE);
		} else if (totalGrade >= 85) {
			VibeMedalAnimation.animateNow(aBookCoverMedal, R.anim.animation_bronze);
			aBookCoverMedal.setVisibility(View.VISIBLE);
		} else {
			aBookCoverMedal.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds the detail dialog for the visible item at this position. The read button's action
	 * depends on the book: a server book starts the download flow, a PDF opens in PdfActivity, and
	 * anything else opens VibeReaderActivity. Server books get download wording after the dialog
	 * is shown.
	 */
	private void showBookDetailDialog(final int position) {

        final VibeShelfBook book = filteredBooks.get(position).getShelfBook();
		final String title = book.getTitle();
    	final String author = book.getAuthor();
    	final String dateLastRead = book.getFormattedDateLastRead();
    	final String dateAdded = book.getFormattedDateAdded();
    	
    	LayoutInflater inflat = mActivity.getLayoutInflater();
        View dialogView = inflat.inflate(R.layout.book_detail, null);
        final View layouter = dialogView.findViewById(R.id.scrollLayout);
        ImageView imgBookCover = (ImageView) layouter.findViewById(R.id.imgBookCover);

    	String imgBookCoverFile = book.getFileName() + ".png";
    	String imgBookCoverPathName = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY + "/" + imgBookCoverFile;
    	
    	File bookCoverFile = new File(imgBookCoverPathName);
    	// Uses the local thumbnail when one exists; unlike getView, the detail dialog never
    	// fetches a remote cover.
    	if (bookCoverFile.exists()) {
    		mLruCache.loadBitmap(imgBookCoverFile, imgBookCover, imgBookCoverPathName);
    	} else {
    		imgBookCover.setBackgroundResource(R.drawable.book_blank);
    	}
    	
    	final TextView txtBookTitle = (TextView) layouter.findViewById(R.id.txtBookTitle);
    	final TextView txtBookAuthor = (TextView) layouter.findViewById(R.id.txtBookAuthor);
    	TextView txtFileSize = (TextView) layouter.findViewById(R.id.txtFileSize);
    	TextView txtDateLastRead = (TextView) layouter.findViewById(R.id.txtDateLastRead);
    	TextView txtDateAdded = (TextView) layouter.findViewById(R.id.txtDateAdded);
    	
    	txtBookTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	txtBookAuthor.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	txtFileSize.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	txtDateLastRead.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	txtDateAdded.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	
    	final Button readButton = (Button) dialogView.findViewById(R.id.btnRead);
    	final Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
    	
    	readButton.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	cancelButton.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	cancelButton.setText(mContext.getString(R.string.button_cancel));
    	
    	txtBookTitle.setText(title);
    	
    	// A size string that already contains "MB" or "KB", in any case, is shown as given.
    	// Otherwise the book's formatted size is used, and a null size leaves only the label.
    	if(book.getFileSize() != null && (book.getFileSize().toUpperCase().contains("MB") || book.getFileSize().toUpperCase().contains("KB"))){
            txtFileSize.setText(mContext.getString(R.string.title_file_size) + " " + book.getFileSize());
        } else if(book.getFileSize() != null) {
            txtFileSize.setText(mContext.getString(R.string.title_file_size) + " " + book.getFormattedFileSize());
        } else {
            txtFileSize.setText(mContext.getString(R.string.title_file_size) + " ");
        }
    	
    	txtDateLastRead.setVisibility(View.VISIBLE);
    	txtDateAdded.setVisibility(View.VISIBLE);
    	    	
    	// An author equal to the "unknown" label, ignoring case, hides the author line entirely.
    	if (author.equalsIgnoreCase(mContext.getString(R.string.label_unknown))) {
    		txtBookAuthor.setVisibility(View.GONE);
    	} else {
    		txtBookAuthor.setVisibility(View.VISIBLE);
    		txtBookAuthor.setText("By " + author);
    	}

    	// A null last-read date shows the "unread" label instead of a date.
    	if (dateLastRead == null) {
    		txtDateLastRead.setText(mContext.getString(R.string.title_date_last_read)
    			+ " " + mContext.getString(R.string.label_unread));
    	}
    	else {
    		txtDateLastRead.setText(mContext.getString(R.string.title_date_last_read)
    				+ " " + dateLastRead);
    	}
    	
    	txtDateAdded.setText(mContext.getString(R.string.title_date_added) + " " + dateAdded);
    	
    	final TextView lblDialogLabel = (TextView) dialogView.findViewById(R.id.dialog_label);
    	lblDialogLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	lblDialogLabel.setText(mContext.getString(R.string.title_open_book));
    	
    	final Dialog dialog = new Dialog(mContext);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(dialogView);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	
    	readButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String selectedBookTitle = "";
                String selectedBookFilename = "";
				
				// For a server book the bound row widgets switch to a zeroed, determinate 0–100
				// bar with "preparing" text before requestDownload starts polling.
				if (book.isServerBook()) {
				    Log.d(TAG,"shelfBook.isServerBook()");
                    filteredBooks.get(position).getDownloadTextView().setVisibility(View.VISIBLE);
                    filteredBooks.get(position).getDownloadTextView().setText(mContext.getString(R.string.status_preparing));
                    filteredBooks.get(position).getProgressBar().setVisibility(View.VISIBLE);
                    filteredBooks.get(position).getProgressBar().setProgress(0);
                    filteredBooks.get(position).getProgressBar().setText("");
                    filteredBooks.get(position).getProgressBar().setIndeterminate(false);
                    filteredBooks.get(position).getProgressBar().setMax(100);
                    requestDownload(position);
				} else if (book.isPDF()) {
                    Log.d(TAG,"shelfBook.isPDF()");
                    selectedBookTitle = book.getTitle();
                    selectedBookFilename = book.getFileName();

                    // The e-mail from the profile is the user-name input to the password
                    // derivation below.
                    String userName = mProfile.getEmail();
                    // The password is sent to PdfActivity as set here unless the pass-key branch
                    // below replaces it.
                    String password = "PDF_PASSWORD_PLACEHOLDER";

                    // password is derived from the user's e-mail, the book SKU and its pass key
                    if(!book.getPassKey().isEmpty()) {
                        Log.d(TAG, "has Pass Key");
                        Log.d(TAG,"Read PDF SKU: " + book.getSKU());
                        Log.d(TAG,"Read PDF Username: " + userName);
                        MD5Encryption md5 = new MD5Encryption();
                        // Each input is hashed to MD5 hex. The hash of the two joined hashes gives
                        // the first 10 characters, and the pass key's hash gives the next 10, so
                        // the password is 20 hex characters.
                        String password1 = md5.getMd5HexString(userName);
                        String password2 = md5.getMd5HexString(book.getSKU());

                        password1 = md5.getMd5HexString(password1+password2);
                        password1 = password1.substring(0,10);
                        password2 = md5.getMd5HexString(book.getPassKey());
                        password2 = password2.substring(0,10);
                        password = password1 + password2;
                        Log.d(TAG,"Decrypt Password");
                    }

                    // The file is looked for first in the hidden per-user folder "." + user name,
                    // then directly in the reader directory.
                    String pdfFilePath = VibeConstants.VIBE_READER_DIRECTORY + "/." + new VibeVSmartProfile(mContext).getUName() + "/" + selectedBookFilename;
                    if(!(new File(pdfFilePath)).exists())
                        pdfFilePath = VibeConstants.VIBE_READER_DIRECTORY + "/" + selectedBookFilename;
                    Log.d(TAG,"------- PDF Path: "+pdfFilePath);
                    Intent intent = new Intent(mContext, PdfActivity.class);
                    intent.putExtra("PATH", pdfFilePath);
                    intent.putExtra("FILENAME", selectedBookFilename);
                    intent.putExtra("USERNAME", mProfile.getUName());
                    intent.putExtra("BOOKNAME", selectedBookTitle);
                    if(!password.isEmpty())
                        intent.putExtra("PASSWORD",password);
                    mContext.startActivity(intent);

                    // The last-read time is recorded only after PdfActivity is started, and the
                    // database is opened and closed around that single update.
                    VibeReaderDB.openDatabase();
                    VibeShelfBookDB.updateLastRead(book);
                    VibeReaderDB.closeDatabase();
                } else {
                    Log.d(TAG,"!shelfBook.isServerBook() && !shelfBook.isPDF()");
                    VibeVSmartProfile myProfile = new VibeVSmartProfile(mContext);
                    // Teachers and other users open the book the same way, but only the
                    // non-teacher path catches and logs failures. In both paths the last read is
                    // saved before the reader starts and the shelf activity is finished.
                    if (myProfile.getPosition().equalsIgnoreCase("teacher")) {
                        Log.d(TAG, "+++ Now Reading: " + book.getTitle());

                        VibeReaderDB.openDatabase();
                        VibeShelfBookDB.updateLastRead(book);
                        Intent i = new Intent(mActivity, VibeReaderActivity.class);
                        i.putExtra("shelf_book_to_read", book);
                        mContext.startActivity(i);
                        // The orientation is unlocked before finishing the shelf activity, so the
                        // reader is not held to the shelf's orientation.
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        mActivity.finish();
                        VibeReaderDB.closeDatabase();
                    } else {

                        try {
                            Intent i = new Intent(mActivity, VibeReaderActivity.class);

                            Log.d(TAG, "+++ Opening book");

                            VibeReaderDB.openDatabase();
                            VibeShelfBookDB.updateLastRead(book);
                            i.putExtra("shelf_book_to_read", book);
                            mContext.startActivity(i);
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            mActivity.finish();
                            VibeReaderDB.closeDatabase();

                        } catch (Exception e) {
                            Log.d(TAG, "********** ERROR @ opening book **********");
                            e.printStackTrace();
                        }
                    }
				}
				
    			// The dialog is dismissed after every branch, including a download that is still
    			// preparing in the background.
    			dialog.dismiss();
			}
		});
    	
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	
    	dialog.show();


		// These changes run after show(), but they take effect because they change live views.
		// Server books hide both dates and relabel the read button and title for downloading.
		if (book.isServerBook()) {
			txtDateLastRead.setVisibility(View.GONE);
			txtDateAdded.setVisibility(View.GONE);
			readButton.setText(mContext.getString(R.string.button_download));
			lblDialogLabel.setText(mContext.getString(R.string.label_download_book));
		}
	}

	/**
	 * Loads the book's exercises inside an open/close database pair and lists them in a dialog. An
	 * empty result shows a message instead of the list, and the neutral button closes the dialog.
	 */
	private void showGradeListDialog(VibeShelfBook book) {
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setTitleText(book.getTitle());

		LayoutInflater inflat = mActivity.getLayoutInflater();
		View gradesView = inflat.inflate(R.layout.grade_list, null);

		ListView grades_listview = (ListView) gradesView.findViewById(R.id.grades_listview);
		VibeReaderDB.openDatabase();
		ArrayList<VibeExercise> exercises = VibeExerciseDB.getExercisesByFile(mContext, book);
		VibeReaderDB.closeDatabase();
		grades_listview.setAdapter(new VibeExerciseAdapter(mContext, exercises));
		
		// no exercises available
		if (grades_listview.getCount() <= 0){
			dialog.setMessageText("No items to display");
		} else {
			dialog.setBody(gradesView);
		}
        
		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the neutral button's id dismisses, even though the listener is generic.
				switch (v.getId()) {
					case R.id.dialog_btn_neutral:
						dialog.dismiss();
						break;
				}
			}
		};
        dialog.setNeutralBtn(mContext.getString(R.string.button_close), closeListener);
		dialog.show();
	}

	/**
	 * Marks the item PREPARING and redraws, then polls the download API on a new thread. Once the
	 * server reports "completed" it stores the pass key and hands the link to startDownload. Any
	 * exception, including a null status, ends the poll and marks the book DOWNLOAD_FAILED with
	 * "Server error".
	 */
	private void requestDownload(final int position) {
        // The item object, not the position, is captured, because the visible list can change
        // while polling runs.
        final VibeDownloadItem item = filteredBooks.get(position);
        final VibeShelfBook book = item.getShelfBook();

        final VSmartDownloadAPI api = new VSmartDownloadAPI(mContext, mProfile);
        book.setDownloadStatus(VibeShelfBook.Status.PREPARING);
        notifyDataSetChanged();

        // poll the server every second until the download link is ready
        Thread t = new Thread () {
            public void run () {
                boolean isTaskStillRunning = true;
                while (isTaskStillRunning) {
                    try {
                        String status = api.requestDownload(book.getSKU(), book.isPDF());
                        Log.d(TAG, "***** preparing... "+status);
                        if (status.equalsIgnoreCase("completed")) {
                            // Stores the pass key that the PDF password is later derived from, and
                            // finds the item's current position when the link is ready.
                            book.setPassKey(api.getPassKey());
                            // Looks up the item's current index at completion, so a filter change
                            // during polling still sends the right index to the service. If the
                            // item is gone, the throw takes the failure path below.
                            int index = filteredBooks.indexOf(item);
                            if (index == -1) {
                                throw new IllegalStateException("Book is no longer listed");
                            }
                            startDownload(index, api.getLink());
                            isTaskStillRunning = false;
                        } else {
                            // One-second pause between polls; the loop continues until completion
                            // or an exception.
                            Thread.sleep(1000);
                        }
                    } catch (Exception e){
                        Log.d(TAG, "***** Error in requestDownload thread *****");
                        e.printStackTrace();
                        book.setDownloadStatus(VibeShelfBook.Status.DOWNLOAD_FAILED);
                        book.setErrorCode("Server error");
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.status_download_failed));
                        isTaskStillRunning = false;
                    }
                }
            }
        };
        t.start();
    }
    
    /**
     * Builds the service intent for one download. The index is a position in filteredBooks, and
     * the messenger wraps mProgressHandler so the service can report progress back.
     */
    private void startDownload(int position, String url) {
        String name1 = "";
        String name2 = "";
        final VibeShelfBook book = filteredBooks.get(position).getShelfBook();
        // Strips the extension from the file name, so "physics.pdf" becomes "physics". Only that
        // value is used for PDFs; other books are named from the DRM user id and book UUID, for
        // example "<userId>_<uuid>".
        name1 = book.getFileName().replace(book.isPDF()?".pdf":".vibe","");
        VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
        if (book.isPDF())
            name2 = name1;
        else
            name2 = profile.getDRMUserID() + "_" + book.getBookUUID();
        Log.d(TAG,"--- name1: "+name1);
        Log.d(TAG,"--- name2: "+name2);
        Log.d(TAG,"--- title: "+book.getTitle());
        Intent intent = new Intent(mActivity, VibeDownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("index", position);
        intent.putExtra("title", book.getTitle());
        intent.putExtra("filename", name2);
        intent.putExtra("uname", mProfile.getUName());
        intent.putExtra("messenger", new Messenger(mProgressHandler));
        intent.putExtra("isPDF", book.isPDF());

        Log.d(TAG,"---  url: "+url);
        Log.d(TAG,"--- name: "+name2);
        mActivity.startService(intent);
    }

	/**
	 * Saves a cover image in the background. The arguments are URL, file name and output
	 * directory, in that order. It returns true when the file already exists or was written, and
	 * false if the download throws.
	 */
	private class DownloadCoverTask extends AsyncTask<String, Void, Boolean> {
	    @Override
	    protected Boolean doInBackground(String... data) {
	    	
	        try {
	        	File bookCoverFile = new File(data[2], data[1]);
	        	
	        	// Rechecks existence here because several binds of the same row can queue this
	        	// task before the first one finishes.
	        	if (!bookCoverFile.exists()) {
	        		VibeDownloader.downloadAndWriteFile(data[0], data[1], data[2]);
	        	}
	        	
	        	return true;
	        	
	        } catch (Exception e) {
	        	Log.d(TAG, "********** ERROR @ DownloadCoverTask **********");
	            e.printStackTrace();
	        }

	        return false;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	    }

	}

    /**
     * Reuses the detail layout as a delete confirmation. Confirming deletes the database row for
     * the current user, then for PDFs the reader repository entry, then the book file in both
     * possible folders. Finally it removes the item from both lists and redraws.
     */
    private void showBookDeletelDialog(final int position) {

        final VibeDownloadItem item = filteredBooks.get(position);
        final VibeShelfBook book = item.getShelfBook();

        LayoutInflater inflat = mActivity.getLayoutInflater();
        View dialogView = inflat.inflate(R.layout.book_detail, null);
        final View layouter = dialogView.findViewById(R.id.scrollLayout);
        ImageView imgBookCover = (ImageView) layouter.findViewById(R.id.imgBookCover);

        String imgBookCoverFile = book.getFileName() + ".png";
        String imgBookCoverPathName = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY + "/" + imgBookCoverFile;

        File bookCoverFile = new File(imgBookCoverPathName);
        if (bookCoverFile.exists()) {
            mLruCache.loadBitmap(imgBookCoverFile, imgBookCover, imgBookCoverPathName);
        } else {
            imgBookCover.setBackgroundResource(R.drawable.book_blank);
        }

        final TextView txtBookTitle = (TextView) layouter.findViewById(R.id.txtBookTitle);
        final TextView txtBookAuthor = (TextView) layouter.findViewById(R.id.txtBookAuthor);
        TextView txtFileSize = (TextView) layouter.findViewById(R.id.txtFileSize);
        TextView txtDateLastRead = (TextView) layouter.findViewById(R.id.txtDateLastRead);
        TextView txtDateAdded = (TextView) layouter.findViewById(R.id.txtDateAdded);

        txtDateLastRead.setVisibility(View.GONE);
        txtDateAdded.setVisibility(View.GONE);
        txtBookAuthor.setVisibility(View.GONE);

        txtBookTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));
        txtFileSize.setTypeface(VibeFont.getNormalTypeFace(mContext));

        final Button readButton = (Button) dialogView.findViewById(R.id.btnRead);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);

        readButton.setTypeface(VibeFont.getNormalTypeFace(mContext));
        cancelButton.setTypeface(VibeFont.getNormalTypeFace(mContext));
        cancelButton.setText(mContext.getString(R.string.button_cancel));
        readButton.setText(mContext.getString(R.string.button_delete));

        txtBookTitle.setText("Are you sure you want to delete this book?");
        txtBookTitle.setTextColor(mContext.getResources().getColor(R.color.color_red));

        txtFileSize.setText(mContext.getString(R.string.title_file_size) + " " + book.getFormattedFileSize());


        final TextView lblDialogLabel = (TextView) dialogView.findViewById(R.id.dialog_label);
        lblDialogLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
        lblDialogLabel.setText(mContext.getString(R.string.title_delete_book));

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        readButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibeReaderDB.openDatabase();
                // The profile's user id must parse as an int; a non-numeric id throws
                // NumberFormatException before anything is deleted.
                VibeShelfBookDB.deleteShelfBook(book,Integer.parseInt(mProfile.getUserID()));
                VibeReaderDB.closeDatabase();

                if(book.isPDF()){
                    // The repository entry is keyed by the same path rule used when opening a PDF:
                    // the hidden per-user folder if the file is there, else the reader directory.
                    String pdfFilePath = VibeConstants.VIBE_READER_DIRECTORY + "/." + new VibeVSmartProfile(mContext).getUName() + "/" + book.getFileName();
                    if(!(new File(pdfFilePath)).exists())
                        pdfFilePath = VibeConstants.VIBE_READER_DIRECTORY + "/" + book.getFileName();

                    PdfReaderRepository mRepos = PdfReaderRepository.getInstance(mContext);
                    mRepos.deleteBook(mProfile.getUName(), pdfFilePath);
                    mRepos.clear();
                }

                // Both file locations are checked and deleted independently, so a copy in either
                // folder is removed.
                File file = new File(VibeConstants.VIBE_READER_DIRECTORY + "/" + book.getFileName());
                if (file.exists()) {
                    VibeFileUtility.deleteFile(file);
                }
                file = new File(VibeConstants.VIBE_READER_DIRECTORY + "/."+mProfile.getUName() + "/" + book.getFileName());
                if (file.exists()) {
                    VibeFileUtility.deleteFile(file);
                }

                // The item is removed from the full and visible lists so the deletion survives a
                // later refilter or clearing of the filter.
                mBooks.remove(item);
                filteredBooks.remove(item);
                notifyDataSetChanged();

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


        if (book.isServerBook()) {
            txtDateLastRead.setVisibility(View.GONE);
            txtDateAdded.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the visible list from mBooks by case-insensitive substring match on the title. The
     * list is always cleared first, so a filter of one or two characters leaves the grid empty.
     * For example, "phy" matches "Physics 1", but "ph" shows nothing.
     */
    public void filter(){
    	filteredBooks.clear();
    	if(filterStr != null && filterStr.length() > 2 && mBooks!= null && mBooks.size() >0){
    		for(int i = 0; i < mBooks.size(); i++){
    			if(mBooks.get(i).getShelfBook().getTitle().toLowerCase().contains(filterStr.toLowerCase())){
                    Log.d(TAG,"Filter Matches");
                    filteredBooks.add(mBooks.get(i));
                }
            }
    	}
    }

    /**
     * Finds every visible item whose title matches, ignoring case, and updates it when the two
     * progress values differ. Below 100 it marks the book DOWNLOADING and shows the percent; at
     * 100 it shows the verifying text and leaves the status unchanged. Each update calls
     * notifyDataSetChanged.
     */
    public void updateDownloadItem (String status, String title, int previousProgress, int currentProgress) {
        if (filteredBooks != null && filteredBooks.size() > 0) {
            for (int i=0; i < filteredBooks.size(); i++) {
                if (filteredBooks.get(i).getShelfBook().getTitle().equalsIgnoreCase(title)) {
                        VibeShelfBook book = filteredBooks.get(i).getShelfBook();
                        VibeTextProgressBar download_progress_bar = filteredBooks.get(i).getProgressBar();
                        TextView download_textView = filteredBooks.get(i).getDownloadTextView();
                        if(previousProgress != currentProgress){
                            previousProgress = currentProgress;
                            download_progress_bar.setVisibility(View.VISIBLE);
                            download_textView.setVisibility(View.VISIBLE);
                            if (currentProgress < 100) {
                                book.setDownloadStatus(VibeShelfBook.Status.DOWNLOADING);
                                download_textView.setText(R.string.status_downloading);
                                book.setProgress(currentProgress);
                                download_progress_bar.setProgress(currentProgress);
                                download_progress_bar.setText(currentProgress + " %");
                                notifyDataSetChanged();
                            } else {
                                book.setProgress(100);
                                download_progress_bar.setText(100 + " %");
                                download_textView.setText(R.string.status_verifying_file);
                                notifyDataSetChanged();
                            }
                        }
                }
            }
        }
    }

    /**
     * Marks the first visible title match as failed and shows its error. It then does the same
     * state update on the first match in the full list, so the failure also holds for books hidden
     * by the current filter.
     */
    public void updateDownloadItemFailed (String title, String errorCode, String errorMsg) {
        if (filteredBooks != null && filteredBooks.size() > 0) {
            for (int i=0; i < filteredBooks.size(); i++) {
                if (filteredBooks.get(i).getShelfBook().getTitle().equalsIgnoreCase(title)) {
                    VibeShelfBook book = filteredBooks.get(i).getShelfBook();

                    VibeTextProgressBar download_progress_bar = filteredBooks.get(i).getProgressBar();
                    TextView download_textView = filteredBooks.get(i).getDownloadTextView();

                    book.setErrorCode(errorCode);
                    book.setErrorMsg(errorMsg);
                    book.setDownloadStatus(VibeShelfBook.Status.DOWNLOAD_FAILED);
                    download_progress_bar.setProgress(0);
                    download_progress_bar.setVisibility(View.GONE);
                    download_textView.setVisibility(View.VISIBLE);
                    download_textView.setText(R.string.status_download_failed_unknown);
                    // The specific error text is used only when both the code and the message are
                    // present; otherwise the generic failure string stays.
                    if(book.getErrorCode() != null && book.getErrorMsg() != null){
                        download_textView.setText("Download failed. Error " + book.getErrorCode() + ".\nPlease try again.");
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        }
        if (mBooks != null && mBooks.size() > 0) {
            for (int i=0; i < mBooks.size(); i++) {
                if (mBooks.get(i).getShelfBook().getTitle().equalsIgnoreCase(title)) {
                    VibeShelfBook book = mBooks.get(i).getShelfBook();
                    book.setErrorCode(errorCode);
                    book.setErrorMsg(errorMsg);
                    book.setDownloadStatus(VibeShelfBook.Status.DOWNLOAD_FAILED);
                    break;
                }
            }
        }
    }

    /**
     * Marks the first matching visible item DOWNLOADED and hides its widgets. It then sets the
     * same status on the first match in the full list, so the state survives a filter change.
     */
    public void updateDownloadItemSuccess(String title){
        if (filteredBooks != null && filteredBooks.size() > 0) {
            for (int i=0; i < filteredBooks.size(); i++) {
                if (filteredBooks.get(i).getShelfBook().getTitle().equalsIgnoreCase(title)) {
                    VibeShelfBook book = filteredBooks.get(i).getShelfBook();
                    VibeTextProgressBar download_progress_bar = filteredBooks.get(i).getProgressBar();
                    TextView download_textView = filteredBooks.get(i).getDownloadTextView();
                    book.setDownloadStatus(VibeShelfBook.Status.DOWNLOADED);
                    download_progress_bar.setVisibility(View.GONE);
                    download_textView.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
        if (mBooks != null && mBooks.size() > 0) {
            for (int i=0; i < mBooks.size(); i++) {
                if (mBooks.get(i).getShelfBook().getTitle().equalsIgnoreCase(title)) {
                    mBooks.get(i).getShelfBook().setDownloadStatus(VibeShelfBook.Status.DOWNLOADED);
                    break;
                }
            }
        }
    }

    /**
     * Returns the shelf book for the first case-insensitive title match in the full list, or null
     * if none matches or the list is empty.
     */
    public VibeShelfBook getBookData(String title){

        int position = -1;
        if (mBooks != null && mBooks.size() > 0) {
            for (int i=0; i < mBooks.size(); i++) {
                if (mBooks.get(i).getShelfBook().getTitle().equalsIgnoreCase(title)) {
                    position = i;
                    break;
                }
            }
        }
        if(position != -1)
            return mBooks.get(position).getShelfBook();
        else
            return null;
    }

    /**
     * Stores the new search text and rebuilds the visible list right away; callers still need
     * notifyDataSetChanged to redraw.
     */
    public void setFilter(String str){
        this.filterStr = str;
        filter();
    }
    /**
     * Clears the search text and then copies the full list back into the visible one through
     * setBooks.
     */
    public void deleteFilter(){
        this.filterStr = "";
        setBooks(mBooks);
    }

    /**
     * Returns the full list itself, not a copy, so changes the caller makes show up here.
     */
    public ArrayList<VibeDownloadItem> getBooks() {
        return mBooks;
    }
    
}
