package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alarm as it reaches the app: its message text.
 */
public class AlarmMessageInfo implements Parcelable {
    private String content;

    public AlarmMessageInfo(String content) {
        this.content = content;
    }

    protected AlarmMessageInfo(Parcel in) {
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

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(content);
    }
}
