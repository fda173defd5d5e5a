/*
 * Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid), which needs Google
 * services that this host lacks. Written from the app's callers only: the token of the app's
 * instance.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

	String getToken();
}
