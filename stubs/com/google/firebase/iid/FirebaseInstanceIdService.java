/*
 * Stand-in for Firebase Instance ID's service base class (firebase-iid), which needs Google
 * services that this host lacks. Written from the app's callers only: the FCM host calls
 * onTokenRefresh when the instance's token changed.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}
}
