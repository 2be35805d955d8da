/*
 * Provides a screen for uploading a picked file with a title, a description, comma-separated tags
 * and a chosen set of people to share it with. When the view is created, PlaylistAPI fetches a
 * share list (students and teachers for a teacher, teachers for anyone else). Its callbacks return
 * to this class and fill the ShareListAdapter grid. Toggling an entry in the grid updates
 * mNamesToShare and a matching bubble in the FlowLayout. On upload, that list and the text fields
 * are turned into JSON strings and sent with the picked file as a multipart request. onCreateView
 * must create mPlaylistAPI before onViewCreated issues the first request.
 */
package org.velvalio.vsmart.module.playlist_v2_5;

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

/**
 * Implements HttpClientInterface to receive PlaylistAPI results and IViewHolderClicks so the
 * adapter can ask for and toggle an entry's share state.
 */
public class PlaylistUpload extends VSmartModule implements HttpClientInterface, ShareListAdapter.IViewHolderClicks {

    private ArrayList<CourseListModel> mCourses;
    private EditText etTitle, etDescription, etTag, mEtFilePath;

    private FlowLayout flowLayout;

    //SCROLL VIEW
    private ScrollViewWithMaxHeight scrollViewWithMaxHeight;

    private PlaylistAPI mPlaylistAPI;
    /**
     * Request code used to recognise the file picker's result in onActivityResult.
     */
    private final int PICKFILE_RESULT_CODE = 1134;
    /**
     * Stays null until a picked path exists on disk, and is then sent as the "file" part. It is
     * set together with the path field, which is what the upload button checks.
     */
    private File mImportFile = null;

    private ShareListAdapter shareListAdapter;
    /**
     * Recipients currently selected; mirrored by bubbles in flowLayout and serialised into the
     * groups JSON at upload time.
     */
    private ArrayList<ShareToModel> mNamesToShare = new ArrayList<>();
    private EditText etSearch;
    /**
     * mTyping, mTypingHandler and TYPING_TIMER_LENGTH debounce the search field, so one request
     * goes out 900 ms after the last keystroke.
     */
    private boolean mTyping = false;
    private Handler mTypingHandler = new Handler();
    private static final int TYPING_TIMER_LENGTH = 900;
    /**
     * Starts as a single space, the same search value the first teacher fetch in onViewCreated
     * sends.
     */
    public String mSearchText = " ";
    /**
     * Replaced by each share-list response, then handed to the adapter.
     */
    private ArrayList<ShareToModel> mNames;

    public PlaylistUpload(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeCallback.hideProfileInfo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // On any failure while building the view, the stack trace is printed and null is
            // returned, so the module shows no layout.
            view = inflater.inflate(R.layout.playlist_upload, container, false);

            setupViews();
            setupData(savedInstanceState);
        } catch (Exception e) {
            Log.d("TEST", "PlaylistModule onCreateView ERROR ***");
            e.printStackTrace();
            return null;
        }

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Passing this as the callback routes every PlaylistAPI response to onHttpClientResponse
        // and the other HttpClientInterface methods below.
        mPlaylistAPI = new PlaylistAPI(mContext, this);
    }

    @Override
    protected void setupViews() {

        etTitle = view.findViewById(R.id.et_title);
        etDescription = view.findViewById(R.id.et_description);
        etTag = view.findViewById(R.id.et_tag);
        mEtFilePath = view.findViewById(R.id.et_filePath);

        Button btnOpenFile = view.findViewById(R.id.btnOpenFile);
        btnOpenFile.setOnClickListener(onClickFileChoose);

        scrollViewWithMaxHeight = view.findViewById(R.id.scrollViewWithMaxHeight);
        // Caps the height of the container holding the selected-recipient bubbles at 140.
        scrollViewWithMaxHeight.setMaxHeight(140);

        flowLayout = view.findViewById(R.id.flowLayout);
        etSearch = view.findViewById(R.id.etSearch);

        // Students get no search field. Any position other than "teacher" still reloads only the
        // teachers list in onTypingTimeout, whatever is typed.
        if (mProfilePreference.getPosition().equalsIgnoreCase("student")) {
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
                    //If text is not empty, restart the timer that triggers the search
                    if (s.toString().length() > 0) {
                        //Update current search text
                        mSearchText = s.toString();

                        if (!mTyping) {
                            mTyping = true;
                        }
                        // Cancelling the pending run before posting a new one debounces input:
                        // typing "ann" quickly schedules three runs but only the last survives,
                        // firing once 900 ms after "n" with "ann".
                        mTypingHandler.removeCallbacks(onTypingTimeout);
                        mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);
                    }
                }

            });
        }

        Button btnUpload = view.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(onUploadClicked);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeCallback.goBack();
            }
        });

        RecyclerView rcvShare = view.findViewById(R.id.rcvShare);


        LinearLayoutManager llManager = new LinearLayoutManager(mContext);
        // Two-column grid for the share candidates.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        rcvShare.setLayoutManager(layoutManager);

        // Starts empty; onHttpClientResponse fills it when a share-list request returns.
        shareListAdapter = new ShareListAdapter(new ArrayList<>(), this);
        rcvShare.setAdapter(shareListAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Teachers load students and teachers with a blank search; everyone else loads only
        // teachers.
        if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            mPlaylistAPI.getStudentsNTeachersList(mProfilePreference.getUserID(), " ");
        } else {
            mPlaylistAPI.getTeachersList(mProfilePreference.getUserID());
        }
    }

    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }


    /**
     * groups and tags arrive already serialised as JSON strings from onUploadClicked. The upload
     * posts form fields plus the file in mImportFile.
     */
    private void uploadFile(String title, String description, String groups, String tags) throws JSONException {


        // The target URL is built from the configured API base URL and the current user's id.
        String uploadLink = VibeConstants.getUploadLink(VibeConstants.getAPIBaseURL(mContext), mProfilePreference.getUserID());
        ArrayList<Uploader> uploaders = new ArrayList<>();
        uploaders.add(new Uploader(title, "title"));
        uploaders.add(new Uploader(description, "description"));
        // Fixed value sent as the module_id field on every upload.
        uploaders.add(new Uploader("4", "module_id"));
        uploaders.add(new Uploader(tags, "tags"));
        uploaders.add(new Uploader(groups, "groups"));
        uploaders.add(new Uploader(mImportFile, "file"));

        // The listener shows a progress dialog in onBeforeUpload and updates it in
        // onUploadProgress. It closes the dialog in onAfterUpload or onErrorUpload, and only
        // onAfterUpload also leaves the screen.
        FileUpload fileUpload = new FileUpload(new IUploader() {
            @Override
            public void uploadResponse(String response) {
                Log.d("TEST", "UPLOAD RESPONSE: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject meta = jsonObject.getJSONObject("_meta");
                    // A missing or null status becomes "", so any response whose status is not
                    // "ERROR" is reported as a success.
                    String status = meta.isNull("status") ? "" : meta.getString("status");

                    if (status.equalsIgnoreCase("ERROR")) {
                        JSONObject records = jsonObject.getJSONObject("records");
                        // Uses the server's status_message when present, otherwise the generic
                        // upload-failed text.
                        String error = records.isNull("status_message") ? mContext.getString(R.string.msg_upload_failed2) : records.getString("status_message");
                        VibeGUIUtility.showToast(mContext, error);
                    } else {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.msg_upload_successfully));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that is not the expected JSON shape, such as a missing "_meta",
                    // also shows the upload-failed text.
                    VibeGUIUtility.showToast(mContext, mContext.getString(R.string.msg_upload_failed2));
                }

            }

            @Override
            public void onUploadProgress(int percentCompleted) {
                // For a title "My list" at 42 percent, the dialog reads "Uploading... My list"
                // with "42%" on the next line.
                String msg = "Uploading... " + etTitle.getText().toString() + "\n" + percentCompleted + "%";
                VibeGUIUtility.setProgressDialogMsg(mContext, msg);
            }

            @Override
            public void onErrorUpload(Exception e) {
                Log.d("TEST", String.valueOf(e.getMessage()));
                e.printStackTrace();
                VibeGUIUtility.hideProgressDialog(mContext);
            }


            @Override
            public void onBeforeUpload() {
                String msg = "Preparing " + etTitle.getText().toString() + " to upload...";
                VibeGUIUtility.showProgressDialog(mContext, msg);
            }

            @Override
            public void onAfterUpload() {
                VibeGUIUtility.hideProgressDialog(mContext);
                // Leaves this screen once the upload has finished.
                mHomeCallback.goBack();
            }
        });

        fileUpload.executeFileUpload(uploadLink, uploaders);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICKFILE_RESULT_CODE) {

                // getPath returns null when no cursor comes back and "" on any exception.
                // isFileExist rejects both, leaving the path field and mImportFile as they were.
                String filepath = getPath(data.getData());
                if (isFileExist(filepath)) {
                    mEtFilePath.setText(filepath.toString());
                    mImportFile = new File(filepath);
                }

            }
        }
    }

    /**
     * Returns false for null or empty paths without touching the file system; otherwise reports
     * whether the path exists.
     */
    private boolean isFileExist(String filepath) {
        boolean isOk = false;
        if (filepath != null && !filepath.isEmpty()) {
            isOk = new File(filepath).exists();
        }
        return isOk;
    }

    View.OnClickListener onUploadClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Builds {"groups":[{"group_level_id":…,"context_id":…},…]} from mNamesToShare; with
            // nothing selected the result is {"groups":[]}.
            JSONObject objGroup = new JSONObject();
            JSONArray sharedToArray = new JSONArray();
            try {

                if (mNamesToShare != null) {
                    for (int i = 0; i < mNamesToShare.size(); i++) {
                        ShareToModel shareToModel = mNamesToShare.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("group_level_id", shareToModel.getGroup_level_id());
                        jsonObject.put("context_id", shareToModel.getContext_id());

                        sharedToArray.put(jsonObject);
                    }
                }

                objGroup.put("groups", sharedToArray);

                Log.d("TEST", "***CONSTRUCTED COURSE : " + sharedToArray.toString());

            } catch (JSONException ex) {
                ex.printStackTrace();
            }


            JSONArray tagsArray = new JSONArray();
            try {

                // Splits on commas and trims each piece: " a, b ,c" becomes
                // [{"name":"a"},{"name":"b"},{"name":"c"}]. An empty field still yields one entry
                // with an empty name.
                String tagsText = etTag.getText().toString().trim();
                String[] tags = tagsText.split(",");
                for (int i = 0; i < tags.length; i++) {
                    String tag = tags[i].trim();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", tag);
                    tagsArray.put(jsonObject);
                }

                Log.d("TEST", "***CONSTRUCTED TAGS : " + tagsArray.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }


            // Title, description and file path are required; tags and recipients are optional.
            if (!etTitle.getText().toString().trim().isEmpty() &&
                    !etDescription.getText().toString().trim().isEmpty() &&
                    !mEtFilePath.getText().toString().trim().isEmpty()) {

                try {
                    uploadFile(etTitle.getText().toString().trim(), etDescription.getText().toString().trim(), objGroup.toString(), tagsArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // A missing title or description is reported first; the file error appears only
                // when both are filled.
                if (etTitle.getText().toString().trim().isEmpty() || etDescription.getText().toString().trim().isEmpty()) {

                    VibeGUIUtility.showToast(mContext, getString(R.string.error_fill_out_title_desc));

                } else {

                    VibeGUIUtility.showToast(mContext, getString(R.string.error_import_file));

                }
            }
        }
    };

    View.OnClickListener onClickFileChoose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFile();
        }
    };

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. The cursor is closed in the finally block even when reading throws.
     */
    private String getPath(Uri uri) {
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) return null;
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    //HTTP CLIENT
    @Override
    public void onBeforeExecute(int type) {
        // Each of the three request types starts the shared loading indicator; other types are
        // ignored.
        switch (type) {
            case PlaylistAPI.GET_COURSELIST:
                mHomeCallback.onLoadingStart();
                break;
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
                mHomeCallback.onLoadingStart();
                break;
            case PlaylistAPI.GET_TEACHERS:
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int type, JSONObject response) {

        // GET_COURSELIST only stores the parsed courses. Both share-list types replace mNames and
        // push it into the adapter, discarding the previous candidates.
        switch (type) {
            case PlaylistAPI.GET_COURSELIST:
                Log.d("TEST", "[Playlist Module] onHttpClientResponse getCourseList: " + response.toString());
                mCourses = mPlaylistAPI.parseCourseList(response);

                break;
            case PlaylistAPI.GET_STUDENTSNTEACHERS:

                mNames = mPlaylistAPI.parseStudentsNTeachers(response);
                shareListAdapter.setData(mNames);


                break;
            case PlaylistAPI.GET_TEACHERS:

                mNames = mPlaylistAPI.parseTeachers(response);
                shareListAdapter.setData(mNames);

                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int type, Exception e) {
        // A failed request still ends the loading indicator started in onBeforeExecute.
        switch (type) {
            case PlaylistAPI.GET_COURSELIST:
                mHomeCallback.onLoadingFinished();
                break;
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
                mHomeCallback.onLoadingFinished();
                break;
            case PlaylistAPI.GET_TEACHERS:
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    @Override
    public void onAfterExecute(int responseCode) {
        // The argument is matched against the same request-type constants as the other callbacks
        // to end the loading indicator.
        switch (responseCode) {
            case PlaylistAPI.GET_COURSELIST:
                mHomeCallback.onLoadingFinished();
                break;
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
                mHomeCallback.onLoadingFinished();
                break;
            case PlaylistAPI.GET_TEACHERS:
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    /**
     * An entry counts as already selected only when both context id and name match. Two people
     * with the same name but different context ids are treated as distinct.
     */
    private boolean isOnNamesToShare(ShareToModel name) {
        boolean isOk = false;
        for (ShareToModel mM : mNamesToShare) {
            if (mM.getContext_id() == name.getContext_id() && mM.getName().equals(name.getName())) {
                isOk = true;
                break;
            }
        }
        return isOk;
    }

    /**
     * Matches are collected first and removed afterwards, because removing from an ArrayList while
     * iterating it with for-each throws ConcurrentModificationException. Every duplicate match is
     * removed.
     */
    private void removeOnNamesToShare(ShareToModel name) {
        ArrayList<ShareToModel> findElements = new ArrayList<>();

        for (ShareToModel mM : mNamesToShare) {
            if (mM.getContext_id() == name.getContext_id() && mM.getName().contentEquals(name.getName())) {
                findElements.add(mM);
            }
        }

        mNamesToShare.removeAll(findElements);
    }

    /**
     * The adapter reports the row's toggled state through isToShare. Adding is skipped when the
     * entry is already present, so repeated checks create no duplicate entries or bubbles.
     */
    @Override
    public void addOrRemoveShareToItem(ShareToModel model) {
        if (model.isToShare()) {
            if (!isOnNamesToShare(model)) {
                mNamesToShare.add(model);
                addOnShareToViews(model);
            }
        } else {
            removeShareToItem(model);
        }
    }

    /**
     * The list is filtered by context id and name, but bubbles are matched by name alone.
     */
    public void removeShareToItem(ShareToModel model) {
        removeOnNamesToShare(model);
        removeOnShareToView(model.getName());
    }

    @Override
    public boolean isOnShareToList(ShareToModel model) {
        return isOnNamesToShare(model);
    }

    /**
     * Matching bubbles are hidden with GONE rather than removed, so they stay as children of
     * flowLayout. Every visible bubble with that text is hidden, whatever its context id.
     */
    private void removeOnShareToView(String name) {
        for (int x = 0; x < flowLayout.getChildCount(); x++) {
            LinearLayout bubble = (LinearLayout) flowLayout.getChildAt(x);

            TextView tagTitle = bubble.findViewById(R.id.tags_value);
            if (tagTitle.getText().equals(name))
                bubble.setVisibility(View.GONE);
        }
    }

    private void addOnShareToViews(final ShareToModel item) {
        String name = item.getName();

        // Empty names and names containing a comma get no bubble, though addOrRemoveShareToItem
        // has already added them to mNamesToShare.
        if (name.length() > 0 && !name.contains(",")) {
            LinearLayout bubble = (LinearLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.playlist_share_bubble_item, null, false);

            bubble.setTag(R.id.list_row, item.getContext_id());

            TextView tagTitle = bubble.findViewById(R.id.tags_value);
            tagTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));
            tagTitle.setText(name);

            ImageView deleteLink = bubble.findViewById(R.id.tags_delete);
            deleteLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the flag and refreshing the adapter keeps the grid row in step with
                    // the removed bubble.
                    item.setToShare(false);
                    removeShareToItem(item);
                    shareListAdapter.notifyDataSetChanged();
                }
            });

            FlowLayout.LayoutParams flowLayout = new FlowLayout.LayoutParams(5, 5);
            bubble.setLayoutParams(flowLayout);

            this.flowLayout.addView(bubble);

        }

    }

    /**
     * Runs after the debounce delay. The mTyping guard skips a run when no edit has set it since
     * the last request. Teachers reload with the current search text; others reload the full
     * teachers list.
     */
    private Runnable onTypingTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mTyping) return;
            mTyping = false;

            // Typing has paused: reload the share list for the current search text
            if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
                mPlaylistAPI.getStudentsNTeachersList(mProfilePreference.getUserID(), mSearchText);
            } else {
                mPlaylistAPI.getTeachersList(mProfilePreference.getUserID());
            }

        }
    };
}
