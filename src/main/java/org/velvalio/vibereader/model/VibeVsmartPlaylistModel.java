/*
 * Describes one uploaded playlist file: who uploaded it, its title, description, file name, uuid,
 * size, its upload and module ids, and the classes it is shared to. The single constructor sets
 * all eleven fields, each field has a getter, and no setter exists, so the values stay as built.
 */
package org.velvalio.vibereader.model;

/**
 * A file in the playlist; sharedTo names the classes it is shared to.
 */
public class VibeVsmartPlaylistModel {

    private String firstName;
    private String title;
    /**
     * fileSize is a long, so values above Integer.MAX_VALUE are stored without overflow.
     */
    private long fileSize;
    private int uploadId;
    private int moduleId;
    private String description;
    private String lastName;
    private int userId;
    private String uuid;
    private String fileName;
    /**
     * sharedTo is one String rather than a collection, so any list of classes arrives already
     * joined into a single value.
     */
    private String sharedTo;

    /**
     * The first and last name are separated by six other arguments, so callers must keep this
     * exact parameter order.
     */
    public VibeVsmartPlaylistModel(String firstName, String title, long fileSize, int uploadId, int moduleId, String description, String lastName, int userId, String uuid, String fileName, String sharedTo) {
        this.firstName = firstName;
        this.title = title;
        this.fileSize = fileSize;
        this.uploadId = uploadId;
        this.moduleId = moduleId;
        this.description = description;
        this.lastName = lastName;
        this.userId = userId;
        this.uuid = uuid;
        this.fileName = fileName;
        this.sharedTo = sharedTo;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getTitle() {
        return title;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getUploadId() {
        return uploadId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getDescription() {
        return description;
    }

    public String getLastName() {
        return lastName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSharedTo() {
        return sharedTo;
    }
}
