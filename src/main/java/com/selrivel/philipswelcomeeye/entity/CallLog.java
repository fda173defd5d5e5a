/*
 * Mutable holder for one call log entry: a device name, a call time kept as text and a boolean
 * flag. Each of these is reached through a getter and setter named after its m-prefixed field.
 */
package com.selrivel.philipswelcomeeye.entity;

public class CallLog {

    private String mDevName; // device name

    private String mCallTime; // the time of call log

    private boolean mIsCallin;

    public String getmDevName() {
        return mDevName;
    }

    public void setmDevName(String mDevName) {
        this.mDevName = mDevName;
    }

    public String getmCallTime() {
        return mCallTime;
    }

    public void setmCallTime(String mCallTime) {
        this.mCallTime = mCallTime;
    }

    public boolean ismIsCallin() {
        return mIsCallin;
    }

    public void setmIsCallin(boolean mIsCallin) {
        this.mIsCallin = mIsCallin;
    }
}
