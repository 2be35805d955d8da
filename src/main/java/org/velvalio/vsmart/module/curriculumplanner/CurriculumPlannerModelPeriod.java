/*
 * Holds one period of a curriculum: its id, name, timestamps, a content string that the details
 * screen injects into its WebView, and a list of structured Content entries. It is both Parcelable
 * and Serializable. The Parcel form writes the scalar fields in a fixed order followed by a
 * presence byte and the Content list, and the Parcel constructor reads them back in the same
 * order. The nested Content, ContentValues and Tags classes are non-static inner Serializable
 * beans with getters and setters, so each instance keeps a reference to the period instance it was
 * created through.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CurriculumPlannerModelPeriod implements Parcelable, java.io.Serializable{
    private int period_id;
    private String name;
    private String date_created;
    private String date_modified;
    private String curriculum_content;
    /**
     * Null when absent; the parcel format keeps null apart from an empty list with a flag byte.
     */
    private ArrayList<Content> content;

    /**
     * Leaves the id at 0 and the strings and content list null.
     */
    public CurriculumPlannerModelPeriod(){

    }
    public int getPeriod_id() {
        return period_id;
    }

    public String getName() {
        return name;
    }

    public String getDate_created() {
        return date_created;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public ArrayList<Content> getContent() {
        return content;
    }

    public void setPeriod_id(int period_id) {
        this.period_id = period_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    public void setContent(ArrayList<Content> content) {
        this.content = content;
    }
    /**
     * Reads in exactly writeToParcel's order: id, name, the two timestamps, the content string,
     * then the presence byte and the list.
     */
    protected CurriculumPlannerModelPeriod(Parcel in) {
        period_id = in.readInt();
        name = in.readString();
        date_created = in.readString();
        date_modified = in.readString();
        curriculum_content = in.readString();
        if (in.readByte() == 1) {
            content = new ArrayList<Content>();
            // Content is not Parcelable, so readList restores each element through Java
            // serialization, using this class loader to resolve the class.
            in.readList(content, Content.class.getClassLoader());
        } else {
            content = null;
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(period_id);
        parcel.writeString(name);
        parcel.writeString(date_created);
        parcel.writeString(date_modified);
        parcel.writeString(curriculum_content);
        // Presence byte: 0 for a null list, or 1 followed by the list.
        if (content == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            // Content elements go through Parcel's Serializable path. Because Content is an inner
            // class, each serialized element also serializes its enclosing period.
            parcel.writeList(content);
        }
    }

    /**
     * Parcel uses this to rebuild periods, including those read back by CurriculumPlannerModel's
     * readList.
     */
    public static final Creator<CurriculumPlannerModelPeriod> CREATOR = new Creator<CurriculumPlannerModelPeriod>() {
        @Override
        public CurriculumPlannerModelPeriod createFromParcel(Parcel in) {
            return new CurriculumPlannerModelPeriod(in);
        }

        @Override
        public CurriculumPlannerModelPeriod[] newArray(int size) {
            return new CurriculumPlannerModelPeriod[size];
        }
    };

    /**
     * This is the string the details fragment quotes and passes to setContent in the WebView for
     * the selected tab.
     */
    public String getCurriculum_content() {
        return curriculum_content;
    }

    public void setCurriculum_content(String curriculum_content) {
        this.curriculum_content = curriculum_content;
    }

    /**
     * One structured entry of the period, with a domain, timestamps and lists of values, tags and
     * lesson plans. The lists stay null unless set, because nothing here initialises them.
     * content_id, domain and the timestamps are public fields and also have accessors.
     */
    public class Content implements java.io.Serializable{
        public int content_id;
        public String domain;
        public String date_created;
        public String date_modified;
        private ArrayList<ContentValues> content_values;
        private ArrayList<Tags> tags;
        private ArrayList<LessonPlan> lesson_plans;

        public int getContent_id() {
            return content_id;
        }

        public String getDomain() {
            return domain;
        }

        public String getDate_created() {
            return date_created;
        }

        public String getDate_modified() {
            return date_modified;
        }

        public ArrayList<ContentValues> getContent_values() {
            return content_values;
        }

        public void setContent_id(int content_id) {
            this.content_id = content_id;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setDate_created(String date_created) {
            this.date_created = date_created;
        }

        public void setDate_modified(String date_modified) {
            this.date_modified = date_modified;
        }

        public void setContent_values(ArrayList<ContentValues> content_values) {
            this.content_values = content_values;
        }

        public ArrayList<Tags> getTags() {
            return tags;
        }

        public void setTags(ArrayList<Tags> tags) {
            this.tags = tags;
        }

        public ArrayList<LessonPlan> getLesson_plans() {
            return lesson_plans;
        }

        public void setLesson_plans(ArrayList<LessonPlan> lesson_plans) {
            this.lesson_plans = lesson_plans;
        }

    }
    /**
     * One column value with its index, ids, name and timestamps. All fields are public, so callers
     * can bypass the accessors.
     */
    public class ContentValues implements java.io.Serializable{
        public int content_column_index;
        public int content_column_id;
        public int content_column_value_id;
        public String content_column_value;
        public String content_column_name;
        public String date_created;
        public String date_modified;

        public int getContent_column_index() {
            return content_column_index;
        }

        public int getContent_column_id() {
            return content_column_id;
        }

        public int getContent_column_value_id() {
            return content_column_value_id;
        }

        public String getContent_column_value() {
            return content_column_value;
        }

        public String getContent_column_name() {
            return content_column_name;
        }

        public String getDate_created() {
            return date_created;
        }

        public String getDate_modified() {
            return date_modified;
        }

        public void setContent_column_index(int content_column_index) {
            this.content_column_index = content_column_index;
        }

        public void setContent_column_id(int content_column_id) {
            this.content_column_id = content_column_id;
        }

        public void setContent_column_value_id(int content_column_value_id) {
            this.content_column_value_id = content_column_value_id;
        }

        public void setContent_column_value(String content_column_value) {
            this.content_column_value = content_column_value;
        }

        public void setContent_column_name(String content_column_name) {
            this.content_column_name = content_column_name;
        }

        public void setDate_created(String date_created) {
            this.date_created = date_created;
        }

        public void setDate_modified(String date_modified) {
            this.date_modified = date_modified;
        }
    }
    /**
     * One tag with its ids, value and timestamps. The fields are private, so they are reachable
     * only through these accessors.
     */
    public class Tags implements java.io.Serializable {
        private int tag_id;
        private int tag_lookup_id;
        private String tag_value;
        private String date_created;
        private String date_modified;

        public int getTag_id() {
            return tag_id;
        }

        public int getTag_lookup_id() {
            return tag_lookup_id;
        }

        public String getTag_value() {
            return tag_value;
        }

        public String getDate_created() {
            return date_created;
        }

        public String getDate_modified() {
            return date_modified;
        }

        public void setTag_id(int tag_id) {
            this.tag_id = tag_id;
        }

        public void setTag_lookup_id(int tag_lookup_id) {
            this.tag_lookup_id = tag_lookup_id;
        }

        public void setTag_value(String tag_value) {
            this.tag_value = tag_value;
        }

        public void setDate_created(String date_created) {
            this.date_created = date_created;
        }

        public void setDate_modified(String date_modified) {
            this.date_modified = date_modified;
        }
    }
}
