/*
 * Holds one fetched plan's header strings and three lists: stages with their learning processes,
 * comments, and history entries, each modelled by a nested static class. Nothing here is
 * Parcelable or carries logic. Objects are built in one call through the constructors and then
 * read through getters. The outer class exposes only the three lists, so callers reach a plan's
 * data through them. A stage's process list can be swapped afterwards with setProcess.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import java.util.ArrayList;

/**
 * A lesson plan with its content, comments and history, as read by id.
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
    private String startDate;
    private String endDate;
    private String status;
    private ArrayList<LessonplanContent> content;
    private ArrayList<LessonplanComment> comment;
    private ArrayList<LessonplanHistory> history;

    /**
     * Stores all three lists by reference with no null checks. If the caller passes null for any
     * of them, the matching getter returns null.
     */
    public VsmartLessonplanCreated(String name, String templateId, String templateName, String teacherName, String schoolName, String schoolAddress, String courseId, String level, String unit, String quarter, String startDate, String endDate, String status, ArrayList<LessonplanContent> content, ArrayList<LessonplanComment> comment, ArrayList<LessonplanHistory> history) {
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
        this.comment = comment;
        this.history = history;
    }

    /**
     * Returns the stored list itself, so edits made by a caller change this plan's content.
     */
    public ArrayList<LessonplanContent> getContent() {
        return content;
    }

    /**
     * Returns the stored comment list by reference, in the same way as getContent.
     */
    public ArrayList<LessonplanComment> getComment() {
        return comment;
    }

    public ArrayList<LessonplanHistory> getHistory() {
        return history;
    }

    /**
     * A stage of the plan with its learning processes.
     */
    public static class LessonplanContent {

        private String stageId;
        private String stageName;
        private ArrayList<LessonplanProcess> process;

        /**
         * Keeps the process list by reference; setProcess can replace it later.
         */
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
         * Swaps in a new process list by reference. The old list is not copied or merged.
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
            /**
             * Boolean objects, not primitives, so a missing value stays null instead of becoming
             * false.
             */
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
             * Returns the Boolean object, which is null when the constructor got null. Unboxing it
             * to a boolean then throws NullPointerException, so callers test for null or compare
             * with Boolean.TRUE.
             */
            public Boolean getIsFile() {
                return isFile;
            }
        }
    }

    /**
     * A comment on the plan.
     */
    public static class LessonplanComment {

        /**
         * All ids and dates are strings and are not parsed or checked here.
         */
        private String id;
        private String lp_id;
        private String user_id;
        private String first_name;
        private String last_name;
        private String avatar;
        private String comment;
        /**
         * A primitive, unlike the Boolean flags in the process and plan classes, so it can never
         * be null and is false unless the constructor is given true.
         */
        private boolean isDeleted;
        private String date_created;
        private String date_modified;

        /**
         * Arguments are stored as given, without checks. A null id or user_id passed here comes
         * back unchanged from the getters.
         */
        public LessonplanComment(String id, String lp_id, String user_id, String first_name, String last_name, String avatar, String comment, boolean isDeleted, String date_created, String date_modified) {
            this.id = id;
            this.lp_id = lp_id;
            this.user_id = user_id;
            this.first_name = first_name;
            this.last_name = last_name;
            this.avatar = avatar;
            this.comment = comment;
            this.isDeleted = isDeleted;
            this.date_created = date_created;
            this.date_modified = date_modified;
        }

        public String getId() {
            return id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getComment() {
            return comment;
        }

        /**
         * Returns the stored string with no formatting or date parsing.
         */
        public String getDate_created() {
            return date_created;
        }
    }

    /**
     * An entry of the plan's change history.
     */
    public static class LessonplanHistory {

        /**
         * Same shape as a comment, with the history text in place of the comment text.
         */
        private String id;
        private String lp_id;
        private String user_id;
        private String first_name;
        private String last_name;
        private String avatar;
        private String history;
        private boolean isDeleted;
        private String date_created;
        private String date_modified;

        /**
         * Each argument is stored as given, with no null checks, so missing names or avatars come
         * back null from the getters.
         */
        public LessonplanHistory(String id, String lp_id, String user_id, String first_name, String last_name, String avatar, String history, boolean isDeleted, String date_created, String date_modified) {
            this.id = id;
            this.lp_id = lp_id;
            this.user_id = user_id;
            this.first_name = first_name;
            this.last_name = last_name;
            this.avatar = avatar;
            this.history = history;
            this.isDeleted = isDeleted;
            this.date_created = date_created;
            this.date_modified = date_modified;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getHistory() {
            return history;
        }

        /**
         * History entries expose only the modified date, while comments expose only the created
         * date.
         */
        public String getDate_modified() {
            return date_modified;
        }
    }
}
