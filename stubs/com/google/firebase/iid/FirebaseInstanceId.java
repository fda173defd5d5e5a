/*
 * Stand-in for Firebase Instance ID (firebase-iid), which needs Google services that this host
 * lacks. Written from the app's callers only.
 *
 * Here: the FCM token of this app instance. The stand-in issues it itself the first time it is
 * asked for (an instance id, ':' and a random key, as FCM tokens look) and keeps it for the
 * process.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;
	private String token;

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public synchronized String getToken() {
		if (token == null) {
			token = randomKey(8) + ":APA91b" + randomKey(100);
		}
		return token;
	}

	public Task<InstanceIdResult> getInstanceId() {
		String current = getToken();
		return Task.forResult(() -> current);
	}

	private static String randomKey(int bytes) {
		byte[] key = new byte[bytes];
		new SecureRandom().nextBytes(key);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(key);
	}
}
