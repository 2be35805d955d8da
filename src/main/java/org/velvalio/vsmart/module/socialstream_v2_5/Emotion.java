package org.velvalio.vsmart.module.socialstream_v2_5;

import java.util.Date;

/**
 * A feeling a post can carry. chars is the text pattern shown as its icon and iconText the
 * feeling's word; iconUrl is the icon on the server and imageURL the icon's file on the device.
 */
public class Emotion {
    private int id;
    private String name;
    private String chars;
    private String iconUrl;
    private String iconText;
    private boolean isDeleted;
    private Date dateCreated;
    private Date dateModified;
    private String imageURL;

    public Emotion(int id, String name, String chars, String iconUrl, String iconText, boolean isDeleted,
                   Date dateCreated, Date dateModified, String imageURL) {
        this.id = id;
        this.name = name;
        this.chars = chars;
        this.iconUrl = iconUrl;
        this.iconText = iconText;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.imageURL = imageURL;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChars() {
        return chars;
    }

    public String getIcon_url() {
        return iconUrl;
    }

    public String getIcon_text() {
        return iconText;
    }

    public String getImageURL() {
        return imageURL;
    }
}
