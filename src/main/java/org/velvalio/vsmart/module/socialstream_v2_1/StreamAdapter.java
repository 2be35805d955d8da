/*
 * Supplies StreamItemView rows to the stream list. Each row gets its StreamItem plus the
 * OnlineStatus whose uid matches the item's user id, or null when none matches. The constructor
 * sorts the given list in place by descending id; lists passed later to setStreamItems keep
 * whatever order they arrive in. setupOnlineUsers replaces the whole status list.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StreamAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<StreamItem> mStreamItems = new ArrayList<>();
    private ArrayList<OnlineStatus> mOnlineStatuses = new ArrayList<>();
    private ArrayList<Emotion> mEmotions = new ArrayList<>();
    private boolean isShowMenu = false;
    private boolean isAnnouncement = false;
    private IStreamOptionsListener mOptionListener;

    public StreamAdapter(Context context, ArrayList<StreamItem> items, IStreamOptionsListener optionListener,
                         boolean isShowMenu, boolean isAnnouncement, ArrayList<Emotion> mEmotionList){
        mContext = context;
        mOptionListener = optionListener;
        mStreamItems = items;
        this.isShowMenu = isShowMenu;
        this.isAnnouncement = isAnnouncement;
        this.mEmotions = mEmotionList;

        // The comparator never returns 0, so equal ids compare as 1. Example with ids 5 and 9:
        // compare(5, 9) gives 1, so 9 is placed before 5. The caller's list object is reordered.
        Collections.sort(mStreamItems, new Comparator<StreamItem>() {
                    @Override
                    public int compare(StreamItem lhs, StreamItem rhs) {
                        return (lhs.getId() > rhs.getId() ? -1:1);
                    }
        });
    }

    @Override
    public int getCount() {

        // A null list shows as empty instead of throwing.
        if(mStreamItems!=null){
            return mStreamItems.size();
        }

        return 0;
    }

    @Override
    public StreamItem getItem(int i) {
        return mStreamItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mStreamItems.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is reused and assumed to be a StreamItemView; a new one is created only
        // when none is passed in.
        StreamItemView itemView = (StreamItemView) view;
        if(itemView==null){
            itemView = new StreamItemView(mContext, mOptionListener, isAnnouncement);
        }


        // Any exception while binding is printed, and the row is still returned, possibly showing
        // a recycled item's content.
        try{
            StreamItem item = mStreamItems.get(i);


            OnlineStatus status = getOnlineStatus(item.getUserId());

            itemView.setStreamItem(item, status);




        }catch(Exception e){
            e.printStackTrace();
        }

        return itemView;
    }


    /**
     * Linear scan that returns the first status with a matching uid, or null when the list is null
     * or nothing matches.
     */
    private OnlineStatus getOnlineStatus(long currUId){

        if(mOnlineStatuses!=null){
            for(OnlineStatus status:mOnlineStatuses){
                Log.d("TEST3", "--- uid|statUID: " + currUId+"|"+status.getUid());
                if(status.getUid()==currUId){
                    return status;
                }
            }

        }

        return null;
    }


    public void setupOnlineUsers(ArrayList<OnlineStatus> statuses){
        // Only stores the list and does not redraw, so rows pick up the statuses when they are
        // next bound.
        mOnlineStatuses  = statuses;
    }

    public void setStreamItems(ArrayList<StreamItem> items){
        // Stores the caller's list without sorting it, then redraws.
        mStreamItems = items;
        this.notifyDataSetChanged();
    }


}
