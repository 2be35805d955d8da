/*
 * Summarises one test for listing (id, name, description, settings id, owner, graded flag, item
 * count and a modified-date string), and the summary can travel in an Android Parcel. The shorter
 * constructor leaves dateModified null. The Parcel constructor and writeToParcel must handle the
 * eight fields in the same order and with the same types, because the Parcel carries values
 * without names.
 */
package org.velvalio.vibereader.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VSmartTestGuruTestList implements Parcelable {

    private int id;

    private String name;

    private String description;

    private int quizSettingsID;

    private int userID;

    private boolean isGraded;

    private int itemCount;

    /**
     * Held as text, not a Date. It is null when built with the first constructor, and a null
     * String survives the Parcel round trip as null.
     */
    private String dateModified;

    /**
     * Sets every field except dateModified, which stays null until setDateModified or the Parcel
     * constructor fills it.
     */
    public VSmartTestGuruTestList(int id, String name, String description,
                                  int quizSettingsID, int userID, boolean isGraded, int itemCount) {
        super();
        this.id = id;
        this.name = name;
        this.description = description;
        this.quizSettingsID = quizSettingsID;
        this.userID = userID;
        this.isGraded = isGraded;
        this.itemCount = itemCount;
    }

    public VSmartTestGuruTestList(int id, String name, String description,
                                  int quizSettingsID, int userID, boolean isGraded, int itemCount, String dateModified) {
        super();
        this.id = id;
        this.name = name;
        this.description = description;
        this.quizSettingsID = quizSettingsID;
        this.userID = userID;
        this.isGraded = isGraded;
        this.itemCount = itemCount;
        this.dateModified = dateModified;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQuizSettingsID() {
        return quizSettingsID;
    }

    public void setQuizSettingsID(int quizSettingsID) {
        this.quizSettingsID = quizSettingsID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public boolean isGraded() {
        return isGraded;
    }

    public void setGraded(boolean graded) {
        isGraded = graded;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * 0 means the Parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads an int, two strings, two ints, a flag byte, an int and a string, matching
     * writeToParcel; any nonzero byte restores isGraded as true.
     */
    protected VSmartTestGuruTestList(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        quizSettingsID = in.readInt();
        userID = in.readInt();
        isGraded = in.readByte() != 0;
        itemCount = in.readInt();
        dateModified = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(quizSettingsID);
        dest.writeInt(userID);
        // The graded flag goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isGraded ? 1 : 0));
        dest.writeInt(itemCount);
        dest.writeString(dateModified);
    }

    /**
     * Android looks up this exact public static name to rebuild instances from a Parcel and to
     * allocate typed arrays of this class.
     */
    public static final Creator<VSmartTestGuruTestList> CREATOR = new Creator<VSmartTestGuruTestList>() {
        @Override
        public VSmartTestGuruTestList createFromParcel(Parcel in) {
            return new VSmartTestGuruTestList(in);
        }

        @Override
        public VSmartTestGuruTestList[] newArray(int size) {
            return new VSmartTestGuruTestList[size];
        }
    };
}
