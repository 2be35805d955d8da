/*
 * Callbacks through which the stream's dialogs and adapters hand user actions to a host. In the
 * code shown, posting goes through onCommentPost, while comment rows call onEditComment and
 * onShowDeleteCommentDialog instead of changing data themselves.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

import java.util.ArrayList;

public interface IStreamOptionsListener {

    void onStarClicked(long feedId, long sponsorId, boolean isLiked);

    void onEditComment(long commentId, String body);

    void onCommentPost(Comment post);

    void onCommentClicked(StreamItem message);

    void onLikeLabelClicked(ArrayList<Like> likes);

    void onAddToNoteClick(StreamItem message);

    void onURLPreview(StreamItem message);

    void onDeleteComment(long commentId);

    void onShowDeleteDialog(StreamItem message);

    void onShowDeleteCommentDialog(long commentId);

    void onDeleteItem(StreamItem message);

    void onEditItem(long id, StreamMessage message);

    void onCreatePost(StreamMessage message);

    void onLoadStreamItems(int position);

    void onItemEditClicked(StreamItem message);

}
