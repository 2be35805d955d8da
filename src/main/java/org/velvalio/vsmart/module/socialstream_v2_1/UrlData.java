/*
 * Holds one link preview belonging to a post, fixed at construction with no setters. contentId
 * ties it to its post, and messageType lets a reader tell the parser's placeholder from a real
 * preview. Only the fields a preview row shows have readers.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

/**
 * A link preview of a post (contentId). messageType is "message" for the placeholder entry the
 * parser adds when a post has no url_data.
 */
public class UrlData {
    /**
     * The post's id; it takes no part in any comparison here, since this class does not override
     * equals.
     */
    private long contentId;
    private String uuid;
    private String text;
    private String image;
    private String thumbImg;
    private String title;
    private String canonicalUrl;
    private String url;
    private String description;
    private boolean isVideo;
    private boolean isImage;
    private String messageType;

    public UrlData(long contentId, String uuid, String text, String image, String thumbImg, String title,
                   String canonicalUrl, String url, String description, boolean isVideo, boolean isImage,
                   String messageType) {
        this.contentId = contentId;
        this.uuid = uuid;
        this.text = text;
        this.image = image;
        this.thumbImg = thumbImg;
        this.title = title;
        this.canonicalUrl = canonicalUrl;
        this.url = url;
        this.description = description;
        this.isVideo = isVideo;
        this.isImage = isImage;
        this.messageType = messageType;
    }

    public String getText() {
        return text;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returned as stored; telling the placeholder from a real preview is left to the reader, who
     * compares this text.
     */
    public String getMessageType() {
        return messageType;
    }
}
