package org.velvalio.vibereader.model;

/**
 * A teacher listed in the teacher picker: name and avatar URL.
 */
public class VSmartTeacher {

    private long id;
    private String name;
    private String avatar;

    public VSmartTeacher(long id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
