/*
 * Drives a social stream screen: a pull-to-refresh list fed by a StreamAdapter, a strip of tab
 * buttons built from the user's groups, and the dialogs for new posts, comments, deletes and
 * likes. The selected tab index picks which group's items are requested through
 * IStreamOptionsListener.onLoadStreamItems, and the caller pushes results back with setStreamItems
 * or refreshStreamAdapter. Socket messages for posts and comments are merged into the shared
 * mStreamItems list on the UI thread before the list is redrawn. setGroups must run before tab
 * clicks, new posts or edits can act on a group, while setEmotions, setStickers and setBadWords
 * forward their data to the dialogs built in the constructor.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class SocialStreamUIHandler {

    private Context mContext;
    private PullToRefreshListView mListView;
    private StreamAdapter mAdapter;
    /**
     * The same reference is held by the adapter until setStreamItems swaps both. Socket merges
     * add, replace and remove entries in this list in place.
     */
    private ArrayList<StreamItem> mStreamItems;
    private ArrayList<UserGroup> mGroups;
    private ArrayList<BadWord> mBadWords;
    private ArrayList<Emotion> mEmotions;
    private ArrayList<Stickers> mStickers;

    private IStreamOptionsListener mOptionListener;
    private NewPostDialog mPostDialog;
    private CommentDialog mCommentDialog;
    private PeopleLikeAdapter mPeopleLikeAdapter;
    private VibeDialog mPeopleLikeDialog;

    private TextView mTextNoData;
    private EmoticonHelper mEmoticonHelper;

    private LinearLayout mTabsParent;

    private boolean hasBadWord = false;


    /**
     * Selected tab, used both as an index into mGroups and as a child index into mTabsParent. It
     * starts at 0, the first group, and only refreshList(int) changes it.
     */
    private int tabIndex = 0;

    /**
     * parent must hold the stream views looked up in setupViews. The profile's user ID must parse
     * as an int, or construction throws NumberFormatException.
     */
    public SocialStreamUIHandler(Context context, View parent,
                                 ArrayList<StreamItem> streamItems,
                                 ArrayList<BadWord> mBadWordslist,
                                 IStreamOptionsListener optionListener){

        mContext = context;
        mStreamItems = streamItems;
        mOptionListener = optionListener;
        setupData();
        setupViews(parent);
    }

    private void setupData(){
        mEmoticonHelper = new EmoticonHelper(mContext);
    }

    private void setupViews(View parent){

        mTextNoData = (TextView) parent.findViewById(R.id.social_stream_text_view);
        mTextNoData.setTypeface(VibeFont.getBoldTypeFace(mContext));
        // Stays hidden until setGroups or a stream update finds nothing to show.
        mTextNoData.setVisibility(View.GONE);

        mTabsParent = (LinearLayout) parent.findViewById(R.id.social_stream_tabs_parent);

        mTabsParent.setFocusable(true);
        mTabsParent.setFocusableInTouchMode(true);
        mTabsParent.requestFocus();
        Button newPostBtn = (Button) parent.findViewById(R.id.social_stream_new_post);

        newPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        newPostBtn.setVisibility(View.VISIBLE);
        // A view keeps a single click listener, so this one replaces the listener set just above,
        // and a tap opens the new-post dialog.
        newPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPostDialog();
            }
        });

        // Built with the item menu shown, not in announcement mode, and with an empty emotion
        // list. StreamAdapter's constructor sorts mStreamItems in place, highest id first.
        mAdapter = new StreamAdapter(mContext, mStreamItems,
                                    mOptionListener, true, false, new ArrayList<Emotion>());

        mListView = (PullToRefreshListView) parent.findViewById(R.id.social_stream_list_view);

        mListView.setOnRefreshListener(onListPulled);
        mListView.setAdapter(mAdapter);

        setupPeopleLikeDialog();


        // The same ID string is parsed as an int for the post dialog and as a long for the comment
        // dialog, so it must be numeric and fit in an int.
        String chosenUID = new VibeVSmartProfile(mContext).getUserID();


        // The bad-word list reaches both dialogs later through setBadWords.
        mPostDialog = new NewPostDialog(mContext, mOptionListener, Integer.parseInt(chosenUID), 0, mBadWords);

        mCommentDialog = new CommentDialog(mContext, Long.parseLong(chosenUID), new ArrayList<BadWord>(), mOptionListener);

    }

    /**
     * The dialog and its grid are built once. showPeopleLikeDialog only swaps the adapter's data,
     * so each later call reuses this dialog.
     */
    private void setupPeopleLikeDialog(){

        mPeopleLikeAdapter = new PeopleLikeAdapter(mContext, new ArrayList<Like>());

        mPeopleLikeDialog = new VibeDialog(mContext);
        mPeopleLikeDialog.hideButtons();
        mPeopleLikeDialog.setCancelable(true);
        mPeopleLikeDialog.setTitleText(mContext.getString(R.string.label_people_who_likes));

        GridView peopleGrid = new GridView(mContext);
        // These padding and spacing values are raw pixels and are not converted from dp.
        peopleGrid.setNumColumns(2);
        peopleGrid.setPadding(5,5,5,5);
        peopleGrid.setVerticalSpacing(23);
        peopleGrid.setHorizontalSpacing(7);

        peopleGrid.setAdapter(mPeopleLikeAdapter);

        mPeopleLikeDialog.setBody(peopleGrid);


    }

    /**
     * Rebuilds one button per group, in mGroups order, so child i of mTabsParent always belongs to
     * mGroups.get(i); refreshList(int) relies on this. Colours come from group.isSelected() only
     * while the buttons are built, and clicks recolour them after that.
     */
    private void setupTabs(){

        if(mTabsParent!=null){
            mTabsParent.removeAllViews();
        }
        int count = 0;
        for(final UserGroup group:mGroups){
            Button btn = new Button(mContext);
            if(group.isSelected()){
                btn.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue4));
                btn.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }else{
                btn.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue2));
                btn.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }

            btn.setSingleLine(true);
            btn.setEllipsize(TextUtils.TruncateAt.END);


            // For example, a group named "Math" with section "A" is labelled "Math - A". Long
            // labels are cut with an ellipsis because the line is single and the width is fixed.
            String name = group.getName() + " - " + group.getSection();

            btn.setText(name);
            // Height of 40dp and padding of 10dp are converted to pixels, while the width passed
            // to the layout params is a fixed 200 pixels.
            int height = VibeGUIUtility.getPXfromDP(mContext,40);
            int padding = VibeGUIUtility.getPXfromDP(mContext,10);

            btn.setPadding(padding,padding,padding,padding);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, height);

            params.gravity = Gravity.CENTER;
            // Only a right margin is set, which spaces each tab from the next one.
            params.setMargins(0,0,padding,0);

            btn.setLayoutParams(params);
            btn.setTypeface(VibeFont.getBoldTypeFace(mContext));
            // The tag stores the tab's position so the shared click handler can map a button back
            // to its group index.
            btn.setTag(count);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();

                    Log.d("TEST", "-- g_id: " + mGroups.get(tabIndex).getId());

                    // Recolours the old and new tabs and loads the tapped group's items.
                    refreshList(position);
                }
            });


            Log.d("TEST", "--> adding: " + group.getName());

            mTabsParent.addView(btn);

            count++;
        }
    }

    /**
     * For each emotion whose local image file is missing, starts a download of its icon into the
     * emotions directory under name + ".png". It then registers the emotion's characters with the
     * emoticon helper against getImageURL(). A null or empty list does nothing.
     */
    private void setupEmotionTab(){

        if(mEmotions!=null &&mEmotions.size()>0){

            for(Emotion emotion:mEmotions){

                File emotionFile = new File(emotion.getImageURL());

                if(!emotionFile.exists()){
                        Log.d("TEST", "-- downloading: " + emotion.getIcon_url());

                        VibeDownloader.downloadAndWriteFile(emotion.getIcon_url(),
                                emotion.getName() + ".png",
                                VibeConstants.VSMART_EMOTIONS_DIRECTORY);
                }

                // The pattern is registered whether or not the file existed before this loop.
                mEmoticonHelper.addPattern(emotion.getChars(), emotion.getImageURL());

            }
        }
    }

    /**
     * A non-empty list rebuilds the tabs. A null or empty list only shows the no-data text and
     * leaves any existing tab buttons in place.
     */
    public void setGroups(ArrayList<UserGroup> groups){

        mGroups = groups;

        if(mGroups!=null && mGroups.size()>0){
            mTextNoData.setVisibility(View.GONE);
            setupTabs();
        }else{
            mTextNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setupEmotionTab runs first so the helper's patterns are registered before the post dialog
     * gets the list. A null list skips the setup and is still passed to the dialog.
     */
    public void setEmotions(ArrayList<Emotion> emotions){
        mEmotions = emotions;

        setupEmotionTab();

        mPostDialog.setEmotions(mEmotions);
    }

    /**
     * The list is only stored and forwarded to the post dialog.
     */
    public void setStickers(ArrayList<Stickers> stickers){
        mStickers = stickers;


        mPostDialog.setStickers(mStickers);
    }

    /**
     * Hands the new list to the adapter, which notifies its views. Unlike refreshStreamAdapter,
     * this does not hide the list view.
     */
    public void setStreamItems(ArrayList<StreamItem> streamItems){

        mStreamItems = streamItems;
        // The adapter's setStreamItems also calls notifyDataSetChanged, so the list redraws here.
        mAdapter.setStreamItems(mStreamItems);

        if(mStreamItems!=null && mStreamItems.size()>0){
            mListView.setVisibility(View.VISIBLE);
            mTextNoData.setVisibility(View.GONE);
        }else{
            mTextNoData.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With null or empty groups nothing is loaded and the refresh indicator is stopped.
     */
    public void refreshList(){

        // A tabIndex past the end of a shorter group list also takes the else branch, which only
        // stops the refresh indicator.
        if(mGroups!=null && tabIndex < mGroups.size()){
            mOptionListener.onLoadStreamItems(mGroups.get(tabIndex).getGroup_id());
        }else{
            mListView.onRefreshComplete();
        }

    }

    /**
     * Example: with tab 0 selected, tapping tab 2 turns button 0 unselected blue, button 2
     * selected blue, sets tabIndex to 2, and requests group 2's items. Both getChildAt calls
     * assume the buttons built by setupTabs still match mGroups. With no groups, the tab strip is
     * cleared instead.
     */
    public void refreshList(int position){

        if(mGroups!=null && mGroups.size()>0){
            Button prevButton = (Button) mTabsParent.getChildAt(tabIndex);
            prevButton.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue2));
            prevButton.setTextColor(mContext.getResources().getColor(R.color.color_white));

            tabIndex = position;
            Button selectedButton = (Button) mTabsParent.getChildAt(tabIndex);
            selectedButton.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue4));
            selectedButton.setTextColor(mContext.getResources().getColor(R.color.color_white));


            mOptionListener.onLoadStreamItems(mGroups.get(tabIndex).getGroup_id());

        }else{
            mTabsParent.removeAllViews();
        }
    }

    /**
     * New posts always go to the group under the selected tab. Without groups, the user gets an
     * error toast and no dialog opens.
     */
    public void showNewPostDialog(){

        if(mGroups!=null && mGroups.size()>0){
            mPostDialog.setGroupId(mGroups.get(tabIndex).getGroup_id());
            mPostDialog.reset();

            mPostDialog.showDialog();
        }else{
            ToastHandler.ShowToast(mContext, mContext.getString(R.string.error_no_course_avail_to_user));
        }


    }

    /**
     * Returns null when no groups are set. addSocketItemToMessages dereferences the result inside
     * a try, so a null here makes it drop the socket item.
     */
    public UserGroup getChosenGroup(){
        if(mGroups!=null && mGroups.size()>0){
            return mGroups.get(tabIndex);
        }else{
            return null;
        }
    }



    /**
     * A pull gesture only re-requests the selected group's items. The spinner keeps running until
     * onRefreshView is called or refreshList finds no group to load.
     */
    private PullToRefreshBase.OnRefreshListener <ListView> onListPulled =
            new PullToRefreshBase.OnRefreshListener <ListView> () {

                @Override
                public void onRefresh(PullToRefreshBase <ListView> refreshView) {

                    refreshList();

                }
            };

    /**
     * For callers to stop the pull-to-refresh indicator once loading has finished.
     */
    public void onRefreshView(){

        mListView.onRefreshComplete();

    }

    /**
     * Full English month name, two-digit day, four-digit year. Both uses run inside UI-thread
     * runnables, which matters because SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);

    /**
     * The statuses are only stored in the adapter. The refreshList call then re-requests the
     * selected group's items, and online marks show once rows are bound again.
     */
    public void updateOnlineStatuses(ArrayList<OnlineStatus> onlineStats){
        mAdapter.setupOnlineUsers(onlineStats);

        refreshList();
    }

    public ArrayList<StreamItem> getStreamItems(){
        return mStreamItems;
    }

    public StreamAdapter getStreamAdapter(){
        return mAdapter;
    }

    /**
     * Unlike setStreamItems, this hides the list view when there are no items, so only the no-data
     * text shows.
     */
    public void refreshStreamAdapter(){
        mAdapter.setStreamItems(mStreamItems);
        mAdapter.notifyDataSetChanged();


        if(mStreamItems!=null && mStreamItems.size()>0){
            mListView.setVisibility(View.VISIBLE);
            mTextNoData.setVisibility(View.GONE);
        }else{
            mListView.setVisibility(View.GONE);
            mTextNoData.setVisibility(View.VISIBLE);
        }


    }


    /**
     * mContext must be an Activity, or the cast throws. The socket item becomes a StreamItem
     * stamped with today's date and is merged only when it belongs to the selected group. Matches
     * use StreamItem.equals through contains and indexOf: a new post goes to the top, a known post
     * is replaced in place or removed when flagged deleted, and the list is then redrawn.
     */
    public void addSocketItemToMessages(final StreamSocket item) {

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                   // Covers a null chosen group and any failure during the merge. The error is
                   // logged and the socket item is dropped.
                   try{
                       if (item.getGroupId() == getChosenGroup().getGroup_id()) {

                           StreamItem messageItem = new StreamItem(item.getId(),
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

                           // Keeps the raw socket payload on the rebuilt item.
                           messageItem.setSocketItem(item);

                           if(!mStreamItems.contains(messageItem)){
                               Log.d("TEST", "----->>>>> DO NOT EXIST!!!!");
                               if(messageItem.isDeleted()){
                                   int index = mStreamItems.indexOf(messageItem);
                                   mStreamItems.remove(index);
                               }else{
                                   // Index 0 puts the new post on top, matching the adapter's
                                   // initial sort by descending id.
                                   mStreamItems.add(0, messageItem);
                               }


                           }else{
                               Log.d("TEST", "----->>>>> EXIST!!!!");
                               Log.d("TEST", "----->>>>> MSG TYPE: "+item.getMsgType());

                               if(messageItem.isDeleted()){

                                   int index = mStreamItems.indexOf(messageItem);
                                   mStreamItems.remove(index);
                               }else{
                                   // The rebuilt item replaces the old one at the same position,
                                   // so list order is kept.
                                   int index = mStreamItems.indexOf(messageItem);

                                   mStreamItems.set(index,messageItem);
                               }

                           }

                           // If a delete emptied the list, this hides the list view and shows the
                           // no-data text.
                           refreshStreamAdapter();

                           Log.d("TEST","----->>>>> NEW mSG: " + messageItem.getMessage());
                       }


                   }catch(Exception e){
                       Log.d("TEST","Add Socket Item to Messages Error");
                       e.printStackTrace();
                   }

            }

        });

    }

    /**
     * Finds the parent post by id, then merges the comment into that post's comment list, adding,
     * removing or editing it. A comment whose parent is not in mStreamItems is ignored. The
     * comment dialog is refreshed only when it is open for that same parent.
     */
    public void addSocketItemToComments(final StreamSocket item) {

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // lookup key for the post the comment belongs to
                StreamItem tmpItem = new StreamItem();
                tmpItem.setId(item.getParentId());
                int parentIndex = mStreamItems.indexOf(tmpItem);
                if (parentIndex < 0) {
                    return;
                }
                StreamItem parentItem = mStreamItems.get(parentIndex);

                Comment regComment = new Comment(item.getId(), item.getUserId(),
                                                item.getParentId(), item.getMessage(),
                                                item.getDateCreated(), item.getDateModified(),
                                                "",item.getAvatar(),
                                                item.getFirstName(), item.getLastName(),
                                                mFormat.format(new Date()),
                                                new ArrayList<Like>(), item.isDeleted(),
                                                false);


                // Matching relies on Comment.equals through contains and indexOf.
                if (!parentItem.getComments().contains(regComment)) {
                    if(regComment.isDeleted()){
                        int index = parentItem.getComments().indexOf(regComment);
                        if (index >= 0) {
                            parentItem.getComments().remove(index);
                        }
                    }else{
                        // New comments are appended at the end, while new posts go on top.
                        parentItem.getComments().add(regComment);
                    }

                    if(mCommentDialog.isShowing()){
                        // getMsgId holds the post id given in showCommentDialog, so only the
                        // dialog for this comment's parent is updated.
                        if(mCommentDialog.getMsgId()==item.getParentId()){
                            mCommentDialog.setComments(parentItem.getComments());
                        }
                    }


                }else{

                    if(regComment.isDeleted()){

                        int index = parentItem.getComments().indexOf(regComment);
                        parentItem.getComments().remove(index);
                    }else{
                        int index = parentItem.getComments().indexOf(regComment);
                        // The existing Comment object is edited in place, so its position and its
                        // other fields, such as its likes, are kept. Only the text, the modified
                        // date and the current date change.
                        Comment comment = parentItem.getComments().get(index);
                        comment.setComment(regComment.getComment());
                        comment.setDateModified(regComment.getDateModified());
                        comment.setCurrentDate(mFormat.format(new Date()));
                    }


                }


            }

        });



    }

    /**
     * The post is only deleted through the listener after "Yes". The dialog is dismissed first,
     * and "No" just closes it.
     */
    public void showDeleteDialog(final StreamItem item){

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

    public void showEditPostDialog(StreamItem item){
        // Sticker posts are not editable, so the call does nothing for them.
        if(!item.isSticker()){
            // Reuses the single post dialog. The group id is set and the dialog reset before the
            // emotions and the item are loaded, and the emoticon helper is passed along with the
            // item.
            mPostDialog.setGroupId(mGroups.get(tabIndex).getGroup_id());
            mPostDialog.reset();

            mPostDialog.setEmotions(mEmotions);

            mPostDialog.setStreamItem(item, mEmoticonHelper);

            mPostDialog.showDialog();
        }
    }

    public void showCommentDialog(StreamItem item){
        // The post's id is what addSocketItemToComments later compares against getMsgId.
        mCommentDialog.setComments(item.getComments(),item.getId());
        mCommentDialog.showDialog();
    }

    public void showDeleteDialog(final long comment_id){
        final VibeDialog dialog = new VibeDialog(mContext);
        // Not cancelable, so the user must answer "Yes" or "No". "Yes" calls the listener before
        // dismissing.
        dialog.setCancelable(false);
        dialog.setTitleText(mContext.getString(R.string.title_warning));
        dialog.setMessageText(mContext.getString(R.string.msg_delete_comment));
        dialog.setPositiveBtn(mContext.getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOptionListener.onDeleteComment(comment_id);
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

    public void showPeopleLikeDialog(ArrayList<Like> likes){
        mPeopleLikeAdapter.setLikeItems(likes);

        // A repeat call while the dialog is open only updates the grid's data.
        if(!mPeopleLikeDialog.isShowing()){
            mPeopleLikeDialog.show();
        }
    }

    /**
     * The same list object is handed to both the post and the comment dialog.
     */
    public void setBadWords(ArrayList<BadWord> badwords){
        mBadWords = badwords;

        mPostDialog.setBadWords(mBadWords);

        mCommentDialog.setBadWords(mBadWords);
    }


}
