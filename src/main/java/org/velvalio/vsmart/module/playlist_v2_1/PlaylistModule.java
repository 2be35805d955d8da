/*
 * Shows the signed-in user's playlist and lets them refresh it, delete items, edit an item's
 * title, description, tags and share targets, and view who an item is shared to. Every network
 * call goes through PlaylistAPI, and all replies come back to playlistHttpInterface, which
 * dispatches on the request ID to update the view handler, the share adapter or the dialogs.
 * onCreateView builds the view handler first, then starts the first fetch, then builds the single
 * reusable edit dialog whose adapter later receives share-list replies. The chosen share targets
 * live in mNamesToShare and are mirrored as removable bubbles in flowLayout. ShareListAdapter
 * reports checkbox changes back through IViewHolderClicks, and typing in the search box is
 * debounced through a Handler before a lookup is sent.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.view.FlowLayout;
import org.velvalio.vsmart.view.ScrollViewWithMaxHeight;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class PlaylistModule extends VSmartModule implements ShareListAdapter.IViewHolderClicks {

    // Time in between key strokes area
    private static final int TYPING_TIMER_LENGTH = 900;

    /**
     * Set on each non-empty edit and cleared by onTypingTimeout, which does nothing while it is
     * false.
     */
    private boolean mTyping = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the module;
     * onTypingTimeout is posted to it.
     */
    private Handler mTypingHandler = new Handler();

    // Playlist API
    private PlaylistAPI mPlaylistAPI;

    // Playlist View handler
    private PlaylistViewHandler mViewHandler;

    // Update meta dialog
    private Dialog editDialog;
    private EditText etTitle;
    private EditText etDescription;
    private EditText etTag;
    private EditText etSearch;

    private ScrollViewWithMaxHeight scrollViewWithMaxHeight;
    private FlowLayout flowLayout;
    private Button btnSave, btnCancel;

    private VibeDialog mDialog;

    /**
     * Overwritten in afterTextChanged before every delayed search, so the runnable sends the
     * latest typed text.
     */
    public String mSearchText = " ";

    // Share to views
    private ArrayList<ShareToModel> mNames;
    /**
     * Share targets chosen for the item being edited; rebuilt when the edit dialog is set up,
     * cleared on each open, and serialized into "shared_to" on save.
     */
    private ArrayList<ShareToModel> mNamesToShare = new ArrayList<ShareToModel>();

    /**
     * Created in setupUpdateMetaDialog; share-list replies write into it, so they rely on that
     * setup having run.
     */
    private ShareListAdapter shareListAdapter;


    /*
     * Playlist API HTTP Interface
     */
    HttpClientInterface playlistHttpInterface = new HttpClientInterface() {
        // List and lookup requests show the host's loading indicator, while update and delete show
        // a blocking progress dialog; onAfterExecute hides each of them again.
        @Override
        public void onBeforeExecute(int requestID) {
            switch (requestID) {
            case PlaylistAPI.GET_PLAYLIST:
                mHomeCallback.onLoadingStart();
                break;

            case PlaylistAPI.GET_COURSELIST:
                mHomeCallback.onLoadingStart();
                break;

            case PlaylistAPI.POST_UPDATEPLAYLIST:
                VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.msg_updating));
                break;

            case PlaylistAPI.POST_DELETEPLAYLIST:
                VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.msg_deleting_playlist_item));
                break;
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
                mHomeCallback.onLoadingStart();
                break;
            case PlaylistAPI.GET_TEACHERS:
                mHomeCallback.onLoadingStart();
                break;
            }
        }

        // Success handler: list replies refresh the view, update and delete replies trigger a
        // fresh list fetch, and share lookups replace the adapter data.
        @Override
        public void onHttpClientResponse(int requestID, JSONObject response) {
            switch (requestID) {
            case PlaylistAPI.GET_PLAYLIST:
                Log.d("TEST", "[Playlist Module] onHttpClientResponse getPlayList: " + response.toString());
                // The parsed items replace the view handler's list; onRefreshComplete ends the
                // pull-to-refresh gesture that may have started this fetch.
                mViewHandler.setPlayListItems(mPlaylistAPI.parsePlaylist(response));

                mViewHandler.getmPlayListView().onRefreshComplete();
                break;

            // A course-list reply only opens the upload screen; the response body itself is not
            // read here.
            case PlaylistAPI.GET_COURSELIST:
                Log.d("TEST", "[Playlist Module] onHttpClientResponse getCourseList: " + response.toString());
                // Start playlist upload when got the user's courses,
                // subjects, and classes
                startPlaylistUpload();
                break;

            // The list is fetched again rather than patched locally. The user ID is stored as a
            // string and parsed here, so a non-numeric ID throws NumberFormatException.
            case PlaylistAPI.POST_UPDATEPLAYLIST:
                Log.d("TEST", "[Playlist Module] onHttpClientResponse postUpdatePlaylist: " + response.toString());

                // Update the playlist again
                mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));

                break;

            case PlaylistAPI.POST_DELETEPLAYLIST:
                Log.d("TEST", "[Playlist Module] onHttpClientResponse posDeletePlaylistItem: " + response.toString());

                // Update the playlist again
                mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));

                break;
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
                // Parse the teacher's subject and students namesToShare
                mNames = mPlaylistAPI.parseStudentsNTeachers(response);

                // The parsed list replaces whatever the adapter held, so results from an earlier
                // search are not merged in.
                shareListAdapter.setData(mNames);

                break;

            case PlaylistAPI.GET_TEACHERS:

                // Parse the teacher's list
                mNames = mPlaylistAPI.parseTeachers(response);

                // Students get the teacher list here, fetched once when the dialog opens rather
                // than per search.
                shareListAdapter.setData(mNames);

                break;
            }
        }

        // Error handler: hides the host loading indicator for every request, then does per-request
        // cleanup.
        @Override
        public void onHttpClientErrorException(int requestID, Exception ex) {
            mHomeCallback.onLoadingFinished();
            Log.d("TEST", "[Playlist Module] onHttpClientErrorException: ERROR");
            ex.printStackTrace();

            switch (requestID) {
            case PlaylistAPI.GET_PLAYLIST:
                Log.d("TEST", "[Playlist Module] onHttpClientErrorException getPlayList: ERROR");

                // Ends the refresh gesture so the list does not stay stuck in its refreshing state
                // after a failed fetch.
                mViewHandler.getmPlayListView().onRefreshComplete();
                ex.printStackTrace();
                break;

            case PlaylistAPI.GET_COURSELIST:
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
            case PlaylistAPI.GET_TEACHERS:
                mHomeCallback.onLoadingFinished();
                break;

            case PlaylistAPI.POST_UPDATEPLAYLIST:
                Log.d("TEST", "[Playlist Module] onHttpClientErrorException postUpdatePlaylist: ERROR");
                ex.printStackTrace();
                // Only the progress dialog is hidden here; this branch does not dismiss the edit
                // dialog, which keeps the typed values.
                VibeGUIUtility.hideProgressDialog(mContext);

                break;

            case PlaylistAPI.POST_DELETEPLAYLIST:
                Log.d("TEST", "[Playlist Module] onHttpClientErrorException posDeletePlaylistItem: ERROR");
                ex.printStackTrace();
                VibeGUIUtility.hideProgressDialog(mContext);
                // Also closes the delete confirmation if it is still showing.
                closeDialog();
                break;
            }

        }

        // Runs after a request finishes and mirrors onBeforeExecute by hiding whichever loading UI
        // was shown.
        @Override
        public void onAfterExecute(int requestID) {
            switch (requestID) {
            case PlaylistAPI.GET_PLAYLIST:
                Log.d("TEST", "[Playlist Module] onAfterExecute getPlayList: " + mViewHandler.getPlayListData().getPlaylistItems().size());

                mHomeCallback.onLoadingFinished();

                // With at least one item the list is shown, and with zero items it is hidden,
                // which is the empty state.
                if (mViewHandler.getPlayListData().getPlaylistItems().size() > 0) {
                    mViewHandler.showPlaylist();
                } else {
                    mViewHandler.hidePlaylist();
                }

                break;
            case PlaylistAPI.GET_COURSELIST:
            case PlaylistAPI.GET_STUDENTSNTEACHERS:
            case PlaylistAPI.GET_TEACHERS:
                mHomeCallback.onLoadingFinished();
                break;

            case PlaylistAPI.POST_UPDATEPLAYLIST:
                VibeGUIUtility.hideProgressDialog(mContext);
                // The edit dialog is dismissed only here, after an update request completes.
                editDialog.dismiss();
                break;

            case PlaylistAPI.POST_DELETEPLAYLIST:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            }

        }
    };

    /*
     * Playlist Item Menu Listener
     */
    private PlaylistItemView.onMenuItemListener menuItemListener = new PlaylistItemView.onMenuItemListener() {
        // Routes the per-item menu actions to the matching dialog, and re-fetches the list when an
        // item's download finishes.
        @Override
        public void onEditPlaylistClicked(PlaylistItem item) {
            showUpdateMetaDialog(item);
        }

        @Override
        public void onDeletePlaylistClicked(PlaylistItem item) {
            showDeleteItemDialog(item);
        }

        @Override
        public void onDownloadFinished() {
            mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
        }

        @Override
        public void onShareToClicked(PlaylistItem item) {
            showSharedToDialog(item);

        }
    };

    /**
     * Listener for PlaylistView widgets
     */
    PlaylistViewHandler.onPlaylistViewListener playlistViewListener = new PlaylistViewHandler.onPlaylistViewListener() {
        // Pull-to-refresh and the upload button from the list screen.
        @Override
        public void onRefresh() {
            // Refresh the playlist
            mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
        }

        @Override
        public void onShowUploadDialog() {
            startPlaylistUpload();
        }
    };

    /**
     * The setup order matters: the view handler must exist before any list reply arrives, and the
     * edit dialog with its adapter before any share lookup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("TEST", "PlaylistModule onCreateView ***");

        try {
            // create the view
            view = inflater.inflate(R.layout.playlist_module_layout, container, false);

            // Initialize everything
            mHomeCallback.hideProfileInfo();
            // setupViews runs before setupData because the GET_PLAYLIST reply calls mViewHandler.
            setupViews();
            setupData(savedInstanceState);
            // Builds editDialog and shareListAdapter once; every later edit reuses them.
            setupUpdateMetaDialog();

        } catch (Exception e) {
            Log.d("TEST", "PlaylistModule onCreateView ERROR ***");
            e.printStackTrace();
            // Any setup failure is logged and null is returned, so the host receives no view for
            // this module.
            return null;
        }

        return view;
    }

    /**
     * Setup the playlist API
     */
    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Initialize Playlist API
        mPlaylistAPI = new PlaylistAPI(mContext, playlistHttpInterface);

        // Starts the first asynchronous fetch; the items arrive later through
        // playlistHttpInterface.
        mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
    }

    /**
     * Initialize playlist view handler
     */
    @Override
    protected void setupViews() {
        // Setup playlist view handler
        mViewHandler = new PlaylistViewHandler(mContext, view, menuItemListener, playlistViewListener);
    }

    /**
     * Playlist Dialogs
     */
    private void showSharedToDialog(final PlaylistItem pItem) {
        // A read-only dialog listing the item's current share targets; a new dialog is built on
        // each call.
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setTitleText(mContext.getString(R.string.title_shared_to));

        ScrollViewWithMaxHeight scrollViewWithMaxHeight = new ScrollViewWithMaxHeight(mContext);
        // Caps the scroll area so a long target list scrolls inside the dialog instead of growing
        // it.
        scrollViewWithMaxHeight.setMaxHeight(600);

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setPadding(10, 10, 10, 10);
        linearLayout.setMinimumWidth(500);
        linearLayout.setMinimumHeight(200);
        linearLayout.setOrientation(LinearLayout.VERTICAL);




        for (ShareToModel shareToModel : pItem.getCsIDs()) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.share_list_item, null);

            CheckBox checkBox = ((CheckBox) view.findViewById(R.id.cb));
            // The shared list-row layout includes a checkbox; it is hidden because this dialog
            // does not allow changes.
            checkBox.setVisibility(View.GONE);
            TextView textViewName = ((TextView) view.findViewById(R.id.tvName));
            TextView textViewIcon = ((TextView) view.findViewById(R.id.tvCategory));

            textViewName.setText(shareToModel.getName());
            textViewIcon.setText(shareToModel.getCategory());
            linearLayout.addView(view);
        }

        scrollViewWithMaxHeight.addView(linearLayout);

        dialog.setBody(scrollViewWithMaxHeight);
        dialog.setNeutralBtn("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Start the playlist upload module
     */
    private void startPlaylistUpload() {
        // Start upload playlist item module
        startNewFragment(new PlaylistUpload());
    }

    /**
     * Set up the playlist edit meta dialog
     */
    private void setupUpdateMetaDialog() {
        // A fresh selection list; showUpdateMetaDialog also clears it on every open.
        mNamesToShare = new ArrayList<ShareToModel>();

        editDialog = new Dialog(mContext);
        editDialog.setCancelable(true);
        // requestWindowFeature has to come before setContentView, which is why setContentView is
        // called further down.
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View v = LayoutInflater.from(mContext).inflate(R.layout.playlist_update_meta, null);

        // Initialize the dialog's widgets
        etTitle = ((EditText) v.findViewById(R.id.et_title));
        etDescription = ((EditText) v.findViewById(R.id.et_description));
        etTag = ((EditText) v.findViewById(R.id.et_tag));
        scrollViewWithMaxHeight = v.findViewById(R.id.scrollViewWithMaxHeight);
        // Limits the bubble area so many selected targets scroll rather than stretching the
        // dialog.
        scrollViewWithMaxHeight.setMaxHeight(140);
        flowLayout = v.findViewById(R.id.flowLayout);
        // Create the cancel/upload buttons
        btnSave = ((Button) v.findViewById(R.id.btnSave));
        btnCancel = ((Button) v.findViewById(R.id.btnCancel));

        final RecyclerView recyclerView = v.findViewById(R.id.rcvShare);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Search results are laid out in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Starts empty; it is filled by GET_TEACHERS or GET_STUDENTSNTEACHERS replies. The module
        // itself is passed as the click callback that receives check changes.
        shareListAdapter = new ShareListAdapter(new ArrayList<ShareToModel>(), this);
        recyclerView.setAdapter(shareListAdapter);

        etSearch = v.findViewById(R.id.etSearch);

        editDialog.setContentView(v);

        // Move focus to description when the user clicked done
        etTitle.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moves focus to the description field on the keyboard's action key; returning
                // true consumes the event.
                etDescription.requestFocus();
                return true;
            }
        });

        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.update_playlist);
        // Hides the update_playlist section and the divider below it in the shared layout.
        linearLayout.setVisibility(View.GONE);


        View divider = v.findViewById(R.id.divider);

        divider.setVisibility(View.GONE);
    }

    /**
     * Reuses the single edit dialog. Setting the listeners again replaces the earlier ones, so
     * Save always captures the item that was opened last.
     */
    private void showUpdateMetaDialog(final PlaylistItem pItem) {
        // Set dialog views data, coming from the playlist item
        etTitle.setText(pItem.getTitle());
        etDescription.setText(pItem.getDescription());
        etTag.setText(pItem.getTags());

        // Setup onClick listeners to the cancel/upload dialog buttons
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if there should not be an empty title or
                // description
                if (etDescription.getText().toString().isEmpty() || etTitle.getText().toString().isEmpty()) {
                    VibeGUIUtility.showToast(mContext, getString(R.string.error_fill_out_title_desc));
                    return;
                }
                JSONObject getData = new JSONObject();
                JSONArray csIds = new JSONArray();
                try {
                    // Get the playlist data in JSON
                    getData.put("module_id", pItem.getModuleId());
                    getData.put("description", etDescription.getText().toString());
                    getData.put("title", etTitle.getText().toString());
                    getData.put("tags", etTag.getText().toString());

                    JSONObject jsonObject;
                    if (mNamesToShare != null)
                        for (int i = 0; i < mNamesToShare.size(); i++) {
                            ShareToModel shareToModel = mNamesToShare.get(i);
                            jsonObject = new JSONObject();
                            // Each ID is sent as a string, so an id of 42 becomes "42".
                            jsonObject.put("id", String.valueOf(shareToModel.getId()));
                            jsonObject.put("group_level_id", String.valueOf(shareToModel.getGroup_level_id()));
                            jsonObject.put("context_id", String.valueOf(shareToModel.getContext_id()));
                            csIds.put(jsonObject);
                        }

                    // shared_to is always present; with no targets selected it is an empty array.
                    getData.put("shared_to", csIds);

                    // The item is addressed by its upload ID, while module_id travels in the body.
                    mPlaylistAPI.postUpdatePlaylistItem(getData, pItem.getUploadId());

                } catch (JSONException e) {
                    // On a JSON error nothing is sent and the dialog stays open.
                    e.printStackTrace();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.cancel();
            }
        });

        // Students get no search box and the teacher list is fetched straight away; every other
        // position searches by typing.
        if (mProfilePreference.getPosition().equalsIgnoreCase("student")) {
            etSearch.setVisibility(View.GONE);
            mPlaylistAPI.getTeachersList(mProfilePreference.getUserID());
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
                    // Clearing the field schedules nothing, so the previous results stay in the
                    // list.
                    if (s.toString().length() > 0) {
                        mSearchText = s.toString();
                        if (!mTyping) {
                            mTyping = true;
                        }
                        // Removing the pending runnable before reposting is what collapses a burst
                        // of keystrokes into one request.
                        mTypingHandler.removeCallbacks(onTypingTimeout);
                        mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);
                    }
                }
            });
        }

        // Start from an empty selection so targets from an earlier item are not carried over.
        mNamesToShare.clear();
        // Removes every bubble, including ones earlier hidden by removeOnShareToView, and the
        // adapter is redrawn so its check states match the now-empty selection.
        flowLayout.removeAllViews();
        shareListAdapter.notifyDataSetChanged();

        if (pItem != null) {
            if (pItem.getCsIDs() != null) {

                for (ShareToModel shareToModel : pItem.getCsIDs()) {
                    // Existing targets are marked and routed through the same add path as user
                    // clicks, so each one gets a bubble and a duplicate is skipped.
                    shareToModel.setToShare(true);
                    addOrRemoveShareToItem(shareToModel);
                }

            }
        }

        editDialog.show();
    }

    /**
     * Adapter callback, also used when prefilling: a marked model is added unless an entry with
     * the same context_id and name is already present, and an unmarked one is removed.
     */
    @Override
    public void addOrRemoveShareToItem(ShareToModel shareToModel) {
        if (shareToModel.isToShare()) {
            if (!isOnNamesToShare(shareToModel)) {
                mNamesToShare.add(shareToModel);

                addOnShareToViews(shareToModel);
            }
        } else {
            removeShareToItem(shareToModel);
        }
    }

    /**
     * Removes the model from the selection and hides its bubble, which is matched by display name.
     */
    public void removeShareToItem(ShareToModel shareToModel) {
        removeOnNamesToShare(shareToModel);

        removeOnShareToView(shareToModel.getName());

    }

    /**
     * Lets the adapter ask whether a row belongs to the current selection so it can draw its check
     * state.
     */
    @Override
    public boolean isOnShareToList(ShareToModel shareToModel) {
        return isOnNamesToShare(shareToModel);
    }

    /**
     * A bubble is created only for a non-empty name without a comma, so a target named "A, B" is
     * selected and sent but shows no bubble.
     */
    private void addOnShareToViews(final ShareToModel shareToModel) {
        String tagValue = shareToModel.getName();

        if (tagValue.length() > 0 && !tagValue.contains(",")) {

            LayoutInflater mInflater = LayoutInflater.from(mContext);

            LinearLayout fl = (LinearLayout) mInflater.inflate(R.layout.playlist_share_bubble_item, null, false);
            // Tags the bubble with the target's context_id under the list_row key.
            fl.setTag(R.id.list_row, shareToModel.getContext_id());
            TextView tv_tagValue = (TextView) fl.findViewById(R.id.tags_value);
            tv_tagValue.setTypeface(VibeFont.getNormalTypeFace(mContext));
            tv_tagValue.setText(tagValue);

            ImageView bubbleDel = (ImageView) fl.findViewById(R.id.tags_delete);

            // The bubble's delete icon unmarks the model, removes it, and refreshes the adapter so
            // the matching checkbox clears.
            bubbleDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToModel.setToShare(false);
                    removeShareToItem(shareToModel);
                    shareListAdapter.notifyDataSetChanged();
                }
            });

            FlowLayout.LayoutParams params= new FlowLayout.LayoutParams(5,5);

            fl.setLayoutParams(params);

            flowLayout.addView(fl);
        }

    }

    /**
     * Hides every bubble whose text equals the name; hidden bubbles stay in flowLayout until the
     * next open calls removeAllViews.
     */
    private void removeOnShareToView(String value) {
        for (int index = 0; index < flowLayout.getChildCount(); index++) {
            LinearLayout child = (LinearLayout) flowLayout.getChildAt(index);
            TextView view = child.findViewById(R.id.tags_value);
            if (view.getText().equals(value)) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Two entries count as the same target when both context_id and name match.
     */
    private boolean isOnNamesToShare(ShareToModel shareToModel) {
        for (ShareToModel shareToModel1 : mNamesToShare) {
            if (shareToModel1.getContext_id() == shareToModel.getContext_id()
                    && shareToModel1.getName().equals(shareToModel.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches are gathered first and removed afterwards, because removing while iterating the list
     * with for-each would throw ConcurrentModificationException; every duplicate match is removed.
     */
    private void removeOnNamesToShare(ShareToModel shareToModel) {

        ArrayList<ShareToModel> arr = new ArrayList<>();

        for (ShareToModel shareToModel1 : mNamesToShare) {
            if (shareToModel1.getContext_id() == shareToModel.getContext_id()
                    && shareToModel1.getName().contentEquals(shareToModel.getName())) {
                arr.add(shareToModel1);
            }
        }

        mNamesToShare.removeAll(arr);
    }


    /**
     * Fires once typing pauses: teachers search students and teachers by the typed text, while any
     * other position reloads the teacher list and ignores the text.
     */
    private Runnable onTypingTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mTyping) return;

            mTyping = false;

            if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
                mPlaylistAPI.getStudentsNTeachersList(mProfilePreference.getUserID(),mSearchText);
            } else {
                mPlaylistAPI.getTeachersList(mProfilePreference.getUserID());
            }

        }
    };


    // Show delete item confirm dialog
    private void showDeleteItemDialog(final PlaylistItem pItem) {
        // Show delete item confirm dialog
        mDialog = new VibeDialog(mContext);
        // Title and message both append the item's title to the localized strings.
        mDialog.setTitleText(mContext.getString(R.string.button_delete) + " " + pItem.getTitle());
        mDialog.setMessageText(mContext.getString(R.string.msg_are_you_sure_delete) + " " + pItem.getTitle() + "?");
        mDialog.setCancelable(true);
        mDialog.setPositiveBtn(mContext.getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject getData = new JSONObject();
                // Sends an empty JSON body; the item is identified only by its upload ID, and the
                // success reply triggers a list re-fetch.
                mPlaylistAPI.postDeletePlaylistItem(getData, pItem.getUploadId());

                // Dismissed right away; the progress dialog takes over while the request runs.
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
     * mDialog is null until the first delete confirmation has been shown, hence the check.
     */
    private void closeDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Log leaving the module when the back button was pressed
     */
    @Override
    public void onBackButtonPressed() {
        // The parent handles the back press first, then the exit is logged through the host
        // callback.
        super.onBackButtonPressed();
        mHomeCallback.logActivities("Left Playlist module via "
                + "Android Device", 14);
    }


}
