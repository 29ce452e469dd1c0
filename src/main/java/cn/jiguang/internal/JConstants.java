package cn.jiguang.internal;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

// Shared constants and process-wide state of the core.
public class JConstants {
    public static final int DEFAULT_HEARTBEAT_INTERVAL = 290;
    public static final int DEFAULT_ALARM_DELAY = 290;
    public static final int SDK_VERSION_INT = 500;
    public static String SDK_NAME = "";
    public static String APP_KEY;
    public static boolean DEBUG_MODE = false;
    public static boolean CMD_TO_PRINT_ALL_LOG = false;
    public static boolean isInstrumentationHookFailed = true;
    public static final AtomicBoolean isCallInit = new AtomicBoolean(false);
    public static int tcpSessionId;
    public static byte tcpAlgorithm;
    public static String testCountry = "";
    public static boolean testEnv = false;

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    // Keeps the application context of the first caller and hands it back.
    public static Context getAppContext(Context context) {
        if (appContext == null && context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        return appContext;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    // True on Android Q or later; with checkTarget, only when the app also targets Q or later
    // (the file-based storage it guards is then out of reach).
    public static boolean isAndroidQ(Context context, boolean checkTarget, String reason) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        if (!checkTarget || context == null) {
            return true;
        }
        return context.getApplicationInfo().targetSdkVersion >= 29;
    }
}
