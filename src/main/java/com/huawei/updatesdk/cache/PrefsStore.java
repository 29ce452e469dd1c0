/*
 * Wraps a SharedPreferences file opened in Android device-protected storage, so it can be read
 * before the user unlocks the device. open still builds the wrapper when opening fails, leaving
 * preferences null. Each accessor catches exceptions and then returns the caller's default or
 * writes a log line, so callers get no exception from these calls. Writes go through commit, which
 * writes synchronously.
 */
package com.huawei.updatesdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.log.UpdateLog;

public class PrefsStore {

    private SharedPreferences preferences;

    private PrefsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PrefsStore open(String name, Context context) {
        SharedPreferences prefs = null;
        try {
            Context ctx = context.createDeviceProtectedStorageContext();
            prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        } catch (Exception ex) {
            String tag = XorStringCodec._se_v1("");
            UpdateLog.logInfo(tag.intern(), XorStringCodec._se_v1("").intern());
        }
        return new PrefsStore(prefs);
    }

    public long getLong(String key, long defaultValue) {
        try {
            return this.preferences.getLong(key, defaultValue);
        } catch (Exception ex) {
            // fall back to the default value
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        try {
            return this.preferences.getString(key, defaultValue);
        } catch (Exception ex) {
            // fall back to the default value
        }
        return defaultValue;
    }

    public void remove(String key) {
        try {
            // Skips the edit when the key is absent, so no empty commit is made.
            if (!this.preferences.contains(key)) {
                return;
            }
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.remove(key);
            // commit reports success as a boolean, which is not checked here; failures only
            // surface as exceptions caught below.
            editor.commit();
        } catch (Exception ex) {
            String tag = XorStringCodec._se_v1("");
            UpdateLog.logInfo(tag.intern(), XorStringCodec._se_v1("").intern() + key);
        }
    }

    public void putLong(String key, long value) {
        try {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception ex) {
            UpdateLog.logError("", XorStringCodec._se_v1("").intern() + key, ex);
        }
    }

    public void putString(String key, String value) {
        try {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception ex) {
            String tag = XorStringCodec._se_v1("");
            UpdateLog.logError(tag.intern(), XorStringCodec._se_v1("").intern() + key, ex);
        }
    }
}
