/*
 * Holds one student row for the subgroup member picker: the identity and display fields, plus two
 * flags. Neither constructor sets the flags, so both start false. Keeping isMember and isOldMember
 * separate lets the picker's current choice differ from the membership the subgroup had when it
 * was opened.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

/**
 * A student who can belong to a subgroup. isMember is the current choice in the member picker;
 * isOldMember tells that the student already belonged to the subgroup when it was opened.
 */
public class SubGroupMember {
    private int id;
    private int userTypeId;
    private String firstName;
    private String lastName;
    private String avatar;
    private boolean isMember;
    private boolean isOldMember;

    public SubGroupMember() {
    }

    public SubGroupMember(int id, int userTypeId, String firstName, String lastName, String avatar) {
        this.id = id;
        this.userTypeId = userTypeId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatar = avatar;
    }

    public int getId() {
        return id;
    }

    /**
     * Takes an Integer and unboxes it into the int field, so passing null throws a
     * NullPointerException.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    /**
     * Stores into userTypeId, which getUserTypeId reads back; as with setId, a null argument
     * throws when unboxed.
     */
    public void setUserType(Integer userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean isMember) {
        this.isMember = isMember;
    }

    public boolean isOldMember() {
        return isOldMember;
    }

    public void setOldMember(boolean isOldMember) {
        this.isOldMember = isOldMember;
    }
}
