package org.velvalio.vsmart.module.socialstream_v2_5;

/**
 * A user connected to the stream socket, from an "online" event. Statuses are equal when they are
 * for the same user, so each user is listed once.
 */
public class OnlineStatus {
    private long id;
    private long uid;
    private String sectionId;
    private String socketId;
    private String deviceId;
    private String model;
    private String platform;
    private String type;
    private String username;

    public OnlineStatus(long id, long uid, String sectionId, String socketId, String deviceId, String model,
                        String platform, String type, String username) {
        this.id = id;
        this.uid = uid;
        this.sectionId = sectionId;
        this.socketId = socketId;
        this.deviceId = deviceId;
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
        if (!(o instanceof OnlineStatus)) return false;
        return uid == ((OnlineStatus) o).uid;
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
