package com.taltalia.base.utils;

import java.net.InetSocketAddress;
import java.net.Socket;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Checks that a push host answers.
 */
public class PushClient {
    private static final int PUSH_PORT = 443;

    /** Emits whether a connection to the host opened within timeoutSeconds. */
    public static Observable<Boolean> ping(String host, int timeoutSeconds) {
        return Observable.fromCallable(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, PUSH_PORT), timeoutSeconds * 1000);
                return true;
            } catch (Exception e) {
                return false;
            }
        }).subscribeOn(Schedulers.io());
    }
}
