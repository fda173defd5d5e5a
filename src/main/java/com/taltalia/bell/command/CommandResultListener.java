package com.taltalia.bell.command;

/**
 * Answers within a CommandSession: onResult(command, reply) for each answered request, onError(code)
 * when the session or a request fails.
 */
public interface CommandResultListener {
    void onResult(int command, Object reply);

    void onError(int errorCode);
}
