package cn.jiguang.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.AppState;

// Follows the host's activities (through AnalyticsHelper's lifecycle hook) to know whether the app is
// in the foreground.
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleTracker instance = new LifecycleTracker();
    private int started;
    private boolean registered;

    public static LifecycleTracker getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (registered) return;
        registered = true;
        AnalyticsHelper.registerLifecycleCallback(this);
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        started++;
        AppState.updateStates(false, true);
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (started > 0) started--;
        if (started == 0) AppState.updateStates(true, false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
