/*
 * Holds a lesson plan's descriptive fields, including teacher, school, course, level, dates and
 * status, together with its template, comments, history and competencies, and carries them across
 * Android Parcels. Strings are written directly, the course and template as nested Parcelables,
 * and the three lists with writeList. The Parcel constructor reads them back in the same order
 * writeToParcel wrote them, so both must change together.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.TemplateModel;

public class LessonPlanModel implements Parcelable {
    /**
     * Protected so subclasses can use them directly; none are checked, and any may be null.
     */
    protected String name;
    protected String teacherName;
    protected String schoolName;
    protected String schoolAddress;
    /**
     * Course and template are parcelled as nested Parcelables, so their own classes define how
     * they are stored.
     */
    protected CourseModel course;
    protected String level;
    protected String unit;
    protected String quarter;
    protected String startDate;
    protected String endDate;
    protected String status;
    protected TemplateModel template;
    /**
     * These three lists go through writeList, so their elements must be types that
     * Parcel.writeValue accepts.
     */
    protected ArrayList<LessonPlanComment> comment;
    protected ArrayList<LessonPlanHistory> history;
    protected ArrayList<CurriculumCompetencyModel> competencies;

    /**
     * Leaves every field null; such an instance still parcels, since null strings, parcelables and
     * lists are each encoded as null.
     */
    public LessonPlanModel() {

    }

    /**
     * Stores each argument by reference, and the lists are not copied, so later changes made by
     * the caller show through here.
     */
    public LessonPlanModel(String name, String teacherName, String schoolName, String schoolAddress, CourseModel course, String level, String unit, String quarter, String startDate, String endDate, String status, TemplateModel template, ArrayList<LessonPlanComment> comment, ArrayList<LessonPlanHistory> history, ArrayList<CurriculumCompetencyModel> competencies) {
        this.name = name;
        this.teacherName = teacherName;
        this.schoolName = schoolName;
        this.schoolAddress = schoolAddress;
        this.course = course;
        this.level = level;
        this.unit = unit;
        this.quarter = quarter;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
        this.template = template;
        this.comment = comment;
        this.history = history;
        this.competencies = competencies;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public CourseModel getCourse() {
        return course;
    }

    /**
     * Takes a CourseModel rather than an id and stores it in course, the same as setCourse.
     */
    public void setCourseId(CourseModel course) {
        this.course = course;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getQuarter() {
        return quarter;
    }

    public void setQuarter(String quarter) {
        this.quarter = quarter;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public TemplateModel getTemplate() {
        return template;
    }

    public void setTemplate(TemplateModel template) {
        this.template = template;
    }

    public ArrayList<LessonPlanComment> getComment() {
        return comment;
    }

    public void setComment(ArrayList<LessonPlanComment> comment) {
        this.comment = comment;
    }

    public ArrayList<LessonPlanHistory> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<LessonPlanHistory> history) {
        this.history = history;
    }

    public void setCourse(CourseModel course) {
        this.course = course;
    }

    public ArrayList<CurriculumCompetencyModel> getCompetencies() {
        return competencies;
    }

    public void setCompetencies(ArrayList<CurriculumCompetencyModel> competencies) {
        this.competencies = competencies;
    }

    /**
     * Each readParcelable uses the given class's loader to find that class's CREATOR, and each
     * readArrayList returns a new list, or null when null was written.
     */
    protected LessonPlanModel(Parcel in) {
        name = in.readString();
        teacherName = in.readString();
        schoolName = in.readString();
        schoolAddress = in.readString();
        course = (CourseModel) in.readParcelable(CourseModel.class.getClassLoader());
        level = in.readString();
        unit = in.readString();
        quarter = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        status = in.readString();
        template = (TemplateModel) in.readParcelable(TemplateModel.class.getClassLoader());
        // readArrayList returns a raw ArrayList that is assigned without a check, so element types
        // are not verified here.
        comment = in.readArrayList(LessonPlanComment.class.getClassLoader());
        history = in.readArrayList(LessonPlanHistory.class.getClassLoader());
        competencies = in.readArrayList(CurriculumCompetencyModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here is the format. writeParcelable records the class name before the contents, so
     * course and template may be null, and flags is passed on to them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(teacherName);
        dest.writeString(schoolName);
        dest.writeString(schoolAddress);
        dest.writeParcelable(course, flags);
        dest.writeString(level);
        dest.writeString(unit);
        dest.writeString(quarter);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(status);
        dest.writeParcelable(template, flags);
        // Each list is written as its size, or -1 for null, followed by every element through
        // writeValue, which matches readArrayList on the other side.
        dest.writeList(comment);
        dest.writeList(history);
        dest.writeList(competencies);
    }

    /**
     * Android looks this field up by name to rebuild instances; it delegates to the protected
     * Parcel constructor and sizes typed arrays.
     */
    @SuppressWarnings("unused")
    public static final Creator<LessonPlanModel> CREATOR = new Creator<LessonPlanModel>() {
        @Override
        public LessonPlanModel createFromParcel(Parcel in) {
            return new LessonPlanModel(in);
        }

        @Override
        public LessonPlanModel[] newArray(int size) {
            return new LessonPlanModel[size];
        }
    };
}
