package cn.jpush.android.ad;

import android.app.Activity;

import cn.jpush.android.local.JPushConstants;

// The app's foreground state from its activities' lifecycle: in the foreground while one of them is started.
public class a {
    private static int started;

    public static void a(Activity activity) {
        JPushConstants.getAppContext(activity);
    }

    public static synchronized void b(Activity activity) {
        started++;
        JPushConstants.isForeGround = 0;
    }

    public static void c(Activity activity) {
    }

    public static synchronized void d(Activity activity) {
        if (started > 0) {
            started--;
        }
        if (started == 0) {
            JPushConstants.isForeGround = 1;
        }
    }

    public static void e(Activity activity) {
    }
}
