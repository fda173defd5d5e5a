/*
 * Carries one alarm between Android components as a Parcelable: the device GID, the channel and
 * the message text. The parcel constructor reads these fields in the same order that writeToParcel
 * writes them, and the platform calls CREATOR to rebuild the object on the receiving side.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alarm as it reaches the app: the device, its channel and the message text.
 */
public class AlarmMessageInfo implements Parcelable {
    private String gid;
    private int channel;
    private String content;

    public AlarmMessageInfo(String gid, int channel, String content) {
        this.gid = gid;
        this.channel = channel;
        this.content = content;
    }

    /**
     * Reads must follow writeToParcel's order of string, int, string; changing one without the
     * other shifts every field read after it.
     */
    protected AlarmMessageInfo(Parcel in) {
        gid = in.readString();
        channel = in.readInt();
        content = in.readString();
    }

    public static final Creator<AlarmMessageInfo> CREATOR = new Creator<AlarmMessageInfo>() {
        @Override
        public AlarmMessageInfo createFromParcel(Parcel in) {
            return new AlarmMessageInfo(in);
        }

        @Override
        public AlarmMessageInfo[] newArray(int size) {
            return new AlarmMessageInfo[size];
        }
    };

    public String getGid() {
        return gid;
    }

    public int getChannel() {
        return channel;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(gid);
        parcel.writeInt(channel);
        parcel.writeString(content);
    }
}
