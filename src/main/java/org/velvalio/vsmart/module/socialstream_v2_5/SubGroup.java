/*
 * Holds one sub-group of a group as a plain mutable record: its id, parent group id, owning user
 * id, name, stream items, member lists, notification count, dates and deleted flag. Each
 * constructor fills a different subset of these fields, and the rest keep Java defaults (null
 * lists and dates, 0 ids and count, false flag). Getters return the stored list objects
 * themselves, and setters and constructors store the caller's list reference without copying, so
 * changes made through either side are seen by the other.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import java.util.ArrayList;
import java.util.Date;

public class SubGroup {
    private int id;
    private String name;
    private ArrayList<StreamItem> items;
    private ArrayList<Integer> memberIDs;
    private ArrayList<Integer> deletedMemberIDs;
    /**
     * Package-private rather than private, so other classes in this package can read and replace
     * these two lists without the setters.
     */
    ArrayList<SubGroupMember> newMembers;
    ArrayList<SubGroupMember> deletedMembers;
    private int groupId;
    private int userId;
    private int notifCount;
    /**
     * Both dates stay null unless set here, by the seven-argument constructor or by their setters.
     */
    private Date dateCreated, dateModified;
    private boolean isDeleted = false;

    /**
     * Leaves every field at its default, so callers must fill it through the setters.
     */
    public SubGroup(){
    }

    SubGroup(int id, int groupId, int userId, String name){
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
    }

    /**
     * Keeps the caller's list, so later edits to that list change this sub-group's member ids too.
     */
    SubGroup(int id, int groupId, int userId, String name, ArrayList<Integer> memberIDs){
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
        this.memberIDs = memberIDs;
    }

    /**
     * Carries member changes as two lists of SubGroupMember objects, one added and one removed;
     * memberIDs and deletedMemberIDs stay null here.
     */
    public SubGroup(int id, int groupId, int userId, String name, ArrayList<SubGroupMember> newMembers, ArrayList<SubGroupMember> deletedMembers){
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
        this.newMembers = newMembers;
        this.deletedMembers = deletedMembers;
    }

    public SubGroup(int id, int groupId, int userId, String name, ArrayList<Integer> memberIDs,
                    ArrayList<Integer> deletedMemberIDs, ArrayList<SubGroupMember> newMembers,
                    ArrayList<SubGroupMember> deletedMembers){
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
        this.memberIDs = memberIDs;
        this.deletedMemberIDs = deletedMemberIDs;
        this.newMembers = newMembers;
        this.deletedMembers = deletedMembers;
    }

    /**
     * The only constructor that sets the dates and the deleted flag.
     */
    SubGroup(int id, int groupId, int userId, String name, Date dateCreated, Date dateModified, boolean isDeleted){
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.isDeleted = isDeleted;
    }

    /**
     * userId is left at 0 and every list stays null.
     */
    SubGroup(int id, int groupId, String name){
        this.id = id;
        this.groupId = groupId;
        this.name = name;
    }

    /**
     * groupId and userId stay 0; only the id, name and stream items are set.
     */
    SubGroup(int id, String name, ArrayList<StreamItem> items){
        this.id = id;
        this.name = name;
        this.items = items;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return this.id;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }


    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ArrayList<StreamItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<StreamItem> items) {
        this.items = items;
    }

    public ArrayList<Integer> getMemberIDs() {
        return memberIDs;
    }

    public void setMemberIDs(ArrayList<Integer> memberIDs) {
        this.memberIDs = memberIDs;
    }

    public ArrayList<Integer> getDeletedMemberIDs() {
        return deletedMemberIDs;
    }

    public void setDeletedMemberIDs(ArrayList<Integer> deletedMemberIDs){
        this.deletedMemberIDs = deletedMemberIDs;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public ArrayList<SubGroupMember> getNewMembers() {
        return newMembers;
    }

    public void setNewMembers(ArrayList<SubGroupMember> newMembers) {
        this.newMembers = newMembers;
    }

    public ArrayList<SubGroupMember> getDeletedMembers(){
        return deletedMembers;
    }

    public void setDeletedMembers(ArrayList<SubGroupMember> deletedMembers){
        this.deletedMembers = deletedMembers;
    }

    /**
     * SubGroupListAdapter shows the count as a badge only when it is above 0.
     */
    public int getNotifCount() {
        return notifCount;
    }

    public void setNotifCount(int notifCount) {
        this.notifCount = notifCount;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * Paired with isDeleted() above; nothing in this class reads the flag itself.
     */
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
