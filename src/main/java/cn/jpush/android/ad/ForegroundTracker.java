package cn.jpush.android.ad;

import android.app.Activity;

import cn.jpush.android.local.JPushConstants;

// The app's foreground state from its activities' lifecycle: in the foreground while one of them is started.
public class ForegroundTracker {
    private static int started;

    public static void onCreated(Activity activity) {
        JPushConstants.getAppContext(activity);
    }

    public static synchronized void onStarted(Activity activity) {
        started++;
        JPushConstants.isForeGround = 0;
    }

    public static void onPaused(Activity activity) {
    }

    public static synchronized void onStopped(Activity activity) {
        if (started > 0) {
            started--;
        }
        if (started == 0) {
            JPushConstants.isForeGround = 1;
        }
    }

    public static void onDestroyed(Activity activity) {
    }
}
