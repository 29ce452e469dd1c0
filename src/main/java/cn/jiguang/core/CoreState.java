package cn.jiguang.core;

import android.content.Context;

import cn.jiguang.cache.TrafficManager;
import cn.jiguang.stats2.ConditionChecker;

// What crash reports need of the core's state: the server time offset and whether reports may go out.
public class CoreState {
    public static long getTimeOffset(Context context) {
        return ConditionChecker.getTimeValue(context) - System.currentTimeMillis();
    }

    public static boolean canReport(Context context) {
        return context != null && TrafficManager.getInstance().isWithinRequestLimit(context);
    }
}
