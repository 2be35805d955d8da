/*
 * Holds a template's id, name and stages, where each stage lists its processes, and carries them
 * between Android components in a Parcel. Only the outer object is Parcelable. The stage and
 * process classes are Serializable, so writeList stores them through Java serialization and
 * readList restores them with TemplateContent's class loader.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The parcel holds templateId, then templateName, then a presence byte, then the list when
 * present; the reading constructor must follow exactly this order.
 */
public class TemplateContents implements Parcelable {
    private String templateId;
    private String templateName;
    private ArrayList<TemplateContent> content;

    public TemplateContents(String templateId, String templateName, ArrayList<TemplateContent> content) {
        this.templateId = templateId;
        this.templateName = templateName;
        this.content = content;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public ArrayList<TemplateContent> getContent() {
        return content;
    }

    public void setContent(ArrayList<TemplateContent> content) {
        this.content = content;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Byte 1 means a list follows and
     * byte 0 means content was null, so null and an empty list come back as distinct values: an
     * empty list is written as byte 1 plus zero items and is rebuilt empty, not null.
     */
    protected TemplateContents(Parcel in) {
        templateId = in.readString();
        templateName = in.readString();
        if (in.readByte() == 0x01) {
            content = new ArrayList<TemplateContent>();
            in.readList(content, TemplateContent.class.getClassLoader());
        } else {
            content = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(templateId);
        dest.writeString(templateName);
        // The flag is written before the list so the reader knows whether to call readList at all.
        if (content == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(content);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<TemplateContents> CREATOR = new Parcelable.Creator<TemplateContents>() {
        @Override
        public TemplateContents createFromParcel(Parcel in) {
            return new TemplateContents(in);
        }

        @Override
        public TemplateContents[] newArray(int size) {
            return new TemplateContents[size];
        }
    };



    /**
     * One stage of a template with its processes. It is Serializable rather than Parcelable, so it
     * travels inside the outer parcel's list by Java serialization, and TemplateProcess must stay
     * Serializable for that to work.
     */
    public static class TemplateContent implements Serializable {
        private String stageId;
        private String stageName;
        private ArrayList<TemplateProcess> process;

        public TemplateContent(String stageId, String stageName, ArrayList<TemplateProcess> process) {
            this.stageId = stageId;
            this.stageName = stageName;
            this.process = process;
        }

        public String getStageId() {
            return stageId;
        }

        public void setStageId(String stageId) {
            this.stageId = stageId;
        }

        public String getStageName() {
            return stageName;
        }

        public void setStageName(String stageName) {
            this.stageName = stageName;
        }

        public ArrayList<TemplateProcess> getProcess() {
            return process;
        }

        public void setProcess(ArrayList<TemplateProcess> process) {
            this.process = process;
        }



        /**
         * One process within a stage. isFile is a boxed Boolean, so it can be null, and unboxing
         * it without a check throws NullPointerException.
         */
        public static class TemplateProcess implements Serializable {
            private String learningProcessStageId;
            private String processId;
            private String processName;
            private Boolean isFile;

            public TemplateProcess(String learningProcessStageId, String processId, String processName, Boolean isFile) {
                this.learningProcessStageId = learningProcessStageId;
                this.processId = processId;
                this.processName = processName;
                this.isFile = isFile;
            }

            public String getLearningProcessStageId() {
                return learningProcessStageId;
            }

            public void setLearningProcessStageId(String learningProcessStageId) {
                this.learningProcessStageId = learningProcessStageId;
            }

            public String getProcessId() {
                return processId;
            }

            public void setProcessId(String processId) {
                this.processId = processId;
            }

            public String getProcessName() {
                return processName;
            }

            public void setProcessName(String processName) {
                this.processName = processName;
            }

            public Boolean getIsFile() {
                return isFile;
            }

            public void setIsFile(Boolean isFile) {
                this.isFile = isFile;
            }
        }
    }
}
