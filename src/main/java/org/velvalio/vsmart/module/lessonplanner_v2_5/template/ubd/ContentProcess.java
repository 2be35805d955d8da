/*
 * Holds one process entry of a UBD stage and moves it between components as a Parcelable. The
 * entry carries ids, display names, typed content, file details, and deleted and file flags. The
 * three public constructors fill different subsets of fields, so which ids and names are set
 * depends on the constructor used. The Parcel constructor and writeToParcel must handle the fields
 * in exactly the same order.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentProcess implements Parcelable {
    private int processId;
    private int leartningProcessId;
    private String learningProcessName = "";
    private boolean isDeleted;
    private String contentData;
    private String filePath = "";
    private String originalFileName;
    private String processName = "";
    private boolean isFile;
    /**
     * -1 marks that no lcId was given; DetailInputPage falls back to the process id when it sees
     * -1.
     */
    private int lcId = -1;

    public ContentProcess(int leartningProcessId, String learningProcessName, String contentData, String filePath, String originalFileName, boolean isFile, boolean isDeleted) {
        // These blanks are overwritten by the arguments below, so a null argument still ends up
        // stored as null.
        this.contentData = "";
        this.originalFileName = "";
        this.leartningProcessId = leartningProcessId;
        this.learningProcessName = learningProcessName;
        this.processName = learningProcessName;
        // This constructor copies the learning process id into processId and the learning process
        // name into processName, so each pair starts equal; lcId stays -1.
        this.processId = leartningProcessId;
        this.contentData = contentData;
        this.filePath = filePath;
        this.originalFileName = originalFileName;
        this.isFile = isFile;
        this.isDeleted = isDeleted;
    }

    /**
     * Unlike the first constructor, this one does not assign processId, which keeps the int
     * default 0, while lcId takes the given value.
     */
    public ContentProcess(int leartningProcessId, int lcId,  String learningProcessName, String contentData, String filePath, String originalFileName, boolean isFile, boolean isDeleted) {
        this.contentData = "";
        this.originalFileName = "";
        this.leartningProcessId = leartningProcessId;
        this.lcId = lcId;
        this.learningProcessName = learningProcessName;
        this.processName = learningProcessName;
        this.contentData = contentData;
        this.filePath = filePath;
        this.originalFileName = originalFileName;
        this.isFile = isFile;
        this.isDeleted = isDeleted;
    }

    /**
     * Only the two ids, processName and isFile come from the arguments. learningProcessName and
     * filePath keep their "" initialisers, contentData and originalFileName are set to "", and
     * lcId stays -1.
     */
    public ContentProcess(int leartningProcessId,int processId,  String processName,  boolean isFile) {
        this.contentData = "";
        this.originalFileName = "";
        this.leartningProcessId = leartningProcessId;
        this.processId = processId;
        this.processName = processName;
        this.isFile = isFile;
    }

    /**
     * Reads in the order writeToParcel writes; a field added to one side must go at the same
     * position on the other, or every later field is misread.
     */
    protected ContentProcess(Parcel in) {
        contentData = "";
        originalFileName = "";
        lcId = in.readInt();
        leartningProcessId = in.readInt();
        learningProcessName = in.readString();
        processId = in.readInt();
        processName = in.readString();
        filePath = in.readString();
        originalFileName = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        isDeleted = in.readByte() != 0;
        isFile = in.readByte() != 0;
        contentData = in.readString();
    }

    public static final Creator<ContentProcess> CREATOR = new Creator<ContentProcess>() {
        @Override
        public ContentProcess createFromParcel(Parcel in) {
            return new ContentProcess(in);
        }

        @Override
        public ContentProcess[] newArray(int size) {
            return new ContentProcess[size];
        }
    };

    /**
     * The process id is what DetailInputPage uses as the EditText tag and as "lps_id" in its JSON.
     */
    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    public int getLeartningProcessId() {
        return leartningProcessId;
    }

    public void setLeartningProcessId(int leartningProcessId) {
        this.leartningProcessId = leartningProcessId;
    }

    public String getLearningProcessName() {
        return learningProcessName;
    }

    public void setLearningProcessName(String learningProcessName) {
        this.learningProcessName = learningProcessName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getContentData() {
        return contentData;
    }

    public void setContentData(String contentData) {
        this.contentData = contentData;
    }

    public int getLcId() {
        return lcId;
    }

    public void setLcId(int lcId) {
        this.lcId = lcId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is lcId, learning process id, learning process name, process id, process
        // name, file path, original file name, deleted flag, file flag, content data.
        dest.writeInt(lcId);
        dest.writeInt(leartningProcessId);
        dest.writeString(learningProcessName);
        dest.writeInt(processId);
        dest.writeString(processName);
        dest.writeString(filePath);
        dest.writeString(originalFileName);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (isFile ? 1 : 0));
        dest.writeString(contentData);
    }
}
