/*
 * Holds one uploaded playlist file: uploader names and user id, title, description, tags, creation
 * date, size, upload and module ids, a uuid, the file name and whom it is shared to. Each field
 * has a plain getter and setter and nothing is set at construction, so each value starts as null
 * or 0 until set. isDocument, isMedia and isImage each test the file name's ending against one
 * fixed extension list, and isNotSupported is true when none of the three matches.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A file in the playlist, with who uploaded it and whom it is shared to. The file's kind
 * (document, media, image) follows from the extension of its name.
 */
public class PlaylistItem {

    private String firstName;
    private String lastName;
    private String title;
    private String description;
    private String tags;
    private Date dateCreated;
    private long fileSize;
    private int uploadId;
    private int moduleId;
    private int userId;
    private String uuid;
    private String fileName;
    private String sharedTo;
    /**
     * Share targets as ShareToModel objects, kept beside the sharedTo string; setCsIDs stores the
     * list as given, and it starts null.
     */
    private ArrayList<ShareToModel> csIDs;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getUploadId() {
        return uploadId;
    }

    public void setUploadId(int uploadId) {
        this.uploadId = uploadId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSharedTo() {
        return sharedTo;
    }

    public void setSharedTo(String sharedTo) {
        this.sharedTo = sharedTo;
    }

    public ArrayList<ShareToModel> getCsIDs() {
        return csIDs;
    }

    public void setCsIDs(ArrayList<ShareToModel> csIDs) {
        this.csIDs = csIDs;
    }

    /**
     * Each entry includes its leading dot, so "report.pdf" matches but a name that is just "pdf"
     * does not. No entry in one list ends an entry of another, so a name matches at most one kind.
     */
    private static final String[] DOCUMENTS = {".doc", ".docx", ".rtf", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".csv"};
    private static final String[] MEDIA = {".avi", ".3gp", ".mp3", ".mp4"};
    private static final String[] IMAGES = {".png", ".jpg", ".jpeg", ".tiff", ".gif"};

    public boolean isDocument() {
        return hasExtension(DOCUMENTS);
    }

    public boolean isMedia() {
        return hasExtension(MEDIA);
    }

    public boolean isImage() {
        return hasExtension(IMAGES);
    }

    /**
     * A file that none of the document, media and image tabs shows.
     */
    public boolean isNotSupported() {
        // Also true when fileName is null, since hasExtension then returns false for every list.
        return !isDocument() && !isMedia() && !isImage();
    }

    private boolean hasExtension(String[] extensions) {
        if (fileName == null) {
            return false;
        }
        // Lower-cases with a fixed locale so "Photo.JPG" matches ".jpg" whatever the device
        // language; under a Turkish default locale "CLIP.AVI" would become "clip.avı" and miss
        // ".avi".
        String name = fileName.toLowerCase(Locale.ENGLISH);
        // Stops at the first match: "clip.mp4" returns true at ".mp4", while "scan.tif" is checked
        // against all five image endings and gives false, because only ".tiff" is listed.
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
