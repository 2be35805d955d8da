/*
 * Holds one template's id, name and stages, each stage listing its processes, and lets the whole
 * tree cross a Parcel. writeToParcel writes the id, the name, a one-byte presence flag and then
 * the stage list; the Parcel constructor reads them back in exactly that order, and CREATOR is how
 * Parcel reaches that constructor. The nested stage and process classes are Serializable rather
 * than Parcelable, so the list entries travel through Java serialization inside the parcel.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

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
     * Must stay Serializable, together with TemplateProcess and everything they hold, because
     * writeList stores these list entries via Java serialization; a field that cannot be
     * serialized would make writeToParcel throw.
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

        public static class TemplateProcess implements Serializable {
            private String learningProcessStageId;
            private String processId;
            private String processName;
            /**
             * Boxed Boolean, so it may be null as well as true or false.
             */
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

            public void setIsFile(Boolean file) {
                isFile = file;
            }
        }
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; changing either side alone shifts
     * every later read.
     */
    protected TemplateContents(Parcel in) {
        templateId = in.readString();
        templateName = in.readString();
        // Flag 0x01 means a list follows; anything else restores content as null, so a null list
        // round-trips as null and an empty list as an empty list.
        if (in.readByte() == 0x01) {
            content = new ArrayList<TemplateContent>();
            in.readList(content, TemplateContent.class.getClassLoader());
        } else {
            content = null;
        }
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(templateId);
        dest.writeString(templateName);
        if (content == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(content);
        }
    }

    /**
     * Parcel looks this field up by name through reflection, so it must stay public, static and
     * named CREATOR even though nothing here references it.
     */
    @SuppressWarnings("unused")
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
}
