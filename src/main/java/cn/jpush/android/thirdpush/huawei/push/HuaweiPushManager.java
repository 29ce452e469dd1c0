/*
 * Decides whether this device should receive push through HMS, fetches the HMS token off the
 * caller's thread, and reports tokens, platform details and notification clicks to the JPush layer
 * through JThirdPlatFormInterface.doAction. init, reached through initWithBundle or
 * isHuaweiAvailable, runs detectHuaweiPush once under a lock. detectHuaweiPush combines
 * manufacturer checks, reflected system property and version checks, HMS Core availability and a
 * declared HmsMessageService subclass. requestToken schedules a TokenFetchTask, which resolves the
 * app id through getAppId (init bundle, then AGConnect config, then manifest meta-data) and
 * forwards the token when asked. Static fields cache the detection result, app id, meta-data and
 * suffix for the process, so initBundle only matters if it is set before an app id is first
 * cached.
 */
package cn.jpush.android.thirdpush.huawei.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.api.JThirdPlatFormInterface;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.init.AutoInitHelper;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * SDK operates Huawei Push capabilities
 */
public abstract class HuaweiPushManager {
    /**
     * Set to true only after a call with a non-null context finishes detection, and never reset,
     * so detection runs at most once per process.
     */
    private static boolean initialized = false;
    /**
     * Result of detectHuaweiPush; it stays false until init has completed.
     */
    private static boolean huaweiAvailable = false;
    /**
     * Bundle given to initWithBundle; getAppId reads it only while no app id is cached.
     */
    private static Bundle initBundle = null;
    /**
     * Despite its name, this holds the app id resolved by getAppId; while it is empty or null,
     * each getAppId call retries every source.
     */
    private static String cachedToken = "";
    /**
     * Application meta-data loaded lazily by getMetaData; if the manifest has none it stays null
     * and the next call loads it again.
     */
    private static Bundle metaData = null;
    /**
     * Second element of a meta-data value split by getCachedSuffix; it stays empty until a split
     * succeeds, so failures are retried.
     */
    private static String cachedSuffix = "";
    /**
     * Regex whose matches cleanErrorMessage removes from exception messages.
     */
    private static String stripPattern = "";

    /**
     * Splits both versions on the same separator, pads the shorter array with nulls so missing or
     * empty segments count as 0, and compares segment by segment as longs, returning 1, -1 or 0.
     * Segments 10,1 against 9,1,2 return 1 at the first pair; 3,0 against 3,0,0 return 0 because
     * the padded null reads as 0. A non-numeric segment makes parseLong throw, and the result
     * falls back to lexicographic String.compareTo.
     */
    private static int compareVersion(String version1, String version2) {
        String separator = XorStringCodec.xorTransform("").intern();
        if (version1.equals(version2)) {
            return 0;
        }
        try {
            String[] first = version1.split(separator);
            String[] second = version2.split(separator);
            // Arrays.copyOf fills the new slots with null, which the isEmpty check below turns
            // into 0.
            if (first.length > second.length) {
                second = Arrays.copyOf(second, first.length);
            } else if (first.length < second.length) {
                first = Arrays.copyOf(first, second.length);
            }
            for (int i = 0; i < first.length; i++) {
                long numFirst = TextUtils.isEmpty(first[i]) ? 0 : Long.parseLong(first[i]);
                long numSecond = TextUtils.isEmpty(second[i]) ? 0 : Long.parseLong(second[i]);
                long diff = numFirst - numSecond;
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
            }
            return 0;
        } catch (Throwable t) {
            return version1.compareTo(version2);
        }
    }

    /**
     * Returns the first enabled service declared by pkgName whose class is parentService or a
     * subclass of it. Returns null on a null or empty argument, on a package with no services,
     * when nothing matches, or on failure.
     */
    private static ServiceInfo findEnabledService(Context context, String pkgName, Class<?> parentService) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        if (context == null || TextUtils.isEmpty(pkgName) || parentService == null) {
            Logger.w(TAG, XorStringCodec.xorTransform("").intern() + context +
                    XorStringCodec.xorTransform("").intern() + pkgName
                    + XorStringCodec.xorTransform("").intern() + parentService
            );
            return null;
        }
        try {
            PackageInfo pkgInfo = JCoreHelper.getPackageInfo(context, pkgName, PackageManager.GET_SERVICES);
            if (pkgInfo != null && pkgInfo.services != null && pkgInfo.services.length != 0) {
                for (ServiceInfo serviceInfo : pkgInfo.services) {
                    try {
                        // initialize=false loads the class without running its static
                        // initializers; a service class that cannot be loaded is skipped by the
                        // inner catch, so one bad entry does not end the scan.
                        Class<?> childClass = Class.forName(serviceInfo.name, false, parentService.getClassLoader());
                        if (parentService.isAssignableFrom(childClass) && serviceInfo.enabled) {
                            return serviceInfo;
                        }
                    } catch (Throwable e) {
                        // do nothing
                    }
                }
                return null;
            } else {
                return null;
            }
        } catch (Throwable ee) {
            Logger.ww(TAG, XorStringCodec.xorTransform("").intern() + ee);
        }
        return null;
    }

    /**
     * Requests the HMS token in the background; the token is not returned, this always returns null.
     */
    public static String requestToken(Context context, boolean needsToSend) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        try {
            if (context == null) {
                Logger.d(TAG, XorStringCodec.xorTransform("").intern());
                return null;
            }
            // With a JCore SDK version of at least 238 and a JPush SDK version of at least 366,
            // the task goes to JCoreHelper.futureExecutor with the application context; otherwise
            // it gets its own plain thread.
            if (JCoreHelper.getJCoreSDKVersionInt() >= 238 &&
                    JCoreHelper.getJPushSDKVersionInt() >= 366) {
                JCoreHelper.futureExecutor(context.getApplicationContext(), new TokenFetchTask(context, needsToSend));
            } else {
                // 仅开启新的线程来执行
                new Thread(new TokenFetchTask(context, needsToSend)).start();
            }
        } catch (Throwable ttt) {
            Logger.w(TAG, XorStringCodec.xorTransform("").intern() + ttt.getMessage());
        }
        return null;
    }

    /**
     * CrashSafeTask subclass that does the blocking token work: it resolves the app id, calls
     * HmsInstanceId.getToken synchronously on the thread chosen by requestToken, and reports the
     * outcome.
     */
    static class TokenFetchTask extends CrashSafeTask {
        Context context;
        boolean shouldSendToken;

        TokenFetchTask(Context context, boolean shouldSendToken) {
            this.context = context;
            tag = XorStringCodec.xorTransform("").intern();
            this.shouldSendToken = shouldSendToken;
        }

        @Override
        public void execute() {
            final String TAG = XorStringCodec.xorTransform("").intern();
            try {
                if (context == null) {
                    Logger.d(TAG, XorStringCodec.xorTransform("").intern());
                    return;
                }
                String appId = HuaweiPushManager.getAppId(context);
                Logger.ki(TAG, XorStringCodec.xorTransform("").intern() + appId);

                // Get token
                String scope = XorStringCodec.xorTransform("").intern();
                // A failure here, including one raised by HMS, skips both reports below and goes
                // to the catch block.
                String tokenGot = HmsInstanceId.getInstance(context).getToken(appId, scope);
                Logger.ki(TAG, XorStringCodec.xorTransform("").intern() + tokenGot);
                Logger.ki(TAG, XorStringCodec.xorTransform("").intern() + shouldSendToken);
                // A platform id report goes out before the token, whether the token is empty or
                // sending was requested.
                sendPlatformId(context, XorStringCodec.xorTransform("").intern());
                // The token is forwarded only when the caller asked for it and HMS returned a
                // non-empty value.
                if (shouldSendToken && !TextUtils.isEmpty(tokenGot)) {
                    sendTokenToPush(context, tokenGot);
                }
            } catch (Throwable e) {
                // 需要把可能的特殊错误字符串传递
                String result = cleanErrorMessage(e);
                // The exception message minus every stripPattern match is reported as the platform
                // id. A null message makes cleanErrorMessage return an empty string, so nothing is
                // sent.
                if (!TextUtils.isEmpty(result)) {
                    sendPlatformId(context, result);
                }
                Logger.kw(TAG, XorStringCodec.xorTransform("").intern() + e.getMessage());
            }
        }
    }

    /**
     * Reads a system property by reflection: it loads a class named through XorStringCodec, looks
     * up a declared one-String method, and invokes it with key. The Class object is passed as the
     * receiver, so only a static method succeeds. Any failure is logged and yields an empty
     * string.
     */
    private static String getSystemProp(String key) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        final String PREFIX = XorStringCodec.xorTransform("").intern();
        try {
            Class<?>[] parameterTypes = new Class[]{String.class};
            Object[] parameters = new Object[]{key};
            Class<?> c = Class.forName(XorStringCodec.xorTransform("").intern());
            Method get = c.getDeclaredMethod(XorStringCodec.xorTransform("").intern(), parameterTypes);
            String value = (String) get.invoke(c, parameters);
            Logger.d(TAG, PREFIX + key + XorStringCodec.xorTransform("").intern() + value);
            return value;
        } catch (Throwable th) {
            Logger.e(TAG, XorStringCodec.xorTransform("").intern()
                    + key + XorStringCodec.xorTransform("").intern()
                    + th.getMessage());
        }
        return "";
    }

    /**
     * The bundle is replaced on every call, but init runs detection only once; getAppId still
     * reads the new bundle if no app id is cached yet.
     */
    public static void initWithBundle(Context context, Bundle bundle) {
        initBundle = bundle;
        init(context);
    }

    /**
     * Parses the notification's intent URI and forwards its data string, notify id and platform
     * byte 2 to doAction under appKey. It returns quietly when the notification, appKey, URI or
     * data string is missing. Parse errors are logged.
     */
    public static void handleNotificationClick(Context context, RemoteMessage.Notification notification, String appKey) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        final String PREFIX = XorStringCodec.xorTransform("").intern();
        try {
            if (notification == null) {
                Logger.d(TAG, XorStringCodec.xorTransform("").intern());
                return;
            }
            if (TextUtils.isEmpty(appKey)) {
                return;
            }
            String intentUri = notification.getIntentUri();
            if (TextUtils.isEmpty(intentUri)) {
                Logger.ww(TAG, XorStringCodec.xorTransform("").intern());
                return;
            }
            Logger.dd(TAG, PREFIX + intentUri);
            Intent intent = Intent.parseUri(intentUri, 0);
            // The data string is read from this copy, made before the category, component and
            // selector edits below.
            Intent cloneIntent = new Intent(intent);
            intent.addCategory(XorStringCodec.xorTransform("").intern());
            intent.setComponent(null);
            intent.setSelector(null);
            String uriRaw = cloneIntent.getDataString();
            if (TextUtils.isEmpty(uriRaw)) {
                Logger.ww(TAG, XorStringCodec.xorTransform("").intern());
                return;
            }
            Bundle params = new Bundle();
            // Byte 2 matches getPlatformType and the platform byte sent with tokens.
            params.putByte(XorStringCodec.xorTransform("").intern(), (byte) 2);
            params.putInt(XorStringCodec.xorTransform("").intern(), notification.getNotifyId());
            params.putString(XorStringCodec.xorTransform("").intern(), uriRaw);
            JThirdPlatFormInterface.doAction(context, appKey, params);
        } catch (Throwable t) {
            Logger.ww(TAG, XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
    }

    /**
     * Sends a Bundle holding appKey and a JSON string to doAction under a fixed action name. The
     * JSON carries platform 2, a fixed field, getCachedSuffix and cause. Any error, including one
     * from getCachedSuffix or the JSON puts, is swallowed.
     */
    private static void sendPlatformInfo(Context context, String appKey, String cause) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        try {
            Bundle platformBundle = new Bundle();
            platformBundle.putString(XorStringCodec.xorTransform("").intern(), appKey);
            JSONObject extra = new JSONObject();
            // 补充数据字段
            extra.put(XorStringCodec.xorTransform("").intern(), String.valueOf(2));
            extra.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            extra.put(XorStringCodec.xorTransform("").intern(), getCachedSuffix(context));
            // TAG serves both as the JSON key for cause and, below, as the Bundle key for the
            // whole JSON text.
            extra.put(TAG, cause);
            final String format = extra.toString();
            platformBundle.putString(TAG, format);
            JThirdPlatFormInterface.doAction(context, XorStringCodec.xorTransform("").intern(), platformBundle);
        } catch (Throwable th) {
            // do nothing
        }
    }

    /**
     * Reads a version property with the same reflective call as getSystemProp, lowercases it and
     * removes a fixed substring. It returns true when compareVersion ranks the result at or above
     * the target. Empty text or any failure yields false. Non-numeric segments left after
     * normalizing make the comparison lexicographic.
     */
    private static boolean isEmuiDevice() {
        final String TAG = XorStringCodec.xorTransform("").intern();
        final String PREFIX = XorStringCodec.xorTransform("").intern();
        try {
            Class<?>[] parameterTypes = new Class[]{String.class};
            Object[] parameters = new Object[]{XorStringCodec.xorTransform("").intern()};
            Class<?> c = Class.forName(XorStringCodec.xorTransform("").intern());
            Method get = c.getDeclaredMethod(XorStringCodec.xorTransform("").intern(), parameterTypes);
            String metaVersion = (String) get.invoke(c, parameters);
            Logger.i(TAG, PREFIX + metaVersion);
            if (!TextUtils.isEmpty(metaVersion)) {
                // Normalize the version text, then compare it with the minimum version
                metaVersion = metaVersion.toLowerCase().replace(XorStringCodec.xorTransform("").intern(), "");
                String target = XorStringCodec.xorTransform("").intern();
                int retVal = compareVersion(metaVersion, target);
                if (retVal >= 0) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Logger.e(TAG, XorStringCodec.xorTransform("").intern() + t);
        }
        return false;
    }

    /**
     * Any Throwable, including linkage errors from the HMS classes, counts as HMS Core being
     * unavailable.
     */
    private static boolean isHmsAvailable(Context context) {
        try {
            HuaweiApiAvailability instance = HuaweiApiAvailability.getInstance();
            int result = instance.isHuaweiMobileServicesAvailable(context);
            // 0: success
            return result == 0;
        } catch (Throwable e) {
            String eInfo = XorStringCodec.xorTransform("").intern() + e;
            Logger.ee(XorStringCodec.xorTransform("").intern(), eInfo);
            return false;
        }
    }

    /**
     * The cause goes into sendPlatformInfo's appKey slot, and its cause field is left empty.
     */
    private static void sendPlatformId(Context context, String cause) {
        sendPlatformInfo(context, cause, "");
    }

    /**
     * Returns the value stored under key as String.valueOf, so an integer meta-data entry comes
     * back as its decimal text. It returns null only when getApplicationInfo returns null, and an
     * empty string when the key is absent or loading fails.
     */
    private static String getMetaData(Context context, String key) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        try {
            if (metaData == null) {
                // Load the application meta-data once and cache it
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo == null) {
                    Logger.w(TAG, XorStringCodec.xorTransform("").intern());
                    return null;
                }
                metaData = appInfo.metaData;
            }
            if (metaData != null) {
                Object value = metaData.get(key);
                if (value != null) {
                    return String.valueOf(value);
                }
            } else {
                Logger.w(TAG, XorStringCodec.xorTransform("").intern());
            }
        } catch (Throwable e) {
            Logger.ww(TAG, XorStringCodec.xorTransform("").intern() + e);
        }
        return "";
    }

    /**
     * Compiles stripPattern on every call and returns the message with all matches removed and
     * trimmed. A null message or an invalid pattern throws inside the try and gives an empty
     * string.
     */
    private static String cleanErrorMessage(Throwable throwable) {
        try {
            Pattern pattern = Pattern.compile(stripPattern);
            Matcher matcher = pattern.matcher(throwable.getMessage());
            return matcher.replaceAll("").trim();
        } catch (Throwable ignored) {
            // do nothing
        }
        return "";
    }

    /**
     * True when the named system property reads as non-empty; a reflection failure in
     * getSystemProp reads as absent.
     */
    private static boolean hasSystemProperty() {
        String value = getSystemProp(XorStringCodec.xorTransform("").intern());
        String msg = XorStringCodec.xorTransform("").intern() + value;
        Logger.kd(XorStringCodec.xorTransform("").intern(), msg);
        return !TextUtils.isEmpty(value);
    }

    /**
     * Detection requires the app's own package to declare an enabled service that extends
     * HmsMessageService; any failure counts as no service.
     */
    private static boolean hasPushService(Context context) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        final String PREFIX = XorStringCodec.xorTransform("").intern();
        try {
            ServiceInfo info = findEnabledService(context, context.getPackageName(), HmsMessageService.class);
            if (info != null) {
                Logger.dd(TAG, PREFIX + info.name);
                return true;
            }
            Logger.ww(TAG, XorStringCodec.xorTransform("").intern());
            return false;
        } catch (Throwable th) {
            Logger.ww(TAG, XorStringCodec.xorTransform("").intern() + th);
        }
        return false;
    }

    /**
     * Resolves the app id in order: the cached value, the init bundle, the AGConnect config, then
     * meta-data. It returns null only for a null context with nothing cached. The result can still
     * be empty, and then each call searches again.
     */
    public static String getAppId(Context context) {
        // 减少一次本地持久缓存获取值
        if (!TextUtils.isEmpty(cachedToken)) {
            return cachedToken;
        }
        final String TAG = XorStringCodec.xorTransform("").intern();
        if (context == null) {
            Logger.ww(TAG, XorStringCodec.xorTransform("").intern());
            return null;
        }
        // 需要 Bundle 辅助加载
        if (initBundle != null) {
            // If the bundle lacks the key, cachedToken becomes null, saveAppId skips it, and the
            // fallbacks below run because TextUtils.isEmpty treats null as empty.
            cachedToken = initBundle.getString(XorStringCodec.xorTransform("").intern());
            String msg = XorStringCodec.xorTransform("").intern() + cachedToken;
            Logger.d(TAG, msg);
            saveAppId(context);
        }
        if (TextUtils.isEmpty(cachedToken)) {
            cachedToken = getAppIdFromConfig(context);
            if (TextUtils.isEmpty(cachedToken)) {
                cachedToken = getAppIdFromMetaData(context);
            }
        }
        return cachedToken;
    }

    /**
     * Always 2 whatever the context, the same platform byte written into the token and click
     * bundles.
     */
    public static byte getPlatformType(Context context) {
        return 2;
    }

    /**
     * Sends the token and platform byte 2 to doAction under a fixed action name; failures are only
     * logged.
     */
    public static void sendTokenToPush(Context context, String token) {
        try {
            Bundle extras = new Bundle();
            String key = XorStringCodec.xorTransform("").intern();
            extras.putString(key, token);
            String keyOrigin = XorStringCodec.xorTransform("").intern();
            extras.putByte(keyOrigin, (byte) 2);
            final String actionToken = XorStringCodec.xorTransform("").intern();
            JThirdPlatFormInterface.doAction(context, actionToken, extras);
        } catch (Throwable e) {
            final String TAG = XorStringCodec.xorTransform("").intern();
            String msg = XorStringCodec.xorTransform("").intern() + e.getMessage();
            Logger.w(TAG, msg);
        }
    }

    /**
     * Splits a meta-data value on a separator, which String.split treats as a regex, and caches
     * element 1; a value with parts a, b, c caches b. A value without the separator throws
     * ArrayIndexOutOfBoundsException, which is logged, and the suffix stays empty so the next call
     * retries. A missing key arrives as the text "null" through String.valueOf.
     */
    public static String getCachedSuffix(Context context) {
        if (!TextUtils.isEmpty(cachedSuffix)) {
            return cachedSuffix;
        }
        try {
            String info = String.valueOf(getMetaData(context, XorStringCodec.xorTransform("").intern()));
            String split = XorStringCodec.xorTransform("").intern();
            String[] split1 = info.split(split);
            cachedSuffix = split1[1];
        } catch (Throwable th) {
            String TAG = XorStringCodec.xorTransform("").intern();
            String msg = XorStringCodec.xorTransform("").intern() + th;
            Logger.ww(TAG, msg);
        }
        return cachedSuffix;
    }

    /**
     * Synchronized so concurrent callers run detection once. A null context returns before
     * initialized is set, so a later call with a context still detects.
     */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        if (context == null) {
            Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return;
        }
        /**
         * 该方法只能调用一次
         */
        huaweiAvailable = detectHuaweiPush(context);
        String msg = (huaweiAvailable ?
                XorStringCodec.xorTransform("").intern() :
                XorStringCodec.xorTransform("").intern()) +
                XorStringCodec.xorTransform("").intern();
        Logger.kd(XorStringCodec.xorTransform("").intern(), msg);
        // The flag is set only after detection, so a concurrent caller blocks on the lock rather
        // than reading a stale false as a final result.
        initialized = true;
    }

    /**
     * Hashes the app key joined with both SDK version ints and compares the hash with the stored
     * ThirdPush_ClearFlag. The first call stores the hash and returns false. A different stored
     * hash is replaced and returns true, so upgrading either SDK reports true once and false
     * afterwards. An empty hash returns true without storing anything. An empty app key returns
     * false.
     */
    public static boolean needsTokenRefresh(Context context) {
        String appKey = JCoreHelper.getAppKey(context);
        if (TextUtils.isEmpty(appKey)) {
            Logger.ii(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
            return false;
        }
        String local = Sp.get(context, Key.ThirdPush_ClearFlag());
        String remote = JThirdPlatFormInterface.toHash(appKey + JCoreHelper.getJCoreSDKVersionInt() +
                JCoreHelper.getJPushSDKVersionInt());
        if (TextUtils.isEmpty(local)) {
            Sp.set(context, Key.ThirdPush_ClearFlag().set(remote));
            return false;
        }
        if (TextUtils.isEmpty(remote)) {
            return true;
        }
        if (!TextUtils.equals(local, remote)) {
            Sp.set(context, Key.ThirdPush_ClearFlag().set(remote));
            return true;
        }
        return false;
    }

    /**
     * Triggers init lazily; with a null context before any successful init it returns false.
     */
    public static boolean isHuaweiAvailable(Context context) {
        init(context);
        return huaweiAvailable;
    }

    /**
     * Disables HMS auto-init before any check, then decides from the lowercased manufacturer. The
     * first target manufacturer, or the second one when isPushEnabled is false and the system
     * property exists, must also pass the version check, HMS Core and the push service check. Any
     * manufacturer outside the eight exclusions below must instead pass isPushEnabled false, HMS
     * Core and the push service check, and is then reported through sendPlatformInfo.
     */
    private static boolean detectHuaweiPush(Context context) {
        String deviceManufacturer = "";
        try {
            deviceManufacturer = Build.MANUFACTURER;
            deviceManufacturer = deviceManufacturer.toLowerCase();
            // 这里需要取消自动初始化的值
            AutoInitHelper.setAutoInitEnabled(context, false);
        } catch (Throwable e) {
            String msg = XorStringCodec.xorTransform("").intern() + e;
            Logger.ww(XorStringCodec.xorTransform("").intern(), msg);
        }
        // If setAutoInitEnabled throws, the manufacturer was already read, so detection continues;
        // only an empty manufacturer stops it here.
        if (TextUtils.isEmpty(deviceManufacturer)) {
            return false;
        }
        String targetHuaweiManufacturer = XorStringCodec.xorTransform("").intern();
        String targetHmsManufacturer = XorStringCodec.xorTransform("").intern();
        if (targetHuaweiManufacturer.equals(deviceManufacturer) || (
                targetHmsManufacturer.equals(deviceManufacturer)
                        && !isPushEnabled(context) && hasSystemProperty()
        )) {
            // Matching manufacturer: requires the version check, HMS Core and a push service
            if (!isEmuiDevice() || !isHmsAvailable(context)) {
                return false;
            }
            if (!hasPushService(context)) {
                return false;
            }
        } else {
            // Any other manufacturer that is not excluded below may still use HMS Core
            if (!TextUtils.equals(deviceManufacturer, XorStringCodec.xorTransform("").intern()) &&
                    !TextUtils.equals(deviceManufacturer, targetHmsManufacturer) &&
                    !TextUtils.equals(deviceManufacturer, XorStringCodec.xorTransform("").intern()) &&
                    !TextUtils.equals(deviceManufacturer, XorStringCodec.xorTransform("").intern()) &&
                    !TextUtils.equals(deviceManufacturer, XorStringCodec.xorTransform("").intern()) &&
                    !TextUtils.equals(deviceManufacturer, XorStringCodec.xorTransform("").intern()) &&
                    !TextUtils.equals(deviceManufacturer, XorStringCodec.xorTransform("").intern()) &&
                    !TextUtils.equals(deviceManufacturer, XorStringCodec.xorTransform("").intern())
            ) {
                if (isPushEnabled(context)) {
                    return false;
                }
                boolean hmsAvailable = isHmsAvailable(context);
                if (!hmsAvailable) {
                    return false;
                }
                if (!hasPushService(context)) {
                    return false;
                }
                // 保存一个手机类型的标记
                String cause = XorStringCodec.xorTransform("").intern() + deviceManufacturer;
                // The cause carries a fixed prefix joined with the manufacturer text, reported
                // only for devices that pass this branch.
                sendPlatformInfo(context, XorStringCodec.xorTransform("").intern(), cause);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads a class by name, calls its public no-argument static method to get an instance, then
     * calls a public Context-taking method on that instance and unboxes the boolean result. Any
     * failure, including a non-boolean result, returns false.
     */
    private static boolean isPushEnabled(Context context) {
        String TAG = XorStringCodec.xorTransform("").intern();
        String PREFIX = XorStringCodec.xorTransform("").intern();
        try {
            Class<?> clazz = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getInstance = clazz.getMethod(XorStringCodec.xorTransform("").intern());
            Object instance = getInstance.invoke(null);
            Method getApiClient = clazz.getMethod(XorStringCodec.xorTransform("").intern(),
                    Context.class);
            boolean result = (boolean) getApiClient.invoke(instance, context);
            Logger.d(TAG, PREFIX + result);
            return result;
        } catch (Throwable e) {
            Logger.e(TAG, XorStringCodec.xorTransform("").intern() + e);
        }
        return false;
    }

    /**
     * Returns whatever the AGConnect config yields for a fixed key, or an empty string if reading
     * it throws; the failure is only logged.
     */
    private static String getAppIdFromConfig(Context context) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        final String PREFIX = XorStringCodec.xorTransform("").intern();
        String appId = "";
        try {
            appId = AGConnectServicesConfig.fromContext(context).getString(
                    XorStringCodec.xorTransform("").intern());
            Logger.kd(TAG, PREFIX + appId);
        } catch (Throwable e) {
            Logger.kw(TAG, XorStringCodec.xorTransform("").intern() + e);
        }
        return appId;
    }

    /**
     * Reads a meta-data value, and when it starts with the TAG text removes every occurrence of
     * that text, not only the prefix; with prefix P, "P123" becomes "123". A null from getMetaData
     * passes through unchanged.
     */
    private static String getAppIdFromMetaData(Context context) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        final String PREFIX = XorStringCodec.xorTransform("").intern();
        String appId = "";
        try {
            appId = getMetaData(context, XorStringCodec.xorTransform("").intern());
            if (!TextUtils.isEmpty(appId) && appId.startsWith(TAG)) {
                appId = appId.replace(TAG, "");
            }
        } catch (Throwable e) {
            Logger.ww(PREFIX, XorStringCodec.xorTransform("").intern() + e);
        }
        Logger.kd(PREFIX, XorStringCodec.xorTransform("").intern() + appId);
        return appId;
    }

    /**
     * Writes the cached app id into private SharedPreferences with apply, which persists
     * asynchronously; an empty or null id writes nothing.
     */
    private static void saveAppId(Context context) {
        if (TextUtils.isEmpty(cachedToken)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(XorStringCodec.xorTransform("").intern(),
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            if (edit != null) {
                edit.putString(XorStringCodec.xorTransform("").intern(), cachedToken);
                edit.apply();
                Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            }
        }
    }
}
