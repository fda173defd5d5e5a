/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging), which needs Google
 * services that this host lacks. Written from the app's callers only.
 *
 * A message as FCM hands it over: a Bundle with "from" (the sender), the notification part under
 * "gcm.notification.title" / "gcm.notification.body", FCM's own keys starting with "google." or
 * "gcm.", and the sender's data as the other String entries.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	/** The sender's data: every String entry that is not FCM's own. */
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
				data.put(key, (String) value);
			}
		}
		return data;
	}

	/** Null for a data-only message. */
	public Notification getNotification() {
		if (bundle.getString("gcm.notification.title") == null && bundle.getString("gcm.notification.body") == null) {
			return null;
		}
		return new Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"));
	}

	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
