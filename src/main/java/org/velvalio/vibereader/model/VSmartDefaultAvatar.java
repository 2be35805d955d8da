/*
 * Holds one server avatar choice, with its URL and a selected flag kept apart from the server
 * fields.
 */
package org.velvalio.vibereader.model;

import java.util.Date;

/**
 * One of the avatars offered by the server to pick as profile picture.
 */
public class VSmartDefaultAvatar {

    private int id;
    private String name;
    private String avatar_url;
    private boolean is_deleted;
    private Date date_created;
    private Date date_modified;
    private boolean downloadImage;
    /**
     * selected is not a constructor argument, so every new avatar starts unselected until
     * setSelected is called.
     */
    private boolean selected;

    public VSmartDefaultAvatar(int id, String name, String avatar_url, boolean is_deleted,
                               Date date_created, Date date_modified, boolean downloadImage) {
        this.id = id;
        this.name = name;
        this.avatar_url = avatar_url;
        this.is_deleted = is_deleted;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.downloadImage = downloadImage;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
