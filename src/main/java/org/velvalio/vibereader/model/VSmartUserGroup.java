/*
 * Holds one stream-group membership. Every field is fixed by the constructor except is_selected,
 * which setSelected can flip later, so a list can show which group is picked without rebuilding
 * the object.
 */
package org.velvalio.vibereader.model;

import java.util.Date;

/**
 * A stream group the user belongs to (a section). group_id is the group whose messages are
 * listed; id is the user's membership record.
 */
public class VSmartUserGroup {

    private int id;
    private int user_id;
    private int group_id;
    private String name;
    private String section;
    private Date date_created;
    private Date date_modified;
    /**
     * is_selected is the only mutable state, and its starting value comes from the constructor.
     */
    private boolean is_selected;

    public VSmartUserGroup(int id, int user_id, int group_id, String name, String section, Date date_created,
                           Date date_modified, boolean is_selected) {
        this.id = id;
        this.user_id = user_id;
        this.group_id = group_id;
        this.name = name;
        this.section = section;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.is_selected = is_selected;
    }

    public int getId() {
        return id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public String getName() {
        return name;
    }

    public String getSection() {
        return section;
    }

    public boolean isSelected() {
        return is_selected;
    }

    /**
     * Only this object changes. If a list must have exactly one group selected, the caller has to
     * clear the previously selected group itself.
     */
    public void setSelected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
