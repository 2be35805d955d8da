/*
 * Holds a lesson plan as read by its id: header fields kept as strings, then four lists for the
 * plan's stages, comments, change history and curriculum competencies. Each stage
 * (LessonplanContent) holds an ordered list of learning processes (LessonplanProcess), and each
 * process carries either typed content or an attached file, as isFile tells. Constructors set
 * everything once; the only mutator is LessonplanContent.setProcess, which swaps a stage's whole
 * process list. Getters hand back the stored lists themselves, so a caller that edits a returned
 * list edits this plan.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import java.util.ArrayList;

import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanComment;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanHistory;

/**
 * A lesson plan with its content, comments, history and competencies, as read by id.
 */
public class VsmartLessonplanCreated {

    private String name;
    private String templateId;
    private String templateName;
    private String teacherName;
    private String schoolName;
    private String schoolAddress;
    private String courseId;
    private String level;
    private String unit;
    private String quarter;
    /**
     * Dates are kept as the strings they were given; nothing here parses or compares them.
     */
    private String startDate;
    private String endDate;
    private String status;
    private ArrayList<LessonplanContent> content;
    private ArrayList<LessonPlanComment> comments;
    private ArrayList<LessonPlanHistory> history;
    private ArrayList<CurriculumCompetencyModel> competencies;

    /**
     * Takes seventeen arguments by position, thirteen of them Strings in a row, so swapping two of
     * them (say level and unit) still compiles and silently mislabels the plan; keep call sites in
     * this order. The four lists are stored as passed, not copied, and nothing checks them for
     * null.
     */
    public VsmartLessonplanCreated(String name, String templateId, String templateName, String teacherName, String schoolName, String schoolAddress, String courseId, String level, String unit, String quarter, String startDate, String endDate, String status, ArrayList<LessonplanContent> content, ArrayList<LessonPlanComment> comments, ArrayList<LessonPlanHistory> history, ArrayList<CurriculumCompetencyModel> competencies) {
        this.name = name;
        this.templateId = templateId;
        this.templateName = templateName;
        this.teacherName = teacherName;
        this.schoolName = schoolName;
        this.schoolAddress = schoolAddress;
        this.courseId = courseId;
        this.level = level;
        this.unit = unit;
        this.quarter = quarter;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
        this.content = content;
        this.comments = comments;
        this.history = history;
        this.competencies = competencies;
    }

    /**
     * Returns the stored list itself; adding or removing a stage through it changes this object.
     */
    public ArrayList<LessonplanContent> getContent() {
        return content;
    }

    public ArrayList<CurriculumCompetencyModel> getCompetencies() {
        return competencies;
    }

    /**
     * A stage of the plan with its learning processes.
     */
    public static class LessonplanContent {

        private String stageId;
        private String stageName;
        private ArrayList<LessonplanProcess> process;

        public LessonplanContent(String stageId, String stageName, ArrayList<LessonplanProcess> process) {
            this.stageId = stageId;
            this.stageName = stageName;
            this.process = process;
        }

        public String getStageId() {
            return stageId;
        }

        public String getStageName() {
            return stageName;
        }

        public ArrayList<LessonplanProcess> getProcess() {
            return process;
        }

        /**
         * Replaces the reference rather than editing the old list, so anyone still holding the old
         * list no longer sees this stage's processes.
         */
        public void setProcess(ArrayList<LessonplanProcess> process) {
            this.process = process;
        }

        /**
         * One learning process of the stage: its content, or the file attached to it.
         */
        public static class LessonplanProcess {

            private String learningProcessName;
            private String learningContentId;
            private String content;
            private String filePath;
            private String origFilename;
            private Boolean isFile;
            private Boolean isDeleted;

            public LessonplanProcess(String learningProcessName, String learningContentId, String content, String filePath, String origFilename, Boolean isFile, Boolean isDeleted) {
                this.learningProcessName = learningProcessName;
                this.learningContentId = learningContentId;
                this.content = content;
                this.filePath = filePath;
                this.origFilename = origFilename;
                this.isFile = isFile;
                this.isDeleted = isDeleted;
            }

            public String getLearningProcessName() {
                return learningProcessName;
            }

            public String getLearningContentId() {
                return learningContentId;
            }

            public String getContent() {
                return content;
            }

            public String getOrigFilename() {
                return origFilename;
            }

            /**
             * Boxed Boolean, so it can be null; unboxing a null, as in if (p.getIsFile()), throws
             * NullPointerException, so test for null or compare with Boolean.TRUE.
             */
            public Boolean getIsFile() {
                return isFile;
            }
        }
    }
}
