/*
 * Callback contract through which the stream screens hand user actions to one implementer that
 * does the work. The actions are loading, posting, starring, editing and deleting items and
 * comments, plus managing subgroups and their members. CommentsAdapter calls
 * onShowDeleteCommentDialog and onEditComment.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import java.util.ArrayList;

public interface IStreamOptionsListener {
    void onLoadStreamItems(int groupId, int toLoad);
    void onCreatePost(StreamMessage msgItem);
    void onStarClicked(long streamItemId, long userId, boolean remove);
    void onCommentClicked(StreamItem item);
    void onLikeLabelClicked(ArrayList<Like> likes);
    void onDeleteItem(StreamItem item);
    void onEditItem(long itemId, StreamMessage streamItem);
    void onEditComment(long commentId, String comment);
    void onShowDeleteDialog(StreamItem item);
    void onDeleteComment(long commentId);
    void onCommentPost(Comment comment);
    void removeNotif(int itemId, int toStudentId);
    void onItemEditClicked(StreamItem streamItem);
    void onAddToNoteClick(StreamItem streamItem);
    void onLoadSubGroups(int groupId);
    void onLoadAllStudents(int schoolId);
    void onSaveGroup(SubGroup subGroup);
    void onURLPreview(StreamItem streamItem);
    /**
     * CommentsAdapter calls this from an owned comment's delete button and passes only the comment
     * id.
     */
    void onShowDeleteCommentDialog(long commentId);
    void onLoadGroupMembersList(int groupId);
    void onUpdateGroup(SubGroup subGroup);
    void onSubGroupRemoveClicked(SubGroup subGroup);
}
