/*
 * Carries one course-section record as strings plus two int level ids, and can be written to an
 * Android Parcel and rebuilt from it to pass between components. The four field constructors fill
 * growing sets of fields, from nine up to all fifteen, and anything not passed stays null or 0.
 * writeToParcel and the Parcel constructor must walk the fields in the same order, because a
 * Parcel is read back purely by position.
 */
package org.velvalio.vibereader.model.courseplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseListModel implements Parcelable {
    /**
     * Android uses this to rebuild instances: createFromParcel hands the Parcel to the Parcel
     * constructor, and newArray allocates an array of the requested size whose slots start as
     * null.
     */
    public static Creator<CourseListModel> CREATOR = new Creator<CourseListModel>() {

        @Override
        public CourseListModel[] newArray(int size) {
            return new CourseListModel[size];
        }

        @Override
        public CourseListModel createFromParcel(Parcel source) {
            return new CourseListModel(source);
        }
    };

    /**
     * These fields are package-private, so other classes in this package can change them directly,
     * bypassing the setters.
     */
    String course_id;
    String course_name;
    String initial;
    String description;
    String course_code;
    String cs_id;
    String section_id;
    String schedule;
    String venue;
    String grade_level;
    String section_name;
    /**
     * Has no getter or setter. Only the fifteen-argument constructor and the Parcel constructor
     * assign it, and writeToParcel carries it.
     */
    String school_level;

    /**
     * Leaves every String null and both ints 0; the object is filled afterwards only through
     * setters or direct field access.
     */
    public CourseListModel() {

    }

    /**
     * Sets the first nine fields. section_name, grade_level, school_level and course_banner stay
     * null, and both level ids stay 0.
     */
    public CourseListModel(String course_id, String course_name, String initial, String description, String course_code, String cs_id, String section_id, String schedule, String venue) {
        this.course_id = course_id;
        this.course_name = course_name;
        this.initial = initial;
        this.description = description;
        this.course_code = course_code;
        this.cs_id = cs_id;
        this.section_id = section_id;
        this.schedule = schedule;
        this.venue = venue;
    }

    /**
     * Same as the nine-argument form, plus section_name.
     */
    public CourseListModel(String course_id, String course_name, String initial, String description, String course_code, String cs_id, String section_id, String schedule, String venue, String section_name) {
        this.course_id = course_id;
        this.course_name = course_name;
        this.initial = initial;
        this.description = description;
        this.course_code = course_code;
        this.cs_id = cs_id;
        this.section_id = section_id;
        this.schedule = schedule;
        this.venue = venue;
        this.section_name = section_name;
    }

    /**
     * Adds grade_level. Its parameter comes after section_name, the reverse of the order used in
     * the parcel.
     */
    public CourseListModel(String course_id, String course_name, String initial, String description, String course_code, String cs_id, String section_id, String schedule, String venue, String section_name, String grade_level) {
        this.course_id = course_id;
        this.course_name = course_name;
        this.initial = initial;
        this.description = description;
        this.course_code = course_code;
        this.cs_id = cs_id;
        this.section_id = section_id;
        this.schedule = schedule;
        this.venue = venue;
        this.section_name = section_name;
        this.grade_level = grade_level;
    }

    /**
     * The only field constructor that sets course_banner, both int level ids and school_level.
     */
    public CourseListModel(String course_id, String course_name, String initial, String description, String course_code, String cs_id, String section_id, String schedule, String venue, String section_name, String grade_level, String course_banner, int grade_level_id, int school_level_id, String school_level) {
        this.course_id = course_id;
        this.course_name = course_name;
        this.initial = initial;
        this.description = description;
        this.course_code = course_code;
        this.cs_id = cs_id;
        this.section_id = section_id;
        this.schedule = schedule;
        this.venue = venue;
        this.section_name = section_name;
        this.grade_level = grade_level;
        this.course_banner = course_banner;
        this.grade_level_id = grade_level_id;
        this.school_level_id = school_level_id;
        this.school_level = school_level;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCourse_code() {
        return course_code;
    }

    public void setCourse_code(String course_code) {
        this.course_code = course_code;
    }

    public String getCs_id() {
        return cs_id;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    /**
     * Reads grade_level; the accessor name drops the underscore that the field uses.
     */
    public String getGradeLevel() {
        return grade_level;
    }

    public void setGradeLevel(String grade_level) {
        this.grade_level = grade_level;
    }

    /**
     * Writes thirteen strings and then two ints, with grade_level before section_name. Adding or
     * reordering a field requires the same change in the Parcel constructor, or every later value
     * is read into the wrong field. writeString accepts null, so unset strings pass through as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.course_id);
        dest.writeString(this.course_name);
        dest.writeString(this.initial);
        dest.writeString(this.description);
        dest.writeString(this.course_code);
        dest.writeString(this.cs_id);
        dest.writeString(this.section_id);
        dest.writeString(this.schedule);
        dest.writeString(this.venue);
        dest.writeString(this.grade_level);
        dest.writeString(this.section_name);
        dest.writeString(this.school_level);
        dest.writeString(this.course_banner);
        dest.writeInt(this.grade_level_id);
        dest.writeInt(this.school_level_id);

    }

    /**
     * Reads back in exactly the writeToParcel order; for example, the tenth string read becomes
     * grade_level and the eleventh becomes section_name, matching the write.
     */
    public CourseListModel(Parcel results) {
        this.course_id = results.readString();
        this.course_name = results.readString();
        this.initial = results.readString();
        this.description = results.readString();
        this.course_code = results.readString();
        this.cs_id = results.readString();
        this.section_id = results.readString();
        this.schedule = results.readString();
        this.venue = results.readString();
        this.grade_level = results.readString();
        this.section_name = results.readString();
        this.school_level = results.readString();
        this.course_banner = results.readString();
        this.grade_level_id = results.readInt();
        this.school_level_id = results.readInt();
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCourse_banner() {
        return course_banner;
    }

    public void setCourse_banner(String course_banner) {
        this.course_banner = course_banner;
    }

    /**
     * Stays 0 unless the fifteen-argument constructor, this setter or the Parcel constructor sets
     * it.
     */
    public int getGrade_level_id() {
        return grade_level_id;
    }

    public void setGrade_level_id(int grade_level_id) {
        this.grade_level_id = grade_level_id;
    }

    public int getSchool_level_id() {
        return school_level_id;
    }

    public void setSchool_level_id(int school_level_id) {
        this.school_level_id = school_level_id;
    }

    /**
     * Declared at the end of the class but parcelled like the rest: course_banner is the
     * thirteenth string, and the two ints are the last two values written.
     */
    private String course_banner;
    private int grade_level_id;
    private int school_level_id;

}
