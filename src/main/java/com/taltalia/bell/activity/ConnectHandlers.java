/*
 * A main-looper Handler turns the message codes into calls on an OperationCallback, so a worker
 * thread can report start, success and failure without touching the UI itself.
 */
package com.taltalia.bell.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltalia.bell.presenter.OperationCallback;

/**
 * Handlers that carry a worker's progress to the main thread.
 */
public class ConnectHandlers {

    /**
     * Codes sent with HandlerUtils.sendMsg: 0 start, 1 connected (msg.obj), -1 failed.
     */
    public static class ConnectHandler extends Handler {
        private final OperationCallback callback;

        public ConnectHandler(OperationCallback callback) {
            // Bound to the main looper, so the callback runs on the UI thread whichever thread
            // builds or posts to it.
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    callback.onStart();
                    break;
                case 1:
                    // The connected result is taken from msg.obj.
                    callback.onSuccess(msg.obj);
                    break;
                case -1:
                    callback.onError();
                    break;
                default:
                    // Any other code is ignored.
                    break;
            }
        }
    }
}
