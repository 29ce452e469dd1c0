/*
 * Looks up a config value as an app string resource. The entry name is built by hashing the key
 * with a message digest and appending the digest's hex text to a fixed prefix. Any failure along
 * the way, from hashing to a missing resource, yields the caller's default.
 */
package com.huawei.agconnect.config.a;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class ResourceConfigReader implements ConfigReader {
    private final Context context;
    private final String packageName;

    ResourceConfigReader(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    private static String a(String key) {
        // Resource entry name: a prefix followed by the hex digest of the key.
        String res = XorStringCodec._se_v1("").intern();
        try {
            res += Hex.encode(a(key.getBytes(XorStringCodec._se_v1("").intern())));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException ignored) {
            // An empty name makes getString return the default at once.
            return "";
        }
        return res;
    }

    private static byte[] a(byte[] bytes) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(XorStringCodec._se_v1("").intern()).digest(bytes);
    }

    @Override
    public String getString(String key, String defaultValue) {
        String name = a(key);
        if (TextUtils.isEmpty(name)) {
            return defaultValue;
        }

        // getIdentifier returns 0 when no resource of that name and type exists in packageName.
        int resId = context.getResources().getIdentifier(name, XorStringCodec._se_v1("").intern(), packageName);
        if (resId == 0) {
            return defaultValue;
        } else {
            try {
                // The id can exist yet fail to resolve for the current configuration; that case
                // also returns the default.
                return context.getResources().getString(resId);
            } catch (Resources.NotFoundException ignored) {
                return defaultValue;
            }
        }
    }
}
