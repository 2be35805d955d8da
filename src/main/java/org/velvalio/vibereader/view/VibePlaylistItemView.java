/*
 * Renders one playlist entry as a row. setPlaylistItem binds the row's views, clears them, and
 * fills in the title, description, size, download status and sharing label, then picks an icon and
 * MIME type from the file name. Whether the file already exists under the user's playlist
 * directory decides the rest: tapping the icon opens a downloaded file with an ACTION_VIEW intent,
 * and otherwise opens the same popup menu as the menu button. The menu offers download when the
 * file is absent, and edit and delete when the profile's user id equals the entry's user id.
 * Downloads report progress into the row's progress bar, and edits, confirmed deletes and finished
 * downloads go to the listener given at construction.
 */
package org.velvalio.vibereader.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeVsmartPlaylistModel;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

import symevia.helper.filedownloadr.FileDownload;
import symevia.helper.filedownloadr.IFileDownloader;

/**
 * The view for playlist item
 */
public class VibePlaylistItemView extends LinearLayout {

	/**
	 * Callbacks to the owning screen. Edit is sent straight from the menu, delete only after the
	 * confirmation dialog's Yes button, and onDownloadFinished after every download, whether or
	 * not it failed.
	 */
	public interface onEditPlaylistClickListener {
		void onEditPlaylistClicked(VibeVsmartPlaylistModel item);
		void onDownloadFinished();
		void onDeletePlaylistClicked(VibeVsmartPlaylistModel item);
	}

	/**
	 * Action ids given to the menu items and matched in the item click switch, so each must stay
	 * distinct.
	 */
	private final static int PLAYLIST_MENU_ITEM_DOWNLOAD = 100;
	private final static int PLAYLIST_MENU_ITEM_EDIT = 102;
	private final static int PLAYLIST_MENU_ITEM_DELETE = 103;

	/**
	 * Root returned by inflating the row layout into this view; the row's child views are looked
	 * up through it.
	 */
	private View view;
	private Context mContext;
	private ImageView mImgFileExt;

	private VibePlaylistItemView.onEditPlaylistClickListener mEditListener;
	private VibeVsmartPlaylistModel mPlayListItem;
	private VibeVSmartProfile mProfile;

	private TextView mTvFilename, mTvDescription, mTvDate, mTvStatus, mTvShared;
	private VibeTextProgressBar mProgDl;
	private Button mBtnMenu;
	public QuickAction mMenuQuickAction;
	/**
	 * MIME type for the ACTION_VIEW intent, set in setImageIcon for every file type, initially "".
	 */
	private String mFileType = "";
	/**
	 * Shared handler for the menu button. It builds a fresh menu on each tap, so the items match
	 * the file's download state at that moment.
	 */
	private OnClickListener onMenuClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
            setupMenuQuickAction(v);
		}
	};
	private String mUsername = "";

	public VibePlaylistItemView(Context context, String username,
                                onEditPlaylistClickListener listener) {
		super(context);
		// Passing this as the root attaches the inflated row as children of this layout, so the
		// call returns this view itself.
		view = LayoutInflater.from(context).inflate(
				R.layout.playlist_row_item, this);
		mContext = context;
		mUsername = username;
		mEditListener = listener;
		mProfile = new VibeVSmartProfile(context);
	}

	/**
	 * Must run before any tap reaches the row, since the menu, download and icon handlers all read
	 * mPlayListItem. Views are cleared before rendering because renderOnView only ever makes the
	 * menu button and shared label visible and only sets the status when the file exists, so a
	 * second call would otherwise keep the previous entry's state.
	 */
	public void setPlaylistItem(VibeVsmartPlaylistModel playlist) {

		mPlayListItem = playlist;
		
		mImgFileExt	= (ImageView) view.findViewById(R.id.imgFileType);
		mTvFilename	= (TextView) view.findViewById(R.id.tv_FileName);
		mTvDescription = (TextView) view.findViewById(R.id.tv_description);
		mTvDate		= (TextView) view.findViewById(R.id.tv_date);
		mTvStatus	= (TextView) view.findViewById(R.id.tv_status);
		mTvShared	= (TextView) view.findViewById(R.id.tv_shared);
		
		mProgDl		= (VibeTextProgressBar) view.findViewById(R.id.progressPlaylistDownload);
		mBtnMenu	= (Button) view.findViewById(R.id.btn_menu);
		mBtnMenu.setOnClickListener(onMenuClicked);
		clearView();
		renderOnView(playlist);
	}
	
	/**
	 * 	Clear list view. 
	 */
	private void clearView() {
		// Hiding the progress bar here keeps it out of sight until a download calls showProgress.
		hideProgress();
		
		mImgFileExt.setImageBitmap(null);
		mTvFilename.setText("");
		mTvDescription.setText("");
		mTvDate.setText("");
		mTvStatus.setText("");
		mTvShared.setText("Shared");
		
		mBtnMenu.setVisibility(View.GONE);
		mTvShared.setVisibility(View.GONE);
	}
	
	/**
	 * Render data in view.
	 * 
	 * @param entry The playlist entry object.
	 */
	private void renderOnView(VibeVsmartPlaylistModel entry) {

		// isDL is true when the file is not yet on disk. The owner test needs the profile's user
		// id to parse as a decimal integer; otherwise parseInt throws NumberFormatException.
		boolean isDL = !isDownloaded(entry.getFileName());
		boolean isOwner = (entry.getUserId() == Integer.parseInt(mProfile.getUserID())) ? true:false;

		// The menu button appears when there is something to offer: a download for an absent file,
		// or edit and delete for the owner. A downloaded file that belongs to another user gets no
		// button.
		if(isDL || isOwner)
			mBtnMenu.setVisibility(View.VISIBLE);
		
		if(!isOwner)
			mTvShared.setVisibility(View.VISIBLE);
		
		mTvFilename.setText(entry.getTitle());
		mTvDescription.setText(entry.getDescription());
		
		// The date view receives the file size in SI units; for example, 1536000 bytes shows as
		// 1.5 MB.
		mTvDate.setText(humanReadableByteCount(entry.getFileSize(), true));

		// When the file is absent, the status keeps the empty text set by clearView.
		if(isDownloaded(entry.getFileName())) {
			mTvStatus.setTextColor(Color.parseColor("#6666ff"));
			mTvStatus.setText(mContext.getString(R.string.label_playlist_downloaded));
		}


		
		// Adust width if the screen is landscape or portrait   	    
		if(!entry.getSharedTo().isEmpty()) {

			// A non-empty sharedTo value takes precedence over the owner check, so even an owned
			// entry gets a "Shared to" label. The label is capped at 40% of the screen width in
			// portrait and 60% otherwise; for example, 432 px on a portrait screen 1080 px wide.
			double width	= 0.6;
			int x			= VibeGUIUtility.getScreenWidth(getContext());
			
			if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				width = 0.4;
			
			mTvShared.setMaxWidth((int) (x * width));
			mTvShared.setVisibility(View.VISIBLE);
		    mTvShared.setText(Html.fromHtml("<b>Shared to </b>" + entry.getSharedTo()));
			
		} else if(entry.getUserId() != Integer.parseInt(mProfile.getUserID())) {

			// Reached only for another user's entry with an empty sharedTo. The same width cap
			// applies, and the label names the entry's owner.
			double width	= 0.6;
			int x			= VibeGUIUtility.getScreenWidth(getContext());

			if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				width = 0.4;

			mTvShared.setMaxWidth((int) (x * width));
			mTvShared.setVisibility(View.VISIBLE);
		    mTvShared.setText(Html.fromHtml("<b>Shared by </b>" + entry.getFirstName() + " " + entry.getLastName()));
		}

		// Runs last, so mFileType is set before the icon can be tapped.
		setImageIcon(entry.getFileName());
	}
	
	private void setImageIcon(final String fileName) {

		switch (VibeFileManager.getFileType(fileName)) {

		case JPG:
			mImgFileExt.setBackgroundResource(R.drawable.ic_jpg);
			mFileType = "image/*";
            break;
		case PNG:
			mImgFileExt.setBackgroundResource(R.drawable.ic_png);
			mFileType = "image/*";
            break;
		case GIF:
			mImgFileExt.setBackgroundResource(R.drawable.ic_gif);
			mFileType = "image/*";
            break;
		case TIFF:
			mImgFileExt.setBackgroundResource(R.drawable.ic_tiff);
			mFileType = "image/*";
            break;
		case MP3:
			mImgFileExt.setBackgroundResource(R.drawable.ic_mp3);
			mFileType = "audio/mpeg";
			break;
		case MP4:
			mImgFileExt.setBackgroundResource(R.drawable.ic_mp4);
			mFileType = "video/*";
            break;
		case DOC:
			mImgFileExt.setBackgroundResource(R.drawable.ic_doc);
			mFileType = "application/msword";
            break;
		case DOCX:
			mImgFileExt.setBackgroundResource(R.drawable.ic_docx);
			mFileType = "application/msword";
            break;
		case RTF:
			mImgFileExt.setBackgroundResource(R.drawable.ic_rtf);
			mFileType = "application/rtf";
            break;
		case TXT:
			mImgFileExt.setBackgroundResource(R.drawable.ic_txt);
			mFileType = "text/plain";
            break;
		case XLS:
			mImgFileExt.setBackgroundResource(R.drawable.ic_xls);
			mFileType = "application/vnd.ms-excel";
            break;
		case XLSX:
			mImgFileExt.setBackgroundResource(R.drawable.ic_xlsx);
			mFileType = "application/vnd.ms-excel";
            break;
		case PPT:
			mImgFileExt.setBackgroundResource(R.drawable.ic_ppt);
			mFileType = "application/vnd.ms-powerpoint";
            break;
		case PPTX:
			mImgFileExt.setBackgroundResource(R.drawable.ic_pptx);
			mFileType = "application/vnd.ms-powerpoint";
            break;
		case XML:
			mImgFileExt.setBackgroundResource(R.drawable.ic_xml);
			mFileType = "text/xml";
			break;
		case HTML:
			mImgFileExt.setBackgroundResource(R.drawable.ic_html);
			mFileType = "text/html";
            break;
		case PDF:
			mImgFileExt.setBackgroundResource(R.drawable.ic_pdf2);
			mFileType = "application/pdf";
			break;
		default:
			mImgFileExt.setBackgroundResource(R.drawable.ic_file);
			mFileType = "*/*";
			break;
		}

		// The listener is replaced on every call and reads mFileType at tap time, so it uses the
		// type from the latest setImageIcon call. A downloaded file is opened by its path under
		// the user's playlist directory; otherwise the tap opens the menu anchored on the icon.
		mImgFileExt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(isDownloaded(fileName)) {

					Uri path = Uri.fromFile(new File(
							VibeConstants.VSMART_PLAYLIST_DIRECTORY
									+ "/" + mUsername + "/" + fileName));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setDataAndType(path, mFileType);
					// startActivity throws ActivityNotFoundException when no installed app handles
					// the MIME type; catching it leaves the tap with no effect.
					try {
						mContext.startActivity(intent);
					} catch(ActivityNotFoundException ex) {

					}

				} else {
					setupMenuQuickAction(v);
				}
			}
		});
	}
	
	/* Show progress message */
	private void showProgress() {
		// Resets the bar to 0 of 100 before showing it, matching the percentage values that
		// onDownloadProgress passes in.
		mProgDl.setIndeterminate(false);
		mProgDl.setMax(100);
		mProgDl.setProgress(0);
		mProgDl.setVisibility(View.VISIBLE);
	}

	/* Hide progress message */
	private void hideProgress() {
		mProgDl.setVisibility(View.GONE);
		mProgDl.setMax(100);
		mProgDl.setProgress(0);
	}

	/**
	 * Create menu for playlist item row.
	 * 
	 * @param anchor The anchor view of popup window.
	 */
	private void setupMenuQuickAction(View anchor) {
		
		// The items are rebuilt on each call. The download item is added only while the file is
		// absent, and edit and delete only when the profile's user id matches the entry's.
		ActionItem downloadItem	= new ActionItem(PLAYLIST_MENU_ITEM_DOWNLOAD, mContext.getString(R.string.button_download));
		ActionItem editItem		= new ActionItem(PLAYLIST_MENU_ITEM_EDIT, mContext.getString(R.string.button_edit));
		ActionItem deleteItem	= new ActionItem(PLAYLIST_MENU_ITEM_DELETE, mContext.getString(R.string.button_delete));
		
		downloadItem.setSticky(false);
		editItem.setSticky(false);
		deleteItem.setSticky(false);

		mMenuQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
		
		if(!isDownloaded(mPlayListItem.getFileName()))
			mMenuQuickAction.addActionItem(downloadItem, R.layout.action_item_vertical_3);
		
		if(mPlayListItem.getUserId() == Integer.parseInt(mProfile.getUserID())) {
			mMenuQuickAction.addActionItem(editItem, R.layout.action_item_vertical_3);
			mMenuQuickAction.addActionItem(deleteItem, R.layout.action_item_vertical_3);
		}
		mMenuQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, final int actionId) {
				
				switch(actionId) {

				case PLAYLIST_MENU_ITEM_DOWNLOAD:
					// A file name that resolves outside the user's playlist directory yields null,
					// and the download is refused with a toast.
					if (getPlaylistFile(mPlayListItem.getFileName()) == null) {
						Toast.makeText(mContext, "Download error: invalid file name", Toast.LENGTH_LONG).show();
						break;
					}
					// The link is built from the API base URL and the entry's uuid. The
					// destination is the same path that isDownloaded later checks, so a completed
					// download flips the row to downloaded.
					String dlLink 		= VibeConstants.getFileDLlink(VibeConstants.getAPIBaseURL(mContext), mPlayListItem.getUuid());
					String destination	= VibeConstants.VSMART_PLAYLIST_DIRECTORY + "/" + mUsername + "/" + mPlayListItem.getFileName(); 

					Log.d("TEST", "DOWNLOAD LINK: " + dlLink);
					Log.d("TEST", "FILE DESTINATION: " + destination);
					downloadFile(dlLink, destination);
					break;
				case PLAYLIST_MENU_ITEM_EDIT:
					updateMeta(mPlayListItem);
					break;
				case PLAYLIST_MENU_ITEM_DELETE:

					// A new dialog is created on each choice, and delete reaches the listener only
					// through its Yes button.
					final VibeDialog dlg = new VibeDialog(mContext);

					dlg.setTitleText("Delete " + mPlayListItem.getTitle());
					dlg.setMessageText("Are you sure do you want to delete " + mPlayListItem.getTitle() + "?");
					dlg.setCancelable(true);
					dlg.setPositiveBtn("Yes", new OnClickListener() {

						@Override
						public void onClick(View v) {

							deleteItem(mPlayListItem);
							dlg.dismiss();
						}
					});
					dlg.setNegativeBtn("Cancel", new OnClickListener() {

						@Override
						public void onClick(View v) {

							dlg.dismiss();
						}
					});
					if (!dlg.isShowing()) {

						dlg.show();
					}
					break;
				}
			}
		});
		mMenuQuickAction.show(anchor);
	}
	
	private void updateMeta(VibeVsmartPlaylistModel item) {
		
		mEditListener.onEditPlaylistClicked(item);
	}
	
	private void deleteItem(VibeVsmartPlaylistModel item) {
		
		mEditListener.onDeletePlaylistClicked(item);
	}
	
	/**
	 * Check if file is already downloaded
	 * @param fileName Filename of item
	 * @return Determined flag value. True - exists and otherwise.
	 */
	private boolean isDownloaded(String fileName) {
		
        // A null from getPlaylistFile counts as not downloaded, so a name that resolves outside
        // the directory never shows as downloaded.
        File checkFile = getPlaylistFile(fileName);
        
        if(checkFile != null && checkFile.exists()) {
        	
    	    return true;
        }
      
        return false;
	}
	
	/**
	 * Resolves a playlist file inside the user's playlist directory.
	 * @param fileName Filename of item
	 * @return The file, or null if the name resolves outside the directory.
	 */
	private File getPlaylistFile(String fileName) {
		// The file's canonical path must start with the base path plus a separator. A name like
		// ../other/x.pdf resolves above the base and returns null, and the added separator stops a
		// sibling folder whose name merely begins with the username from matching. An IOException
		// while resolving also returns null.
		File baseDir = new File(VibeConstants.VSMART_PLAYLIST_DIRECTORY + "/" + mUsername);
		File file = new File(baseDir, fileName);
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
		}
		return null;
	}
	
	/**
	 * File size helper function.
	 * @param bytes File size to translate to readable
	 * @param si Toggle for SI units (1000) instead of binary units (1024)
	 * @return Readable formatted file size
	 */
	private String humanReadableByteCount(long bytes, boolean si) {
	    // exp takes the unit power from the logarithm. With si, 1536000 bytes gives a log ratio of
	    // about 2.06, so exp is 2, the prefix is M, and 1536000 / 1000^2 prints as 1.5 MB. In
	    // binary units, 1536 bytes gives exp 1 and prints as 1.5 KiB. Sizes below one unit print
	    // as plain bytes.
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
	/**
	 * Method that helps to download file in onClick event.
	 * @param url URL of the file.
	 * @param destination Destination URL or path.
	 */
	private void downloadFile(String url, String destination) {

		// The start, progress and end callbacks update this row's views. After every download,
		// success or error, the listener is told once the bar is hidden.
		new FileDownload(mContext).executeDownload(url, destination, new IFileDownloader() {

			@Override
			public void onErrorDownload(Exception e) {

				Log.d("TEST", String.valueOf(e.getMessage()));
			}

			@Override
			public void onDownloadProgress(int progress) {

				// Update progress here
				mProgDl.setIndeterminate(false);
				mProgDl.setMax(100);
				mProgDl.setProgress(progress);
				mProgDl.setText(progress + "%");
			}

			@Override
			public void onBeforeDownload() {

				showProgress();
			}

			@Override
			public void onAfterDownload(String err) {

				// err is null on success. Otherwise the status shows a failure message and a toast
				// gives the error text.
				hideProgress();
				mTvStatus.setTextColor(Color.parseColor("#6666ff"));

				if(err != null) {
					mTvStatus.setText(mContext.getString(R.string.msg_upload_failed));
					Toast.makeText(mContext, "Download error: " + err, Toast.LENGTH_LONG).show();
				} else {
					mTvStatus.setText(mContext.getString(R.string.label_playlist_downloaded));
				}
				mEditListener.onDownloadFinished();
			}
		});
	}
}
