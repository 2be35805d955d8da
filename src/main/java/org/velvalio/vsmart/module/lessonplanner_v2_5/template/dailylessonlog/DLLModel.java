/*
 * A lesson plan of the daily lesson log kind: it extends the shared lesson plan model with a list
 * of ContentData entries, each linking an element id and a day id to a string of data. Both public
 * constructors pass the fifteen common fields to the superclass, and only the longer one sets the
 * list. Parcelling writes the superclass fields first and the list last, and the Parcel
 * constructor reads them back in that order. The nested ContentData parcels its own four fields
 * the same way.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.CourseModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanComment;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanHistory;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.TemplateModel;

public class DLLModel extends LessonPlanModel implements Parcelable{

    private ArrayList<ContentData> contentDataArray;

    /**
     * Leaves contentDataArray null, so it is written as a null list and read back as null unless
     * setContentDataArray is called first.
     */
    public DLLModel(
            String id,
            String lessonPlanCode,
            String title,
            String description,
            CourseModel course,
            String learnersObjectives,
            String contentStandards,
            String additionalRemarks,
            String status,
            String createdBy,
            String createdDate,
            TemplateModel template,
            ArrayList<LessonPlanComment> commentArray,
            ArrayList<LessonPlanHistory> historyArray,
            ArrayList<CurriculumCompetencyModel> curriModels
    ) {
        super(
                id,
                lessonPlanCode,
                title,
                description,
                course,
                learnersObjectives,
                contentStandards,
                additionalRemarks,
                status,
                createdBy,
                createdDate,
                template,
                commentArray,
                historyArray,
                curriModels
        );
    }

    public DLLModel(
            String id,
            String lessonPlanCode,
            String title,
            String description,
            CourseModel course,
            String learnersObjectives,
            String contentStandards,
            String additionalRemarks,
            String status,
            String createdBy,
            String createdDate,
            TemplateModel template,
            ArrayList<LessonPlanComment> commentArray,
            ArrayList<LessonPlanHistory> historyArray,
            ArrayList<CurriculumCompetencyModel> curriModels,
            ArrayList<ContentData> contentDataArray) {
        super(
                id,
                lessonPlanCode,
                title,
                description,
                course,
                learnersObjectives,
                contentStandards,
                additionalRemarks,
                status,
                createdBy,
                createdDate,
                template,
                commentArray,
                historyArray,
                curriModels
        );
        // Stored as passed, so later changes to the caller's list show up here.
        this.contentDataArray = contentDataArray;
    }

    public ArrayList<ContentData> getContentDataArray() {
        return contentDataArray;
    }

    public void setContentDataArray(ArrayList<ContentData> contentDataArray) {
        this.contentDataArray = contentDataArray;
    }

    /**
     * One stored value keyed by record id, element id and day id. For example, id 0, element 12,
     * day 3 and data "Review" is written as three ints followed by the string.
     */
    public static class ContentData implements Parcelable {

        private int id;
        private int elementId;
        private int dayId;
        private String data;

        public ContentData(int id, int elementId, int dayId, String data) {
            this.id = id;
            this.elementId = elementId;
            this.dayId = dayId;
            this.data = data;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getElementId() {
            return elementId;
        }

        public void setElementId(int elementId) {
            this.elementId = elementId;
        }

        public int getDayId() {
            return dayId;
        }

        public void setDayId(int dayId) {
            this.dayId = dayId;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Reads id, elementId, dayId, then data, in the order writeToParcel writes them. Because
         * all three are ints, swapping two of the reads would exchange those fields without any
         * error.
         */
        ContentData(Parcel in) {
            id = in.readInt();
            elementId = in.readInt();
            dayId = in.readInt();
            data = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(elementId);
            dest.writeInt(dayId);
            dest.writeString(data);
        }

        @SuppressWarnings("unused")
        public static final Creator<ContentData> CREATOR = new Creator<ContentData>() {
            @Override
            public ContentData createFromParcel(Parcel in) {
                return new ContentData(in);
            }

            @Override
            public ContentData[] newArray(int size) {
                return new ContentData[size];
            }
        };
    }

    /**
     * Reads the shared lesson plan fields, then the list, as writeToParcel writes them. Any field
     * added to either method must be added to both, at the same position.
     */
    DLLModel(Parcel in) {
        super(in);
        // Entries come back as ContentData through their CREATOR, which is found through this
        // class loader.
        contentDataArray = in.readArrayList(ContentData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(contentDataArray);
    }

    @Override
    public int describeContents() {
        // No flags are reported, so the parcel is treated as holding no file descriptors.
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<DLLModel> CREATOR = new Creator<DLLModel>() {
        @Override
        public DLLModel createFromParcel(Parcel in) {
            return new DLLModel(in);
        }

        @Override
        public DLLModel[] newArray(int size) {
            return new DLLModel[size];
        }
    };

}
