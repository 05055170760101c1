/*
 * Opens the app-wide private SharedPreferences when the process starts, and keeps a static list of
 * registered Activities so exit() can finish them all at once.
 */
package com.ellavia.hover1.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：打开共享的偏好设置，记录打开的Activity以便退出时一起关闭
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate has run, so static readers rely on the Application having been created.
     */
    public static SharedPreferences preferences;
    private static final List<Activity> activityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(Constants.PREFERENCES_PREFENCE_NAME, MODE_PRIVATE);
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes the registered Activities in registration order, then empties the list, which
     * nothing else removes from.
     */
    public static void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
