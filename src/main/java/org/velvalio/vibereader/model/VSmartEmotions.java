package org.velvalio.vibereader.model;

import java.util.Date;

/**
 * A feeling a post can carry: chars is the text pattern shown as its icon, icon_text the feeling's
 * word. file_path is where its icon is kept on the device.
 */
public class VSmartEmotions {

    private int id;
    private String name;
    private String chars;
    private String icon_url;
    private String icon_text;
    private boolean is_deleted;
    private Date date_created;
    private Date date_modified;
    private String file_path;

    public VSmartEmotions(int id, String name, String chars, String icon_url, String icon_text,
                          boolean is_deleted, Date date_created, Date date_modified, String file_path) {
        this.id = id;
        this.name = name;
        this.chars = chars;
        this.icon_url = icon_url;
        this.icon_text = icon_text;
        this.is_deleted = is_deleted;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.file_path = file_path;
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
        return icon_url;
    }

    public String getIcon_text() {
        return icon_text;
    }

    public String getFilePath() {
        return file_path;
    }
}
