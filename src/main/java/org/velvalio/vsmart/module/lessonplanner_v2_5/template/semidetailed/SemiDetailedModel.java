/*
 * A lesson plan that adds a list of SemiDetailedContent to the fields kept by LessonPlanModel and
 * can travel through a Parcel. CREATOR rebuilds it with the protected Parcel constructor, which
 * reads the parent's fields and then the list, in the same order writeToParcel writes them. The
 * first public constructor leaves the list null; the second sets it.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.CourseModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanComment;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanHistory;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.TemplateModel;

public class SemiDetailedModel extends LessonPlanModel {

    /**
     * Stays null when built with the shorter constructor, and after unparcelling when a null list
     * was written.
     */
    private ArrayList<SemiDetailedContent> contents;


    /**
     * Sets no contents; callers must use setContents or cope with getContents returning null.
     */
    public SemiDetailedModel(String id, String name, String unit, String quarter, CourseModel courseModel, String uploadDate, String enrollDate, String reference, String score, String yearCourse, String section, TemplateModel templateModel, ArrayList<LessonPlanComment> comments, ArrayList<LessonPlanHistory> histories, ArrayList<CurriculumCompetencyModel> competencies) {
        super(id, name, unit, quarter, courseModel, uploadDate, enrollDate, reference, score, yearCourse, section, templateModel, comments, histories, competencies);
    }

    public SemiDetailedModel(String id, String name, String unit, String quarter, CourseModel courseModel, String uploadDate, String enrollDate, String reference, String score, String yearCourse, String section, TemplateModel templateModel, ArrayList<LessonPlanComment> comments, ArrayList<LessonPlanHistory> histories, ArrayList<CurriculumCompetencyModel> competencies, ArrayList<SemiDetailedContent> contents) {
        super(id, name, unit, quarter, courseModel, uploadDate, enrollDate, reference, score, yearCourse, section, templateModel, comments, histories, competencies);
        this.contents = contents;
    }

    /**
     * The shared lesson plan fields, then contents, are read from the parcel, so this must mirror
     * writeToParcel. Reordering or adding fields on one side only would misread the parcel.
     */
    protected SemiDetailedModel(Parcel in) {
        super(in);
        // The SemiDetailedContent class loader lets the Parcel find the element class while
        // unmarshalling. A null list written by writeList reads back as null.
        contents = in.readArrayList(SemiDetailedContent.class.getClassLoader());
    }

    public static final Parcelable.Creator<SemiDetailedModel> CREATOR = new Parcelable.Creator<SemiDetailedModel>() {
        @Override
        public SemiDetailedModel createFromParcel(Parcel in) {
            return new SemiDetailedModel(in);
        }

        @Override
        public SemiDetailedModel[] newArray(int size) {
            return new SemiDetailedModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // This must stay after super.writeToParcel so the list sits where the Parcel constructor
        // reads it.
        parcel.writeList(contents);
    }

    public ArrayList<SemiDetailedContent> getContents() {
        // Returns the held list itself, so changes made through it change this model.
        return contents;
    }

    public void setContents(ArrayList<SemiDetailedContent> contents) {
        this.contents = contents;
    }
}
