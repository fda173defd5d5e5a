/*
 * Stand-in for Firebase Cloud Messaging's service base class (firebase-messaging), which needs
 * Google services that this host lacks. Written from the app's callers only.
 *
 * The FCM host (on this machine a run or test playing it) creates the app's declared
 * MESSAGING_EVENT service and calls onMessageReceived with the message, onNewToken with a new
 * token and onDeletedMessages when messages were dropped on the way.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onDeletedMessages() {
	}

	public void onNewToken(String token) {
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}
}
