/*
 * Shows the playlist fetched for the stored profile's user id in a pull-to-refresh list, with
 * category tabs, a title search, two sort toggles and an upload dialog that sends a file with
 * title, description, tags and class groups. onCreate builds the views, then requests the playlist
 * and the user's course list through HttpClientHelper, passing an int flag that every callback
 * switches on. Playlist responses go through mHandler to parsePlaylist, which rebuilds three
 * shared list fields: the full server list, the current tab's subset and the search result within
 * it, which sorting and the adapter work on. Profile-photo results go to the profile view, and
 * notification changes from the shortcut bar go out as a broadcast.
 */
package org.velvalio.vibereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.model.VibeVsmartCourses;
import org.velvalio.vibereader.model.VibeVsmartPlaylistModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibePlaylistTabAdapter;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.VibeVsmartPlaylistAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

import symevia.helper.fileuploader.FileUpload;
import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class VibeVsmartPlaylistActivity extends Activity implements HttpClientInterface, VibePlaylistTabAdapter.OnPlaylistTabClickListener, VibeVsmartPlaylistAdapter.onEditPlaylistClickListener, View.OnClickListener, NotificationListener {
    /**
     * Built in setupContentViews before any playlist request goes out; parsePlaylist reads its tab
     * index after every load, so it must exist before fetchPlaylist runs.
     */
    VibePlaylistTabAdapter tabAdapter;
    /**
     * Every item parsed from the latest playlist response; each category tab filters from this
     * list, never from another tab's subset.
     */
    private ArrayList<VibeVsmartPlaylistModel> mPlaylistItems;
    private PullToRefreshListView mPlayList;
    private VibeVsmartPlaylistAdapter mPlayListAdapter;
    private TextView mTxtNoContent;
    private HttpClientHelper mHttpClientHelper;
    private VibeVSmartProfile mVSmartProfile;
    private ImageView mLoadingBar;
    /**
     * Receives the messages onHttpClientResponse builds, keyed by msg.arg1 with the same flag
     * constants used for requests, so parsing and list updates run on the thread that created this
     * Handler, which for an activity field is the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.arg1) {
                case PLAYLIST:
                    try {
                        // The response comes as a string under "data" and is parsed again here; a
                        // malformed string throws before onRefreshComplete, so the pull indicator
                        // is not reset in that case.
                        String response = bundle.getString("data");
                        JSONObject jsonResponse = new JSONObject(response);
                        parsePlaylist(jsonResponse);
                        mPlayList.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A delete or a metadata update reloads the whole playlist from the server rather
                // than editing the local lists.
                case DELETE_PLAYLIST_ITEM:
                    fetchPlaylist();
                    break;
                case UPDATE_PLAYLIST_META:
                    fetchPlaylist();
                default:
                    break;
            }
        }

    };
    private ImageView mBtnSortAlphabetically;
    private ImageView mBtnSortNumerically;
    private EditText mEtx_Search;
    private VibeDialog updateDlg;
    private VibeDialog uploaddlg;
    private EditText mEtFilePath;
    private EditText mEtTitle;
    private EditText mEtDescription;
    private EditText mEtTag;
    /**
     * Set only when a picked file's path resolves to an existing file; UploadFile sends this
     * object as the "file" part.
     */
    private File mImportFile = null;
    /**
     * Request code for the generic picker that openFile starts; onActivityResult uses it to tell
     * this result apart from the profile view's camera, crop and file codes.
     */
    private static final int PICKFILE_RESULT_CODE = 1134;
    /**
     * Sort direction toggles: true means the next click sorts ascending, and each sort flips the
     * flag, so repeated clicks alternate ascending and descending.
     */
    private boolean isAsc_alphabet = true;
    private boolean isAsc_numerical = true;
    private Button mBtnUpload;
    private LinearLayout mTabs;
    /**
     * Index of the selected category tab, read back from tabAdapter after each playlist load;
     * index 0 shows the full list.
     */
    private int lastTabState = 0;
    private TextWatcher onSearchListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence keyword, int start,
                                  int before, int count) {

            try {
                // The match is a case-insensitive substring test on the title, e.g. keyword "alg"
                // keeps "Algebra Notes" and drops "Biology" from the current tab.
                ArrayList<VibeVsmartPlaylistModel> list = new ArrayList<VibeVsmartPlaylistModel>();
                // Each keystroke filters the selected tab's items afresh, so deleting characters
                // brings matches back. An empty field restores the selected tab's items.
                if (mEtx_Search.length() > 0) {

                    for (int i = 0; i < mTabPlaylistItems.size(); i++) {
                        if (mTabPlaylistItems.get(i).getTitle().toLowerCase().contains(keyword.toString().toLowerCase())) {
                            list.add(mTabPlaylistItems.get(i));
                        }
                    }

                    // Sorting acts on this field, so after a search it reorders only the matches
                    // left visible.
                    mFilteredPlaylistItems = list;

                    mPlayListAdapter.setPlaylistItems(list);

                } else {
                    mFilteredPlaylistItems = mTabPlaylistItems;
                    mPlayListAdapter.setPlaylistItems(mFilteredPlaylistItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private VibeShelfBookListWrapper mShelfBookListWrapper;
    /**
     * Courses from the course-list response; the upload dialog's checkboxes toggle each entry's
     * selected flag, and parseGroups reads those flags.
     */
    private ArrayList<VibeVsmartCourses> mCourses = new ArrayList<VibeVsmartCourses>();
    private String mFilePath = null;
    private VibeVSmartProfileView mProfileView;
    private PullToRefreshBase.OnRefreshListener<ListView> onListPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            // The refresh spinner is stopped later, in the handler after parsing or in
            // onHttpClientErrorException on failure.
            fetchPlaylist();
        }
    };
    /**
     * Search result within the current tab; after a load or the All tab, this field,
     * mTabPlaylistItems and mPlaylistItems refer to the same ArrayList, so sorting it then
     * reorders the full list as well.
     */
    private ArrayList<VibeVsmartPlaylistModel> mFilteredPlaylistItems = new ArrayList<VibeVsmartPlaylistModel>();
    private ArrayList<VibeVsmartPlaylistModel> mTabPlaylistItems = new ArrayList<VibeVsmartPlaylistModel>();
    private CompoundButton.OnCheckedChangeListener onClassChecked = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Checkbox ids are set from course ids in showUploadDialog, and parseCourses assigns
            // those ids as the record index 0, 1, 2..., so the clicked box's id picks out its
            // course.
            for (int i = 0; i < mCourses.size(); i++) {
                if (mCourses.get(i).getId() == buttonView.getId()) {
                    mCourses.get(i).setSelected(isChecked);
                }
            }
        }
    };
    private AbsListView.OnScrollListener onListScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // The upload button shows only while the first row is at the top; scrolling past it
            // hides the button, and returning shows it with the shake animation, started again on
            // each onScroll call at the top.
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

            if (firstVisibleItem > 0) {
                mBtnUpload.setVisibility(View.GONE);
            } else {

                mBtnUpload.setVisibility(View.VISIBLE);
                mBtnUpload.startAnimation(anim);
            }

        }
    };

    /**
     * Request flags passed to executeInBackground and echoed to every callback; PLAYLIST,
     * UPDATE_PLAYLIST_META and DELETE_PLAYLIST_ITEM are also reused as msg.arg1 for mHandler, so
     * the values must stay distinct.
     */
    private static final int PLAYLIST = 1;
    private static final int COURSELIST = 2;
    private static final int UPDATE_PLAYLIST_META = 3;
    private static final int DELETE_PLAYLIST_ITEM = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vsmart_playlist_activity);

        // setupData must come first: it creates the HTTP helper, the profile, the adapter and,
        // through setupViews, the tab adapter that parsePlaylist reads when the playlist response
        // arrives.
        setupData();
        fetchPlaylist();
        fetchUserCourseList();
        // Ensures the playlist directory named in VibeConstants exists before anything is stored
        // there.
        makeDir();
    }

    @Override
    public void onClick(View v) {

        // Handles both this screen's buttons and the upload dialog's file field and open-file
        // button, since showUploadDialog registers this activity as their click listener.
        switch (v.getId()) {
            case R.id.btnOpenFile:
            case R.id.et_filePath:
                openFile();
                break;
            case R.id.playlist_sort_numerical:
                sortNumerically();
                break;
            case R.id.playlist_sort_alphabet:
                sortAlphabetically();
                break;
            case R.id.playlist_upload:
                showUploadDialog();
                break;
        }
    }

    private void setupData() {

        mVSmartProfile = new VibeVSmartProfile(this);
        mHttpClientHelper = new HttpClientHelper();
        mPlaylistItems = new ArrayList<>();
        mCourses = new ArrayList<>();
        mPlayListAdapter = new VibeVsmartPlaylistAdapter(this, "", this);

        // The wrapper comes from the launching intent and feeds the profile view and shortcut bar;
        // without this extra, setupProfileViewBox throws when it calls getBookList on null.
        mShelfBookListWrapper = (VibeShelfBookListWrapper) getIntent().getSerializableExtra("shelf_booklist_wrapper");

        setupViews();
    }

    private void setupViews() {
        setupProfileViewBox();
        setupShortcuts();
        setupContentViews();

        // Orientation 1 is Configuration's portrait value, where the stored profile visibility is
        // restored; any other orientation hides the profile panel.
        if (getResources().getConfiguration().orientation == 1) {
            showProfileState();
        } else {
            hideProfileInfo();
        }
    }

    private void setupProfileViewBox() {
        mProfileView = new VibeVSmartProfileView(this, (RelativeLayout) findViewById(R.id.vsmart_profile_view), mShelfBookListWrapper.getBookList());
        mProfileView.setupViews();
    }

    private void setupShortcuts() {

        VSmartShortcutsView vSmartShortcutsView = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        vSmartShortcutsView.setup(this, mShelfBookListWrapper);
    }

    private void setupContentViews() {
        mLoadingBar = (ImageView) findViewById(R.id.social_stream_loading_bar);
        // The loading bar animates from the start and stays until the first playlist request's
        // onAfterExecute hides it.
        animateNow(mLoadingBar, R.anim.animation_loading_bar);

        mTxtNoContent = (TextView) findViewById(R.id.playlist_empty_text_view);
        mBtnUpload = (Button) findViewById(R.id.playlist_upload);
        mPlayList = (PullToRefreshListView) findViewById(R.id.playlist_listview);

        mPlayList.setOnRefreshListener(onListPulled);
        mPlayList.setOnScrollListener(onListScroll);

        mBtnUpload.setOnClickListener(this);

        mPlayList.setAdapter(mPlayListAdapter);

        mEtx_Search = (EditText) findViewById(R.id.playlist_search);
        mEtx_Search.addTextChangedListener(onSearchListener);

        mBtnSortAlphabetically = (ImageView) findViewById(R.id.playlist_sort_alphabet);
        mBtnSortAlphabetically.setOnClickListener(this);

        mBtnSortNumerically = (ImageView) findViewById(R.id.playlist_sort_numerical);
        mBtnSortNumerically.setOnClickListener(this);


        mTabs = (LinearLayout) findViewById(R.id.playlist_filter_tab);
        tabAdapter = new VibePlaylistTabAdapter(this, this);
        // Builds the tab row with lastTabState selected, which is 0 on first creation.
        tabAdapter.setView(mTabs, lastTabState);
    }

    private void showPlaylist() {
        mTxtNoContent.setVisibility(View.GONE);
        mPlayList.setVisibility(View.VISIBLE);
    }

    private void hidePlaylist() {
        mTxtNoContent.setVisibility(View.VISIBLE);
        mPlayList.setVisibility(View.GONE);
    }

    private boolean isLoading() {
        // isShown also requires every ancestor to be visible, so a hidden parent makes this false
        // even when the bar itself is VISIBLE.
        return mLoadingBar.isShown();
    }

    private void showLoading() {
        if (isLoading() == false) {
            mLoadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (isLoading() == true) {
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    private void animateNow(ImageView image, final int DrawableBg) {

        image.setImageBitmap(null); // This is to prevent using cache
        // drawable from the imageview
        image.setBackgroundResource(DrawableBg);
        // animateLoadingBar reads the background set just above, so DrawableBg must be an
        // animation-list drawable for its cast to succeed.
        animateLoadingBar(image);
    }

    private void animateLoadingBar(ImageView image) {

        // A null background passes the cast and is then skipped by the null check inside the
        // posted Runnable.
        AnimationDrawable mAnimation = (AnimationDrawable) image.getBackground();
        // Start the animation once the view is ready.
        final AnimationDrawable finalAnimation = mAnimation;
        image.post(new Runnable() {
            public void run() {

                if (finalAnimation != null) {
                    finalAnimation.start();
                }
            }
        });
    }

    private void sortAlphabetically() {
        if (isAsc_alphabet) {
            // Compares lower-cased titles, so "apple" and "Banana" sort as apple then Banana; this
            // uses the default locale, while the tab filters lower-case with Locale.ENGLISH.
            Collections.sort(mFilteredPlaylistItems, new Comparator<VibeVsmartPlaylistModel>() {

                @Override
                public int compare(VibeVsmartPlaylistModel v1, VibeVsmartPlaylistModel v2) {
                    return v1.getTitle().toLowerCase().compareTo(v2.getTitle().toLowerCase());
                }
            });

            isAsc_alphabet = false;
        } else {
            Collections.sort(mFilteredPlaylistItems, new Comparator<VibeVsmartPlaylistModel>() {

                @Override
                public int compare(VibeVsmartPlaylistModel v1, VibeVsmartPlaylistModel v2) {
                    return v2.getTitle().toLowerCase().compareTo(v1.getTitle().toLowerCase());
                }
            });

            isAsc_alphabet = true;
        }

        // The list is sorted in place and the same object handed back to the adapter so the rows
        // redraw in the new order.
        mPlayListAdapter.setPlaylistItems(mFilteredPlaylistItems);
    }

    private void sortNumerically() {
        if (isAsc_numerical) {
            Collections.sort(mFilteredPlaylistItems, new Comparator<VibeVsmartPlaylistModel>() {

                @Override
                public int compare(VibeVsmartPlaylistModel v1, VibeVsmartPlaylistModel v2) {
                    // A three-way comparison of the long sizes, e.g. 500 against 1200 gives -1, so
                    // an ascending sort puts the 500-byte file first.
                    return v1.getFileSize() > v2.getFileSize() ? 1 : (v1.getFileSize() < v2.getFileSize() ? -1 : 0);
                }
            });

            isAsc_numerical = false;
        } else {
            Collections.sort(mFilteredPlaylistItems, new Comparator<VibeVsmartPlaylistModel>() {

                @Override
                public int compare(VibeVsmartPlaylistModel v1, VibeVsmartPlaylistModel v2) {
                    // Arguments are swapped against the ascending comparator, so larger files come
                    // first.
                    return v2.getFileSize() > v1.getFileSize() ? 1 : (v2.getFileSize() < v1.getFileSize() ? -1 : 0);
                }
            });
            isAsc_numerical = true;
        }

        mPlayListAdapter.setPlaylistItems(mFilteredPlaylistItems);
    }

    private void fetchUserCourseList() {
        String url = VibeConstants.getUserCourseList(VibeConstants.getAPIBaseURL(this), mVSmartProfile.getUserID());
        // The course list needs only the user id; its response is parsed directly inside
        // onHttpClientResponse, not through mHandler, so parseCourses runs on whichever thread
        // delivers that callback.
        mHttpClientHelper.executeInBackground(this, url, null, null, false, false, null, this, COURSELIST);
    }

    private void fetchPlaylist() {
        String url = VibeConstants.getPlaylist(VibeConstants.getAPIBaseURL(this), mVSmartProfile.getUserID());
        // Called on create, on pull-to-refresh, after a delete or metadata update, after an upload
        // and when a download finishes.
        mHttpClientHelper.executeInBackground(this, url, null, null, false, false, null, this, PLAYLIST);
    }

    private void showUpdateMetaDialog(final VibeVsmartPlaylistModel item) {
        // A new dialog around the playlist_update_meta layout is built for the given item on every
        // call; Cancel dismisses it.
        updateDlg = new VibeDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.playlist_update_meta, null);
        updateDlg.setTitleText(getString(R.string.title_playlist_update_meta));
        updateDlg.setBody(view);
        updateDlg.setCancelable(true);
        updateDlg.setPositiveBtn("Save", new View.OnClickListener() {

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
        updateDlg.setNegativeBtn("Cancel", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDlg.dismiss();
            }
        });

        if (!updateDlg.isShowing()) {
            updateDlg.show();
        }
    }

    private void updateMeta(JSONObject params, int docID) {
        String url = VibeConstants.updatePlaylistMeta(VibeConstants.getAPIBaseURL(this), docID);
        // Posts params to the update endpoint for docID; for this flag onBeforeExecute shows a
        // progress dialog, onAfterExecute closes it together with updateDlg, and a response
        // reloads the playlist through mHandler.
        mHttpClientHelper.executeInBackground(this, url, params, null, true, false, null, this, UPDATE_PLAYLIST_META);
    }

    private void deletePlaylistItem(VibeVsmartPlaylistModel item) {
        // Deletion is keyed by the item's upload id and sent with an empty JSON object and array;
        // the list changes only after the server responds and the playlist is fetched again.
        String url = VibeConstants.deletePlaylistItem(VibeConstants.getAPIBaseURL(this), item.getUploadId());
        mHttpClientHelper.executeInBackground(this, url, new JSONObject(), new JSONArray(), true, false, null, this, DELETE_PLAYLIST_ITEM);
    }

    private void parseCourses(JSONObject res) throws ParseException {
        try {

            JSONObject meta = res.getJSONObject("_meta");
            // The status counts as success regardless of case; any other value leaves mCourses
            // empty.
            boolean status = meta.getString("status").equalsIgnoreCase("success") ? true : false;
            JSONArray records = res.getJSONArray("records");

            // mCourses is replaced before the status check, so an unsuccessful response also
            // clears the courses loaded earlier.
            mCourses = new ArrayList<>();

            if (status == true) {

                Log.d("TEST", "PLAYLIST COUNT: " + records.length());

                for (int i = 0; i < records.length(); i++) {

                    JSONObject r = records.getJSONObject(i);

                    int gid = Integer.parseInt(r.getString("group_id"));
                    String course = r.getString("name");
                    String section = r.getString("section");

                    int cs_id = Integer.parseInt(r.getString("group_id"));
                    String role = "";
                    String position = "";

                    // The loop index becomes the course id that showUploadDialog uses as checkbox
                    // id; group_id fills both gid and cs_id, and cs_id becomes context_id in
                    // parseGroups.
                    mCourses.add(new VibeVsmartCourses(i, gid, course, section, role, position, "", cs_id, 0, "", "", false));
                }
            } else {

                Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parsePlaylist(JSONObject res) {
        try {
            JSONObject meta = res.getJSONObject("_meta");
            boolean status = meta.getString("status").equalsIgnoreCase("success") ? true : false;
            // A new list is built on each response; the tab and search fields keep pointing at the
            // previous list until they are reassigned further down.
            mPlaylistItems = new ArrayList<VibeVsmartPlaylistModel>();

            JSONArray records = res.getJSONArray("records");

            if (status == true) {

                Log.d("TEST", "PLAYLIST COUNT: " + records.length());

                for (int i = 0; i < records.length(); i++) {

                    JSONObject r = records.getJSONObject(i);
                    String first_name = r.getString("first_name");
                    String title = r.getString("title");
                    long file_size = r.getLong("file_size");
                    int id = r.getInt("upload_id");
                    int module_id = Integer.parseInt(r.getString("module_id"));
                    String description = r.getString("description");
                    String last_name = r.getString("last_name");
                    int user_id = r.getInt("user_id");
                    String uuid = r.getString("uuid");
                    String file_name = r.getString("file_name");

                    String cs_names = "";

                    // Course-section pairs are joined with ", ", e.g. entries Math/A and Science/B
                    // give "Math - A, Science - B"; a null cs_ids gives an empty string.
                    if (!r.isNull("cs_ids")) {
                        JSONArray csIds = r.getJSONArray("cs_ids");
                        for (int j = 0; j < csIds.length(); j++) {
                            JSONObject cs = csIds.getJSONObject(j);

                            String course_name = cs.getString("name");
                            String section = cs.getString("section");
                            cs_names += course_name + " - " + section;

                            if (j != csIds.length() - 1) {
                                cs_names += ", ";
                            }
                        }
                    } else {
                        cs_names = "";
                    }

                    // Insert the user and upload ids before the file extension
                    int dotIndex = file_name.lastIndexOf(".");
                    // Without a dot the whole name is the base and ext stays empty, e.g. "readme"
                    // with user 7 and upload 42 becomes "readme_7_42", while "notes.pdf" becomes
                    // "notes_7_42.pdf", keeping the ending that the tab filters test.
                    if (dotIndex < 0) {
                        dotIndex = file_name.length();
                    }
                    String ext = file_name.substring(dotIndex, file_name.length());
                    file_name = file_name.substring(0, dotIndex);
                    file_name += "_" + user_id + "_" + id;
                    file_name += ext;

                    mPlaylistItems.add(new VibeVsmartPlaylistModel(first_name, title, file_size, id, module_id, description,
                            last_name, user_id, uuid, file_name, cs_names));
                }
            } else {

                Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            }

            // An unsuccessful status leaves the list empty, so the empty-content text takes the
            // list view's place.
            if (mPlaylistItems.size() > 0) {
                showPlaylist();
            } else {
                hidePlaylist();
            }

            // All three fields now share this one list, dropping any earlier tab subset and search
            // result.
            mFilteredPlaylistItems = mTabPlaylistItems = mPlaylistItems;

            // For index 0 the full list goes straight to the adapter; for any other tab the index
            // is passed back to setView so the tab row is rebuilt at that selection.
            lastTabState = tabAdapter.getTabIndex();

            if (lastTabState == 0) {
                mPlayListAdapter.setPlaylistItems(mPlaylistItems);
            } else {
                tabAdapter.setView(mTabs, lastTabState);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean makeDir() {

        // mkdir creates only the last path element, so it returns false when a parent is missing;
        // an existing path returns true without a check that it is a directory.
        File f = new File(VibeConstants.VSMART_PLAYLIST_DIRECTORY);
        if (!f.exists()) {
            return f.mkdir();
        }

        return true;
    }

    private void showUploadDialog() {
        uploaddlg = new VibeDialog(this);
        // The dialog's own buttons are hidden; the layout's Upload button drives submission, and
        // the ScrollView lets the form scroll inside the fixed window size set at the end.
        uploaddlg.hideButtons();
        ScrollView scroll = new ScrollView(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.playlist_upload_dialog, null);
        scroll.addView(view);
        uploaddlg.setTitleText(getString(R.string.title_playlist_upload_dialog));
        uploaddlg.setBody(scroll);
        uploaddlg.setCancelable(true);

        LinearLayout llParentClass = (LinearLayout) view.findViewById(R.id.llParentClasses);
        LinearLayout llClass = (LinearLayout) view.findViewById(R.id.llClasses);

        // Only a profile whose position is "teacher", in any case, sees the class picker; other
        // positions never get checkboxes, so they cannot change any course's selection here.
        if (mVSmartProfile.getPosition().equalsIgnoreCase("teacher")) {
            llParentClass.setVisibility(View.VISIBLE);

            // Checkboxes are rebuilt from mCourses on every opening, and each course is unselected
            // first so choices from an earlier opening do not carry over.
            llClass.removeAllViews();

            for (VibeVsmartCourses course : mCourses) {

                LinearLayout.LayoutParams chckboxLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels: 20 on the left and 3 below each checkbox.
                chckboxLayout.setMargins(20, 0, 0, 3);

                CheckBox chk = new CheckBox(this);
                chk.setId(course.getId());
                chk.setText(course.getCourse_name() + " - " + course.getSection_name());
                chk.setTextColor(Color.BLACK);
                chk.setLayoutParams(chckboxLayout);
                course.setSelected(false);
                chk.setOnCheckedChangeListener(onClassChecked);

                llClass.addView(chk);
            }
        } else {
            llParentClass.setVisibility(View.GONE);
        }

        mEtTitle = (EditText) view.findViewById(R.id.et_title);
        mEtDescription = (EditText) view.findViewById(R.id.et_description);
        mEtTag = (EditText) view.findViewById(R.id.et_tag);

        mEtFilePath = (EditText) view.findViewById(R.id.et_filePath);
        mEtFilePath.setOnClickListener(this);

        Button btnOpenFile = (Button) view.findViewById(R.id.btnOpenFile);
        btnOpenFile.setOnClickListener(this);

        Button btnUpload = (Button) view.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Title, description and file path must all be non-blank to upload; with title and
                // description but no path the import-file error shows, and any other case asks for
                // title and description. Tags are optional.
                if (mEtTitle.getText().toString().trim().isEmpty() == false &&
                        mEtDescription.getText().toString().trim().isEmpty() == false &&
                        mEtFilePath.getText().toString().trim().isEmpty() == false) {
                    try {
                        UploadFile(mEtTitle.getText().toString().trim(), mEtDescription.getText().toString().trim(), mEtTag.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (mEtTitle.getText().toString().trim().isEmpty() == false &&
                        mEtDescription.getText().toString().trim().isEmpty() == false){
                    VibeGUIUtility.showToast(getApplicationContext(), getString(R.string.error_import_file));
                } else {
                    VibeGUIUtility.showToast(getApplicationContext(), getString(R.string.error_fill_out_title_desc));
                }

            }
        });

        if (!uploaddlg.isShowing()) {
            uploaddlg.show();
        }


        // The window is sized after show to 70% of the display width and 37% of its height, e.g. a
        // 1280x800 display gives 896x296.
        Display display = getWindowManager().getDefaultDisplay();
        uploaddlg.getWindow().setLayout((int) (display.getWidth() * 0.7), (int) (display.getHeight() * 0.37));
    }

    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    private boolean isFileExist(String path) {
        // Null and empty paths both count as missing, which covers both of getPath's fallback
        // returns.
        if (path == null || path.isEmpty()) {
            return false;
        }

        File f = new File(path);
        return f.exists();
    }

    private JSONObject parseTags(String tags) throws JSONException {

        JSONObject params = new JSONObject();

        JSONArray t = new JSONArray();

        // Each comma-separated piece becomes a trimmed name object, e.g. "math, algebra" gives
        // {"tags":[{"name":"math"},{"name":"algebra"}]}; an empty string still splits into one
        // piece, yielding a single tag with an empty name.
        String[] tagArray = tags.split(",");
        for (int i = 0; i < tagArray.length; i++) {

            String tag = tagArray[i].trim();
            JSONObject jsonTag = new JSONObject();
            jsonTag.put("name", tag);
            t.put(jsonTag);
        }

        params.put("tags", t);

        Log.d("TEST", "***CONSTRUCTED TAGS : " + params.toString());

        return params;
    }

    private JSONObject parseGroups() throws JSONException {

        JSONObject params = new JSONObject();

        JSONArray groups = new JSONArray();

        // Each checked course adds one entry, e.g. a selected course with cs_id 12 gives
        // {"group_level_id":3,"context_id":12}; with nothing selected the groups array is empty.
        for (VibeVsmartCourses c : mCourses) {
            if (c.isSelected()) {
                JSONObject cs = new JSONObject();
                cs.put("group_level_id", 3);
                cs.put("context_id", c.getCs_id());

                groups.put(cs);
            }
        }

        params.put("groups", groups);

        return params;
    }


    private void UploadFile(String title, String description, String tags) throws JSONException {

        String url = VibeConstants.getUploadLink(VibeConstants.getAPIBaseURL(this), mVSmartProfile.getUserID());

        // Form fields go out as multipart parts in this order; tags and groups are sent as JSON
        // strings, and the file part is the object picked through onActivityResult.
        ArrayList<Uploader> data = new ArrayList<Uploader>();

        data.add(new Uploader(title, "title"));
        data.add(new Uploader(description, "description"));
        data.add(new Uploader("1", "module_id"));
        data.add(new Uploader(parseTags(tags).toString(), "tags"));
        data.add(new Uploader(parseGroups().toString(), "groups"));
        data.add(new Uploader(mImportFile, "file"));

        // The uploader drives the progress dialog through these callbacks: created before upload,
        // updated with the percentage, and hidden on error or completion.
        FileUpload fileUpload = new FileUpload(new IUploader() {

            @Override
            public void uploadResponse(String response) {
                Log.d("TEST", "UPLOAD RESPONSE: " + response);
            }

            @Override
            public void onUploadProgress(int progress) {
                // The title is read from the field on each progress tick, so the message shows
                // whatever the field holds at that moment.
                VibeGUIUtility.setProgressDialogMsg(VibeVsmartPlaylistActivity.this, "Uploading... " + mEtTitle.getText().toString() + "\n" + progress + "%");
            }

            @Override
            public void onErrorUpload(Exception e) {
                VibeGUIUtility.hideProgressDialog(VibeVsmartPlaylistActivity.this);
                VibeGUIUtility.showToast(getApplicationContext(), "Upload failed!");
                Log.d("TEST", "UPLOAD ERROR: " + e.getMessage());
            }

            @Override
            public void onBeforeUpload() {
                VibeGUIUtility.showProgressDialog(VibeVsmartPlaylistActivity.this, "Preparing " + mEtTitle.getText().toString() + " to upload...");
            }

            @Override
            public void onAfterUpload() {

                VibeGUIUtility.hideProgressDialog(VibeVsmartPlaylistActivity.this);
                VibeGUIUtility.showToast(getApplicationContext(), "Upload Successfully!");

                // On success the upload dialog closes, if still open, and the playlist is fetched
                // again so the new file appears.
                if (uploaddlg.isShowing()) {
                    uploaddlg.dismiss();
                }

                VibeVsmartPlaylistActivity.this.fetchPlaylist();
            }
        });

        fileUpload.executeFileUpload(url, data);
    }

    @Override
    public void onAfterExecute(int flag) {
        // Only the playlist and metadata flags change the UI once a request ends; course-list and
        // delete requests show no progress.
        switch (flag) {
            case PLAYLIST:
                hideLoading();
                break;
            case UPDATE_PLAYLIST_META:
                VibeGUIUtility.hideProgressDialog(this);
                updateDlg.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBeforeExecute(int flag) {
        // Playlist loads show the animated bar, while a metadata update blocks with a progress
        // dialog.
        switch (flag) {
            case PLAYLIST:
                showLoading();
                break;
            case UPDATE_PLAYLIST_META:
                VibeGUIUtility.showProgressDialog(this, "saving description...");
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int flag, Exception e) {

        // Every failure shows the exception message; for the playlist the pull-to-refresh spinner
        // is stopped so it does not keep spinning.
        ToastHandler.ShowToast(getApplicationContext(), e.getMessage());

        mHandler.obtainMessage();

        switch (flag) {
            case PLAYLIST:
                mPlayList.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int flag, JSONObject response) {

        // A message is obtained for every flag but sent only for the three mHandler handles;
        // COURSELIST is parsed in place.
        Message msg = mHandler.obtainMessage();

        switch (flag) {
            case PLAYLIST:

                Log.d("TEST", "PLAYLIST: " + response.toString());

                // A Bundle has no slot for a JSONObject, so the response travels as its string
                // form and is parsed again in the handler.
                Bundle bundle = new Bundle();
                bundle.putString("data", response.toString());
                msg.arg1 = PLAYLIST;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                break;
            case COURSELIST:
                Log.d("TEST", "COURSES: " + response.toString());
                try {
                    parseCourses(response);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case UPDATE_PLAYLIST_META:
                msg.arg1 = UPDATE_PLAYLIST_META;
                mHandler.sendMessage(msg);
                break;
            case DELETE_PLAYLIST_ITEM:
                msg.arg1 = DELETE_PLAYLIST_ITEM;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled picker, are ignored, leaving the file
        // field and mImportFile unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // Camera, crop and gallery codes belong to the profile photo flow and are handed
                // to the profile view; after a crop the avatar options are shown again.
                case VibeConstants.PICK_FROM_CAMERA:
                    Log.d("TEST", "===== PICK_FROM_CAMERA =====");
                    mProfileView.pickFromCamera();
                    break;
                case VibeConstants.CROP_FROM_CAMERA:
                    Log.d("TEST", "===== CROP_FROM_CAMERA =====");
                    mProfileView.cropFromCamera(data);
                    mProfileView.showAvatarUpdateOptions(0);
                    break;
                case VibeConstants.PICK_FROM_FILE:
                    Log.d("TEST", "===== PICK_FROM_FILE =====");
                    mProfileView.pickFromFile(data);
                    break;
                case PICKFILE_RESULT_CODE:

                    // The picked content URI is turned into a filesystem path; only a path to an
                    // existing file fills the field and sets mImportFile.
                    mFilePath = getPath(data.getData());

                    if (isFileExist(mFilePath)) {
                        mEtFilePath.setText(mFilePath.toString());
                        mImportFile = new File(mFilePath);
                    }

                    break;
            }
        }
    }

    private String getPath(Uri uri) {

        String path = "";

        try {
            // Reads the MediaStore DATA column for the URI; a null cursor returns null, and any
            // exception, such as a provider without that column, leaves the empty string.
            String[] projection = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }

            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } finally {
                // The cursor is closed even when reading the column throws.
                cursor.close();
            }
        } catch (Exception e) {
            // fall back to an empty path
        }

        return path;
    }

    @Override
    public void onAllClicked(View v) {
        // The All tab points all three fields back at the full list, so any search result is
        // dropped until the search text changes again.
        mFilteredPlaylistItems = mTabPlaylistItems = mPlaylistItems;
        mPlayListAdapter.setPlaylistItems(mFilteredPlaylistItems);
    }

    @Override
    public void onDocumentClicked(View v) {

        // Each category tab filters from the full list, so switching tabs never narrows an earlier
        // tab's subset; any text in the search field is applied again only on its next change.
        ArrayList<VibeVsmartPlaylistModel> list = new ArrayList<>();

        for (VibeVsmartPlaylistModel item : mPlaylistItems) {
            // The whole stored file name is lower-cased and tested by its ending; parsePlaylist
            // kept the original extension after the inserted ids, so it still decides the tab.
            String fileExtension = item.getFileName().toLowerCase(Locale.ENGLISH);

            if (fileExtension.endsWith(".doc") || fileExtension.endsWith(".docx") || fileExtension.endsWith(".rtf") ||
                    fileExtension.endsWith(".xls") || fileExtension.endsWith(".xlsx") || fileExtension.endsWith(".ppt") ||
                    fileExtension.endsWith(".pptx") || fileExtension.endsWith(".pdf") || fileExtension.endsWith(".csv") ||
                    fileExtension.endsWith(".txt")) {
                list.add(item);
            }
        }

        mFilteredPlaylistItems = mTabPlaylistItems = list;
        mPlayListAdapter.setPlaylistItems(mFilteredPlaylistItems);
    }

    @Override
    public void onMediaClicked(View v) {

        // Audio and video files, matched by the same file-name ending test as the document tab.
        ArrayList<VibeVsmartPlaylistModel> list = new ArrayList<>();

        for (VibeVsmartPlaylistModel item : mPlaylistItems) {
            String fileExtension = item.getFileName().toLowerCase(Locale.ENGLISH);

            if (fileExtension.endsWith(".avi") || fileExtension.endsWith(".3gp") || fileExtension.endsWith(".mp3") ||
                    fileExtension.endsWith(".mp4")) {
                list.add(item);
            }

        }

        mFilteredPlaylistItems = mTabPlaylistItems = list;
        mPlayListAdapter.setPlaylistItems(mFilteredPlaylistItems);
    }

    @Override
    public void onImageClicked(View v) {

        // Image files, matched by the same file-name ending test as the other tabs.
        ArrayList<VibeVsmartPlaylistModel> list = new ArrayList<>();

        for (VibeVsmartPlaylistModel item : mPlaylistItems) {
            String fileExtension = item.getFileName().toLowerCase(Locale.ENGLISH);

            if (fileExtension.endsWith(".png") || fileExtension.endsWith(".jpg") || fileExtension.endsWith(".jpeg") ||
                    fileExtension.endsWith(".tiff") || fileExtension.endsWith(".gif")) {
                list.add(item);
            }
        }

        mFilteredPlaylistItems = mTabPlaylistItems = list;
        mPlayListAdapter.setPlaylistItems(mFilteredPlaylistItems);
    }

    @Override
    public void onOthersClicked(View v) {

        // Files whose name ends in none of the endings listed by the document, media and image
        // tabs, including names without any extension.
        ArrayList<VibeVsmartPlaylistModel> list = new ArrayList<>();

        for (VibeVsmartPlaylistModel item : mPlaylistItems) {

            String fileExtension = item.getFileName().toLowerCase(Locale.ENGLISH);

            // The exclusions mirror the other tabs, so every file shows up in exactly one
            // category tab.
            if (fileExtension.endsWith(".doc") == false && fileExtension.endsWith(".docx") == false &&
                    fileExtension.endsWith(".rtf") == false && fileExtension.endsWith(".txt") == false &&
                    fileExtension.endsWith(".xls") == false && fileExtension.endsWith(".xlsx") == false &&
                    fileExtension.endsWith(".ppt") == false && fileExtension.endsWith(".pptx") == false &&
                    fileExtension.endsWith(".pdf") == false && fileExtension.endsWith(".mp3") == false &&
                    fileExtension.endsWith(".csv") == false && fileExtension.endsWith(".avi") == false &&
                    fileExtension.endsWith(".3gp") == false &&
                    fileExtension.endsWith(".mp4") == false && fileExtension.endsWith(".png") == false &&
                    fileExtension.endsWith(".jpg") == false && fileExtension.endsWith(".jpeg") == false &&
                    fileExtension.endsWith(".tiff") == false && fileExtension.endsWith(".gif") == false ) {

                list.add(item);
            }
        }

        mFilteredPlaylistItems = mTabPlaylistItems = list;
        mPlayListAdapter.setPlaylistItems(mFilteredPlaylistItems);
    }

    @Override
    public void onEditPlaylistClicked(VibeVsmartPlaylistModel item) {
        // Row actions come from the playlist adapter; editing opens the metadata dialog for that
        // item.
        showUpdateMetaDialog(item);
    }

    @Override
    public void onDeletePlaylistClicked(VibeVsmartPlaylistModel item) {
        // Deletion goes to the server at once; this method adds no confirmation step.
        deletePlaylistItem(item);
    }

    @Override
    public void onDownloadFinished() {
        // A finished download refetches the playlist so the rows reflect the new state.
        fetchPlaylist();
    }

    public void hideProfileInfo() {
        // Stores a hidden visibility in the profile preferences before hiding the panel.
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        profile.setProfileVisibility(false);
        mProfileView.hideProfile();
    }

    public void showProfileState() {
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        // Restores the stored profile flag as the visibility, then shows the panel.
        profile.setProfileVisibility(profile.getProfileFlag());
        mProfileView.showProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The shortcut bar registered a notification handler during setup; it is unregistered here
        // when the activity is destroyed.
        VSmartShortcutsView vSmartShortcutsView = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        vSmartShortcutsView.unregisterNotifHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the home screen is started explicitly, this activity
        // finishes and the two are swapped with a fade.
        startActivity(new Intent(VibeVsmartPlaylistActivity.this, VSmartHomeActivity.class));
        this.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * The shortcut bar's notification list (2.5) calls this when its stored notifications change;
     * the broadcast carries them to its receiver, as the other hosting screens do.
     */
    @Override
    public void broadcastNotification() {
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        Intent intent = new Intent("org.velvalio.vsmart");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("notif_count", profile.getUnseenNotificationCount());
        // The notification list is loaded for the profile's user id, which must parse as an int or
        // parseInt throws.
        intent.putParcelableArrayListExtra("notif_list",
                new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
        sendBroadcast(intent);
    }
}
