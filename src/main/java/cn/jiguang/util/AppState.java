/*
 * Holds two volatile static booleans for foreground and background, and three flags saved in a
 * private SharedPreferences file. init restores foreground from flag d and sets background
 * opposite; setFlagD sets both fields and saves d, setFlagF sets only background and saves f, and
 * setFlagE only saves e. The other readers either return a field or read a flag straight from
 * preferences.
 */
package cn.jiguang.util;

import android.content.Context;
import android.content.SharedPreferences;

// Foreground/background state of the host app and the switches the host sets (flags D, E, F).
public class AppState {
    private static final String PREFS = "cn.jiguang.appstate";
    /**
     * init and setFlagD keep foreground and background opposite, but updateStates and setFlagF set
     * them separately, so both can end up true or both false.
     */
    private static volatile boolean foreground;
    /**
     * Starts true, so the app counts as background until init or a setter runs.
     */
    private static volatile boolean background = true;

    public static void init(Context context) {
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        foreground = sp.getBoolean("d", false);
        background = !foreground;
    }

    /**
     * Sets both fields exactly as given and saves nothing, so the next init overwrites them from
     * flag d.
     */
    public static void updateStates(boolean bg, boolean fg) {
        background = bg;
        foreground = fg;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isForeground(Context context) {
        return foreground;
    }

    public static boolean isAppForeground(Context context) {
        return foreground;
    }

    public static boolean isInBackground() {
        return background;
    }

    private static void put(Context context, String key, boolean v) {
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, v).apply();
        }
    }

    /**
     * A null context or a key never saved reads as false.
     */
    private static boolean get(Context context, String key) {
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setFlagD(Context context, boolean fg) {
        foreground = fg;
        background = !fg;
        put(context, "d", fg);
    }

    public static void setFlagE(Context context, boolean v) {
        put(context, "e", v);
    }

    public static void setFlagF(Context context, boolean bg) {
        background = bg;
        put(context, "f", bg);
    }

    // Preferred-address ordering (flag E set by the host).
    public static boolean isEnabled(Context context) {
        return get(context, "e");
    }

    public static boolean forcesFullState(Context context) {
        return get(context, "f");
    }

    /**
     * Reads the same key e as isEnabled, so the two always return the same value.
     */
    public static boolean needsMcc(Context context) {
        return get(context, "e");
    }

    /**
     * Returns true as soon as one up, non-loopback interface has a non-link-local IPv6 address and
     * no IPv4 address; an interface with both moves the scan on to the next one. The context is
     * unused, and any error gives false.
     */
    public static boolean isIpv6(Context context) {
        try {
            for (java.util.Enumeration<java.net.NetworkInterface> en = java.net.NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                java.net.NetworkInterface ni = en.nextElement();
                if (ni.isLoopback() || !ni.isUp()) continue;
                boolean v4 = false, v6 = false;
                for (java.util.Enumeration<java.net.InetAddress> a = ni.getInetAddresses(); a.hasMoreElements(); ) {
                    java.net.InetAddress addr = a.nextElement();
                    if (addr instanceof java.net.Inet4Address) v4 = true;
                    else if (addr instanceof java.net.Inet6Address && !addr.isLinkLocalAddress()) v6 = true;
                }
                if (v6 && !v4) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
