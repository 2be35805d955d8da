package org.velvalio.vsmart.module.socialstream_v2_5;

/**
 * A stream notification kept on the device: a new post in a group's subgroup, counted on the
 * subgroup's badge until seen.
 */
public class Notif {
    private int id;
    private int groupID;
    private int subgroupID;
    private boolean isDeleted;

    public Notif() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public int getSubgroupID() {
        return subgroupID;
    }

    public void setSubgroupID(int subgroupID) {
        this.subgroupID = subgroupID;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
