/*
 * Stand-in for the push SDK (com.goolink.*), which no registry serves. Written from the app's
 * callers only.
 *
 * Here: holds DeviceBean, the device a push subscription is opened or closed for. The fields are
 * plain, so alarmtype keeps the very String reference the caller stored (ConfigActivity compares
 * it by reference).
 */
package com.goolink.net;

public class BeanCollections {

	public static class DeviceBean {
		/** Push service company id. */
		public String comid;
		/** Device name. */
		public String devname;
		/** Device number, the device's GID; the subscription is kept under it. */
		public String devno;
		/** Comma-separated alarm type codes, e.g. "14,26". */
		public String alarmtype;
	}
}
