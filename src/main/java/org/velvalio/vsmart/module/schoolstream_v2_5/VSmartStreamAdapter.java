/*
 * Adapts a list of stream posts to a ListView by binding each position to a VibeStreamItemView,
 * creating one only when no view is handed back for reuse. The adapter passes itself to every item
 * view as both the options listener and the item-view listener, and relays each option callback to
 * the outer listener, skipping it when that listener is null. When a star is clicked, the item
 * view records its position here through setSelectedItem. getItemView then returns the view last
 * bound at that position. setStreamItems redraws the list; new online users or emotions take
 * effect only on the next getView.
 */
package org.velvalio.vsmart.module.schoolstream_v2_5;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.velvalio.vibereader.model.VSmartEmotions;
import org.velvalio.vibereader.model.VSmartOnlineStatus;
import org.velvalio.vibereader.model.VSmartStreamItem;

public class VSmartStreamAdapter extends BaseAdapter implements IStreamOptionsListener, IStreamItemViewListener {

  private Context mContext;
  private IStreamOptionsListener mOptionListener;
  private IStreamItemViewListener mStreamItemViewListener;

  /**
   * The caller's list is held by reference, so getCount and getItem always read whatever list was
   * last passed in.
   */
  private ArrayList<VSmartStreamItem> mStreamItems = new ArrayList<VSmartStreamItem>();
  private ArrayList<VibeStreamItemView> itemViews;
  /**
   * Position-to-view map refreshed on every bind; because views are recycled, several positions
   * can map to the same view.
   */
  private HashMap<Integer, VibeStreamItemView> itemViewsByPosition = new HashMap<Integer, VibeStreamItemView>();
  private ArrayList<VSmartEmotions> mEmotions = new ArrayList<>();
  /**
   * Position of the last starred row, set through setSelectedItem by the item view's star click.
   */
  private int selectedItem = 0;
  private boolean isMenuShown= false;
  private boolean isAnnouncement = false;

  private ArrayList<VSmartOnlineStatus> mOnlineList = new ArrayList<VSmartOnlineStatus>();

  public VSmartStreamAdapter(Context mContext, ArrayList<VSmartStreamItem> mItems, IStreamOptionsListener optionListener, IStreamItemViewListener strmItemListener, boolean isMenuShown, boolean isAnnouncement, ArrayList<VSmartEmotions> emoticons){

    this.mContext = mContext;
    this.mOptionListener = optionListener;
    this.mStreamItemViewListener = strmItemListener;
    this.mStreamItems = mItems;
    this.itemViews = new ArrayList<VibeStreamItemView>();
    this.isMenuShown = isMenuShown;
    this.isAnnouncement = isAnnouncement;
    this.mEmotions = emoticons;
  }

  /**
   * Neither this setter nor setEmotionsList calls notifyDataSetChanged, so the new list reaches
   * only views bound afterwards.
   */
  public void setupOnlineUsers(ArrayList<VSmartOnlineStatus> onlineUsers) {
    this.mOnlineList = onlineUsers;
  }

  public void setEmotionsList(ArrayList<VSmartEmotions> emoticons) {
    this.mEmotions = emoticons;
  }

  public void setStreamItems(ArrayList<VSmartStreamItem> mItems)
  {
    this.mStreamItems = mItems;
    notifyDataSetChanged();
  }
  @Override
  public int getCount() {
    return mStreamItems.size();
  }

  @Override
  public VSmartStreamItem getItem(int i) {
    return mStreamItems.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The id comes from the item itself, so the placeholder row with id -99 reports -99.
    return mStreamItems.get(i).getId();
  }

  @Override
  public View getView(final int i, View view, ViewGroup viewGroup) {

    // The cast assumes this adapter produced every recycled view; the position and item passed to
    // a new view are replaced again on each bind below.
    VibeStreamItemView itemView = (VibeStreamItemView) view;
    if (itemView == null){
      itemView =  new VibeStreamItemView(mContext, this, this, i, this.isAnnouncement, mStreamItems.get(i));
    }
    // A recycled view now shows position i, so its star click reports i and getItemView finds it.
    itemView.setSelectedItemId(i);
    itemViewsByPosition.put(i, itemView);
    try {
      itemView.setupStreamItemData(mStreamItems.get(i), true, isMenuShown, this.mEmotions, mOnlineList);
      // The contains check keeps each distinct view listed once, however many positions it is
      // reused for.
      if (!itemViews.contains(itemView)) {
        itemViews.add(itemView);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return itemView;
  }

  /**
   * Each option callback below is relayed unchanged to the outer listener.
   */
  @Override
  public void onItemEditClicked(VSmartStreamItem strmItem) {
    if (mOptionListener != null){
      mOptionListener.onItemEditClicked(strmItem);
    }
  }

  @Override
  public void onItemDeleteClicked(VSmartStreamItem strmItem) {
    if (mOptionListener != null){
      mOptionListener.onItemDeleteClicked(strmItem);
    }
  }

  @Override
  public void onItemAddToNoteClicked(VSmartStreamItem strmItem) {
    if (mOptionListener != null){
      mOptionListener.onItemAddToNoteClicked(strmItem);
    }
  }

  @Override
  public void onCommentClicked(VSmartStreamItem strmItem) {
    if (mOptionListener != null){
      mOptionListener.onCommentClicked(strmItem);
    }
  }

  @Override
  public void onLikeLabelClicked(ArrayList<VSmartStreamItem.Like> likes) {
    if (mOptionListener != null){
      mOptionListener.onLikeLabelClicked(likes);
    }
  }

  @Override
  public void onStarClicked(boolean isUnstarred, VSmartStreamItem streamItem, VSmartStreamItem.Like likeItem) {
    if (mOptionListener != null){
      mOptionListener.onStarClicked(isUnstarred, streamItem, likeItem);
    }
  }

  @Override
  public void setSelectedItem(int i) {
    this.selectedItem = i;
  }

  @Override
  public VibeStreamItemView getItemView(int i) {
    return itemViewsByPosition.get(selectedItem);
  }

  @Override
  public int getSelectedItem() {
    return selectedItem;
  }
}
