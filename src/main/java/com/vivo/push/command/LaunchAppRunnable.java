/*
 * Brings the host app to the foreground after a notification click, on its own thread. It first
 * scans the running tasks for one whose top activity belongs to this package, and restarts that
 * activity with the message parameters as extras. If no such task exists or the lookup throws, it
 * falls back to the package's launcher intent. If neither path starts anything, it only logs an
 * error.
 */
package com.vivo.push.command;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.util.LogUtil;

import java.util.List;
import java.util.Map;

final class LaunchAppRunnable implements Runnable {
    final NotifySkipHandler host;
    final Context context;
    /**
     * Key/value pairs copied onto whichever launch intent is used; a null map adds no extras.
     */
    final Map params;

    LaunchAppRunnable(NotifySkipHandler notifySkipHandler, Context context, Map map) {
        this.host = notifySkipHandler;
        this.context = context;
        this.params = map;
    }

    @Override
    public final void run() {
        String tag = XorStringCodec.xorTransform("").intern();
        String packageName = this.context.getPackageName();
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(XorStringCodec.xorTransform("").intern());
        try {
            // Reuse a running task of this app if there is one
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
            if (runningTasks != null) {
                for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                    ComponentName componentName = runningTaskInfo.topActivity;
                    if (componentName.getPackageName().equals(packageName)) {
                        LogUtil.debug(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(componentName.getClassName()).toString());
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP drops
                        // any activities stacked above the target if it is already in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        NotifySkipHandler.putExtras(intent, this.params);
                        this.context.startActivity(intent);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(tag, XorStringCodec.xorTransform("").intern(), e);
        }
        // This is null when the package has no launcher activity, which leads to the error log at
        // the end.
        Intent launchIntentForPackage = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
        if (launchIntentForPackage != null) {
            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NotifySkipHandler.putExtras(launchIntentForPackage, this.params);
            this.context.startActivity(launchIntentForPackage);
            return;
        }
        LogUtil.error(tag, XorStringCodec.xorTransform("").intern());
    }
}
