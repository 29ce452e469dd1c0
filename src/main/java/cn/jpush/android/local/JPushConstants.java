/*
 * Holds process-wide state for the push side: a cached application context that later lookups
 * read, the app's meta-data, the app's JPushMessageReceiver subclass found by scanning its
 * manifest receivers, the single command router, a TCP connection flag and a background-location
 * check. getAppContext must have run with a non-null context before getBundle can answer, because
 * getBundle reads only the cached field.
 */
package cn.jpush.android.local;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.build.BuildInfo;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.JPushMessageReceiver;

// Process-wide state and constants of this part.
public class JPushConstants {
    private static final String TAG = "JPushConstants";

    public static final int SDK_VERSION_CODE = BuildInfo.versionCode;
    public static String SDK_NAME = "";
    public static boolean SUPPORT_DY = false;
    public static boolean THIRD_ENABLE = true;
    // -1 unknown, 0 in foreground, 1 in background
    public static int isForeGround = -1;
    public static Context mApplicationContext;

    private static boolean tcpConnected;
    private static String messageReceiverClass;
    private static boolean receiverLooked;

    /**
     * The first non-null context wins and is kept for the process, so later calls ignore their
     * argument. When getApplicationContext returns null, the given context itself is cached.
     */
    public static Context getAppContext(Context context) {
        if (mApplicationContext == null && context != null) {
            Context app = context.getApplicationContext();
            mApplicationContext = app != null ? app : context;
        }
        return mApplicationContext;
    }

    // The app's meta-data.
    public static Bundle getBundle() {
        try {
            Context context = mApplicationContext;
            if (context == null) {
                return null;
            }
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Throwable t) {
            return null;
        }
    }

    // The app's receiver that extends JPushMessageReceiver, found among its declared receivers.
    public static String getMessageReceiverClass(Context context) {
        // The result is cached only after a successful find. A miss, or a package lookup that
        // throws, scans the manifest again on the next call.
        if (receiverLooked) {
            return messageReceiverClass;
        }
        Context app = getAppContext(context);
        if (app == null) {
            return null;
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                // Receivers are tried in the order the package manager lists them, and the first
                // subclass wins. The base class itself is skipped, and a class that fails to load
                // is passed over.
                for (ActivityInfo receiver : info.receivers) {
                    try {
                        Class<?> clazz = Class.forName(receiver.name);
                        if (JPushMessageReceiver.class.isAssignableFrom(clazz) && clazz != JPushMessageReceiver.class) {
                            messageReceiverClass = receiver.name;
                            break;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
            // a receiver found is kept; none found is looked for again next time
            receiverLooked = messageReceiverClass != null;
        } catch (Throwable t) {
            Logger.w(TAG, "receiver lookup failed: " + t);
        }
        return messageReceiverClass;
    }

    /**
     * Builds a new instance on each call through the no-argument constructor. Returns null when no
     * receiver is found or when it cannot be loaded, instantiated or cast.
     */
    public static JPushMessageReceiver getPushMessageReceiver(Context context) {
        String name = getMessageReceiverClass(context);
        if (name == null || name.length() == 0) {
            return null;
        }
        try {
            return (JPushMessageReceiver) Class.forName(name).newInstance();
        } catch (Throwable t) {
            return null;
        }
    }

    private static JPushAction pushAction;

    // The command router of this part.
    public static synchronized JPushAction getPushAction() {
        if (pushAction == null) {
            pushAction = new cn.jpush.android.action.PushActionHandler();
        }
        return pushAction;
    }

    public static boolean isTcpConnected() {
        return tcpConnected;
    }

    public static void setTcpConnected(boolean connected) {
        tcpConnected = connected;
    }

    // Background location needs its own permission from Android Q on.
    public static boolean canGetLbsInBackGround(Context context) {
        // Below Android Q there is no separate background permission, so the answer is true. From
        // Q on, the permission must be granted to this process or its caller.
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
