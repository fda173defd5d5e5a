/*
 * Stand-in for Play services' GoogleApiAvailability (play-services-base), kept with the other
 * Google stand-ins in stubs/com/google. Written from the app's callers only.
 *
 * Here the Google services the app uses (FCM and its instance ID) are the stand-ins in
 * stubs/com/google, which every process of the app has: the check answers SUCCESS. The codes a
 * user can mend (install, update or enable Play services) are the resolvable ones.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public boolean isUserResolvableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}
}
