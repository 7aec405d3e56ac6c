// Stand-in for com.wt.weiutils.utils.AppManager (weiutils activity stack), written from its callers.
package com.wt.weiutils.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) activities.add(activity);
    }

    /** Removes the activity from the stack and finishes it. */
    public void finishActivity(Activity activity) {
        if (activity == null) return;
        activities.remove(activity);
        if (!activity.isFinishing()) activity.finish();
    }

    /** Finishes every live activity of the given class. */
    public void finishActivity(Class<?> cls) {
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass().equals(cls)) finishActivity(a);
        }
    }

    public void finishAllActivity() {
        for (Activity a : new ArrayList<>(activities)) finishActivity(a);
        activities.clear();
    }
}
