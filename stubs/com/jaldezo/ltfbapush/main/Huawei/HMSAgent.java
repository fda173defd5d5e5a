/*
 * Stand-in for Huawei's HMS push agent (HMSAgent), which no registry serves and which needs
 * Huawei Mobile Services. Written from the app's callers only: init keeps the application the
 * agent works for; this host has no HMS to connect to.
 */
package com.jaldezo.ltfbapush.main.Huawei;

import android.app.Application;

public class HMSAgent {

	private static Application application;

	public static void init(Application app) {
		application = app;
	}
}
