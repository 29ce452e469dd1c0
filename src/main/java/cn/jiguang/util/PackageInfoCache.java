/*
 * Supplies the app's package name and PackageInfo lookups. PackageInfo is fetched through
 * ServiceInfo2 on every call, while only the package name is memoized in cachedPackageName after
 * the first non-empty context.getPackageName().
 */
package cn.jiguang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jiguang.action.ServiceInfo2;

import java.util.HashMap;

public class PackageInfoCache {

    private static HashMap<String, HashMap<Integer, PackageInfo>> cache = new HashMap();
    private static final HashMap<Integer, PackageInfo> packageInfos;

    private static String cachedPackageName;
    private static int counter;

    public static PackageInfo getPackageInfo(Context context, int flags) {
        return getPackageInfo(context, getPackageName(context), flags);
    }

    public static PackageInfo getPackageInfo(Context context, String pkgName, int flags) {
        // 获取PackageInfo
        return ServiceInfo2.getPackageInfo(pkgName, flags);
    }

    public static String getPackageName(Context context) {
        // An empty string marks the name as not yet cached, so the first call needs a non-null
        // context.
        if (!TextUtils.isEmpty(cachedPackageName)) {
            return cachedPackageName;
        } else {
            return cachedPackageName = context.getPackageName();
        }
    }

    static {
        // Seeds the map with one fixed key mapped to null.
        cache.put(XorStringCodec._se_v1("").intern(), null);
        cachedPackageName = "";
        packageInfos = new HashMap();
        counter = 0;
    }
}
