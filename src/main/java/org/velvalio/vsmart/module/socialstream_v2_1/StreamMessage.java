package org.velvalio.vsmart.module.socialstream_v2_1;

/**
 * A post (or an edit of one) to send to the stream. isMessage goes out as 1 for a text post and 0
 * for a sticker. A post made without a title has an empty title, which the API leaves out of the
 * request.
 */
public class StreamMessage {
    private long userId;
    private int groupId;
    private int emoticonId;
    private String title = "";
    private String message;
    private boolean isAttached;
    private boolean isSticker;

    public StreamMessage(long userId, int groupId, int emoticonId, String message, boolean isAttached) {
        this(userId, groupId, emoticonId, message, isAttached, false);
    }

    public StreamMessage(long userId, int groupId, int emoticonId, String message, boolean isAttached,
                         boolean isSticker) {
        this.userId = userId;
        this.groupId = groupId;
        this.emoticonId = emoticonId;
        this.message = message;
        this.isAttached = isAttached;
        this.isSticker = isSticker;
    }

    public long getUser_id() {
        return userId;
    }

    public int getGroup_id() {
        return groupId;
    }

    public int getEmoticon_id() {
        return emoticonId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAttached() {
        return isAttached;
    }

    public int getIsMessage() {
        return isSticker ? 0 : 1;
    }
}
