/*
 * Holds a list of learning-competency content entries. Each entry has a column name and value, an
 * id, and created and modified strings. Apart from getters and setters, the outer class's only
 * behavior is appending entries to the list it was given.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import java.util.ArrayList;

public class LearningCompetenciesContents {

    /**
     * Null until setContent is called, so setContent must come before addContent.
     */
    private ArrayList<LearningCompetenciesContent> content;

    public ArrayList<LearningCompetenciesContent> getContent() {
        return content;
    }

    public void setContent(ArrayList<LearningCompetenciesContent> content) {
        this.content = content;
    }

    /**
     * Appends to the same list object that was passed to setContent, so the caller's reference to
     * that list sees the new entry.
     */
    public void addContent(LearningCompetenciesContent courseContent) {
        content.add(courseContent);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing LearningCompetenciesContents
     * object, for example outer.new LearningCompetenciesContent(). Its fields are public and can
     * also be reached through the getters and setters.
     */
    public class LearningCompetenciesContent {

        public int content_column_value_id;
        public String content_column_value;
        public String content_column_name;
        public String date_created;
        public String date_modified;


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
}
