/*
 * Gathers device, battery, memory, storage, display, network and app facts into org.json objects
 * for reporting. getDeviceInfoJson is the main entry point. It asks AppUtils and the platform for
 * each value and hands raw platform objects (battery Intent, MemoryInfo, StatFs, DisplayMetrics)
 * to small private helpers that convert them, then puts each result under its own key. Most
 * helpers catch their own exceptions, log them and return null; org.json drops a key whose put
 * value is null, so one failing source usually just leaves its key out. getPackageInfoJson,
 * getMemoryInfoJson, getBuildInfoJson and buildSampleJson build smaller separate objects, and
 * getRomType maps a string to a label by substring matching. The class has no fields, and every
 * method is static, so the methods can be called in any order.
 */
package cn.jiguang.device2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.appinfo2.AppInfo;
import cn.jiguang.control3.Logger2;
import cn.jiguang.orientation.OrientationUtils;
import cn.jiguang.orientation.OrientationUtils.ScreenOrientation2;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.ConfigLoader;
import cn.jiguang.util.NetworkUtils;
import cn.jiguang.util.PackageInfoCache;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息收集器 - 负责收集设备硬件、系统等信息
 */
public final class DeviceInfoCollector {

    /**
     * Takes the OS identifier from AppUtils and returns the text before the first match of the
     * separator, which split treats as a regex. split always yields at least one element, so
     * parts[0] is the whole identifier when the separator never occurs. A null or empty identifier
     * returns null, and so does any exception, which is logged first.
     */
    private static String getBuildFingerprintPrefix(Context context) {
        try {
            String fingerprint = AppUtils.getInstance().getOsIdentifier(context);
            if (TextUtils.isEmpty(fingerprint)) {
                return null;
            }

            String[] parts = fingerprint.split(XorStringCodec._se_v1("").intern(), -1);
            return parts[0];
        } catch (Exception e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    private static int getBlockSize(StatFs statFs) {
        return statFs.getBlockSize();
    }

    private static int getAvailableBlockCountInt(StatFs statFs) {
        return statFs.getAvailableBlocks();
    }

    private static int getTotalBlockCountInt(StatFs statFs) {
        return statFs.getBlockCount();
    }

    /**
     * These long-valued StatFs accessors are the ones the four storage helpers multiply together,
     * so byte counts above the int range stay exact.
     */
    private static long getBlockSizeBytes(StatFs statFs) {
        return statFs.getBlockSizeLong();
    }

    private static long getAvailableBlockCount(StatFs statFs) {
        return statFs.getAvailableBlocksLong();
    }

    private static long getTotalBlockCount(StatFs statFs) {
        return statFs.getBlockCountLong();
    }

    /**
     * Returns the bytes available to the app as available blocks times block size. For example,
     * 1,000,000 blocks of 4096 bytes give 4,096,000,000, which fits only because both factors are
     * long. On an exception it logs and returns null, so the caller's put leaves the key out.
     */
    private static Long getAvailableStorage(StatFs statFs) {
        try {
            long blockSize = getBlockSizeBytes(statFs);
            long availableBlockCount = getAvailableBlockCount(statFs);
            return availableBlockCount * blockSize;
        } catch (Exception e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    /**
     * Same calculation as getAvailableStorage, but with the total block count, so it returns the
     * size of the whole volume rather than its free part.
     */
    private static Long getTotalStorage(StatFs statFs) {
        try {
            long blockSize = getBlockSizeBytes(statFs);
            long totalBlockCount = getTotalBlockCount(statFs);
            return totalBlockCount * blockSize;
        } catch (Exception e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    /**
     * Reads the level and scale extras, with -1 standing for an absent extra, and returns the
     * level as a percentage. Casting scale to float avoids integer division: level 45 and scale 50
     * give 0.9 × 100 = 90.0, where int division would give 0. If either extra is missing the
     * result is null. A scale of 0 yields Infinity or NaN, and org.json rejects those with a
     * JSONException in put, which makes getDeviceInfoJson return null.
     */
    private static Float getBatteryPercent(Intent intent) {
        try {
            int level = intent.getIntExtra(XorStringCodec._se_v1("").intern(), -1);
            int scale = intent.getIntExtra(XorStringCodec._se_v1("").intern(), -1);
            if (level != -1 && scale != -1) {
                return (level / (float) scale) * 100.0f;
            }
            return null;
        } catch (Exception e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    /**
     * Status values 1 and 2 count as charging. A missing extra reads as -1 and gives false rather
     * than null; null comes back only when an exception is caught.
     */
    private static Boolean isCharging(Intent intent) {
        try {
            int status = intent.getIntExtra(XorStringCodec._se_v1("").intern(), -1);
            boolean isCharging = status == 1 || status == 2;
            return isCharging;
        } catch (Exception e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    /**
     * Divides the integer extra by 10, so 325 becomes 32.5. A missing extra returns null, and so
     * would a real reading of exactly -1.
     */
    private static Float getBatteryTemperature(Intent intent) {
        try {
            int temperature = intent.getIntExtra(XorStringCodec._se_v1("").intern(), -1);
            if (temperature != -1) {
                return temperature / 10.0f;
            }
        } catch (Exception e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
        }

        return null;
    }

    /**
     * Converts Configuration.orientation through OrientationUtils.fromValue. A value that has no
     * mapping is logged at info level and returns null, so the orientation key is omitted.
     */
    private static ScreenOrientation2 getScreenOrientation(Context context) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            Resources resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;
            ScreenOrientation2 orientation2 = OrientationUtils.fromValue(orientation);
            if (orientation2 == null) {
                Logger2.info(tag, XorStringCodec._se_v1("").intern());
                return null;
            }

            return orientation2;
        } catch (Exception e) {
            Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }


    /**
     * Builds the emulator verdict in stages: first Build properties (brand and device must both
     * start with the same prefix, or the fingerprint or hardware must carry one of the markers),
     * then substrings of the main, serial and OS identifiers. Returns null only when an exception
     * is caught, which is logged as a warning, for example if a Build field is null.
     */
    private static Boolean isEmulator(Context context) {
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            boolean isBrandEmulator = (Build.BRAND.startsWith(prefix) && Build.DEVICE.startsWith(prefix)) || Build.FINGERPRINT.startsWith(prefix) || Build.FINGERPRINT.startsWith(XorStringCodec._se_v1("").intern()) || Build.HARDWARE.contains(XorStringCodec._se_v1("").intern()) || Build.HARDWARE.contains(XorStringCodec._se_v1("").intern());

            String phoneIdentifier = AppUtils.getInstance().getMainIdentifier(context);
            boolean phoneIdentifierExists = !TextUtils.isEmpty(phoneIdentifier);
            // Shared marker checked in both the phone and the OS identifier
            String marker = XorStringCodec._se_v1("").intern();
            // Each stage starts from the previous flag and ORs in its own checks, so once any
            // check matches the result stays true. A stage whose identifier is empty just passes
            // the earlier verdict through unchanged.
            boolean isNetworkEmulator = isBrandEmulator;
            if (phoneIdentifierExists) {
                isNetworkEmulator = isBrandEmulator || phoneIdentifier.contains(XorStringCodec._se_v1("").intern()) || phoneIdentifier.contains(marker) || phoneIdentifier.contains(XorStringCodec._se_v1("").intern()) || phoneIdentifier.contains(XorStringCodec._se_v1("").intern()) || phoneIdentifier.contains(XorStringCodec._se_v1("").intern()) || phoneIdentifier.contains(XorStringCodec._se_v1("").intern()) || phoneIdentifier.contains(XorStringCodec._se_v1("").intern());
            }

            String serialIdentifier = AppUtils.getInstance().getSerialIdentifier(context);
            boolean isSerialEmulator = isNetworkEmulator;
            if (!TextUtils.isEmpty(serialIdentifier)) {
                isSerialEmulator = isNetworkEmulator || serialIdentifier.contains(XorStringCodec._se_v1("").intern());
            }

            String fingerprintIdentifier = AppUtils.getInstance().getOsIdentifier(context);
            boolean isFingerprintEmulator = isSerialEmulator;
            if (!TextUtils.isEmpty(fingerprintIdentifier)) {
                isFingerprintEmulator = isSerialEmulator || fingerprintIdentifier.contains(marker) ||
                        fingerprintIdentifier.contains(XorStringCodec._se_v1("").intern()) || fingerprintIdentifier.contains(XorStringCodec._se_v1("").intern());
            }

            return isFingerprintEmulator;
        } catch (Exception e) {
            Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    /**
     * Assembles the main device object one key at a time. Sections guarded by
     * ServiceInfo2.isSupported are added only when that check passes for the given code. Helper
     * results that come back null remove their key instead of storing a JSON null.
     */
    public static JSONObject getDeviceInfoJson(Context context) {
        try {
            JSONObject deviceInfo = new JSONObject();

            if (ServiceInfo2.isSupported(1005)) {
                JSONArray supportedAbis = getSupportedAbis();
                deviceInfo.put(XorStringCodec._se_v1("").intern(), supportedAbis);
            }

            String globalSetting = AppUtils.getGlobalSetting(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), globalSetting);


            String serial = AppUtils.getInstance().getSerialIdentifier(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), serial);

            String carrierIdentifier = AppUtils.getInstance().getCarrierIdentifier(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), carrierIdentifier);


            // Stores the prefix cut from the OS identifier here and the full identifier under a
            // separate key just below; a null prefix simply leaves its key out.
            deviceInfo.put(XorStringCodec._se_v1("").intern(), getBuildFingerprintPrefix(context));


            String osIdentifier = AppUtils.getInstance().getOsIdentifier(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), osIdentifier);

            deviceInfo.put(XorStringCodec._se_v1("").intern(), Build.ID);

            // When no battery intent comes back, the percent, charging and temperature keys are
            // all left out.
            Intent batteryStatus = getBatteryStatusIntent(context);
            if (batteryStatus != null) {
                Float batteryPercent = getBatteryPercent(batteryStatus);
                deviceInfo.put(XorStringCodec._se_v1("").intern(), batteryPercent);
                Boolean isCharging = isCharging(batteryStatus);
                deviceInfo.put(XorStringCodec._se_v1("").intern(), isCharging);

                Float temperature = getBatteryTemperature(batteryStatus);
                deviceInfo.put(XorStringCodec._se_v1("").intern(), temperature);
            }

            String transportName = NetworkUtils.getTransportName();
            deviceInfo.put(XorStringCodec._se_v1("").intern(), transportName);

            ScreenOrientation2 screenOrientation = getScreenOrientation(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), screenOrientation);

            Boolean isEmulator = isEmulator(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), isEmulator);

            if (ServiceInfo2.isSupported(1016)) {
                // availMem and lowMemory are read straight from the filled MemoryInfo; the whole
                // memory block is skipped when getMemoryInfo returns null.
                ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
                if (memoryInfo != null) {
                    Long totalMemory = getTotalMemory(memoryInfo);
                    deviceInfo.put(XorStringCodec._se_v1("").intern(), totalMemory);
                    long availableMemory = memoryInfo.availMem;
                    deviceInfo.put(XorStringCodec._se_v1("").intern(), availableMemory);
                    boolean isLowMemory = memoryInfo.lowMemory;
                    deviceInfo.put(XorStringCodec._se_v1("").intern(), isLowMemory);

                }
            }

            // getExternalFilesDir(null) is the app's primary external files directory; it is null
            // when shared storage is unavailable, and then both primary storage keys are skipped.
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                StatFs statFs = new StatFs(externalFilesDir.getPath());
                deviceInfo.put(XorStringCodec._se_v1("").intern(), getTotalStorage(statFs));
                deviceInfo.put(XorStringCodec._se_v1("").intern(), getAvailableStorage(statFs));
            }

            if (ServiceInfo2.isSupported(1018)) {
                // Passes the primary directory so getOtherExternalDir can choose a different
                // volume. If the primary directory is null, any non-null entry can be picked.
                StatFs otherStatFs = getStatFsForExternalDir(externalFilesDir, context);
                if (otherStatFs != null) {
                    deviceInfo.put(XorStringCodec._se_v1("").intern(), getSdcardTotalStorage(otherStatFs));
                    deviceInfo.put(XorStringCodec._se_v1("").intern(), getSdcardAvailableStorage(otherStatFs));
                }
            }

            String mainIdentifier = AppUtils.getInstance().getMainIdentifier(context);
            if (!TextUtils.isEmpty(mainIdentifier)) {
                // The split pattern is a regex. The first part is stored before the second is
                // read, so an identifier with no separator still writes the first key; then
                // parts[1] throws ArrayIndexOutOfBoundsException, which the Throwable catch
                // swallows.
                String[] parts = mainIdentifier.split(XorStringCodec._se_v1("").intern());
                try {
                    deviceInfo.put(XorStringCodec._se_v1("").intern(), parts[0]);
                    deviceInfo.put(XorStringCodec._se_v1("").intern(), parts[1]);
                } catch (Throwable ignored) {}
            }


            DisplayMetrics displayMetrics = getDisplayMetrics(context);
            if (displayMetrics != null) {
                float screenDensity = displayMetrics.density;
                // Stores both the density scale factor and the dots-per-inch value from the same
                // DisplayMetrics.
                deviceInfo.put(XorStringCodec._se_v1("").intern(), screenDensity);

                int screenDpi = displayMetrics.densityDpi;
                deviceInfo.put(XorStringCodec._se_v1("").intern(), screenDpi);
            }


            String hardwareIdentifier = AppUtils.getInstance().getHardwareIdentifier(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), hardwareIdentifier);

            String channelIdentifier = AppUtils.getInstance().getChannelIdentifier(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), channelIdentifier);

            String sessionId = AnalyticsHelper.getSessionId(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), sessionId);


            String networkIdentifier = AppUtils.getInstance().getNetworkIdentifier(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), networkIdentifier);


            boolean networkAvailable = NetworkUtils.isNetworkAvailable();
            deviceInfo.put("", networkAvailable);

            return deviceInfo;
        } catch (JSONException e) {
            // Only JSONException is caught here; any other runtime exception from the calls above
            // reaches the caller.
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    /**
     * Copies Build.SUPPORTED_ABIS into a JSONArray, keeping the platform's order, in which the
     * preferred ABI comes first.
     */
    private static JSONArray getSupportedAbis() {
        JSONArray abisArray = new JSONArray();
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        for (String abi : supportedAbis) {
            abisArray.put(abi);
        }
        return abisArray;
    }

    /**
     * An exception here returns null, which makes getDeviceInfoJson skip both display keys.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        try {
            return context.getResources().getDisplayMetrics();
        } catch (Exception exception) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), exception);
            return null;
        }
    }

    /**
     * Looks up the system service by name and fills a fresh MemoryInfo through
     * ActivityManager.getMemoryInfo. A null service is logged at debug level and returns null. A
     * failed cast or other exception is logged with the same tag and message and also returns
     * null.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        String message = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        try {
            Object systemService = context.getSystemService(XorStringCodec._se_v1("").intern());
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            if (systemService == null) {
                Logger2.debug(tag, message);
                return null;
            }

            ((ActivityManager) systemService).getMemoryInfo(memInfo);
            return memInfo;
        } catch (Exception e) {
            Logger2.fileDebug(tag, message, e);
            return null;
        }
    }

    /**
     * Boxes totalMem into a Long so the value goes through the same put path as the other storage
     * figures.
     */
    private static Long getTotalMemory(ActivityManager.MemoryInfo memInfo) {
        return memInfo.totalMem;
    }

    /**
     * Builds a filter for one action and returns whatever ConfigLoader.registerReceiver gives back
     * with a null receiver; getDeviceInfoJson treats a null result as no battery data.
     */
    private static Intent getBatteryStatusIntent(Context context) {
        IntentFilter batteryFilter = new IntentFilter(XorStringCodec._se_v1("").intern());
        return ConfigLoader.registerReceiver(context, null, batteryFilter, null, null, false);
    }

    private static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    private static String getCpuAbi2() {
        return Build.CPU_ABI2;
    }

    /**
     * Returns null in two separately logged cases: AppUtils reports external storage as
     * unavailable, or no secondary directory can be found. Otherwise it returns a StatFs for the
     * secondary directory.
     */
    private static StatFs getStatFsForExternalDir(File primaryExternalDir, Context context) {
        if (AppUtils.isExternalStorageAvailable()) {
            File secondaryExternalDir = getOtherExternalDir(primaryExternalDir, context);
            if (secondaryExternalDir != null) {
                return new StatFs(secondaryExternalDir.getPath());
            }
            Logger2.info(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return null;
        } else {
            Logger2.info(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return null;
        }
    }

    /**
     * Same arithmetic as getTotalStorage, applied to the secondary volume so its figures land
     * under separate keys.
     */
    private static Long getSdcardTotalStorage(StatFs statFs) {
        try {
            long blockSize = getBlockSizeBytes(statFs);
            long totalBlockCount = getTotalBlockCount(statFs);
            return totalBlockCount * blockSize;
        } catch (Exception e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    /**
     * Same arithmetic as getAvailableStorage, applied to the secondary volume.
     */
    private static Long getSdcardAvailableStorage(StatFs statFs) {
        try {
            long blockSize = getBlockSizeBytes(statFs);
            long availableBlockCount = getAvailableBlockCount(statFs);
            return availableBlockCount * blockSize;
        } catch (Exception e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    private static File[] getExternalFilesDirs(Context context) {
        return context.getExternalFilesDirs(null);
    }

    /**
     * Tests the input for marker substrings in a fixed order and returns the label of the first
     * group that matches, so order decides the result when markers from several groups occur. Null
     * or empty input, and input matching no marker, give an empty string.
     */
    public static String getRomType(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        if (str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        if (str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        if (str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        if (str.contains(XorStringCodec._se_v1("").intern()) || str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        if (str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        if (str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        if (str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        if (str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        if (str.contains(XorStringCodec._se_v1("").intern()) || str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        if (str.contains(XorStringCodec._se_v1("").intern()) || str.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }

        return "";
    }

    private static File getOtherExternalDir(File primaryExternalDir, Context context) {
        // getExternalFilesDirs returns one entry per storage volume, and an entry can be null when
        // that volume is unavailable.
        File[] externalFilesDirs = getExternalFilesDirs(context);
        if (externalFilesDirs != null) {
            String primaryPath = primaryExternalDir != null ? primaryExternalDir.getAbsolutePath() : null;
            for (File externalFilesDir : externalFilesDirs) {
                // Picks the first non-null entry whose absolute path does not contain the primary
                // path. For example, with entries /storage/emulated/0/Android/data/p/files and
                // /storage/sdcard1/Android/data/p/files, and the first as primary, the second is
                // returned. If the primary path is null or empty, the first non-null entry wins,
                // even if it is the primary volume.
                if (externalFilesDir != null && (primaryPath == null || primaryPath.isEmpty() || !externalFilesDir.getAbsolutePath().contains(primaryPath))) {
                    return externalFilesDir;
                }
            }
        } else {
            // A null array is logged and leads to a null return, which makes
            // getStatFsForExternalDir return null as well.
            Logger2.info(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }

        return null;
    }

    /**
     * Returns an object with a single key. Its value joins the app key, a separator and the device
     * identifier; Java string concatenation turns a null part into the text null rather than
     * failing.
     */
    public static JSONObject getPackageInfoJson(Context context) {
        try {

            JSONObject packageInfo = new JSONObject();


            String appKey = AppInfo.getAppKey(context);

            String deviceId = AnalyticsHelper.getDeviceIdentifier(context);
            String identifier = appKey + XorStringCodec._se_v1("").intern() + deviceId;

            packageInfo.put(XorStringCodec._se_v1("").intern(), identifier);

            return packageInfo;
        } catch (JSONException e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    /**
     * Collects app facts: the version code (stored as decimal text, so 123 becomes "123"), package
     * name, app label, the start time from PushServiceManager and the version object from the
     * pair's first element. versionInfo.second is unboxed, so a null pair or a null second throws
     * NullPointerException, which the JSONException catch does not handle.
     */
    public static JSONObject getMemoryInfoJson(Context context) {
        try {

            JSONObject memoryInfo = new JSONObject();

            Pair<String, Long> versionInfo = AppInfo.getVersionInfo(context);

            long versionCode = versionInfo.second;
            String versionName = Long.toString(versionCode);

            memoryInfo.put(XorStringCodec._se_v1("").intern(), versionName);

            String packageName = PackageInfoCache.getPackageName(context);

            memoryInfo.put(XorStringCodec._se_v1("").intern(), packageName);

            String label = AppUtils.getAppLabel(context);

            memoryInfo.put(XorStringCodec._se_v1("").intern(), label);

            long startTime = PushServiceManager.startTime.getTime();

            memoryInfo.put("", startTime);

            Object buildVersionName = versionInfo.first;

            memoryInfo.put("", buildVersionName);


            return memoryInfo;
        } catch (JSONException e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }

    /**
     * Builds a fixed object that needs no Context: a name/value pair at the top level plus an
     * array of two more name/value objects. The top-level object and both array items reuse the
     * same two keys and the same shared value string.
     */
    public static JSONObject buildSampleJson() {

        String sharedValue = XorStringCodec._se_v1("").intern();
        String valueKey = XorStringCodec._se_v1("").intern();
        final String nameKey = XorStringCodec._se_v1("").intern();

        try {
            JSONObject sample = new JSONObject();
            sample.put( nameKey, XorStringCodec._se_v1("").intern());
            sample.put( valueKey, sharedValue);


            JSONArray array = new JSONArray();

            JSONObject item1 = new JSONObject();
            item1.put( nameKey, XorStringCodec._se_v1("").intern());
            item1.put( valueKey, sharedValue);
            array.put(item1);

            JSONObject item2 = new JSONObject();
            item2.put( nameKey, XorStringCodec._se_v1("").intern());
            item2.put( valueKey, sharedValue);
            array.put(item2);

            sample.put(XorStringCodec._se_v1("").intern(), array);


            return sample;
        } catch (JSONException e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }


    /**
     * Collects Build.DISPLAY, the SDK code from AppUtils, one constant entry, a feature flag and a
     * build identifier. A JSONException from any put is logged and makes the method return null.
     */
    public static JSONObject getBuildInfoJson(Context context) {
        try {

            JSONObject buildInfo = new JSONObject();

            String display = Build.DISPLAY;
            buildInfo.put(XorStringCodec._se_v1("").intern(), display);

            int sdkCode = AppUtils.getSdkCode(context);
            buildInfo.put(XorStringCodec._se_v1("").intern(), sdkCode);


            buildInfo.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());


            boolean featureEnabled = AppUtils.getInstance().isFeatureEnabled(context);
            buildInfo.put(XorStringCodec._se_v1("").intern(), featureEnabled);

            String buildIdentifier = AppUtils.getInstance().getBuildIdentifier(context);
            buildInfo.put(XorStringCodec._se_v1("").intern(), buildIdentifier);

            return buildInfo;
        } catch (JSONException e) {
            Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            return null;
        }
    }
}
