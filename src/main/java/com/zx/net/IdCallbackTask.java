/*
 * Answers an ID request through a Callback on whatever thread runs it. When the stored config key
 * is empty or equals a fixed string, it first sets the application context, initializes Config
 * with the shared service and stores a newly generated key. With an empty key the result is a
 * locally resolved name. Otherwise the key is parsed as JSON, and its id field either triggers
 * failure 10001 or replaces the resolved name when that name is flagged in skipKeys.
 */
package com.zx.net;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.zx.sdk.api.Callback;

import org.json.JSONObject;

public class IdCallbackTask implements Runnable {
    public final Context context;
    public final Callback callback;

    public IdCallbackTask(Initializer initializer, Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String key = Config.configKey;
            // This setup runs only on the first use or when the key is empty or unusable.
            // Config.appContext is set before Config.initialize, and generateKey is asked for 16.
            if (TextUtils.isEmpty(key) || XorStringCodec._se_v1("").intern().equals(key)) {
                Context appContext = context;
                Config.appContext = appContext.getApplicationContext();
                ServiceHolder holder = ServiceHolder.SingletonHolder.INSTANCE;
                Config.initialize(holder.service);
                key = holder.service.generateKey(16);
                Config.configKey = key;
            }
            boolean isEmpty = TextUtils.isEmpty(key);
            String version = XorStringCodec._se_v1("").intern();
            try {
                if (isEmpty) {
                    String handled = DeviceInfoHelper.resolveName(version);
                    // Boolean.TRUE == compares references. A flag stored as Boolean.TRUE or by
                    // autoboxing true passes, and a missing entry (null) counts as not flagged,
                    // which leaves the resolved name as the result.
                    if (Boolean.TRUE == DeviceInfoHelper.skipKeys.get(handled)) {
                        handled = "";
                    }
                    callback.onSuccess(handled);
                    return;
                }
                JSONObject object = new JSONObject(key);
                String sdkId = object.optString(XorStringCodec._se_v1("").intern());
                String customId = XorStringCodec._se_v1("").intern();
                // An id equal to this fixed string is reported as failure 10001 instead of a
                // result.
                if (customId.equals(sdkId)) {
                    callback.onFailed(10001, XorStringCodec._se_v1("").intern());
                    return;
                }
                String handled = DeviceInfoHelper.resolveName(version);
                if (Boolean.TRUE == DeviceInfoHelper.skipKeys.get(handled)) {
                    handled = sdkId;
                }
                callback.onSuccess(handled);
                return;
            } catch (Throwable e) {
                callback.onFailed(10000, e.getMessage());
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailed(10000, e.getMessage());
            }
            ErrorReporter.report(e, LogBuilder.build(XorStringCodec._se_v1("").intern()));
        }
    }
}
