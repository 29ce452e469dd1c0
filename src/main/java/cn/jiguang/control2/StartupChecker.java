package cn.jiguang.control2;

import android.content.Context;

import cn.jiguang.appinfo2.AppInfo;

// The connection may start once the app key and permissions have been checked (run once, on the
// scheduler's message 2000).
public class StartupChecker {
    private static final StartupChecker instance = new StartupChecker();
    private volatile boolean done;

    public static StartupChecker getInstance() {
        return instance;
    }

    public void run(Context context) {
        if (context == null) return;
        done = AppInfo.checkAppKey(context) == 0 && AppInfo.checkPermissions(context) == 0;
    }

    public boolean isDone(Context context) {
        return done;
    }
}
