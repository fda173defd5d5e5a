package com.taltalia.base.utils;

import android.os.Handler;
import android.os.Looper;

public class TaskScheduler {

    /** Runs task on the main thread after the given seconds. */
    public static void runDelayed(int seconds, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, seconds * 1000L);
    }
}
