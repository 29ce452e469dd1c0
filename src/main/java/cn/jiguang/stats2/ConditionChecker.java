package cn.jiguang.stats2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Server-adjusted time and the network state that reports and probes record.
public class ConditionChecker {
    private static volatile long offsetMillis;

    // Remembers the server time (seconds) so that later timestamps follow it.
    public static void startTimer(Context context, long serverSeconds) {
        if (serverSeconds > 0) {
            offsetMillis = serverSeconds * 1000L - System.currentTimeMillis();
        }
    }

    public static long getTimeValue(Context context) {
        return System.currentTimeMillis() + offsetMillis;
    }

    public static long getTimestamp(Context context) {
        return getTimeValue(context) / 1000L;
    }

    public static long getTimeSeconds(Context context) {
        return getTimestamp(context);
    }

    public static long check(Context context) {
        return getTimestamp(context);
    }

    // The active network's type (ConnectivityManager.TYPE_*), -1 when offline.
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null || !info.isConnected() ? -1 : info.getType();
        } catch (Throwable e) {
            return -1;
        }
    }

    public static long getState(Context context) {
        return getNetworkType(context);
    }

    public static String getDeviceIdentifier(Context context) {
        return AnalyticsHelper.getDeviceIdentifier(context);
    }

    // True once the device is registered (a stored id and uid exist).
    public static boolean isSatisfied(Context context) {
        return AnalyticsHelper.getDeviceLongValue(context) > 0
                && !android.text.TextUtils.isEmpty(AnalyticsHelper.getDeviceIdentifier(context));
    }
}
