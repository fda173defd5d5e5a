package com.taltalia.bell.entity.msg;

/**
 * EventBus event: a device's status changed (status > 0 = online).
 */
public class DeviceStatusEvent {
    public final String gid;
    public final int status;

    public DeviceStatusEvent(String gid, int status) {
        this.gid = gid;
        this.status = status;
    }
}
