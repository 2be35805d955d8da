/*
 * Holds one curriculum record, its scalar fields plus lists of periods, comments and histories,
 * and moves it through an Android Parcel so the details screen can keep it in saved instance
 * state. The Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 * Each list is preceded by a presence byte, 0 for null and 1 for present, so null and empty lists
 * stay distinct. Periods are written as full Parcelable objects. Comments and Histories have no
 * fields, so only their count is written and the reader rebuilds that many fresh instances.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CurriculumPlannerModel implements Parcelable{
    private int curriculum_id;
    private int curriculum_template_id;
    private String curriculum_template_name;
    private String curriculum_title;
    private String curriculum_description;
    private int curriculum_status;
    private String curriculum_status_remarks;
    private int course_id;
    private String course_name;
    private int grade_level_id;
    private String grade_level_name;
    private int school_profile_id;
    private String school_profile_name;
    private int sy_id;
    private String sy_name;
    private String effectivity;
    private String created_by;
    private String date_created;
    private String date_modified;

    /**
     * Each of these lists may be null: the no-argument constructor leaves them unset, and
     * unparcelling restores null when the presence byte is 0.
     */
    private ArrayList<CurriculumPlannerModelPeriod> periods;
    private ArrayList<Histories> histories;
    private ArrayList<Comments> comments;

    public CurriculumPlannerModel(){

    }

    /**
     * Must mirror writeToParcel field for field; a single swapped or missing read shifts every
     * later value. created_by is read before effectivity, unlike the declaration order, and this
     * is correct because the writer uses the same order.
     */
    protected CurriculumPlannerModel(Parcel in) {
        curriculum_id = in.readInt();
        curriculum_template_id = in.readInt();
        curriculum_template_name = in.readString();
        curriculum_title = in.readString();
        curriculum_description = in.readString();
        curriculum_status = in.readInt();
        curriculum_status_remarks = in.readString();
        course_id = in.readInt();
        course_name = in.readString();
        grade_level_id = in.readInt();
        grade_level_name = in.readString();
        school_profile_id = in.readInt();
        school_profile_name = in.readString();
        sy_id = in.readInt();
        sy_name = in.readString();
        created_by = in.readString();
        effectivity = in.readString();
        date_created = in.readString();
        date_modified = in.readString();
        // Presence byte written by writeToParcel: 1 means a list follows, 0 means the field was
        // null.
        if (in.readByte() == 1) {
            periods = new ArrayList<CurriculumPlannerModelPeriod>();
            // The class loader lets the Parcel find CurriculumPlannerModelPeriod's CREATOR to
            // rebuild each element.
            in.readList(periods, CurriculumPlannerModelPeriod.class.getClassLoader());
        } else {
            periods = null;
        }
        if (in.readByte() == 1) {
            comments = new ArrayList<Comments>();
            // The count is the size that writeToParcel wrote. For example, 3 yields three new
            // Comments, and 0 yields an empty, non-null list.
            for (int n = in.readInt(); n > 0; n--) {
                comments.add(new Comments());
            }
        } else {
            comments = null;
        }
        if (in.readByte() == 1) {
            histories = new ArrayList<Histories>();
            for (int n = in.readInt(); n > 0; n--) {
                histories.add(new Histories());
            }
        } else {
            histories = null;
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the read order of the Parcel constructor, so the two must be changed
        // together.
        parcel.writeInt(curriculum_id);
        parcel.writeInt(curriculum_template_id);
        parcel.writeString(curriculum_template_name);
        parcel.writeString(curriculum_title);
        parcel.writeString(curriculum_description);

        parcel.writeInt(curriculum_status);
        parcel.writeString(curriculum_status_remarks);
        parcel.writeInt(course_id);
        parcel.writeString(course_name);
        parcel.writeInt(grade_level_id);
        parcel.writeString(grade_level_name);
        parcel.writeInt(school_profile_id);
        parcel.writeString(school_profile_name);
        parcel.writeInt(sy_id);
        parcel.writeString(sy_name);
        parcel.writeString(created_by);
        parcel.writeString(effectivity);
        parcel.writeString(date_created);
        parcel.writeString(date_modified);
        if(periods == null){
            parcel.writeByte((byte)0);
        }else{
            parcel.writeByte((byte)1);
            // writeList writes each period through its own Parcelable writeToParcel.
            parcel.writeList(periods);
        }
        if(comments == null){
            parcel.writeByte((byte)0);
        }else{
            parcel.writeByte((byte)1);
            // Comments and Histories carry no fields, so only the element count is written.
            parcel.writeInt(comments.size());
        }
        if(histories == null){
            parcel.writeByte((byte)0);
        }else{
            parcel.writeByte((byte)1);
            parcel.writeInt(histories.size());
        }
    }

    /**
     * Parcel looks up this static field to rebuild instances, for example when
     * Bundle.getParcelable restores the model in the details fragment.
     */
    public static final Creator<CurriculumPlannerModel> CREATOR = new Creator<CurriculumPlannerModel>() {
        @Override
        public CurriculumPlannerModel createFromParcel(Parcel in) {
            return new CurriculumPlannerModel(in);
        }

        @Override
        public CurriculumPlannerModel[] newArray(int size) {
            return new CurriculumPlannerModel[size];
        }
    };

    public int getCurriculum_id() {
        return curriculum_id;
    }

    public int getCurriculum_template_id() {
        return curriculum_template_id;
    }

    public String getCurriculum_template_name() {
        return curriculum_template_name;
    }

    public String getCurriculum_title() {
        return curriculum_title;
    }

    public String getCurriculum_description() {
        return curriculum_description;
    }

    public int getCurriculum_status() {
        return curriculum_status;
    }

    public String getCurriculum_status_remarks() {
        return curriculum_status_remarks;
    }

    public int getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public int getGrade_level_id() {
        return grade_level_id;
    }

    public String getGrade_level_name() {
        return grade_level_name;
    }

    public int getSchool_profile_id() {
        return school_profile_id;
    }

    public String getSchool_profile_name() {
        return school_profile_name;
    }

    public int getSy_id() {
        return sy_id;
    }

    public String getSy_name() {
        return sy_name;
    }

    public String getCreated_by() {
        return created_by;
    }

    public String getDate_created() {
        return date_created;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public void setCurriculum_id(int curriculum_id) {
        this.curriculum_id = curriculum_id;
    }

    public void setCurriculum_template_id(int curriculum_template_id) {
        this.curriculum_template_id = curriculum_template_id;
    }

    public void setCurriculum_template_name(String curriculum_template_name) {
        this.curriculum_template_name = curriculum_template_name;
    }

    public void setCurriculum_title(String curriculum_title) {
        this.curriculum_title = curriculum_title;
    }

    public void setCurriculum_description(String curriculum_description) {
        this.curriculum_description = curriculum_description;
    }

    public void setCurriculum_status(int curriculum_status) {
        this.curriculum_status = curriculum_status;
    }

    public void setCurriculum_status_remarks(String curriculum_status_remarks) {
        this.curriculum_status_remarks = curriculum_status_remarks;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setGrade_level_id(int grade_level_id) {
        this.grade_level_id = grade_level_id;
    }

    public void setGrade_level_name(String grade_level_name) {
        this.grade_level_name = grade_level_name;
    }

    public void setSchool_profile_id(int school_profile_id) {
        this.school_profile_id = school_profile_id;
    }

    public void setSchool_profile_name(String school_profile_name) {
        this.school_profile_name = school_profile_name;
    }

    public void setSy_id(int sy_id) {
        this.sy_id = sy_id;
    }

    public void setSy_name(String sy_name) {
        this.sy_name = sy_name;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    /**
     * Returns the stored list itself, so a caller's changes affect this model; it is null until
     * set or unparcelled.
     */
    public ArrayList<CurriculumPlannerModelPeriod> getPeriods() {
        return periods;
    }

    public ArrayList<Comments> getComments() {
        return comments;
    }

    public ArrayList<Histories> getHistories() {
        return histories;
    }

    public void setPeriods(ArrayList<CurriculumPlannerModelPeriod> periods) {
        this.periods = periods;
    }

    public void setComments(ArrayList<Comments> comments) {
        this.comments = comments;
    }

    public void setHistories(ArrayList<Histories> histories) {
        this.histories = histories;
    }

    public String getEffectivity() {
        return effectivity;
    }

    public void setEffectivity(String effectivity) {
        this.effectivity = effectivity;
    }

    /**
     * A non-static inner class without fields, so each instance is bound to an enclosing model and
     * carries no data of its own; only the number of them is parcelled.
     */
    public class Comments{

    }
    /**
     * Same shape as Comments, and parcelled the same way, as a count only.
     */
    public class Histories{}



}
