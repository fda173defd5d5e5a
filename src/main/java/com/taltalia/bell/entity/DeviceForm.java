/*
 * Immutable snapshot of what the device edit form holds: the name, username, GID, channel index
 * and password, set once in the constructor and only read through getters.
 */
package com.taltalia.bell.entity;

/**
 * What the edit form holds for a device.
 */
public class DeviceForm {
    private final String name;
    private final String userName;
    private final String gid;
    private final int channelIndex;
    private final String password;

    /**
     * The argument order is name, userName, gid, channelIndex, password; a call that swaps two
     * strings still compiles.
     */
    public DeviceForm(String name, String userName, String gid, int channelIndex, String password) {
        this.name = name;
        this.userName = userName;
        this.gid = gid;
        this.channelIndex = channelIndex;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getGid() {
        return gid;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public String getPassword() {
        return password;
    }
}
