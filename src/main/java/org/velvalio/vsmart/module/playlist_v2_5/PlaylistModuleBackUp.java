/*
 * Runs a playlist screen inside the host's module framework: it loads the current user's playlist
 * from the server, shows or hides the list by item count, and lets the user delete items or upload
 * a new file with a title, description, tags and recipients. Every server call goes through
 * PlaylistAPI, and its results come back to the single playlistHttpInterface callback, which
 * branches on the action code to update the view, refill dialogs or reload the list. The upload
 * dialog is built once in onCreateView, and its class and name checkboxes are filled from course
 * and people responses just before it is shown. The file picked through the system chooser is
 * resolved to a filesystem path and stored for the multipart upload.
 */
package org.velvalio.vsmart.module.playlist_v2_5;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.fileuploader.FileUpload;
import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class PlaylistModuleBackUp extends VSmartModule{

    /**
     * Created in setupViews; the playlist response and the after-execute step both read and write
     * it, so it must exist before the first request returns.
     */
    private PlaylistViewHandler mViewHandler;
    private PlaylistAPI mPlaylistAPI;
    /**
     * Candidate recipients from the most recent people response: students and teachers for a
     * teacher, teachers only for anyone else. Each one becomes a checkbox.
     */
    private ArrayList<ShareToModel> mNames;
    /**
     * Courses from the last course-list response. They are kept in the same order as the
     * checkboxes in llClasses, so child i of llClasses is course i.
     */
    private ArrayList<CourseListModel> mCourses;
    /**
     * mDialog holds whichever edit or delete dialog was opened last and is replaced on each open;
     * mUDialog is the upload dialog, rebuilt after each finished upload.
     */
    private VibeDialog mDialog,mUDialog;
    private LinearLayout llClasses,llParentClasses,llNames,llParentNames;
    private View vUDialog;
    private EditText mEtTitle,mEtDescription,mEtTag,mEtFilePath;

    /**
     * Request code for the file chooser, matched again in onActivityResult.
     */
    private final int PICKFILE_RESULT_CODE = 1134;
    /**
     * Set only when a picked path exists on disk; sent as the "file" part of the upload.
     */
    private File mImportFile = null;
    /**
     * Recipients currently ticked in the names section; setUpUploadDialog resets it to empty.
     */
    private ArrayList<ShareToModel> mNamesToShare = new ArrayList<>();

    public PlaylistModuleBackUp() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below run in a fixed order: the view handler is built before the first
        // playlist request, whose response goes through it, and the upload dialog is built last.
        // Any exception, for example a non-numeric user id in setupData, is logged and the method
        // returns null.
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("TEST", "PlaylistModule onCreateView ***");
        try{
            view = inflater.inflate(R.layout.playlist_module_layout, container, false);
            mHomeCallback.hideProfileInfo();

            setupViews();
            setupData(savedInstanceState);
            setUpUploadDialog();

            return view;
        }catch (Exception e){
            Log.d("TEST", "PlaylistModule onCreateView ERROR ***");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void setupViews() {

        // menuItemListener and playlistViewListener route item-menu and refresh/upload events back
        // into this class.
        mViewHandler = new PlaylistViewHandler(mContext,
                view, menuItemListener ,mProfilePreference.getUName(), playlistViewListener);

    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        mPlaylistAPI = new PlaylistAPI(mContext, playlistHttpInterface);

        // Integer.parseInt throws NumberFormatException for a non-numeric user id. The result
        // arrives later in playlistHttpInterface as a GET_PLAYLIST response.
        mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));

    }

    /**
     * Builds the upload dialog and wires its widgets, discarding any earlier dialog and selection.
     * It runs once at creation and again after each finished upload, so every upload starts with
     * empty fields and no recipients ticked.
     */
    private void setUpUploadDialog(){
        mNamesToShare = new ArrayList<>();
        mUDialog = new VibeDialog(mContext);
        mUDialog.hideButtons();
        vUDialog = LayoutInflater.from(mContext).inflate(R.layout.playlist_upload_dialog, null);
        mUDialog.setTitleText(mContext.getString(R.string.title_playlist_upload_dialog));
        mUDialog.setBody(vUDialog);
        // The dialog cannot be dismissed by back or an outside touch; it closes only through
        // Cancel or a finished upload.
        mUDialog.setCancelable(false);

        mEtTitle = (EditText) vUDialog.findViewById(R.id.et_title);
        mEtDescription = (EditText) vUDialog.findViewById(R.id.et_description);
        mEtTag = (EditText) vUDialog.findViewById(R.id.et_tag);
        mEtFilePath = (EditText) vUDialog.findViewById(R.id.et_filePath);
        // Both the path field and the open button start the file chooser, so the path is only
        // filled from a picked file.
        mEtFilePath.setOnClickListener(onClickFileChoose);

        Button btnOpenFile = (Button)vUDialog.findViewById(R.id.btnOpenFile);
        btnOpenFile.setOnClickListener(onClickFileChoose);
        llParentClasses = (LinearLayout) vUDialog.findViewById(R.id.llParentClasses);
        llClasses = (LinearLayout) vUDialog.findViewById(R.id.llClasses);
        llParentNames = (LinearLayout) vUDialog.findViewById(R.id.llParentNames);
        llNames = (LinearLayout) vUDialog.findViewById(R.id.llNames);

        // A student's list of names holds teachers only (see onShowUploadDialog), so the section
        // heading is changed to match.
        if(mProfilePreference.getPosition().equalsIgnoreCase("student")){
            ((TextView)vUDialog.findViewById(R.id.tvNames)).setText(getResources().getString(R.string.label_teacher));
        }

        if(mProfilePreference.getPosition().equalsIgnoreCase("student")){

        }

        Button btnUpload = (Button) vUDialog.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(onUploadClicked);
        Button btnCancel = (Button) vUDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUDialog.cancel();
            }
        });

    }

    /**
     * Rebuilds the class checkboxes from a course list. With a null list the section keeps its
     * current visibility and contents.
     */
    private void setDialogClasses(ArrayList<CourseListModel> listModels){
        if(listModels != null){

            llParentClasses.setVisibility(View.VISIBLE);

            // Cleared first so a repeated course response replaces the old checkboxes instead of
            // adding to them.
            llClasses.removeAllViews();
            for(final CourseListModel course : listModels){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are left 20, top 0, right 0, bottom 3, in pixels.
                params.setMargins(20,0,0,3);


                CheckBox checkBox = new CheckBox(mContext);
                // The checkbox id is the numeric course id; a non-numeric id throws
                // NumberFormatException.
                checkBox.setId(Integer.parseInt(course.getCourse_id()));
                checkBox.setText(course.getCourse_name() + " - " + course.getSection_name());
                checkBox.setTextColor(Color.BLACK);
                checkBox.setLayoutParams(params);

                llClasses.addView(checkBox);
            }
        }

    }

    /**
     * Rebuilds the name checkboxes from mNames and keeps them in step with mNamesToShare. Unlike
     * the class checkboxes, which are read at upload time, these update the selection list as soon
     * as they are toggled.
     */
    private void setDialogNames(){
        if(mNames != null){

            llParentNames.setVisibility(View.VISIBLE);

            llNames.removeAllViews();
            for(final ShareToModel to : mNames){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20,0,0,3);


                final CheckBox checkBox = new CheckBox(mContext);
                checkBox.setId(to.getId());
                checkBox.setText(to.getName());
                checkBox.setTextColor(Color.BLACK);
                checkBox.setLayoutParams(params);
                // Restores the tick from the current selection, so names picked before the list
                // was refetched stay ticked.
                checkBox.setChecked(isOnNamesToShare(to));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Adds only when the name is absent and removes only when it is present,
                        // so the list never holds the same id and name pair twice.
                        if(b){
                            if(!isOnNamesToShare(to)){
                                mNamesToShare.add(to);
                            }
                        }else{
                            if(isOnNamesToShare(to)){
                                removeOnNamesToShare(to);
                            }
                        }
                        Log.d("TEST", "onCheckedChanged s: " + mNamesToShare.size());
                    }
                });

                llNames.addView(checkBox);
            }
        }

    }

    /**
     * Two entries count as the same recipient when both id and name match; a matching id alone is
     * not enough.
     */
    private boolean isOnNamesToShare(ShareToModel shareToModel){
        for(ShareToModel to : mNamesToShare){
            if(to.getId() == shareToModel.getId()){
                if(to.getName().contentEquals(shareToModel.getName())){
                    return true;
                }
            }
        }
        return false;
    }

    private void removeOnNamesToShare(ShareToModel shareToModel){
        // Matches are gathered first and removed afterwards, because removing from an ArrayList
        // while a for-each loop runs over it throws ConcurrentModificationException.
        ArrayList<ShareToModel> remove = new ArrayList<>();
        for(ShareToModel to : mNamesToShare){
            if(to.getId() == shareToModel.getId()){
                if(to.getName().contentEquals(shareToModel.getName())){
                    remove.add(to);
                }
            }
        }
        mNamesToShare.removeAll(remove);
    }

    private void showUploadDialog(){
        mUDialog.show();
    }

    /**
     * Callbacks from the view handler: a pull-to-refresh reloads the playlist, and an upload
     * request fetches recipient data first.
     */
    PlaylistViewHandler.onPlaylistViewListener playlistViewListener = new PlaylistViewHandler.onPlaylistViewListener() {
        @Override
        public void onRefresh() {
            mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
        }

        @Override
        public void onShowUploadDialog() {
            // A teacher starts two requests, courses and people, and each response fills its own
            // section and shows the dialog. Everyone else gets the teacher list only, so the
            // classes section is never filled for them. The dialog opens from the response
            // handlers, not here.
            if(mProfilePreference.getPosition().equalsIgnoreCase("teacher")){
                mPlaylistAPI.getCourseList(mProfilePreference.getUserID());
                mPlaylistAPI.getStudentsNTeachersList(mProfilePreference.getUserID()," ");
            }else{
                mPlaylistAPI.getTeachersList(mProfilePreference.getUserID());
            }
        }
    };

    private PlaylistItemView.onMenuItemListener menuItemListener = new PlaylistItemView.onMenuItemListener() {
        @Override
        public void onEditPlaylistClicked(PlaylistItem item) {
            showUpdateMetaDialog(item);
        }

        @Override
        public void onDeletePlaylistClicked(PlaylistItem item) {
            showDeleteItemDialog(item);
        }

        @Override
        public void onShareToClicked(PlaylistItem item) {

        }

        @Override
        public void onDownloadFinished() {
            // A finished download reloads the playlist.
            mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
        }
    };

    // Action codes: 1 playlist items, 2 course list, 3 update playlist,
    // 4 delete playlist item, 5 students and teachers, 6 teachers
    HttpClientInterface playlistHttpInterface = new HttpClientInterface() {
        // Starts a blocking progress dialog for update and delete, and the host's loading
        // indicator for every fetch.
        @Override
        public void onBeforeExecute(int httpAction) {
            switch (httpAction){
                case PlaylistAPI.GET_PLAYLIST:
                    mHomeCallback.onLoadingStart();
                    break;
                case PlaylistAPI.POST_UPDATEPLAYLIST:
                    VibeGUIUtility.showProgressDialog(mContext,mContext.getString(R.string.msg_updating));
                    break;
                case PlaylistAPI.POST_DELETEPLAYLIST:
                    VibeGUIUtility.showProgressDialog(mContext,mContext.getString(R.string.msg_deleting_playlist_item));
                    break;
                case PlaylistAPI.GET_STUDENTSNTEACHERS:
                case PlaylistAPI.GET_COURSELIST:
                case PlaylistAPI.GET_TEACHERS:
                    mHomeCallback.onLoadingStart();
                    break;
            }
        }

        @Override
        public void onAfterExecute(int httpAction) {
            // Ends the loading or progress indicator that onBeforeExecute started for the same
            // action.
            switch (httpAction){
                case PlaylistAPI.GET_PLAYLIST:
                    Log.d("TEST", "[Playlist Module] onAfterExecute getPlayList: " + mViewHandler.getPlayListData().getPlaylistItems().size());
                    mHomeCallback.onLoadingFinished();

                    // An empty playlist hides the list view; one or more items shows it.
                    if(mViewHandler.getPlayListData().getPlaylistItems().size() > 0){
                        mViewHandler.showPlaylist();
                    }else{
                        mViewHandler.hidePlaylist();
                    }

                    break;
                case PlaylistAPI.POST_UPDATEPLAYLIST:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    // Closes the edit dialog once the update request has ended.
                    closeDialog();
                    break;
                case PlaylistAPI.POST_DELETEPLAYLIST:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
                case PlaylistAPI.GET_STUDENTSNTEACHERS:
                case PlaylistAPI.GET_COURSELIST:
                case PlaylistAPI.GET_TEACHERS:
                    mHomeCallback.onLoadingFinished();
                    break;
            }
        }

        @Override
        public void onHttpClientResponse(int httpAction, JSONObject response) {
            switch (httpAction){
                case PlaylistAPI.GET_PLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientResponse getPlayList: " + response.toString());
                    // The parsed items are stored in the view handler before the after-execute
                    // step reads their count to show or hide the list.
                    mViewHandler.setPlayListItems(mPlaylistAPI.parsePlaylist(response));
                    mViewHandler.getmPlayListView().onRefreshComplete();
                    break;
                case PlaylistAPI.POST_UPDATEPLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientResponse postUpdatePlaylist: " + response.toString());
                    // A successful update or delete reloads the playlist, so the shown list
                    // matches the server.
                    mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));

                    break;
                case PlaylistAPI.POST_DELETEPLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientResponse posDeletePlaylistItem: " + response.toString());
                    mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
                    break;
                case PlaylistAPI.GET_STUDENTSNTEACHERS:
                    // Replaces the candidates and rebuilds the name checkboxes. Ticks come from
                    // mNamesToShare, not from the old checkboxes.
                    mNames = mPlaylistAPI.parseStudentsNTeachers(response);
                    setDialogNames();
                    showUploadDialog();
                    break;
                case PlaylistAPI.GET_TEACHERS:
                    mNames = mPlaylistAPI.parseTeachers(response);
                    setDialogNames();
                    showUploadDialog();
                    break;
                case PlaylistAPI.GET_COURSELIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientResponse getCourseList: " + response.toString());
                    mCourses = mPlaylistAPI.parseCourseList(response);
                    setDialogClasses(mCourses);
                    showUploadDialog();
                    break;

            }
        }

        @Override
        public void onHttpClientErrorException(int httpAction, Exception e) {
            // The loading indicator is stopped for every action before the action-specific
            // cleanup.
            mHomeCallback.onLoadingFinished();
            switch (httpAction){
                case PlaylistAPI.GET_PLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientErrorException getPlayList: ERROR");
                    // Stops the pull-to-refresh spinner even when loading failed.
                    mViewHandler.getmPlayListView().onRefreshComplete();
                    e.printStackTrace();
                    break;
                case PlaylistAPI.POST_UPDATEPLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientErrorException postUpdatePlaylist: ERROR");
                    e.printStackTrace();
                    VibeGUIUtility.hideProgressDialog(mContext);
                    closeDialog();
                    break;
                case PlaylistAPI.POST_DELETEPLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientErrorException posDeletePlaylistItem: ERROR");
                    e.printStackTrace();
                    VibeGUIUtility.hideProgressDialog(mContext);
                    closeDialog();
                    break;
                case PlaylistAPI.GET_STUDENTSNTEACHERS:
                case PlaylistAPI.GET_COURSELIST:
                case PlaylistAPI.GET_TEACHERS:
                    Log.d("TEST", "[Playlist Module] onHttpClientErrorException: ERROR");
                    e.printStackTrace();
                    break;
            }
        }
    };

    /**
     * Gathers recipients, tags and form fields into request parts and starts the upload only when
     * title, description and file path are all non-empty.
     */
    View.OnClickListener onUploadClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JSONObject jSharedTo = new JSONObject();
            JSONArray jSharedToArray = new JSONArray();
            try{
                // For a ticked class checkbox at position i, the context id is taken from mCourses
                // at the same index. This relies on setDialogClasses adding checkboxes in list
                // order.
                if(llClasses != null){
                    for(int i = 0; i < llClasses.getChildCount(); i++){
                        CheckBox checkBox = (CheckBox) llClasses.getChildAt(i);
                        if(checkBox.isChecked()){
                            JSONObject jSharedTo2 = new JSONObject();
                            jSharedTo2.put("group_level_id", 3);
                            jSharedTo2.put("context_id", mCourses.get(i).getCs_id());
                            jSharedToArray.put(jSharedTo2);
                        }
                    }
                }

                // Example: ticked course with cs_id 12 and picked person with id 7 give
                // {"groups":[{"group_level_id":3,"context_id":12},{"group_level_id":4,"context_id":7}]}.
                // Classes come first, then people in selection order.
                if(mNamesToShare != null){
                    for(int i = 0; i < mNamesToShare.size(); i++){
                        ShareToModel to = mNamesToShare.get(i);
                        JSONObject jSharedTo2 = new JSONObject();
                        jSharedTo2.put("group_level_id", 4);
                        jSharedTo2.put("context_id", to.getId());
                        jSharedToArray.put(jSharedTo2);
                    }
                }
                jSharedTo.put("groups", jSharedToArray);
                Log.d("TEST", "***CONSTRUCTED COURSE : " + jSharedToArray.toString());
            }catch (JSONException je){
                je.printStackTrace();
            }

            JSONArray jTags = new JSONArray();
            try{
                // Example: "math, art" splits into "math" and " art", trimmed to
                // [{"name":"math"},{"name":"art"}]. An empty field still yields one entry, because
                // String.split on "" returns a single empty string.
                String[] tags = mEtTag.getText().toString().trim().split(",");
                for(int i = 0; i < tags.length; i++){
                    String tag = tags[i].trim();
                    JSONObject jTag = new JSONObject();
                    jTag.put("name",tag);
                    jTags.put(jTag);
                }
                Log.d("TEST", "***CONSTRUCTED TAGS : " + jTags.toString());
            }catch (JSONException je){
                je.printStackTrace();
            }

            // Order of checks: all three filled starts the upload; title and description filled
            // but no file shows the import-file error; anything else asks for title and
            // description.
            if(!mEtTitle.getText().toString().trim().isEmpty() && !mEtDescription.getText().toString().trim().isEmpty() && !mEtFilePath.getText().toString().trim().isEmpty()){
                try {
                    uploadFile( mEtTitle.getText().toString().trim(), mEtDescription.getText().toString().trim(),
                            jSharedTo.toString(), jTags.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if( !mEtTitle.getText().toString().trim().isEmpty() && !mEtDescription.getText().toString().trim().isEmpty() ){
                VibeGUIUtility.showToast(mContext, getString(R.string.error_import_file));
            } else{
                VibeGUIUtility.showToast(mContext, getString(R.string.error_fill_out_title_desc));
            }

        }
    };

    View.OnClickListener onClickFileChoose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openFile();
        }
    };

    /**
     * Posts the form fields and the picked file as a multipart request to the upload link built
     * from the API base URL and the user id. The IUploader callbacks drive the progress dialog and
     * the toasts.
     */
    private void uploadFile(String title, String description, String groups, String tags) throws JSONException {

        String fileUploadLink = VibeConstants.getUploadLink(VibeConstants.getAPIBaseURL(mContext),
                mProfilePreference.getUserID());
        ArrayList<Uploader> params = new ArrayList<>();
        params.add(new Uploader(title, "title"));
        params.add(new Uploader(description, "description"));
        // Sent as a fixed module id of "1" with every upload.
        params.add(new Uploader("1", "module_id"));
        params.add(new Uploader(tags, "tags"));
        params.add(new Uploader(groups, "groups"));

        // mImportFile is set only by a successful pick in onActivityResult, and the caller has
        // checked that the path field is not empty.
        params.add(new Uploader(mImportFile, "file"));

        FileUpload fileUpload = new FileUpload(new IUploader() {
            @Override
            public void uploadResponse(String s) {
                Log.d("TEST", "UPLOAD RESPONSE: " + s);
                try{
                    // The reply must be JSON with a "_meta" object. A missing or null status
                    // counts as success, "ERROR" in any case shows records.status_message or a
                    // default text, and any parse failure shows the upload-failed toast.
                    JSONObject response = new JSONObject(s);
                    JSONObject oMessage = response.getJSONObject("_meta");
                    String status = oMessage.isNull("status") ? "" : oMessage.getString("status");
                    if(status.equalsIgnoreCase("ERROR")){
                        JSONObject jErrorMsg = response.getJSONObject("records");
                        String msg = jErrorMsg.isNull("status_message") ? mContext.getString(R.string.msg_upload_failed2) :
                                jErrorMsg.getString("status_message");
                        VibeGUIUtility.showToast(mContext, msg);
                    }else{
                        VibeGUIUtility.showToast(mContext,mContext.getString(R.string.msg_upload_successfully));
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    VibeGUIUtility.showToast(mContext, mContext.getString(R.string.msg_upload_failed2));
                }
            }

            @Override
            public void onUploadProgress(int i) {
                // Example: progress 42 for title "Notes" shows "Uploading... Notes" and "42%" on
                // the next line.
                VibeGUIUtility.setProgressDialogMsg(mContext, "Uploading... " + mEtTitle.getText().toString() + "\n" + i + "%");
            }

            @Override
            public void onErrorUpload(Exception e) {
                Log.d("TEST", String.valueOf(e.getMessage()));
                e.printStackTrace();
                VibeGUIUtility.hideProgressDialog(mContext);
            }

            @Override
            public void onBeforeUpload() {
                VibeGUIUtility.showProgressDialog(mContext, "Preparing " + mEtTitle.getText().toString() + " to upload...");
            }

            @Override
            public void onAfterUpload() {
                // After an upload, the dialog is dismissed and rebuilt so the fields and ticks are
                // cleared, and the playlist is reloaded to include the new item.
                VibeGUIUtility.hideProgressDialog(mContext);
                mUDialog.dismiss();
                setUpUploadDialog();
                mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
            }
        });
        fileUpload.executeFileUpload(fileUploadLink, params);
    }

    private void openFile(){
        Intent chooseFile;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type may be picked.
        chooseFile.setType("*/*");
        startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here and leaves the current path and file unchanged.
        if (resultCode != Activity.RESULT_OK) {
            // Implicitly check for cancel or error
            return;
        }
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                Uri uri = data.getData();
                String filepath = getPath(uri);
                // getPath gives null or "" when it cannot resolve the Uri, and isFileExist rejects
                // both, so only a path that exists on disk updates the field and mImportFile.
                if(isFileExist(filepath)){
                    mEtFilePath.setText(filepath.toString());
                    mImportFile = new File(filepath);
                }
                break;

            default:
        }
    }

    private boolean isFileExist(String path){
        if(path != null && !path.isEmpty()){
            return new File(path).exists();
        }
        return false;
    }

    /**
     * Resolves a content Uri to a filesystem path by reading the first row's MediaStore DATA
     * column. Returns null when the resolver gives no cursor and "" when the query or read throws.
     */
    private String getPath(Uri uri) {
        try{
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) return null;
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                // Closed in finally so the cursor is released on both the return and the exception
                // path.
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the edit dialog with the metadata layout. Save only builds a post body holding the
     * item's module id.
     */
    private void showUpdateMetaDialog(final PlaylistItem item) {
        mDialog = new VibeDialog(mContext);
        View vMeta = LayoutInflater.from(mContext).inflate(R.layout.playlist_update_meta, null);
        mDialog.setTitleText(getString(R.string.title_playlist_update_meta));
        mDialog.setBody(vMeta);
        mDialog.setCancelable(true);
        mDialog.setPositiveBtn("Save", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject post_data = new JSONObject();
                try {
                    post_data.put("module_id", item.getModuleId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mDialog.setNegativeBtn("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        if(!mDialog.isShowing())
            mDialog.show();
    }

    /**
     * Asks for confirmation and, on yes, posts a delete for the item's upload id with an empty
     * JSON body. The response reloads the playlist.
     */
    private void showDeleteItemDialog(final PlaylistItem item){
        mDialog = new VibeDialog(mContext);
        mDialog.setTitleText(mContext.getString(R.string.button_delete) + " " + item.getTitle());
        mDialog.setMessageText(mContext.getString(R.string.msg_are_you_sure_delete) + " " + item.getTitle() + "?" );
        mDialog.setCancelable(true);
        mDialog.setPositiveBtn(mContext.getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject post_data = new JSONObject();
                mPlaylistAPI.postDeletePlaylistItem(
                        post_data,
                        item.getUploadId());
                mDialog.dismiss();
            }
        });
        mDialog.setNegativeBtn(mContext.getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        // Each call builds a new dialog, so this check only guards the fresh instance.
        if(!mDialog.isShowing())
            mDialog.show();
    }

    /**
     * Closes only mDialog, the edit or delete dialog, and leaves the upload dialog alone; does
     * nothing when no such dialog was built.
     */
    private void closeDialog(){
        if(mDialog != null){
            if(mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }
}
