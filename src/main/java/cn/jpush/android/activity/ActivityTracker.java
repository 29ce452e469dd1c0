/*
 * Tracks the app's Activity lifecycle so that in-app messages can be refreshed or handled at the
 * right moments. Lifecycle callbacks update static state shared by every instance: a weak
 * reference to the current activity, a count of started activities, the last started activity name
 * and the foreground start time. onActivityStarted sends a refresh to InAppMessageManager when the
 * app comes to the foreground or moves to a new activity. The stop and pause callbacks hand the
 * leaving activity to handleMessages, and getActivity resolves a live activity for callers.
 */
package cn.jpush.android.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.inappmessage.InAppMessageManager;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.receiver.ActionUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

public class ActivityTracker {

    private static String lastActivityName = "";
    private static int activityCount;
    /**
     * A weak reference, so tracking an activity does not keep it from being garbage-collected; it
     * may hold null after clearing.
     */
    private static WeakReference<Activity> currentActivityRef;
    /**
     * Set when the class loads and reset each time the started count goes from zero to one.
     */
    private static AtomicLong startTime = new AtomicLong(System.currentTimeMillis());
    /**
     * Unlike the other state this field is per instance, so it is null on a new tracker until its
     * first start.
     */
    private String lastPackageName;

    public static long getStartTime() {
        return startTime.get();
    }

    public static Activity getActivity(Context context) {
        return resolveActivity(context);
    }

    /**
     * Prefers the cached activity if it is still alive and not finishing, and otherwise asks
     * ActionUtil for the foreground activity and caches it. Any Throwable is logged and yields
     * null, as does finding no usable activity.
     */
    private static Activity resolveActivity(Context context) {
        final String TAG = XorStringCodec._se_v1("").intern();
        String sa = XorStringCodec._se_v1("").intern();
        String sb = XorStringCodec._se_v1("").intern();
        String sd = XorStringCodec._se_v1("").intern();
        try {
            if (currentActivityRef != null) {
                Logger.d(TAG, sd + currentActivityRef);
                Activity liveActivity = currentActivityRef.get();
                if (liveActivity != null && !liveActivity.isFinishing()) {
                    Logger.dd(TAG, sa + currentActivityRef.get().getLocalClassName());
                    return liveActivity;
                }
            }

            // Otherwise the foreground activity is cached and returned.
            Activity foregroundActivity = ActionUtil.findForegroundActivity(context);
            if (foregroundActivity != null && !foregroundActivity.isFinishing()) {
                Logger.dd(TAG, sb + foregroundActivity.getLocalClassName());
                currentActivityRef = new WeakReference<>(foregroundActivity);
                return foregroundActivity;
            }


        } catch (Throwable e) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        return null;
    }

    public static Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    /**
     * Writes static state from an instance method, so every tracker shares the last value set.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }

    public void onActivityStarted(Activity activity) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String s1 = XorStringCodec._se_v1("").intern();
        final String s2 = XorStringCodec._se_v1("").intern();
        final String s3 = XorStringCodec._se_v1("").intern();
        final String s4 = XorStringCodec._se_v1("").intern();
        final String s5 = XorStringCodec._se_v1("").intern();
        final String s6 = XorStringCodec._se_v1("").intern();
        if (activity == null) {
            Logger.w(TAG, "");
            return;
        }

        try {
            String activityName = activity.getClass().getName();
            Logger.d(TAG, s1 + lastActivityName + XorStringCodec._se_v1("").intern() + activityCount + s2 + activityName);
            setCurrentActivity(activity);

            Context appContext = JPushConstants.getAppContext(activity);
            String topPackageName = appContext.getPackageName();
            Logger.d(TAG, s3 + lastPackageName + s4 + topPackageName);
            // Count zero means a foreground entry: the start time resets and the message manager
            // refreshes. Example: starting A at count 0 refreshes and leaves count 1.
            if (activityCount == 0) {
                Logger.d(TAG, s5);
                startTime.set(System.currentTimeMillis());
                InAppMessageManager.getInstance().refreshActivity(appContext, true, activityName);
            } else if (!TextUtils.equals(activityName, lastActivityName)) {
                if (TextUtils.equals(topPackageName, lastPackageName)) {
                    Logger.d(TAG, s6);
                    InAppMessageManager.getInstance().refreshActivity(appContext, true, activityName);
                }
            }

            // These updates come after the checks above, which compare against the previous start.
            lastActivityName = activityName;
            lastPackageName = topPackageName;
            activityCount++;
        } catch (Throwable e) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
        }

    }

    public void onActivityCreated(Activity activity) {
        setCurrentActivity(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        final String logTag = XorStringCodec._se_v1("").intern();
        // An empty reference left by an earlier destroy also ends here, so repeated destroys just
        // log.
        if (activity == null || (currentActivityRef != null && currentActivityRef.get() == null)) {
            Logger.w(logTag, XorStringCodec._se_v1("").intern());
            return;
        }
        try {
            if (currentActivityRef != null && currentActivityRef.get() == activity) {
                // Holds an empty reference rather than null, so getCurrentActivity returns null
                // and resolveActivity falls through to the foreground lookup.
                currentActivityRef = new WeakReference<>(null);
            }
        } catch (Throwable e) {
            Logger.w(logTag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    public void onActivityStopped(Activity activity) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String s0 = XorStringCodec._se_v1("").intern();
        final String s1 = XorStringCodec._se_v1("").intern();
        final String s2 = XorStringCodec._se_v1("").intern();
        final String s3 = XorStringCodec._se_v1("").intern();
        if (activity == null) {
            Logger.w(TAG, s0);
            return;
        }
        try {
            String activityName = activity.getClass().getName();
            Logger.d(TAG, s1 + activityName + s2 + lastActivityName + s3 + activityCount);
            InAppMessageManager.getInstance().handleMessages(activity.getApplicationContext(), activityName);
            // The guard keeps the count from going below zero when stops outnumber starts.
            if (activityCount > 0) {
                activityCount--;
            }

            // Keep counting as foreground when a different activity was started last.
            if (activityCount == 0) {
                // Trace: start A (1), start B (2, last B), stop B (1), stop A (0); A is not the
                // last name B, so the count returns to 1. Stopping in the other order ends at 0.
                if (!lastActivityName.equals(activityName)) {
                    activityCount++;
                }
            }
        } catch (Throwable e) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
        }


    }

    public void onActivityPaused(Activity activity) {
        final String s0 = XorStringCodec._se_v1("").intern();
        final String logTag = XorStringCodec._se_v1("").intern();
        Logger.d(logTag, s0);
        if (activity == null) {
            Logger.w(logTag, XorStringCodec._se_v1("").intern());
            return;
        }
        try {
            // Uses the canonical name, unlike onActivityStopped, which uses getName; for anonymous
            // or local classes getCanonicalName returns null.
            InAppMessageManager.getInstance().handleMessages(activity.getApplicationContext(), activity.getClass().getCanonicalName());
        } catch (Throwable e) {
            Logger.w(logTag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }
}
