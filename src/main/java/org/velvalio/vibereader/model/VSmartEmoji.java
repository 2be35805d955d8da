/*
 * Holds one emoji's server record, fixed at construction. Its id, name, icon URL and file path are
 * readable; the other fields stay inside.
 */
package org.velvalio.vibereader.model;

import java.util.Date;

/**
 * An emoji the stream offers. file_path is where its icon is kept on the device.
 */
public class VSmartEmoji {

    /**
     * id is an int here, unlike the long ids of stream posts.
     */
    private int id;
    private String name;
    private String chars;
    private String icon_url;
    private boolean is_deleted;
    private Date date_created;
    private Date date_modified;
    /**
     * Only the constructor sets file_path, so a new object is needed when the icon is stored
     * elsewhere.
     */
    private String file_path;

    public VSmartEmoji(int id, String name, String chars, String icon_url, boolean is_deleted,
                       Date date_created, Date date_modified, String file_path) {
        this.id = id;
        this.name = name;
        this.chars = chars;
        this.icon_url = icon_url;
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

    public String getIcon_url() {
        return icon_url;
    }

    public String getFilePath() {
        return file_path;
    }
}
