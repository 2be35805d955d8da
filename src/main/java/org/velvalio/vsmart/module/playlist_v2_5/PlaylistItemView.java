/*
 * Shows one playlist entry as a list row with its title, description, size, creator and date,
 * sharing label and a file-type icon, and offers download, edit and delete through a popup menu.
 * Call setPlaylistItem after construction: it looks up the child views, wires the click handlers,
 * resets the row with clearView and then fills it with renderOnView. Whether an item counts as
 * downloaded depends only on whether a file with its name exists in the username's folder under
 * the playlist directory. That check decides the status text, the menu entries and whether a tap
 * on the icon opens the file or shows the menu. Downloads report progress and a final status to
 * the row, but these updates are skipped once the row has been rebound to another item; edit,
 * delete, share and finished downloads are handed to the onMenuItemListener.
 */
package org.velvalio.vsmart.module.playlist_v2_5;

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
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeTextProgressBar;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

import symevia.helper.filedownloadr.FileDownload;
import symevia.helper.filedownloadr.IFileDownloader;

public class PlaylistItemView extends LinearLayout
{

	/**
	 * Holds what inflate returns. Because the layout is inflated with this as its parent, that is
	 * this view itself, so every child lookup searches this row.
	 */
	private View 		view;
	private Context 	mContext;
	private TextView 	mTvFilename, mTvStatus, mTvShared, mTvCreatorAndDate;
    private TextView    mTvDate;
	private TextView 	mTvDescription;
    private Button      mBtnMenu;
    private ImageView	mImgFileExt;
    private VibeTextProgressBar mProgDl;

    private VibeVSmartProfile mProfile;

    private PlaylistItem mPlayListItem;
	
    private onMenuItemListener mEditListener;
    public QuickAction 	mMenuQuickAction;

    /**
     * These ids go into the ActionItems and come back as actionId in onItemClick, so they must
     * stay distinct. As final fields set to constants, they are allowed as case labels there.
     */
    private final int PLAYLIST_MENU_ITEM_DOWNLOAD 		= 100;
    private final int PLAYLIST_MENU_ITEM_EDIT 			= 102;
    private final int PLAYLIST_MENU_ITEM_DELETE 		= 103;
    
    /**
     * Names the per-user subfolder where downloads are saved and later looked for.
     */
    private String mUsername 	= "";
    /**
     * Empty until setImageIcon runs for the current item; the icon's tap handler reads it as the
     * MIME type for the view intent.
     */
    private String mFileType 	= "";

	/**
	 * Only inflates the layout and stores its arguments. The child views stay null until
	 * setPlaylistItem looks them up. The listener is later called without a null check, so it must
	 * not be null.
	 */
	public PlaylistItemView(Context context,String username,onMenuItemListener listener)
	{
		super(context);
		
		view = LayoutInflater.from(context).inflate(R.layout.playlist_row_item, this);

		this.mContext 		= context; 
		this.mUsername		= username; 
		this.mEditListener 	= listener;

        mProfile = new VibeVSmartProfile(context);
	}

	/**
	 * Looks up the views and registers listeners again on every call, so a reused row reports and
	 * shows whatever item it was given last.
	 */
	public void setPlaylistItem(final PlaylistItem playlist)
	{

        mPlayListItem 			= playlist;

       	mImgFileExt 			= (ImageView) view.findViewById(R.id.imgFileType);
    	mTvFilename 	    	= (TextView) view.findViewById(R.id.tv_FileName);
    	mTvDescription 			= (TextView) view.findViewById(R.id.tv_description);
    	mTvDate 				= (TextView) view.findViewById(R.id.tv_date);
    	mTvStatus 				= (TextView) view.findViewById(R.id.tv_status);
        mTvShared              = (TextView) view.findViewById(R.id.tv_shared);

        // The handler captures this call's item, and registering again replaces the previous
        // handler.
        mTvShared.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditListener.onShareToClicked(playlist);
            }
        });

        mTvCreatorAndDate       = (TextView) view.findViewById(R.id.tv_creator_and_date);
       	mProgDl 	        	= (VibeTextProgressBar) view.findViewById(R.id.progressPlaylistDownload);

       	mBtnMenu           = (Button) view.findViewById(R.id.btn_menu);
        mBtnMenu.setOnClickListener(onMenuClicked);

    	// Resetting first matters because renderOnView leaves some fields alone. The status text,
    	// for example, is set only when the file exists, so without this a recycled row could keep
    	// "downloaded" from an earlier item.
    	clearView();
    	renderOnView(playlist);
	}
	
	/**
	 * INVISIBLE keeps the menu button's space in the layout, while GONE removes the sharing label
	 * entirely. renderOnView turns either back on when needed.
	 */
	private void clearView()
	{
		hideProgress();
        
       	mImgFileExt.setImageBitmap(null);
        mTvFilename.setText("");
	    mTvDescription.setText("");
	    mTvDate.setText("");
        mTvStatus.setText("");
        mTvShared.setText("Shared");

        mBtnMenu.setVisibility(View.INVISIBLE);
        mTvShared.setVisibility(View.GONE);
	}
	
	private void renderOnView(PlaylistItem item)
	{
        boolean isDownloadable = !isDownloaded(item.getFileName());
        // The stored user id is parsed as an int for each render. Integer.parseInt throws
        // NumberFormatException if it is not numeric.
        boolean isOwner        = item.getUserId() == Integer.parseInt(mProfile.getUserID());

        // The button appears only when the popup will have at least one entry, matching
        // setupMenuQuickAction. An owner of a downloaded file still gets edit and delete; a
        // non-owner of a downloaded file gets no button.
        if (isDownloadable || isOwner)
        {
            mBtnMenu.setVisibility(View.VISIBLE);
        }

        if (!isOwner) {
            mTvShared.setVisibility(VISIBLE);
        }

		mTvFilename.setText(item.getTitle());
		mTvDescription.setText(item.getDescription());
		// The date view actually shows the size, in binary units: 1536 bytes appears as "1.50
		// KiB".
		mTvDate.setText(humanReadableByteCount(item.getFileSize(), false));

        mTvCreatorAndDate.setText(
                "by "+item.getFirstName()+" "+item.getLastName() + " | "+
                VibeGUIUtility.changeDateFormat(item.getDateCreated(), "MMM dd, yyyy, hh:mm a")
        );

		/**
		 * Check if item is locally available, then update the status
		 * 
		 * */
		if (isDownloaded(item.getFileName()))
		{
			mTvStatus.setTextColor(Color.parseColor("#6666ff"));
			mTvStatus.setText( mContext.getString(R.string.label_playlist_downloaded) );
		}

		// getSharedTo must not be null here. The label's width is capped at 40% of the screen in
		// portrait and 60% otherwise, so 1080 px in portrait gives 432 px.
		if (!item.getSharedTo().isEmpty()){

            int screenWidth = VibeGUIUtility.getScreenWidth(getContext());
            int width;

            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = (int)(screenWidth * .4);
            }
            else{
                width = (int)(screenWidth * .6);
            }

            mTvShared.setMaxWidth(width);

            mTvShared.setVisibility(VISIBLE);
            mTvShared.setText(Html.fromHtml("Shared to <b>"+item.getSharedTo()+"</b>"));
        }
        else
        {
            if (item.getUserId() != Integer.parseInt(mProfile.getUserID())){
                int screenWidth = VibeGUIUtility.getScreenWidth(getContext());
                int width;

                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    width = (int)(screenWidth * .4);
                }
                else{
                    width = (int)(screenWidth * .6);
                }

                mTvShared.setMaxWidth(width);

                mTvShared.setVisibility(GONE);
            }
        }

		// Runs last and also sets mFileType, which the icon's tap handler needs.
		setImageIcon(item.getFileName());
	}

    private void setImageIcon(final String fileName)
    {
        // mFileType is the MIME type used when the icon opens the file. Every case assigns it.
        switch (VibeFileManager.getFileType(fileName)){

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

        // The handler captures this call's fileName and checks for the file at tap time. A file
        // finished downloading after render therefore opens without a rebind.
        mImgFileExt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				//Check if file is downloaded
				if (isDownloaded(fileName))
				{
					// Builds the same path as isDownloaded, so the two must stay in step or a file
					// reported as present would not be the one opened.
					Uri targetUri = Uri.fromFile(new File(
							VibeConstants.VSMART_PLAYLIST_DIRECTORY+"/"+ mUsername+"/"+fileName));
		         
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.setDataAndType(targetUri, mFileType);
			        
			        try
			        {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e){
						Toast.makeText(mContext, "No application found to open this file", Toast.LENGTH_LONG).show();
					}

				} else
				{
					setupMenuQuickAction(v);
				}
			}
        });
    }

    /**
     * Resets the bar to 0 out of 100 before showing it, so a new download never starts from the
     * previous bar value.
     */
    private void showProgress()
    {
        mProgDl.setIndeterminate(false);
        mProgDl.setMax(100);
        mProgDl.setProgress(0);
        mProgDl.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the bar at 0 out of 100 so a later showProgress or progress callback starts from a
     * known state.
     */
    private void hideProgress()
    {
        mProgDl.setVisibility(View.GONE);
        mProgDl.setMax(100);
        mProgDl.setProgress(0);
    }

    /**
     * Builds a new popup on each call and stores it in mMenuQuickAction. Download is offered only
     * while the file is absent, and edit and delete only to the owner. The icon calls this only
     * when the file is absent, so that popup always has the download entry.
     */
    @SuppressWarnings("deprecation")
    private void setupMenuQuickAction(View view)
    {

        ActionItem itemDownload = new ActionItem(PLAYLIST_MENU_ITEM_DOWNLOAD, mContext.getString(R.string.button_download));
        ActionItem itemEdit     = new ActionItem(PLAYLIST_MENU_ITEM_EDIT, mContext.getString(R.string.button_edit));
        ActionItem itemDelete   = new ActionItem(PLAYLIST_MENU_ITEM_DELETE, mContext.getString(R.string.button_delete));
        
        itemDownload.setSticky(false);
        itemEdit.setSticky(false);
        itemDelete.setSticky(false);

        mMenuQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
        
		if (!isDownloaded(mPlayListItem.getFileName()))
		{
			mMenuQuickAction.addActionItem(itemDownload,R.layout.action_item_vertical_3);
		}

        if (mPlayListItem.getUserId() ==  Integer.parseInt(mProfile.getUserID()))
		{
			mMenuQuickAction.addActionItem(itemEdit,R.layout.action_item_vertical_3);
			mMenuQuickAction.addActionItem(itemDelete,R.layout.action_item_vertical_3);
		}

        mMenuQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId)
            {
                switch (actionId)
                {
                case PLAYLIST_MENU_ITEM_DOWNLOAD: // Download
                	
                	// The download link is derived from the API base URL and the item's uuid, not
                	// from its file name.
                	String SERVER = VibeConstants.getFileDLlink(
                    		VibeConstants.getAPIBaseURL(mContext),
                    		mPlayListItem.getUuid()
                    	);

                	File file = new File(
                		VibeConstants.VSMART_PLAYLIST_DIRECTORY + "/"+ mUsername +"/"
            		);
                	
                	// Creates the user folder if it is missing. If mkdirs fails, nothing is
                	// downloaded and only a log line is written.
                	boolean isDirExist = (file.exists())? true :file.mkdirs(); 
                	
                	if (isDirExist)
                	{	                	
	                	String PATH = 
	                		VibeConstants.VSMART_PLAYLIST_DIRECTORY + "/"+ mUsername +"/"+
	                		mPlayListItem.getFileName();
	
	                	// Keeps the destination inside the user folder. A file name like
	                	// "../other/a.pdf" resolves outside "/…/alice/", so it is only logged and
	                	// not downloaded.
	                	if (isInsideDirectory(file, new File(PATH)))
	                	{
		                	Log.d("TEST","DOWNLOAD LINK: "+SERVER);
		                	Log.d("TEST","FILE DESTINATION: "+PATH);
		                	
		                    downloadFile(SERVER,PATH);
	                	}
	                	else {
	                		Log.d("TEST","ERROR: INVALID FILE DESTINATION: "+PATH);
	                	}
                	} 
                	else {
                		Log.d("TEST","ERROR: CANNOT WRITE ON SD CARD");
                	}
                    
                    break;

                case PLAYLIST_MENU_ITEM_EDIT: // Edit
                    updateMeta(mPlayListItem);
                    break;

                case PLAYLIST_MENU_ITEM_DELETE: // Delete
                	deleteItem(mPlayListItem);
                    break;
                }
            }
        });

        mMenuQuickAction.show(view);
    }


    /**
     * Compares canonical paths, which resolve "..", with a trailing separator added to the base.
     * Without that separator, "/p/alice2/x" would wrongly match base "/p/alice". An IOException
     * counts as outside.
     */
    private boolean isInsideDirectory(File dir, File target)
    {
        try
        {
            String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e)
        {
            return false;
        }
    }

    private void updateMeta(PlaylistItem item)
    {
    	mEditListener.onEditPlaylistClicked(item);
    }
    
    private void deleteItem(PlaylistItem item)
    {
    	mEditListener.onDeletePlaylistClicked(item);
    }

    /**
     * A field initializer, so it already exists when setPlaylistItem attaches it to the menu
     * button.
     */
    private View.OnClickListener onMenuClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setupMenuQuickAction(view);
        }
    };
    
    /**
     * Check if file exist locally
     * 
     * */
    private boolean isDownloaded(String filename)
    {
    	// Tests only for existence. For an empty filename the path is the user folder itself,
    	// which counts as downloaded whenever that folder exists.
    	return (new File(
	    		VibeConstants.VSMART_PLAYLIST_DIRECTORY+"/"+
	    		mUsername+"/"+filename)
    		).exists();
    }
    
    /**
     * Format file size into readable formats
     * 
     * */
	private String humanReadableByteCount(long bytes, boolean si)
	{
		// exp is the floor of the log in base unit. For 1536 with 1024, log gives about 1.06, so
		// exp is 1 and the prefix is "Ki", giving "1.50 KiB". Values below unit, including
		// negatives, print as plain bytes ("512 B"). The six prefix letters cover every positive
		// long, which peaks in the exa range.
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		
		return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
	}

    /**
     * Captures the item that started the download. Callbacks compare it by identity with
     * mPlayListItem to tell whether setPlaylistItem has since rebound the row.
     */
    private void downloadFile(String url, String destination)
    {
        FileDownload fd = new FileDownload(mContext);
        final PlaylistItem item = mPlayListItem;

        fd.executeDownload(url, destination, new IFileDownloader()
        {

            @Override
            public void onErrorDownload(Exception e)
            {
                // Only logs the error; neither the row nor the listener is touched in this
                // callback.
                Log.d("TEST",String.valueOf(e.getMessage()));
            }

            @Override
            public void onDownloadProgress(int progress)
            {
                // Ignores progress for a download started by an item this row no longer shows, so
                // another item's bar is left alone.
                if (mPlayListItem != item) return;
                mProgDl.setIndeterminate(false);
                mProgDl.setMax(100);
                mProgDl.setProgress(progress);
                mProgDl.setText(progress + "%");
            }

            @Override
            public void onBeforeDownload()
            {
                showProgress();
            }

            @Override
            public void onAfterDownload(String err)
            {
                // After a rebind, the error toast is still shown and the listener still notified,
                // but this row's views are left to the new item.
                if (mPlayListItem != item)
                {
                    if (err != null)
                        Toast.makeText(mContext, "Download error: " + err, Toast.LENGTH_LONG).show();
                    mEditListener.onDownloadFinished();
                    return;
                }
                hideProgress();

                mTvStatus.setTextColor(Color.parseColor("#6666ff"));

                if (err != null){
                	// update the status to show that file is failed to download
                    mTvStatus.setText(mContext.getString(R.string.msg_upload_failed));
                    Log.d("TEST", "ERROR DOWNLOADING: " + err);
                    Toast.makeText(mContext, "Download error: " + err, Toast.LENGTH_LONG).show();
                } else
                // update the status to show that file is downloaded
                {
                    mTvStatus.setText(mContext.getString(R.string.label_playlist_downloaded));
                }

                // Called after both success and failure, so the host can refresh, for example to
                // recompute menu visibility.
                mEditListener.onDownloadFinished();
            }
        });
    }

    /**
     * Lets the host handle actions this row cannot do itself. Each method receives the item the
     * row showed when the action was started.
     */
    public interface onMenuItemListener
    {
    	public abstract void onEditPlaylistClicked(PlaylistItem item);
    	public abstract void onDeletePlaylistClicked(PlaylistItem item);
        public abstract void onDownloadFinished();
        public abstract void onShareToClicked(PlaylistItem item);
    }

}
