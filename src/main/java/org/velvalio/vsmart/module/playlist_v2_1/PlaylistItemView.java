/*
 * Builds one row of a playlist list: it inflates a row layout, fills it from a PlaylistItem, and
 * offers download, edit and delete through a popup menu. setPlaylistItem binds the row by finding
 * the child views, resetting them with clearView and filling them with renderOnView; the other
 * methods use the fields it sets, so it must run before any of them. Ownership comes from
 * comparing the item's user ID with the profile's, and "downloaded" means the file exists in the
 * playlist directory. Downloads run through FileDownload, whose callbacks drive the progress bar
 * and status text. Edit, delete, share and download-finished events go out to the
 * onMenuItemListener given at construction.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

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

/**
 * A row can be rebound to other items by calling setPlaylistItem again; the download callbacks
 * compare mPlayListItem against the item they started with to cope with that.
 */
public class PlaylistItemView extends LinearLayout {

    private Context mContext;
    private View view;
    private ImageView mImgFileExt;
    private TextView mTvFilename;
    private TextView mTvDescription;
    private TextView mTvDate;
    private TextView mTvStatus;
    private TextView mTvShared;
    private Button mBtnMenu;
    private TextView mTvCreatorAndDate;
    //text progress bar
    private VibeTextProgressBar mProgDl;

    /**
     * Called without null checks from the share label, the menu and the download callbacks, so it
     * must be non-null.
     */
    private onMenuItemListener mEditListener;

    //menu quick action
    public QuickAction mMenuQuickAction;
    //menu item id constants
    private final int PLAYLIST_MENU_ITEM_DOWNLOAD = 100;
    /**
     * The IDs 100, 102 and 103 come back as actionId in onItemClick, where the switch dispatches
     * on them.
     */
    private final int PLAYLIST_MENU_ITEM_EDIT = 102;
    private final int PLAYLIST_MENU_ITEM_DELETE = 103;

    /**
     * Supplies the current user ID, which must parse as an int for the owner checks.
     */
    private VibeVSmartProfile mProfile;
    //playlist item
    private PlaylistItem mPlayListItem;

    //types
    private String mFileType = "";

    /* inflates the layout and keeps the listener and profile */
    public PlaylistItemView(Context context, PlaylistItemView.onMenuItemListener editListener) {
        super(context);
        // Inflating with this as root attaches the row layout to this LinearLayout and returns
        // this container, so later findViewById calls search the row.
        view = LayoutInflater.from(context).inflate(R.layout.playlist_row_item, this);
        mContext = context;
        mEditListener = editListener;
        mProfile = new VibeVSmartProfile(context);
    }

    public void setPlaylistItem(final PlaylistItem playlist)
    {
        // Kept so the menu and the download callbacks know which item the row currently shows.
        mPlayListItem = playlist;

        // Views are looked up on every bind; the same IDs in the attached layout give the same
        // views each time.
        mImgFileExt = (ImageView) view.findViewById(R.id.imgFileType);
        mTvFilename = (TextView) view.findViewById(R.id.tv_FileName);
        mTvDescription = (TextView) view.findViewById(R.id.tv_description);
        mTvDate = (TextView) view.findViewById(R.id.tv_date);
        mTvStatus = (TextView) view.findViewById(R.id.tv_status);
        mTvShared = (TextView) view.findViewById(R.id.tv_shared);
        mTvCreatorAndDate = (TextView) view.findViewById(R.id.tv_creator_and_date);

        // The listener closes over the item passed to this call, so a tap reports the item bound
        // at that moment.
        mTvShared.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditListener.onShareToClicked(playlist);
            }
        });

        mProgDl = (VibeTextProgressBar) view.findViewById(R.id.progressPlaylistDownload);
        mBtnMenu = (Button) view.findViewById(R.id.btn_menu);
        mBtnMenu.setOnClickListener(onMenuClicked);

        //clear the items on the view
        clearView();
        // clearView must run first: renderOnView only sets some things conditionally, e.g. the
        // status text only for downloaded files, so without the reset a rebound row would keep the
        // previous item's label.
        renderOnView(playlist);
    }

    /* set off everything on the view */
    private void clearView() {
        // Hiding also resets progress to 0 of 100, so a rebound row shows no bar from another
        // item's download.
        hideProgress();
        mImgFileExt.setImageBitmap(null);
        mTvFilename.setText("");
        mTvDescription.setText("");
        mTvDate.setText("");
        mTvStatus.setText("");
        mTvShared.setText("Shared");
        // INVISIBLE keeps the button's space in the row; renderOnView makes it visible only when
        // the menu would have entries.
        mBtnMenu.setVisibility(View.INVISIBLE);
        mTvShared.setVisibility(View.GONE);
    }

    /* show the information of the playlist item on the view */
    private void renderOnView(PlaylistItem item) {

        //show info on the view
        //-------------------------------------
        boolean isOwner = (item.getUserId() == Integer.parseInt(mProfile.getUserID())) ? true : false;

        // Shown when the menu would not be empty: Download is offered only for absent files, Edit
        // and Delete only to the owner, so a non-owner whose file is already on disk gets no
        // button.
        if (!isDownloaded(item.getFileName()) || isOwner)
            mBtnMenu.setVisibility(View.VISIBLE);


        // Overridden below: the label ends up visible only when getSharedTo is non-empty, because
        // the else branch hides it again for non-owners.
        if (!isOwner)
            mTvShared.setVisibility(View.VISIBLE);

        mTvFilename.setText(item.getTitle());
        mTvDescription.setText(item.getDescription());
        // The date view receives the file size in SI units, e.g. 1500 bytes shows as "1.5 kB".
        mTvDate.setText(humanReadableByteCount(item.getFileSize(), true));

        String dateNow = VibeGUIUtility.changeDateFormat(item.getDateCreated(), "MMM dd, yyyy");

        mTvCreatorAndDate.setText("by " + item.getFirstName() +" "+item.getLastName() + " | " + dateNow);

        // isDownloaded checks the file system, so this reflects any file of that name present in
        // the directory.
        if (isDownloaded(item.getFileName())) {
            mTvStatus.setTextColor(Color.parseColor("#6666ff"));
            mTvStatus.setText(mContext.getString(R.string.label_playlist_downloaded));
        }

        if (!item.getSharedTo().isEmpty())
        {
            // The label is capped at 40% of screen width in portrait and 60% in landscape, e.g.
            // 1080 px in portrait gives 432 px.
            int width = VibeGUIUtility.getScreenWidth(getContext());

            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                width = (int) (width * .40);
            else
                width = (int) (width * .60);

            mTvShared.setMaxWidth(width);
            mTvShared.setVisibility(VISIBLE);
            // Html.fromHtml parses the whole string, so any markup inside getSharedTo is rendered
            // along with the bold tags.
            mTvShared.setText(Html.fromHtml("Shared to <b>" + item.getSharedTo() +"</b>"));

        }
        else
        {
            // Same comparison as isOwner above, so the profile ID must again parse as an int.
            if (item.getUserId() != Integer.parseInt(mProfile.getUserID()))
            {
                int width = VibeGUIUtility.getScreenWidth(getContext());

                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    width = (int) (width * .40);
                else
                    width = (int) (width * .60);

                mTvShared.setMaxWidth(width);
                mTvShared.setVisibility(GONE);
            }
        }

        //set image icon
        setImageIcon(item.getFileName());
    }

    /* set image icon and file type */
    private void setImageIcon(final String fileName) {

        //set image
        mFileType = "*/*";
        // mFileType is a field read by the icon's click listener at tap time, so it holds the type
        // from the most recent setImageIcon call.
        switch (VibeFileManager.getFileType(fileName)) {
            // Each case sets the icon and the MIME type that the icon's ACTION_VIEW intent uses.
            // XML, HTML and unknown types keep the generic type set before the switch.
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
                break;
            case HTML:
                mImgFileExt.setBackgroundResource(R.drawable.ic_html);
                break;
            case PDF:
                mImgFileExt.setBackgroundResource(R.drawable.ic_pdf2);
                mFileType = "application/pdf";
                break;
            default:
                mImgFileExt.setBackgroundResource(R.drawable.ic_file);
                break;
        }

        //attach onclick listener for opening of the file
        mImgFileExt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //open file
                if (isDownloaded(fileName)) {
                    // A name that resolves outside the playlist directory opens nothing; the tap
                    // is ignored without a message.
                    if (!isInsidePlaylistDirectory(fileName))
                        return;
                    //open file using android default capabilities:
                    Uri uri = Uri.fromFile(new File(VibeConstants.VSMART_PLAYLIST_DIRECTORY + fileName));
                    // ACTION_VIEW with the file URI and mFileType lets the system choose a viewer
                    // app for that type.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(uri, mFileType);
                    try {
                        // With no app for the type, startActivity throws
                        // ActivityNotFoundException, which is caught to show a toast instead.
                        mContext.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        //no app available to open this file type
                        Toast.makeText(mContext, "No application found to open this file", Toast.LENGTH_LONG).show();
                    }
                } else //show the menu
                {
                    // Files not on disk fall back to the same popup as the menu button, anchored
                    // at the icon.
                    setupMenuQuickAction(v);
                }
            }
        });
    }

    /* show the progress bar on the view */
    private void showProgress() {
        //set and show progress bar
        mProgDl.setIndeterminate(false);
        // Progress is a percentage from 0 to 100, matching the "%" text set in onDownloadProgress.
        mProgDl.setMax(100);
        mProgDl.setProgress(0);
        mProgDl.setVisibility(VISIBLE);
    }

    /* hide the progress bar on the view */
    private void hideProgress() {
        //clear progress
        mProgDl.setVisibility(GONE);
        // Resetting max and progress here means the next showProgress or progress callback starts
        // from an empty bar.
        mProgDl.setMax(100);
        mProgDl.setProgress(0);
    }

    //-----On Click Listeners Start-----
    private OnClickListener onMenuClicked = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            setupMenuQuickAction(v);
        }
    };


    /* show the popup menu on the view */
    private void setupMenuQuickAction(View v) {
        // New action items and a new QuickAction are built on every open, so the entries follow
        // the current download and ownership state.
        ActionItem actionDownload = new ActionItem(PLAYLIST_MENU_ITEM_DOWNLOAD, mContext.getString(R.string.button_download));
        ActionItem actionEdit = new ActionItem(PLAYLIST_MENU_ITEM_EDIT, mContext.getString(R.string.button_edit));
        ActionItem actionDelete = new ActionItem(PLAYLIST_MENU_ITEM_DELETE, mContext.getString(R.string.button_delete));

        actionDownload.setSticky(false);
        actionEdit.setSticky(false);
        actionDelete.setSticky(false);

        //create the quick action menu items
        mMenuQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);

        // Same rule as the menu button in renderOnView: Download only if the file is absent, Edit
        // and Delete only for the owner.
        if (!isDownloaded(mPlayListItem.getFileName()))
            mMenuQuickAction.addActionItem(actionDownload, R.layout.action_item_vertical_3);

        boolean isOwner = (mPlayListItem.getUserId() == Integer.parseInt(mProfile.getUserID())) ? true : false;

        if (isOwner) {
            mMenuQuickAction.addActionItem(actionEdit, R.layout.action_item_vertical_3);
            mMenuQuickAction.addActionItem(actionDelete, R.layout.action_item_vertical_3);
        }
        //set on action items clicked listener
        mMenuQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId)
            {
                switch (actionId)
                {
                    // The URL is built from the API base URL and the item's UUID, and the file is
                    // saved under its own name in the playlist directory.
                    case PLAYLIST_MENU_ITEM_DOWNLOAD:
                        //get file download
                        String downloadFileUrl = VibeConstants.getFileDLlink(VibeConstants.getAPIBaseURL(mContext), mPlayListItem.getUuid());
                        File downloadDirectory = new File(VibeConstants.VSMART_PLAYLIST_DIRECTORY);

                        // Null or empty names, or names resolving outside the playlist directory,
                        // are logged and not downloaded.
                        if (!isInsidePlaylistDirectory(mPlayListItem.getFileName())) {
                            Log.d("TEST", "ERROR: INVALID FILE NAME");
                            break;
                        }

                        //check if the directory is existing, if not create then download
                        if (!downloadDirectory.exists()) {
                            // mkdir creates only the last directory level, so if a parent is
                            // missing it returns false and no download starts.
                            if (downloadDirectory.mkdir())
                            {
                                //directory is created;
                                //download file
                                String strDestination = VibeConstants.VSMART_PLAYLIST_DIRECTORY + mPlayListItem.getFileName();
                                Log.d("TEST","DOWNLOAD LINK: "+downloadFileUrl);
                                Log.d("TEST","FILE DESTINATION: "+strDestination);
                                downloadFile(downloadFileUrl, strDestination);
                            }
                            else
                                Log.d("TEST", "ERROR: CANNOT WRITE ON SD CARD");
                        } else {
                            //download file
                            String strDestination = VibeConstants.VSMART_PLAYLIST_DIRECTORY + mPlayListItem.getFileName();
                            Log.d("TEST","DOWNLOAD LINK: "+downloadFileUrl);
                            Log.d("TEST","FILE DESTINATION: "+strDestination);
                            downloadFile(downloadFileUrl, strDestination);
                        }
                        break;
                    case PLAYLIST_MENU_ITEM_EDIT:
                        updateMeta(mPlayListItem);
                        break;
                    case PLAYLIST_MENU_ITEM_DELETE:
                        deleteItem(mPlayListItem);
                        break;
                }
            }
        });
        //show menu
        mMenuQuickAction.show(v);
    }


    /* handle the edit item listener */
    private void updateMeta(PlaylistItem item)
    {
        // Editing is left to the listener; this row's views are not changed here.
        mEditListener.onEditPlaylistClicked(item);
    }

    /* handle the delete item listener */
    private void deleteItem(PlaylistItem item) {
        mEditListener.onDeletePlaylistClicked(item);
    }

    /* check if the file is existing */
    private boolean isDownloaded(String filename)
    {
        boolean isDownloaded = false;
        String strFileDestination = VibeConstants.VSMART_PLAYLIST_DIRECTORY;

        // The path is the directory constant followed directly by the name, built the same way as
        // download destinations, so both refer to the same file.
        File destinationFile = new File(strFileDestination+filename);
        isDownloaded = destinationFile.exists();

        return isDownloaded;
    }

    /* check that the file name resolves to a file within the playlist directory */
    private boolean isInsidePlaylistDirectory(String filename)
    {
        // Null or empty names fail; an empty name would otherwise resolve to the directory itself.
        if (filename == null || filename.isEmpty())
            return false;
        try {
            // Canonical paths resolve ".." and symbolic links, so a name like "../other.pdf" ends
            // up beside the directory and fails the prefix test.
            File base = new File(VibeConstants.VSMART_PLAYLIST_DIRECTORY).getCanonicalFile();
            File target = new File(VibeConstants.VSMART_PLAYLIST_DIRECTORY + filename).getCanonicalFile();
            // Appending the separator keeps a sibling such as "playlist2" from passing as inside
            // "playlist", and the directory itself from passing.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, the name is treated as outside.
            return false;
        }
    }

    /* convert the filesize */
    private String humanReadableByteCount(long bytes, boolean si) {
        // SI uses powers of 1000 with kB, MB and so on; otherwise powers of 1024 with KiB, MiB and
        // so on.
        int unit = si ? 1000 : 1024;
        // Below one unit the raw count is returned, e.g. 999 gives "999 B" in SI.
        if (bytes < unit) return bytes + " B";
        // exp counts whole unit steps, e.g. 1500 in SI: log(1500)/log(1000) is about 1.06, so exp
        // is 1 and the result is 1500/1000, "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Index exp-1 picks the prefix, 1 for k or K up to 6 for E, which covers any long since
        // the largest is about 9.2 EB.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // %.1f follows the default locale, so the decimal mark may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //                          ******DOWNLOADING FILES******
    /////////////////////////////////////////////////////////////////////////////////////////
    //
    //method to download file
    private void downloadFile(String url, final String strDestination)
    {

        FileDownload downloadr = new FileDownload(mContext);
        // The item is captured so callbacks can tell whether the row has been rebound to another
        // item while the download runs.
        final PlaylistItem item = mPlayListItem;
        downloadr.executeDownload(url, strDestination, new IFileDownloader() {

            @Override
            public void onErrorDownload(Exception e) {
                // Errors reported here are only logged; the row's views are not updated.
                Log.d("TEST", String.valueOf(e.getMessage()));
            }
            @Override
            public void onDownloadProgress(int progress) {
                // Progress for a download started under an earlier bind is dropped so it does not
                // appear on another item's row.
                if (mPlayListItem != item) return;
                mProgDl.setIndeterminate(false);
                mProgDl.setMax(100);
                mProgDl.setProgress(progress);
                mProgDl.setText(progress + "%");

            }

            //on start of download
            @Override
            public void onBeforeDownload()
            {
                //show progress
                showProgress();
            }

            //on end of download
            @Override
            public void onAfterDownload(String error)
            {
                // If the row now shows another item, only the error toast and the listener call
                // happen; this row's bar and status stay as they are.
                if (mPlayListItem != item) {
                    if (error != null)
                        Toast.makeText(mContext, "Download error: "+error,Toast.LENGTH_LONG).show();
                    mEditListener.onDownloadFinished();
                    return;
                }
                hideProgress();
                mTvStatus.setTextColor(Color.parseColor("#6666ff"));

                // On error the status shows the msg_upload_failed string and a toast carries the
                // error text.
                if (error != null) {
                    mTvStatus.setText(mContext.getString(R.string.msg_upload_failed));
                    Log.d("TEST", "ERROR DOWNLOADING: " + error);
                    Toast.makeText(mContext, "Download error: "+error,Toast.LENGTH_LONG).show();
                } else {
                    mTvStatus.setText(mContext.getString(R.string.label_playlist_downloaded));
                }
                // The listener is told on success and on error alike.
                mEditListener.onDownloadFinished();
            }
        });

    }

    /**
     * Callbacks from the row to its owner: edit and delete from the menu, share from the shared
     * label, download-finished from onAfterDownload.
     */
    public interface onMenuItemListener
    {
        void onEditPlaylistClicked(PlaylistItem item);
        void onDeletePlaylistClicked(PlaylistItem item);
        void onDownloadFinished();
        void onShareToClicked(PlaylistItem item);
    }

}
