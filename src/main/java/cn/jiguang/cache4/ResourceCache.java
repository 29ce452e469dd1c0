package cn.jiguang.cache4;

import android.content.Context;

// Versions of the modules, read from the info bundles the core hands out (field 1 of a module's bundle).
public class ResourceCache {
    private static final ResourceCache instance = new ResourceCache();

    public static ResourceCache getInstance() {
        return instance;
    }

    public int getVersion(Context context, int type) {
        String v = CacheManager.getBundleString(type, 1);
        try {
            return v == null ? -1 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
