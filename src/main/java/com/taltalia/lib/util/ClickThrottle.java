package com.taltalia.lib.util;

import android.os.SystemClock;

/**
 * Lets an action through at most once per interval.
 */
public class ClickThrottle {
    private final long intervalMs;
    private long lastPassed = -1;

    public ClickThrottle(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    /** True when the last call that got through was less than the interval ago; else it gets through. */
    public boolean isBlocked() {
        long now = SystemClock.elapsedRealtime();
        if (lastPassed >= 0 && now - lastPassed < intervalMs) {
            return true;
        }
        lastPassed = now;
        return false;
    }
}
