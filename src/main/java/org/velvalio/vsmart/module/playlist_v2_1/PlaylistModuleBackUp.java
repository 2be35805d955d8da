/*
 * Shows the signed-in user's playlist and lets them refresh it, delete items, open an edit dialog,
 * and upload a new file with a title, description, tags and sharing targets. Every server call
 * goes through one PlaylistAPI built around a single HttpClientInterface, which dispatches
 * callbacks by request id; a successful update or delete and the end of an upload all fetch the
 * playlist again. The upload dialog is built once in onCreateView and rebuilt after each upload,
 * and its class and name checkboxes are filled by course and people lookups, each of which also
 * opens it. Class choices are read by position against mCourses, while chosen people are kept in
 * mNamesToShare. The file comes from the system picker, is resolved to a filesystem path, and is
 * sent with the form fields as a FileUpload.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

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

/**
 * Relies on the inherited view, mContext, mHomeCallback and mProfilePreference, which none of this
 * class's own fields declare.
 */
public class PlaylistModuleBackUp extends VSmartModule {

    private PlaylistAPI mPlaylistAPI;
    private PlaylistViewHandler mViewHandler;
    /**
     * Holds whichever update or delete dialog was built last, so closeDialog can only dismiss that
     * one.
     */
    private VibeDialog mDialog;
    /**
     * Both the dialog and its body are replaced each time setUpUploadDialog runs, which also
     * replaces the field and layout references taken from the body.
     */
    private VibeDialog mUDialog;
    private View vUDialog;

    private EditText mEtTitle;
    private EditText mEtDescription;
    private EditText mEtTag;
    private EditText mEtFilePath;
    private LinearLayout llClasses;
    private LinearLayout llNames;
    private LinearLayout llParentClasses;
    private LinearLayout llParentNames;

    /**
     * Kept in the same order as the checkboxes in llClasses, because onUploadClicked pairs each
     * checkbox with a course by index.
     */
    private ArrayList<CourseListModel> mCourses;
    /**
     * Replaced by whichever teachers or students-and-teachers lookup answered last.
     */
    private ArrayList<ShareToModel> mNames;

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int PICKFILE_RESULT_CODE = 1134;
    /**
     * Set only when the picked path exists on disk. This File is what gets uploaded, not the text
     * shown in mEtFilePath.
     */
    private File mImportFile = null;
    /**
     * The selected people survive reloads of the name list and are reset only by
     * setUpUploadDialog.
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
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("TEST", "PlaylistModule onCreateView ***");
        try {
            // The layout must be inflated before setupViews, because PlaylistViewHandler is built
            // on it; an exception in any step is logged and the method returns null.
            view = inflater.inflate(R.layout.playlist_module_layout, container, false);
            mHomeCallback.hideProfileInfo();

            setupViews();

            // Creates mPlaylistAPI, which the menu, view and upload listeners all call later, so
            // it has to exist before the user can act.
            setupData(savedInstanceState);

            setUpUploadDialog();

            return view;
        } catch (Exception e) {
            Log.d("TEST", "PlaylistModule onCreateView ERROR ***");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // The user id is stored as a string and parsed to int for playlist fetches; a non-numeric
        // id would throw here and be caught by onCreateView.
        mPlaylistAPI = new PlaylistAPI(mContext, playlistHttpInterface);
        mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
    }

    @Override
    protected void setupViews() {
        mViewHandler = new PlaylistViewHandler(mContext, view, menuItemListener, playlistViewListener);

    }

    private void setUpUploadDialog() {
        // Starting a new list drops earlier selections, which matters because this method runs
        // again after every upload.
        this.mNamesToShare = new ArrayList<>();
        mUDialog = new VibeDialog(mContext);
        mUDialog.hideButtons();
        vUDialog = LayoutInflater.from(mContext).inflate(R.layout.playlist_upload_dialog, null);
        mUDialog.setTitleText(mContext.getString(R.string.title_playlist_upload_dialog));
        mUDialog.setBody(vUDialog);
        // With cancel disabled, the dialog closes only through the Cancel button or through
        // onAfterUpload.
        mUDialog.setCancelable(false);

        mEtTitle = vUDialog.findViewById(R.id.et_title);
        mEtDescription = vUDialog.findViewById(R.id.et_description);
        mEtTag = vUDialog.findViewById(R.id.et_tag);
        mEtFilePath = vUDialog.findViewById(R.id.et_filePath);
        // Tapping either the path field or the button opens the file picker.
        mEtFilePath.setOnClickListener(onClickFileChoose);
        Button btnOpenFile = vUDialog.findViewById(R.id.btnOpenFile);
        btnOpenFile.setOnClickListener(onClickFileChoose);

        llParentClasses = vUDialog.findViewById(R.id.llParentClasses);
        llClasses = vUDialog.findViewById(R.id.llClasses);

        llParentNames = vUDialog.findViewById(R.id.llParentNames);
        llNames = vUDialog.findViewById(R.id.llNames);
        // For students the names section lists teachers, so its label is changed to match.
        if (mProfilePreference.getPosition().equalsIgnoreCase("student")) {
            TextView tvToShare = vUDialog.findViewById(R.id.tvNames);
            tvToShare.setText(getResources().getString(R.string.label_teacher));
        }

        Button btnUpload = vUDialog.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(onUploadClicked);

        Button btnCancel = vUDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUDialog.cancel();
            }
        });
    }

    private void setDialogClasses(ArrayList<CourseListModel> courseList) {

        if (courseList != null) {
            llParentClasses.setVisibility(View.VISIBLE);
            // Clearing first means a repeated lookup replaces the checkboxes rather than adding
            // more.
            llClasses.removeAllViews();
            for (CourseListModel model : courseList) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(20, 0, 0, 3);
                CheckBox c = new CheckBox(mContext);
                // The checkbox id comes from course_id, so that value must parse as an integer;
                // onUploadClicked identifies courses by position, not by this id.
                c.setId(Integer.parseInt(model.getCourse_id()));
                c.setText(model.getCourse_name() + " - " + model.getSection_name());
                c.setTextColor(Color.BLACK);
                c.setLayoutParams(lp);
                llClasses.addView(c);
            }
        }
    }

    private void setDialogNames() {

        if (mNames != null) {
            llParentNames.setVisibility(View.VISIBLE);
            llNames.removeAllViews();
            for (final ShareToModel name : mNames) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(20, 0, 0, 3);
                CheckBox c = new CheckBox(mContext);
                c.setId(name.getId());
                c.setText(name.getName());
                c.setTextColor(Color.BLACK);
                c.setLayoutParams(lp);
                // The checked state is restored before the listener is attached, so restoring it
                // does not fire the listener.
                c.setChecked(isOnNamesToShare(name));
                c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The membership checks stop a person from being added twice and skip
                            // removing someone who is not in the list.
                            if (!isOnNamesToShare(name)) {
                                mNamesToShare.add(name);
                            }
                        } else {
                            if (isOnNamesToShare(name)) {
                                removeOnNamesToShare(name);
                            }
                        }

                        Log.d("TEST", "onCheckedChanged s: " + mNamesToShare.size());
                    }
                });
                llNames.addView(c);
            }
        }
    }

    /**
     * A match needs both the id and the name to be equal, so two entries with the same id but
     * different names count as separate people.
     */
    private boolean isOnNamesToShare(ShareToModel name) {
        for (ShareToModel s : mNamesToShare) {
            if (s.getId() == name.getId() && s.getName().contentEquals(name.getName())) {
                return true;
            }
        }
        return false;
    }

    private void removeOnNamesToShare(ShareToModel name) {
        // Matches are collected first and then removed with removeAll, so the list is not changed
        // while it is being iterated (which would throw ConcurrentModificationException); every
        // matching duplicate is removed.
        ArrayList<ShareToModel> remover = new ArrayList<>();
        for (ShareToModel s : mNamesToShare) {
            if (s.getId() == name.getId() && s.getName().contentEquals(name.getName())) {
                remover.add(s);
            }
        }
        mNamesToShare.removeAll(remover);
    }

    private void showUploadDialog() {
        mUDialog.show();
    }

    // Request ids: 1 playlist, 2 course list, 3 update playlist, 4 delete playlist item,
    // 5 students and teachers list, 6 teachers list
    HttpClientInterface playlistHttpInterface = new HttpClientInterface() {
        @Override
        public void onBeforeExecute(int requestId) {
            switch (requestId) {
                case PlaylistAPI.GET_PLAYLIST:
                    mHomeCallback.onLoadingStart();
                    break;

                case PlaylistAPI.POST_UPDATEPLAYLIST:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.msg_updating));
                    break;

                case PlaylistAPI.POST_DELETEPLAYLIST:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.msg_deleting_playlist_item));
                    break;

                case PlaylistAPI.GET_COURSELIST:
                case PlaylistAPI.GET_TEACHERS:
                case PlaylistAPI.GET_STUDENTSNTEACHERS:
                    // Following the request-id list above, id 1 is the playlist case, so these
                    // lookups reuse its mHomeCallback.onLoadingStart().
                    this.onBeforeExecute(1);

                    break;

            }
        }

        @Override
        public void onHttpClientResponse(int requestId, JSONObject response) {
            switch (requestId) {
                case PlaylistAPI.GET_PLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientResponse getPlayList: " + response.toString());
                    // The parsed items replace the list before the pull-to-refresh indicator is
                    // stopped; onAfterExecute decides whether an empty result hides the list.
                    mViewHandler.setPlayListItems(mPlaylistAPI.parsePlaylist(response));
                    mViewHandler.getmPlayListView().onRefreshComplete();
                    break;

                case PlaylistAPI.GET_COURSELIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientResponse getCourseList: " + response.toString());
                    // For a teacher, both the course response and the names response call
                    // showUploadDialog, and each fills its own section of the same dialog.
                    mCourses = mPlaylistAPI.parseCourseList(response);
                    setDialogClasses(mCourses);

                    showUploadDialog();
                    break;
                case PlaylistAPI.GET_TEACHERS:
                    mNames = mPlaylistAPI.parseTeachers(response);
                    setDialogNames();

                    showUploadDialog();
                    break;
                case PlaylistAPI.GET_STUDENTSNTEACHERS:
                    mNames = mPlaylistAPI.parseStudentsNTeachers(response);
                    setDialogNames();

                    showUploadDialog();
                    break;
                case PlaylistAPI.POST_UPDATEPLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientResponse postUpdatePlaylist: " + response.toString());
                    // After a successful update, the playlist is fetched again so it matches the
                    // server.
                    mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
                    break;
                case PlaylistAPI.POST_DELETEPLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientResponse posDeletePlaylistItem: " + response.toString());
                    mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
                    break;
            }
        }

        @Override
        public void onHttpClientErrorException(int requestId, Exception e) {
            // The loading indicator is ended for every failing request before the cleanup for that
            // request id.
            mHomeCallback.onLoadingFinished();
            switch (requestId) {
                case PlaylistAPI.GET_PLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientErrorException getPlayList: ERROR");
                    mViewHandler.getmPlayListView().onRefreshComplete();
                    e.printStackTrace();
                    break;

                case PlaylistAPI.GET_COURSELIST:
                case PlaylistAPI.GET_TEACHERS:
                case PlaylistAPI.GET_STUDENTSNTEACHERS:
                    Log.d("TEST", "[Playlist Module] onHttpClientErrorException: ERROR");
                    e.printStackTrace();
                    break;
                case PlaylistAPI.POST_UPDATEPLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientErrorException postUpdatePlaylist: ERROR");
                    e.printStackTrace();
                    VibeGUIUtility.hideProgressDialog(mContext);
                    // A failed update or delete also hides the progress dialog and closes mDialog,
                    // the same as on success.
                    closeDialog();
                    break;

                case PlaylistAPI.POST_DELETEPLAYLIST:
                    Log.d("TEST", "[Playlist Module] onHttpClientErrorException posDeletePlaylistItem: ERROR");
                    e.printStackTrace();
                    VibeGUIUtility.hideProgressDialog(mContext);
                    closeDialog();
                    break;

            }
        }

        @Override
        public void onAfterExecute(int requestId) {
            switch (requestId) {
                case PlaylistAPI.GET_PLAYLIST:
                    Log.d("TEST", "[Playlist Module] onAfterExecute getPlayList: " + mViewHandler.getPlayListData().getPlaylistItems().size());
                    mHomeCallback.onLoadingFinished();
                    // The list is shown only when it has at least one item; zero items hides it.
                    if (mViewHandler.getPlayListData().getPlaylistItems().size() > 0) {
                        mViewHandler.showPlaylist();
                    } else {
                        mViewHandler.hidePlaylist();
                    }
                    break;
                case PlaylistAPI.GET_COURSELIST:
                case PlaylistAPI.GET_TEACHERS:
                case PlaylistAPI.GET_STUDENTSNTEACHERS:
                    mHomeCallback.onLoadingFinished();
                    break;

                case PlaylistAPI.POST_UPDATEPLAYLIST:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    // Only the update path closes mDialog here, because the delete dialog is
                    // already dismissed when Yes is tapped.
                    closeDialog();
                    break;

                case PlaylistAPI.POST_DELETEPLAYLIST:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
            }
        }
    };

    PlaylistItemView.onMenuItemListener menuItemListener = new PlaylistItemView.onMenuItemListener() {
        @Override
        public void onEditPlaylistClicked(PlaylistItem playlistItem) {
            showUpdateMetaDialog(playlistItem);
        }

        @Override
        public void onDeletePlaylistClicked(PlaylistItem playlistItem) {
            showDeleteItemDialog(playlistItem);
        }

        @Override
        public void onShareToClicked(PlaylistItem playlistItem) {

        }

        @Override
        public void onDownloadFinished() {
            // Refetches the playlist once a download finishes.
            mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
        }
    };

    PlaylistViewHandler.onPlaylistViewListener playlistViewListener = new PlaylistViewHandler.onPlaylistViewListener() {
        @Override
        public void onRefresh() {
            mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
        }

        @Override
        public void onShowUploadDialog() {
            // The position is compared ignoring case. A teacher triggers two lookups, courses and
            // students-and-teachers (with a single space as the second argument); anyone else
            // triggers only the teachers lookup, which leaves the class section untouched.
            if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
                mPlaylistAPI.getCourseList(mProfilePreference.getUserID());
                mPlaylistAPI.getStudentsNTeachersList(mProfilePreference.getUserID(), " ");
            } else {
                mPlaylistAPI.getTeachersList((mProfilePreference.getUserID()));
            }
        }
    };

    View.OnClickListener onUploadClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject groups = new JSONObject();
            JSONArray course = new JSONArray();
            try {
                if (llClasses != null) {
                    // Index c pairs each checkbox with mCourses.get(c), which holds because
                    // setDialogClasses adds one checkbox per course in list order; checking the
                    // second box sends mCourses.get(1).getCs_id().
                    for (int c = 0; c < llClasses.getChildCount(); c++) {
                        CheckBox checkbox = (CheckBox) llClasses.getChildAt(c);

                        if (checkbox.isChecked()) {
                            JSONObject data = new JSONObject();
                            // Classes use group level 3 and people use level 4; the context_id for
                            // a class is cs_id, not the course_id used as the checkbox id.
                            data.put("group_level_id", 3);
                            data.put("context_id", mCourses.get(c).getCs_id());

                            course.put(data);
                        }
                    }
                }

                if (mNamesToShare != null) {
                    for (int c = 0; c < mNamesToShare.size(); c++) {
                        ShareToModel s = mNamesToShare.get(c);
                        JSONObject data = new JSONObject();
                        data.put("group_level_id", 4);
                        data.put("context_id", s.getId());

                        course.put(data);
                    }
                }
                // The result has the form
                // {"groups":[{"group_level_id":3,"context_id":...},{"group_level_id":4,"context_id":...}]},
                // with classes listed before people.
                groups.put("groups", course);

                Log.d("TEST", "***CONSTRUCTED COURSE : " + course.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //seting tags
            JSONArray tags = new JSONArray();
            try {
                String rawtag = mEtTag.getText().toString().trim();
                // Tags are split on commas and each one is trimmed: "math, art" becomes
                // [{"name":"math"},{"name":"art"}]. An empty field still yields one entry with an
                // empty name, because splitting an empty string returns one empty element.
                String cleanTag[] = rawtag.split(",");
                for (int i = 0; i < cleanTag.length; i++) {
                    String tag = cleanTag[i].trim();
                    JSONObject t = new JSONObject();
                    t.put("name", tag);
                    tags.put(t);
                }
                Log.d("TEST", "***CONSTRUCTED TAGS : " + tags.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Title and description are checked first, then the file path; groups and tags are
            // built beforehand but are used only when every check passes.
            if (mEtTitle.getText().toString().trim().isEmpty() || mEtDescription.getText().toString().trim().isEmpty()) {
                VibeGUIUtility.showToast(mContext, getString(R.string.error_fill_out_title_desc));
            } else if (mEtFilePath.getText().toString().trim().isEmpty()) {
                if (!mEtTitle.getText().toString().trim().isEmpty() && !mEtDescription.getText().toString().trim().isEmpty()) {
                    VibeGUIUtility.showToast(mContext, getString(R.string.error_import_file));
                }
            } else {
                try {
                    uploadFile(mEtTitle.getText().toString().trim(), mEtDescription.getText().toString().trim(), groups.toString(), tags.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void uploadFile(String title, String desc, String groups, String tags) throws JSONException {

        // The upload URL is built from the API base URL and the user id.
        String url = VibeConstants.getUploadLink(VibeConstants.getAPIBaseURL(mContext), mProfilePreference.getUserID());

        ArrayList<Uploader> list = new ArrayList<>();
        list.add(new Uploader(title, "title"));
        list.add(new Uploader(desc, "description"));
        // module_id is always sent as "1"; the file part is taken from mImportFile.
        list.add(new Uploader("1", "module_id"));
        list.add(new Uploader(tags, "tags"));
        list.add(new Uploader(groups, "groups"));
        list.add(new Uploader(mImportFile, "file"));

        FileUpload fileUpload = new FileUpload(new IUploader() {
            @Override
            public void uploadResponse(String response) {
                Log.d("TEST", "UPLOAD RESPONSE: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A status of "ERROR", in any case, shows records.status_message or a fallback
                    // message. Any other status, including a missing one, counts as success.
                    // Malformed JSON or a missing _meta is caught and shown as a failed upload.
                    JSONObject jsonMetaData = json.getJSONObject("_meta");

                    //Response if success or error.
                    String status = jsonMetaData.isNull("status") ? "" : jsonMetaData.getString("status");
                    if (status.equalsIgnoreCase("ERROR")) {
                        JSONObject jsonRecords = json.getJSONObject("records");
                        String statusMsg = jsonRecords.isNull("status_message") ? mContext.getString(R.string.msg_upload_failed2) : jsonRecords.getString("status_message");
                        VibeGUIUtility.showToast(mContext, statusMsg);
                    } else {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.msg_upload_successfully));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    VibeGUIUtility.showToast(mContext, mContext.getString(R.string.msg_upload_failed2));
                }
            }

            @Override
            public void onUploadProgress(int percent) {
                // The progress text carries the title and percent, for example "Uploading...
                // Lesson\n45%".
                VibeGUIUtility.setProgressDialogMsg(mContext, "Uploading... " + mEtTitle.getText().toString() + "\n" + percent + "%");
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
                // Hides progress, closes the dialog, rebuilds an empty dialog with a fresh
                // selection list, and refetches the playlist.
                VibeGUIUtility.hideProgressDialog(mContext);
                mUDialog.dismiss();
                setUpUploadDialog();
                mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
            }
        });

        fileUpload.executeFileUpload(url, list);
    }

    View.OnClickListener onClickFileChoose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFile();
        }
    };

    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any MIME type; the result comes back to onActivityResult under
        // PICKFILE_RESULT_CODE.
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves both the path field and
        // mImportFile unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case PICKFILE_RESULT_CODE:
                        // getPath returns null or "" when it cannot resolve a path; isFileExist
                        // rejects both, and then nothing is updated.
                        String path = getPath(data.getData());
                        if (isFileExist(path)) {
                            mEtFilePath.setText(path.toString());
                            mImportFile = new File(path);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    private boolean isFileExist(String path) {
        boolean exists = false;
        // Null and empty paths are rejected before any File is created.
        if (path != null && !path.isEmpty()) {
            File f = new File(path);
            exists = f.exists();
        }
        return exists;
    }

    private String getPath(Uri contentUri) {
        try {

            // Resolves the content URI to a filesystem path through the DATA column.
            String[] proj = {MediaStore.Files.FileColumns.DATA};
            Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null)
                return null;

            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                // If the cursor has no rows, getString throws, and the outer catch returns "".
                cursor.moveToFirst();

                String path = cursor.getString(column_index);

                return path;
            } finally {
                // The finally block closes the cursor on both the normal and the failing path.
                cursor.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    private void showUpdateMetaDialog(final PlaylistItem item) {
        // Each call builds a new dialog and replaces mDialog with it.
        mDialog = new VibeDialog(mContext);
        View updateView = LayoutInflater.from(mContext).inflate(R.layout.playlist_update_meta, null);
        mDialog.setTitleText(getString(R.string.title_playlist_update_meta));
        mDialog.setBody(updateView);
        mDialog.setCancelable(true);
        mDialog.setPositiveBtn("Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = new JSONObject();
                try {
                    data.put("module_id", item.getModuleId());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mDialog.setNegativeBtn("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void showDeleteItemDialog(final PlaylistItem item) {
        mDialog = new VibeDialog(mContext);
        mDialog.setTitleText(mContext.getString(R.string.button_delete) + " " + item.getTitle());
        mDialog.setMessageText(mContext.getString(R.string.msg_are_you_sure_delete) + " " + item.getTitle() + "?");
        mDialog.setCancelable(true);
        mDialog.setPositiveBtn(mContext.getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an empty JSON body, with the item identified by its upload id; the
                // progress dialog and the refetch come through the HTTP callbacks.
                mPlaylistAPI.postDeletePlaylistItem(new JSONObject(), item.getUploadId());
                mDialog.dismiss();
            }
        });
        mDialog.setNegativeBtn(mContext.getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        if (!mDialog.isShowing()) {
            mDialog.show();
        }

    }

    /**
     * Affects only mDialog, the update or delete dialog; the upload dialog mUDialog is left as it
     * is.
     */
    private void closeDialog() {
        //Check if dialog is set and is showing
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
