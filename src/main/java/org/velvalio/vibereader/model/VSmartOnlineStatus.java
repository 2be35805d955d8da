package org.velvalio.vibereader.model;

/**
 * A user connected to the stream socket, from an "online" event. Statuses are equal when they are
 * for the same user, so each user is listed once.
 */
public class VSmartOnlineStatus {

    private long id;
    private long uid;
    private String section_id;
    private String socket_id;
    private String device_id;
    private String model;
    private String platform;
    private String type;
    private String username;

    public VSmartOnlineStatus(long id, long uid, String section_id, String socket_id, String device_id,
                              String model, String platform, String type, String username) {
        this.id = id;
        this.uid = uid;
        this.section_id = section_id;
        this.socket_id = socket_id;
        this.device_id = device_id;
        this.model = model;
        this.platform = platform;
        this.type = type;
        this.username = username;
    }

    public long getUid() {
        return uid;
    }

    public String getDeviceModel() {
        return model;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VSmartOnlineStatus)) return false;
        return uid == ((VSmartOnlineStatus) o).uid;
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
