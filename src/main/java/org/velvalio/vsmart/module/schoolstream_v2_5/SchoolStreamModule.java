/*
 * Shows a school stream as an Android fragment module with two tabs: posts for a fixed group,
 * which teachers may create, edit and delete, and announcements fetched per user. Stream items
 * load through VSmartStreamAPI, and older pages load on a background thread when the list is
 * scrolled to its end. Live changes arrive from a SocketHandler and are merged into the same
 * mStreamItems list the adapter displays. Worker threads report results by sending codes to
 * mHandler, which updates the list, loading bar, dialogs and toasts on its looper. Three text
 * watchers replace listed bad words as the user types and set flags that block sending.
 */
package org.velvalio.vsmart.module.schoolstream_v2_5;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.api.VSmartStreamAPI;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartOnlineStatus;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VSmartStreamMessage;
import org.velvalio.vibereader.model.VSmartStreamSocketItem;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeVsmartBadWords;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartCommentsAdapter;
import org.velvalio.vibereader.view.adapter.VsmartPeopleLikeAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationSocket;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as click listener for its own buttons, as HttpClientInterface for the announcement requests
 * of VsmartSchoolStreamAPI, as comment and stream-item listener for its adapters, and as
 * SocketInterface for live updates; each of these callbacks leads into the methods below.
 */
public class SchoolStreamModule extends VSmartModule implements View.OnClickListener, HttpClientInterface,
        VSmartCommentsAdapter.IComment, IStreamOptionsListener, IStreamItemViewListener, SocketInterface {

    private static final String TAG = "SchoolStreamModule";

    /**
     * The what codes for mHandler.
     */
    private static final int MSG_LOADING_FINISHED = 1;
    private static final int MSG_ERROR_OCCURED = 2;
    private static final int MSG_SHOW_TOAST = 3;
    private static final int MSG_REFRESH_LISTVIEW = 4;
    private static final int MSG_POST_SUCCESS = 5;
    private static final int MSG_POST_FAILED = 6;
    private static final int MSG_POST_COMMENT_SUCCESS = 7;
    private static final int MSG_REFRESH_COMMENT_LIST = 8;
    String module_id;
    String userId;
    private TextView mBodyText;

    private ListView mCommentListView;
    private Dialog mPostDialog, mCommentDialog;
    private EditText mPostBox, mCommentPostBox, mPostTitleBox;
    private ImageView mLoadingBar;
    private LinearLayout mTabSchoolStream;
    /**
     * The announcements tab; a click on it runs onEventClicked.
     */
    private LinearLayout MTabCalendarEvent;
    private LinearLayout mTabsParent;

    /**
     * Data
     */
    private Button post;
    private TextView mPostDialogTitle;
    /**
     * Text shown by showErrorDialog; it starts as the generic server message from setupData and is
     * replaced by the API's error text when posting fails.
     */
    private String mErrorMsg;
    /**
     * Non-null while the post dialog edits an existing post, so the post button calls editMessage
     * instead of postMessage; showPostDialog resets it to null.
     */
    private VSmartStreamItem mEditedItem;
    private VSmartStreamItem.Comment mEditedComment;
    /**
     * Post whose comment dialog was opened last; postComment, deleteComment and the socket
     * handlers use it to find the parent post.
     */
    private VSmartStreamItem mItemForComment;
    /**
     * Reused by every worker thread, but each toast message carries its own reference in msg.obj,
     * so a later overwrite does not change a toast already queued.
     */
    private String mToastMsg = "";
    /**
     * Formats the device's current date, month name first and in English, for the current-date
     * field of items and comments built from socket data.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);

    /**
     * Stream group for every stream request and post; socket messages whose group id differs are
     * ignored.
     */
    private int group_id = 1;
    /**
     * Emotion id sent with new posts; edits send 0 directly.
     */
    private int emotion_id = 0;
    private int user_id;
    private String user_name;
    private String user_avatar;
    /**
     * True while the announcements tab is active; it decides which list MSG_REFRESH_LISTVIEW
     * checks, what pull-to-refresh reloads, and whether paging and the post button are active.
     */
    private boolean isEventClicked = false;

    private NotificationDB dbNotif;
    private NotificationSocket notifSocketHandler;

    /**
     * Set by the post-body and comment watchers and cleared when the box empties or the last
     * replacement text is gone from it, as well as by the toast and post-success codes; while
     * true, postMessage, editMessage and postComment refuse to send.
     */
    private boolean hasBadWord = false;
    /**
     * Same flag for the post title box, checked by postMessage and editMessage.
     */
    private boolean hasBadWordinTitle = false;
    private int currentStreamItem = 0;
    /**
     * Posts shown on the stream tab; the adapter receives this same list object through
     * setStreamItems, so in-place changes show up after notifyDataSetChanged. Each successful
     * loadListView replaces it with a new list.
     */
    private ArrayList<VSmartStreamItem> mStreamItems;

    private VibeVSmartAPI userLogAPI;

    private VSmartStreamAdapter mStreamAdapter;
    private VsmartAnnouncementAdapter mAnnoucementAdapter;
    private PullToRefreshListView mListView;
    /**
     * Announcements last parsed in onHttpClientResponse, handed to the announcement adapter in
     * onAfterExecute.
     */
    private ArrayList<VsmartAnnouncementsModel> mAnnouncements;
    /**
     * Handles posts, comments, likes and bad words; calls such as postMessage and
     * getStreamPrevItems return their result directly and are made from worker threads.
     */
    private VSmartStreamAPI api;

    /**
     * Fetches announcements; its progress and results come back through onBeforeExecute,
     * onHttpClientResponse and onAfterExecute.
     */
    private VsmartSchoolStreamAPI schoolApi;
    private VibeVSmartProfile mVSmartProfile;
    /**
     * One adapter for all posts; showCommentDialog points it at one post's comment list at a time.
     */
    private VSmartCommentsAdapter mCommentAdapter;

    /**
     * Empty until the getBadWords callback in setupData fills it; with no words the watchers skip
     * filtering entirely.
     */
    private ArrayList<VibeVsmartBadWords> mBadWords;
    private VsmartPeopleLikeAdapter peopleLikeAdapter;
    /**
     * Likes dialog built by showPeopleLikeDialog; updateMessageLikes refills its adapter while it
     * is showing.
     */
    private VibeDialog peopleDlg;
    /**
     * Created in onCreate, started in onResume and disconnected in onPause; delivers live stream
     * and online-status updates through the SocketInterface methods.
     */
    private SocketHandler mSocketHandler;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the module; worker threads send it the codes above and it performs the view updates.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR_OCCURED:
                    // Ends the pull-to-refresh spinner and hides the loading bar before showing
                    // mErrorMsg.
                    mListView.onRefreshComplete();
                    hideLoading();
                    showErrorDialog();
                    break;
                case MSG_SHOW_TOAST:
                    // The text travels with the message; an empty one is skipped. After showing,
                    // all three input boxes and both bad-word flags are reset, whatever the toast
                    // was about.
                    if (!"".equals(msg.obj)) {
                        VibeGUIUtility.showToast(mContext, (String) msg.obj);
                        mCommentPostBox.setText("");
                        mPostTitleBox.setText("");
                        mPostBox.setText("");
                        hasBadWord = false;
                        hasBadWordinTitle = false;
                    }
                    break;
                case MSG_LOADING_FINISHED:
                    mListView.onRefreshComplete();
                    hideLoading();
                    // Shows either the list or the empty-state text; unlike MSG_REFRESH_LISTVIEW,
                    // this does not pass mStreamItems to the adapter again.
                    if (mStreamItems != null && mStreamItems.size() > 0) {
                        mStreamAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);
                        mBodyText.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.GONE);
                        mBodyText.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_REFRESH_LISTVIEW:
                    // The collection that decides between list and empty text follows the active
                    // tab; the announcement adapter is not notified here.
                    if (!isEventClicked) {
                        if (mStreamItems != null && mStreamItems.size() > 0) {
                            // Rebinding keeps the adapter on the current list after a load has
                            // replaced mStreamItems with a new object.
                            mStreamAdapter.setStreamItems(mStreamItems);
                            mStreamAdapter.notifyDataSetChanged();
                            mListView.setVisibility(View.VISIBLE);
                            mBodyText.setVisibility(View.GONE);
                        } else {
                            mListView.setVisibility(View.GONE);
                            mBodyText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mAnnouncements != null && mAnnouncements.size() > 0) {
                            mListView.setVisibility(View.VISIBLE);
                            mBodyText.setVisibility(View.GONE);
                        } else {
                            mListView.setVisibility(View.GONE);
                            mBodyText.setVisibility(View.VISIBLE);
                        }
                    }
                    mListView.onRefreshComplete();
                    hideLoading();
                    break;
                case MSG_POST_SUCCESS:
                    mPostTitleBox.setText("");
                    mPostBox.setText("");
                    hasBadWord = false;
                    hasBadWordinTitle = false;
                    break;
                case MSG_POST_COMMENT_SUCCESS:
                    mCommentPostBox.setText("");
                    // Scrolls to the newest comment after a post; for example, with 5 comments the
                    // selection is position 4.
                    mCommentListView.setSelection(mCommentAdapter.getCount() - 1);
                    break;
                case MSG_REFRESH_COMMENT_LIST:
                    // Sent after the comment list changed through a socket event or a deletion; it
                    // redraws and scrolls to the end the same way.
                    mCommentAdapter.notifyDataSetChanged();
                    mCommentListView.setSelection(mCommentAdapter.getCount() - 1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * rep and mbadWord hold the last replacement and bad word reported by hasBadWord. All three
     * watchers share them, so after a match in one box, the flag checks of the other boxes use
     * that match's replacement.
     */
    private String rep = "";
    private String mbadWord = "";
    /**
     * Filters the post body on every change: with words loaded and text present, the first
     * matching bad word is replaced everywhere in the box; otherwise a raised flag is kept only
     * while the box still contains the replacement text.
     */
    private TextWatcher onPostBoxTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "**** oN onTextChanged ******");
            // An empty box or an empty word list clears the flag.
            if (mBadWords.size() > 0 && mPostBox.getText().length() > 0) {

                // The anonymous listener stores the matched word and its replacement in mbadWord
                // and rep before hasBadWord returns true.
                if (hasBadWord(mPostBox.getText().toString(), new IBadWordListener() {
                    @Override
                    public void replacementText(String replacement) {
                        rep = replacement;
                    }

                    @Override
                    public void detectedBadWord(String word) {
                        mbadWord = word;
                    }
                })) {

                    String s1 = mPostBox.getText().toString();
                    Log.d(TAG, "BAD WORD DETECTED: " + mbadWord);
                    Log.d(TAG, "TEXT REPLACEMENT: " + rep);
                    Log.d(TAG, "TEXT REPLACED: " + s1);

                    // The watcher is detached during setText so that rewriting the box does not
                    // call onTextChanged again, and attached right after. Only the first word
                    // found is replaced now; a second bad word is caught on the next edit.
                    mPostBox.removeTextChangedListener(onPostBoxTextWatcher);
                    hasBadWord = true;
                    // Replaces every occurrence, ignoring case. For example, with bad word "bad"
                    // and replacement "***", "Bad and BAD" becomes "*** and ***". The word and the
                    // replacement are taken literally.
                    mPostBox.setText(s1.replaceAll("(?iu)" + Pattern.quote(mbadWord), Matcher.quoteReplacement(rep)));
                    // setText resets the cursor, so it is moved back to the end, where typing
                    // continues.
                    mPostBox.setSelection(mPostBox.getText().length());
                    mPostBox.addTextChangedListener(onPostBoxTextWatcher);
                } else {

                    // Example: with replacement "***", deleting the stars from the box makes
                    // contains return false and clears the flag, so the body can be sent again.
                    if (hasBadWord)
                        hasBadWord = mPostBox.getText().toString().toLowerCase().contains(rep);

                }
            } else {
                hasBadWord = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(TAG, "**** oN beforeTextChanged ******");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "**** oN afterTextChanged ******");
        }
    };
    /**
     * Same filter for the post title, driving hasBadWordinTitle instead of hasBadWord.
     */
    private TextWatcher onPostTitleBoxTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "**** oN onTextChanged ******");
            if (mBadWords.size() > 0 && mPostTitleBox.getText().length() > 0) {

                if (hasBadWord(mPostTitleBox.getText().toString(), new IBadWordListener() {
                    @Override
                    public void replacementText(String replacement) {
                        rep = replacement;
                    }

                    @Override
                    public void detectedBadWord(String word) {
                        mbadWord = word;
                    }
                })) {

                    String s1 = mPostTitleBox.getText().toString();
                    Log.d(TAG, "BAD WORD DETECTED: " + mbadWord);
                    Log.d(TAG, "TEXT REPLACEMENT: " + rep);
                    Log.d(TAG, "TEXT REPLACED: " + s1);

                    // Same detach, rewrite and reattach as in the body watcher, so setText does
                    // not run this watcher again.
                    mPostTitleBox.removeTextChangedListener(onPostTitleBoxTextWatcher);
                    hasBadWordinTitle = true;
                    mPostTitleBox.setText(s1.replaceAll("(?iu)" + Pattern.quote(mbadWord), Matcher.quoteReplacement(rep)));
                    mPostTitleBox.setSelection(mPostTitleBox.getText().length());
                    mPostTitleBox.addTextChangedListener(onPostTitleBoxTextWatcher);
                } else {

                    if (hasBadWordinTitle)
                        hasBadWordinTitle = mPostTitleBox.getText().toString().toLowerCase().contains(rep);

                }
            } else {
                hasBadWordinTitle = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(TAG, "**** oN beforeTextChanged ******");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "**** oN afterTextChanged ******");
            Log.d(TAG, "HAS BADWORD: " + hasBadWord);
        }
    };
    /**
     * For filtering bad word in Comment
     */
    private TextWatcher onCommentBoxTextWatcher = new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "**** oN onTextChanged ******");
            // This watcher shares hasBadWord with the post-body watcher; an empty comment box
            // clears it even when the post box raised it.
            if (mBadWords.size() > 0 && mCommentPostBox.getText().length() > 0) {

                if (hasBadWord(mCommentPostBox.getText().toString(), new IBadWordListener() {
                    @Override
                    public void replacementText(String replacement) {
                        rep = replacement;
                    }

                    @Override
                    public void detectedBadWord(String word) {
                        mbadWord = word;
                    }
                })) {

                    String s1 = mCommentPostBox.getText().toString();
                    Log.d(TAG, "BAD WORD DETECTED: " + mbadWord);
                    Log.d(TAG, "TEXT REPLACEMENT: " + rep);
                    Log.d(TAG, "TEXT REPLACED: " + s1);

                    // Detached during the rewrite for the same reason as in the other two
                    // watchers.
                    mCommentPostBox.removeTextChangedListener(onCommentBoxTextWatcher);
                    hasBadWord = true;
                    mCommentPostBox.setText(s1.replaceAll("(?iu)" + Pattern.quote(mbadWord), Matcher.quoteReplacement(rep)));
                    mCommentPostBox.setSelection(mCommentPostBox.getText().length());
                    mCommentPostBox.addTextChangedListener(onCommentBoxTextWatcher);
                } else {

                    if (hasBadWord)
                        hasBadWord = mCommentPostBox.getText().toString().toLowerCase().contains(rep);

                }
            } else {
                hasBadWord = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(TAG, "**** oN beforeTextChanged ******");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "**** oN afterTextChanged ******");
            Log.d(TAG, "HAS BADWORD: " + hasBadWord);
        }
    };
    /**
     * Switches to the posts tab: the post button reappears for teachers, the stream adapter is
     * restored and a redraw is queued, with no new request.
     */
    private View.OnClickListener onTabSchoolClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mVSmartProfile.getPosition().equalsIgnoreCase("teacher")) {
                post.setVisibility(View.VISIBLE);
                post.setOnClickListener(SchoolStreamModule.this);
            } else {
                post.setVisibility(View.GONE);
            }
            isEventClicked = false;
            setSchoolListAdapter();
        }

    };

    /**
     * Switches to the announcements tab: hides the post button and requests announcements for the
     * profile's user id.
     */
    private View.OnClickListener onEventClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            post.setVisibility(View.GONE);
            isEventClicked = true;
            setEventListAdapter();
        }

    };

    /**
     * Inflates the layout, then runs setupData, setupViews and load in that order: the views read
     * the profile and lists built in setupData, and load needs the loading bar and adapter made in
     * setupViews. Any exception, including a non-numeric user id, is logged and the fragment gets
     * no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "onCreateView ***");
        try {
            view = inflater.inflate(R.layout.vsmart_school_stream_activity_v2_5, container, false);
            setupData(savedInstanceState);
            setupViews();
            load();

        } catch (Exception e) {
            Log.d(TAG, "onCreateView ERROR ***");
            e.printStackTrace();

            return null;
        }

        return view;
    }

    /**
     * Fragments get onCreate before onCreateView, so the socket handler exists before any view; it
     * is connected only later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSocketHandler = new SocketHandler(mContext, SchoolStreamModule.this);

    }


    /**
     * Reconnects each time the module returns to the foreground, skipping the start when the
     * handler already reports a connection.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mSocketHandler != null) {
            if (!mSocketHandler.connected()) {
                mSocketHandler.startSocket();
            }
        }
    }

    /**
     * Drops the socket while the module is paused, so live updates stop until onResume; the fade
     * transition is applied only when a disconnect took place.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mSocketHandler != null) {
            if (mSocketHandler.connected()) {
                mSocketHandler.disconnect();
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.school_stream_new_post:
                showPostDialog();
                break;
            case R.id.post_btn:
                // One dialog serves new posts and edits, and mEditedItem, set by
                // showEditPostDialog and cleared by showPostDialog, picks the request. The dialog
                // closes at once while the request runs on its own thread, which reports back
                // through mHandler.
                if (mEditedItem == null) {
                    postMessage();
                } else {
                    editMessage();
                }
                mPostDialog.dismiss();
                break;
            case R.id.comment_btn:
                if (mEditedComment == null) {
                    postComment();
                }
                break;
        }
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        mErrorMsg = getString(R.string.error_unknown_server_message);

        // get user data
        mVSmartProfile = new VibeVSmartProfile(mContext);
        // Integer.parseInt throws on a non-numeric id, and onCreateView then returns no view.
        user_id = Integer.parseInt(mVSmartProfile.getUserID());
        user_name = mVSmartProfile.getUName();
        user_avatar = mVSmartProfile.getAvatarURL();
        schoolApi = new VsmartSchoolStreamAPI(mContext, SchoolStreamModule.this);
        api = new VSmartStreamAPI(mContext);
        mStreamItems = new ArrayList<VSmartStreamItem>();
        mAnnouncements = new ArrayList<VsmartAnnouncementsModel>();
        // Starts empty so the watchers do nothing until the callback below supplies the list.
        mBadWords = new ArrayList<VibeVsmartBadWords>();

        userLogAPI = new VibeVSmartAPI(mContext, mVSmartProfile, this);


        // get bad words for filtering bad words
        api.getBadWords(new VSmartStreamAPI.IBadWords() {
            @Override
            public void BadWords(ArrayList<VibeVsmartBadWords> badWords) {
                Log.d(TAG, "BAD WORD COUNT: " + badWords.size());
                mBadWords = badWords;
            }

        });

    }

    /**
     * Builds the main content and both dialogs ahead of use, then shows the host's profile info in
     * portrait and hides it in any other orientation.
     */
    @Override
    protected void setupViews() {

        setupContentViews();
        setupPostDialog();
        setupCommentsDialog();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHomeCallback.showProfileInfo();
        } else {
            mHomeCallback.hideProfileInfo();
        }
    }


    /**
     * Walks mBadWords in order and stops at the first word whose lowercased form appears in the
     * lowercased source, reporting that word and its replacement before returning true. Example:
     * with words ["darn", "heck"] and source "Oh HECK", "darn" is absent and "heck" matches.
     * Matching is by substring, so a listed word also matches inside a longer word.
     */
    private boolean hasBadWord(String source, SchoolStreamModule.IBadWordListener listener) {
        for (VibeVsmartBadWords badWord : mBadWords) {
            if (source.toLowerCase().contains(badWord.getBadWord().toLowerCase())) {
                listener.detectedBadWord(badWord.getBadWord());
                listener.replacementText(badWord.getReplaceChar());
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the tabs, loading bar, empty-state text, post button and pull-to-refresh list, and
     * installs the refresh and scroll listeners.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupContentViews() {
        mTabsParent = (LinearLayout) view.findViewById(R.id.school_stream_tabs_parent);
        mTabsParent.setFocusable(true);
        mTabsParent.setFocusableInTouchMode(true);
        mTabsParent.requestFocus();

        mTabSchoolStream = (LinearLayout) view.findViewById(R.id.school_stream_tab_teacher_post);
        mTabSchoolStream.setOnClickListener(onTabSchoolClicked);
        MTabCalendarEvent = (LinearLayout) view.findViewById(R.id.school_stream_tab_school_announcement);
        MTabCalendarEvent.setOnClickListener(onEventClicked);

        // The loading-bar animation starts here and keeps running; showLoading and hideLoading
        // only change its visibility.
        mLoadingBar = (ImageView) view.findViewById(R.id.school_stream_loading_bar);
        animateNow(mLoadingBar, R.anim.animation_loading_bar);
        mBodyText = (TextView) view.findViewById(R.id.school_stream_text_view);
        mBodyText.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mBodyText.setVisibility(View.GONE);
        post = (Button) view.findViewById(R.id.school_stream_new_post);

        // Teachers get the post button; all other positions see the stream read-only.
        if (mVSmartProfile.getPosition().equalsIgnoreCase("teacher")) {
            post.setVisibility(View.VISIBLE);
            post.setOnClickListener(this);
        } else {
            post.setVisibility(View.GONE);
        }
        Log.d(TAG, "--- position: " + mVSmartProfile.getPosition());
        // The stream adapter is given mStreamItems itself, so edits to that list appear after
        // notifyDataSetChanged.
        mStreamAdapter = new VSmartStreamAdapter(mContext, mStreamItems, this, this, true, true, null);
        mAnnoucementAdapter = new VsmartAnnouncementAdapter(mContext);
        mListView = (PullToRefreshListView) view.findViewById(R.id.school_stream_list_view);
        setSchoolListAdapter();
        // Pulling down reloads whichever tab is active: announcements through
        // VsmartSchoolStreamAPI, whose callbacks end the refresh, or the stream through load.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                if(isEventClicked){
                    schoolApi.getAnnouncements(Integer.parseInt(mVSmartProfile.getUserID())); //provide the user id

                }else {
                    load();
                }

            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // lastItem value that last started a page load, so each list length triggers at most
            // one request. It starts at 0, so an empty list, where lastItem and totalItemCount are
            // both 0, does not start one.
            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: first visible 10, 5 visible and 15 items in all gives lastItem 15,
                // equal to the total, so the bottom is reached and the next page is loaded once;
                // preLast becomes 15, and further scroll events at the bottom are skipped until
                // new items raise the total.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (!isEventClicked) {

                    if (lastItem == totalItemCount) {
                        if (preLast != lastItem) { //to avoid multiple calls for last item
                            preLast = lastItem;
                            showLoading();

                            // loadMoreItems waits for its request, so it runs off the UI thread;
                            // it reports through mHandler and its return value is only logged.
                            new Thread() {
                                public void run() {
                                    Log.d(TAG, "HasMore iTems: " + loadMoreItems());
                                }
                            }.start();
                        }
                    }
                }

                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.shake);

                // On the posts tab a teacher sees the post button only while the first row is at
                // the top, with a shake on each scroll event there; scrolling down hides it.
                if (mVSmartProfile.getPosition().equalsIgnoreCase("teacher") && !isEventClicked) {

                    if (firstVisibleItem > 0) {
                        post.setVisibility(View.GONE);
                    } else {
                        post.setVisibility(View.VISIBLE);
                        post.startAnimation(anim);
                    }

                } else {
                    post.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Swaps the adapter and queues a redraw, so the list or the empty text matches mStreamItems
     * without a new request.
     */
    private void setSchoolListAdapter() {
        mListView.setAdapter(mStreamAdapter);
        mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
    }

    /**
     * The list fills later, when onHttpClientResponse parses the reply and onAfterExecute hands it
     * to the adapter.
     */
    private void setEventListAdapter() {
        mListView.setAdapter(mAnnoucementAdapter);
        schoolApi.getAnnouncements(Integer.parseInt(mVSmartProfile.getUserID()));
    }

    /**
     * Builds the post dialog; showPostDialog and showEditPostDialog build it again only when it is
     * missing. The title and body boxes get the bad-word watchers, and the post button is routed
     * to onClick.
     */
    private void setupPostDialog() {
        mPostDialog = new Dialog(mContext);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.vsmart_soc_stream_post_dialog, null);
        // The width is 60% of getScreenWidth in portrait and of getScreenHeight otherwise; for
        // example a value of 1080 gives (int)(1080 * 0.6) = 648 pixels.
        int width = VibeGUIUtility.getScreenHeight(mContext);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = VibeGUIUtility.getScreenWidth(mContext);
        }
        LinearLayout mMainContainer = (LinearLayout) dialogView.findViewById(R.id.post_dialog_parent);
        mMainContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT));

        mPostDialogTitle = (TextView) dialogView.findViewById(R.id.title);
        mPostDialogTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mPostTitleBox = (EditText) dialogView.findViewById(R.id.post_title_box);
        mPostTitleBox.setTypeface(VibeFont.getVarelaRound(mContext));
        mPostTitleBox.setVisibility(View.VISIBLE);
        mPostTitleBox.addTextChangedListener(onPostTitleBoxTextWatcher);
        mPostBox = (EditText) dialogView.findViewById(R.id.post_box);
        mPostBox.setTypeface(VibeFont.getVarelaRound(mContext));
        mPostBox.addTextChangedListener(onPostBoxTextWatcher);
        Button postButton = (Button) dialogView.findViewById(R.id.post_btn);
        postButton.setOnClickListener(this);

        // The sticker controls in this layout are hidden, so the dialog takes only a title and a
        // text body.
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialogView.findViewById(R.id.sticker_tabs_container);
        horizontalScrollView.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.sticker_tabs_parent);
        linearLayout.setVisibility(View.GONE);
        GridView gridView = (GridView) dialogView.findViewById(R.id.sticker_grid);
        gridView.setVisibility(View.GONE);

        // The window feature has to be requested before setContentView; the transparent window
        // background leaves only the layout's own background visible.
        mPostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPostDialog.setContentView(dialogView);
        mPostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void setupCommentsDialog() {
        mCommentDialog = new Dialog(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.vsmart_comment_dialog, null);
        // Same 60% width rule as the post dialog.
        int width = VibeGUIUtility.getScreenHeight(mContext);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = VibeGUIUtility.getScreenWidth(mContext);
        }
        LinearLayout mMainContainer = (LinearLayout) dialogView.findViewById(R.id.comment_dialog_parent);
        mMainContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mCommentPostBox = (EditText) dialogView.findViewById(R.id.comment_box);
        mCommentPostBox.setTypeface(VibeFont.getVarelaRound(mContext));
        mCommentPostBox.addTextChangedListener(onCommentBoxTextWatcher);
        Button postButton = (Button) dialogView.findViewById(R.id.comment_btn);
        postButton.setOnClickListener(this);


        mCommentAdapter = new VSmartCommentsAdapter(mContext, new ArrayList<VSmartStreamItem.Comment>(), this, true);
        mCommentListView = (ListView) dialogView.findViewById(R.id.comment_list_view);
        mCommentListView.setAdapter(mCommentAdapter);

        mCommentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCommentDialog.setContentView(dialogView);
        mCommentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Shows the loading bar, then fetches the first page; the bar is hidden again by
     * MSG_LOADING_FINISHED or MSG_REFRESH_LISTVIEW.
     */
    private void load() {
        showLoading();
        loadListView();
    }

    /**
     * Requests the stream for group_id. On success mStreamItems becomes the parsed list, or an
     * empty one when parsing gives null, and the adapter is pointed at it. On failure or error the
     * adapter gets a fresh empty list while mStreamItems is left as it was. Each outcome ends with
     * MSG_LOADING_FINISHED.
     */
    private void loadListView() {

        api.getStreamItems(group_id, new VSmartStreamAPI.IResponseCallBack() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                mStreamItems = api.getStreamItems(response);
                if (mStreamItems == null) {
                    mStreamItems = new ArrayList<VSmartStreamItem>();
                    mStreamAdapter.setStreamItems(mStreamItems);
                } else {
                    mStreamAdapter.setStreamItems(mStreamItems);
                }

                mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
            }

            @Override
            public void onPreResponse() {
                // Queued before the response arrives, so the current list or empty text is redrawn
                // while the request runs.
                mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
            }

            @Override
            public void onFailedResponse(JSONObject error) {
                mStreamAdapter.setStreamItems(new ArrayList<VSmartStreamItem>());
                mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
            }

            @Override
            public void onErrorResponse(Exception e) {
                mStreamAdapter.setStreamItems(new ArrayList<VSmartStreamItem>());
                mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
            }
        });
    }

    /**
     * Loads the page older than the last shown post on the calling worker thread. Returns true
     * when paging stopped or the request came back with a list, and false on a failed request or
     * when there is no item to page from.
     */
    private boolean loadMoreItems() {

        if (mStreamItems != null) {
            if (mStreamItems.size() > 0) {
                long lastId = mStreamItems.get(mStreamItems.size() - 1).getId();
                // A last id of -99 makes no request and only ends the loading display.
                if (lastId == -99) {
                    mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
                    return true;
                } else {
                    // A null result shows the error dialog with the current mErrorMsg; an empty
                    // list means nothing older came back and only redraws.
                    final ArrayList<VSmartStreamItem> moreItems = api.getStreamPrevItems(group_id, lastId);
                    if (moreItems == null) {
                        mHandler.sendEmptyMessage(MSG_ERROR_OCCURED);
                        return false;
                    } else if (moreItems.size() == 0) {
                        mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                        return true;
                    } else {
                        // Older items are appended after the existing ones on the UI thread,
                        // and the list, whose adapter holds the same list, is told at once.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (VSmartStreamItem item : moreItems) {
                                    mStreamItems.add(item);
                                }
                                mStreamAdapter.notifyDataSetChanged();
                            }
                        });
                        mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                        return true;

                    }
                }

            }
        }
        return false;
    }

    /**
     * Opens the dialog for a new post: clears mEditedItem so the post button creates instead of
     * editing, and empties the body. The title box keeps its text; it is emptied after a toast or
     * a post-success message.
     */
    public void showPostDialog() {
        mEditedItem = null;
        if (mPostDialog == null) {
            setupPostDialog();
        }
        mPostDialogTitle.setText(getString(R.string.label_my_post));
        mPostBox.setText("");

        if (!mPostDialog.isShowing()) {
            mPostDialog.show();
        }
    }

    /**
     * Prefills the dialog from the chosen post and records it in mEditedItem, so the post button
     * sends an edit. Sticker posts cannot be edited and only get a toast.
     */
    public void showEditPostDialog(VSmartStreamItem item) {
        if (item.isSticker()) {
            mToastMsg = getString(R.string.error_edit_sticker);
            mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
        } else {
            this.mEditedItem = item;
            if (mPostDialog == null) {
                setupPostDialog();
            }
            mPostDialogTitle.setText(getString(R.string.label_edit_post));
            mPostTitleBox.setText(item.getTitle());
            mPostBox.setText(item.getMessage());
            mPostBox.requestFocus();
            mPostBox.setSelection(mPostBox.getText().length());

            if (!mPostDialog.isShowing()) {
                mPostDialog.show();
            }
        }
    }

    /**
     * Modal dialog showing mErrorMsg; setCancelable(false) leaves the Ok button as the way to
     * close it.
     */
    private void showErrorDialog() {
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setCancelable(false);
        dialog.setTitleText("Server Error");
        dialog.setMessageText(mErrorMsg);
        dialog.setNeutralBtn("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * isShown also checks the ancestors' visibility, so this sets VISIBLE whenever the bar is not
     * on screen.
     */
    private void showLoading() {
        if (!mLoadingBar.isShown()) {
            mLoadingBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the bar only when it is on screen at that moment.
     */
    private void hideLoading() {
        if (mLoadingBar.isShown()) {
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * The cast expects the view's background to be a frame animation, as set by animateNow.
     */
    private void animateLoadingBar(final ImageView view) {
        final AnimationDrawable mAnimation = (AnimationDrawable) view.getBackground();
        // Start the animation once the view is attached.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (mAnimation != null) {
                    mAnimation.start();
                }
            }
        });
    }

    /**
     * Clears any image so the animated background alone is drawn, then starts the animation.
     */
    private void animateNow(ImageView imageView, int resId) {
        imageView.setImageBitmap(null);
        imageView.setBackgroundResource(resId);
        animateLoadingBar(imageView);
    }

    /**
     * Sends a new post on a worker thread. Title and body are trimmed and both must be non-empty,
     * and neither bad-word flag may be set; otherwise toasts say why. On success a toast is shown
     * and the stream reloaded; on failure the API's message and details go to the error dialog.
     */
    private void postMessage() {
        new Thread() {
            public void run() {
                String title = mPostTitleBox.getText().toString().trim();
                String msg = mPostBox.getText().toString().trim();

                if (title.length() > 0 && msg.length() > 0) {
                    if (!hasBadWord && !hasBadWordinTitle) {

                        VSmartStreamMessage item = new VSmartStreamMessage(user_id, group_id, emotion_id, title, msg, false, getMessageType(msg));
                        // The user name sent with the post is the email held in the profile
                        // preferences.
                        item.setUsername(mProfilePreference.getEmail());

                        if (api.postMessage(item)) {
                            mToastMsg = getString(R.string.msg_posted_successfully);
                            mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                            // Reloads the first page so the new post appears in the list.
                            loadListView();

                        } else {
                            // Overwrites mErrorMsg, so the dialog shows this failure instead of
                            // the default text.
                            mErrorMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
                            mHandler.sendEmptyMessage(MSG_ERROR_OCCURED);
                        }
                    } else {
                        mToastMsg = getString(R.string.msg_cannot_post_vulgar_words);
                        mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                    }

                } else {
                    // If both title and message are empty, both toasts are queued, each with its
                    // own text.
                    if (title.length() <= 0) {
                        mToastMsg = getString(R.string.msg_cannot_post_empty_title);
                        mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                    }
                    if (msg.length() <= 0) {
                        mToastMsg = getString(R.string.msg_cannot_post_empty_message);
                        mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                    }
                }
            }
        }.start();
    }

    /**
     * msg_type values:
     * 1 - text
     * 2 - link
     */
    private int getMessageType(String msg) {
        final int TYPE_TEXT = 1;
        final int TYPE_LINK = 2;

        String[] words = msg.split(" ");
        for (int i = 0; i < words.length; i++) {
            if (words[i].contains("http://") || words[i].contains("https://") ||
                    words[i].contains("www.") || words[i].contains(".com")) {
                return TYPE_LINK;
            }
        }
        return TYPE_TEXT;
    }

    /**
     * Sends the edited title and body for mEditedItem on a worker thread, with the same empty and
     * bad-word checks as postMessage and emotion id 0. Success only shows a toast and does not
     * reload the list; a failure is shown as a toast, not in the error dialog.
     */
    private void editMessage() {
        new Thread() {
            public void run() {
                String title = mPostTitleBox.getText().toString().trim();
                String msg = mPostBox.getText().toString().trim();

                if (title.length() > 0 && msg.length() > 0) {
                    if (!hasBadWord && !hasBadWordinTitle) {
                        VSmartStreamMessage item = new VSmartStreamMessage(user_id, group_id, 0, title, msg, false, getMessageType(msg));
                        if (api.editMessage(mEditedItem.getId(), item)) {
                            mToastMsg = getString(R.string.msg_post_edited_successfully);
                            mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                        } else {
                            mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
                            mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                        }
                    } else {
                        mToastMsg = getString(R.string.msg_cannot_post_vulgar_words);
                        mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                    }
                } else {
                    if (title.length() <= 0) {
                        mToastMsg = getString(R.string.msg_cannot_post_empty_title);
                        mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                    }
                    if (msg.length() <= 0) {
                        mToastMsg = getString(R.string.msg_cannot_post_empty_message);
                        mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                    }
                }
            }
        }.start();
    }

    /**
     * Asks for confirmation first; only Yes starts the delete on a worker thread. On success the
     * post is dropped from the local list, the list redrawn and a toast shown; on failure the
     * API's message is toasted.
     */
    public void deleteMessage(final VSmartStreamItem item) {
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(getString(R.string.title_warning));
        dialog.setMessageText("Are you sure you want to delete this post?");
        dialog.setPositiveBtn("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Thread() {
                    public void run() {
                        if (api.deleteMessage(item.getId())) {

                            // The post is removed on the UI thread, where the adapter reads the
                            // same list, and the list is told at once. A post already gone (e.g.
                            // removed by the socket) leaves the list as it is.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mStreamItems.remove(item);
                                    mStreamAdapter.notifyDataSetChanged();
                                }
                            });
                            // Queued after the removal runnable on the same handler, so it runs
                            // after it and redraws the shortened list.
                            mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                            mToastMsg = getString(R.string.msg_deleted);
                            mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                        } else {
                            mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
                            mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                        }
                    }
                }.start();
            }
        });
        dialog.setNegativeBtn("No", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Sends the trimmed comment text for mItemForComment on a worker thread; empty text or a set
     * hasBadWord flag gets a toast instead. On success the box is cleared and the comment list
     * scrolled to its end, but this method adds nothing to the comment list itself.
     */
    private void postComment() {
        new Thread() {
            public void run() {
                String msg = mCommentPostBox.getText().toString().trim();
                if (msg.length() > 0) {
                    if (!hasBadWord) {
                        VSmartStreamItem.Comment comment = new VSmartStreamItem.Comment(
                                user_id, mItemForComment.getId(), msg, user_name, user_avatar, false);
                        if (api.postComment(comment)) {
                            mHandler.sendEmptyMessage(MSG_POST_COMMENT_SUCCESS);
                        } else {
                            mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
                            mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                        }
                    } else {
                        mToastMsg = "Unable to post comment containing bad words.";
                        mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                    }

                } else {
                    mToastMsg = getString(R.string.msg_cannot_post_empty_comment);
                    mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Deletes the comment on the server from a worker thread; on success it is removed from its
     * parent post's comments on the UI thread, the comment adapter is rebound, and both lists are
     * redrawn.
     */
    public void deleteComment(final VSmartStreamItem.Comment comment) {
        new Thread() {
            public void run() {
                if (api.deleteComment(comment.getId())) {
                    // The parent post is found through mItemForComment, the post whose comment
                    // dialog is open. The lists are changed on the UI thread, and a parent post
                    // already gone is left alone.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int index = mStreamItems.indexOf(mItemForComment);
                            if (index >= 0) {
                                VSmartStreamItem item = mStreamItems.get(index);
                                if (item.getComments().contains(comment)) {
                                    item.getComments().remove(item.getComments().indexOf(comment));
                                }
                                mCommentAdapter.setComments(item.getComments());
                            }
                        }
                    });
                    // Both redraws are queued after the runnable, so they see the comment already
                    // removed.
                    mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                    mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
                    mToastMsg = getString(R.string.msg_comment_deleted);
                    mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                } else {
                    mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
                    mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Sends the new text for a comment on a worker thread; on success the whole stream is reloaded
     * so the edited text comes back from the server.
     */
    private void editComment(final long commentId, final String editedString) {
        new Thread() {
            public void run() {
                if (api.editComment(commentId, editedString)) {
                    mToastMsg = getString(R.string.msg_comment_edited);
                    mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                    loadListView();
                } else {
                    mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
                    mHandler.obtainMessage(MSG_SHOW_TOAST, mToastMsg).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Records the post for postComment and the socket handlers, and points the comment adapter at
     * the post's own comments list, so later changes to that list show after a redraw.
     */
    public void showCommentDialog(VSmartStreamItem item) {
        this.mItemForComment = item;
        if (mCommentDialog == null) {
            setupCommentsDialog();
        }
        ArrayList<VSmartStreamItem.Comment> commentValues = item.getComments();
        mCommentAdapter.setComments(commentValues);
        mCommentAdapter.notifyDataSetChanged();
        if (!mCommentDialog.isShowing()) {
            mCommentDialog.show();
        }
    }


    /**
     * Toggles a post's like: a liked post is unliked through the existing like's id, otherwise a
     * new like for the post is created. Exceptions thrown while starting the request, such as a
     * null like when isLikeClicked is true, are only logged.
     */
    private void starClick(boolean isLikeClicked, VSmartStreamItem item, VSmartStreamItem.Like like) {
        try {
            if (isLikeClicked) {
                unlikePost(like.getId());
            } else {
                likePost(item.getId(), true);
            }

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Creates a like for a post or, with isPost false, for a comment, on a worker thread; success
     * queues a redraw. The finally block re-enables the like button of the adapter's selected item
     * view whether the request succeeded, failed or threw.
     */
    private void likePost(final long post_id, final boolean isPost) {
        new Thread() {
            public void run() {
                try {
                    VSmartStreamItem.Like like = new VSmartStreamItem.Like(
                            user_id, post_id, user_name, user_avatar, isPost, false);
                    if (api.likePost(like)) {
                        mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                    }
                } finally {
                    mStreamAdapter.getItemView(mStreamAdapter.getSelectedItem()).enableBtn();
                }
            }
        }.start();
    }

    /**
     * Removes the like with the given id on a worker thread; the button is re-enabled the same way
     * as in likePost.
     */
    private void unlikePost(final long image_id) {
        new Thread() {
            public void run() {
                try {
                    if (api.unlikePost(image_id)) {
                        mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
                    }
                } finally {
                    mStreamAdapter.getItemView(mStreamAdapter.getSelectedItem()).enableBtn();
                }
            }
        }.start();
    }

    /**
     * Parses the users array of a socket payload into online-status entries, skipping any entry
     * equal to one already collected. A missing key or wrong type in any entry makes the whole
     * result null, not a partial list.
     */
    private ArrayList<VSmartOnlineStatus> getOnlineList(JSONObject object) {
        try {
            ArrayList<VSmartOnlineStatus> onlineUsers = new ArrayList<VSmartOnlineStatus>();
            JSONArray array = object.getJSONArray("users");

            for (int i = 0; i < array.length(); i++) {
                JSONObject jObject = array.getJSONObject(i);

                long id = jObject.getLong("id");
                long user_id = jObject.getLong("user_id");
                String section_id = jObject.getString("section_id");
                String socket_id = jObject.getString("socket_id");
                String device_id = jObject.getString("device_id");
                String model = jObject.getString("model");
                String platform = jObject.getString("platform");
                String type = jObject.getString("type");
                String username = jObject.getString("username");
                VSmartOnlineStatus status = new VSmartOnlineStatus(id, user_id, section_id, socket_id,
                        device_id, model, platform, type, username);
                Log.d(TAG, "***** VibeVSmartSocialStreamActivity.getOnlineList().Duplicate: " + onlineUsers.contains(status));
                if (!onlineUsers.contains(status)) {
                    onlineUsers.add(status);
                }
            }
            return onlineUsers;

        } catch (Exception e) {
            Log.d(TAG, "***** VibeVSmartSocialStreamActivity.getOnlineList().parse: Exception *****");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the users array of a socket payload into stream socket items; as in getOnlineList,
     * any parse failure returns null and entries equal to an earlier one are skipped.
     */
    private ArrayList<VSmartStreamSocketItem> getSocketItems(JSONObject object) {
        try {
            ArrayList<VSmartStreamSocketItem> socketItems = new ArrayList<VSmartStreamSocketItem>();
            JSONArray array = object.getJSONArray("users");

            for (int i = 0; i < array.length(); i++) {
                JSONObject jObject = array.getJSONObject(i);

                long id = jObject.getLong("id");
                long user_id = jObject.getLong("user_id");
                // group_id, parent_id and emoticon_id fall back to 0 when the field is an empty
                // string; otherwise getLong converts the value, numeric strings included. Example:
                // "" gives 0 and "12" gives 12.
                long group_id = !jObject.get("group_id").equals("") ? jObject.getLong("group_id") : (long) 0;
                long parent_id = !jObject.get("parent_id").equals("") ? jObject.getLong("parent_id") : (long) 0;
                long emoticon_id = !jObject.get("emoticon_id").equals("") ? jObject.getLong("emoticon_id") : (long) 0;
                String message = !jObject.getString("message").equals(JSONObject.NULL) ? jObject.getString("message") : "";
                // Avatar, icon and thumbnail paths are prefixed with the domain base URL from
                // VibeConstants.
                String user_avatar = VibeConstants.getDomainBaseURL(mContext) + jObject.getString("avatar");
                String first_name = jObject.getString("first_name");
                String last_name = jObject.getString("last_name");
                String type = !jObject.getString("type").equals(JSONObject.NULL) ? jObject.getString("type") : "";
                String dateCreated = jObject.getString("date_created");
                String dateModified = jObject.getString("date_modified");
                String iconUrl = !jObject.getString("icon_url").equals(JSONObject.NULL) ? VibeConstants.getDomainBaseURL(mContext) + jObject.getString("icon_url") : "";
                String msg_type = !jObject.getString("msg_type").equals(JSONObject.NULL) ? jObject.getString("msg_type") : "";
                String b_title = !jObject.getString("b_title").equals(JSONObject.NULL) ? jObject.getString("b_title") : "";
                String description = !jObject.getString("description").equals(JSONObject.NULL) ? jObject.getString("description") : "";
                String canonicalUrl = !jObject.getString("canonicalUrl").equals(JSONObject.NULL) ? jObject.getString("canonicalUrl") : "";
                String thumb_img = !jObject.getString("thumb_img").equals(JSONObject.NULL) ? VibeConstants.getDomainBaseURL(mContext) + jObject.getString("thumb_img") : "";
                String image = !jObject.getString("image").equals(JSONObject.NULL) ? jObject.getString("image") : "";
                String url = !jObject.getString("url").equals(JSONObject.NULL) ? jObject.getString("url") : "";
                String icon_text = !jObject.getString("icon_text").equals(JSONObject.NULL) ? jObject.getString("icon_text") : "";
                // is_deleted is true only for the number 1; is_image and is_video are true only
                // for "yes" in any letter case.
                boolean isDeleted = jObject.getInt("is_deleted") == 1;
                boolean is_image = !jObject.getString("is_image").equals(JSONObject.NULL) ? jObject.getString("is_image").equalsIgnoreCase("yes") : false;
                boolean is_video = !jObject.getString("is_video").equals(JSONObject.NULL) ? jObject.getString("is_video").equalsIgnoreCase("yes") : false;


                VSmartStreamSocketItem item = new VSmartStreamSocketItem(id, user_id, group_id, parent_id, emoticon_id, icon_text, iconUrl, user_avatar,
                        first_name, last_name, message, type, msg_type, description, canonicalUrl, thumb_img, image, b_title, url, dateModified, dateCreated, is_video, is_image, isDeleted);
                Log.d(TAG, "***** VibeVSmartSocialStreamActivity.setupSocketIO().Duplicate: " + socketItems.contains(item));

                if (!socketItems.contains(item)) {
                    socketItems.add(item);
                }
            }

            return socketItems;

        } catch (Exception e) {
            Log.d(TAG, "***** VibeVSmartSocialStreamActivity.getSocketItems().parse: Exception *****");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the online users to the stream adapter and queues a redraw through mHandler.
     */
    @Override
    public void updateOnlineStatuses(ArrayList<VSmartOnlineStatus> onlineStatuses) {
        mStreamAdapter.setupOnlineUsers(onlineStatuses);
        mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
    }

    /**
     * Applies a batch of socket events on the UI thread, where the adapter reads mStreamItems.
     * Each event is routed by its type, compared ignoring case, and other types are skipped. One
     * redraw is queued after the whole batch.
     */
    @Override
    public void updateStreamItems(final ArrayList<VSmartStreamSocketItem> socketItems) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (VSmartStreamSocketItem defaultItem : socketItems) {
                    if (defaultItem.getType().equalsIgnoreCase("message")) {
                        addSocketItemToMessages(defaultItem);
                    } else if (defaultItem.getType().equalsIgnoreCase("comment")) {
                        addSocketItemToComments(defaultItem);
                    } else if (defaultItem.getType().equalsIgnoreCase("message_likes")) {
                        updateMessageLikes(defaultItem);
                    } else if (defaultItem.getType().equalsIgnoreCase("comment_likes")) {
                        updateCommentLikes(defaultItem);
                    }
                }

                Log.d(TAG, "updateStreamItems mStreamItems.size(): " + mStreamItems.size());
                mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
            }
        });


    }

    /**
     * Merges a socket post into mStreamItems, only when it belongs to group_id. The lookup uses
     * VSmartStreamItem's equality against a new item built from the socket data.
     */
    private void addSocketItemToMessages(VSmartStreamSocketItem socketItem) {
        if (socketItem.getGroupId() == group_id) {
            VSmartStreamItem item = new VSmartStreamItem(socketItem.getId(), socketItem.getUserId(),
                    socketItem.getGroupId(), socketItem.getEmoticonId(), 0,
                    socketItem.getTitle(), socketItem.getMessage(),
                    socketItem.getAvatar(),
                    "", socketItem.getFirstName(), socketItem.getLastName(),
                    socketItem.getDateCreated(), socketItem.getDateModified(),
                    mFormat.format(new Date()),
                    socketItem.getIconUrl(), socketItem.getIconText(),
                    false, socketItem.isDeleted(),
                    false, new ArrayList<VSmartStreamItem.Like>(),
                    new ArrayList<VSmartStreamItem.Comment>(), null);
            item.setSocketItem(socketItem);

            Log.d(TAG, "----->>>>> SOCKET ITEM MSG TYPE: " + socketItem.getMsgType());

            // A post not yet in the list is put at the top when it is not deleted; a deleted
            // unknown post adds nothing.
            if (!mStreamItems.contains(item)) {
                Log.d(TAG, "----->>>>> DO NOT EXIST!!!!");
                if (item.isDeleted()) {
                    if (mStreamItems.indexOf(item) < mStreamItems.size()) {
                        if (mStreamItems.indexOf(item) >= 0) {
                            mStreamItems.remove(mStreamItems.indexOf(item));
                        }
                    }
                } else {
                    mStreamItems.add(0, item);
                }
            } else {
                Log.d(TAG, "----->>>>> EXIST!!!!");
                // A known post marked deleted is removed; when its comment dialog is open, the
                // dialog closes first with a toast, since no comment can be added to it any more.
                if (item.isDeleted()) {
                    if (mCommentDialog.isShowing() && mItemForComment.getId() == item.getId()) {
                        mCommentDialog.dismiss();

                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.unable_to_add_comment_post_deleted));
                    }
                    mStreamItems.remove(item);
                } else {
                    // For a known post only message, title and modified date are copied; the likes
                    // and comments it holds are kept.
                    VSmartStreamItem currentItem = mStreamItems.get(mStreamItems.indexOf(item));
                    currentItem.setMessage(item.getMessage());
                    currentItem.setTitle(item.getTitle());
                    currentItem.setDateModified(item.getDateModified());
                }
            }

        }
    }

    /**
     * Merges a socket comment into its parent post, found through an empty item carrying only the
     * parent id; a comment whose parent is not in the list is dropped.
     */
    private void addSocketItemToComments(VSmartStreamSocketItem socketItem) {
        VSmartStreamItem item = new VSmartStreamItem();
        item.setId(socketItem.getParentId());

        int currentStreamItem = -1;
        if (mStreamItems.indexOf(item) == -1) {
            return;
        }

        VSmartStreamItem currentItem = mStreamItems.get(mStreamItems.indexOf(item));

        VSmartStreamItem.Comment comment = new VSmartStreamItem.Comment(socketItem.getId(), socketItem.getUserId(),
                socketItem.getParentId(), socketItem.getMessage(),
                socketItem.getDateCreated(), socketItem.getDateModified(),
                "", socketItem.getAvatar(),
                socketItem.getFirstName(), socketItem.getLastName(),
                mFormat.format(new Date()), new ArrayList<VSmartStreamItem.Like>(),
                socketItem.isDeleted(), false);

        // A new comment is added unless it arrives already deleted; the open comment dialog is
        // rebound and scrolled only when it shows that same parent.
        if (!currentItem.getComments().contains(comment)) {
            Log.d(TAG, "----->>>>> Comment DO NOT EXIST!!!!");
            if (!comment.isDeleted()) {
                currentItem.getComments().add(comment);
            }
            if (mCommentDialog.isShowing()) {
                if (mItemForComment.getId() == socketItem.getParentId()) {
                    mCommentAdapter.setComments(currentItem.getComments());
                    mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
                }
            }

        } else {
            Log.d(TAG, "----->>>>> Comment EXIST!!!!");

            // A known comment marked deleted is removed from the parent's list and the comment
            // adapter redrawn.
            if (comment.isDeleted()) {
                VSmartStreamItem.Comment vSmartStreamComment = currentItem.getComments().get(currentItem.getComments().indexOf(comment));
                int ndx = currentItem.getComments().indexOf(vSmartStreamComment);
                currentItem.getComments().remove(ndx);

                mCommentAdapter.notifyDataSetChanged();

            } else {
                // Otherwise the held comment's text and modified date are updated in place and its
                // current date set to today in mFormat.
                VSmartStreamItem.Comment existComment = currentItem.getComments().get(currentItem.getComments().indexOf(comment));
                existComment.setComment(comment.getComment());
                existComment.setDateModified(comment.getDateModified());
                existComment.setCurrentDate(mFormat.format(new Date()));
                currentStreamItem = mStreamItems.indexOf(item);
                int currenComment = currentItem.getComments().indexOf(existComment);
                mStreamItems.get(currentStreamItem).getComments().set(currenComment, existComment);
            }

        }
    }

    /**
     * Applies a post-like event to the post whose id equals the event's parent id; unknown posts
     * are ignored. A deleted like removes likes with the same id; a new one is added only when
     * that user has no like on the post yet, so this path adds at most one per user.
     */
    private void updateMessageLikes(VSmartStreamSocketItem socketItem) {
        boolean exist = false;

        VSmartStreamItem item = new VSmartStreamItem();
        item.setId(socketItem.getParentId());
        final int streamIndex = mStreamItems.indexOf(item);
        if (streamIndex < 0) {
            return;
        }

        final VSmartStreamItem.Like like = new VSmartStreamItem.Like(socketItem.getId(), socketItem.getUserId(),
                socketItem.getParentId(), "", socketItem.getDateCreated(),
                socketItem.getDateModified(), "", socketItem.getAvatar(),
                socketItem.getFirstName(), socketItem.getLastName(), false, socketItem.isDeleted());

        if (like.isDeleted()) {
            for (int i = 0; i < mStreamItems.get(streamIndex).getPostLikes().size(); i++) {
                if (mStreamItems.get(streamIndex).getPostLikes().get(i).getId() == like.getId()) {
                    mStreamItems.get(streamIndex).getPostLikes().remove(i);
                }
            }


        } else {
            if (streamIndex < mStreamItems.size()) {
                for (VSmartStreamItem.Like like2 : mStreamItems.get(streamIndex).getPostLikes()) {
                    if (like2.getUserId() == like.getUserId()) {
                        exist = true;
                        break;
                    }
                }
            }
            if (!exist) {
                mStreamItems.get(streamIndex).getPostLikes().add(like);
            }

        }
        // When the likes dialog is open, it is refilled with this post's likes on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peopleDlg != null) {
                    if (peopleDlg.isShowing()) {
                        peopleLikeAdapter.setLikeItems(mStreamItems.get(streamIndex).getPostLikes());
                    }
                }
            }
        });


    }

    /**
     * Applies a comment-like event: scans the posts for the comment whose id equals the event's
     * parent id and acts only on the first match. A like already there with the event's id is
     * removed when the event is deleted and otherwise left as is; a new like gets placeholder user
     * type and name. The comment dialog is rebound when it shows that post.
     */
    private void updateCommentLikes(VSmartStreamSocketItem socketItem) {
        VSmartStreamItem.Comment comment = new VSmartStreamItem.Comment();
        comment.setId(socketItem.getParentId());

        for (VSmartStreamItem item : mStreamItems) {
            ArrayList<VSmartStreamItem.Comment> comments = item.getComments();
            if (comments.contains(comment)) {
                VSmartStreamItem.Comment currentComment = comments.get(comments.indexOf(comment));

                ArrayList<VSmartStreamItem.Like> like = currentComment.getCommentLikes();

                for (VSmartStreamItem.Like like2 : like) {
                    if (like2.getId() == socketItem.getId()) {
                        if (socketItem.isDeleted()) {
                            like.remove(like2);
                            break;
                        } else {
                            // Returning here also skips the dialog rebind, as nothing changed.
                            return;
                        }
                    }
                }
                if (!socketItem.isDeleted()) {
                    like.add(new VSmartStreamItem.Like(socketItem.getId(), socketItem.getUserId(),
                            socketItem.getParentId(), "no usertype", socketItem.getDateCreated(),
                            socketItem.getDateModified(), "no username", socketItem.getAvatar(),
                            socketItem.getFirstName(), socketItem.getLastName(), false, false));
                }

                if (mCommentDialog.isShowing() && mItemForComment.getId() == item.getId()) {
                    mCommentAdapter.setComments(comments);
                    mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
                }
                return;
            }
        }

    }

    /**
     * Builds a new dialog and adapter on each call and keeps them in peopleDlg and
     * peopleLikeAdapter, so updateMessageLikes can refill the open dialog. Likes appear in a
     * two-column grid without buttons, and the dialog closes by cancelling.
     */
    private void showPeopleLikeDialog(final ArrayList<VSmartStreamItem.Like> people) {
        peopleLikeAdapter = new VsmartPeopleLikeAdapter(mContext, new ArrayList<VSmartStreamItem.Like>());
        peopleDlg = new VibeDialog(mContext);
        peopleDlg.hideButtons();
        peopleDlg.setCancelable(true);
        peopleDlg.setTitleText(getString(R.string.label_people_who_likes));
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(2);
        gridView.setPadding(5, 5, 5, 5);
        gridView.setVerticalSpacing(7);
        gridView.setHorizontalSpacing(7);
        gridView.setAdapter(peopleLikeAdapter);
        peopleDlg.setBody(gridView);
        peopleLikeAdapter.setLikeItems(people);

        if (!peopleDlg.isShowing()) {
            peopleDlg.show();
        }
    }

    /**
     * End of an announcements request: hides the bar, ends the pull-to-refresh and gives the
     * adapter the list parsed in onHttpClientResponse; other request codes are ignored.
     */
    @Override
    public void onAfterExecute(int requestCode) {
        // this is for api call
        if (requestCode == VsmartSchoolStreamAPI.ANNOUNCEMENTS) {
            hideLoading();
            mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
            mListView.onRefreshComplete();
            mAnnoucementAdapter.setAnnouncementItems(mAnnouncements);

        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        if (requestCode == VsmartSchoolStreamAPI.ANNOUNCEMENTS) {
            showLoading();
        }
    }

    /**
     * Any failed request ends the pull-to-refresh spinner and shows the exception message as a
     * toast, whatever the request code.
     */
    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        Log.d(TAG, String.valueOf(e.getMessage()));
        mListView.onRefreshComplete();
        VibeGUIUtility.showToast(mContext, e.getMessage());

    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        // Only parses and stores the announcements; the adapter receives them in onAfterExecute.
        if (requestCode == VsmartSchoolStreamAPI.ANNOUNCEMENTS) {

            Log.d(TAG, response.toString());

            mAnnouncements = schoolApi.getAnnouncements(response);
        }
    }


    /**
     * Deletion from the comment adapter goes straight to the server call, with no confirmation
     * step here.
     */
    @Override
    public void onCommentDeleted(VSmartStreamItem.Comment comment) {
        deleteComment(comment);
    }

    /**
     * Comment likes reuse likePost with isPost false; unliking uses the like's id, as for posts.
     */
    @Override
    public void onStarClicked(boolean isLiked, VSmartStreamItem.Comment comment, VSmartStreamItem.Like like) {
        if (isLiked) {
            unlikePost(like.getId());
        } else {
            likePost(comment.getId(), false);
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
    public void onStarClicked(boolean isLikeClicked, VSmartStreamItem item, VSmartStreamItem.Like like) {
        starClick(isLikeClicked, item, like);
    }

    @Override
    public void onCommentClicked(VSmartStreamItem item) {
        showCommentDialog(item);
    }

    /**
     * Opens the note screen with the post's message and title, plus the shelf book list held by
     * the module.
     */
    @Override
    public void onItemAddToNoteClicked(VSmartStreamItem item) {
        Intent intent = new Intent(mContext, VibeVSmartNoteActivity.class);
        intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);

        String strToAdd = item.getMessage();
        String title = item.getTitle();
        intent.putExtra("add_stream_to_note", true);
        intent.putExtra("stream_to_add", strToAdd);
        intent.putExtra("stream_title", title);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onLikeLabelClicked(ArrayList<VSmartStreamItem.Like> likes) {
        showPeopleLikeDialog(likes);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEditClicked(long commentId, String editedString) {
        editComment(commentId, editedString);
    }


    /**
     * After the base handling, logs that the user left this module.
     */
    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        mHomeCallback.logActivities("Left School Stream module via Android Device", 4);
    }

    /**
     * Returns null; likePost and unlikePost re-enable buttons through mStreamAdapter's own
     * getItemView instead.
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
     * Callbacks of hasBadWord: detectedBadWord receives the word as listed, then replacementText
     * its replacement, both before hasBadWord returns true.
     */
    private interface IBadWordListener {
        public void replacementText(String replacement);

        public void detectedBadWord(String badWord);
    }
}
