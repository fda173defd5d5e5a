package com.taltalia.bell.command;

/**
 * Answers within a CommandSession: onSuccess(command, reply) for each answered request, onFailure(code)
 * when the session or a request fails.
 */
public interface CommandResultListener {
    void onSuccess(int command, Object reply);

    void onFailure(int errorCode);
}
