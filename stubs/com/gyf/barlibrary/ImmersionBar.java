/*
 * Stand-in for the ImmersionBar library (com.gyf.barlibrary), which styles an activity's status and
 * navigation bars: it collects the settings and applies them to the activity's window on init().
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Applies the bar settings on init(); statusBarDarkFont ignores alpha here, unlike the library,
 * which darkens the bar with it where dark icons are unsupported.
 */
public class ImmersionBar {
	private final Activity activity;
	private boolean fitsSystemWindows;
	private boolean transparent;
	private int statusBarColorRes;
	private int navigationBarColorRes;
	private boolean darkFont;
	private int keyboardMode = -1;

	private ImmersionBar(Activity activity) {
		this.activity = activity;
	}

	public static ImmersionBar with(Activity activity) {
		return new ImmersionBar(activity);
	}

	public ImmersionBar fitsSystemWindows(boolean fits) {
		fitsSystemWindows = fits;
		return this;
	}

	public ImmersionBar transparentBar() {
		transparent = true;
		return this;
	}

	public ImmersionBar statusBarColor(int colorRes) {
		statusBarColorRes = colorRes;
		transparent = false;
		return this;
	}

	public ImmersionBar navigationBarColor(int colorRes) {
		navigationBarColorRes = colorRes;
		return this;
	}

	/** alpha: how far the bar is darkened where the system cannot draw dark icons; not needed here. */
	public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
		darkFont = dark;
		return this;
	}

	public ImmersionBar keyboardMode(int mode) {
		keyboardMode = mode;
		return this;
	}

	public void init() {
		Window window = activity.getWindow();
		int status = transparent || statusBarColorRes == 0 ? Color.TRANSPARENT : activity.getResources().getColor(statusBarColorRes);
		int navigation = transparent || navigationBarColorRes == 0 ? Color.TRANSPARENT : activity.getResources().getColor(navigationBarColorRes);
		window.setStatusBarColor(status);
		window.setNavigationBarColor(navigation);
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility();
		decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		ViewGroup content = window.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0) {
			content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
		}
		if (keyboardMode != -1) {
			window.setSoftInputMode(keyboardMode);
		}
	}

	/**
	 * Does nothing here; the library's destroy releases what it keeps for the activity.
	 */
	public void destroy() {
	}
}
