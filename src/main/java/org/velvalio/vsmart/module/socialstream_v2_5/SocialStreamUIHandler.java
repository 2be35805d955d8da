/*
 * Runs a social stream screen: a pull-to-refresh post list, a row of course tabs, a sub-group list
 * and an editor for a sub-group's name and members. Data comes in through setters for groups,
 * sub-groups, posts, emotions and bad words, and through socket handlers that hop onto the UI
 * thread and merge each change into the shared post list before the list is redrawn. User actions
 * go out through IStreamOptionsListener calls such as onLoadStreamItems, onLoadSubGroups,
 * onSaveGroup and onDeleteItem. The selected tab index, the sub-group adapter's selection and the
 * member flags in mAllMembers are the state most methods read. Groups must be set before
 * refreshing, posting or editing, since those paths index into mGroups at tabIndex.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.VibeDownloader;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Besides driving the screen, it receives the add-member dialog's done and cancel results and the
 * member list's remove clicks, so every member change in the editor passes through this class.
 */
public class SocialStreamUIHandler
        implements AddMemberDialog.IListener, SubGroupMemberAdapter.SubGroupMemberAdapterListener {

    private static final String TAG = "SocialStreamUIHandler";
    private Context mContext;
    private RelativeLayout mStreamListPanel;
    private PullToRefreshListView mListView;
    private TextView mTextNoData;
    private StreamAdapter mAdapter;
    private ArrayList<StreamItem> mStreamItems;
    private Button mPostMessageBtn;
    private IStreamOptionsListener mOptionListener;
    private ArrayList<Emotion> mEmotions;
    private ArrayList<Stickers> mStickers;
    private LinearLayout mStreamOutputPanel;
    private ArrayList<BadWord> mBadWords;
    private boolean hasBadWord = false;
    private NewPostDialog mPostDialog;
    private CommentDialog mCommentDialog;
    private PeopleLikeAdapter mPeopleLikeAdapter;
    private VibeDialog mPeopleLikeDialog;
    /**
     * tabIndex is the position in mGroups of the selected course tab and also the child index of
     * its button in mTabsParent. prevTabIndex is the button that refreshList(int, int) last
     * highlighted, so that button can be set back to the plain style.
     */
    private int tabIndex = 0, prevTabIndex = 0;
    private LinearLayout mTabsParent;
    private EmoticonHelper mEmoticonHelper;
    /**
     * Gives the month name in English, then the day and a four-digit year. It stamps the current
     * date on posts and comments built from socket messages.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
    private ArrayList<UserGroup> mGroups;
    private RecyclerView mSubGroupList;
    private ArrayList<SubGroup> mSubGroups;
    private SubGroupListAdapter mSubGroupAdapter;
    private RecyclerView mSubGroupMemberList;
    private RelativeLayout mSubGroupPanel;
    private RelativeLayout mSubGroupEditPanel;
    private ImageView mSubGroupEditBtn;
    private EditText mSubGroupHeader;
    private SubGroupMemberAdapter mSubGroupMemberAdapter;
    private ArrayList<SubGroupMember> mSubGroupMembers;
    private TextView tvSubjectName;
    private int userID;
    private boolean isStudent;
    private AddMemberDialog mMemberDialog;
    /**
     * Full list of students the editor can pick from. Each entry has two flags: isOldMember means
     * it was in the sub-group when editing began, and isMember means it is in the sub-group now.
     * The save button works out the new, removed and current members from these flags.
     */
    private ArrayList<SubGroupMember> mAllMembers = new ArrayList<>();
    private ArrayList<Integer> existingMemberIDs = new ArrayList<>();
    private ArrayList<Integer> deletedMemberIDs = new ArrayList<>();
    /**
     * True when the editor was opened with the edit button for the selected sub-group, false when
     * it was opened with the add button. It decides whether showSubGroupPane fills in the name and
     * loads members, and whether save calls onUpdateGroup or onSaveGroup.
     */
    private boolean isSubGroupEdit = false;
    CommentsAdapter.IComment commentLikeListener;

    /**
     * Local store of notification rows, each keyed by a group id and a sub-group id.
     * addNotifCountToSubGroup counts these rows for each sub-group.
     */
    private final NotifDBHelper db;

    /**
     * A pull only asks the listener to reload the current tab and sub-group. The spinner keeps
     * turning until the owner calls onRefreshView.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshList();
        }
    };

    /**
     * items may be null; setStreamItems and refreshStreamAdapter treat null like an empty list.
     * The notification helper is created before the views, and setupViews needs the context and
     * the listener stored first, because it hands them to the adapters and dialogs.
     */
    public SocialStreamUIHandler(Context context, View v, ArrayList<StreamItem> items,
            ArrayList<BadWord> badWords, IStreamOptionsListener l,
            int userID,
            boolean isStudent,
            CommentsAdapter.IComment commentLikeListener) {
        mContext = context;
        mStreamItems = items;
        mBadWords = badWords;
        mOptionListener = l;
        this.userID = userID;
        this.isStudent = isStudent;
        this.commentLikeListener = commentLikeListener;
        this.db = new NotifDBHelper(this.mContext);

        setupData();
        setupViews(v);
    }

    private void setupViews(View v) {
        mSubGroupPanel = v.findViewById(R.id.social_stream_subgroup_panel);
        mStreamOutputPanel = v.findViewById(R.id.social_stream_output_panel);
        mSubGroupEditPanel = mStreamOutputPanel.findViewById(R.id.social_stream_subgroup_edit_panel);
        mStreamListPanel = mStreamOutputPanel.findViewById(R.id.social_stream_list_panel);

        setupTabs(v);
        setupPeopleLikeDialog();
        setupStreamListPanel();
        // The sub-group adapter must exist before the post dialog below is built, since that
        // dialog reads the adapter's selected sub-group id.
        setupStreamSubGroupPanel();

        // The profile user id is parsed as an int for the post dialog and as a long for the
        // comment dialog. A value that is not numeric throws NumberFormatException and ends
        // construction here.
        String userId = new VibeVSmartProfile(mContext).getUserID();
        // The group id starts at 0. showNewPostDialog and showEditPostDialog set the chosen
        // course's id before each show.
        mPostDialog = new NewPostDialog(mContext, mOptionListener,
                Integer.parseInt(userId),
                0,
                mSubGroupAdapter.getSelectedSubGroup().getId(),
                mBadWords);
        // The comment dialog gets an empty list when no bad words were passed. The post dialog
        // above gets mBadWords as it is.
        mCommentDialog = new CommentDialog(mContext, Long.parseLong(userId),
                mBadWords != null ? mBadWords : new ArrayList<BadWord>(),
                mOptionListener,
                commentLikeListener);

        mPostMessageBtn = v.findViewById(R.id.social_stream_new_post);
        mPostMessageBtn.setVisibility(View.VISIBLE);
        mPostMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPostDialog();
            }
        });

        // The dialog starts with an empty student list. The add-members button gives it the
        // current mAllMembers each time it opens.
        mMemberDialog = new AddMemberDialog(mContext, this, new ArrayList<SubGroupMember>());
    }

    private void setupTabs(View v) {
        mTabsParent = v.findViewById(R.id.social_stream_tabs_parent);
        mTabsParent.setFocusable(true);
        mTabsParent.setFocusableInTouchMode(true);
        // Asking focus for the tab row puts the first focus on it rather than on another focusable
        // view, such as the sub-group name field.
        mTabsParent.requestFocus();
    }

    private void setupStreamListPanel() {
        mTextNoData = mStreamListPanel.findViewById(R.id.social_stream_text_view);
        mTextNoData.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mTextNoData.setVisibility(View.GONE);

        mAdapter = new StreamAdapter(mContext, mStreamItems, mOptionListener,
                true, false, new ArrayList<Emotion>());

        mListView = mStreamListPanel.findViewById(R.id.social_stream_list_view);
        mListView.setOnRefreshListener(onListPulled);
        mListView.setAdapter(mAdapter);

        tvSubjectName = mStreamOutputPanel.findViewById(R.id.social_stream_subject_name_label_text);
        tvSubjectName.setText("");
        mSubGroupHeader = mStreamOutputPanel.findViewById(R.id.social_stream_group_name_etxt);
        mSubGroupHeader.setText("");
        mSubGroupEditBtn = mStreamOutputPanel.findViewById(R.id.social_stream_group_edit_btn);
        // Students never see the edit button. updateSubGroupHeader also hides it while the first
        // sub-group in the list is selected.
        mSubGroupEditBtn.setVisibility(isStudent ? View.GONE : View.VISIBLE);
        mSubGroupEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before showSubGroupPane runs, because that method reads it to
                // choose between edit and add behaviour.
                isSubGroupEdit = true;
                hideFeeds();
                showSubGroupPane();
            }
        });

        ImageView mAddMemberBtn = mStreamOutputPanel.findViewById(R.id.social_stream_add_members_btn);
        mAddMemberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens until groups are loaded. The dialog gets the current mAllMembers
                // so its checkmarks match the editor's isMember flags.
                if (mGroups != null) {
                    mMemberDialog.setAllMembers(mAllMembers);
                    mMemberDialog.toggleDialog();
                }
            }
        });

        TextView mSubGroupCancelBtn = mSubGroupEditPanel.findViewById(R.id.social_stream_subgroup_cancel);
        mSubGroupCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel puts the feed back and restores the selected sub-group's name over
                // whatever was typed. updateSubGroupHeader runs before the header is disabled, so
                // it can also show the edit button again. The member flags in mAllMembers are left
                // as they are.
                showFeeds();
                updateSubGroupHeader();
                hideSubGroupPane();
            }
        });
        TextView mSubGroupSaveBtn = mSubGroupEditPanel.findViewById(R.id.social_stream_subgroup_save);
        mSubGroupSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name of only spaces counts as empty and shows the
                // toast. With no groups loaded nothing happens. Save does not close the panel.
                String name = mSubGroupHeader.getText().toString().trim();
                if (!name.isEmpty()) {
                    if (mGroups != null && mGroups.size() > 0) {
                        if (isSubGroupEdit) {
                            // Example: A is old and still a member, B is old but removed, C is new
                            // and a member. Then getMembersIDs gives A and C, getDeletedMemberIDs
                            // and getDeletedMembers give B, and getNewMembers gives C.
                            mOptionListener.onUpdateGroup(new SubGroup(
                                    mSubGroupAdapter.getSelectedSubGroup().getId(),
                                    getChosenGroup().getGroup_id(),
                                    userID, name, getMembersIDs(),
                                    getDeletedMemberIDs(),
                                    getNewMembers(), getDeletedMembers()));
                        } else {
                            // A new sub-group is sent with id 0 and only the ids of the students
                            // whose isMember flag is set.
                            mOptionListener.onSaveGroup(new SubGroup(0,
                                    getChosenGroup().getGroup_id(),
                                    userID, name, getMembersIDs()));
                        }
                    }
                } else {
                    Toast.makeText(mContext, "Cannot save group with empty name!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts empty. updateSubGroupMembers later fills it with the students whose isMember flag
        // is set.
        ArrayList<SubGroupMember> items = new ArrayList<>();
        mSubGroupMemberAdapter = new SubGroupMemberAdapter(this, items);
        RecyclerView.LayoutManager memberLayout = new LinearLayoutManager(mContext);
        mSubGroupMemberList = mSubGroupEditPanel.findViewById(R.id.social_stream_members_list);
        mSubGroupMemberList.setLayoutManager(memberLayout);
        mSubGroupMemberList.setAdapter(mSubGroupMemberAdapter);
    }

    /**
     * Makes the header editable and gives it a bordered background. In edit mode it fills in the
     * selected sub-group's name and asks the listener for that sub-group's members. In add mode it
     * shows an empty member list.
     */
    public void showSubGroupPane() {
        mSubGroupEditPanel.setVisibility(View.VISIBLE);
        mSubGroupHeader.setEnabled(true);
        mSubGroupHeader.setText(isSubGroupEdit ? mSubGroupAdapter.getSelectedSubGroup().getName() : "");
        mSubGroupHeader.setBackground(mContext.getResources().getDrawable(R.drawable.bg_rounded_white_with_border));
        mSubGroupEditBtn.setVisibility(View.GONE);
        if (isSubGroupEdit) {
            mOptionListener.onLoadGroupMembersList(mSubGroupAdapter.getSelectedSubGroup().getId());
        } else {
            mSubGroupMembers = new ArrayList<>();
            mSubGroupMemberAdapter.setItems(mSubGroupMembers);
        }
    }

    /**
     * Undoes the edit styling of showSubGroupPane. It does not change the edit button's
     * visibility; the cancel handler calls updateSubGroupHeader first for that.
     */
    public void hideSubGroupPane() {
        mSubGroupEditPanel.setVisibility(View.GONE);
        mSubGroupHeader.setEnabled(false);
        mSubGroupHeader.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_no_border));
    }

    /**
     * The adapter starts with group id 0 and no items. setGroups and refreshList(int, int) later
     * give it the real group id, and setSubGroups gives it the items.
     */
    private void setupStreamSubGroupPanel() {
        ArrayList<SubGroup> items = new ArrayList<>();
        mSubGroupAdapter = new SubGroupListAdapter(mOptionListener, 0, items, isStudent);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mSubGroupList = mSubGroupPanel.findViewById(R.id.stream_group_list);
        mSubGroupList.setLayoutManager(layoutManager);
        mSubGroupList.setAdapter(mSubGroupAdapter);

        ImageView addBtn = mSubGroupPanel.findViewById(R.id.social_stream_add_subgroup_btn);
        addBtn.setVisibility(isStudent ? View.GONE : View.VISIBLE);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every student's flags means a new sub-group starts with no members, and
                // no one counts as removed on save.
                isSubGroupEdit = false;
                resetAllMembers();
                hideFeeds();
                showSubGroupPane();
            }
        });
    }

    /**
     * The editor takes the feed's place, so the post button and the post list are hidden and shown
     * together.
     */
    public void hideFeeds() {
        mPostMessageBtn.setVisibility(View.GONE);
        mStreamListPanel.setVisibility(View.GONE);
    }

    public void showFeeds() {
        mPostMessageBtn.setVisibility(View.VISIBLE);
        mStreamListPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The likes dialog has no buttons and a two-column grid as its body. showPeopleLikeDialog and
     * updateMessageLikes only change the adapter's items, so the dialog is built just once.
     */
    private void setupPeopleLikeDialog() {
        mPeopleLikeAdapter = new PeopleLikeAdapter(mContext, new ArrayList<Like>());
        mPeopleLikeDialog = new VibeDialog(mContext);
        mPeopleLikeDialog.hideButtons();
        mPeopleLikeDialog.setCancelable(true);
        mPeopleLikeDialog.setTitleText(mContext.getString(R.string.label_people_who_likes));

        GridView grid = new GridView(mContext);
        grid.setNumColumns(2);
        grid.setPadding(5, 5, 5, 5);
        grid.setVerticalSpacing(23);
        grid.setHorizontalSpacing(7);
        grid.setAdapter(mPeopleLikeAdapter);

        mPeopleLikeDialog.setBody(grid);
    }

    /**
     * Rebuilds the tab row from scratch, one button per group in mGroups order. A group's
     * isSelected flag picks the top-border style. The width of 230 is in raw pixels, while the
     * height and padding are converted from 40dp and 10dp.
     */
    private void updateTabs() {

        if (mTabsParent != null) {
            mTabsParent.removeAllViews();
        }

        int counter = 0;
        for (final UserGroup g : mGroups) {
            Button b = new Button(mContext);
            if (g.isSelected()) {
                b.setBackground(
                        ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.border_top, null));
                b.setTextColor(mContext.getResources().getColor(R.color.mac_blue2));
            } else {
                b.setBackgroundColor(mContext.getResources().getColor(R.color.grey100));
                b.setTextColor(mContext.getResources().getColor(R.color.mac_blue2));
            }

            b.setTextSize(15);
            b.setSingleLine(true);
            b.setEllipsize(TextUtils.TruncateAt.END);
            b.setText(g.getName() + " - " + g.getSection());
            int dp = VibeGUIUtility.getPXfromDP(mContext, 40);
            int padding = VibeGUIUtility.getPXfromDP(mContext, 10);
            b.setPadding(padding, padding, padding, padding);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(230, dp);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, 0, 0, 0);
            b.setLayoutParams(params);
            b.setTypeface(VibeFont.getBoldTypeFace(mContext));
            // The tag is the group's position in mGroups. Because the row was emptied first, it
            // also equals the button's child index, which refreshList(int, int) relies on in
            // getChildAt.
            b.setTag(counter);
            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the tab's position back from the tag instead of capturing counter,
                    // because counter keeps changing after this listener is created.
                    tabIndex = (int) v.getTag();
                    Log.d(TAG, "-- g_id: " + mGroups.get(tabIndex).getId());
                    tvSubjectName.setText(g.getName() + " - " + g.getSection());
                    // Switching tabs clears the sub-groups and posts and asks for the new course's
                    // sub-groups. The posts reload once the sub-groups arrive.
                    resetStreams();
                }
            });

            Log.d("TEST", "--> adding: " + g.getName());
            mTabsParent.addView(b);
            counter++;
        }
    }

    /**
     * For each emotion whose local image file is missing, the icon is downloaded into the emotions
     * directory as its name plus ".png". Its character pattern is then registered with the local
     * path either way. A null or empty list does nothing.
     */
    private void setupEmotionTab() {
        if (mEmotions != null && mEmotions.size() > 0) {
            for (Emotion e : mEmotions) {

                File file = new File(e.getImageURL());

                if (!file.exists()) {
                    Log.d(TAG, "-- downloading: " + e.getIcon_url());
                    VibeDownloader.downloadAndWriteFile(e.getIcon_url(),
                            e.getName() + ".png", VibeConstants.VSMART_EMOTIONS_DIRECTORY);
                }

                mEmoticonHelper.addPattern(e.getChars(), e.getImageURL());
            }
        } // END IF
    }

    /**
     * The currently selected tabIndex is kept, so it must be a valid index into the new list. An
     * empty or null list clears the subject label and shows the no-data text without rebuilding
     * the tabs.
     */
    public void setGroups(ArrayList<UserGroup> groups) {
        this.mGroups = groups;
        if (mGroups != null && mGroups.size() > 0) {
            mSubGroupAdapter.setGroupId(mGroups.get(tabIndex).getGroup_id());
            tvSubjectName.setText(mGroups.get(tabIndex).getName() + " - " + mGroups.get(tabIndex).getSection());
            mTextNoData.setVisibility(View.GONE);
            updateTabs();
        } else {
            tvSubjectName.setText("");
            mTextNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the emoticon patterns with the helper first, then gives the same list to the post
     * dialog.
     */
    public void setEmotions(ArrayList<Emotion> emotions) {
        mEmotions = emotions;
        setupEmotionTab();
        mPostDialog.setEmotions(emotions);
    }

    public void setStickers(ArrayList<Stickers> stickers) {
        mStickers = stickers;
        mPostDialog.setStickers(stickers);
    }

    /**
     * Replaces the list reference and toggles only the no-data text. Unlike refreshStreamAdapter,
     * it does not change the list view's visibility.
     */
    public void setStreamItems(ArrayList<StreamItem> items) {
        this.mStreamItems = items;
        mAdapter.setStreamItems(mStreamItems);
        if (mStreamItems != null && mStreamItems.size() > 0) {
            mTextNoData.setVisibility(View.GONE);
        } else {
            mTextNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the posts for the current tab and selected sub-group. mGroups must be non-empty.
     */
    public void refreshList() {
        mOptionListener.onLoadStreamItems(mGroups.get(tabIndex).getGroup_id(),
                mSubGroupAdapter.getSelectedSubGroup().getId());
    }

    /**
     * When groups or sub-groups are missing, the tab buttons are removed and nothing is loaded.
     * Otherwise it restyles the tabs, selects the sub-group at subGroupIndex, puts its name in the
     * header and requests that tab's posts. Example: if prevTabIndex is 0 and tabIndex is 2,
     * button 0 turns grey, button 2 gets the top border, and prevTabIndex becomes 2.
     */
    public void refreshList(int tabIndex, int subGroupIndex) {
        if (mGroups == null || mGroups.size() <= 0
                || mSubGroups == null || mSubGroups.size() <= 0) {
            mTabsParent.removeAllViews();
        } else {
            Button prev = (Button) mTabsParent.getChildAt(prevTabIndex);
            prev.setBackgroundColor(mContext.getResources().getColor(R.color.grey100));
            prev.setTextColor(mContext.getResources().getColor(R.color.mac_blue2));

            this.tabIndex = tabIndex;
            mSubGroupAdapter.setGroupId(mGroups.get(this.tabIndex).getGroup_id());
            mSubGroupAdapter.setSelectedSubGroup(subGroupIndex);

            Button curr = (Button) mTabsParent.getChildAt(this.tabIndex);
            curr.setBackground(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.border_top, null));
            curr.setTextColor(mContext.getResources().getColor(R.color.mac_blue2));

            prevTabIndex = this.tabIndex;
            if (mSubGroups.size() > 0) {
                mSubGroupHeader.setText(mSubGroups.get(subGroupIndex).getName());
            } else {
                mSubGroupHeader.setText("");
            }

            mOptionListener.onLoadStreamItems(mGroups.get(this.tabIndex).getGroup_id(),
                    mSubGroupAdapter.getSelectedSubGroup().getId());
        }
    }

    /**
     * Applies the change only when the sub-group's user id is this user's.
     */
    public void updateSubGroupMembersRemoved(SubGroup subGroup) {
        if (subGroup.getUserId() == userID) {
            updateSubGroup(subGroup);
        }
    }

    /**
     * Merges by id. An id not in mSubGroups is appended. A known id is removed when it is marked
     * deleted, and replaced otherwise. mSubGroups must already be set.
     */
    public void updateSubGroup(SubGroup subGroup) {
        int index = -1;
        for (int i = 0; i < mSubGroups.size(); i++) {
            if (subGroup.getId() == mSubGroups.get(i).getId()) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            mSubGroups.add(subGroup);
            mSubGroupAdapter.setItems(mSubGroups);
        } else {
            if (subGroup.isDeleted()) {
                mSubGroups.remove(index);
            } else {
                mSubGroups.set(index, subGroup);
            }
            mSubGroupAdapter.setItems(mSubGroups);
        }
    }

    /**
     * Removes the sub-group with the matching id, if there is one. The adapter is given the list
     * again either way.
     */
    public void deleteSubGroup(SubGroup subGroup) {
        int index = -1;
        for (int i = 0; i < mSubGroups.size(); i++) {
            if (subGroup.getId() == mSubGroups.get(i).getId()) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            mSubGroups.remove(index);
        }

        mSubGroupAdapter.setItems(mSubGroups);
    }

    /**
     * Shows the selected sub-group's name. While index 0 is selected the edit button is hidden for
     * everyone; at other positions it is shown only to non-students.
     */
    public void updateSubGroupHeader() {
        mSubGroupHeader.setText(mSubGroupAdapter.getSelectedSubGroup().getName());
        int index = mSubGroupAdapter.getSelectedIndex();
        if (index == 0) {
            mSubGroupEditBtn.setVisibility(View.GONE);
        } else {
            mSubGroupEditBtn.setVisibility(isStudent ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Removes the RecyclerView's child views directly, without changing the adapter's data.
     */
    public void clearSubGroupButtons() {
        if (mSubGroupList != null && mSubGroupList.getChildCount() > 0) {
            mSubGroupList.removeAllViews();
        }
    }

    /**
     * The dialog gets the current course and sub-group ids, is reset, and opens in new-post mode
     * (false). With no courses a toast appears instead.
     */
    public void showNewPostDialog() {

        if (mGroups != null && mGroups.size() > 0) {

            mPostDialog.setGroupId(mGroups.get(tabIndex).getGroup_id());
            mPostDialog.setSubGroupId(mSubGroupAdapter.getSelectedSubGroup().getId());
            mPostDialog.reset();
            mPostDialog.showDialog(false);
        } else {
            ToastHandler.ShowToast(mContext, mContext.getString(R.string.error_no_course_avail_to_user));
        }

    }

    private void setupData() {
        mEmoticonHelper = new EmoticonHelper(mContext);
    }

    /**
     * Returns null when no groups are loaded, so callers that dereference it must check mGroups
     * first, as the save handler does.
     */
    public UserGroup getChosenGroup() {
        UserGroup group = null;
        if (mGroups != null && mGroups.size() > 0) {
            group = mGroups.get(tabIndex);
        }

        return group;
    }

    public SubGroup getSelectedSubGroup() {
        return mSubGroupAdapter.getSelectedSubGroup();
    }

    /**
     * Stops the pull-to-refresh spinner. The owner calls this after a reload finishes.
     */
    public void onRefreshView() {
        mListView.onRefreshComplete();
    }

    public void updateOnlineStatuses(ArrayList<OnlineStatus> statuses) {
        mAdapter.setupOnlineUsers(statuses);
    }

    public ArrayList<StreamItem> getStreamItems() {
        return mStreamItems;
    }

    public StreamAdapter getStreamAdapter() {
        return mAdapter;
    }

    /**
     * Gives the current list to the adapter again and redraws. A null or empty list hides the list
     * view and shows the no-data text.
     */
    public void refreshStreamAdapter() {
        mAdapter.setStreamItems(mStreamItems);
        mAdapter.notifyDataSetChanged();
        if (mStreamItems != null && mStreamItems.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mTextNoData.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mTextNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Merges one post into mStreamItems by id, then redraws. Any exception is caught and logged,
     * so a failing update leaves the list as it was when the failure happened.
     */
    public void updateStreamList(final StreamItem item) {
        try {
            // This check only logs. Posts from other groups are merged the same way.
            if (item.getGroupId() == getChosenGroup().getGroup_id()) {
                Log.d(TAG, "----->>>>> Update Stream List");
            }

            if (mStreamItems != null) {

                int updateStreamItemIndex = -1;
                for (int i = 0; i < mStreamItems.size(); i++) {
                    if (mStreamItems.get(i).getId() == item.getId()) {
                        updateStreamItemIndex = i;
                        break;
                    }
                }

                if (updateStreamItemIndex != -1) {

                    Log.d(TAG, "----->>>>> Stream Item exists");

                    // Removing a post closes the comment dialog if it is open for that post and
                    // tells the user why.
                    if (item.isDeleted()) {

                        if (mCommentDialog.isShowing() && mCommentDialog.getMsgId() == item.getId()) {
                            mCommentDialog.dismiss();
                            VibeGUIUtility.showToast(mContext, mContext.getString(R.string.unable_to_add_comment_post_deleted));
                        }

                        mStreamItems.remove(updateStreamItemIndex);
                    } else {
                        // The stored object is changed in place, field by field, so its own
                        // comments and likes survive the update.
                        final StreamItem msg = mStreamItems.get(mStreamItems.indexOf(item));

                        msg.setMessage(item.getMessage());
                        msg.setTitle(item.getTitle());
                        msg.setDateModified(item.getDateModified());
                        msg.setEmoticonId(item.getEmoticonId());
                        msg.setCurrentDate(item.getCurrentDate());

                        msg.setIconText(item.getIconText());
                        msg.setIconUrl(item.getIconUrl());


                        getStreamAdapter().notifyDataSetChanged();
                    }

                } else {
                    // A post that is not in the list yet gets empty comment and like lists. It
                    // goes to the top only when it is not marked deleted.
                    Log.d(TAG, "----->>>>> Stream Item does not exist");
                    item.setComments(new ArrayList<Comment>());
                    item.setPostLikes(new ArrayList<Like>());
                    if (!item.isDeleted()) {
                        mStreamItems.add(0, item);
                    }
                }
            } else {

                // With no list yet, a new one is made. A deleted post leaves it empty.
                mStreamItems = new ArrayList<>();

                if (!item.isDeleted()) {
                    mStreamItems.add(item);
                }

            }

            refreshStreamAdapter();
            Log.d(TAG, "----->>>>> NEW MSG: " + item.getMessage());
        } catch (Exception e) {
            Log.d("SocialStreamUIHandler", "Add Socket Item to Messages Error");
            e.printStackTrace();
        }
    }

    /**
     * Merges one comment into the post's own comment list by id, then redraws. If the comment
     * dialog shows this post, it gets the updated list too.
     */
    public void updateStreamComments(StreamItem item, Comment comment) {

        int cIndex = -1;
        for (int i = 0; i < item.getComments().size(); i++) {
            if (comment.getId() == item.getComments().get(i).getId()) {
                cIndex = i;
                break;
            }
        }

        if (cIndex != -1) {
            Log.d(TAG, "----->>>>> Comment exists: " + comment.getComment());

            // A known comment is removed when marked deleted, and replaced otherwise.
            if (comment.isDeleted()) {
                item.getComments().remove(cIndex);
            } else {
                item.getComments().set(cIndex, comment);
            }

            if (mCommentDialog.isShowing() && mCommentDialog.getMsgId() == item.getId()) {
                mCommentDialog.setComments(item.getComments());
            }
        } else {
            Log.d(TAG, "----->>>>> Comment does not exist: " + comment.getComment());

            // A deleted comment that is not in the list is ignored, but the open dialog is still
            // refreshed.
            if (!comment.isDeleted()) {
                item.getComments().add(comment);
            }

            // Only a newly added comment also calls showNewComment.
            if (mCommentDialog.isShowing() && mCommentDialog.getMsgId() == item.getId()) {
                mCommentDialog.setComments(item.getComments());
                mCommentDialog.showNewComment();
            }
        }

        refreshStreamAdapter();

    }

    /**
     * Handles a post from the socket only when it belongs to the selected sub-group, or when the
     * selected sub-group's id is -1. mContext must be an Activity, since it is cast so the merge
     * runs on the UI thread.
     */
    public void updateStreamItemsBySocket(final StreamSocket item) {

        if (mSubGroupAdapter != null
                && (mSubGroupAdapter.getSelectedSubGroup().getId() == item.getSubGroupId()
                || mSubGroupAdapter.getSelectedSubGroup().getId() == -1)) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    // Comment, like and related lists are passed as null. updateStreamList gives
                    // empty lists to posts that are new; for posts already in the list it copies
                    // only the message fields.
                    StreamItem streamItem = new StreamItem(item.getId(),
                            item.getUserId(),
                            item.getGroupId(),
                            item.getEmoticonId(),
                            0,
                            item.getTitle(),
                            item.getMessage(),
                            item.getAvatar(),
                            "",
                            item.getFirstName(),
                            item.getLastName(),
                            item.getDateCreated(),
                            item.getDateModified(),
                            mFormat.format(new Date()),
                            item.getIconUrl(),
                            item.getIconText(),
                            false,
                            item.isDeleted(),
                            false,
                            null,
                            null,
                            null);

                    streamItem.setSocketItem(item);

                    Log.d(TAG, "----->>>>> SOCKET ITEM MSG TYPE: " + item.getMsgType());

                    updateStreamList(streamItem);

                }

            });
        } // END IF

    }

    /**
     * Turns a socket comment into a Comment and merges it into its parent post. The parent is
     * found by parentId.
     */
    public void updateCommentsBySocket(final StreamSocket item) {

        if (mSubGroupAdapter != null) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    // Example: with sub-group 7 selected and parent post 42 not loaded, it
                    // returns. With id -1 selected it goes on, but the loop below finds no post
                    // 42, so nothing changes.
                    if ((mStreamItems == null || !streamItemsContains(item.getParentId()))
                            && mSubGroupAdapter.getSelectedSubGroup().getId() != -1) {
                        return;
                    }

                    if (mStreamItems == null) {
                        mStreamItems = new ArrayList<>();
                    }

                    StreamItem streamItemModel = new StreamItem();
                    streamItemModel.setId(item.getParentId());

                    for (int j = 0; j < mStreamItems.size(); j++) {
                        StreamItem streamItemSample = mStreamItems.get(j);

                        if (streamItemSample.getId() == item.getParentId()) {
                            StreamItem targetItem = mStreamItems.get(j);
                            Comment comment = new Comment(item.getId(),
                                    item.getUserId(),
                                    item.getParentId(),
                                    item.getMessage(),
                                    item.getDateCreated(),
                                    item.getDateModified(),
                                    "",
                                    item.getAvatar(),
                                    item.getFirstName(),
                                    item.getLastName(),
                                    mFormat.format(new Date()),
                                    new ArrayList<Like>(),
                                    item.isDeleted(),
                                    false);

                            // The loop does not stop at the first match, so every post whose id
                            // equals parentId gets the comment.
                            updateStreamComments(targetItem, comment);
                        }
                    } // END FOR

                }

            });
        } // END IF

    }

    /**
     * Adds or removes a post like that came from the socket. It then hands the list to
     * setStreamItems, and refreshes the likes dialog if it is showing.
     */
    public void updateMessageLikes(final StreamSocket item) {
        if (mSubGroupAdapter != null) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    // Same gate as the comment handler: the parent post must be loaded, unless the
                    // selected sub-group's id is -1.
                    if ((mStreamItems == null || !streamItemsContains(item.getParentId()))
                            && mSubGroupAdapter.getSelectedSubGroup().getId() != -1) {
                        return;
                    }

                    try {

                        if (mStreamItems == null) {
                            mStreamItems = new ArrayList<>();
                        }

                        StreamItem streamItemModel = new StreamItem();
                        streamItemModel.setId(item.getParentId());

                        // Finds the post through indexOf on an object that has only its id set, so
                        // the lookup depends on StreamItem equality. When it returns -1, get(-1)
                        // throws an IndexOutOfBoundsException; the catch below takes it and the
                        // like is dropped.
                        final int targetThreadIndex = mStreamItems.indexOf(streamItemModel);

                        Like like = new Like(item.getId(),
                                item.getUserId(),
                                item.getParentId(),
                                "",
                                item.getDateCreated(),
                                item.getDateModified(),
                                "",
                                item.getAvatar(), item.getFirstName(), item.getLastName(), false, item.isDeleted());

                        // A deleted like removes the entries with the same id. Any other like is
                        // appended, with no check for duplicates.
                        if (like.isDeleted()) {

                            for (int i = 0; i < mStreamItems.get(targetThreadIndex).getPostLikes().size(); i++) {

                                if (mStreamItems.get(targetThreadIndex).getPostLikes().get(i).getId() == like.getId()) {
                                    mStreamItems.get(targetThreadIndex).getPostLikes().remove(i);
                                }

                            }
                        } else {
                            mStreamItems.get(targetThreadIndex).getPostLikes().add(like);
                        }

                        setStreamItems(mStreamItems);

                        // The open likes dialog is switched to this post's likes.
                        if (mPeopleLikeDialog != null && mPeopleLikeDialog.isShowing()) {
                            mPeopleLikeAdapter.setLikeItems(mStreamItems.get(targetThreadIndex).getPostLikes());
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
            });

        } // END IF

    }

    /**
     * Linear search by post id. Callers check that mStreamItems is not null first.
     */
    private boolean streamItemsContains(long id) {

        boolean isFound = false;

        for (StreamItem i : mStreamItems) {

            if (i.getId() == id) {
                isFound = true;
                break;
            }

        }

        return isFound;
    }

    /**
     * Searches every post's comments for the id. The break leaves only the inner loop; the outer
     * loop keeps going, but isFound stays true.
     */
    private boolean streamItemsCommentsContains(long id) {

        boolean isFound = false;

        for (StreamItem i : mStreamItems) {

            for (Comment j : i.getComments()) {

                if (j.getId() == id) {
                    isFound = true;
                    break;
                }

            }

        }

        return isFound;
    }

    /**
     * Adds or removes a like on a comment, found across all posts by comment id. Only the comment
     * dialog is refreshed, and only when it shows the post that owns the comment. The post list is
     * not redrawn.
     */
    public void updateCommentLikes(final StreamSocket item) {

        Log.d(TAG, "updateCommentLikes item.getParentId() : " + item.getParentId());
        if (mSubGroupAdapter != null) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if ((mStreamItems == null || !streamItemsCommentsContains(item.getParentId()))
                            && mSubGroupAdapter.getSelectedSubGroup().getId() != -1) {
                        return;
                    }
                    if (mStreamItems == null) {
                        mStreamItems = new ArrayList<>();
                    }

                    Comment comments = new Comment();
                    comments.setId(item.getParentId());

                    for (StreamItem i : mStreamItems) {

                        ArrayList<Comment> commentsList = i.getComments();

                        // contains and indexOf find the comment through Comment equality, using an
                        // object that has only its id set.
                        if (commentsList.contains(comments)) {

                            ArrayList<Like> commentLikes = commentsList.get(commentsList.indexOf(comments)).getCommentLikes();

                            for (Like like : commentLikes) {

                                // A matching like that is not marked deleted ends the handler. A
                                // deleted one is removed, and the loop stops at once, which keeps
                                // the enhanced for loop from iterating after a removal.
                                if (like.getId() == item.getId()) {

                                    // a like that is already present needs no further handling
                                    if (!item.isDeleted()) {
                                        return;
                                    }

                                    commentLikes.remove(like);
                                    break;
                                }

                            }

                            // After a removal, item.isDeleted() is true, so nothing is added back.
                            if (!item.isDeleted()) {
                                commentLikes.add(new Like(item.getId(),
                                        item.getUserId(),
                                        item.getParentId(),
                                        "no usertype",
                                        item.getDateCreated(),
                                        item.getDateModified(),
                                        "no username",
                                        item.getAvatar(),
                                        item.getFirstName(),
                                        item.getLastName(),
                                        false,
                                        false));
                            }

                            if (mCommentDialog.getMsgId() == i.getId() && mCommentDialog.isShowing()) {
                                mCommentDialog.setComments(commentsList);
                            }

                        }

                    }

                }

            });

        } // END IF

    }

    /**
     * Asks before deleting a post. Yes closes the dialog and passes the post to the listener. This
     * method does not remove it from mStreamItems.
     */
    public void showDeleteDialog(final StreamItem item) {
        final VibeDialog dialog = new VibeDialog(mContext);

        dialog.setTitleText(mContext.getString(R.string.title_warning));
        dialog.setMessageText("Are you sure you want to delete this post?");
        dialog.setPositiveBtn("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mOptionListener.onDeleteItem(item);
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
     * Sticker posts are ignored. For other posts, the dialog gets the course id, the emotion list
     * and the emoticon helper, and then opens in edit mode (true). mGroups must be non-empty.
     */
    public void showEditPostDialog(StreamItem item) {
        if (!item.isSticker()) {
            mPostDialog.setGroupId(mGroups.get(tabIndex).getGroup_id());
            mPostDialog.reset();
            mPostDialog.setEmotions(mEmotions);
            mPostDialog.setStreamItem(item, mEmoticonHelper);
            mPostDialog.showDialog(true);
        }
    }

    /**
     * The dialog gets the post's own comment list and the post's id. The socket handlers compare
     * getMsgId with that id to decide whether to refresh the dialog.
     */
    public void showCommentDialog(StreamItem item) {
        mCommentDialog.setComments(item.getComments(), item.getId());
        mCommentDialog.showDialog();
    }

    /**
     * The dialog cannot be dismissed, so the user must choose. Yes sends the comment id to the
     * listener before closing.
     */
    public void showDeleteDialog(final long commentId) {
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setCancelable(false);
        dialog.setTitleText(mContext.getString(R.string.title_warning));
        dialog.setMessageText(mContext.getString(R.string.msg_delete_comment));
        dialog.setPositiveBtn(mContext.getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionListener.onDeleteComment(commentId);
                dialog.dismiss();
            }
        });
        dialog.setNegativeBtn(mContext.getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The items are replaced even when the dialog is already open, and show() is called only when
     * it is not.
     */
    public void showPeopleLikeDialog(ArrayList<Like> likes) {
        mPeopleLikeAdapter.setLikeItems(likes);
        if (!mPeopleLikeDialog.isShowing()) {
            mPeopleLikeDialog.show();
        }
    }

    /**
     * Gives the same list to both dialogs as it is.
     */
    public void setBadWords(ArrayList<BadWord> badWords) {
        mBadWords = badWords;
        mPostDialog.setBadWords(mBadWords);
        mCommentDialog.setBadWords(mBadWords);
    }

    /**
     * A non-empty list selects its first sub-group, which also loads that sub-group's posts, and
     * then updates the header. An empty or null list only updates the adapter.
     */
    public void setSubGroups(ArrayList<SubGroup> subgroups) {
        mSubGroups = subgroups;
        mSubGroupAdapter.setItems(mSubGroups);
        if (subgroups != null && subgroups.size() > 0) {
            refreshList(tabIndex, 0);
            updateSubGroupHeader();
        }
    }

    /**
     * Same as above, but the caller picks the sub-group index, which must be within the list.
     */
    public void setSubGroups(ArrayList<SubGroup> subgroups, int currIndex) {
        mSubGroups = subgroups;
        mSubGroupAdapter.setItems(mSubGroups);
        if (subgroups != null && subgroups.size() > 0) {
            refreshList(tabIndex, currIndex);
            updateSubGroupHeader();
        }

    }

    /**
     * Clears the sub-groups and posts in place, so the list objects the adapters hold are emptied
     * too. It then selects position 0 and asks for the current tab's sub-groups. mGroups must be
     * non-empty.
     */
    public void resetStreams() {
        if (mSubGroups != null) {
            mSubGroupList.removeAllViews();
            mSubGroups.clear();
            mSubGroupHeader.setText("");
            mSubGroupAdapter.setItems(mSubGroups);
            mSubGroupAdapter.setSelectedSubGroup(0);
            mSubGroupAdapter.updatePreviousIndex();
        }

        if (mStreamItems != null) {
            mStreamItems.clear();
            mAdapter.setStreamItems(mStreamItems);
        }

        mOptionListener.onLoadSubGroups(mGroups.get(tabIndex).getGroup_id());

    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Removing a member asks for confirmation first.
     */
    @Override
    public void onRemoveClicked(SubGroupMember student) {
        showRemoveSubGroupMemberDialog(student);
    }

    /**
     * Delete clears only the student's isMember flag and rebuilds the visible list. The student
     * stays in mAllMembers with isOldMember unchanged, so a student who was already in the
     * sub-group is reported as removed on save.
     */
    private void showRemoveSubGroupMemberDialog(final SubGroupMember student) {
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText("Remove Student");
        dialog.setMessageText("You are about to remove " + student.getFirstName() + " "
                + student.getLastName() + ".");
        dialog.setNegativeBtn("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setPositiveBtn("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeIsMemberById(student.getId());
                updateSubGroupMembers();
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Clears the flag on every entry with this id; the loop does not stop at the first match.
     */
    private void removeIsMemberById(int id) {
        for (SubGroupMember s : mAllMembers) {
            if (s.getId() == id) {
                s.setMember(false);
            }
        }
    }

    /**
     * An id is recorded only if it was a member before editing, and only once.
     */
    private void addToDeletedMemberIDs(int memberID) {
        if (existingMemberIDs.contains(memberID)) {
            if (!deletedMemberIDs.contains(memberID)) {
                deletedMemberIDs.add(memberID);
            }
        }

        Log.d(TAG, "addToDeletedMemberIDs() existingMemberIDs: " + existingMemberIDs.toString());
        Log.d(TAG, "addToDeletedMemberIDs() deletedMemberIDs: " + deletedMemberIDs.toString());
    }

    /**
     * Example: a student whose flags are isOldMember false and isMember true is new. One with both
     * flags true is an existing member and is not included.
     */
    private ArrayList<SubGroupMember> getNewMembers() {
        ArrayList<SubGroupMember> newMembers = new ArrayList<>();

        // members that are part of the group now but were not before editing
        for (SubGroupMember m : mAllMembers) {
            if (!m.isOldMember() && m.isMember()) {
                newMembers.add(m);
            }
        }

        Log.d(TAG, "getNewMembers() size: " + newMembers.size());
        return newMembers;
    }

    /**
     * Current members, whether old or new. These ids are sent both for new and for updated
     * sub-groups.
     */
    private ArrayList<Integer> getMembersIDs() {
        ArrayList<Integer> memberIDs = new ArrayList<>();

        // all members that are part of the group
        for (SubGroupMember m : mAllMembers) {
            if (m.isMember()) {
                memberIDs.add(m.getId());
            }
        }

        Log.d(TAG, "getMembersIDs() size: " + memberIDs.size());
        return memberIDs;
    }

    /**
     * Uses the same filter as getDeletedMembers, so the ids and the member objects come out in the
     * same order.
     */
    private ArrayList<Integer> getDeletedMemberIDs() {
        // all members that are members of a group before editing the subgroup
        // but not in the list after
        ArrayList<Integer> deletedIDs = new ArrayList<>();
        for (SubGroupMember m : mAllMembers) {
            if (m.isOldMember() && !m.isMember()) {
                deletedIDs.add(m.getId());
            }
        }

        Log.d(TAG, "getDeletedMemberIDs() size: " + deletedIDs.size());
        return deletedIDs;
    }

    private ArrayList<SubGroupMember> getDeletedMembers() {
        // all members that are members of a group before editing the subgroup
        // but not in the list after
        ArrayList<SubGroupMember> deletedMembers = new ArrayList<>();
        for (SubGroupMember m : mAllMembers) {
            if (m.isOldMember() && !m.isMember()) {
                deletedMembers.add(m);
            }
        }

        Log.d(TAG, "getDeletedMembers() size: " + deletedMembers.size());
        return deletedMembers;
    }

    /**
     * Clears both flags on every student. The add button uses this so a new sub-group starts
     * empty, and setSubGroupOldMembers uses it before marking the loaded members.
     */
    private void resetAllMembers() {
        for (SubGroupMember m : mAllMembers) {
            m.setOldMember(false);
            m.setMember(false);
        }
    }

    /**
     * Done and cancel both take the dialog's list as the new full student list. After cancel its
     * flags are back to those it had when the dialog opened.
     */
    @Override
    public void onDoneClicked(ArrayList<SubGroupMember> members) {
        mAllMembers = members;
        // Rebuilds the visible member list from the new list's isMember flags.
        updateSubGroupMembers();
    }

    @Override
    public void onCancelClicked(ArrayList<SubGroupMember> members) {
        mAllMembers = members;
        updateSubGroupMembers();
    }

    /**
     * Marks every student whose id appears in oldMembers as both old and current, then shows them.
     * Example: oldMembers holds ids 3 and 8 and mAllMembers holds 3, 5 and 8, so 3 and 8 are
     * flagged and 5 is not. An id in oldMembers that is not in mAllMembers is ignored.
     */
    public void setSubGroupOldMembers(ArrayList<SubGroupMember> oldMembers) {
        resetAllMembers();

        ArrayList<Integer> ids = new ArrayList<>();
        for (SubGroupMember m : oldMembers) {
            ids.add(m.getId());
        }

        for (SubGroupMember m : mAllMembers) {
            if (ids.contains(m.getId())) {
                m.setOldMember(true);
                m.setMember(true);
            }
        }

        updateSubGroupMembers();
    }

    private void updateSubGroupMembers() {
        ArrayList<SubGroupMember> members = new ArrayList<>();
        for (SubGroupMember s : mAllMembers) {
            if (s.isMember()) {
                members.add(s);
            }
        }

        mSubGroupMemberAdapter.setItems(members);
    }

    /**
     * Only stores the list. The visible member list is built from mAllMembers instead.
     */
    public void setSubGroupMembers(ArrayList<SubGroupMember> collection) {
        mSubGroupMembers = collection;
    }

    /**
     * Replaces the pool that the editor's flags are read from and written to.
     */
    public void setAllStudents(ArrayList<SubGroupMember> items) {
        mAllMembers = items;
    }

    private ArrayList<SubGroupMember> getAllStudents() {
        return mAllMembers;
    }

    /**
     * The long group id is cast to int to fit the Notif field.
     */
    public void insertNotifToDb(final StreamSocket item) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Each socket item adds one row, marked not deleted. A sub-group's count is the
                // number of rows with its group and sub-group ids.
                Notif notif = new Notif();
                notif.setGroupID((int) item.getGroupId());
                notif.setSubgroupID(item.getSubGroupId());
                notif.setDeleted(false);

                db.insertData(notif);
            }
        });
    }

    /**
     * Reads all notification rows on the UI thread and gives each sub-group its count.
     */
    public void updateSubGroupNotif() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ArrayList<Notif> notifs = db.getNotifs();
                addNotifCountToSubGroup(notifs);
                Log.d(TAG, "updateSubGroupNotif notifs size: " + notifs.size());
            }
        });
    }

    /**
     * Example: rows (group 5, sub-group 2), (5, 2) and (5, 3) give sub-group 2 of group 5 a count
     * of 2. A sub-group with no rows gets 0, so an old count is cleared. mSubGroups must be set.
     */
    private void addNotifCountToSubGroup(ArrayList<Notif> notifs) {
        for (SubGroup s : mSubGroups) {
            int count = 0;
            for (Notif n : notifs) {
                if (n.getGroupID() == s.getGroupId() && n.getSubgroupID() == s.getId()) {
                    count++;
                }
            }

            s.setNotifCount(count);
        }

        mSubGroupAdapter.setItems(mSubGroups);
    }

    /**
     * Deletes the rows for this group and sub-group pair. The counts change only at the next
     * updateSubGroupNotif.
     */
    public void removeNotifData(int gID, int sgID) {
        db.deleteData(gID, sgID);
    }

    /**
     * findViewHolderForAdapterPosition finds only a row that is currently laid out, so the lookup
     * is posted to run after the layout that the scroll requests. performClick then runs the row's
     * own selection handling.
     */
    public void showLastSubgroupItem() {
        // scroll
        mSubGroupList.scrollToPosition(mSubGroupAdapter.getItemCount() - 1);
        // The adapter's selection is also set directly, so the last row is selected even if the
        // posted lookup finds no laid-out row.
        mSubGroupAdapter.setSelectedSubGroup(mSubGroupAdapter.getItemCount() - 1);

        // select the item
        mSubGroupList.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = mSubGroupList.findViewHolderForAdapterPosition(
                        mSubGroupAdapter.getItemCount() - 1);
                // The holder is null when the row is not laid out yet. No click happens then, and
                // only the direct selection above takes effect.
                if (holder != null) {
                    View lastItemView = holder.itemView;
                    lastItemView.performClick();
                }
            }
        });
    }
}
