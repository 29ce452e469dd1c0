package cn.jiguang.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.jiguang.pushcore.PushServiceManager;

// Which actions and report codes the host lets through: codes blocked by the config bundle are not
// reported, and the filter string (names the host turned off) goes with each report.
public class ActionFilter {
    private static final String PREFS = "cn.jiguang.filter";
    public static final Set<Integer> blockedCodes = Collections.synchronizedSet(new HashSet<Integer>());
    private static volatile String filterValue;

    // Reads "codes" (comma separated report codes to block) and "filter" from a config bundle.
    public static void processActionBundle(Context context, Bundle bundle) {
        if (bundle == null) return;
        String codes = bundle.getString("codes");
        if (codes != null) {
            blockedCodes.clear();
            for (String c : codes.split(",")) {
                try {
                    blockedCodes.add(Integer.parseInt(c.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        String f = bundle.getString("filter");
        if (f != null) {
            filterValue = f;
            if (context != null) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("filter", f).apply();
            }
        }
    }

    public static String filter(Context context) {
        if (filterValue == null && context != null) {
            filterValue = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("filter", "");
        }
        return filterValue;
    }

    // True (and remembered) when the name/version state differs from what was last reported.
    public static boolean shouldReport(Context context, String name, int nameState, int versionState, int sdkCode) {
        if (context == null) return false;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String now = nameState + "|" + versionState + "|" + sdkCode;
        if (now.equals(sp.getString("state" + name, null))) return false;
        sp.edit().putString("state" + name, now).apply();
        return true;
    }

    // Hands an event with its properties to the core service.
    public static void send(Context context, String props, String action, Bundle data) {
        Bundle bundle = data == null ? new Bundle() : data;
        bundle.putString("props", props);
        PushServiceManager.dispatchAction(context, action, bundle);
    }
}
