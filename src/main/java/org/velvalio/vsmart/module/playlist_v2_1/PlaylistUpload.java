/*
 * Collects a title, description, comma-separated tags, a picked file and a set of share
 * recipients, then sends them as one multipart upload. The recipient candidates come from
 * PlaylistAPI: once when the view is created, and again each time the search box stops changing
 * for 900 ms. Results arrive through the HttpClientInterface callbacks and replace the
 * ShareListAdapter's data. Chosen recipients are held in mNamesToShare and mirrored as bubble
 * views in flowLayout, and the upload turns them into a groups JSON. setupData must run in
 * onCreateView because onViewCreated calls mPlaylistAPI straight away.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.view.FlowLayout;
import org.velvalio.vsmart.view.ScrollViewWithMaxHeight;

import symevia.helper.fileuploader.FileUpload;
import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class PlaylistUpload extends VSmartModule implements HttpClientInterface, ShareListAdapter.IViewHolderClicks {

    /**
     * Debounce delay in milliseconds: the search request fires only after this long without a new
     * keystroke.
     */
    private static final int TYPING_TIMER_LENGTH = 900;
    private EditText etTitle;
    private EditText etDescription;
    private EditText etTag;
    private PlaylistAPI mPlaylistAPI;
    private EditText mEtFilePath;
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the picker's result.
     */
    private final int PICKFILE_RESULT_CODE = 1134;
    /**
     * Set only when a picked path exists on disk and stays null until then; uploadFile sends it as
     * the "file" part.
     */
    private File mImportFile = null;
    private ArrayList<CourseListModel> mCourses;
    private ArrayList<ShareToModel> mNames;
    private ScrollViewWithMaxHeight scrollViewWithMaxHeight;
    private FlowLayout flowLayout;
    /**
     * Recipients chosen for sharing; each entry becomes one groups object on upload and has a
     * bubble in flowLayout.
     */
    private ArrayList<ShareToModel> mNamesToShare = new ArrayList<>();
    private ShareListAdapter shareListAdapter;
    /**
     * True while keystrokes are pending; the timeout runnable sends a request only if it is still
     * set, and clears it first.
     */
    private boolean mTyping = false;
    private Handler mTypingHandler = new Handler();
    /**
     * Latest non-empty search text; it starts as a single space, the same value onViewCreated
     * sends for the first teacher query.
     */
    public String mSearchText = " ";
    /**
     * Debounced search that runs on mTypingHandler after TYPING_TIMER_LENGTH ms of quiet. A
     * teacher searches students and teachers by mSearchText; any other position reloads the
     * teachers list without the text.
     */
    private Runnable onTypingTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mTyping) {
                return;
            }
            mTyping = false;
            if(mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
                mPlaylistAPI.getStudentsNTeachersList(mProfilePreference.getUserID(), mSearchText);
            } else {
                mPlaylistAPI.getTeachersList(mProfilePreference.getUserID());
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeCallback.hideProfileInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation or setup errors are logged and yield a null view instead of being thrown.
        try {
            view = inflater.inflate(R.layout.playlist_upload_v2_1, container, false);
            setupViews();
            // setupData creates mPlaylistAPI, which onViewCreated uses as soon as this view is
            // returned.
            setupData(savedInstanceState);
            return view;
        } catch (Exception ex) {
            Log.d("TEST", "PlaylistModule onCreateView ERROR ***");
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        mPlaylistAPI = new PlaylistAPI(mContext, this);
    }


    @Override
    protected void setupViews() {
        etTitle = (EditText) view.findViewById(R.id.et_title);
        etDescription = (EditText) view.findViewById(R.id.et_description);
        etTag = (EditText) view.findViewById(R.id.et_tag);
        mEtFilePath = (EditText) view.findViewById(R.id.et_filePath);
        Button btnOpenFile = (Button) view.findViewById(R.id.btnOpenFile);
        btnOpenFile.setOnClickListener(onClickFileChoose);
        scrollViewWithMaxHeight = (ScrollViewWithMaxHeight) view.findViewById(R.id.scrollViewWithMaxHeight);
        scrollViewWithMaxHeight.setMaxHeight(140);
        flowLayout = (FlowLayout)view.findViewById(R.id.flowLayout);
        EditText etSearch = (EditText)view.findViewById(R.id.etSearch);
        // Students get no search box, so their list comes only from the first teachers load.
        if(mProfilePreference.getPosition().equalsIgnoreCase("student")) {
            etSearch.setVisibility(View.GONE);
        } else {
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Don't do anything if there's no name.
                    if (s.toString().length() > 0) {
                        // Because an empty box skips this block, clearing the search leaves
                        // mSearchText and the shown list as they were.
                        mSearchText = s.toString();
                        if (!mTyping) mTyping = true;

                        // As long as the user keeps updating the edit text, the callback keeps
                        // getting removed and postponed. Kind of like a timer that restarts
                        // each time the user types a key.
                        mTypingHandler.removeCallbacks(onTypingTimeout);
                        mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);
                    }

                }
            });
        }
        Button btnUpload = (Button) view.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(onUploadClicked);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });
        RecyclerView rcvShare = (RecyclerView) view.findViewById(R.id.rcvShare);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Recipient candidates are shown in a two-column grid.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 2);
        rcvShare.setLayoutManager(mLayoutManager);
        // The adapter starts empty and is filled by setData when a names response arrives; this
        // class receives its item toggles.
        shareListAdapter = new ShareListAdapter(new ArrayList<ShareToModel>(), this);
        rcvShare.setAdapter(shareListAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load: a teacher queries with a single-space search, and everyone else gets the
        // teachers list.
        if(mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            mPlaylistAPI.getStudentsNTeachersList(mProfilePreference.getUserID(), " ");
        } else {
            mPlaylistAPI.getTeachersList(mProfilePreference.getUserID());
        }
    }

    /**
     * Builds the groups and tags JSON, then uploads only when title, description and file path are
     * all non-blank. Otherwise a toast names what is missing.
     */
    View.OnClickListener onUploadClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject jObjGroups = new JSONObject();
            JSONArray jArrGroups = new JSONArray();
            try {
                if (mNamesToShare != null) {
                    for (int i = 0; i < mNamesToShare.size(); i++) {
                        ShareToModel shareToModel = mNamesToShare.get(i);
                        JSONObject jGroup = new JSONObject();
                        // Every recipient is sent with group level 4 and its context id; with no
                        // recipients the payload is {"groups":[]}.
                        jGroup.put("group_level_id", 4);
                        jGroup.put("context_id", shareToModel.getContext_id());
                        jArrGroups.put(jGroup);
                    }
                }
                jObjGroups.put("groups", jArrGroups);
                Log.d("TEST", "***CONSTRUCTED COURSE : " + jArrGroups.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jArrTags = new JSONArray();
            try {
                String strTags = etTag.getText().toString().trim();
                // split drops trailing empty strings, so "math, science," gives
                // [{"name":"math"},{"name":"science"}] after trimming. An empty field still yields
                // one element, giving [{"name":""}].
                String[] listOftags = strTags.split(",");
                for(int i = 0; i < listOftags.length; i++) {
                    String strTag = listOftags[i].trim();
                    JSONObject jTag = new JSONObject();
                    jTag.put("name", strTag);
                    jArrTags.put(jTag);
                }
                Log.d("TEST", "***CONSTRUCTED TAGS : " + jArrTags.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The path check reads the text field; onActivityResult sets it together with
            // mImportFile.
            if (etTitle.getText().toString().trim().isEmpty() == false
                    && etDescription.getText().toString().trim().isEmpty() == false
                    && mEtFilePath.getText().toString().trim().isEmpty() == false) {
                try {
                    uploadFile(etTitle.getText().toString().trim(), etDescription.getText().toString().trim(), jObjGroups.toString(), jArrTags.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (etTitle.getText().toString().trim().isEmpty() == false
                    && etDescription.getText().toString().trim().isEmpty() == false) {
                VibeGUIUtility.showToast(mContext, getString(R.string.error_import_file));
            } else {
                VibeGUIUtility.showToast(mContext, getString(R.string.error_fill_out_title_desc));
            }
        }
    };
    View.OnClickListener onClickFileChoose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFile();
        }
    };

    private void openFile() {
        Intent chooseFile;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("*/*");
        startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
    }

    /**
     * Posts the form as multipart fields to the user's upload URL, with mImportFile as the file
     * part. The groups and tags strings are the JSON built in onUploadClicked. The callbacks drive
     * the progress dialog and the result toasts.
     */
    private void uploadFile(String strFileTitle, String strDescription, String strGroup, String strTags) throws JSONException {
        String urlLink = VibeConstants.getUploadLink(VibeConstants.getAPIBaseURL(mContext), mProfilePreference.getUserID());
        ArrayList<Uploader> listUploader = new ArrayList<Uploader>();
        listUploader.add(new Uploader(strFileTitle, "title"));
        listUploader.add(new Uploader(strDescription, "description"));
        listUploader.add(new Uploader("4", "module_id"));
        listUploader.add(new Uploader(strTags, "tags"));
        listUploader.add(new Uploader(strGroup, "groups"));
        listUploader.add(new Uploader(mImportFile, "file"));
        FileUpload fileUpload = new FileUpload(new IUploader() {
            @Override
            public void uploadResponse(String stringResponse) {
                Log.d("TEST", "UPLOAD RESPONSE: " + stringResponse);
                try {
                    JSONObject jObjectResponse = new JSONObject(stringResponse);
                    JSONObject meta = jObjectResponse.getJSONObject("_meta");
                    String status = "";
                    if(meta.isNull("status") == false) {
                        status = meta.getString("status");
                    }
                    if(status.equalsIgnoreCase("ERROR")) {
                        JSONObject records = jObjectResponse.getJSONObject("records");
                        String statusMessage = "";
                        if(records.isNull("status_message") == false) {
                            statusMessage = records.getString("status_message");
                        } else {
                            statusMessage = mContext.getString(R.string.msg_upload_failed2);
                        }
                        VibeGUIUtility.showToast(mContext, statusMessage);
                    } else {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.msg_upload_successfully));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    VibeGUIUtility.showToast(mContext, mContext.getString(R.string.msg_upload_failed2));
                }
            }

            @Override
            public void onUploadProgress(final int progress) {
                // The dialog repeats the title and the latest percentage, e.g. "Uploading...
                // Notes\n45%".
                VibeGUIUtility.setProgressDialogMsg(mContext, "Uploading... " + etTitle.getText().toString() + "\n" + progress + "%");
            }

            @Override
            public void onErrorUpload(Exception ex) {
                // On error only the dialog is hidden: no toast is shown and the screen stays open.
                Log.d("TEST", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
                VibeGUIUtility.hideProgressDialog(mContext);
            }

            @Override
            public void onBeforeUpload() {
                VibeGUIUtility.showProgressDialog(mContext, "Preparing " + etTitle.getText().toString() + " to upload...");
            }

            @Override
            public void onAfterUpload() {
                // Hides the dialog and leaves this screen.
                VibeGUIUtility.hideProgressDialog(mContext);
                mHomeCallback.goBack();
            }
        });
        fileUpload.executeFileUpload(urlLink, listUploader);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK picker results are handled, so a cancelled pick keeps the previous file.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (requestCode == PICKFILE_RESULT_CODE) {
                    Uri uri = data.getData();
                    // getPath gives null or "" when the uri can't be resolved; isFileExist rejects
                    // both, so the field and file stay unchanged.
                    String path = getPath(uri);
                    final boolean isFile = isFileExist(path);
                    if (isFile) {
                        mEtFilePath.setText(path.toString());
                        mImportFile = new File(path);
                    }
                }
            }
        }
    }

    private boolean isFileExist(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    //Get file path
    private String getPath(Uri uri) {
        // Resolves the uri to a filesystem path through the MediaStore DATA column of the first
        // row. It returns null when the query gives no cursor, and "" on any exception.
        try {
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) return null;
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                // The cursor is closed even when reading the column throws.
                cursor.close();
            }
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        // All three list requests start the loading indicator; other request codes are ignored.
        switch (requestCode) {
            case PlaylistAPI.GET_COURSELIST:
                mHomeCallback.onLoadingStart();
                break;
            case PlaylistAPI.GET_TEACHERS:
                mHomeCallback.onLoadingStart();
                break;
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject jObjectResponse) {
        switch (requestCode) {
            case PlaylistAPI.GET_COURSELIST:
                Log.d("TEST", "[Playlist Module] onHttpClientResponse getCourseList: " + jObjectResponse.toString());
                mCourses = mPlaylistAPI.parseCourseList(jObjectResponse);
                break;
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
                // Each names response replaces the adapter's whole data set, so results from an
                // older search are dropped.
                mNames = mPlaylistAPI.parseStudentsNTeachers(jObjectResponse);
                shareListAdapter.setData(mNames);
                break;
            case PlaylistAPI.GET_TEACHERS:
                mNames = mPlaylistAPI.parseTeachers(jObjectResponse);
                shareListAdapter.setData(mNames);
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception ex) {
        switch (requestCode) {
            case PlaylistAPI.GET_COURSELIST:
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
            case PlaylistAPI.GET_TEACHERS:
                // Errors only end the loading indicator, and the list keeps its previous data.
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case PlaylistAPI.GET_COURSELIST:
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
            case PlaylistAPI.GET_TEACHERS:
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    /**
     * A match needs both the same context id and an equal name; the loop stops at the first match.
     */
    private boolean isOnNamesToShare(ShareToModel shareToModel) {
        boolean isOnList = false;
        for(ShareToModel item : mNamesToShare) {
            if(item.getContext_id() == shareToModel.getContext_id()
                    && item.getName().equals(shareToModel.getName())) {
                isOnList = true;
                return isOnList;
            }
        }
        return isOnList;
    }
    private void removeOnNamesToShare(ShareToModel shareToModel) {
        // Matches are collected first and removed afterwards, since removing inside the for-each
        // would throw ConcurrentModificationException. Every matching duplicate goes at once.
        ArrayList<ShareToModel> tempList = new ArrayList<>();
        for(ShareToModel item : mNamesToShare) {
            if(item.getContext_id() == shareToModel.getContext_id()
                    && item.getName().contentEquals(shareToModel.getName())) {
                tempList.add(item);
            }
        }
        mNamesToShare.removeAll(tempList);
    }

    @Override
    public void addOrRemoveShareToItem(ShareToModel shareToModel) {
        VibeGUIUtility.showToast(mContext, String.valueOf(shareToModel.getContext_id() + " " + shareToModel.getName()));
        if(shareToModel.isToShare()) {
            if(!isOnNamesToShare(shareToModel)) {
                mNamesToShare.add(shareToModel);
                addOnShareToViews(shareToModel);
            }
        } else {
            removeShareToItem(shareToModel);
        }
    }

    /**
     * Removes the recipient from the model list, then hides its bubble by name.
     */
    public void removeShareToItem(ShareToModel shareToModel) {
        removeOnNamesToShare(shareToModel);
        removeOnShareToView(shareToModel.getName());
    }

    @Override
    public boolean isOnShareToList(ShareToModel shareToModel) {
        return isOnNamesToShare(shareToModel);
    }

    /**
     * Bubbles are hidden, not removed, and matched by their displayed text only. Any bubble with
     * the same name is hidden even if its context id differs, and hidden bubbles stay as children
     * of flowLayout.
     */
    private void removeOnShareToView(String name) {
        for(int i = 0; i < flowLayout.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) flowLayout.getChildAt(i);
            TextView tvName = (TextView) linearLayout.findViewById(R.id.tags_value);
            if(tvName.getText().equals(name)) {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }


    private void addOnShareToViews(final ShareToModel item) {
        // Names that are empty or contain a comma get no bubble, yet they stay in mNamesToShare
        // and are still uploaded.
        String name = item.getName();
        if (name.length() > 0 && !name.contains(",")) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.playlist_share_bubble_item, null, false);
            // The bubble keeps the recipient's context id as a tag under R.id.list_row.
            itemLayout.setTag(R.id.list_row, item.getContext_id());
            TextView tvName = (TextView) itemLayout.findViewById(R.id.tags_value);
            tvName.setTypeface(VibeFont.getNormalTypeFace(mContext));
            tvName.setText(name);
            ImageView ibName = (ImageView) itemLayout.findViewById(R.id.tags_delete);
            ibName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag before removal keeps the model in step, and
                    // notifyDataSetChanged lets the grid redraw the item as not shared.
                    item.setToShare(false);
                    removeShareToItem(item);
                    shareListAdapter.notifyDataSetChanged();
                }
            });
            FlowLayout.LayoutParams flowParams = new FlowLayout.LayoutParams(5, 5);
            itemLayout.setLayoutParams(flowParams);
            flowLayout.addView(itemLayout);
        }
    }
}
