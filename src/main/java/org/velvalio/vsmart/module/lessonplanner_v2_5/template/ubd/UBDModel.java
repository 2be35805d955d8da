/*
 * Extends the shared lesson plan model with a list of UBDContent stages and makes the whole plan
 * Parcelable. LessonPlanModel writes and reads the parent fields first, and the stage list follows
 * them, so the subclass data always sits after the parent data in the parcel. CREATOR rebuilds
 * instances through the Parcel constructor, which lets a UBDModel be passed in fragment arguments
 * the way UBDPreview reads it.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.CourseModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanComment;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanHistory;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.TemplateModel;

public class UBDModel extends LessonPlanModel implements Parcelable {

    private ArrayList<UBDContent> contentDataArray;

    /**
     * Leaves contentDataArray null until setContentDataArray is called. A null list is parcelled
     * as null and comes back as null from getContentDataArray.
     */
    public UBDModel(String mLessonPlanId, String mLessonPlanName, String mLessonPlanDescription, String mLessonPlanDate, CourseModel mCourseModel, String mUnit, String mLPFocused, String mLPStatus, String mQuarter, String mTeacherName, String timeFrame,  TemplateModel mTemplate, ArrayList<LessonPlanComment> mLessonPlanCommentsData, ArrayList<LessonPlanHistory> mLessonPlanHistoriesData, ArrayList<CurriculumCompetencyModel> mCompetencies) {
        super(mLessonPlanId, mLessonPlanName, mLessonPlanDescription, mLessonPlanDate, mCourseModel, mUnit, mLPFocused, mLPStatus, mQuarter, mTeacherName, timeFrame, mTemplate, mLessonPlanCommentsData, mLessonPlanHistoriesData, mCompetencies);
    }

    /**
     * Same as the first constructor, but it also keeps contentArray by reference, so later changes
     * to that list show up in this model.
     */
    public UBDModel(String mLessonPlanId, String mLessonPlanName, String mLessonPlanDescription, String mLessonPlanDate, CourseModel mCourseModel, String mUnit, String mLPFocused, String mLPStatus, String mQuarter, String mTeacherName, String timeFrame, TemplateModel mTemplate, ArrayList<LessonPlanComment> mLessonPlanCommentsData, ArrayList<LessonPlanHistory> mLessonPlanHistoriesData, ArrayList<UBDContent> contentArray, ArrayList<CurriculumCompetencyModel> mCompetencies) {
        super(mLessonPlanId, mLessonPlanName, mLessonPlanDescription, mLessonPlanDate, mCourseModel, mUnit, mLPFocused, mLPStatus, mQuarter, mTeacherName, timeFrame, mTemplate, mLessonPlanCommentsData, mLessonPlanHistoriesData, mCompetencies);
        this.contentDataArray = contentArray;
    }

    /**
     * Reads back the shared lesson plan fields, then the content list. It must stay in step with
     * writeToParcel.
     */
    protected UBDModel(Parcel source) {
        super(source);

        // Runs only after super(source) has consumed the parent fields. The UBDContent class
        // loader lets each stage, and the ContentProcess list inside it, be recreated.
        this.contentDataArray = source.readArrayList(UBDContent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first and the stage list last. Swapping these two lines would leave the
        // Parcel constructor reading the fields at the wrong positions.
        super.writeToParcel(dest, flags);
        dest.writeList(this.contentDataArray);
    }

    /**
     * Android looks up this static field to unparcel the class, so a plan written as a UBDModel
     * comes back as a UBDModel rather than as a plain LessonPlanModel.
     */
    public static final Creator<UBDModel> CREATOR = new Creator<UBDModel>() {
        @Override
        public UBDModel createFromParcel(Parcel source) {

            return new UBDModel(source);
        }

        @Override
        public UBDModel[] newArray(int size) {

            return new UBDModel[size];
        }
    };

    /**
     * Returns the stored list itself, so callers that edit it change this model.
     */
    public ArrayList<UBDContent> getContentDataArray() {

        return contentDataArray;
    }

    public void setContentDataArray(ArrayList<UBDContent> contentDataArray) {

        this.contentDataArray = contentDataArray;
    }

    @Override
    public int describeContents() {

        return 0;
    }
}
