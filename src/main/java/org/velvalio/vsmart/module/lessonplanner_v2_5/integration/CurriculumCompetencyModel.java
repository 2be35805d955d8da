/*
 * Holds one curriculum competency, with its IDs, code, description and a selected flag, and can be
 * written to and rebuilt from a Parcel for passing between Android components. The two public
 * constructors fill different subsets: one sets the domain and description, the other sets the
 * curriculum ID. Any field a constructor does not set keeps its Java default of 0, null or false.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.integration;

import android.os.Parcel;
import android.os.Parcelable;

public class CurriculumCompetencyModel implements Parcelable{


    private int periodID;
    private int competencyID;
    private int domainID;
    private int curriculumId;
    private String code;
    private String competency;
    private boolean isSelected;

    /**
     * Leaves curriculumId at 0.
     */
    public CurriculumCompetencyModel(int periodID, int competencyID, int domainID, String code, String competency){
        this.periodID = periodID;
        this.competencyID = competencyID;
        this.domainID = domainID;
        this.code = code;
        this.competency = competency;
    }

    /**
     * Leaves domainID at 0 and competency null.
     */
    public CurriculumCompetencyModel(int curricID, int periodID, int competencyID, String code){
        this.curriculumId = curricID;
        this.periodID = periodID;
        this.competencyID = competencyID;
        this.code = code;
    }

    public int getPeriodID() {
        return periodID;
    }

    public void setPeriodID(int periodID) {
        this.periodID = periodID;
    }

    public int getCompetencyID() {
        return competencyID;
    }

    public void setCompetencyID(int competencyID) {
        this.competencyID = competencyID;
    }

    public int getDomainID() {
        return domainID;
    }

    public void setDomainID(int domainID) {
        this.domainID = domainID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCompetency() {
        return competency;
    }

    public void setCompetency(String competency) {
        this.competency = competency;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(int curriculumId) {
        this.curriculumId = curriculumId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other would mix up the values.
     */
    protected CurriculumCompetencyModel(Parcel in) {
        periodID = in.readInt();
        competencyID = in.readInt();
        domainID = in.readInt();
        curriculumId = in.readInt();
        code = in.readString();
        competency = in.readString();
        // The selected flag travels as one byte, 1 for true and 0 for false.
        isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(periodID);
        dest.writeInt(competencyID);
        dest.writeInt(domainID);
        dest.writeInt(curriculumId);
        dest.writeString(code);
        dest.writeString(competency);
        dest.writeByte((byte) (isSelected() ? 1 : 0));
    }

    /**
     * Parcelable requires this field so the platform can rebuild single instances and arrays from
     * a Parcel.
     */
    public static final Creator<CurriculumCompetencyModel> CREATOR = new Creator<CurriculumCompetencyModel>() {
        @Override
        public CurriculumCompetencyModel createFromParcel(Parcel in) {
            return new CurriculumCompetencyModel(in);
        }

        @Override
        public CurriculumCompetencyModel[] newArray(int size) {
            return new CurriculumCompetencyModel[size];
        }
    };
}
