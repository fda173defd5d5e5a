package com.taltalia.bell.command;

/**
 * The answer to one device command.
 */
public interface ByteResponseListener {
    void onSuccess(Object obj);

    void onFailure(int errorCode);
}
