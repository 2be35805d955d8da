/*
 * Describes one column header of a grade table: the column name, plus the item, deploy and
 * activity type ids and the activity type and name the column maps to. Every field has a setter,
 * so a header built by either constructor can be filled in later.
 */
package org.velvalio.vibereader.model;

public class VSmartTGGradeHeader {

    private int itemID;
    private int deployID;
    private int activityTypeID;
    private String columnName;
    private String activityName;
    private String activityType;

    /**
     * The argument order differs from the field order: activityType is passed before activityName,
     * so swapping the last two strings stores each in the other's field.
     */
    public VSmartTGGradeHeader(int itemID, int deployID, int activityTypeID, String columnName, String activityType,
                               String activityName) {
        this.itemID = itemID;
        this.deployID = deployID;
        this.activityTypeID = activityTypeID;
        this.columnName = columnName;
        this.activityType = activityType;
        this.activityName = activityName;
    }

    /**
     * A header built from a name alone reads back 0 for all three ids and null for the activity
     * type and name until the setters fill them.
     */
    public VSmartTGGradeHeader(String columnName) {
        this.columnName = columnName;
    }

    public int getItemID() {
        return this.itemID;
    }

    public void setItemID(int itemID) {
        this.itemID = itemID;
    }

    public int getDeployID() {
        return this.deployID;
    }

    public void setDeployID(int deployID) {
        this.deployID = deployID;
    }

    public int getActivityTypeID() {
        return this.activityTypeID;
    }

    public void setActivityTypeID(int activityTypeID) {
        this.activityTypeID = activityTypeID;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getActivityType() {
        return this.activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityName() {
        return this.activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
