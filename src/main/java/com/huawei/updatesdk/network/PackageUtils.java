/*
 * Answers questions about installed packages through PackageManager, ContentResolver and
 * reflection: signature-bearing package info, version code, system-app classification, installer,
 * manifest meta-data and a provider-backed boolean, plus a background cache wipe. Most lookups
 * catch their failures, log them through UpdateLog and return a neutral value (null, 0 or false)
 * instead of throwing, so callers must read those values as "unknown" as well as "absent". Two
 * reflective values are resolved once and kept in static fields guarded by load flags, and
 * isSystemApp reaches both through getFlagConstant and getFlagField. queryBoolean and hasMetaData
 * take their Context from AppConfig, so it must already hold one before they run.
 */
package com.huawei.updatesdk.network;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.service.storage.StoragePaths;
import com.huawei.updatesdk.executor.ThreadPools;
import com.huawei.updatesdk.framework.app.context.AppConfig;
import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.strings.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class PackageUtils {

    /**
     * Set once getFlagConstant has tried its lookup, success or not, so a caught failure is not
     * retried and cachedFlagValue stays null.
     */
    private static boolean flagLoaded;

    /**
     * Same role for getFlagField; once true, flagField is returned as it is, even when null.
     */
    private static boolean flagFieldLoaded;

    private static Field flagField;

    /**
     * Null means the reflective read has not run yet or failed.
     */
    private static Integer cachedFlagValue;

    /**
     * Logs, then deletes the directory named by StoragePaths.getCacheDir() together with its
     * contents; clearCache runs it on a pool thread.
     */
    private static class CacheCleanTask implements Runnable {

        @Override
        public void run() {
            String tag = XorStringCodec.xorTransform("").intern();
            String message = XorStringCodec.xorTransform("").intern();
            UpdateLog.logError(tag, message);
            File cacheDir = new File(StoragePaths.getCacheDir());
            FileUtils.deleteRecursively(cacheDir);
        }
    }

    /**
     * Returns null instead of throwing when the package is missing or the lookup fails, after a
     * warning that names the package.
     */
    public static PackageInfo getPackageInfoWithSignatures(String packageName, Context context) {
        // PackageManager.GET_SIGNATURES
        int flag = 64;
        try {
            PackageManager packMan = context.getPackageManager();
            PackageInfo packInfo = packMan.getPackageInfo(packageName, flag);
            return packInfo;
        } catch (Exception ex) {
            String tag = XorStringCodec.xorTransform("").intern();
            StringBuilder msgBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
            msgBuilder = msgBuilder.append(packageName);
            String message = msgBuilder.toString();
            UpdateLog.logWarn(tag, message);
        }
        return null;
    }

    /**
     * Resolves a public ApplicationInfo field by reflection on the first call and caches the
     * result. Only NoSuchFieldException is caught: then null is cached and isSystemApp skips its
     * field check. Any other exception propagates before flagFieldLoaded is set, so the next call
     * tries again.
     */
    public static Field getFlagField() {
        if (flagFieldLoaded) {
            return flagField;
        }
        try {
            String fieldName = XorStringCodec.xorTransform("").intern();
            flagField = ApplicationInfo.class.getField(fieldName);
        } catch (NoSuchFieldException ex) {
            UpdateLog.logError(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
        }
        flagFieldLoaded = true;
        return flagField;
    }

    /**
     * Reads a static int field of a class named at run time; Field.getInt ignores its object
     * argument for a static field, so passing the Class works. Each caught failure is logged and
     * leaves cachedFlagValue null, and flagLoaded is set after every caught outcome, so a failed
     * read is not repeated.
     */
    public static Integer getFlagConstant() {
        String methodName = XorStringCodec.xorTransform("").intern();
        if (flagLoaded) {
            return cachedFlagValue;
        }
        String className = XorStringCodec.xorTransform("").intern();
        try {
            Class<?> containerClass = Class.forName(className);
            String fieldName = XorStringCodec.xorTransform("").intern();
            Field field = containerClass.getDeclaredField(fieldName);
            cachedFlagValue = field.getInt(containerClass);
        } catch (NoSuchFieldException ex) {
            String nsfe = XorStringCodec.xorTransform("").intern();
            StringBuilder msgBuilder = new StringBuilder(nsfe);
            msgBuilder = msgBuilder.append(ex.toString());
            UpdateLog.logError(methodName, msgBuilder.toString());
        } catch (ClassNotFoundException ex) {
            String nsfe = XorStringCodec.xorTransform("").intern();
            StringBuilder msgBuilder = new StringBuilder(nsfe);
            msgBuilder = msgBuilder.append(ex.toString());
            UpdateLog.logError(methodName, msgBuilder.toString());
        } catch (IllegalAccessException ex) {
            String nsfe = XorStringCodec.xorTransform("").intern();
            StringBuilder msgBuilder = new StringBuilder(nsfe);
            msgBuilder = msgBuilder.append(ex.toString());
            UpdateLog.logError(methodName, msgBuilder.toString());
        } catch (IllegalArgumentException ex) {
            String nsfe = XorStringCodec.xorTransform("").intern();
            StringBuilder msgBuilder = new StringBuilder(nsfe);
            msgBuilder = msgBuilder.append(ex.toString());
            UpdateLog.logError(methodName, msgBuilder.toString());
        } catch (Exception ex) {
            String message = ex.toString();
            UpdateLog.logError(methodName, message);
        }
        flagLoaded = true;
        return cachedFlagValue;
    }

    /**
     * True when appInfo.flags shares any bit with the reflective constant, e.g. flags 0x81 against
     * a constant 0x80 gives 0x80, which is nonzero. Otherwise true only when the reflective field
     * read from appInfo has bit 0x2000000 set. False when neither source is available or the field
     * read throws.
     */
    private static boolean isSystemApp(ApplicationInfo appInfo) {
        String methodName = XorStringCodec.xorTransform("").intern();
        String noSuchFiledException = XorStringCodec.xorTransform("").intern();
        StringBuilder msgBuilder;
        int flag = appInfo.flags;
        Integer intVal = getFlagConstant();
        if (intVal != null && (intVal.intValue() & flag) != 0) {
            return true;
        }
        // Fall back to the flag field looked up by reflection.
        Field field = getFlagField();
        int fieldSize = 0x2000000;
        if (null != field) {
            try {
                int value = field.getInt(appInfo);
                return ((value & fieldSize) != 0);
            } catch (IllegalAccessException ex) {
                msgBuilder = new StringBuilder(noSuchFiledException);
                msgBuilder = msgBuilder.append(ex.toString());
                String message = msgBuilder.toString();
                UpdateLog.logError(methodName, message);
            } catch (IllegalArgumentException ex) {
                msgBuilder = new StringBuilder(noSuchFiledException);
                msgBuilder = msgBuilder.append(ex.toString());
                String message = msgBuilder.toString();
                UpdateLog.logError(methodName, message);
            }
        }
        return false;
    }

    /**
     * Classifies into three codes: 0 when the FLAG_SYSTEM bit is clear, 1 when it is set and
     * isSystemApp also passes, 2 when only FLAG_SYSTEM is set. Throws NullPointerException if info
     * or its applicationInfo is null.
     */
    public static int getAppType(PackageInfo info) {
        ApplicationInfo appInfo = info.applicationInfo;
        // ApplicationInfo.FLAG_SYSTEM
        int systemFlag = 0x00000001;
        if ((appInfo.flags & systemFlag) == 0) {
            return 0;
        } else {
            if (PackageUtils.isSystemApp(appInfo)) {
                return 1;
            }
            return 2;
        }

    }

    /**
     * Returns 0 for a null or empty name and for any lookup failure, such as a package that is not
     * installed, so 0 cannot be told apart from a real version code of 0. On success the name,
     * version code and version name are logged at info level.
     */
    public static int getVersionCode(Context context, String packageName) {
        String tag = XorStringCodec.xorTransform("").intern();
        StringBuilder msgBuilder;
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        } else {
            try {
                PackageInfo packInfo =
                        context.getPackageManager().getPackageInfo(packageName, 0);

                String message = XorStringCodec.xorTransform("").intern();
                msgBuilder = new StringBuilder(message);
                msgBuilder = msgBuilder.append(packageName);
                msgBuilder = msgBuilder.append(XorStringCodec.xorTransform("").intern());
                msgBuilder = msgBuilder.append(packInfo.versionCode);
                msgBuilder = msgBuilder.append(XorStringCodec.xorTransform("").intern());
                msgBuilder = msgBuilder.append(packInfo.versionName);

                UpdateLog.logInfo(tag, msgBuilder.toString());
                return packInfo.versionCode;
            } catch (Exception e) {
                String message = XorStringCodec.xorTransform("").intern();
                msgBuilder = new StringBuilder(message);
                msgBuilder = msgBuilder.append(e.toString());
                UpdateLog.logWarn(tag, msgBuilder.toString());
                return 0;
            }
        }
    }

    /**
     * Relies on getVersionCode returning 0 on failure; a package whose version code is 0 or
     * negative also counts as not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        final int vc = getVersionCode(context, packageName);
        return vc > 0;
    }

    /**
     * True when at least one activity inside packageName answers an Intent carrying the action
     * from XorStringCodec. Query failures are logged at info level and give false.
     */
    private static boolean canHandleIntent(Context context, String packageName) {
        Intent intent = new Intent(XorStringCodec.xorTransform("").intern());
        intent.setPackage(packageName);

        try {
            PackageManager manager = context.getPackageManager();
            int flags = 0;
            List<ResolveInfo> list = manager.queryIntentActivities(intent, flags);
            if (list.size() > 0) {
                return true;
            }
        } catch (Exception e0) {
            String message = XorStringCodec.xorTransform("").intern();
            StringBuilder msgBuilder = new StringBuilder(message);
            msgBuilder = msgBuilder.append(e0.toString());
            message = msgBuilder.toString();
            UpdateLog.logInfo(XorStringCodec.xorTransform("").intern(), message);
        }
        return false;
    }

    /**
     * Both conditions must hold, and && short-circuits, so the activity query runs only once the
     * version code reaches 70203000. Example: 70202999 returns false without querying, while
     * 70203000 goes on to canHandleIntent.
     */
    public static boolean isUpdatable(Context context, String packageName) {
        return getVersionCode(context, packageName) >= 70203000
                && canHandleIntent(context, packageName);
    }

    /**
     * Reads one int from the package's manifest meta-data; returns 0 when the application info,
     * its meta-data bundle or the key is missing, or when the lookup throws.
     */
    private static int getMetaDataInt(Context context, String packageName) {
        String metaDataKey = XorStringCodec.xorTransform("").intern();
        int defValue = 0;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo aInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (aInfo != null) {
                Bundle meta = aInfo.metaData;
                if (meta != null && meta.containsKey(metaDataKey)) {
                    return meta.getInt(metaDataKey);
                }
            }
        } catch (Exception e) {
            String tag = XorStringCodec.xorTransform("").intern();
            StringBuilder msgBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
            msgBuilder = msgBuilder.append(e.toString());
            UpdateLog.logError(tag, msgBuilder.toString());
        }
        return defValue;
    }

    public static boolean isFlagSet(Context context, String packageName) {
        int flag = PackageUtils.getMetaDataInt(context, packageName);
        StringBuilder msgBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
        msgBuilder = msgBuilder.append(flag);
        UpdateLog.logInfo(XorStringCodec.xorTransform("").intern(), msgBuilder.toString());
        // Only the bit with value 2 decides: 3 gives true, 5 gives false, and the fallback 0 gives
        // false.
        boolean result = (flag & 2) == 2;

        msgBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
        msgBuilder = msgBuilder.append(result);
        UpdateLog.logInfo(XorStringCodec.xorTransform("").intern(), msgBuilder.toString());
        return result;
    }

    /**
     * Asks a content provider whose URI is built as prefix + packageName + suffix, passing
     * packageName also as the selection, and parses column 0 of the first row.
     * Boolean.parseBoolean yields true only for the text "true" in any letter case, so null or any
     * other text gives false.
     */
    public static boolean queryBoolean(String packageName) {
        Cursor cursor = null;
        boolean result = false;
        String tag = XorStringCodec.xorTransform("").intern();
        String prefix = XorStringCodec.xorTransform("").intern();
        StringBuilder msgBuilder = new StringBuilder(prefix).append(packageName);
        String uriEnd = XorStringCodec.xorTransform("").intern();
        msgBuilder = msgBuilder.append(uriEnd);
        String query = XorStringCodec.xorTransform("").intern();
        // The check comes after the URI text is built, which does no I/O, so an empty name still
        // returns before any query.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(msgBuilder.toString());
            Context context = AppConfig.getInstance().getContext();
            cursor = context.getContentResolver().query(uri, null, packageName, null, null);
            // A null cursor or an empty result means no answer, so false; the finally block still
            // runs on this return.
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            String flagString = cursor.getString(0);
            result = Boolean.parseBoolean(flagString);
        } catch (Exception ex) {
            String prefixMsg = XorStringCodec.xorTransform("").intern();
            msgBuilder = new StringBuilder(prefixMsg);
            msgBuilder = msgBuilder.append(ex.toString());
            UpdateLog.logError(tag, msgBuilder.toString());
            return false;
        } finally {
            // Closes the cursor on every path, including the early returns above; a failure while
            // closing is only logged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    UpdateLog.logError(tag, query);
                }
            }
        }
        return result;
    }

    /**
     * Returns 1 when the package's manifest meta-data holds the key, else 0; a failed package
     * lookup also gives 0, logged as a warning with the package name.
     */
    public static int hasMetaData(String packageName) {
        PackageInfo packageInfo = null;
        int bundleFlag =  PackageManager.GET_META_DATA;
        Context context = AppConfig.getInstance().getContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, bundleFlag);
        } catch (Exception e) {
            StringBuilder msgBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
            msgBuilder = msgBuilder.append(packageName);
            UpdateLog.logWarn(XorStringCodec.xorTransform("").intern(), msgBuilder.toString());
            return 0;
        }

        if(null != packageInfo) {
            if (null != packageInfo.applicationInfo && null != packageInfo.applicationInfo.metaData) {
                String key = XorStringCodec.xorTransform("").intern();
                if (packageInfo.applicationInfo.metaData.containsKey(key)) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Returns null both when the lookup throws and when PackageManager records no installer; the
     * result is logged either way.
     */
    public static String getInstallerPackageName(Context context, String packageName) {
        String tag = XorStringCodec.xorTransform("").intern();
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(packageName);
        } catch (Exception ex) {
            StringBuilder msgBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
            msgBuilder = msgBuilder.append(packageName);
            UpdateLog.logInfo(tag, msgBuilder.toString());
        }
        StringBuilder msgBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
        msgBuilder = msgBuilder.append(installer);
        UpdateLog.logInfo(tag, msgBuilder.toString());
        return installer;
    }

    /**
     * Queues the deletion and returns at once, so the cache directory may still exist when this
     * method returns.
     */
    public static void clearCache() {
        ThreadPools.normalPool.execute(new CacheCleanTask());
    }
}
