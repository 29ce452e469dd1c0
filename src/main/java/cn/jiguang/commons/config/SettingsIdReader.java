package cn.jiguang.commons.config;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/** Reads a device id that some phones keep in the system settings (global, else secure) under a key. */
final class SettingsIdReader {
    private final Context context;
    private String key;

    SettingsIdReader(Context context) {
        this.context = context;
    }

    void setKey(String key) {
        this.key = key;
    }

    String read() {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        ContentResolver resolver = context.getContentResolver();
        String value = Settings.Global.getString(resolver, key);
        if (TextUtils.isEmpty(value)) {
            value = Settings.Secure.getString(resolver, key);
        }
        return value == null ? "" : value;
    }
}
