package com.bellalio.videoeditor.videomaker.videoshow;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the application's list of open activities: screens register when created and unregister
 * when destroyed, and groups of them can be finished together.
 */
public class ActivityRegistry {

    private static final ActivityRegistry instance = new ActivityRegistry();

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        List<Activity> list = VideoEditorApplication.getActivityList();
        if (!list.contains(activity)) {
            list.add(activity);
        }
    }

    public void unregister(Activity activity) {
        VideoEditorApplication.getActivityList().remove(activity);
    }

    /** Finishes every open activity of the given class. */
    public void finishActivity(Class<?> activityClass) {
        for (Activity activity : new ArrayList<>(VideoEditorApplication.getActivityList())) {
            if (activity.getClass() == activityClass) {
                unregister(activity);
                activity.finish();
            }
        }
    }

    /** Finishes every open activity. */
    public void finishAll(Context context) {
        for (Activity activity : new ArrayList<>(VideoEditorApplication.getActivityList())) {
            activity.finish();
        }
        VideoEditorApplication.getActivityList().clear();
    }
}
