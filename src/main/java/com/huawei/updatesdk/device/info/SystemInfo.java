/*
 * Gathers device and app facts: reflective static calls whose class and method names are decoded
 * at run time, package-manager and display queries, locale strings, and a device type chosen by a
 * chain of checks. The static state is the singleton built in the static initializer, the joined
 * feature string and the device type; the last two are worked out on first use and then reused.
 * The constructor reads two integers through callIntMethod, and getInstance returns that prebuilt
 * object. Most lookups that fail return a default, empty or null value instead of throwing.
 */
package com.huawei.updatesdk.device.info;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.framework.app.context.AppConfig;
import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.strings.StringTable;
import com.huawei.updatesdk.network.NetworkType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SystemInfo
{

    /**
     * Set in the static initializer from callStringMethod, so it falls back to an empty string
     * when the reflective call fails.
     */
    public static final String TAG;
    /**
     * Stays null until getFeatureKey first joins the feature names. After that, the package
     * manager is not queried again.
     */
    private static String cachedFeatures = null;
    /**
     * -1 means the type is not worked out yet. getDeviceType stores a value from 0 to 4 here.
     */
    private static int cachedType = -1;

    private static SystemInfo instance;
    /**
     * Becomes 1 only when the constructor's first integer lookup returns exactly 1; otherwise it
     * stays 0.
     */
    private int featureFlag;
    /**
     * Holds the constructor's second integer lookup, or 0 when that lookup fails.
     */
    private int mode;

    /**
     * Loads a class by a decoded name and invokes its static method that takes a String and an
     * int, passing cls as the key and defaultVal as the fallback. A failed class load and any
     * failure to find or invoke the method are logged and answered with defaultVal. A null result
     * fails unboxing inside the second try, so it also yields defaultVal.
     */
    public static int callIntMethod(String cls, int defaultVal) {
        String className = XorStringCodec.xorTransform("")
                .intern();
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Throwable th) {
            UpdateLog.logError(XorStringCodec.xorTransform("")
                    .intern(), XorStringCodec.xorTransform("")
                    .intern(), th);
            return defaultVal;
        }
        String methodName = XorStringCodec.xorTransform("")
                .intern();
        try {
            Method method = clazz.getMethod(methodName, String.class, Integer.TYPE);
            Integer ret = (Integer) method.invoke(null, cls, defaultVal);
            return ret;
        } catch (Throwable th) {
            UpdateLog.logError(XorStringCodec.xorTransform("")
                    .intern(), XorStringCodec.xorTransform("")
                    .intern(), th);
            return defaultVal;
        }
    }

    static {
        // The instance is built before TAG is assigned, so the constructor runs while TAG is still
        // null. It uses only callIntMethod.
        instance = new SystemInfo();
        TAG = callStringMethod(XorStringCodec.xorTransform("")
                .intern(), "");
    }

    /**
     * The constructor is private, so the static initializer makes the only instance.
     */
    private SystemInfo() {
        this.featureFlag = 0;
        this.mode = 0;
        // Only an exact 1 turns the flag on. The fallback 0 keeps it off when the lookup fails.
        if (1 == callIntMethod(XorStringCodec.xorTransform("")
                .intern(), 0)) {
            this.featureFlag = 1;
        }
        this.mode = callIntMethod(XorStringCodec.xorTransform("")
                .intern(), 0);
    }

    /**
     * Works like callIntMethod but for a static method taking and returning Strings. A failure is
     * logged and returns defaultVal. A null returned by the invoked method is passed back as null.
     */
    public static String callStringMethod(String str, String defaultVal) {
        String className = XorStringCodec.xorTransform("")
                .intern();
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Throwable th) {
            UpdateLog.logError(XorStringCodec.xorTransform("")
                    .intern(), XorStringCodec.xorTransform("")
                    .intern(), th);
            return defaultVal;
        }
        String methodName = XorStringCodec.xorTransform("")
                .intern();
        try {
            Method method = clazz.getMethod(methodName, String.class, String.class);
            String ret = (String) method.invoke(null, str, defaultVal);
            return ret;
        } catch (Throwable th) {
            UpdateLog.logError(XorStringCodec.xorTransform("")
                    .intern(), XorStringCodec.xorTransform("")
                    .intern(), th);
            return defaultVal;
        }
    }

    /**
     * Invokes a decoded static method that takes one String and returns a Boolean. Any failure
     * gives false without logging, and a null result fails unboxing inside the try, which also
     * gives false.
     */
    private static boolean callBooleanMethod(String str) {
        String className = XorStringCodec.xorTransform("")
                .intern();
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Throwable th) {
            return false;
        }
        String methodName = XorStringCodec.xorTransform("")
                .intern();
        try {
            Method method = clazz.getMethod(methodName, String.class);
            Boolean ret = (Boolean) method.invoke(null, str);
            return ret;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Joins the mapped system feature names with a decoded separator on the first call and caches
     * the result. Later calls ignore their context argument.
     */
    static String getFeatureKey(Context context) {
        if(cachedFeatures == null) {
            List<String> fi = getFeatureNames(context);
            cachedFeatures = android.text.TextUtils.join(XorStringCodec.xorTransform("")
                    .intern(), fi);
        }
        return cachedFeatures;
    }

    private static boolean checkReflectiveFlag() {
        String str = XorStringCodec.xorTransform("")
                .intern();
        boolean result = callBooleanMethod(str);

        return result;
    }

    /**
     * Compares str against every entry: a counter notes whether any entry starts with the prefix,
     * another counts entries that have neither the prefix at the start nor the second marker
     * anywhere, and a third counts entries ending in prefix+str. With an empty array all three
     * stay 0, so the result is true. With two entries, one starting with the prefix and ending in
     * prefix+str and one lacking both markers, the result is 1+1 against 1, so false.
     */
    static boolean matchesAll(String str, String[] features) {
        int hasPrefix = 0;
        int missing = 0;
        int suffixMatches = 0;
        for (String feature : features) {
            String prefix = XorStringCodec.xorTransform("")
                    .intern();
            if (feature.startsWith(prefix)) {
                hasPrefix = 1;
            } else if (!feature.contains(XorStringCodec.xorTransform("")
                    .intern())) {
                missing++;
            }
            StringBuilder suffix = new StringBuilder();
            suffix.append(prefix);
            suffix.append(str);
            if (feature.endsWith(suffix.toString())) {
                suffixMatches++;
            }
        }
        // hasPrefix is capped at 1 however many entries start with the prefix, while the other two
        // counters grow once per entry.
        return hasPrefix + missing == suffixMatches;
    }

    /**
     * Skips features with a null name and maps each remaining name through StringTable.lookup,
     * keeping the system's order. A null feature array gives an empty list.
     */
    private static List<String> getFeatureNames(Context context) {
        List<String> featureNames = new ArrayList<>();
        FeatureInfo[] features = context.getPackageManager()
                .getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                if (feature.name != null) {
                    String mpSName = StringTable.lookup(feature.name);
                    featureNames.add(mpSName);
                }
            }
        }
        return featureNames;
    }

    /**
     * Returns null when the service is not a WindowManager or has no default display. The callers
     * then report an empty string.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        String serviceName = XorStringCodec.xorTransform("")
                .intern();
        Object windowManager = context.getSystemService(serviceName);
        WindowManager wm = null;
        if (windowManager instanceof WindowManager) {
            wm = (WindowManager) windowManager;
        }
        DisplayMetrics dm = null;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                dm = new DisplayMetrics();
                display.getMetrics(dm);
            }
        }
        return dm;
    }

    private static boolean hasCustomFeature(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String featureAction = XorStringCodec.xorTransform("")
                .intern();

        // True only when the package manager reports the decoded feature name.
        return packageManager.hasSystemFeature(featureAction);
    }

    private static boolean hasExtraFeature(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String featureAction = XorStringCodec.xorTransform("")
                .intern();

        return packageManager.hasSystemFeature(featureAction);
    }

    /**
     * Logs the current UI mode type and returns true only for type 4,
     * Configuration.UI_MODE_TYPE_TELEVISION.
     */
    private static boolean isTelevision(Context context) {
        String serviceName = XorStringCodec.xorTransform("")
                .intern();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(serviceName);
        StringBuilder sb = new StringBuilder();
        sb.append(XorStringCodec.xorTransform("")
                .intern());
        sb.append(uiModeManager.getCurrentModeType());
        UpdateLog.logInfo(XorStringCodec.xorTransform("")
                .intern(), sb.toString());
        if (uiModeManager.getCurrentModeType() == 4) {
            return true;
        }
        return false;
    }

    /**
     * Adding "" turns a null versionName into the text "null". Any exception, such as the package
     * not being found, returns null.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_INSTRUMENTATION);
            return packageInfo.versionName + "";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts versionCode to text and parses it back. Any exception gives 1.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_INSTRUMENTATION);
            return Integer.parseInt(packageInfo.versionCode + "");
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Returns an empty string when the package is not installed or the lookup fails in any other
     * way.
     */
    public static String getPackageVersionName(Context context, String pkgName) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_INSTRUMENTATION);
            return packageInfo.versionName + versionName;
        } catch (Exception e) {
            return versionName;
        }
    }

    /**
     * Gives densityDpi as decimal text, for example 480 becomes "480". It is empty when no display
     * metrics are available.
     */
    public static String getScreenDensity(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        String density = "";
        if (displayMetrics != null) {
            int densityDpi = displayMetrics.densityDpi;
            density = String.valueOf(densityDpi);
        }

        return density;
    }

    /**
     * Builds language, separator, country, and puts the script and another separator between them
     * when a script is set. For example, zh-Hans-CN gives "zh", "Hans" and "CN" joined by the
     * separator.
     */
    public static String getLocaleKey() {
        String language;
        Locale cur = Locale.getDefault();
        String script = "";
        String country;
        if (cur != null) {
            language = cur.getLanguage();
            script = cur.getScript();
            country = cur.getCountry();
        } else {
            language = XorStringCodec.xorTransform("")
                    .intern();
            country = XorStringCodec.xorTransform("")
                    .intern();
        }
        String separator = XorStringCodec.xorTransform("")
                .intern();
        if (TextUtils.isEmpty(script)) {
            StringBuilder s = new StringBuilder();
            s.append(language);
            s.append(separator);
            s.append(country);
            return s.toString();
        }
        StringBuilder s2 = new StringBuilder();
        s2.append(language);
        s2.append(separator);
        s2.append(script);
        s2.append(separator);
        s2.append(country);
        return s2.toString();
    }

    /**
     * Returns a new list of the entries for which matchesAll is false, and leaves feats unchanged.
     * An empty blocked array makes every matchesAll true, so the result is empty.
     */
    public static List<String> excludeMatching(List<String> feats, String[] blocked) {
        List<String> result = new ArrayList<>();
        for (String feat : feats) {
            boolean match = matchesAll(feat, blocked);

            if (!match) {
                result.add(feat);
            }
        }
        return result;
    }

    /**
     * If the locale has a script or a variant, all four parts are joined, and empty ones leave
     * adjacent separators. For example, en_US_POSIX without a script gives "en", "", "US", "POSIX"
     * joined by the separator.
     */
    public static String getLocaleString() {
        Locale cur = Locale.getDefault();
        String lang = cur.getLanguage();
        String country = cur.getCountry();
        String variant = cur.getVariant();
        String script = cur.getScript();
        String separator = XorStringCodec.xorTransform("")
                .intern();
        if (TextUtils.isEmpty(script) && TextUtils.isEmpty(variant)) {
            StringBuilder s1 = new StringBuilder();
            s1.append(lang);
            s1.append(separator);
            s1.append(country);
            return s1.toString();
        }
        StringBuilder s2 = new StringBuilder();
        s2.append(lang);
        s2.append(separator);
        s2.append(script);
        s2.append(separator);
        s2.append(country);
        s2.append(separator);
        s2.append(variant);
        return s2.toString();
    }

    public static String getShortVersionName(Context context, String pkgName) {
        String version = getPackageVersionName(context, pkgName);
        int num = 0;
        int len = 0;

        while (num < version.length()) {
            if (len >= 3) {
                break;
            }

            if ('.' == version.charAt(num)) {
                ++len;
            }
            ++num;
        }

        // Cut the version before its third dot
        if (3 == len) {
            // After the loop, num points one past the third dot, so stepping back leaves the dot
            // out of the substring.
            --num;
            version = version.substring(0, num);
        }

        return version;
    }

    /**
     * Joins pixel width and height with a decoded separator, for example 1080 and 2340. It is
     * empty when no display metrics are available.
     */
    public static String getScreenSize(Context context) {
        String screenSize = "";
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        if (displayMetrics != null) {
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            screenSize = width + XorStringCodec.xorTransform("")
                    .intern() + height;
        }

        return screenSize;
    }

    /**
     * Collects each non-empty language code once, in the user's preference order; for example,
     * en-US, en-GB and fr-FR give [en, fr]. LocaleList and Configuration.getLocales need API level
     * 24 or higher.
     */
    public static List<String> getLanguages(Context context) {
        List<String> languages = new ArrayList<>();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        LocaleList locales = configuration.getLocales();
        for (int i = 0; i < locales.size(); i++) {
            Locale locale = locales.get(i);
            String language = locale.getLanguage();
            if (!TextUtils.isEmpty(language) && !languages.contains(language)) {
                languages.add(language);
            }
        }
        return languages;
    }

    public static SystemInfo getInstance() {
        return instance;
    }

    /**
     * Runs the checks in a fixed order and the first that passes sets the type: television 1,
     * extra feature 2, custom feature 3, reflective flag 4, none 0. The result is cached, so later
     * calls skip the checks and the context held by AppConfig.
     */
    public static int getDeviceType() {
        int deviceType = cachedType;
        if (deviceType >= 0) {
            return deviceType;
        }
        Context context = AppConfig.getInstance().getContext();
        int type;
        if (isTelevision(context)) {
            type = 1;
        } else if (hasExtraFeature(context)) {
            type = 2;
        } else if (hasCustomFeature(context)) {
            type = 3;
        } else if (checkReflectiveFlag()) {
            type = 4;
        } else {
            type = 0;
        }

        cachedType = type;
        return cachedType;
    }

    /**
     * The first two getPackageInfo calls only check that those packages exist. A missing one
     * throws, gets logged as a warning and gives false. The third checks bit 1,
     * ApplicationInfo.FLAG_SYSTEM, of the named package's flags.
     */
    public static boolean isSystemApp(Context context) {
        String str = XorStringCodec.xorTransform("")
                .intern();
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(XorStringCodec.xorTransform("")
                    .intern(), PackageManager.GET_INSTRUMENTATION);
            packageManager.getPackageInfo(XorStringCodec.xorTransform("")
                    .intern(), PackageManager.GET_INSTRUMENTATION);
            return (packageManager.getPackageInfo(XorStringCodec.xorTransform("")
                    .intern(), PackageManager.GET_INSTRUMENTATION).applicationInfo.flags & 1) != 0;
        } catch (Exception e) {
            UpdateLog.logWarn(str, e.getMessage());
            return false;
        }
    }

    /**
     * Never returns null: a null ABI list becomes an empty array.
     */
    public static String[] getSupportedAbis() {
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        return supportedAbis == null ? new String[0] : supportedAbis;
    }

    /**
     * Returns 2 when the fetched property contains the decoded keyword, otherwise 1.
     */
    public static int getPlatformVariant() {
        String propertyKey = XorStringCodec.xorTransform("")
                .intern();
        String keyword = XorStringCodec.xorTransform("")
                .intern();
        int ret = callStringMethod(propertyKey, "").contains(keyword) ? 2 : 1;

        return ret;
    }

    public int getFeatureFlag() {
        return this.featureFlag;
    }

    /**
     * True only when NetworkType reports a type greater than 0.
     */
    public static boolean hasPositiveLevel() {
        boolean result = false;
        if (NetworkType.getInstance().getType() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Starts from Build.DISPLAY and replaces it with the value of a decoded class's static field
     * when that field exists and is not null. Every failure is swallowed and leaves Build.DISPLAY.
     */
    public static String getSystemDisplayVersion() {
        String display = Build.DISPLAY;

        String className = XorStringCodec.xorTransform("")
                .intern();

        String clsFieldName = XorStringCodec.xorTransform("").intern();
        try {
            Class<?> clz = Class.forName(className);
            Field field = clz.getField(clsFieldName);
            Object objDisplay = field.get(null);

            if (objDisplay != null) {
                display = objDisplay.toString();
            }
        } catch (IllegalAccessException | NoSuchFieldException | ClassNotFoundException ignore) {
        } catch (Throwable ignore) {
        }

        return display;
    }

    /**
     * Returns early when the NetworkType value is below 21 or window is null. Otherwise it sets
     * short-edge cutout mode on the window's attributes on API 28 and above. It then wraps the
     * attributes in a class found by reflection and invokes a decoded method with 1 on it. Any
     * failure in these steps is logged once; on success the method returns before the log call.
     */
    public void applyWindowFlags(Window window) {
        int networkType = NetworkType.getInstance().getType();
        if(networkType < 21) {
            return;
        }

        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        Throwable throwable;
        try {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            String className = XorStringCodec.xorTransform("")
                    .intern();
            Class<?> paramsClass = Class.forName(className);

            Constructor<?> paramsConstructor = paramsClass.getConstructor(WindowManager.LayoutParams.class);
            Object wrappedParams = paramsConstructor.newInstance(layoutParams);

            String methodName = XorStringCodec.xorTransform("")
                    .intern();
            Method method = paramsClass.getMethod(methodName, int.class);
            method.invoke(wrappedParams, 1);
            return;
        } catch (Throwable th) {
            throwable = th;
        }

        UpdateLog.logError(XorStringCodec.xorTransform("")
                .intern(), XorStringCodec.xorTransform("")
                .intern());
    }

    public int getMode() {
        return this.mode;
    }
}
