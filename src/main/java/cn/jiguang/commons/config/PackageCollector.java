package cn.jiguang.commons.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** The installed apps as PackageInfo2 records: read from the package manager, cached a key, as JSON. */
final class PackageCollector {
    private static final ConcurrentHashMap<String, List<PackageInfo2>> cache = new ConcurrentHashMap<>();
    private static final String INSTALLED = "1100";

    static List<PackageInfo2> getCachedList(int key) {
        return cache.get(String.valueOf(key));
    }

    static void resetCache(String key) {
        cache.remove(key);
    }

    static PackageInfo2 fromPackageInfo(PackageInfo info, boolean withPermissions) {
        if (info == null) {
            return null;
        }
        PackageInfo2 app = new PackageInfo2();
        app.packageName = info.packageName;
        app.version = info.versionName;
        app.versionCode = info.versionCode;
        app.firstInstallTime = info.firstInstallTime;
        app.lastUpdateTime = info.lastUpdateTime;
        if (info.applicationInfo != null) {
            app.flags = info.applicationInfo.flags;
            Context context = AppContext.getContext();
            if (context != null) {
                app.label = String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
            }
        }
        if (withPermissions) {
            app.permissions = info.requestedPermissions;
        }
        return app;
    }

    static PackageInfo2 createAppInfo(String packageName) {
        try {
            return fromPackageInfo(AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0), false);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installed apps, read once and then kept under the installed-apps key (1100). */
    static List<PackageInfo2> loadCachedInstalled() {
        List<PackageInfo2> list = cache.get(INSTALLED);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        try {
            for (PackageInfo info : AppContext.getContext().getPackageManager().getInstalledPackages(0)) {
                PackageInfo2 app = fromPackageInfo(info, false);
                if (app != null) {
                    list.add(app);
                }
            }
        } catch (Throwable e) {
            Logger3.logWarnQuiet("PackageCollector", "installed apps: " + e.getMessage());
            return list;
        }
        cache.put(INSTALLED, list);
        return list;
    }

    static String serializeAppInfos(List<PackageInfo2> apps) {
        JSONArray array = new JSONArray();
        if (apps != null) {
            for (PackageInfo2 app : apps) {
                try {
                    array.put(new JSONObject().put("packageName", app.packageName).put("label", app.label)
                            .put("version", app.version).put("versionCode", app.versionCode).put("flags", app.flags)
                            .put("firstInstallTime", app.firstInstallTime).put("lastUpdateTime", app.lastUpdateTime)
                            .put("installer", app.installer));
                } catch (Throwable ignored) {
                }
            }
        }
        return array.toString();
    }

    static List<PackageInfo2> parseAppInfos(String text) {
        List<PackageInfo2> apps = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return apps;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null || TextUtils.isEmpty(json.optString("packageName"))) {
                    continue;
                }
                PackageInfo2 app = new PackageInfo2();
                app.packageName = json.optString("packageName");
                app.label = json.optString("label", null);
                app.version = json.optString("version", null);
                app.versionCode = json.optInt("versionCode");
                app.flags = json.optInt("flags");
                app.firstInstallTime = json.optLong("firstInstallTime");
                app.lastUpdateTime = json.optLong("lastUpdateTime");
                app.installer = json.optString("installer", null);
                apps.add(app);
            }
        } catch (Throwable e) {
            Logger3.logWarnQuiet("PackageCollector", "app list: " + e.getMessage());
        }
        return apps;
    }
}
