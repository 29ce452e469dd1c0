/*
 * Gathers device attributes into a JSON report and a fingerprint hash. The public getters read
 * Build fields, display and configuration metrics, a secure setting, a file, MediaDrm, and system
 * values fetched through SsidUtils and ShellExecutor; several of them return an empty string
 * instead of null. buildDeviceInfo runs one shell query per entry of the static infoKeyNames
 * table. It may append a date found by findRecentDateValue, then adds values from ValueStore and
 * hashes everything it concatenated. The static tables are filled once in the class initializer,
 * and the getters that use AppContext need it to hold a context before they are called.
 */
package cn.jiguang.commons.config;

import android.media.MediaDrm;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备信息采集。
 */
public final class DeviceInfo3 {

    /**
     * Both prefixes are decoded on every call that uses them: keyPrefix by buildDeviceInfo and
     * queryPrefix by findRecentDateValue.
     */
    private static final byte[] keyPrefix = {};
    private static final byte[] queryPrefix = {};
    /**
     * The nineteen query keys are decoded once, at class load, and serve both as map keys in
     * infoKeyNames and as suffixes of the shell commands.
     */
    private static final String infoKey01 = StringDecoder.decode(new byte[]{});
    private static final String infoKey02 = StringDecoder.decode(new byte[]{});
    private static final String infoKey03 = StringDecoder.decode(new byte[]{});
    private static final String infoKey04 = StringDecoder.decode(new byte[]{});
    private static final String infoKey05 = StringDecoder.decode(new byte[]{});
    private static final String infoKey06 = StringDecoder.decode(new byte[]{});
    private static final String infoKey07 = StringDecoder.decode(new byte[]{});
    private static final String infoKey08 = StringDecoder.decode(new byte[]{});
    private static final String infoKey09 = StringDecoder.decode(new byte[]{});
    private static final String infoKey10 = StringDecoder.decode(new byte[]{});
    private static final String infoKey11 = StringDecoder.decode(new byte[]{});
    private static final String infoKey12 = StringDecoder.decode(new byte[]{});
    private static final String infoKey13 = StringDecoder.decode(new byte[]{});
    private static final String infoKey14 = StringDecoder.decode(new byte[]{});
    private static final String infoKey15 = StringDecoder.decode(new byte[]{});
    private static final String infoKey16 = StringDecoder.decode(new byte[]{});
    private static final String infoKey17 = StringDecoder.decode(new byte[]{});
    private static final String infoKey18 = StringDecoder.decode(new byte[]{});
    private static final String infoKey19 = StringDecoder.decode(new byte[]{});
    // 预置：查询用的 key -> 上报 JSON 中的字段名
    private static Map<String, String> infoKeyNames = new HashMap<>();
    /**
     * Keys listed here get no date suffix in buildDeviceInfo.
     */
    private static List<String> skipKeys = new ArrayList<>();
    /**
     * If a found date value contains any of these markers, findRecentDateValue gives up and
     * returns null.
     */
    private static List<String> ignoredMarkers = new ArrayList<>();
    /**
     * One shared parser, used only by findRecentDateValue.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(XorStringCodec._se_v1("").intern());
    /**
     * 365 × 24 × 60 × 60 × 1000 = 31,536,000,000 ms; leap days are not counted.
     */
    private static long oneYearMillis = 365L * 24 * 60 * 60 * 1000;

    static {
        // If any two decoded keys were equal, the later put would replace the earlier field name
        // and the map would hold fewer than nineteen entries.
        infoKeyNames.put(infoKey01, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey02, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey03, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey04, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey05, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey06, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey07, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey08, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey09, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey10, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey11, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey12, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey13, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey14, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey15, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey16, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey17, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey18, XorStringCodec._se_v1("").intern());
        infoKeyNames.put(infoKey19, XorStringCodec._se_v1("").intern());

        // Only these two keys skip the date lookup; every other key in infoKeyNames triggers a
        // second shell query.
        skipKeys.add(infoKey02);
        skipKeys.add(infoKey06);

        ignoredMarkers.add(XorStringCodec._se_v1("").intern());
    }

    /**
     * This getter and the other Build-based getters below substitute "" for a null field, so
     * callers can concatenate the result without a null check.
     */
    public static String getModel() {
        String model = "";
        if (Build.MODEL != null) {
            model = Build.MODEL;
        }
        return model;
    }

    /**
     * Runs queryPrefix + key as a shell command and scans its output lines for a marker. It
     * returns the first value whose parsed date lies more than a year away from now, in either
     * direction. Lines that fail to parse are skipped by the catch. A value containing an ignored
     * marker returns null at once, without checking later lines.
     */
    private static String findRecentDateValue(String key) {
        List<String> outputLines = ShellExecutor.runCommand(new String[]{StringDecoder.decode(queryPrefix) + key}, 1);
        for (String line : outputLines) {
            String marker = XorStringCodec._se_v1("").intern();
            if (line.startsWith(marker)) {
                try {
                    String value = line.replace(marker, "").trim();
                    for (String ignored : ignoredMarkers) {
                        if (value.contains(ignored)) {
                            return null;
                        }
                    }
                    Date parsedDate = dateFormat.parse(value);
                    // Math.abs makes a date 400 days in the future count the same as one 400 days
                    // in the past.
                    long timeDiff = Math.abs(parsedDate.getTime() - System.currentTimeMillis());
                    if (timeDiff > oneYearMillis) {
                        return value;
                    }
                } catch (Throwable ignored) {}
            }
        }
        return null;
    }

    public static String getManufacturer() {
        String manufacturer = "";
        if (Build.MANUFACTURER != null) {
            manufacturer = Build.MANUFACTURER;
        }
        return manufacturer;
    }

    public static String getProduct() {
        String product = "";
        if (Build.PRODUCT != null) {
            product = Build.PRODUCT;
        }
        return product;
    }

    public static String getBrand() {
        String brand = "";
        if (Build.BRAND != null) {
            brand = Build.BRAND;
        }
        return brand;
    }

    public static String getOsVersion() {
        String version = "";
        if (Build.VERSION.RELEASE != null) {
            version = Build.VERSION.RELEASE;
        }
        return version;
    }

    public static String getFingerprint() {
        String fingerprint = "";
        if (Build.FINGERPRINT != null) {
            fingerprint = Build.FINGERPRINT;
        }
        return fingerprint;
    }

    /**
     * Keeps the order of Build.SUPPORTED_ABIS, which lists the preferred ABI first.
     */
    public static JSONArray getSupportedAbis() {
        JSONArray abiArray = new JSONArray();
        for (String abi : Build.SUPPORTED_ABIS) {
            abiArray.put(abi);
        }
        return abiArray;
    }

    /**
     * Returns "" when the setting is absent.
     */
    public static String getAndroidId() {
        String androidId = "";
        String value = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                XorStringCodec._se_v1("").intern());
        if (value != null) {
            androidId = value;
        }
        return androidId;
    }

    /**
     * For a 1080 × 2340 display this gives "1080", the separator, then "2340".
     */
    public static String getScreenResolution() {
        int width = AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
        int height = AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
        return width + XorStringCodec._se_v1("").intern() + height;
    }

    /**
     * getRawOffset excludes daylight saving, and integer division drops fractional hours. For
     * example, 19,800,000 ms gives 5, and −12,600,000 ms gives −3.
     */
    public static String getTimeZoneOffset() {
        long offsetMillis = TimeZone.getDefault().getRawOffset();
        long offsetHours = offsetMillis / (3600 * 1000);

        String source = XorStringCodec._se_v1("").intern();
        StringBuilder offsetBuilder = new StringBuilder();
        // A zero offset gets no prefix. A negative number already carries its own minus sign from
        // append, so the final replace rewrites that text using source.
        if (offsetHours > 0) {
            offsetBuilder.append(XorStringCodec._se_v1("").intern());
        } else if (offsetHours < 0) {
            offsetBuilder.append(source);
        }
        offsetBuilder.append(offsetHours);

        return offsetBuilder.toString().replace(XorStringCodec._se_v1("").intern(), source);
    }

    /**
     * Tries sources in a fixed order and returns the first non-empty one: the radio version, then
     * reflectInvoke with key, then four fallback keys, then a one-line shell query with key. If
     * all are empty, it logs a warning and returns "". Any Throwable is logged and also yields "".
     */
    public static String getBasebandVersion() {
        String key = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            String result = Build.getRadioVersion();
            if (!TextUtils.isEmpty(result)) {
                return result;
            }

            result = SsidUtils.reflectInvoke(key, "");
            if (!TextUtils.isEmpty(result)) {
                return result;
            }

            String[] fallbackKeys = {XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()};
            for (int i = 0; i < fallbackKeys.length; i++) {
                result = SsidUtils.reflectInvoke(fallbackKeys[i], "");
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }

            String[] cmd = new String[]{XorStringCodec._se_v1("").intern(), key};
            // Only the first output line is used.
            List<String> shellOutput = ShellExecutor.runCommand(cmd, 1);
            if (shellOutput != null && !shellOutput.isEmpty()) {
                result = shellOutput.get(0);
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }

            Logger3.logWarnQuiet(prefix, XorStringCodec._se_v1("").intern());
            return "";
        } catch (Throwable t) {
            Logger3.logErrorQuiet(prefix, XorStringCodec._se_v1("").intern() + t.getMessage());
            return "";
        }
    }

    /**
     * Computes the physical diagonal in inches from pixels per inch on each axis. For 1080 px at
     * 420 xdpi and 2340 px at 420 ydpi: 2.571² + 5.571² ≈ 37.65, and √37.65 ≈ 6.14.
     */
    public static String getScreenSize() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        double sizeSquared = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        sizeSquared += Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        // Locale.ENGLISH keeps a period as the decimal mark whatever the device language is.
        return String.format(Locale.ENGLISH, XorStringCodec._se_v1("").intern(), Math.sqrt(sizeSquared));
    }

    /**
     * String.valueOf of the float, e.g. 1.15 gives "1.15".
     */
    public static String getFontScale() {
        return String.valueOf(AppContext.getContext().getResources().getConfiguration().fontScale);
    }

    public static String getLocale() {
        String localeString = "";
        Locale locale = AppContext.getContext().getResources().getConfiguration().locale;
        if (locale != null) {
            localeString = locale.toString();
        }
        return localeString;
    }

    /**
     * Picks a system value by the first manufacturer substring that matches, so the order of the
     * checks decides which branch wins. Returns "" for an empty manufacturer but null when no
     * branch matches, so callers must handle both.
     */
    public static String getRomVersion() {
        String result = "";
        String manufacturer = getManufacturer();
        if (TextUtils.isEmpty(manufacturer)) {
            return result;
        }
        // toLowerCase uses the default locale; comparisons are by substring, not equality.
        String manuLower = manufacturer.toLowerCase();
        if (manuLower.contains(XorStringCodec._se_v1("").intern())) {
            String pkgName = SsidUtils.reflectInvoke(XorStringCodec._se_v1("").intern(), "");
            if (!TextUtils.isEmpty(pkgName)) {
                return XorStringCodec._se_v1("").intern() + pkgName;
            }
            return SsidUtils.reflectInvoke(XorStringCodec._se_v1("").intern(), "");
        }
        boolean containsVendor = manuLower.contains(XorStringCodec._se_v1("").intern());
        // 两个厂商分支共用同一个 key
        String sharedKey = XorStringCodec._se_v1("").intern();
        if (containsVendor) {
            return SsidUtils.reflectInvoke(sharedKey, "");
        } else if (manuLower.contains(XorStringCodec._se_v1("").intern())
                || manuLower.contains(XorStringCodec._se_v1("").intern())) {
            return SsidUtils.reflectInvoke(XorStringCodec._se_v1("").intern(), "");
        } else if (manuLower.contains(XorStringCodec._se_v1("").intern())) {
            return SsidUtils.reflectInvoke(sharedKey, "");
        } else if (manuLower.contains(XorStringCodec._se_v1("").intern())
                || manuLower.contains(XorStringCodec._se_v1("").intern())) {
            String pkgName = SsidUtils.reflectInvoke(XorStringCodec._se_v1("").intern(), "");
            if (!TextUtils.isEmpty(pkgName)) {
                return pkgName;
            }
            return SsidUtils.reflectInvoke(XorStringCodec._se_v1("").intern(), "");
        } else if (manuLower.contains(XorStringCodec._se_v1("").intern())) {
            return SsidUtils.reflectInvoke(XorStringCodec._se_v1("").intern(), "");
        } else if (manuLower.contains(XorStringCodec._se_v1("").intern())) {
            return SsidUtils.reflectInvoke(XorStringCodec._se_v1("").intern(), "");
        }
        return null;
    }

    /**
     * Returns null when the file cannot be opened or is empty, since readLine gives null at end of
     * stream. If readLine fails, the reader is closed with any close error added as suppressed,
     * and an IOException is then swallowed below.
     */
    public static String readFirstLine() {
        String result = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(XorStringCodec._se_v1("").intern()));
            try {
                result = reader.readLine();
            } catch (Throwable t) {
                try {
                    reader.close();
                } catch (Throwable t2) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
            reader.close();
        } catch (IOException ignored) {}
        return result;
    }

    /**
     * Returns "" if MediaDrm cannot be created or the property is empty. Otherwise it prefers
     * HashUtils.digestTertiaryToHex and falls back to formatting each byte with hexFormat when
     * that result is empty or the digest throws.
     */
    public static String getDrmDeviceId() {
        String result = "";
        String hexFormat = XorStringCodec._se_v1("").intern();
        UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(widevineUuid);
            byte[] idBytes = mediaDrm.getPropertyByteArray(XorStringCodec._se_v1("").intern());
            if (idBytes != null && idBytes.length > 0) {
                try {
                    result = HashUtils.digestTertiaryToHex(idBytes);
                    if (TextUtils.isEmpty(result)) {
                        StringBuilder hexBuilder = new StringBuilder();
                        for (byte b : idBytes) {
                            hexBuilder.append(String.format(hexFormat, b));
                        }
                        result = hexBuilder.toString();
                    }
                } catch (Throwable t) {
                    StringBuilder hexBuilder = new StringBuilder();
                    for (byte b : idBytes) {
                        hexBuilder.append(String.format(hexFormat, b));
                    }
                    result = hexBuilder.toString();
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // The MediaDrm instance is released on every path once it has been created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (mediaDrm != null) {
                    mediaDrm.release();
                }
            } else {
                if (mediaDrm != null) {
                    mediaDrm.release();
                }
            }
        }
        return result;
    }

    /**
     * Wall-clock time minus time since boot, i.e. an estimate of the boot instant. For example,
     * 10,000,000 − 4,000,000 gives "6000000". The result shifts if the user changes the clock.
     */
    public static String getUptimeOffset() {
        long currentTime = System.currentTimeMillis();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long offset = currentTime - elapsedRealtime;
        return String.valueOf(offset);
    }

    /**
     * Returns null if anything throws, including a substring with end before start + offset.
     */
    public static JSONObject buildDeviceInfo() {
        try {
            JSONObject deviceInfo = new JSONObject();
            StringBuilder infoBuilder = new StringBuilder();

            // HashMap iteration order is unspecified, so both the concatenation fed to the hash
            // and the field order follow whatever order the map yields.
            for (Map.Entry<String, String> entry : infoKeyNames.entrySet()) {
                String key = entry.getKey();
                String propertyValue = "";

                List<String> outputLines = ShellExecutor.runCommand(new String[]{StringDecoder.decode(keyPrefix) + key}, 1);
                StringBuilder valueBuilder = new StringBuilder();

                for (String line : outputLines) {
                    if (line.startsWith(XorStringCodec._se_v1("").intern())) {
                        int start = line.indexOf(XorStringCodec._se_v1("").intern());
                        int end = line.indexOf(XorStringCodec._se_v1("").intern());
                        if (start >= 0 && end >= 0) {
                            String extracted = line.substring(start + 15, end);
                            valueBuilder.append(extracted);
                        }
                    }
                    if (line.contains(XorStringCodec._se_v1("").intern())) {
                        int start = line.indexOf(XorStringCodec._se_v1("").intern());
                        int end = line.indexOf(XorStringCodec._se_v1("").intern());
                        if (start >= 0 && end >= 0) {
                            String extracted = line.substring(start + 3, end);
                            valueBuilder.append(extracted);
                        }
                    }
                }
                // Values from all matching lines are joined without a separator.
                propertyValue += valueBuilder.toString();

                // 跳过特定的键，不查找日期值
                String dateValue = "";
                if (!skipKeys.contains(key)) {
                    String foundDate = findRecentDateValue(key);
                    // String concatenation turns a null result into the literal text "null", so a
                    // key with no matching date still gets a suffix.
                    dateValue = XorStringCodec._se_v1("").intern() + foundDate;
                }

                String finalValue = propertyValue + dateValue;
                infoBuilder.append(finalValue);
                deviceInfo.put(entry.getValue(), finalValue);
            }

            String value = ValueStore.getInstance().getString(2004, false);
            // The hash input receives the 1013 value before the 2004 value, but only the 2004
            // value is written to the JSON.
            infoBuilder.append(ValueStore.getInstance().getString(1013, false));
            deviceInfo.put(XorStringCodec._se_v1("").intern(), value);
            infoBuilder.append(value);

            value = ValueStore.getInstance().getString(1001, false);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), value);
            infoBuilder.append(value);

            value = ValueStore.getInstance().getString(1900, false);
            // Empty 1900 values are left out of both the JSON and the hash input.
            if (!TextUtils.isEmpty(value)) {
                deviceInfo.put(XorStringCodec._se_v1("").intern(), value);
                infoBuilder.append(value);
            }

            // 计算设备信息的哈希值
            String deviceHash = HashUtils.digestStringToHex(infoBuilder.toString());
            deviceInfo.put(XorStringCodec._se_v1("").intern(), deviceHash);

            return deviceInfo;
        } catch (Throwable ignored) {}
        return null;
    }
}
