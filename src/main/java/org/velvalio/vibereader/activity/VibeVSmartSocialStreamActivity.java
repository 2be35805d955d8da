/*
 * Runs the social stream screen. It loads the user's groups as tabs and shows the selected group's
 * posts in a pull-to-refresh list, where the user can post, edit, delete, like and comment,
 * including sticker and emotion posts. Network calls run on callbacks or worker threads, which
 * pass results to the UI through mHandler messages and through shared fields such as mToastMsg and
 * mStreamItems. onCreate sets up data, then views and dialogs, then the first group fetch. A
 * Socket.IO connection opened in onResume and closed in onPause and onDestroy pushes posts,
 * comments, likes and online statuses, which are merged into mStreamItems.
 */
package org.velvalio.vibereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartStreamAPI;
import org.velvalio.vibereader.api.VSmartStreamAPI.IBadWords;
import org.velvalio.vibereader.api.VSmartStreamAPI.IResponseCallBack;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.VibeDownloader;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VSmartEmoji;
import org.velvalio.vibereader.model.VSmartEmotions;
import org.velvalio.vibereader.model.VSmartOnlineStatus;
import org.velvalio.vibereader.model.VSmartSection;
import org.velvalio.vibereader.model.VSmartStickers;
import org.velvalio.vibereader.model.VSmartStickers.Sticker;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VSmartStreamItem.Comment;
import org.velvalio.vibereader.model.VSmartStreamItem.Like;
import org.velvalio.vibereader.model.VSmartStreamMessage;
import org.velvalio.vibereader.model.VSmartStreamSocketItem;
import org.velvalio.vibereader.model.VSmartUserGroup;
import org.velvalio.vibereader.model.VibeDeviceInfo;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.model.VibeVsmartBadWords;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vsmart.module.socialstream_v2_5.EmoticonHelper;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeStreamItemView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.VSmartCommentsAdapter;
import org.velvalio.vibereader.view.adapter.VSmartCommentsAdapter.IComment;
import org.velvalio.vibereader.view.adapter.VSmartStickersAdapter;
import org.velvalio.vibereader.view.adapter.VSmartStreamAdapter;
import org.velvalio.vibereader.view.adapter.VSmartStreamAdapter.IStreamOptionsListener;
import org.velvalio.vibereader.view.adapter.VsmartPeopleLikeAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;
import org.velvalio.vsmart.module.schoolstream.IStreamItemViewListener;

/**
 * Implements the adapter and view callbacks (IComment, IStreamOptionsListener,
 * IStreamItemViewListener) so list rows and dialogs report edits, deletes, likes and comment taps
 * back here. It also implements NotificationListener so the shortcut bar can ask this screen to
 * broadcast its notifications.
 */
public class VibeVSmartSocialStreamActivity extends Activity implements OnClickListener,
        IComment, IStreamOptionsListener, IStreamItemViewListener, NotificationListener {

    /**
     * Groups from the last successful getUserGroups call. addTabs builds one tab per entry in this
     * order, and tabIndex indexes into this list.
     */
    private ArrayList<VSmartUserGroup> mUserGroups;
    private String mErrorMsg;
    /**
     * Text for the next MSG_SHOW_TOAST. Worker threads assign it just before sending that message,
     * and the handler shows whatever value is current when the message runs.
     */
    private String mToastMsg = "";
    /**
     * Module id taken from the launching intent and sent with the activity log when the user goes
     * back to the home screen.
     */
    private String module_type_id;
    private VibeVSmartAPI userLogAPI;
    private GridView mStickerGrid;
    private LinearLayout mTabsParent;
    private ImageView mLoadingBar;
    private TextView mBodyText;
    private PullToRefreshListView mListView;
    private Dialog mPostDialog;
    private EditText mPostBox;
    private HorizontalScrollView mStickerTabsContainer;
    private LinearLayout mStickerTabsParent;
    private VSmartStickersAdapter mStickerAdapter;
    private VSmartStreamAdapter mStreamAdapter;
    private VibeVSmartProfile mVSmartProfile;
    private VibeShelfBookListWrapper mShelfBookListWrapper;
    private VibeVSmartProfileView mProfileView;
    private VSmartStreamAPI api;
    private EmoticonHelper emoHelper;
    private ArrayList<VSmartStreamItem> mStreamItems;
    private VSmartUserGroup mCurrGroup;
    /**
     * Formats the moment a socket event arrives as an English month name, a two-digit day and a
     * four-digit year, for the current-date field of items and comments built from socket events.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
    private ArrayList<VSmartStickers> mStickers;
    /**
     * Bad-word list screened by both text watchers. It starts empty and is replaced when the
     * getBadWords callback arrives.
     */
    private ArrayList<VibeVsmartBadWords> mBadWords;
    private Dialog mCommentDialog;
    private EditText mCommentPostBox;
    private ListView mCommentListView;
    private VSmartCommentsAdapter mCommentAdapter;
    /**
     * Post whose comment dialog was opened last. postComment, deleteComment and the socket comment
     * updates read it, and it stays null until showCommentDialog first runs.
     */
    private VSmartStreamItem mItemForComment;
    private String user_avatar;
    private String user_name;
    private int user_id;
    private static final int EMOTICON_SIZE = 28;
    private RelativeLayout mFeelingContainer;
    private ImageView mBtnFeeling;
    private TextView mTvFeeling, mTvFeeling2;
    private ImageView imgFaceEmotion ;
    private ArrayList<VSmartEmotions> mEmotions;
    private ArrayList<VSmartEmoji> mEmojis;
    private TextView mPostDialogTitle;
    /**
     * Emotion attached to the next post or edit. 0 means none, which clearEmotionAttributes
     * restores and which postSticker always sends.
     */
    private int mEmotion_ID = 0;
    /**
     * Null while composing a new post. showEditPostDialog sets it, so the post button calls
     * editMessage with this item's id instead of postMessage.
     */
    private VSmartStreamItem mEditedItem;
    private VSmartStreamItem.Comment mEditedComment;
    /**
     * Index of the last tapped group tab. setupWebData selects this index again when groups are
     * reloaded, so a pull-to-refresh stays on the current tab.
     */
    private int tabIndex = 0;
    /**
     * True until the first successful group load, so emotions, stickers and emojis are fetched and
     * downloaded once rather than on every refresh.
     */
    private boolean isInitLoad = true;
    /**
     * Message codes for mHandler. Each case in handleMessage does the view work that a callback or
     * worker thread cannot do itself.
     */
    private static final int MSG_LOADING_FINISHED = 1;
    private static final int MSG_ERROR_OCCURED = 2;
    private static final int MSG_SHOW_TOAST = 3;
    private static final int MSG_ADD_TABS = 4;
    private static final int MSG_ADD_STICKER_TABS = 5;
    private static final int MSG_REFRESH_LISTVIEW = 6;
    private static final int MSG_POST_SUCCESS = 7;
    private static final int MSG_POST_STICKER_SUCCESS = 8;
    private static final int MSG_POST_COMMENT_SUCCESS = 9;
    private static final int MSG_REFRESH_COMMENT_LIST = 10;
    private static final int MSG_REFRESH_PEOPLE_LIKE_LIST = 11;
    private static final int MSG_ADD_EMOTION_TO_TABS = 12;
    /**
     * One flag shared by the post and comment watchers: whichever box changed last sets it.
     * postMessage and postComment both refuse to send while it is true.
     */
    private boolean hasBadWord = false;
    private VsmartPeopleLikeAdapter peopleLikeAdapter;
    private VibeDialog peopleDlg;
    /**
     * Current Socket.IO connection. startSocketIO replaces it, while onPause, onDestroy and the
     * error dialog disconnect it.
     */
    private SocketIO mSocket;
    /**
     * Section ids sent in the socket handshake. They are fetched once, so later onResume calls
     * reconnect without another request.
     */
    private ArrayList<VSmartSection> mSections;

    /**
     * A Handler created without a looper binds to the thread that builds the activity, which is
     * the main thread, so every view change requested from a callback or worker thread arrives
     * here. Messages are handled in the order sent; for example, the emotion tab is therefore
     * added before the sticker group tabs.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR_OCCURED:
                    // The isFinishing check skips the dialog for an activity that is already
                    // closing, so no window is attached to an activity that is going away.
                    hideLoading();
                    if (!isFinishing()) {
                        showErrorDialog();
                    }
                    break;
                case MSG_ADD_TABS:
                    // Each group reload rebuilds the tab strip and then fetches posts for
                    // mCurrGroup, which setupWebData set before sending this message.
                    addTabs();
                    loadListView();
                    break;
                case MSG_ADD_STICKER_TABS:
                    // Runs after loadStickers has filled mStickers, so every sticker group gets a
                    // tab.
                    addStickerTabs();
                    break;
                case MSG_SHOW_TOAST:
                    // Every toast, whether an error or a success, first empties both input boxes
                    // and drops the staged emotion. Emptying a box fires its watcher. Once the
                    // bad-word list has loaded, that watcher finds no bad word in the empty text
                    // and resets hasBadWord to false.
                    mCommentPostBox.setText("");
                    mPostBox.setText("");
                    clearEmotionAttributes();
                    VibeGUIUtility.showToast(VibeVSmartSocialStreamActivity.this, mToastMsg);
                    break;
                case MSG_LOADING_FINISHED:
                    // Shows the list when mStreamItems has entries and the empty-state text
                    // otherwise. It then redraws, hides the loading bar and ends any
                    // pull-to-refresh spinner.
                    if (mStreamItems != null && mStreamItems.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        mBodyText.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.GONE);
                        mBodyText.setVisibility(View.VISIBLE);
                    }
                    mStreamAdapter.notifyDataSetChanged();
                    hideLoading();
                    mListView.onRefreshComplete();
                    break;
                case MSG_REFRESH_LISTVIEW:
                    // Unlike MSG_LOADING_FINISHED, this first rebinds the adapter to mStreamItems,
                    // which is needed after that field is reassigned or changed in place. It does
                    // not end a pull-to-refresh.
                    mStreamAdapter.setStreamItems(mStreamItems);
                    mStreamAdapter.notifyDataSetChanged();
                    if (mStreamItems != null && mStreamItems.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        mBodyText.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.GONE);
                        mBodyText.setVisibility(View.VISIBLE);
                    }
                    hideLoading();
                    break;
                case MSG_POST_SUCCESS:
                    // Also sent after edits, likes and unlikes, so each of those clears the post
                    // box and the staged emotion.
                    mPostBox.setText("");
                    clearEmotionAttributes();
                    break;
                case MSG_POST_STICKER_SUCCESS:
                    // A sticker post ends composing: the tab highlights are cleared, the grid is
                    // hidden and the dialog is closed.
                    resetStickerTabs();
                    mStickerGrid.setVisibility(View.GONE);
                    mPostDialog.dismiss();
                    break;
                case MSG_POST_COMMENT_SUCCESS:
                    mCommentPostBox.setText("");
                    // Scrolls the comment list to its last row after a successful send.
                    mCommentListView.setSelection(mCommentAdapter.getCount() - 1);
                    break;
                case MSG_REFRESH_COMMENT_LIST:
                    mCommentAdapter.notifyDataSetChanged();
                    mCommentListView.setSelection(mCommentAdapter.getCount() - 1);
                    break;
                case MSG_REFRESH_PEOPLE_LIKE_LIST:
                    peopleLikeAdapter.notifyDataSetChanged();
                    break;
                case MSG_ADD_EMOTION_TO_TABS:
                    // addEmotionToTab appends the emotion tab to the sticker tab strip. The stream
                    // adapter is redrawn because loadEmotions has just given it the emotion list.
                    addEmotionToTab();
                    mStreamAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A pull reloads the groups from the start, which selects tabIndex again and reloads that
     * group's posts. Emotions and stickers are not fetched again because isInitLoad is already
     * false.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListPulled = new OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            setupWebData();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vsmart_social_stream_activity);
        // setupData must run first: it creates api, the profile and mStreamItems, which setupViews
        // passes to the adapter and setupWebData uses.
        setupData();
        setupViews();
        setupWebData();
        // postIdea runs after setupViews has built the post dialog, so mPostBox exists to receive
        // the text.
        postIdea();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects on every resume, pairing with the disconnect in onPause. startSocketIO drops
        // any earlier socket before creating a new one.
        setupSocketIO();
    }

    @Override
    protected void onPause() {

        // The socket is dropped while the screen is in the background, so pushed events do not
        // change mStreamItems until onResume reconnects. Any exception from disconnect is only
        // logged, so super.onPause still runs.
        try {
            if (mSocket != null) {
                mSocket.disconnect();
            } else {
                Log.d("TEST", "Fail to disconnect socket. Socket is NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored. Each successful result is passed to the profile
        // view, which handles the avatar camera, crop and file steps.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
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

        }

    }

    @Override
    public void onClick(View v) {
        // Handles only the three buttons registered with this listener: the new-post button, the
        // send button of the comment dialog and the send button of the post dialog.
        switch (v.getId()) {
            case R.id.social_stream_new_post:
                mEditedItem = null;
                showPostDialog();
                break;
            case R.id.comment_btn:
                // A comment is sent only while mEditedComment is null. Comment edits arrive
                // through onEditClicked instead.
                if (mEditedComment == null) {
                    postComment();
                }
                break;
            case R.id.post_btn:
                if (mEditedItem == null) {
                    postMessage();
                } else {
                    editMessage();
                }
                // The dialog closes right away, before the worker thread reports back, so the
                // outcome appears only as a toast or a cleared box.
                mPostDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Reads what the launching intent must supply: an extras bundle with module_type_id and a
     * serializable shelf_booklist_wrapper holding a book list. Without the bundle or the wrapper
     * this throws. The profile's user id must parse as an int.
     */
    private void setupData() {
        mErrorMsg = getString(R.string.error_unknown_server_title);

        module_type_id = getIntent().getExtras().getString("module_type_id");

        mShelfBookListWrapper = (VibeShelfBookListWrapper)
                getIntent().getSerializableExtra("shelf_booklist_wrapper");
        Log.d("TEST", "===== VibeSocialStreamActivity::setupData() vsmart books: "
                + mShelfBookListWrapper.getBookList().size());

        mVSmartProfile = new VibeVSmartProfile(this);
        user_id = Integer.parseInt(mVSmartProfile.getUserID());
        user_name = mVSmartProfile.getUName();
        user_avatar = mVSmartProfile.getAvatarURL();
        api = new VSmartStreamAPI(this);
        emoHelper = new EmoticonHelper(this);
        mEmojis = new ArrayList<VSmartEmoji>();
        mEmotions = new ArrayList<VSmartEmotions>();
        mStreamItems = new ArrayList<VSmartStreamItem>();
        mBadWords = new ArrayList<VibeVsmartBadWords>();


        VibeGUIUtility.initToast(this);

        userLogAPI = new VibeVSmartAPI(this);

        // The bad-word list arrives asynchronously. Until this callback replaces mBadWords, it is
        // the empty list created above, so both text watchers return without checking.
        api.getBadWords(new IBadWords() {
            @Override
            public void BadWords(ArrayList<VibeVsmartBadWords> badWords) {
                Log.d("TEST", "BAD WORD COUNT: " + badWords.size());
                mBadWords = badWords;
            }
        });
    }

    /**
     * Both dialogs are built here once; showPostDialog and showCommentDialog rebuild them only if
     * they are null. The profile panel is shown in portrait, using the stored flag, and hidden in
     * landscape.
     */
    private void setupViews() {
        setupProfileViewBox();
        setupContentViews();
        setupShortcuts();
        setupPostDialog();
        setupCommentsDialog();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showProfileState();
        } else {
            hideProfileInfo();
        }
    }

    private void setupProfileViewBox() {
        mProfileView = new VibeVSmartProfileView(this, (RelativeLayout)
                findViewById(R.id.vsmart_profile_view), mShelfBookListWrapper.getBookList());
        mProfileView.setupViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupContentViews() {

        mTabsParent = (LinearLayout) findViewById(R.id.social_stream_tabs_parent);
        mTabsParent.setFocusable(true);
        mTabsParent.setFocusableInTouchMode(true);
        mTabsParent.requestFocus();

        mLoadingBar = (ImageView) findViewById(R.id.social_stream_loading_bar);
        // animateNow starts the frame animation here. showLoading and hideLoading later only
        // switch the bar's visibility.
        animateNow(mLoadingBar, R.anim.animation_loading_bar);

        mBodyText = (TextView) findViewById(R.id.social_stream_text_view);
        mBodyText.setTypeface(VibeFont.getBoldTypeFace(this));
        mBodyText.setVisibility(View.GONE);

        Button newPostBtn = (Button) findViewById(R.id.social_stream_new_post);
        newPostBtn.setOnClickListener(this);

        // The adapter starts with the same list object as mStreamItems. loadListView replaces that
        // field, so every later load calls setStreamItems to rebind it.
        mStreamAdapter = new VSmartStreamAdapter(this, mStreamItems, this,
                null, true, false, new ArrayList<VSmartEmotions>());

        mListView = (PullToRefreshListView) findViewById(R.id.social_stream_list_view);
        mListView.setOnRefreshListener(onListPulled);
        mListView.setAdapter(mStreamAdapter);
        // Loads older posts when the last row comes into view. preLast keeps the total from the
        // last request, so one end-of-list position triggers one load. Example: 10 items with
        // firstVisibleItem 0 and visibleItemCount 10 give lastItem 10, equal to the total. A load
        // starts and preLast becomes 10. After 10 more items arrive the total is 20, and reaching
        // the end again gives 20, which differs from 10, so another load starts.
        mListView.setOnScrollListener(new OnScrollListener() {

            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem,
                    final int visibleItemCount, final int totalItemCount) {
                final int lastItem = firstVisibleItem + visibleItemCount;
                // An empty list gives 0 + 0 == 0, but preLast also starts at 0, so no load is
                // requested before items exist.
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) {
                        preLast = lastItem;
                        showLoading();
                        // loadMoreItems gets its result straight from the API call, so it runs on
                        // its own thread. It hands view changes back through runOnUiThread and
                        // mHandler.
                        new Thread() {
                            @Override
                            public void run() {
                                loadMoreItems();
                            }
                        }.start();
                    }
                }
            }
        });
    }

    private void setupShortcuts() {
        VSmartShortcutsView shortcuts = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        shortcuts.setup(this, mShelfBookListWrapper);
    }

    private void setupPostDialog() {
        mPostDialog = new Dialog(this);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogBody = mInflater.inflate(R.layout.vsmart_soc_stream_post_dialog, null);

        // Starts from the screen height and switches to the width only in portrait, then sizes the
        // dialog to 60% of that value. On a portrait screen 1080 pixels wide, the dialog is 648
        // pixels wide.
        int deviceWidth = VibeGUIUtility.getScreenHeight(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = VibeGUIUtility.getScreenWidth(this);
        }

        LinearLayout parent = (LinearLayout) dialogBody.findViewById(R.id.post_dialog_parent);
        parent.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (deviceWidth * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT));

        mFeelingContainer = (RelativeLayout)dialogBody.findViewById(R.id.rel_post_feeling_container);
        mFeelingContainer.setVisibility(View.GONE);
        imgFaceEmotion = (ImageView)dialogBody.findViewById(R.id.imgFaceEmotion);
        mTvFeeling2 = (TextView)dialogBody.findViewById(R.id.tv_post_name_feeling2);
        mTvFeeling = (TextView)dialogBody.findViewById(R.id.tv_post_name_feeling);
        mTvFeeling.setTypeface(VibeFont.getVarelaRound(this));
        mBtnFeeling = (ImageView)dialogBody.findViewById(R.id.btnRemoveFeeling);
        mBtnFeeling.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEmotionAttributes();
            }
        });

        mPostDialogTitle = (TextView) dialogBody.findViewById(R.id.title);
        mPostDialogTitle.setTypeface(VibeFont.getBoldTypeFace(this));
        mPostBox = (EditText) dialogBody.findViewById(R.id.post_box);
        mPostBox.setTypeface(VibeFont.getVarelaRound(this));
        mPostBox.addTextChangedListener(onPostBoxTextWatcher);
        Button postBtn = (Button) dialogBody.findViewById(R.id.post_btn);
        postBtn.setOnClickListener(this);

        // Sticker Contents
        mStickerTabsContainer = (HorizontalScrollView) dialogBody.findViewById(R.id.sticker_tabs_container);
        mStickerTabsParent = (LinearLayout) dialogBody.findViewById(R.id.sticker_tabs_parent);

        mStickerAdapter = new VSmartStickersAdapter(this);
        mStickerGrid = (GridView) dialogBody.findViewById(R.id.sticker_grid);
        mStickerGrid.setVisibility(View.GONE);
        mStickerGrid.setAdapter(mStickerAdapter);
        // One column per 100 dp of that size. With 1080 pixels at three pixels per dp, 1080 / 300
        // gives 3 columns, and the integer division drops any remainder.
        mStickerGrid.setNumColumns((deviceWidth / VibeGUIUtility.getPXfromDP(this, 100)));
        // The grid holds either stickers or emotions, depending on which tab filled the adapter. A
        // sticker is posted at once. An emotion is only staged: its id goes into mEmotion_ID, and
        // the feeling row shows its icon and text until the next post, edit or clear.
        mStickerGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getItemAtPosition(position) instanceof VSmartStickers.Sticker) {
                    postSticker((VSmartStickers.Sticker) parent.getItemAtPosition(position));
                } else {
                    VSmartEmotions emo = (VSmartEmotions) parent.getItemAtPosition(position);
                    mFeelingContainer.setVisibility(View.VISIBLE);
                    mEmotion_ID = emo.getId();
                    mTvFeeling.setText(" - is feeling ");
                    File imgFace = new File(emo.getFilePath());
                    // Picasso loads the local emotion file and shows the sticker placeholder if
                    // the file cannot be read.
                    Picasso.with(VibeVSmartSocialStreamActivity.this).load(imgFace).error(R.drawable.ic_sticker).into(imgFaceEmotion);
                    mTvFeeling2.setText(" " + emo.getIcon_text());
                }
            }
        });

        // FEATURE_NO_TITLE must be requested before setContentView. The transparent window
        // background lets the layout's own background show.
        mPostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPostDialog.setContentView(dialogBody);
        mPostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Drops the staged emotion so the next message is sent with emotion id 0, and hides the
     * feeling row. The icon and text stay in their views until they are replaced.
     */
    private void clearEmotionAttributes() {
        mEmotion_ID = 0;
        mFeelingContainer.setVisibility(View.GONE);
    }

    /**
     * Replacement text and matched word from the most recent hasBadWord hit. Both watchers write
     * them through their IBadWordListener and read them right after.
     */
    private String rep = "";
    private String mbadWord = "";
    /**
     * Checks the whole post text on every change. On a hit, it replaces every occurrence of the
     * matched word with that word's replacement text.
     */
    private TextWatcher onPostBoxTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TEST", "**** oN onTextChanged ******");
            // Nothing is checked until the bad-word list has arrived, and hasBadWord keeps its
            // previous value until then.
            if (mBadWords.size() <= 0)
                return;
            // hasBadWord stops at the first listed word it finds. When the text holds two listed
            // words, only the first in list order is replaced now; the other is caught on the next
            // change.
            if (hasBadWord(mPostBox.getText().toString(), new IBadWordListener() {
                @Override
                public void replacementText(String text_replacement) {
                    rep = text_replacement;
                }

                @Override
                public void detectedBadWord(String bad_word) {
                    mbadWord = bad_word;
                }
            })) {
                String old_text = mPostBox.getText().toString();
                Log.d("TEST", "BAD WORD DETECTED: " + mbadWord);
                Log.d("TEST", "TEXT REPLACEMENT: " + rep);
                Log.d("TEST", "TEXT REPLACED: " + old_text);
                // The watcher removes itself before setText and adds itself back afterwards.
                // Otherwise setText would fire onTextChanged again from inside this call.
                mPostBox.removeTextChangedListener(onPostBoxTextWatcher);
                hasBadWord = true;
                // "(?iu)" with Pattern.quote replaces every occurrence of the word as literal text,
                // ignoring case. Matcher.quoteReplacement keeps a "$" or "\" in the replacement
                // from being read as a group reference.
                mPostBox.setText(old_text.replaceAll("(?iu)" + Pattern.quote(mbadWord), Matcher.quoteReplacement(rep)));
                // Moves the cursor to the end of the new text so typing continues after the
                // replaced part.
                mPostBox.setSelection(mPostBox.getText().length());
                mPostBox.addTextChangedListener(onPostBoxTextWatcher);
            } else {
                hasBadWord = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TEST", "**** oN beforeTextChanged ******");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TEST", "**** oN afterTextChanged ******");
            Log.d("TEST", "HAS BADWORD: " + hasBadWord);
        }
    };

    /**
     * Case-insensitive substring test in list order. Both sides are lowercased with the default
     * locale, so a listed word also matches inside longer words, for example "cat" inside
     * "Concatenate". Before returning true, it gives the listener the word and then its
     * replacement.
     */
    private boolean hasBadWord(String currentText, IBadWordListener listener) {
        for (VibeVsmartBadWords bw : mBadWords) {
            if (currentText.toLowerCase().contains(bw.getBadWord().toLowerCase())) {
                listener.detectedBadWord(bw.getBadWord());
                listener.replacementText(bw.getReplaceChar());
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as the post watcher, applied to the comment box. It shares rep, mbadWord and
     * hasBadWord with that watcher.
     */
    private TextWatcher onCommentBoxTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TEST", "**** oN onTextChanged ******");
            if (mBadWords.size() <= 0)
                return;
            if (hasBadWord(mCommentPostBox.getText().toString(), new IBadWordListener() {
                @Override
                public void replacementText(String text_replacement) {
                    rep = text_replacement;
                }

                @Override
                public void detectedBadWord(String bad_word) {
                    mbadWord = bad_word;
                }
            })) {
                String old_text = mCommentPostBox.getText().toString();
                Log.d("TEST", "BAD WORD DETECTED: " + mbadWord);
                Log.d("TEST", "TEXT REPLACEMENT: " + rep);
                Log.d("TEST", "TEXT REPLACED: " + old_text);
                mCommentPostBox.removeTextChangedListener(onCommentBoxTextWatcher);
                hasBadWord = true;
                mCommentPostBox.setText(old_text.replaceAll("(?iu)" + Pattern.quote(mbadWord), Matcher.quoteReplacement(rep)));
                mCommentPostBox.setSelection(mCommentPostBox.getText().length());
                mCommentPostBox.addTextChangedListener(onCommentBoxTextWatcher);
            } else {
                hasBadWord = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TEST", "**** oN beforeTextChanged ******");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TEST", "**** oN afterTextChanged ******");
            Log.d("TEST", "HAS BADWORD: " + hasBadWord);
        }
    };

    /**
     * Built like the post dialog, at 60% of the same width. The adapter starts empty, and
     * showCommentDialog later supplies the selected post's comments.
     */
    private void setupCommentsDialog() {
        mCommentDialog = new Dialog(this);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogBody = mInflater.inflate(R.layout.vsmart_comment_dialog, null);

        int deviceWidth = VibeGUIUtility.getScreenHeight(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = VibeGUIUtility.getScreenWidth(this);
        }

        LinearLayout parent = (LinearLayout) dialogBody.findViewById(R.id.comment_dialog_parent);
        parent.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (deviceWidth * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView title = (TextView) dialogBody.findViewById(R.id.title);
        title.setTypeface(VibeFont.getBoldTypeFace(this));
        mCommentPostBox = (EditText) dialogBody.findViewById(R.id.comment_box);
        mCommentPostBox.setTypeface(VibeFont.getVarelaRound(this));
        mCommentPostBox.addTextChangedListener(onCommentBoxTextWatcher);
        Button postBtn = (Button) dialogBody.findViewById(R.id.comment_btn);
        postBtn.setOnClickListener(this);

        mCommentAdapter = new VSmartCommentsAdapter(this, new ArrayList<VSmartStreamItem.Comment>(), this, true);
        mCommentListView = (ListView) dialogBody.findViewById(R.id.comment_list_view);
        mCommentListView.setAdapter(mCommentAdapter);

        mCommentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCommentDialog.setContentView(dialogBody);
        mCommentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * When the activity is launched with add_idea_to_note set, puts the supplied text into the
     * post box, cut to its first 5000 characters. A true flag requires idea_to_add to be present.
     * The dialog is not opened here, and setting the text runs the bad-word watcher.
     */
    private void postIdea() {
        boolean is_idea = getIntent().getBooleanExtra("add_idea_to_note", false);
        Log.d("TEST", "---> addIdea: " + is_idea);
        if (is_idea) {
            String str = getIntent().getStringExtra("idea_to_add");
            if (str.length() > 5000) {
                str = str.substring(0, 5000);
            }
            mPostBox.setText(str);
        }
    }

    /**
     * Fetches the user's groups. On success it selects the group at tabIndex, then rebuilds the
     * tabs and loads that group's posts through MSG_ADD_TABS. When offline, it goes straight to
     * the error dialog, which closes the activity when dismissed.
     */
    private void setupWebData() {
        try {
            if (!VibeConnectionUtility.isOnline(getApplicationContext())) {
                mHandler.sendEmptyMessage(MSG_ERROR_OCCURED);
            } else {
                int user_id = Integer.parseInt(mVSmartProfile.getUserID());
                api.getUserGroups(user_id, new IResponseCallBack() {

                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        mUserGroups = api.parseUserGroup(response);
                        if (mUserGroups != null && mUserGroups.size() > 0) {
                            // tabIndex starts at 0, so the first load selects the first group.
                            // After a tab tap, refreshes keep that index.
                            mCurrGroup = mUserGroups.get(tabIndex);
                            mCurrGroup.setSelected(true);

                            mHandler.sendEmptyMessage(MSG_ADD_TABS);
                            if (isInitLoad) {
                                // On the first load only, the emotion, sticker and emoji lists are
                                // fetched and any missing image files downloaded. loadEmotions
                                // goes first, so its emotion tab comes before the sticker tabs in
                                // the strip.
                                loadEmotions();
                                loadStickers();
                                loadEmojis();
                            }
                            isInitLoad = false;
                            // Queued after MSG_ADD_TABS, so it can run before the posts that
                            // message requests have arrived. loadListView sends its own finishing
                            // message when they do.
                            mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
                        }
                    }

                    @Override
                    public void onPreResponse() {
                        showLoading();
                    }

                    @Override
                    public void onFailedResponse(JSONObject response) {
                        hideLoading();
                        mHandler.sendEmptyMessage(MSG_ERROR_OCCURED);
                    }

                    @Override
                    public void onErrorResponse(Exception ex) {
                        hideLoading();
                        mHandler.sendEmptyMessage(MSG_ERROR_OCCURED);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while starting the request, such as a user id that is not a number,
            // keeps the API's error text for the next error dialog.
            mErrorMsg = api.getErrorMessage();
            e.printStackTrace();
        }
    }

    /**
     * Requests posts for mCurrGroup, which must be set. onPreResponse redraws the current list at
     * once. On success, mStreamItems is replaced by the parsed list, or by an empty one plus the
     * API error text when parsing returns null.
     */
    private void loadListView() {
        try {
            api.getStreamItems(mCurrGroup.getGroup_id(), new IResponseCallBack() {

                @Override
                public void onSuccessResponse(JSONObject response) {
                    mStreamItems = api.getStreamItems(response);
                    if (mStreamItems == null) {
                        mStreamItems = new ArrayList<VSmartStreamItem>();
                        mErrorMsg = api.getErrorMessage();
                        mStreamAdapter.setStreamItems(mStreamItems);
                    } else {
                        mStreamAdapter.setStreamItems(mStreamItems);
                    }
                    mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
                }

                @Override
                public void onPreResponse() {
                    mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                }

                @Override
                public void onFailedResponse(JSONObject response) {
                    // On failure or error, the adapter is given an empty list while mStreamItems
                    // itself is left as it was.
                    mStreamAdapter.setStreamItems(new ArrayList<VSmartStreamItem>());
                    mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
                }

                @Override
                public void onErrorResponse(Exception e) {
                    mStreamAdapter.setStreamItems(new ArrayList<VSmartStreamItem>());
                    mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the scroll listener's worker thread. The id of the last loaded post is the cursor
     * for older posts, so the list must hold at least one post. Returns false when the list is
     * empty, the request returns null or an exception occurs, and true otherwise.
     */
    private boolean loadMoreItems() {
        try {
            if (mStreamItems.size() > 0) {
                long last_id = mStreamItems.get(mStreamItems.size() - 1).getId();

                if (last_id == -99) { // this is no more items to be loaded
                    mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
                    return true;
                }

                // For a last post with id 120, the request passes 120 as the cursor together with
                // the selected group.
                final ArrayList<VSmartStreamItem> moreItems = api.getStreamPrevItems(mCurrGroup.getGroup_id(), last_id);
                if (moreItems == null) {
                    // Null and empty results only redraw the list, which also hides the loading
                    // bar that the scroll listener showed.
                    mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                    return false;
                } else if (moreItems.size() == 0) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                    return true;
                } else {
                    // Items are appended on the UI thread because the adapter reads mStreamItems
                    // while drawing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (VSmartStreamItem item : moreItems) {
                                mStreamItems.add(item);
                            }
                            mStreamAdapter.setStreamItems(mStreamItems);
                            mStreamAdapter.notifyDataSetChanged();
                            mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                        }
                    });
                }
                return true;
            } else {
                Log.e("TEST", "Empty Social Stream Items cannot be Loaded");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
        }

        return false;
    }

    /**
     * Fetches the sticker groups and downloads any cover or sticker image whose local file is
     * missing. Covers are named by category and stickers by name, and files already present are
     * reused. Tabs are requested only when at least one group exists.
     */
    private void loadStickers() {
        mStickers = api.getStickers();
        if (mStickers != null && mStickers.size() > 0) {
            for (VSmartStickers s_grp : mStickers) {
                File cover = new File(s_grp.getFilePath());
                if (!cover.exists()) {
                    VibeDownloader.downloadAndWriteFile(s_grp.getCoverUrl(),
                            s_grp.getCategory() + ".png", VibeConstants.VSMART_STICKER_COVERS_DIRECTORY);
                }

                for (Sticker sticker : s_grp.getStickers()) {
                    File s = new File(sticker.getFilePath());
                    if (!s.exists()) {
                        VibeDownloader.downloadAndWriteFile(sticker.getStickerURL(),
                                sticker.getName() + ".png", VibeConstants.VSMART_STICKERS_DIRECTORY);
                    }
                }
            }
            mHandler.sendEmptyMessage(MSG_ADD_STICKER_TABS);
        }
    }

    /**
     * Downloads any missing emoji images. The list is kept in mEmojis, and no tab or handler
     * message follows.
     */
    private void loadEmojis() {
        mEmojis = api.getEmojis();
        for (VSmartEmoji emo : mEmojis) {
            File cover = new File(emo.getFilePath());
            if (!cover.exists()) {
                VibeDownloader.downloadAndWriteFile(emo.getIcon_url(),
                        emo.getName() + ".png", VibeConstants.VSMART_EMOJIS_DIRECTORY);
            }
        }
    }

    /**
     * After downloading missing icons, registers each emotion's character pattern with the
     * emoticon helper against its file path. It then gives the list to the stream adapter and asks
     * for the emotion tab. Nothing happens when the list is null or empty.
     */
    private void loadEmotions() {
        mEmotions = api.getEmotions();
        if (mEmotions != null && mEmotions.size() > 0) {
            for (VSmartEmotions e : mEmotions) {
                File emo_file = new File(e.getFilePath());
                if (!emo_file.exists()) {
                    Log.d("TEST", "-- downloading: " + e.getIcon_url());
                    VibeDownloader.downloadAndWriteFile(e.getIcon_url(),
                            e.getName() + ".png", VibeConstants.VSMART_EMOTIONS_DIRECTORY);
                }
                emoHelper.addPattern(e.getChars(), e.getFilePath());
            }
            mStreamAdapter.setEmotionsList(mEmotions);
            mHandler.sendEmptyMessage(MSG_ADD_EMOTION_TO_TABS);
        }
    }

    /**
     * Shows mErrorMsg in a dialog that cannot be cancelled. Its only button disconnects the socket
     * and finishes the activity, so any error reported through MSG_ERROR_OCCURED ends this screen.
     * The disconnect is wrapped because mSocket may still be null.
     */
    private void showErrorDialog() {
        final VibeDialog dialog = new VibeDialog(this);
        dialog.setCancelable(false);
        dialog.setTitleText("Server Error");
        dialog.setMessageText(mErrorMsg);
        dialog.setNeutralBtn("Ok", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                try {
                    mSocket.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
            }
        });
        dialog.show();
    }

    /**
     * Replaces the tab strip with one button per group, highlighted when the group is marked
     * selected. Each button's tag holds its position, which a tap copies into tabIndex before
     * loading that group's posts.
     */
    private void addTabs() {
        if (mTabsParent != null) {
            mTabsParent.removeAllViews();
        }

        int i = 0;
        for (final VSmartUserGroup group : mUserGroups) {
            final Button btn = new Button(this);

            if (group.isSelected()) {
                btn.setBackgroundColor(getResources().getColor(R.color.mac_blue4));
                btn.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                btn.setBackgroundColor(getResources().getColor(R.color.mac_blue2));
                btn.setTextColor(getResources().getColor(R.color.color_white));
            }

            btn.setSingleLine(true);
            btn.setEllipsize(TextUtils.TruncateAt.END);
            btn.setText(group.getName() + " - " + group.getSection());
            // Each tab is a fixed 200 pixels wide and 40 dp high, with 10 dp padding and a 10 dp
            // gap on its right. Longer names end with an ellipsis.
            int height = VibeGUIUtility.getPXfromDP(this, 40);
            final int pad = VibeGUIUtility.getPXfromDP(this, 10);
            btn.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams lp = new LinearLayout.
                    LayoutParams(200, height);
            lp.gravity = Gravity.CENTER;
            lp.setMargins(0, 0, pad, 0);
            btn.setLayoutParams(lp);
            btn.setTypeface(VibeFont.getBoldTypeFace(this));
            btn.setTag(i);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabIndex = (Integer) v.getTag();
                    showLoading();
                    Log.d("TEST", "-- g_id: " + group.getGroup_id());
                    // A tap colours every tab as unselected and then highlights this one. The
                    // groups' own selected flags are not changed.
                    for (int i = 0; i < mTabsParent.getChildCount(); i++) {
                        Button child = (Button) mTabsParent.getChildAt(i);
                        child.setBackgroundColor(getResources().getColor(R.color.mac_blue2));
                        child.setTextColor(getResources().getColor(R.color.color_white));
                    }

                    btn.setBackgroundColor(getResources().getColor(R.color.mac_blue4));
                    btn.setTextColor(getResources().getColor(R.color.color_white));
                    mCurrGroup = group;
                    loadListView();
                }
            });

            Log.d("TEST", "--> adding: " + group.getName());
            mTabsParent.addView(btn);
            i++;
        }
    }

    /**
     * Adds one tab for all emotions, modelled as a VSmartStickers marked as an emotion group. Its
     * layout matches the sticker tabs, with the background image at child 0 and the icon at child
     * 1, which resetStickerTabs relies on.
     */
    private void addEmotionToTab() {
        final VSmartStickers sticker = new VSmartStickers();
        sticker.setEmotion(true);
        sticker.setEmotions(mEmotions);

        final RelativeLayout stickerView = new RelativeLayout(this);
        final ImageView checkerBg = new ImageView(this);
        final ImageView imgView = new ImageView(this);

        int dp50 = VibeGUIUtility.getPXfromDP(this, 50);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp50, dp50);
        checkerBg.setLayoutParams(lp);
        imgView.setLayoutParams(lp);
        int pad = VibeGUIUtility.getPXfromDP(this, 10);
        checkerBg.setPadding(pad, pad, pad, pad);
        imgView.setPadding(pad, pad, pad, pad);
        Bitmap checker = BitmapFactory.decodeResource(getResources(), R.drawable.emoticon_icon);
        imgView.setImageBitmap(checker);

        int color = getResources().getColor(R.color.color_transparent);
        checkerBg.setBackgroundColor(color);

        stickerView.setLayoutParams(new RelativeLayout.LayoutParams(dp50, dp50));
        stickerView.addView(checkerBg, 0);
        stickerView.addView(imgView, 1);
        // A tap clears every tab highlight, highlights this one and fills the grid with emotions
        // in 3 columns.
        stickerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStickerTabs();
                int color = getResources().getColor(R.color.mac_blue3);
                checkerBg.setBackgroundColor(color);
                showStickers(false, sticker);
            }
        });
        mStickerTabsParent.addView(stickerView);
    }

    /**
     * Appends one 50 dp tab per sticker group after any emotion tab, showing the group's cover
     * file or a placeholder. A group marked selected starts highlighted, and a tap shows that
     * group's stickers.
     */
    private void addStickerTabs() {
        for (final VSmartStickers vs : mStickers) {
            final RelativeLayout stickerView = new RelativeLayout(this);
            final ImageView checkerBg = new ImageView(this);
            final ImageView imgView = new ImageView(this);

            int dp50 = VibeGUIUtility.getPXfromDP(this, 50);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp50, dp50);
            checkerBg.setLayoutParams(lp);
            imgView.setLayoutParams(lp);
            int pad = VibeGUIUtility.getPXfromDP(this, 10);
            checkerBg.setPadding(pad, pad, pad, pad);
            imgView.setPadding(pad, pad, pad, pad);
            Bitmap checker = getStickerBitmap(vs.getFilePath());
            imgView.setImageBitmap(checker);

            if (vs.isSelected()) {
                int color = getResources().getColor(R.color.mac_blue3);
                checkerBg.setBackgroundColor(color);
            } else {
                int color = getResources().getColor(R.color.color_transparent);
                checkerBg.setBackgroundColor(color);
            }

            stickerView.setLayoutParams(new RelativeLayout.LayoutParams(dp50, dp50));
            stickerView.addView(checkerBg, 0);
            stickerView.addView(imgView, 1);
            stickerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetStickerTabs();
                    int color = getResources().getColor(R.color.mac_blue3);
                    checkerBg.setBackgroundColor(color);
                    showStickers(true, vs);
                }
            });
            mStickerTabsParent.addView(stickerView);
        }
    }

    /**
     * Every child of the sticker strip must be a RelativeLayout whose first child is an ImageView.
     * Any other view added there would break these casts.
     */
    private void resetStickerTabs() {
        for (int i = 0; i < mStickerTabsParent.getChildCount(); i++) {
            RelativeLayout stickerView = (RelativeLayout) mStickerTabsParent.getChildAt(i);
            ImageView checkerBg = (ImageView) stickerView.getChildAt(0);
            int color = getResources().getColor(R.color.color_transparent);
            checkerBg.setBackgroundColor(color);
        }
    }

    /**
     * For stickers, the column count is the screen height divided by 100 dp in any orientation.
     * Emotions always use 3 columns. The grid is shown after the adapter is refilled.
     */
    private void showStickers(boolean isSticker, VSmartStickers stickerGroup) {
        if (isSticker) {
            int deviceWidth = VibeGUIUtility.getScreenHeight(this);
            mStickerGrid.setNumColumns((deviceWidth / VibeGUIUtility.getPXfromDP(this, 100)));
            mStickerAdapter.setStickers(stickerGroup.getStickers());
        } else {
            mStickerGrid.setNumColumns(3);
            mStickerAdapter.setEmotions(stickerGroup.getEmotions());
        }
        mStickerAdapter.notifyDataSetChanged();
        mStickerGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes the cover at 50 dp square when the file exists, and otherwise the sticker
     * placeholder at the same size, so a cover not yet downloaded still gets an icon.
     */
    private Bitmap getStickerBitmap(String filePath) {
        File checkFile = new File(filePath);
        int dp50 = VibeGUIUtility.getPXfromDP(this, 50);
        if (checkFile.exists()) {
            return VibeGUIUtility.decodeFile(checkFile.getAbsolutePath(), dp50, dp50);
        } else {
            return VibeGUIUtility.
                    decodeResource(getResources(), R.drawable.ic_sticker, dp50, dp50);
        }
    }

    /**
     * isShown is true only while the bar and all its ancestors are visible, so this follows what
     * the user sees rather than the bar's own visibility alone.
     */
    private boolean isLoading() {
        return mLoadingBar.isShown();
    }

    private void showLoading() {
        if (!isLoading()) {
            mLoadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (isLoading()) {
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * The background must be an AnimationDrawable, which animateNow sets up. Starting it from a
     * posted runnable waits until the view is attached, since a frame animation started during
     * onCreate may not run.
     */
    private void animateLoadingBar(ImageView loadingView) {
        final AnimationDrawable mAnimation = (AnimationDrawable) loadingView.getBackground();
        loadingView.post(new Runnable() {
            public void run() {
                if (mAnimation != null) {
                    mAnimation.start();
                }
            }
        });
    }

    private void animateNow(ImageView loadingView, int id) {
        loadingView.setImageBitmap(null);
        loadingView.setBackgroundResource(id);
        animateLoadingBar(loadingView);
    }

    /**
     * Resets the dialog for a new post: the edit target is cleared, the title set and the box
     * emptied, while the staged emotion is kept. The dialog is shown only if it is not already
     * visible.
     */
    public void showPostDialog() {
        mEditedItem = null;
        if (mPostDialog == null) {
            setupPostDialog();
        }
        mPostDialogTitle.setText(getString(R.string.label_my_post));
        mPostBox.setText("");
        mStickerTabsContainer.setVisibility(View.VISIBLE);

        if (!mPostDialog.isShowing()) {
            mPostDialog.show();
        }
    }

    /**
     * Sticker posts are refused with a toast, which also empties both boxes. For other posts, the
     * box is filled with the post's text. When the post has icon text, its emotion is restored
     * from the post's own icon URL and text.
     */
    public void showEditPostDialog(VSmartStreamItem item) {
        if (item.isSticker()) {
            mToastMsg = getString(R.string.error_edit_sticker);
            mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
        } else {
            mEditedItem = item;
            if (mPostDialog == null) {
                setupPostDialog();
            }
            mPostDialogTitle.setText(getString(R.string.label_edit_post));
            mPostBox.setText(item.getMessage());
            mStickerTabsContainer.setVisibility(View.VISIBLE);
            if (item.getIconText().length() > 0) {
                mFeelingContainer.setVisibility(View.VISIBLE);
                mEmotion_ID = item.getEmoticonId();
                // The matching emotion character and text are looked up here only for logging.
                String emo_char = getEmotionChar(item.getIconText());
                Log.d("TEST", "EMOTEXT:>>>> "+getEmotionText(item.getIconText()));
                Log.d("TEST", "EMOCHAR:>>>> "+emo_char);
                mTvFeeling.setText(" - is feeling ");
                Picasso.with(VibeVSmartSocialStreamActivity.this).load(item.getIconUrl()).error(R.drawable.ic_sticker).into(imgFaceEmotion);
                mTvFeeling2.setText(" " + item.getIconText());
            } else {
                mFeelingContainer.setVisibility(View.GONE);
                mEmotion_ID = 0;
            }

            if (!mPostDialog.isShowing()) {
                mPostDialog.show();
            }
        }
    }

    /**
     * Finds the emotion whose icon text equals iconText, ignoring case, and returns its
     * characters. Returns "" when nothing matches or mEmotions is empty.
     */
    private String getEmotionChar(String iconText) {
        for (VSmartEmotions emote : mEmotions) {
            Log.d("TEST", emote.getIcon_text() + " == " + iconText);
            if(emote.getIcon_text().equalsIgnoreCase(iconText))
                return emote.getChars();
        }
        return "";
    }

    /**
     * Same search, returning the stored icon text instead, so the result can differ from the
     * argument only in letter case.
     */
    private String getEmotionText(String iconText) {
        for (VSmartEmotions emote : mEmotions) {
            Log.d("TEST", emote.getIcon_text() + " == " + iconText);
            if(emote.getIcon_text().equalsIgnoreCase(iconText))
                return emote.getIcon_text();
        }
        return "";
    }

    /**
     * Runs on a worker thread. It checks in order that the trimmed text is not empty, that
     * hasBadWord is false and that a group is selected; each failure becomes a toast. The message
     * carries the user, the group, the staged emotion, reply false and the type from
     * getMessageType.
     */
    private void postMessage() {
        new Thread() {
            @Override
            public void run() {
                String msg = mPostBox.getText().toString().trim();
                if (msg.length() > 0) {
                    if (!hasBadWord) {
                        if (mCurrGroup != null) {
                            boolean reply = false;
                            boolean success = api.postMessage(
                                    new VSmartStreamMessage(user_id, mCurrGroup.getGroup_id(),
                                            mEmotion_ID, msg, reply, getMessageType(msg)));
                            if (success) {
                                Log.d("TEST", "Message Type: >>> "+getMessageType(msg));
                                mHandler.sendEmptyMessage(MSG_POST_SUCCESS);
                            } else {
                                mToastMsg = api.getErrorMessage() + "\n"
                                        + api.getErrorDetails();
                                mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                            }
                        } else {
                            mToastMsg = "No Course Available to the User";
                            mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                        }
                    } else {
                        mToastMsg = "Unable to post message containing bad words.";
                        mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                    }
                } else {
                    mToastMsg = getString(R.string.msg_cannot_post_empty_message);
                    mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                }
            }
        }.start();
    }

    // Returns 2 when any word looks like a link, otherwise 1.
    private int getMessageType(String mMessage){
        String sSentence = mMessage;
        String sLinks[] = sSentence.split(" ");
        for(int i = 0 ; i < sLinks.length; i++)
        {
            if (sLinks[i].contains("http://") || sLinks[i].contains("https://") || sLinks[i].contains("www.") || sLinks[i].contains(".com")) {
                return 2;
            }
        }

        return  1;
    }

    /**
     * Sends the box text as a replacement for mEditedItem, keeping the current group and the
     * staged emotion. mEditedItem and mCurrGroup must both be set.
     */
    private void editMessage() {
        new Thread() {
            @Override
            public void run() {
                String msg = mPostBox.getText().toString().trim();
                if (msg.length() > 0) {
                    boolean reply = false;
                    boolean success = api.editMessage(
                            mEditedItem.getId(), new VSmartStreamMessage(user_id,
                                    mCurrGroup.getGroup_id(), mEmotion_ID, msg, reply, getMessageType(msg)));
                    if (success) {
                        mHandler.sendEmptyMessage(MSG_POST_SUCCESS);
                    } else {
                        mToastMsg = api.getErrorMessage() + "\n"
                                + api.getErrorDetails();
                        mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                    }
                } else {
                    mToastMsg = getString(R.string.msg_cannot_post_empty_message);
                    mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                }
            }
        }.start();
    }

    /**
     * Asks for confirmation first. Only Yes starts the worker thread that deletes the post on the
     * server; No just closes the dialog.
     */
    public void deleteMessage(final VSmartStreamItem item) {
        final VibeDialog dialog = new VibeDialog(this);
        dialog.setTitleText(getString(R.string.title_warning));
        dialog.setMessageText("Are you sure you want to delete this post?");
        dialog.setPositiveBtn("Yes", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Thread() {
                    @Override
                    public void run() {
                        boolean success = api.deleteMessage(item.getId());
                        if (success) {
                            try {
                                // Relies on VSmartStreamItem equality. An item no longer listed
                                // leaves the list as it is.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mStreamItems.remove(item);
                                        mStreamAdapter.setStreamItems(mStreamItems);
                                        mStreamAdapter.notifyDataSetChanged();
                                        mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                                    }
                                });
                                mToastMsg = getString(R.string.msg_deleted);
                                mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mToastMsg = api.getErrorMessage() + "\n"
                                    + api.getErrorDetails();
                            mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                        }
                    }
                }.start();
            }
        });
        dialog.setNegativeBtn("No", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts a sticker as an HTML image tag whose src is the sticker URL with the domain base
     * removed. For a URL made of the base followed by "/s/a.png", the message is "<img
     * src='/s/a.png'/>". It is sent with emotion 0, reply false and message type 0, and it needs
     * mCurrGroup to be set.
     */
    private void postSticker(Sticker sticker) {
        String stickerURL = sticker.getStickerURL();
        final String msg = "<img src='"+stickerURL.replace(VibeConstants
                .getDomainBaseURL(this), "")+"'/>";
        new Thread() {
            @Override
            public void run() {
                boolean success = api.postMessage(
                        new VSmartStreamMessage(user_id, mCurrGroup.getGroup_id(),
                                0, msg, false, 0));
                if (success) {
                    mHandler.sendEmptyMessage(MSG_POST_STICKER_SUCCESS);
                } else {
                    mToastMsg = api.getErrorMessage() + "\n"
                            + api.getErrorDetails();
                    mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                }
            }
        }.start();
    }

    /**
     * Runs on a worker thread and refuses empty text or text flagged by the bad-word watcher. The
     * comment belongs to mItemForComment and carries the user's name and avatar. On success the
     * box is cleared and the list scrolled.
     */
    private void postComment() {
        new Thread() {
            @Override
            public void run() {
                String msg = mCommentPostBox.getText().toString().trim();
                if (msg.length() > 0) {
                    if (!hasBadWord) {
                        Comment cmt = new Comment(user_id, mItemForComment.getId(), msg, user_name, user_avatar, false);
                        boolean success = api.postComment(cmt);
                        if (success) {
                            mHandler.sendEmptyMessage(MSG_POST_COMMENT_SUCCESS);
                        } else {
                            mToastMsg = api.getErrorMessage() + "\n"
                                    + api.getErrorDetails();
                            mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                        }
                    } else {
                        mToastMsg = "Unable to post comment containing bad words.";
                        mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                    }
                } else {
                    mToastMsg = getString(R.string.msg_cannot_post_empty_comment);
                    mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                }
            }
        }.start();
    }

    /**
     * On success, shows a toast and reloads the whole current group from the server, so the edited
     * text comes back with the new list.
     */
    private void editComment(final long c_id, final String str) {
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                success = api.editComment(c_id, str);
                if (success) {
                    mToastMsg = getString(R.string.msg_comment_edited);
                    mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                    loadListView();
                } else {
                    mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
                    mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                }
            }
        }.start();
    }

    /**
     * After the server confirms, removes the comment on the UI thread. The post is the one
     * mItemForComment identifies in mStreamItems, found by list equality. Both the stream list and
     * the comment dialog are then refreshed.
     */
    public void deleteComment(final Comment cmt) {
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                success = api.deleteComment(cmt.getId());
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VSmartStreamItem item = mStreamItems.get(mStreamItems.indexOf(mItemForComment));
                            if (item.getComments().contains(cmt)) {
                                item.getComments().remove(item.getComments().indexOf(cmt));
                            }
                            mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                            mCommentAdapter.setComments(item.getComments());
                            mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
                        }
                    });
                    mToastMsg = getString(R.string.msg_comment_deleted);
                    mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                } else {
                    mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
                    mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                }
            }
        }.start();
    }

    /**
     * Records the post so postComment and the socket updates know which comments the dialog shows.
     * It then loads that post's comments and shows the dialog if it is hidden.
     */
    public void showCommentDialog(VSmartStreamItem item) {
        mItemForComment = item;
        if (mCommentDialog == null) {
            setupCommentsDialog();
        }
        mCommentAdapter.setComments(item.getComments());
        mCommentAdapter.notifyDataSetChanged();

        if (!mCommentDialog.isShowing()) {
            mCommentDialog.show();
        }
    }

    /**
     * The first call fetches the user's sections on a worker thread before connecting, because the
     * handshake lists them; later calls reuse them. MSG_LOADING_FINISHED afterwards hides the
     * loading bar shown here.
     */
    private void setupSocketIO() {
        if (mSections == null || mSections.isEmpty()) {
            showLoading();
            new Thread() {
                @Override
                public void run() {
                    mSections = api.getSections(Integer.parseInt(mVSmartProfile.getUserID()));
                    startSocketIO();
                    mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
                }
            }.start();
        } else {
            startSocketIO();
        }
    }

    /**
     * Opens a Socket.IO connection on port 8000 of the domain base, sending a data_info JSON
     * property that identifies the device, the user and the sections. Server events named
     * notification and online are parsed and merged; all other events are only logged.
     */
    private void startSocketIO() {
        Log.d("TEST2", "++++++++++ Socket Started ++++++++++++ ");
        try {
            String socketUrl = VibeConstants.getDomainBaseURL(this) + ":8000";
            Log.d("TEST2", "++++++++++ Socket URL: " + socketUrl);
            Properties properties = new Properties();

            JSONObject data_info = new JSONObject();
            data_info.put("platform", "android");
            data_info.put("device_id", mVSmartProfile.getDeviceID());
            data_info.put("username", mVSmartProfile.getEmail());
            data_info.put("user_id", mVSmartProfile.getUserID());
            data_info.put("type", "social");

            JSONArray section_array = new JSONArray();
            if (mSections != null && !mSections.isEmpty()) {
                for (VSmartSection s : mSections) {
                    section_array.put(s.getId());
                }
            }

            Log.d("TEST2", "++++++++++ username|email: " + mVSmartProfile.getUName() + "|" +
                    mVSmartProfile.getEmail());
            Log.d("TEST2", "++++++++++ section_id: " + section_array.toString());

            data_info.put("section_id", section_array);

            // The model text is the upper-cased manufacturer, a dash and the model when a
            // manufacturer is known, otherwise the model alone, and "Unknown" when both are empty.
            // For manufacturer "acme" and model "X1" it is "ACME - X1".
            String additionalInfo = "";
            try {
                additionalInfo = VibeDeviceInfo.getManufacturer();
            } catch (Exception e) {
                Log.d("TEST2", "***** ERROR @ setupSocketIO()::manufacturer *****");
            }

            try {
                if (additionalInfo.isEmpty()) {
                    additionalInfo = VibeDeviceInfo.getModel();
                } else {
                    String manufacturer = additionalInfo.toUpperCase(Locale.ENGLISH);
                    additionalInfo = manufacturer + " - " + VibeDeviceInfo.getModel();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TEST2", "***** ERROR @ setupSocketIO()::model *****");
            }

            data_info.put("model", additionalInfo.isEmpty() ? "Unknown" : additionalInfo);
            Log.d("TEST2", "++++++++++ data_info: " + data_info.toString());
            properties.setProperty("data_info", data_info.toString());

            // A socket left from an earlier start is disconnected before a new one is created.
            if (mSocket != null) {
                try {
                    mSocket.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mSocket = new SocketIO(socketUrl, properties); // Create Socket.IO
            mSocket.connect(new IOCallback() {

                @Override
                public void onMessage(JSONObject json, IOAcknowledge ack) {
                    try {
                        Log.d("TEST2", "++++++++++ Server said:" + json.toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String data, IOAcknowledge ack) {
                    Log.d("TEST2", "++++++++++ Server said: " + data);
                }

                @Override
                public void onError(SocketIOException socketIOException) {
                    Log.d("TEST2", "++++++++++ Error occured");
                    socketIOException.printStackTrace();
                }

                @Override
                public void onDisconnect() {
                    Log.d("TEST2", "++++++++++ Connection terminated.");
                }

                @Override
                public void onConnect() {
                    Log.d("TEST2", "++++++++++ Connection established");
                }

                @Override
                public void on(String event, IOAcknowledge ack, Object... args) {
                    Log.d("TEST2", "++++++++++ Server triggered event '" + event + "'");
                    if (event.equalsIgnoreCase("notification") && args.length > 0) {
                        // The stream list is changed on the UI thread, where the list view reads it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < args.length; i++) {
                                    Log.d("TEST2", "----------      args[" + i + "]: " + args[i]);
                                    try {
                                        // Every null value outside strings in the payload becomes
                                        // an empty JSON string before parsing, so getSocketItems
                                        // treats "" as an absent value.
                                        String str = VibeJSONString.replaceBareNulls(args[i].toString());
                                        JSONObject json = new JSONObject(str);
                                        ArrayList<VSmartStreamSocketItem> socket_items = getSocketItems(json);
                                        if (socket_items != null && socket_items.size() > 0) {
                                            updateStreamItems(socket_items);
                                        }
                                    } catch (Exception e) {
                                        Log.d("TEST","***** VibeVSmartSocialStreamActivity." +
                                                "setupSocketIO().parse1: Exception *****");
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else if (event.equalsIgnoreCase("online") && args.length > 0) {
                        // Online payloads are parsed on the callback's own thread and passed on
                        // directly. updateOnlineStatuses then redraws the list through the
                        // handler.
                        for (int i = 0; i < args.length; i++) {
                            Log.d("TEST2", "----------      args[" + i + "]: " + args[i]);
                            try {
                                String str = VibeJSONString.replaceBareNulls(args[i].toString());
                                JSONObject json = new JSONObject(str);

                                Log.d("TEST","++++++++++ JSON: " + json.toString());

                                ArrayList<VSmartOnlineStatus> socket_items = getOnlineList(json);
                                if (socket_items != null && socket_items.size() > 0) {
                                    updateOnlineStatuses(socket_items);
                                }
                            } catch (Exception e) {
                                Log.d("TEST","***** VibeVSmartSocialStreamActivity." +
                                        "setupSocketIO().parse2: Exception *****");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d("TEST2", "********** ERROR @ setupSocketIO() **********");
            e.printStackTrace();
        }
    }

    /**
     * Parses the users array into socket items. An empty string for group_id, parent_id or
     * emoticon_id becomes 0. avatar, icon_url and thumb_img are made absolute by adding the domain
     * base in front. is_deleted is true only when it is 1, and is_image and is_video only when
     * they are "yes" in any case. An item equal to one already parsed is skipped. A missing key or
     * bad value returns null for the whole payload.
     */
    private ArrayList<VSmartStreamSocketItem> getSocketItems(JSONObject json) {
        try {
            ArrayList<VSmartStreamSocketItem> list = new ArrayList<VSmartStreamSocketItem>();
            JSONArray jarr = json.getJSONArray("users");
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject item = jarr.getJSONObject(i);

                long id = item.getLong("id");
                long user_id = item.getLong("user_id");
                long group_id = !item.get("group_id").equals("") ? item.getLong("group_id") : 0;
                long parent_id = !item.get("parent_id").equals("") ? item.getLong("parent_id") : 0;
                long emoticon_id = !item.get("emoticon_id").equals("") ? item.getLong("emoticon_id") : 0;
                String message = !item.getString("message").equals(JSONObject.NULL) ? item.getString("message") : "";
                Log.d("TEST", "TEST2 getSocketItems message: "+message);
                String avatar = VibeConstants.getDomainBaseURL(this) + item.getString("avatar");
                String first_name = item.getString("first_name");
                String last_name = item.getString("last_name");
                String type = !item.getString("type").equals(JSONObject.NULL) ? item.getString("type") : "";
                String date_created = item.getString("date_created");
                String date_modified = item.getString("date_modified");
                String icon_url = !item.getString("icon_url").equals(JSONObject.NULL) ? VibeConstants.getDomainBaseURL(this) + item.getString("icon_url") : "";
                String msg_type = !item.getString("msg_type").equals(JSONObject.NULL) ? item.getString("msg_type") : "";
                String title = !item.getString("title").equals(JSONObject.NULL) ? item.getString("title") : "";
                String description = !item.getString("description").equals(JSONObject.NULL) ? item.getString("description") : "";
                String canonicalUrl = !item.getString("canonicalUrl").equals(JSONObject.NULL) ? item.getString("canonicalUrl") : "";
                String thumb_img = !item.getString("thumb_img").equals(JSONObject.NULL) ? VibeConstants.getDomainBaseURL(this) + item.getString("thumb_img") : "";
                String image = !item.getString("image").equals(JSONObject.NULL) ? item.getString("image") : "";
                String url = !item.getString("url").equals(JSONObject.NULL) ? item.getString("url") : "";
                String icon_text = !item.getString("icon_text").equals(JSONObject.NULL) ? item.getString("icon_text") : "";
                boolean isDeleted = item.getInt("is_deleted") == 1 ? true : false;
                boolean is_image = !item.getString("is_image").equals(JSONObject.NULL) ? item.getString("is_image").equalsIgnoreCase("yes") : false;
                boolean is_video = !item.getString("is_video").equals(JSONObject.NULL) ? item.getString("is_video").equalsIgnoreCase("yes") : false;

                VSmartStreamSocketItem socketItem = new VSmartStreamSocketItem(id, user_id,
                        group_id, parent_id, emoticon_id, icon_text, icon_url, avatar,
                        first_name, last_name, message, type, msg_type, description, canonicalUrl,
                        thumb_img, image, title, url, date_modified, date_created, is_video,
                        is_image, isDeleted);
                Log.d("TEST", "***** VibeVSmartSocialStreamActivity.setupSocketIO().Duplicate: "
                        + list.contains(socketItem));
                if (!list.contains(socketItem)) {
                    list.add(socketItem);
                }
            }
            return list;
        } catch (Exception e) {
            Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getSocketItems()" +
                    ".parse: Exception *****");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every key read here is required, so one missing field returns null for the whole payload.
     * Entries equal under VSmartOnlineStatus equality are kept once.
     */
    private ArrayList<VSmartOnlineStatus> getOnlineList(JSONObject json) {
        try {
            ArrayList<VSmartOnlineStatus> list = new ArrayList<VSmartOnlineStatus>();
            JSONArray jarr = json.getJSONArray("users");
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject item = jarr.getJSONObject(i);

                long id = item.getLong("id");
                long user_id = item.getLong("user_id");
                String section_id = item.getString("section_id");
                String socket_id = item.getString("socket_id");
                String device_id = item.getString("device_id");
                String model = item.getString("model");
                String platform = item.getString("platform");
                String type = item.getString("type");
                String username = item.getString("username");

                VSmartOnlineStatus onlineItem = new VSmartOnlineStatus(id, user_id, section_id,
                        socket_id, device_id, model, platform, type, username);
                Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getOnlineList().Duplicate: "
                        + list.contains(onlineItem));
                if (!list.contains(onlineItem)) {
                    list.add(onlineItem);
                }
            }
            return list;
        } catch (Exception e) {
            Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getOnlineList().parse: Exception *****");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Routes each item by its type, ignoring case. Types other than message, comment,
     * message_likes and comment_likes are skipped. One redraw follows the whole batch.
     */
    private void updateStreamItems(ArrayList<VSmartStreamSocketItem> socketItems) {
        for (VSmartStreamSocketItem item : socketItems) {
            if (item.getType().equalsIgnoreCase("message")) {
                addSocketItemToMessages(item);
            } else if (item.getType().equalsIgnoreCase("comment")) {
                addSocketItemToComments(item);
            } else if (item.getType().equalsIgnoreCase("message_likes")) {
                updateMessageLikes(item);
            } else if (item.getType().equalsIgnoreCase("comment_likes")) {
                updateCommentLikes(item);
            }
        }
        Log.d("TEST", "----->>>>> mStreamItems2: " + mStreamItems.size());
        Log.d("TEST", " ");
        mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
    }

    private void updateOnlineStatuses(ArrayList<VSmartOnlineStatus> onlineList) {
        mStreamAdapter.setupOnlineUsers(onlineList);
        mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
    }

    /**
     * Only posts for the selected group are merged. A post not yet listed is appended unless it is
     * marked deleted. A listed post is removed when deleted and replaced in place otherwise.
     * Whether a post is listed is decided by VSmartStreamItem equality.
     */
    private void addSocketItemToMessages(VSmartStreamSocketItem socketItem) {
        if (socketItem.getGroupId() == mCurrGroup.getGroup_id()) {
            final VSmartStreamItem newItem = new VSmartStreamItem(socketItem.getId(),
                    socketItem.getUserId(), socketItem.getGroupId(),
                    socketItem.getEmoticonId(), 0, socketItem.getTitle(),
                    socketItem.getMessage(), socketItem.getAvatar(), "",
                    socketItem.getFirstName(), socketItem.getLastName(),
                    socketItem.getDateCreated(), socketItem.getDateModified(),
                    mFormat.format(new Date()), socketItem.getIconUrl(),
                    socketItem.getIconText(), false, socketItem.isDeleted(), false, null, null, null);
            newItem.setSocketItem(socketItem);

            if (!mStreamItems.contains(newItem)) {
                Log.d("TEST","----->>>>> DO NOT EXIST!!!!");
                if (!newItem.isDeleted()) {
                    mStreamItems.add(newItem);
                }
            } else {
                Log.d("TEST","----->>>>> EXIST!!!!");
                Log.d("TEST","----->>>>> MSG TYPE: " + socketItem.getMsgType());
                if (newItem.isDeleted()) {
                    mStreamItems.remove(mStreamItems.indexOf(newItem));
                } else {
                    mStreamItems.set(mStreamItems.indexOf(newItem), newItem);
                }
            }
            Log.d("TEST","----->>>>> NEW mSG: " + newItem.getMessage());
        }
    }

    /**
     * Adds, updates or removes one comment on a loaded post. A new comment is added unless it is
     * deleted. A known comment is removed when deleted; otherwise its text, modified date and
     * current date are updated in place. The dialog is refreshed only for a new comment on the
     * post it shows.
     */
    private void addSocketItemToComments(VSmartStreamSocketItem socketItem) {
        // The probe carries only an id, so finding the parent post depends on VSmartStreamItem
        // equality comparing ids. A comment on a post that is not loaded is ignored.
        VSmartStreamItem probe = new VSmartStreamItem();
        probe.setId(socketItem.getParentId());

        if (!mStreamItems.contains(probe)) {
            return;
        }
        VSmartStreamItem streamItem = mStreamItems.get(mStreamItems.indexOf(probe));
        Comment cmt = new Comment(socketItem.getId(), socketItem.getUserId(),
                socketItem.getParentId(), socketItem.getMessage(),
                socketItem.getDateCreated(), socketItem.getDateModified(), "",
                socketItem.getAvatar(), socketItem.getFirstName(), socketItem.getLastName(),
                mFormat.format(new Date()), new ArrayList<VSmartStreamItem.Like>(),
                socketItem.isDeleted(), false);

        if (!streamItem.getComments().contains(cmt)) {
            if (!cmt.isDeleted()) {
                streamItem.getComments().add(cmt);
            }
            // isShowing is checked first, so mItemForComment is read only while the dialog is
            // open, which means it has been set.
            if (mCommentDialog.isShowing() && mItemForComment.getId() == socketItem.getParentId()) {
                mCommentAdapter.setComments(streamItem.getComments());
                mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
            }
        } else {
            if (cmt.isDeleted()) {
                streamItem.getComments().remove(streamItem.getComments().indexOf(cmt));
            } else {
                Comment existing = streamItem.getComments().get(streamItem.getComments().indexOf(cmt));
                existing.setComment(cmt.getComment());
                existing.setDateModified(cmt.getDateModified());
                existing.setCurrentDate(mFormat.format(new Date()));
                cmt = existing;
            }
        }
        // Writes the added or updated comment back at its index. After a removal the index is -1
        // and nothing is written.
        int cmtIndex = streamItem.getComments().indexOf(cmt);
        if (cmtIndex >= 0) {
            mStreamItems.get(mStreamItems.indexOf(probe)).
                    getComments().set(cmtIndex, cmt);
        }
    }

    /**
     * Finds the liked post by parent id and drops events for posts that are not loaded. A deleted
     * like removes the like with the event's id; otherwise the like is appended. An open likes
     * dialog is then given that post's likes on the UI thread.
     */
    private void updateMessageLikes(VSmartStreamSocketItem socketItem) {
        VSmartStreamItem probe = new VSmartStreamItem();
        probe.setId(socketItem.getParentId());

        int index = mStreamItems.indexOf(probe);
        if (index < 0) {
            return;
        }
        Like m_like = new Like(socketItem.getId(), socketItem.getUserId(), socketItem.getParentId(), "",
                socketItem.getDateCreated(), socketItem.getDateModified(), "", socketItem.getAvatar(),
                socketItem.getFirstName(), socketItem.getLastName(), false, socketItem.isDeleted());

        if (m_like.isDeleted()) {
            for (int i=0; i < mStreamItems.get(index).getPostLikes().size(); i++) {
                if (mStreamItems.get(index).getPostLikes().get(i).getId() == m_like.getId()) {
                    mStreamItems.get(index).getPostLikes().remove(i);
                }
            }
        } else {
            mStreamItems.get(index).getPostLikes().add(m_like);
        }

        final int mIndex = index;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peopleDlg != null && peopleDlg.isShowing()) {
                    peopleLikeAdapter.setLikeItems(mStreamItems.get(mIndex).getPostLikes());
                }
            }
        });
    }

    /**
     * Finds the first post whose comments include the comment with the event's parent id. A
     * deleted event removes the like with the same id. When nothing was removed and the event is
     * not deleted, a like with a placeholder user type and name is appended. The comment dialog
     * refreshes when it shows that post.
     */
    private void updateCommentLikes(VSmartStreamSocketItem socketItem) {
        Comment probe = new Comment();
        probe.setId(socketItem.getParentId());

        for (VSmartStreamItem item : mStreamItems) {
            ArrayList<Comment> comments = item.getComments();
            if (comments.contains(probe)) {
                Comment cmt = comments.get(comments.indexOf(probe));
                ArrayList<Like> likes = cmt.getCommentLikes();

                boolean found = false;
                for (Like like : likes) {
                    if (like.getId() == socketItem.getId()) {
                        if (socketItem.isDeleted()) {
                            likes.remove(like);
                            found = true;
                        }
                        break;
                    }
                }

                if (!found) {
                    if (!socketItem.isDeleted()) {
                        likes.add(new Like(socketItem.getId(), socketItem.getUserId(),
                                socketItem.getParentId(), "no usertype", socketItem.getDateCreated(),
                                socketItem.getDateModified(), "no username",
                                socketItem.getAvatar(), socketItem.getFirstName(),
                                socketItem.getLastName(), false, false));
                    }
                }

                if (mCommentDialog.isShowing() && mItemForComment.getId() == item.getId()) {
                    mCommentAdapter.setComments(comments);
                    mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
                }
                break;
            }
        }
    }

    /**
     * A set flag means the user is withdrawing a like, so the like's own id is sent. Otherwise the
     * post id is liked as a message.
     */
    private void starClick(boolean isDeleted, VSmartStreamItem item, Like userLike) {
        try {
            if (isDeleted) {
                unlikePost(userLike.getId());
            } else {
                likePost(item.getId(), true);
            }
        } catch (Exception e) {
            Log.d("TEST", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Success reuses MSG_POST_SUCCESS, and a failure shows nothing. The stream list itself is not
     * changed here.
     */
    public void unlikePost(final long l_id) {
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                success = api.unlikePost(l_id);
                if (success)
                    mHandler.sendEmptyMessage(MSG_POST_SUCCESS);
            }
        }.start();
    }

    /**
     * is_msg marks whether id is a post or a comment: starClick passes true and the comment star
     * passes false.
     */
    public void likePost(final long id, final boolean is_msg) {
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                success = api.likePost(new Like(user_id, id, user_name, user_avatar, is_msg, false));
                if (success)
                    mHandler.sendEmptyMessage(MSG_POST_SUCCESS);
            }
        }.start();
    }

    /**
     * Builds a new adapter and a two-column dialog each time. Both are kept in fields so
     * updateMessageLikes can refresh the open dialog.
     */
    private void showPeopleLikeDialog(final ArrayList<Like> items) {

        peopleLikeAdapter = new VsmartPeopleLikeAdapter(this, new ArrayList<VSmartStreamItem.Like>());

        peopleDlg = new VibeDialog(this);
        peopleDlg.hideButtons();
        peopleDlg.setCancelable(true);
        peopleDlg.setTitleText(getString(R.string.label_people_who_likes));

        GridView gridView = new GridView(this);
        gridView.setNumColumns(2);
        gridView.setPadding(5, 5, 5, 5);
        gridView.setVerticalSpacing(7);
        gridView.setHorizontalSpacing(7);
        gridView.setAdapter(peopleLikeAdapter);

        peopleDlg.setBody(gridView);

        peopleLikeAdapter.setLikeItems(items);
        if (!peopleDlg.isShowing())
            peopleDlg.show();
    }

    /**
     * Logs the return, opens the home screen and finishes this activity, then runs the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        Log.d("TEST", "[VibeVSmartSocialStreamActivity onBackpress]---->>");
        userLogAPI.postLogActivities(String.valueOf(user_id), module_type_id, "return to Dashboard via ANDROID");
        startActivity(new Intent(this, VSmartHomeActivity.class));
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        super.onBackPressed();
    }

    /**
     * Stores the hidden state in the profile and collapses the profile panel; setupViews uses this
     * in landscape.
     */
    public void hideProfileInfo() {
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        profile.setProfileVisibility(false);
        mProfileView.hideProfile();
    }

    /**
     * Writes the stored profile flag back as the visibility setting and shows the panel.
     */
    public void showProfileState() {
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        profile.setProfileVisibility(new VibeVSmartProfile(this).getProfileFlag());
        mProfileView.showProfile();
    }

    @Override
    public void onCommentDeleted(Comment item) {
        deleteComment(item);
    }

    /**
     * Comment stars: withdrawing a like sends the like's id; otherwise the comment's id is liked
     * with is_msg false.
     */
    @Override
    public void onStarClicked(boolean isDeleted, Comment item, Like userLike) {
        if (isDeleted) {
            unlikePost(userLike.getId());
        } else {
            likePost(item.getId(), false);
        }
    }

    @Override
    public void onItemEditClicked(VSmartStreamItem item) {
        showEditPostDialog(item);
    }

    @Override
    public void onItemDeleteClicked(VSmartStreamItem item) {
        deleteMessage(item);
    }

    @Override
    public void onStarClicked(boolean isDeleted, VSmartStreamItem item, Like userLike) {
        starClick(isDeleted, item, userLike);
    }

    @Override
    public void onCommentClicked(VSmartStreamItem item) {
        showCommentDialog(item);
    }

    /**
     * Opens the note screen with the shelf books and the post's text, flagged with
     * add_stream_to_note, while this activity stays underneath.
     */
    @Override
    public void onItemAddToNoteClicked(VSmartStreamItem item) {
        Intent noteIntent = new Intent(this, VibeVSmartNoteActivity.class);
        noteIntent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        noteIntent.putExtra("add_stream_to_note", true);
        noteIntent.putExtra("stream_to_add", item.getMessage());
        startActivity(noteIntent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onLikeLabelClicked(ArrayList<Like> items) {
        showPeopleLikeDialog(items);
    }

    /**
     * Receives the match from hasBadWord: the listed word first, then its replacement text.
     */
    private interface IBadWordListener {
        public void replacementText(String text_replacement);

        public void detectedBadWord(String bad_word);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A socket the sections thread created after the last pause is still live here.
        if (mSocket != null) {
            mSocket.disconnect();
        }

        // Unregisters the shortcut bar's notification handler when this screen is destroyed.
        VSmartShortcutsView shortcuts = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        shortcuts.unregisterNotifHandler();
    }

    /**
     * Supplies no item view for any position. getSelectedItem always reports 0, and
     * setSelectedItem ignores its argument.
     */
    @Override
    public VibeStreamItemView getItemView(int position) {
        return null;
    }

    @Override
    public int getSelectedItem() {
        return 0;
    }

    @Override
    public void setSelectedItem(int position) {

    }

    /**
     * The comment adapter calls this with the edited text. editComment sends it and then reloads
     * the list.
     */
    @Override
    public void onEditClicked(long comment_id, final String edited_str) {
        editComment(comment_id, edited_str);
    }

    /**
     * The shortcut bar's notification list (2.5) calls this when its stored notifications change;
     * the broadcast carries them to its receiver, as the other hosting screens do.
     */
    @Override
    public void broadcastNotification() {
        // setPackage limits delivery to receivers in this app. The extras carry the profile's
        // unseen count and the stored notifications for the current user id.
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        Intent intent = new Intent("org.velvalio.vsmart");
        intent.setPackage(getPackageName());
        intent.putExtra("notif_count", profile.getUnseenNotificationCount());
        intent.putParcelableArrayListExtra("notif_list",
                new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
        sendBroadcast(intent);
    }
}
