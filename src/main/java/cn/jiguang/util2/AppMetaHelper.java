/*
 * Resolves the app key and channel from the app's manifest meta-data, trying values supplied by
 * NetworkHelper before reading the meta-data Bundle. Each result is kept in a static field, so
 * later calls return it without another PackageManager query. getMetaValue turns whichever
 * meta-data entry is found into a string, and the channel is then passed through
 * StringCodec.stripChars.
 */
package cn.jiguang.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.log.Logger2;

import java.util.Locale;

public class AppMetaHelper {

    /**
     * Starts empty so the first call always tries a lookup, and each later call retries while the
     * value is still empty.
     */
    private static String appKey = "";
    private static String channel;

    /**
     * Returns null when no meta-data entry exists, because getMetaValue returns null and that is
     * stored here. Errors from the lookup are swallowed.
     */
    public static String getAppKey(Context context) {
        if (TextUtils.isEmpty(appKey)) {
            appKey = NetworkHelper.getAppKey();
        }
        ApplicationInfo ai;
        if (TextUtils.isEmpty(appKey)) {
            try {
                if (context != null) {
                    ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // The meta-data value is lowercased with the default locale only when it is
                    // non-empty.
                    if (!(ai == null || ai.metaData == null || TextUtils.isEmpty(appKey = getMetaValue(ai.metaData, XorStringCodec._se_v1("").intern())))) {
                        appKey = appKey.toLowerCase(Locale.getDefault());
                    }
                } else {
                    Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                }
            } catch (Throwable th) {
            }
        }
        return appKey;
    }


    /**
     * Returns null for a missing Bundle or key. Any other value type is stringified, so an integer
     * entry of 123 comes back as "123".
     */
    public static String getMetaValue(Bundle metaData, String key) {

        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(key);
        if (value == null) {
            return null;
        }

        return value.toString();

    }


    /**
     * Only a null channel triggers a lookup, so an empty result is cached for good while a null
     * one is retried on the next call.
     */
    public static String getChannel(Context context) {
        String metaAdvice = XorStringCodec._se_v1("").intern();
        String advice = XorStringCodec._se_v1("").intern();
        if (channel == null && context != null) {
            try {
                channel = NetworkHelper.getChannel(context);
                String TAG = XorStringCodec._se_v1("").intern();
                if (channel != null) {

                    Logger2.debugLocal(TAG, advice + channel);
                } else {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // Only a non-empty meta-data value goes through stripChars; a null value is
                    // left as is and logged.
                    if (!(ai == null || ai.metaData == null || TextUtils.isEmpty(channel = getMetaValue(ai.metaData, XorStringCodec._se_v1("").intern())))) {
                        channel = StringCodec.stripChars(channel);
                    }

                    Logger2.debugLocal(TAG, metaAdvice + channel);
                }

            } catch (Throwable th) {
            }
        }
        return channel;
    }
}
