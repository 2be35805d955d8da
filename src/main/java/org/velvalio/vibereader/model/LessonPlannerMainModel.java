/*
 * Holds one lesson planner entry for a course section (course ids, names and code, section, grade
 * level, schedule, venue, description, banner and school level) and makes it Parcelable so Android
 * can pass it between components. writeToParcel writes all fifteen String fields, and the
 * protected Parcel constructor reads them back in the same order, so a parcelled copy keeps every
 * field. The eleven-argument and no-argument constructors leave the fields they do not take as
 * null.
 */
package org.velvalio.vibereader.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonPlannerMainModel implements Parcelable{
    private String  course_id,
            course_name,
            initial,
            course_code,
            cs_id,
           section_id,
            section_name,
            grade_level,schedule,
            venue,
            description,
            course_banner,
            grade_level_id,
            school_level_id;

    /**
     * Sets all fifteen fields; school_level is the last argument, and its field is declared
     * further down the class.
     */
    public LessonPlannerMainModel(String course_id, String course_name, String initial,
                                  String course_code, String cs_id,String section_id,
                                  String section_name, String grade_level, String schedule,
                                  String venue, String description, String course_banner,
                                  String grade_level_id, String school_level_id, String school_level) {
        this.course_id = course_id;
        this.course_name = course_name;
        this.initial = initial;
        this.course_code = course_code;
        this.cs_id = cs_id;
        this.section_id = section_id;
        this.section_name = section_name;
        this.grade_level = grade_level;
        this.schedule = schedule;
        this.venue = venue;
        this.description = description;
        this.course_banner = course_banner;
        this.grade_level_id = grade_level_id;
        this.school_level_id = school_level_id;
        this.school_level = school_level;
    }


    /**
     * Leaves course_banner, grade_level_id, school_level_id and school_level null; Parcel writes a
     * null String and reads it back as null, so these nulls survive parcelling.
     */
    public LessonPlannerMainModel(String course_id, String course_name, String initial,
                                  String course_code, String cs_id,String section_id,
                                  String section_name, String grade_level, String schedule,
                                  String venue,String description) {
        this.course_id = course_id;
        this.course_name = course_name;
        this.initial = initial;
        this.course_code = course_code;
        this.cs_id = cs_id;
        this.section_id = section_id;
        this.section_name = section_name;
        this.grade_level = grade_level;
        this.schedule = schedule;
        this.venue = venue;
        this.description = description;
    }

    public String getCourse_id() {
        return course_id;
    }

	/**
	 * Declared after the first getter, but it is an ordinary instance field like the others and is
	 * parcelled last.
	 */
	private String school_level;

	public String getCourse_name() {
        return course_name;
    }

    public String getinitial() {
        return initial;
    }

    public String getCourse_code() {
        return course_code;
    }

    public String getCs_id() {
        return cs_id;
    }

    public String getsection_id() {
        return section_id;
    }

    /**
     * getsection_name and getSection_name both return section_name, and setsection_name and
     * setSection_name both write it, so either spelling reads or changes the same value.
     */
    public String getsection_name() {
        return section_name;
    }

    public String getGrade_level() {
        return grade_level;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getVenue() {
        return venue;
    }

    public String getDescription() {
        return description;
    }

    public String getSection_name() {
        return section_name;
    }

    /**
     * Returns the same static CREATOR that Android uses to unparcel this class.
     */
    public static Creator<LessonPlannerMainModel> getCreator() {
        return CREATOR;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setinitial(String initial) {
        this.initial = initial;
    }

    public void setCourse_code(String course_code) {
        this.course_code = course_code;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    public void setsection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setsection_name(String section_name) {
        this.section_name = section_name;
    }

    public void setGrade_level(String grade_level) {
        this.grade_level = grade_level;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    /**
     * Reads the fifteen strings in the order writeToParcel wrote them; moving or adding a field in
     * one method but not the other shifts every later value into the wrong field.
     */
    protected LessonPlannerMainModel(Parcel in) {
        course_id = in.readString();
        course_name = in.readString();
        initial = in.readString();
        course_code = in.readString();
        cs_id = in.readString();
        section_id = in.readString();
        section_name = in.readString();
        grade_level = in.readString();
        schedule = in.readString();
        venue = in.readString();
        description = in.readString();
        course_banner = in.readString();
        grade_level_id = in.readString();
        school_level_id = in.readString();
        school_level = in.readString();
    }

/**
 * Leaves every field null; course_banner, grade_level_id, school_level_id and school_level have no
 * setters, so on an object built this way they stay null.
 */
public LessonPlannerMainModel(){

}

    @Override
    public int describeContents() {
        // Returns 0 because the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(course_id);
        dest.writeString(course_name);
        dest.writeString(initial);
        dest.writeString(course_code);
        dest.writeString(cs_id);
        dest.writeString(section_id);
        dest.writeString(section_name);
        dest.writeString(grade_level);
        dest.writeString(schedule);
        dest.writeString(venue);
        dest.writeString(description);
        dest.writeString(course_banner);
        dest.writeString(grade_level_id);
        dest.writeString(school_level_id);
        dest.writeString(school_level);
    }
	public static final Creator<LessonPlannerMainModel> CREATOR = new Creator<LessonPlannerMainModel>() {
		@Override
		public LessonPlannerMainModel createFromParcel(Parcel in) {
			// Rebuilds an object through the protected Parcel constructor.
			return new LessonPlannerMainModel(in);
		}
		@Override
		public LessonPlannerMainModel[] newArray(int size) {
			return new LessonPlannerMainModel[size];
		}
	};
}
