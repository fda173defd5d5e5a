/*
 * Stand-in for Play services' Tasks (play-services-tasks), kept with the other Google stand-ins
 * in stubs/com/google. Written from the app's callers only.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

	void onFailure(Exception e);
}
