/*
 * Holds the last selections of a set of filter spinners and a container visibility value as ten
 * ints, so the screen can save and restore them through an Android Parcel. The no-argument
 * constructor leaves every field at 0. writeToParcel and the Parcel constructor move the ten
 * values in one shared order.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.os.Parcel;
import android.os.Parcelable;

public class SpinnerLastState implements Parcelable{
    int qtype;
    int diffLevel;
    int learningSkill;
    int containerVisibility;
    int skillId;
    int difficultyLevelId;
    int gradeID;
    int resultTypeID;
    int categoryID;
    int testTypeID;

    /**
     * All ten fields start at 0 until the setters are called.
     */
    public SpinnerLastState()
    {

    }

    public int getQtype() {
        return qtype;
    }

    public int getDiffLevel() {
        return diffLevel;
    }

    public int getLearningSkill() {
        return learningSkill;
    }

    public int getContainerVisibility() {
        return containerVisibility;
    }

    public void setQtype(int qtype) {
        this.qtype = qtype;
    }

    public void setDiffLevel(int diffLevel) {
        this.diffLevel = diffLevel;
    }

    public void setLearningSkill(int learningSkill) {
        this.learningSkill = learningSkill;
    }

    public void setContainerVisibility(int containerVisibility) {
        this.containerVisibility = containerVisibility;
    }

    public int getSkillId() {
        return skillId;
    }

    public int getDifficultyLevelId() {
        return difficultyLevelId;
    }

    public int getGradeID() {
        return gradeID;
    }

    public int getResultTypeID() {
        return resultTypeID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public int getTestTypeID() {
        return testTypeID;
    }

    public void setSkillId(int skillId) {
        this.skillId = skillId;
    }

    public void setDifficultyLevelId(int difficultyLevelId) {
        this.difficultyLevelId = difficultyLevelId;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    public void setResultTypeID(int resultTypeID) {
        this.resultTypeID = resultTypeID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setTestTypeID(int testTypeID) {
        this.testTypeID = testTypeID;
    }

    /**
     * Reads the ten ints in exactly the order writeToParcel writes them, since a Parcel carries no
     * field names, only positions.
     */
    protected SpinnerLastState(Parcel in) {
        qtype = in.readInt();
        diffLevel = in.readInt();
        learningSkill = in.readInt();
        containerVisibility = in.readInt();
        skillId = in.readInt();
        difficultyLevelId = in.readInt();
        gradeID = in.readInt();
        resultTypeID = in.readInt();
        categoryID = in.readInt();
        testTypeID = in.readInt();
    }

    /**
     * Adding a field means adding it to this method and to the Parcel constructor at the same
     * position. If one side gets it and the other does not, every later value shifts by one int.
     * For example, a new int written just before gradeID but not read would land in gradeID, and
     * gradeID's value would land in resultTypeID.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(qtype);
        dest.writeInt(diffLevel);
        dest.writeInt(learningSkill);
        dest.writeInt(containerVisibility);
        dest.writeInt(skillId);
        dest.writeInt(difficultyLevelId);
        dest.writeInt(gradeID);
        dest.writeInt(resultTypeID);
        dest.writeInt(categoryID);
        dest.writeInt(testTypeID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the Android framework build instances and arrays of this type from a Parcel.
     */
    public static final Parcelable.Creator<SpinnerLastState> CREATOR = new Parcelable.Creator<SpinnerLastState>() {
        @Override
        public SpinnerLastState createFromParcel(Parcel in) {
            return new SpinnerLastState(in);
        }

        @Override
        public SpinnerLastState[] newArray(int size) {
            return new SpinnerLastState[size];
        }
    };
}
