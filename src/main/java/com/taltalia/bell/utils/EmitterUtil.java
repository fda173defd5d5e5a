package com.taltalia.bell.utils;

import io.reactivex.ObservableEmitter;

public class EmitterUtil {

    /**
     * Ends the stream with an error carrying message, unless it was disposed already.
     */
    public static void emitError(ObservableEmitter<?> emitter, String message) {
        if (!emitter.isDisposed()) {
            emitter.onError(new Exception(message));
        }
    }
}
