/*
 * Static helpers with no shared state: date parsing and formatting, MIME checks by extension, MD5
 * cache keys, connectivity and Wi-Fi queries, and a tagged spinner that showProgressBar and
 * removeProgressBar add and remove.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/** Tag that marks the progress bar added by showProgressBar. */
	private static final String PROGRESS_TAG = "utils_progress_bar";

	/**
	 * Null when the text does not start with a date of that pattern.
	 */
	public static Date strToDate(String str, String pattern) {
		try {
			// A new SimpleDateFormat each call, since instances are not thread-safe; parse reads
			// from the start and may stop before the end of the text.
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String date2Str(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * From the file extension; null when the extension is unknown.
	 */
	public static String getMimeType(String path) {
		// With no dot, lastIndexOf gives -1 and the whole path becomes the extension; "a/b.JPG"
		// gives "jpg", while "dir.v2/file" gives "v2/file", which maps to no type.
		String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	public static boolean isImageFileUri(String path) {
		String type = getMimeType(path);
		// A null type from an unknown extension counts as not an image.
		return type != null && type.startsWith("image/");
	}

	public static boolean isVideoFileUri(String path) {
		String type = getMimeType(path);
		return type != null && type.startsWith("video/");
	}

	/**
	 * True when some installed activity takes the intent.
	 */
	public static boolean hasApplication(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static Bitmap getVideoThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	public static void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean fadeIn) {
		imageView.setImageBitmap(bitmap);
		if (fadeIn) {
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}
	}

	/**
	 * MD5 of the key in hex, a name the disk cache accepts.
	 */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(key.getBytes())) {
				// Each byte becomes two lowercase hex digits, negative bytes included, so the name
				// is always 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Fallback is the decimal hashCode, which can start with a minus sign.
			return String.valueOf(key.hashCode());
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 1 when the package manager cannot find this package.
			return 1;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether Wi-Fi is switched on.
	 */
	public static boolean isWifiAvailable(Context context) {
		// The application context is used for the Wi-Fi service, so no activity is held by it.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Switches Wi-Fi on or off; false when the system refuses.
	 */
	public static boolean toggleWiFi(Context context, boolean enabled) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.setWifiEnabled(enabled);
	}

	/**
	 * Centres a spinner over the layout; one at a time.
	 */
	public static void showProgressBar(RelativeLayout layout, Context context) {
		// The tag lookup keeps a second call from stacking another spinner.
		if (layout.findViewWithTag(PROGRESS_TAG) != null) {
			return;
		}
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setTag(PROGRESS_TAG);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Wrap-content size, centred in the parent layout.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(progressBar, params);
	}

	public static void removeProgressBar(RelativeLayout layout) {
		// Found by the same tag, so a missing spinner is simply ignored.
		View progressBar = layout.findViewWithTag(PROGRESS_TAG);
		if (progressBar != null) {
			layout.removeView(progressBar);
		}
	}
}
