/*
 * Keeps a static list of live activities so that one screen can be shown while every other tracked
 * screen is closed. Activities are registered with add and unregistered with remove.
 * goToActivityFinishOthers starts the target from the application context when no instance of its
 * class is tracked, then calls finishActivity to close the rest.
 */
package io.selvonix.lnjk.tools;

import android.app.Activity;
import android.content.Intent;

import com.selredor.application.BaseApplication;
import com.selredor.tools.L;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:页面跳转工具
 */
public class PageUtils {
    /**
     * Holds each activity at most once, compared with equals, in registration order.
     */
    private static List<Activity> list = new ArrayList<>();


    public static void add(Activity activity) {

        if (!list.contains(activity)) {
            list.add(activity);
        }
    }

    public static void remove(Activity activity) {
        list.remove(activity);
    }

    public static void goToActivityFinishOthers(Class activity) {
        if (BaseApplication.getInstance() == null) {
            return;
        }

        if (!has(activity.getName())) {
            Intent intent = new Intent(BaseApplication.getInstance().getApplicationContext(), activity);
            // NEW_TASK is required because the start comes from the application context and not
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getInstance().startActivity(intent);
        }
        // If the target was not tracked, no instance matches, so every tracked activity is
        // finished and the list ends up empty.
        finishActivity(activity.getName());
    }

    private static boolean has(String activityName) {
        if (list == null || list.size() <= 0) {
            return false;
        }
        for (Activity activity : list) {
            if (activity.getClass().getName().equals(activityName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Finishes every tracked activity except the one named, which stays tracked.
     */
    public static void finishActivity(String activityName) {
        if (list == null || list.size() <= 0) {
            return;
        }

        Activity leave = null;
        for (Activity activity : list) {
            if (activity.getClass().getName().equals(activityName)) {
                leave = activity;
                L.e("leave " + " " + activityName);
            } else {
                L.e("finish " + " " + activity.getClass().getName());
                activity.finish();
            }


        }

        // Rebuilding the list after the loop, instead of removing entries inside it, avoids
        // changing the list while it is being iterated. If several instances match the name, only
        // the last one stays tracked.
        list.clear();

        if (leave != null) {
            list.add(leave);
        }


    }


}
