/*
 * Fans each activity lifecycle event out to the added callbacks in the order they were added. The
 * copy-on-write list lets callbacks be added or removed during a dispatch; each loop goes over the
 * list as it stood when the loop began.
 */
package cn.jiguang.analytics.page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

// Registered once on the Application; hands each activity callback to the callbacks added to it.
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    private final CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks cb) {
        // Null and duplicate callbacks (by equals) are ignored, so each added callback gets each
        // event once.
        if (cb != null && !callbacks.contains(cb)) callbacks.add(cb);
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks cb) {
        // Removing a callback that is not present does nothing.
        callbacks.remove(cb);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // An exception from one callback ends the loop, so callbacks after it miss that event; the
        // other dispatch methods behave the same.
        for (Application.ActivityLifecycleCallbacks cb : callbacks) cb.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks cb : callbacks) cb.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks cb : callbacks) cb.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks cb : callbacks) cb.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks cb : callbacks) cb.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks cb : callbacks) cb.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks cb : callbacks) cb.onActivityDestroyed(activity);
    }
}
