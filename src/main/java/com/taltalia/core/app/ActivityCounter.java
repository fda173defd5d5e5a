/*
 * Tracks the app's live activities in one static list shared by all instances, and forwards enter
 * and exit events to the Application that last ran onCreate. Every list operation is synchronized
 * on the class. An activity added before onCreate sets current is listed without any enter call.
 */
package com.taltalia.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Application that keeps the open screens: each screen adds itself on create and removes itself on
 * destroy, and the subclass hears of both.
 */
public abstract class ActivityCounter extends Application {
    private static final List<Activity> activities = new ArrayList<>();
    private static ActivityCounter current;

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
        if (current != null) {
            current.onActivityEnter(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        // Exit fires only when the activity was actually in the list, so removing it twice calls
        // onActivityExit once.
        if (activities.remove(activity) && current != null) {
            current.onActivityExit(activity);
        }
    }

    public static synchronized void finishAllActivities() {
        // Loops over a copy so a removeActivity reached during finish cannot change the list being
        // iterated. The list is then cleared, so activities removed later are not found and get no
        // exit call.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public static synchronized int getActivityCount() {
        return activities.size();
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    protected void onActivityEnter(Activity activity) {
    }

    protected void onActivityExit(Activity activity) {
    }
}
