/*
 * Callbacks raised by CommentAdapter's edit and delete buttons and by CommentDialog's save button.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

public interface CommentInterface {
    void onItemClicked(int testId);
    void deleteCommentClicked(int testId);
    void editCommentClicked(int testId, String comment);
    void addComment(String newComment);
    void editComment(String editComment);
}
