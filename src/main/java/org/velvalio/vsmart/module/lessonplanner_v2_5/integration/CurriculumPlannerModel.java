/*
 * Holds one curriculum plan record, made of ids, names, status and dates plus three optional
 * lists, and carries it across Android Parcels. writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor reads them back in that same order, so the two must always be changed
 * together. Each list is preceded by a presence byte, so a null list stays null after a round trip
 * instead of becoming empty. Periods are written element by element, while Comments and Histories
 * are rebuilt as empty instances from a count alone.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.integration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerModelPeriod;

public class CurriculumPlannerModel implements Parcelable {
    /**
     * Declared in the same order the parcel code writes and reads them, which makes it easier to
     * keep writeToParcel and the Parcel constructor in step when a field is added.
     */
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
    private String created_by;
    private String date_created;
    private String date_modified;
    private String effectivity;

    /**
     * May be null, and the presence byte in the parcel keeps null distinct from an empty list.
     */
    private ArrayList<CurriculumPlannerModelPeriod> periods;
    /**
     * Its elements carry no data, so after unparcelling only the number of entries is kept.
     */
    private ArrayList<Comments> comments;
    private ArrayList<Histories> histories;

    /**
     * Leaves every int at 0 and every String and list null; writeString and the presence bytes
     * both handle null, so such an instance still parcels.
     */
    public CurriculumPlannerModel() {

    }

    /**
     * A parcel has no field names, so each read must match the type and position of the
     * corresponding write; one mismatch shifts every later read.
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
        date_created = in.readString();
        date_modified = in.readString();
        effectivity = in.readString();
        // Only 0x01 means the list existed when written, and any other byte leaves it null.
        // readList appends into the fresh list and uses the period class's loader to rebuild each
        // element.
        if (in.readByte() == 0x01) {
            periods = new ArrayList<CurriculumPlannerModelPeriod>();
            in.readList(periods, CurriculumPlannerModelPeriod.class.getClassLoader());
        } else {
            periods = null;
        }

        // Only a count was written, so a count of 3 yields three new empty Comments and a count of
        // 0 yields an empty list rather than null.
        if (in.readByte() == 0x01) {
            comments = new ArrayList<CurriculumPlannerModel.Comments>();
            // Counts down from the stored size, so a count of zero or below adds nothing; each new
            // Comments is bound to the object under construction, since it is an inner class.
            for (int n = in.readInt(); n > 0; n--) {
                comments.add(new Comments());
            }
        } else {
            comments = null;
        }

        // Same scheme as comments: a presence byte, then a count of empty Histories to recreate.
        if (in.readByte() == 0x01) {
            histories = new ArrayList<CurriculumPlannerModel.Histories>();
            for (int n = in.readInt(); n > 0; n--) {
                histories.add(new Histories());
            }
        } else {
            histories = null;
        }
    }

    /**
     * Returns 0 because the contents hold no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of calls here is the parcel format, and the Parcel constructor mirrors it one for
     * one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(curriculum_id);
        dest.writeInt(curriculum_template_id);
        dest.writeString(curriculum_template_name);
        dest.writeString(curriculum_title);
        dest.writeString(curriculum_description);
        dest.writeInt(curriculum_status);
        dest.writeString(curriculum_status_remarks);
        dest.writeInt(course_id);
        dest.writeString(course_name);
        dest.writeInt(grade_level_id);
        dest.writeString(grade_level_name);
        dest.writeInt(school_profile_id);
        dest.writeString(school_profile_name);
        dest.writeInt(sy_id);
        dest.writeString(sy_name);
        dest.writeString(created_by);
        dest.writeString(date_created);
        dest.writeString(date_modified);
        dest.writeString(effectivity);
        // Writes 0x00 for a null list, or 0x01 followed by the list; writeList stores the size and
        // then each element through Parcel.writeValue.
        if (periods == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(periods);
        }

        if (comments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // Comments and Histories carry no fields, so only the element count is written.
            dest.writeInt(comments.size());
        }

        // Like comments, histories contributes only a presence byte and its size.
        if (histories == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(histories.size());
        }
    }

    /**
     * Android finds this public static field by name when unparcelling; createFromParcel delegates
     * to the protected constructor and newArray builds typed arrays.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CurriculumPlannerModel> CREATOR = new Parcelable.Creator<CurriculumPlannerModel>() {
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
     * Non-static inner classes with no members, so each instance belongs to an enclosing model and
     * the parcel code can record only how many there are.
     */
    public class Comments {
    }

    public class Histories {
    }

}
