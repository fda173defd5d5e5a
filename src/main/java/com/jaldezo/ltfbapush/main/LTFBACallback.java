package com.jaldezo.ltfbapush.main;

/**
 * Outcome of a push-library request: the alarm server's answer, or an error code and message.
 */
public interface LTFBACallback {

    void onLTFBACallbackFailed(String code, String message);

    void onLTFBACallbackSuccess(String result);
}
