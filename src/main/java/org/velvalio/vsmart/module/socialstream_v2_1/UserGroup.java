package org.velvalio.vsmart.module.socialstream_v2_1;

import java.util.Date;

/**
 * A stream group the user belongs to (a section). groupId is the group whose messages are listed;
 * id is the user's membership record.
 */
public class UserGroup {
    private int id;
    private int userId;
    private int groupId;
    private String name;
    private String section;
    private Date dateCreated;
    private Date dateModified;
    private boolean isSelected;

    public UserGroup(int id, int userId, int groupId, String name, String section, Date dateCreated,
                     Date dateModified, boolean isSelected) {
        this.id = id;
        this.userId = userId;
        this.groupId = groupId;
        this.name = name;
        this.section = section;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.isSelected = isSelected;
    }

    public int getId() {
        return id;
    }

    public int getGroup_id() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getSection() {
        return section;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
