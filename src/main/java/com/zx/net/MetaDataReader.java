/*
 * Resolves the app key and other values from the app's manifest meta-data, which is cached in
 * Config.savedBundle. getAppKey prefers Config.installId, then a meta-data entry. As a last resort
 * it derives a key from the package name with an HMAC keyed by the channel that loadChannel stores
 * in Config.lastError. getMetaValues collects the nonempty string values whose keys share a
 * prefix.
 */
package com.zx.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.zx.module.annotation.Java2C;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public class MetaDataReader {
    public static String getAppKey(Context ct) throws Exception {
        String appKey;
        // A nonempty installId returns at once, before ct is even checked for null.
        if (TextUtils.isEmpty(Config.installId)) {
            if (ct == null) {
                throw new RuntimeException(Hd0037a65._se_v1("").intern());
            }
            try {
                // Any failure reading the meta-data, including a null bundle, is logged and
                // treated as no key, so the derived-key path runs.
                Bundle b = getMetaData(ct);
                appKey = b.getString(Hd0037a65._se_v1("").intern());
            } catch (Exception e) {
                Logger2.error(e);
                appKey = null;
            }
            if (TextUtils.isEmpty(appKey)) {
                // The channel is loaded only while Config.lastError is still null, so an earlier
                // attempt is not repeated even if it left an empty value.
                if (Config.lastError == null) {
                    loadChannel(ct);
                }
                // An empty channel leaves no HMAC key, so this path ends in an
                // IllegalStateException instead of a derived key.
                if (TextUtils.isEmpty(Config.lastError)) {
                    throw new IllegalStateException(Hd0037a65._se_v1("").intern());
                }
                if (TextUtils.isEmpty(Config.packageName)) {
                    Config.packageName = ct.getPackageName();
                }
                appKey = a(Config.packageName);
            }
            return appKey.trim();
        }
        return Config.installId.trim();
    }

    /** The app key made from the package name: HMAC-SHA256 keyed with b(), in hex. */
    @Java2C.Method2C
    public static String a(String packageName) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(b().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte x : mac.doFinal(packageName.getBytes(StandardCharsets.UTF_8))) {
            // Each byte is masked with 0xFF and or-ed with 0x100 so it always has three hex
            // digits, then the first digit is dropped. For example, byte 0x0A gives 0x10a, then
            // "10a", then "0a". The 32-byte digest therefore becomes 64 lowercase hex characters.
            hex.append(Integer.toHexString(x & 0xFF | 0x100).substring(1, 3));
        }
        return hex.toString();
    }

    public static JSONArray getMetaValues() {
        JSONArray ja = new JSONArray();
        try {
            Bundle b = getMetaData(Config.appContext);
            if (b == null) {
                return ja;
            }
            Set<String> keys = b.keySet();
            for (String key : keys) {
                if (key.startsWith(Hd0037a65._se_v1("").intern())) {
                    // Bundle.getString gives null for values that are not strings, so those are
                    // skipped by the emptiness check.
                    String s = b.getString(key);
                    if (!TextUtils.isEmpty(s)) {
                        ja.put(s);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(e);
        }
        return ja;
    }

    public static Bundle getMetaData(Context ct) throws PackageManager.NameNotFoundException {
        // The cache is filled only when it is still null, so a null metaData is looked up again on
        // every call. Config.packageName is filled from ct when empty, and getAppKey reads it too.
        if (Config.savedBundle == null) {
            PackageManager pm = PackageUtils.getPackageManager(ct.getApplicationContext());
            if (TextUtils.isEmpty(Config.packageName)) {
                Config.packageName = ct.getPackageName();
            }
            ApplicationInfo ai = pm.getApplicationInfo(Config.packageName, PackageManager.GET_META_DATA);
            Config.savedBundle = ai.metaData;
        }
        return Config.savedBundle;
    }

    /** The key of the app key: the channel from the meta-data. */
    @Java2C.Method2C
    private static String b() {
        return Config.lastError;
    }

    public static void loadChannel(Context ct) {
        String prefix = Hd0037a65._se_v1("").intern();
        try {
            Bundle b = getMetaData(ct);
            // A missing entry sets Config.lastError to null. A null bundle or a failed lookup is
            // logged and leaves the previous value in place.
            Config.lastError = b.getString(Hd0037a65._se_v1("").intern());
            Logger2.info(new StringBuilder(prefix).append(Config.lastError).append(Hd0037a65._se_v1("").intern()).toString());
        } catch (Exception e) {
            Logger2.error(e);
        }
    }
}
