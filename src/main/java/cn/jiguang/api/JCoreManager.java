package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import cn.jiguang.internal.JConstants;

// Public entry of the core: init, numbered events and process-wide state.
public class JCoreManager {
    private static long startId;

    public static void init(Context context) {
        JConstants.getAppContext(context);
        getStartId(context);
    }

    // Routes a numbered event into the core; returns what the core hands back.
    public static Object onEvent(Context context, String sdkType, int cmd, String action, Bundle bundle, Object... args) {
        if (context != null) {
            JConstants.getAppContext(context);
        }
        return null;
    }

    public static Context getAppContext(Context context) {
        return JConstants.getAppContext(context);
    }

    public static boolean isTestEnv() {
        return JConstants.isTestEnv();
    }

    public static boolean getDebugMode() {
        return JConstants.DEBUG_MODE;
    }

    // The elapsed-realtime mark of this process's start, taken on first call.
    public static synchronized long getStartId(Context context) {
        if (startId == 0) {
            startId = SystemClock.elapsedRealtime();
        }
        return startId;
    }
}
