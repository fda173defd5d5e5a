/*
 * Holds a uid and a push on/off flag, both set only in the constructor; only the uid has a getter,
 * and toString prints both values.
 */
package com.taltalia.bell.entity.msg;

public class MessagePushState {

    private String uid;
    private boolean pushState;

    public MessagePushState(String uid, boolean pushState) {
        this.uid = uid;
        this.pushState = pushState;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "MessagePushState{" +
                "pushState=" + pushState +
                ", uid='" + uid + '\'' +
                '}';
    }
}
