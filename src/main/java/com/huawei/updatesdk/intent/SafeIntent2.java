/*
 * Wraps an Android Intent that may be null and reads its action and extras without letting a
 * missing intent or an exception from the extras reach the caller. When no intent is wrapped, the
 * typed getters return the caller's default and the text getters return an empty string. getInt,
 * getLong, getString and getBoolean also log through UpdateLog and return that fallback if reading
 * the extra throws. Instances come only from wrap, and the intent is set once in the constructor.
 */
package com.huawei.updatesdk.intent;

import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.log.UpdateLog;

public final class SafeIntent2 {

    private Intent intent;

    public int getInt(String str, int def) {
        int num;
        if (!hasIntent()) {
            return def;
        }

        try {
            num = intent.getIntExtra(str, def);
        } catch (Exception e) {
            UpdateLog.logError(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            num = def;
        }
        return num;
    }

    /**
     * The int default is widened to long, so a default outside the int range cannot be passed.
     */
    public long getLong(String str, int def) {
        if (!hasIntent()) {
            return def;
        }

        try {
            return intent.getLongExtra(str, def);
        } catch (Exception e) {
            UpdateLog.logError("", XorStringCodec.xorTransform("").intern());
            return def;
        }
    }

    private SafeIntent2(Intent intent) {
        this.intent = intent;
    }

    public static SafeIntent2 wrap(Intent intent) {
        return new SafeIntent2(intent);
    }

    public String getAction() {
        String action;
        if (!hasIntent())
            return "";

        action = intent.getAction();
        if (action == null) {
            action = "";
        }
        return action;
    }

    public String getString(String str) {
        if (!hasIntent()) {
            return "";
        }

        try {
            // Returns null, not the empty string, when the intent exists but holds no such extra.
            return intent.getStringExtra(str);
        } catch (Exception e) {
            UpdateLog.logError(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return "";
        }
    }

    public boolean getBoolean(String str, boolean defaultValue) {
        if (!hasIntent()) {
            return defaultValue;
        }

        try {
            return intent.getBooleanExtra(str, defaultValue);
        } catch (Exception e) {
            UpdateLog.logError(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return defaultValue;
        }
    }

    /**
     * Unlike the other getters, yields null rather than a default when there is no intent.
     */
    public Bundle getExtras() {
        if (hasIntent()) {
            return intent.getExtras();
        }
        return null;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean hasIntent() {
        return intent != null;
    }
}
