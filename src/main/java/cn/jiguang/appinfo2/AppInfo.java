/*
 * Resolves and caches the SDK's app-level identity (app key, distribution channel, version name
 * and code) from a constant, stored settings and manifest meta-data, and checks the integration.
 * Each lookup stores its result in a static field, so later calls return the cached value, and
 * only a null or empty field triggers another read. getAppKey falls back to loadAppKey, and
 * checkAppKey turns that key into a status code. checkPermissions first resolves the channel, then
 * walks the fixed lists built in the static initializer.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.config.SdkConfig;
import cn.jiguang.control3.Logger2;
import cn.jiguang.cache2.Setting;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.PackageInfoCache;
import cn.jiguang.util.PermissionUtil;
import cn.jiguang.util.HashUtils;
import cn.jiguang.internal.JConstants;

import java.util.ArrayList;
import java.util.Locale;

public class AppInfo {
    /**
     * The four lists are filled once by the static initializer and afterwards only read, by
     * checkPermissions.
     */
    private static final ArrayList<String> manifestComponents = new ArrayList<>();
    private static final ArrayList<String> requiredPermissions = new ArrayList<>();
    private final static ArrayList<String> optionalPermissions = new ArrayList<>();
    private static final ArrayList<String> recommendedPermissions = new ArrayList<>();
    /**
     * Starts empty so loadAppKey's emptiness check treats it as not loaded; a missing meta-data
     * entry can later set it to null, which that check also treats as not loaded.
     */
    private static String appKey = "";
    /**
     * Null means unresolved: loadChannel fills it only while it is null, and setChannel overwrites
     * it directly.
     */
    private static String channel;
    /**
     * Stays null until a package lookup succeeds, so a failed lookup is retried on the next call.
     */
    private static Pair<String, Long> versionInfo;

    static {
        // 必需权限
        requiredPermissions.add(XorStringCodec.xorTransform("").intern());
        requiredPermissions.add(XorStringCodec.xorTransform("").intern());

        // 推荐权限
        recommendedPermissions.add(XorStringCodec.xorTransform("").intern());
        recommendedPermissions.add(XorStringCodec.xorTransform("").intern());
        recommendedPermissions.add(XorStringCodec.xorTransform("").intern());

        // 可选权限
        optionalPermissions.add(XorStringCodec.xorTransform("").intern());
        optionalPermissions.add(XorStringCodec.xorTransform("").intern());
        optionalPermissions.add(XorStringCodec.xorTransform("").intern());
        optionalPermissions.add(XorStringCodec.xorTransform("").intern());

        // Manifest组件
        manifestComponents.add(XorStringCodec.xorTransform("").intern());
        manifestComponents.add(XorStringCodec.xorTransform("").intern());
        manifestComponents.add(XorStringCodec.xorTransform("").intern());
        manifestComponents.add(XorStringCodec.xorTransform("").intern());
    }

    /**
     * Only ever set to false, when reading the constant key throws; from then on getAppKey skips
     * the constant and goes to the manifest lookup.
     */
    private static Boolean appKeyValid;

    /**
     * From Android P, getLongVersionCode also carries the major version in the upper 32 bits;
     * older releases read the int field through getLegacyVersionCode.
     */
    public static long getVersionCode(PackageInfo packageInfo) {
        long versionCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            versionCode = packageInfo.getLongVersionCode();
        } else {
            versionCode = getLegacyVersionCode(packageInfo);
        }
        return versionCode;
    }

    public static String getAppKey(Context context) {
        try {
            // The constant key wins only while appKeyValid is still null and the constant is
            // non-empty; in that case loadAppKey never runs.
            if (appKeyValid == null) {
                if (!TextUtils.isEmpty(JConstants.APP_KEY)) {
                    return JConstants.APP_KEY;
                }
            }
        } catch (Throwable e) {
            appKeyValid = false;
        }
        // The return value is ignored because loadAppKey updates appKey itself.
        loadAppKey(context);
        return appKey;
    }


    /**
     * Returns null for a missing bundle or key; any stored type goes through toString, so an
     * integer meta-data value 123 comes back as "123".
     */
    public static String getMetaDataValue(Bundle metaData, String key) {
        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(key);
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    public static void setChannel(Context context, String channelInfo) {
        // Set before loadChannel runs, so that call sees a non-null channel and returns it without
        // reading stored or manifest values.
        channel = channelInfo;
        PrefsStore.put(context, new Setting[]{Setting.stringOption07().setValue(channelInfo)});
        loadChannel(context);
        ServiceInfo2.setStringValue(channelInfo);
    }

    private static long getLegacyVersionCode(PackageInfo packageInfo) {
        return packageInfo.versionCode;
    }

    public static String loadAppKey(Context context) {
        String tag = XorStringCodec.xorTransform("").intern();
        if (!TextUtils.isEmpty(appKey)) {
            return appKey;
        }
        if (TextUtils.isEmpty(appKey)) {
            String logTag = XorStringCodec.xorTransform("").intern();
            try {
                String appKeyFromManifest = "";

                // Without a context nothing is read, and appKey keeps its current value.
                if (context != null) {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);

                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        appKeyFromManifest = getMetaDataValue(applicationInfo.metaData, XorStringCodec.xorTransform("").intern());
                        if (!TextUtils.isEmpty(appKeyFromManifest)) {
                            // Lowercased with the default locale, so a mixed-case manifest key is
                            // cached in lower case.
                            appKeyFromManifest = appKeyFromManifest.toLowerCase(Locale.getDefault());
                        }
                    }

                    // When a comparison key and the manifest key are both present, the manifest
                    // key is adopted only if the lowercased comparison key contains it; on a
                    // mismatch it is logged and appKey is left unchanged. Otherwise the manifest
                    // value is taken as is, including null for a missing entry.
                    if (!TextUtils.isEmpty("")
                        && !TextUtils.isEmpty(appKeyFromManifest)) {
                        String appkeyLow = "".toLowerCase(Locale.getDefault());
                        if (!appkeyLow.contains(appKeyFromManifest)) {
                            Logger2.fileDebug(logTag, tag + appKeyFromManifest + XorStringCodec.xorTransform("").intern() + appkeyLow);
                            Logger2.error(logTag, XorStringCodec.xorTransform("").intern());
                        } else {
                            appKey = appKeyFromManifest;
                        }
                    } else {
                        appKey = appKeyFromManifest;
                    }
                } else {
                    Logger2.debug(logTag, XorStringCodec.xorTransform("").intern());
                }
            } catch (Throwable e) {

            }
        }
        // Exceptions above are swallowed and leave appKey as it was, so a later call tries again.
        return appKey;
    }

    public static String loadChannel(Context context) {
        String errorTag = XorStringCodec.xorTransform("").intern();
        String infoTag = XorStringCodec.xorTransform("").intern();

        // Runs only while channel is null; any non-null value, even an empty manifest string, is
        // returned without further reads.
        if (channel == null && context != null) {
            try {
                // A stored id takes precedence; manifest meta-data is read only when this returns
                // null.
                channel = AnalyticsHelper.getStoredId(context);

                String logTag = XorStringCodec.xorTransform("").intern();

                StringBuilder logMessage;
                if (channel != null) {
                    logMessage = new StringBuilder(infoTag);
                    logMessage.append(channel);
                } else {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);

                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        channel = getMetaDataValue(applicationInfo.metaData, XorStringCodec.xorTransform("").intern());
                        if (!TextUtils.isEmpty(channel)) {
                            // Only non-empty manifest values pass through HashUtils.stripMatches
                            // before being cached.
                            channel = HashUtils.stripMatches(channel);
                        }
                    }
                    logMessage = new StringBuilder(errorTag);
                    logMessage.append(channel);
                }
                // The message starts with infoTag for a stored id and with errorTag for the
                // manifest path, which separates the two sources in the log.
                Logger2.fileDebug(logTag, logMessage.toString());
            } catch (Throwable e) {

            }
        }
        return channel;
    }

    public static Pair<String, Long> getVersionInfo(Context context) {
        String tag = XorStringCodec.xorTransform("").intern();
        String errorTag = XorStringCodec.xorTransform("").intern();

        if (versionInfo == null) {
            try {
                PackageInfo packageInfo = PackageInfoCache.getPackageInfo(context, 0);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName;
                    byte[] versionBytes = versionName.getBytes(XorStringCodec.xorTransform("").intern());
                    // Names longer than 30 bytes are cut, so a 40-byte name keeps its first 30
                    // bytes, which are decoded back with the default charset.
                    if (versionBytes.length > 30) {
                        versionName = new String(versionBytes, 0, 30);
                    }
                    long versionCode = getVersionCode(packageInfo);
                    versionInfo = new Pair<>(versionName, versionCode);
                } else {
                    // A null package info leaves versionInfo null, so callers must handle null.
                    Logger2.fileDebug(errorTag, tag);
                }
            } catch (Throwable e) {
                Logger2.fileDebug(errorTag, tag);
            }
        }
        return versionInfo;
    }

    public static int checkAppKey(Context context) {
        String appKey = getAppKey(context);
        String tag = XorStringCodec.xorTransform("").intern();
        // An empty key gives a notification and 10001, a key whose length is not 24 (for example
        // 23 characters) gives 1008, and any other key gives 0.
        if (TextUtils.isEmpty(appKey)) {
            Logger2.fileErrorWithPrefix(tag, XorStringCodec.xorTransform("").intern());
            AppUtils.showNotification(context, XorStringCodec.xorTransform("").intern(), -1);
            return 10001;
        } else if (appKey.length() != 24) {
            Logger2.fileErrorWithPrefix(tag, XorStringCodec.xorTransform("").intern() + appKey + XorStringCodec.xorTransform("").intern());
            AppUtils.showNotification(context, XorStringCodec.xorTransform("").intern() + appKey + XorStringCodec.xorTransform("").intern(), -1);
            return 1008;
        }
        return 0;
    }

    public static int checkPermissions(Context context) {
        // Called for its side effect of caching the channel; the returned value is unused.
        loadChannel(context);
        boolean probeOne = SdkProbe.getInstance().getProbeOne();
        String tag = XorStringCodec.xorTransform("").intern();
        String text;

        // Checked only when either probe reports true, and ahead of the required list, so 1001
        // takes precedence over 1002.
        if (probeOne || SdkProbe.getInstance().getProbeTwo()) {
            text = context.getPackageName() + SdkConfig.receiverSuffix;
            if (!PermissionUtil.isPermissionDeclared(context, text)) {
                Logger2.fileError(tag, XorStringCodec.xorTransform("").intern() + text);
                return 1001;
            }
        }
        // Stops at the first required permission that is not granted; later ones go unchecked.
        for (String permission : requiredPermissions) {
            if (!PermissionUtil.isPermissionGranted(context, permission)) {
                Logger2.fileError(tag, XorStringCodec.xorTransform("").intern() + permission);
                return 1002;
            }
        }


        String infoTag = XorStringCodec.xorTransform("").intern();

        // This loop and the two after it only log warnings for undeclared entries and never change
        // the result.
        for (String permission : optionalPermissions) {
            if (!PermissionUtil.isPermissionDeclared(context, permission)) {
                Logger2.warn(tag, infoTag + permission);
            }
        }

        for (String permission : recommendedPermissions) {
            if (!PermissionUtil.isPermissionDeclared(context, permission)) {
                Logger2.fileWarnWithPrefix(tag, infoTag + permission + XorStringCodec.xorTransform("").intern());
            }
        }

        for (String component : manifestComponents) {
            if (!PermissionUtil.isPermissionDeclared(context, component)) {
                Logger2.warn(tag, infoTag + component + XorStringCodec.xorTransform("").intern());
            }
        }

        // Reaching this point means the probe check and every required permission passed.
        return 0;
    }


}
