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
import java.util.Set;

import org.json.JSONArray;

public class MetaDataReader {
    public static String getAppKey(Context ct) throws Exception {
        String appKey;
        if (TextUtils.isEmpty(Config.installId)) {
            if (ct == null) {
                throw new RuntimeException(Hd0037a65._se_v1("").intern());
            }
            try {
                Bundle b = getMetaData(ct);
                appKey = b.getString(Hd0037a65._se_v1("").intern());
            } catch (Exception e) {
                Logger2.error(e);
                appKey = null;
            }
            if (TextUtils.isEmpty(appKey)) {
                if (Config.lastError == null) {
                    loadChannel(ct);
                }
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

    @Java2C.Method2C
    public static native String a(String packageName) throws NoSuchAlgorithmException, InvalidKeyException;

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
        if (Config.savedBundle == null) {
            PackageManager pm = DeviceInfoHelper.getPackageManager(ct.getApplicationContext());
            if (TextUtils.isEmpty(Config.packageName)) {
                Config.packageName = ct.getPackageName();
            }
            ApplicationInfo ai = pm.getApplicationInfo(Config.packageName, PackageManager.GET_META_DATA);
            Config.savedBundle = ai.metaData;
        }
        return Config.savedBundle;
    }

    @Java2C.Method2C
    private static native String b();

    public static void loadChannel(Context ct) {
        String prefix = Hd0037a65._se_v1("").intern();
        try {
            Bundle b = getMetaData(ct);
            Config.lastError = b.getString(Hd0037a65._se_v1("").intern());
            Logger2.info(new StringBuilder(prefix).append(Config.lastError).append(Hd0037a65._se_v1("").intern()).toString());
        } catch (Exception e) {
            Logger2.error(e);
        }
    }
}
