/*
 * Process-wide static settings. initialize(Context) stores the application context, package name
 * and app key, then opens the service held by ServiceHolder. toJsonString serializes the app key,
 * channel, user id, opt-out and sample rate. initialized is volatile, so other threads see it once
 * it is set.
 */
package com.zx.net;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    public static Context appContext;
    /** The server's address (blank: set by the host); request paths are taken relative to it. */
    public static String serverUrl = "";
    /** The app key. */
    public static String installId;
    /** The channel from the meta-data. */
    public static String lastError;
    public static String packageName;
    public static Bundle savedBundle;
    /** The stored id data (record 16). */
    public static String configKey;
    public static String userId;
    public static boolean optOut;
    public static int sampleRate = 100;
    public static volatile boolean initialized;

    public static void initialize(Context context) throws Exception {
        // The application context is kept, not the caller's context, so this static field outlives
        // no activity.
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
        installId = MetaDataReader.getAppKey(context);
        initialize(ServiceHolder.Holder.instance.service);
    }

    public static void initialize(ServiceHolder.Service service) {
        // Without an earlier initialize(Context), the service is not opened and initialized stays
        // false.
        if (appContext != null) {
            service.open(appContext);
            initialized = true;
        }
    }

    public static String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so fields that are unset are left out
        // of the JSON.
        json.put("appKey", installId);
        json.put("channel", lastError);
        json.put("userId", userId);
        json.put("optOut", optOut);
        json.put("sampleRate", sampleRate);
        return json.toString();
    }
}
