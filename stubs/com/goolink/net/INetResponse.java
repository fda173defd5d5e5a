/*
 * Stand-in for the push SDK (com.goolink.*), which no registry serves. Written from the app's
 * callers only.
 *
 * Here: the callback through which LTPushSevices answers a push subscription request. It is
 * called on the main thread. 1 means success; -1 means the request was not valid (no bean, no
 * devno or no alarm type).
 */
package com.goolink.net;

public interface INetResponse {

	void onResult(int result);
}
