/*
 * Callback contract for actions on a stream item: edit, delete, add to note and comment, opening
 * the list of likes, and starring, which passes the liked state and Like entry.
 */
package org.velvalio.vsmart.module.schoolstream_v2_5;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartStreamItem;

public interface IStreamOptionsListener {
  void onItemEditClicked(VSmartStreamItem streamItem);

  void onItemDeleteClicked(VSmartStreamItem streamItem);

  void onLikeLabelClicked(ArrayList<VSmartStreamItem.Like> list);

  void onCommentClicked(VSmartStreamItem streamItemImpl);

  void onStarClicked(boolean isLiked, VSmartStreamItem streamItem, VSmartStreamItem.Like like);

  void onItemAddToNoteClicked(VSmartStreamItem streamItem);
}
