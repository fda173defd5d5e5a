/*
 * Holds a device's GID, name, device id, username and password, and passes them between Android
 * components as a Parcelable. The fields are filled through setters after the no-argument
 * constructor, and only the GID has a getter.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device read from a setup code: GID, name, device id and login.
 */
public class DeviceAddInfo implements Parcelable {
    private String gid;
    private String deviceName;
    private String deviceId;
    private String username;
    private String password;

    /**
     * Leaves every field null until the setters fill it; writeString and readString carry nulls
     * through the parcel.
     */
    public DeviceAddInfo() {
    }

    /**
     * Reads the five strings in the order writeToParcel writes them, so a new field must go at the
     * same position in both methods.
     */
    protected DeviceAddInfo(Parcel in) {
        gid = in.readString();
        deviceName = in.readString();
        deviceId = in.readString();
        username = in.readString();
        password = in.readString();
    }

    public static final Creator<DeviceAddInfo> CREATOR = new Creator<DeviceAddInfo>() {
        @Override
        public DeviceAddInfo createFromParcel(Parcel in) {
            return new DeviceAddInfo(in);
        }

        @Override
        public DeviceAddInfo[] newArray(int size) {
            return new DeviceAddInfo[size];
        }
    };

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(gid);
        parcel.writeString(deviceName);
        parcel.writeString(deviceId);
        parcel.writeString(username);
        parcel.writeString(password);
    }
}
