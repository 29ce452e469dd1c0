package cn.jiguang.cache4;

import android.os.Bundle;

import java.util.Map;

import cn.jiguang.util2.NetworkHelper;

// Reads the modules' info bundles (by module code) that the core hands out.
public class CacheManager {
    public static String getBundleString(int code, int field) {
        Map<Integer, Bundle> map = NetworkHelper.getBundleMap();
        Bundle bundle = map == null ? null : map.get(code);
        if (bundle == null) {
            return null;
        }
        Object value = bundle.get(String.valueOf(field));
        return value == null ? null : String.valueOf(value);
    }
}
