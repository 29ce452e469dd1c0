/*
 * Answers whether the device has a connected network and what type it is. Both answers go through
 * one private helper, which turns a null context, a missing ConnectivityManager or a
 * SecurityException into null, meaning no network.
 */
package com.huawei.hms.framework.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            Logger.w("", "", e);
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Type of the active network (ConnectivityManager.TYPE_*), -1 when there is none.
     */
    public static int netWork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected also gives -1. For example, a connected Wi-Fi
        // network gives ConnectivityManager.TYPE_WIFI.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
