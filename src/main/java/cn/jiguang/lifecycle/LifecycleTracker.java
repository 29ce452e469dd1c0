/*
 * Counts started activities to track foreground state and passes lifecycle steps to every dispatch
 * action in ActionCenter. start must be called to hook in, and any later calls do nothing. Started
 * and stopped update AppState before handing on, while resumed and save-instance-state are not
 * passed on.
 */
package cn.jiguang.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.control2.ActionCenter;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.AppState;

// Follows the host's activities (through AnalyticsHelper's lifecycle hook) to know whether the app is
// in the foreground, and hands each life step on to the modules (their onActivityLifeCallback).
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleTracker instance = new LifecycleTracker();
    /**
     * Activities started but not yet stopped, guarded by this object's lock.
     */
    private int started;
    private boolean registered;

    public static LifecycleTracker getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (registered) return;
        // The flag is set before registering, so a second start returns early even if registration
        // throws.
        registered = true;
        AnalyticsHelper.registerLifecycleCallback(this);
    }

    // The step names are hidden (blank), as the modules compare them.
    private static void handOn(Activity activity, String step) {
        try {
            ActionCenter.getInstance();
            // The actions are called on a copy of the values, so changes to the map meanwhile
            // don't disturb the loop. A throw from one action skips the remaining actions for this
            // step.
            for (JDispatchAction action : new ArrayList<>(ActionCenter.dispatchActions.values())) {
                action.onActivityLifeCallback(activity, step);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        started++;
        // updateStates runs on every start, not only the first.
        AppState.updateStates(false, true);
        handOn(activity, XorStringCodec._se_v1("").intern());
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start, for example for an activity started before start() hooked in. The background
        // update then fires only when the count is zero.
        if (started > 0) started--;
        if (started == 0) AppState.updateStates(true, false);
        handOn(activity, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        handOn(activity, XorStringCodec._se_v1("").intern());
    }

    /**
     * Resumed is not handed on to the modules.
     */
    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        handOn(activity, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        handOn(activity, XorStringCodec._se_v1("").intern());
    }
}
