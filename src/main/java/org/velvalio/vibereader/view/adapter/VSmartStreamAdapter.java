/*
 * Turns stream items, sorted by descending id, into VibeStreamItemView rows and passes each row's
 * option callbacks on to the IStreamOptionsListener the caller supplies. The adapter also acts as
 * the rows' IStreamItemViewListener: each bind stores the view under its position in
 * itemViewsByPosition, and getItemView looks up a view by the stored selectedItem. Emotions and
 * online statuses are handed to each row when it is bound; their setters replace the lists without
 * notifying. Both constructors and setStreamItems sort the caller's list in place.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.velvalio.vibereader.model.VSmartEmotions;
import org.velvalio.vibereader.model.VSmartOnlineStatus;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.view.VibeStreamItemView;
import org.velvalio.vsmart.module.schoolstream.IStreamItemViewListener;

public class VSmartStreamAdapter extends BaseAdapter implements VibeStreamItemView.IStreamOptionsListener, IStreamItemViewListener{

    private Context mContext;
    /**
     * May be null; every relay method checks it before calling.
     */
    private IStreamOptionsListener mOptionListener;
    private ArrayList<VSmartStreamItem> mStreamItems = new ArrayList<VSmartStreamItem>();
    private ArrayList<VSmartEmotions> mEmotions = new ArrayList<>();
    private ArrayList<VSmartOnlineStatus> mOnlineList = new ArrayList<>();
    private IStreamItemViewListener mStreamItemViewListener;
    /**
     * Both flags are passed to every row: isMenuShown on each bind, and isAnnouncement when a view
     * is created.
     */
    private boolean isMenuShown = false;
    private boolean isAnnouncement = false;
    /**
     * The position a row's view was last bound to; keys itemViewsByPosition.
     */
    private int selectedItem = 0;
    /**
     * Collects each distinct view that bound without error; contains is a linear scan by identity.
     */
    private ArrayList<VibeStreamItemView> itemViews = new ArrayList<>();
    /**
     * Entries are overwritten but never removed, so an earlier position can still map to a view
     * that has since been rebound to another position.
     */
    private HashMap<Integer, VibeStreamItemView> itemViewsByPosition = new HashMap<Integer, VibeStreamItemView>();

    /**
     * Callbacks the host implements; the adapter forwards each row event to it unchanged.
     */
    public interface IStreamOptionsListener{
        public void onItemEditClicked(VSmartStreamItem streamItem);
        public void onItemDeleteClicked(VSmartStreamItem streamItem);
        public void onItemAddToNoteClicked(VSmartStreamItem streamItem);
        public void onCommentClicked(VSmartStreamItem streamItem);
        public void onLikeLabelClicked(ArrayList<VSmartStreamItem.Like> likeList);
        public void onStarClicked(boolean isLiked, final VSmartStreamItem streamItem, final VSmartStreamItem.Like like);
    }


    public VSmartStreamAdapter(Context context, ArrayList<VSmartStreamItem> streamItems, IStreamOptionsListener aOptionListener, boolean showMenu, boolean isAnnouncement, ArrayList<VSmartEmotions> emotions){
        this.mContext = context;
        this.mOptionListener = aOptionListener;
        mStreamItems = streamItems;
        isMenuShown = showMenu;
        this.isAnnouncement = isAnnouncement;
        mEmotions = emotions;

        Collections.sort(mStreamItems, new Comparator<VSmartStreamItem>() {
            @Override
            public int compare(VSmartStreamItem lhs, VSmartStreamItem rhs) {
                // Higher ids sort first; for example, ids 5, 9 and 7 become 9, 7, 5, and equal ids
                // compare as 0.
                return lhs.getId() > rhs.getId() ? -1 : (lhs.getId() < rhs.getId() ? 1 : 0);
            }
        });
    }


    public VSmartStreamAdapter(Context context, ArrayList<VSmartStreamItem> streamItems, IStreamOptionsListener aOptionListener, IStreamItemViewListener streamItemViewListener, boolean showMenu, boolean isAnnouncement, ArrayList<VSmartEmotions> emotions){
        this.mContext = context;
        this.mOptionListener = aOptionListener;
        this.mStreamItemViewListener = streamItemViewListener;
        mStreamItems = streamItems;
        isMenuShown = showMenu;
        this.isAnnouncement = isAnnouncement;
        mEmotions = emotions;

        Collections.sort(mStreamItems, new Comparator<VSmartStreamItem>() {
            @Override
            public int compare(VSmartStreamItem lhs, VSmartStreamItem rhs) {
                return lhs.getId() > rhs.getId() ? -1 : (lhs.getId() < rhs.getId() ? 1 : 0);
            }
        });
    }

    public void setupOnlineUsers(ArrayList<VSmartOnlineStatus> onlineStatuses){
        mOnlineList = onlineStatuses;
    }

    public void setEmotionsList(ArrayList<VSmartEmotions> emotions){
        mEmotions = emotions;
    }

    public void setStreamItems(ArrayList<VSmartStreamItem> streamItems) {
        // The new list is sorted in place, and no notify is called, so the caller must call
        // notifyDataSetChanged.
        mStreamItems = streamItems;
        Log.d("TESTREFRESH","***** REFRESH STREAM ITEMS ******");
        Collections.sort(mStreamItems, new Comparator<VSmartStreamItem>() {
            @Override
            public int compare(VSmartStreamItem lhs, VSmartStreamItem rhs) {
                return lhs.getId() > rhs.getId() ? -1 : (lhs.getId() < rhs.getId() ? 1 : 0);
            }
        });
    }

    @Override
    public int getCount() {
        // There is no null check, so a null stream list throws here.
        return mStreamItems.size();
    }

    @Override
    public VSmartStreamItem getItem(int position) {
        return mStreamItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mStreamItems.get(position).getId();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // The cast assumes a recycled view is a VibeStreamItemView, which holds as long as only
        // this adapter supplies the views.
        VibeStreamItemView streamItemView = (VibeStreamItemView)v;
        if (streamItemView == null){
            // The position given here is only the first one the view shows.
            streamItemView = new VibeStreamItemView(mContext, this, this,position, isAnnouncement);
        }
        // A recycled view now shows this position, so its star click reports it and getItemView
        // finds it. The item data comes from the same position below.
        streamItemView.setSelectedItemId(position);
        itemViewsByPosition.put(position, streamItemView);

        try {
            // Any exception while binding is printed and swallowed, and the view is still returned
            // with whatever it showed before.
            streamItemView.setupStreamItemData(mStreamItems.get(position), true, isMenuShown, mEmotions, mOnlineList);
            if(!itemViews.contains(streamItemView))itemViews.add(streamItemView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return streamItemView;
    }

    @Override
    public void onItemEditClicked(VSmartStreamItem streamItem) {
        // Each relay forwards the event unchanged, and does nothing when no options listener was
        // given.
        if (mOptionListener != null)
            mOptionListener.onItemEditClicked(streamItem);
    }

    @Override
    public void onItemDeleteClicked(VSmartStreamItem streamItem) {
        if (mOptionListener != null)
            mOptionListener.onItemDeleteClicked(streamItem);
    }

    @Override
    public void onItemAddToNoteClicked(VSmartStreamItem streamItem) {
        if (mOptionListener != null)
            mOptionListener.onItemAddToNoteClicked(streamItem);
    }

    @Override
    public void onCommentClicked(VSmartStreamItem streamItem) {
        if (mOptionListener != null)
            mOptionListener.onCommentClicked(streamItem);
    }

    @Override
    public void onLikeLabelClicked(ArrayList<VSmartStreamItem.Like> likeList) {
        if (mOptionListener != null)
            mOptionListener.onLikeLabelClicked(likeList);
    }

    @Override
    public void onStarClicked(boolean isEmoticom, VSmartStreamItem streamItem, VSmartStreamItem.Like like) {
        if (mOptionListener != null)
            mOptionListener.onStarClicked(isEmoticom, streamItem, like);
    }

    @Override
    public void setSelectedItem(int aPosition) {
        // Stores the position that getItemView and getSelectedItem later read.
        selectedItem = aPosition;
    }

    @Override
    public VibeStreamItemView getItemView(int aPosition) {
        // Ignores aPosition and returns the view last bound to the position in selectedItem,
        // which a row's star click stores.
        return itemViewsByPosition.get(selectedItem);
    }

    @Override
    public int getSelectedItem() {
        // Returns 0 until some row calls setSelectedItem.
        return selectedItem;
    }
}
