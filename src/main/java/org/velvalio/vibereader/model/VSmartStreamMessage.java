package org.velvalio.vibereader.model;

/**
 * A post (or an edit of one) to send to the stream. is_message is the message type the posting
 * screen works out: 0 for a sticker, 1 for text, 2 for text holding a link. A post made without a
 * title has an empty title, which the API leaves out of the request.
 */
public class VSmartStreamMessage {

    private int user_id;
    private int group_id;
    private int emoticon_id;
    private String title = "";
    private String message;
    private boolean is_attached;
    private int is_message;
    private String username;

    public VSmartStreamMessage(int user_id, int group_id, int emoticon_id, String message,
                               boolean is_attached, int is_message) {
        this.user_id = user_id;
        this.group_id = group_id;
        this.emoticon_id = emoticon_id;
        this.message = message;
        this.is_attached = is_attached;
        this.is_message = is_message;
    }

    public VSmartStreamMessage(int user_id, int group_id, int emoticon_id, String title, String message,
                               boolean is_attached, int is_message) {
        this(user_id, group_id, emoticon_id, message, is_attached, is_message);
        this.title = title;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public int getEmoticon_id() {
        return emoticon_id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAttached() {
        return is_attached;
    }

    public int getIsMessage() {
        return is_message;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
