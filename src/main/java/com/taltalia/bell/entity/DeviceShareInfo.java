/*
 * Immutable pair of a shared device's GID and name, both set once in the constructor.
 */
package com.taltalia.bell.entity;

/**
 * A device shared through an invite link.
 */
public class DeviceShareInfo {
    private final String gid;
    private final String name;

    public DeviceShareInfo(String gid, String name) {
        this.gid = gid;
        this.name = name;
    }

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }
}
