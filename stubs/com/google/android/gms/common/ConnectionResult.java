/*
 * Stand-in for Play services' ConnectionResult (play-services-basement), kept with the other
 * Google stand-ins in stubs/com/google. Written from the app's callers only: the codes, with the
 * values Play services gives them.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
}
