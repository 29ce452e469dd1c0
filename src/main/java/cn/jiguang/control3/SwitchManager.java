/*
 * Switches a persisted on/off flag from Bundle values and pushes a matching JSON config to
 * AnalyticsHelper. applyBundle chooses enable or disable. enable resets the CountGuard counter to
 * 1, applies the config, then stores the flag and setting. disable clears the flag, decrements the
 * counter and sends the off config only when the counter reaches zero. loadValue returns cached
 * report data only while the flag is set.
 */
package cn.jiguang.control3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore2;

import cn.jiguang.stats2.AnalyticsHelper;

import org.json.JSONObject;

public class SwitchManager {

    public static String loadValue(Context context) {
        // With the flag off, nothing is loaded and an empty string is returned.
        if (!PrefsStore2.getBooleanValue(context)) {
            String TAG = XorStringCodec.xorTransform("").intern();
            Logger2.warn(TAG, "");
            return "";
        }

        long nowTime = PrefsStore2.getLongValue(context);
        String jStr = ReportUploader.loadCachedLogs(context, nowTime);

        String TAG = XorStringCodec.xorTransform("").intern();
        // Logs only the length, using 0 for a null or empty result.
        Logger2.debug(TAG, XorStringCodec.xorTransform("").intern() + (TextUtils.isEmpty(jStr) ? 0 : jStr.length()));
        return jStr;
    }

    public static void applyBundle(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Both keys default to false, so a Bundle without them takes the disable path.
        boolean enable = bundle.getBoolean(XorStringCodec.xorTransform("").intern(), false);
        boolean removeExisting = bundle.getBoolean(XorStringCodec.xorTransform("").intern(), false);
        String TAG = XorStringCodec.xorTransform("").intern();
        String msg = XorStringCodec.xorTransform("").intern() + enable + XorStringCodec.xorTransform("").intern() + removeExisting;
        Logger2.debug(TAG, msg);

        if (enable) {
            enable(context, removeExisting);
        } else {
            disable(context);
        }
    }

    private static void enable(Context context, boolean removeExisting) {
        String TAG = XorStringCodec.xorTransform("").intern();
        String msg = XorStringCodec.xorTransform("").intern();
        try {
            JSONObject config = new JSONObject();

            JSONObject stats = new JSONObject();
            stats.put(XorStringCodec.xorTransform("").intern(), 1);
            stats.put(XorStringCodec.xorTransform("").intern(), 1);
            // Only this entry depends on removeExisting, as 1 or 0; the other three values are
            // fixed.
            stats.put(XorStringCodec.xorTransform("").intern(), (removeExisting ? 1 : 0));
            stats.put(XorStringCodec.xorTransform("").intern(), 7);

            config.put(XorStringCodec.xorTransform("").intern(), stats);

            // The reset happens before applyConfig. If applyConfig throws, the counter is left at
            // 1 while the stored flag and setting are not updated.
            CountGuard.reset(context);

            AnalyticsHelper.applyConfig(context, config);

            PrefsStore2.setBooleanValue(context, true);
            PrefsStore2.setBooleanSetting(context, removeExisting);

            msg += config.toString() + XorStringCodec.xorTransform("").intern() + removeExisting
                    + XorStringCodec.xorTransform("").intern() + PrefsStore2.getBooleanValue(context);
            Logger2.debug(TAG, msg);
        } catch (Throwable e) {
            String error = XorStringCodec.xorTransform("").intern();
            Logger2.error(TAG, error + e.getMessage());
        }
    }

    private static void disable(Context context) {
        String TAG = XorStringCodec.xorTransform("").intern();
        String msg = XorStringCodec.xorTransform("").intern();
        try {
            boolean isUp = PrefsStore2.getBooleanValue(context);
            Logger2.debug(TAG, msg + isUp);
            // When the flag is already off the call does nothing, so repeated disables do not
            // decrement again.
            if (isUp) {
                CountGuard.decrement(context);
                // Trace: after enable the counter is 1. This decrement makes it 0, so the check
                // below passes and the all-zero config is sent.
                PrefsStore2.setBooleanValue(context, false);

                // only switch off once no enabler is left
                if (CountGuard.isZero(context)) {
                    JSONObject config = new JSONObject();

                    JSONObject off = new JSONObject();
                    off.put(XorStringCodec.xorTransform("").intern(), 0);
                    off.put(XorStringCodec.xorTransform("").intern(), 0);
                    off.put(XorStringCodec.xorTransform("").intern(), 0);

                    config.put(XorStringCodec.xorTransform("").intern(), off);
                    AnalyticsHelper.applyConfig(context, config);
                }
            }
        } catch (Throwable e) {
            String error = XorStringCodec.xorTransform("").intern();
            Logger2.error(TAG, error + e.getMessage());
        }
    }
}
