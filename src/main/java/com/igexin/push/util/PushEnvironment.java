/*
 * Holds static checks that a push SDK runs against the host app and device: manifest validation in
 * debuggable builds, device and time rules read from PushConfig2, network and screen state, and
 * cycle detection over a JSON dependency list. Most methods read the shared
 * PushGlobals.appContext, so it must be set before they run, and updateNetworkState and
 * updateScreenState write their results back into PushGlobals. Failures are mostly caught and
 * logged through PushLogger, and each method then returns a fixed fallback. startServiceSafely
 * relies on isDeviceInAllowedList and bindPushService, and parseDependencies relies on
 * removeEntryAndReleaseDeps.
 */
package com.igexin.push.util;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig2;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.bean.DependencyNode;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.GetuiPushException;
import com.igexin.sdk.PushService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送SDK环境工具类
 *
 */
public final class PushEnvironment {
    private static final String TAG = "";
    /**
     * Caches whether the app is debuggable: null means not yet computed, 1 means debuggable and -1
     * means not.
     */
    private static Integer debuggable;
    private static final String LOGTAG = "";
    private static final String level = "";

    /**
     * One connection object shared by every bind made in bindPushService; its callbacks do
     * nothing, so the binding is made only to bring the service up and no reference to the service
     * is kept.
     */
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramComponentName) {
        }
    };

    /**
     * 检测Manifest清单文件中的配置
     */
    public static void checkManifest(Context context) throws GetuiPushException {
        // A null context is rejected at once; after that, every check runs only in debuggable
        // builds and throws GetuiPushException at the first problem it finds.
        if (context == null) {
            throw new GetuiPushException(XorStringCodec._se_v1("").intern());
        }
        Context applicationContext = context.getApplicationContext();
        // Release builds skip all manifest validation and return without error.
        if (!isDebuggable(applicationContext)) {
            return;
        }
        // findService returns a pair-like result, and only its first element, the ServiceInfo, is
        // used; null means PushService is not declared.
        ServiceInfo pushServiceInfo = ManifestUtils.findService(applicationContext, PushService.class).first;
        if (pushServiceInfo == null) {
            throw new GetuiPushException(XorStringCodec._se_v1("").intern());
        }
        // A declared permission attribute on PushService is treated as a configuration error, so
        // the service must be declared without one.
        if (!TextUtils.isEmpty(pushServiceInfo.permission)) {
            throw new GetuiPushException(XorStringCodec._se_v1("").intern());
        }
        if (ManifestUtils.findService(applicationContext, GTIntentService.class).first == null) {
            throw new GetuiPushException(XorStringCodec._se_v1("").intern());
        }
        // The check passes only if the named class can be loaded at runtime; otherwise the
        // ClassNotFoundException becomes a GetuiPushException.
        try {
            Class.forName(XorStringCodec._se_v1("").intern());
        } catch (ClassNotFoundException e) {
            throw new GetuiPushException(XorStringCodec._se_v1("").intern());
        }
        PackageManager packageManager = applicationContext.getApplicationContext().getPackageManager();
        String packageName = applicationContext.getApplicationContext().getPackageName();
        PackageInfo packageInfo;
        // The flag value is the sum of the four flags named in the comment: 1 + 4 + 128 + 4096 =
        // 4229.
        try {
            // GET_ACTIVITIES | GET_SERVICES | GET_META_DATA | GET_PERMISSIONS
            packageInfo = packageManager.getPackageInfo(packageName, 4229);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, the remaining checks are skipped silently
            // instead of failing.
            return;
        }
        if (packageInfo == null) {
            return;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (applicationInfo == null) {
            throw new GetuiPushException(XorStringCodec._se_v1("").intern());
        }
        // The app id can come from ManifestUtils.readAppId or from metadata. With no metadata
        // bundle, readAppId alone must give a value.
        if (applicationInfo.metaData == null) {
            if (TextUtils.isEmpty(ManifestUtils.readAppId(applicationInfo))) {
                throw new GetuiPushException(XorStringCodec._se_v1("").intern());
            }
        } else {
            // Uses readAppId's value if present, otherwise the first metadata key; the check fails
            // only when that result and a second metadata key are both empty.
            String appId = ManifestUtils.readAppId(applicationInfo);
            if (TextUtils.isEmpty(TextUtils.isEmpty(appId)
                    ? applicationInfo.metaData.getString(XorStringCodec._se_v1("").intern()) : appId)
                    && TextUtils.isEmpty(applicationInfo.metaData.getString(XorStringCodec._se_v1("").intern()))) {
                throw new GetuiPushException(XorStringCodec._se_v1("").intern());
            }
        }
        ActivityInfo[] activities = packageInfo.activities;
        if (packageInfo != null) {
            // Every one of the five permissions below must appear in the manifest's requested
            // permissions; a null or empty list fails at once.
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions == null || requestedPermissions.length == 0) {
                throw new GetuiPushException(XorStringCodec._se_v1("").intern());
            }
            List<String> permissions = Arrays.asList(requestedPermissions);
            if (!permissions.contains(XorStringCodec._se_v1("").intern())) {
                throw new GetuiPushException(XorStringCodec._se_v1("").intern());
            }
            if (!permissions.contains(XorStringCodec._se_v1("").intern())) {
                throw new GetuiPushException(XorStringCodec._se_v1("").intern());
            }
            if (!permissions.contains(XorStringCodec._se_v1("").intern())) {
                throw new GetuiPushException(XorStringCodec._se_v1("").intern());
            }
            if (!permissions.contains(XorStringCodec._se_v1("").intern())) {
                throw new GetuiPushException(XorStringCodec._se_v1("").intern());
            }
            if (!permissions.contains(XorStringCodec._se_v1("").intern())) {
                throw new GetuiPushException(XorStringCodec._se_v1("").intern());
            }
        }
    }

    /**
     * Returns true only when the current device's brand and SDK level match an entry in
     * PushConfig2.bindServiceDevices. startServiceSafely then binds to the service instead of
     * starting it.
     */
    public static boolean isDeviceInAllowedList() {
        String rangeSeparator = XorStringCodec._se_v1("").intern();
        String brandSeparator = XorStringCodec._se_v1("").intern();
        // An empty or null config matches no device.
        String deviceConfig = PushConfig2.bindServiceDevices;
        if (TextUtils.isEmpty(deviceConfig)) {
            return false;
        } else {
            try {
                // Each entry has the form brand, brand separator, start level, range separator,
                // end level; entries lacking either separator are skipped.
                String[] blockedDevices = deviceConfig.split(XorStringCodec._se_v1("").intern());
                for (String blockedDevice : blockedDevices) {
                    if (blockedDevice.contains(brandSeparator) && blockedDevice.contains(rangeSeparator)) {
                        String device = blockedDevice.substring(0, blockedDevice.indexOf(brandSeparator));
                        // The +1 skips one character after the brand separator, so the text that
                        // follows is the level range.
                        String apiLevel = blockedDevice.substring(blockedDevice.indexOf(brandSeparator) + 1);
                        String[] apiStrList = apiLevel.split(rangeSeparator);
                        // Only a range with exactly two parts counts. For example, start 26 and
                        // end 28 match SDK levels 26, 27 and 28, both ends inclusive, and only
                        // when Build.BRAND equals the brand ignoring case.
                        if (apiStrList.length == 2) {
                            int startApiInt = Integer.parseInt(apiStrList[0]);
                            int endApiInt = Integer.parseInt(apiStrList[1]);
                            String brand = Build.BRAND;
                            // 判断机型和系统版本号
                            if (brand.equalsIgnoreCase(device) && Build.VERSION.SDK_INT >= startApiInt && Build.VERSION.SDK_INT <= endApiInt) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Throwable error) {
                // A number that fails to parse ends the whole scan: the entries after it are not
                // checked and the method returns false.
                PushLogger.logException(error);
            }
            return false;
        }
    }

    /**
     * True once the wall clock in milliseconds is past PushConfig2.expireTime.
     */
    public static boolean isExpired() {
        return System.currentTimeMillis() > PushConfig2.expireTime;
    }

    /**
     * Decides whether a timestamp in milliseconds falls in the quiet window, which starts at
     * silentStartHour and lasts silentDuration hours. The hour is read in the device's default
     * time zone.
     */
    public static boolean isInQuietHours(final long noticeTime) {
        // A duration of zero turns quiet hours off.
        if (PushConfig2.silentDuration == 0) {
            return false;
        } else {
            // 时间戳转 Date
            Date noticeDate = new Date(noticeTime);
            // 获取日历对象
            Calendar instance = Calendar.getInstance();
            // 让日历设置为新的时间
            instance.setTime(noticeDate);
            // 哪个小时 24
            int noticeHour = instance.get(Calendar.HOUR_OF_DAY);
            // The end hour wraps past midnight by subtracting 24 once. For example, start 22 and
            // duration 8 give 30, then 6.
            int quietEnd = PushConfig2.silentStartHour + PushConfig2.silentDuration;
            if (quietEnd >= 24) {
                quietEnd -= 24;
            }
            // 免打扰时间区间在一天之内
            if (PushConfig2.silentStartHour < quietEnd) {
                // 在免打扰时间段范围内
                if (noticeHour >= PushConfig2.silentStartHour && noticeHour < quietEnd) {
                    // Same-day window: start 9 and duration 3 give end 12, so hours 9, 10 and 11
                    // are quiet and 12 is not.
                    return true;
                }
            }
            // 另一种在两个天之间的情况 结束时间是第二天的时间
            else if (PushConfig2.silentStartHour > quietEnd) {
                // Overnight window: with start 22 and end 6, hours 0 to 5 and 22 to 23 are quiet.
                // When start equals the wrapped end, for example start 0 and duration 24, neither
                // branch matches and the result is false.
                if (noticeHour >= 0 && noticeHour < quietEnd) {
                    return true;
                }
                if (noticeHour >= PushConfig2.silentStartHour && noticeHour < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when addrStr starts with any prefix in PushConfig2.blockedPrefixList. An empty
     * list, or one equal to a special sentinel value, blocks nothing.
     */
    public static boolean isInBlockedPrefix(final String addrStr) {
        try {
            // Any exception, including one from a null addrStr, is logged and the result is false.
            String keywords = PushConfig2.blockedPrefixList;
            if (!TextUtils.isEmpty(keywords)) {
                if (XorStringCodec._se_v1("").intern().equals(keywords)) {
                    return false;
                } else {
                    // 分割字符串
                    List<String> blockedPrefixes = Arrays.asList(keywords.split(XorStringCodec._se_v1("").intern()));
                    // Prefixes are checked in list order, and the first match returns true.
                    if (!blockedPrefixes.isEmpty()) {
                        for (String prefix : blockedPrefixes) {
                            if (addrStr.startsWith(prefix)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable error) {
            PushLogger.logException(error);
        }
        return false;
    }

    /**
     * Returns true when the given text contains any keyword from PushConfig2.filterKeywords as a
     * substring. An empty input, an empty config or the sentinel config value gives false.
     */
    public static boolean containsFilteredKeyword(final String keyword) {
        try {
            String config = PushConfig2.filterKeywords;
            if (!TextUtils.isEmpty(keyword)) {
                if (!TextUtils.isEmpty(config) && !XorStringCodec._se_v1("").intern().equals(config)) {
                    List<String> filteredKeywords = new ArrayList<>();
                    filteredKeywords.addAll(Arrays.asList(config.split(XorStringCodec._se_v1("").intern())));
                    if (filteredKeywords.isEmpty()) {
                        return false;
                    } else {
                        // The do-while moves through the keywords until one is found inside the
                        // text (true) or the iterator runs out (false).
                        Iterator<String> iterator = filteredKeywords.iterator();
                        String filterKeyword;
                        do {
                            if (!iterator.hasNext()) {
                                return false;
                            }
                            filterKeyword = iterator.next();
                        } while (!keyword.contains(filterKeyword));
                        return true;
                    }
                }
            }
        } catch (Throwable error) {
            PushLogger.logException(error);
        }
        return false;
    }

    /**
     * Reads ApplicationInfo.FLAG_DEBUGGABLE (value 2) once and caches it, so later calls ignore
     * their context and reuse the first answer.
     */
    public static boolean isDebuggable(Context paramContext) {
        if (debuggable == null) {
            debuggable = (paramContext.getApplicationInfo().flags & 2) == 0 ? -1 : 1;
        }
        return debuggable > 0;
    }

    /**
     * 检测Service组件是否在AndroidManifest.xml中定义了
     */
    public static boolean isServiceDeclared(Intent intent, Context context) {
        // Returns true when the app's manifest declares a service whose class name equals the
        // intent's component class name. A null context, a component-less intent or any lookup
        // failure gives false.
        if (context == null) {
            return false;
        }
        try {
            // 提取Service组件信息
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SERVICES);
            // 从应用的清单文件中获取所有的Service组件信息
            ServiceInfo[] serviceInfos = packageInfo.services;
            if (serviceInfos != null) {
                if (serviceInfos.length != 0) {
                    for (ServiceInfo serviceInfo : serviceInfos) {
                        // Only the class name is compared, not the package of the component.
                        if (intent.getComponent() != null) {
                            if (serviceInfo.name.equals(intent.getComponent().getClassName())) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Throwable error) {
            PushLogger.logException(error);
            return false;
        }
    }


    /**
     * 检测Activity组件是否在AndroidManifest.xml中定义了
     */
    public static boolean isActivityDeclared(Intent intent, Context context) {
        // Works like isServiceDeclared, but over the declared activities; a null intent or context
        // returns false before any lookup.
        if (intent != null && context != null) {
            try {
                String packageName = context.getApplicationContext().getPackageName();
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                // 提取Activity组件信息
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                // 从应用的清单文件中获取所有的Activity组件信息
                ActivityInfo[] activityInfos = packageInfo.activities;
                if (activityInfos != null) {
                    if (activityInfos.length != 0) {
                        for (int i = 0; i < activityInfos.length; ++i) {
                            ActivityInfo activityInfo = activityInfos[i];
                            if (intent.getComponent() != null) {
                                if (activityInfo.name.equals(intent.getComponent().getClassName())) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            } catch (Throwable error) {
                PushLogger.logException(error);
                return false;
            }
        } else {
            return false;
        }
    }

    private static String getDefaultValue() {
        return null;
    }

    /**
     * True when the package manager has a launch intent for the package, meaning it has a launcher
     * entry point. Any exception, including a missing PushGlobals.appContext, gives false.
     */
    public static boolean hasLaunchIntent(String packageName) {
        try {
            // 获取启动Intent
            Intent appInfo = PushGlobals.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            return appInfo != null;
        } catch (Exception e) {
            PushLogger.logException(e);
            return false;
        }
    }

    /**
     * Stores Wi-Fi state in PushGlobals.wifiState: 1 when the Wi-Fi network is connected or still
     * connecting, otherwise 0.
     */
    public static void updateNetworkState() {
        ConnectivityManager connManager = (ConnectivityManager) PushGlobals.appContext.getSystemService(XorStringCodec._se_v1("").intern());
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State state = networkInfo.getState();
        if (state != State.CONNECTED && state != State.CONNECTING) {
            PushGlobals.wifiState = 0;
        } else {
            PushGlobals.wifiState = 1;
        }

    }

    /**
     * Checks only the type of the active network, so it returns true for an active Wi-Fi network
     * without looking at its connection state, and false when there is no active network.
     */
    public static boolean isWifiConnected() {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) PushGlobals.appContext.getSystemService(XorStringCodec._se_v1("").intern());
        // 判断当前手机的网络类型
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Logs each outcome and returns true only when there is an active network in the CONNECTED
     * state; a connecting network counts as not connected.
     */
    public static boolean isNetworkConnected() {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) PushGlobals.appContext.getSystemService(XorStringCodec._se_v1("").intern());
            if (connectivityManager == null) {
                PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                return false;
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                PushLogger.filelogFormatted(
                        XorStringCodec._se_v1("").intern()
                                .concat(String.valueOf(networkInfo)), new Object[0]);
                if (networkInfo != null && networkInfo.getState() == State.CONNECTED) {
                    // The label for the log is chosen as mobile, Wi-Fi or other from the network
                    // type; it does not affect the result.
                    String networkInfoType = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                            ? XorStringCodec._se_v1("").intern()
                            : (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            ? XorStringCodec._se_v1("").intern()
                            : XorStringCodec._se_v1("").intern());
                    PushLogger.filelogFormatted(
                            tag + networkInfoType + XorStringCodec._se_v1("").intern(), new Object[0]);
                    return true;
                } else {
                    PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                    return false;
                }
            }
        } catch (Throwable e) {
            PushLogger.debugTagged(tag,
                    XorStringCodec._se_v1("").intern()
                            .concat(String.valueOf(e.toString())));
            PushLogger.logException(e);
            return false;
        }
    }

    /**
     * Stores 1 in PushGlobals.screenState when PowerManager reports the screen on, otherwise 0.
     */
    public static void updateScreenState() {
        // 查看屏幕是否是亮屏幕
        PushGlobals.screenState = ((PowerManager)PushGlobals.appContext.getSystemService(XorStringCodec._se_v1("").intern())).isScreenOn() ? 1 : 0;
    }

    /**
     * Calls a no-argument NotificationManager method by reflection and returns its Boolean result.
     */
    public static boolean isNotificationAllowed(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(XorStringCodec._se_v1("").intern());
            Class<?> managerClazz = NotificationManager.class;
            Method method = managerClazz.getDeclaredMethod(XorStringCodec._se_v1("").intern(), new Class[0]);
            return ((Boolean) method.invoke(manager, new Object[0]));
        } catch (Throwable error) {
            // Any failure, such as the method being absent on this platform level, counts as
            // notifications being allowed.
            PushLogger.logException(error);
            return true; // 如果异常则默认允许通知
        }
    }

    /**
     * True only when application info, its metadata bundle and the named metadata value all exist
     * and the value is non-empty; errors give false.
     */
    private static boolean hasAppIdMetadata(Context context) {
        try {
            ApplicationInfo appInfo = DeviceInfo.getApplicationInfo(context);
            return appInfo != null && appInfo.metaData != null && !TextUtils.isEmpty(appInfo.metaData.getString(XorStringCodec._se_v1("").intern()));
        } catch (Throwable error) {
            PushLogger.logException(error);
            return false;
        }
    }

    /**
     * Returns true when PackageInfoFetcher.getPackageInfo succeeds for the package with flags 0,
     * and false when it throws.
     */
    public static boolean tryRegisterPackage(String packageName) {
        String methodName = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();

        try {
            // On API 28 and later in debuggable builds, no lookup is made and the result is false.
            if (Build.VERSION.SDK_INT >= 28 && isDebuggable(PushGlobals.appContext)) {
                return false;
            }

            PackageInfoFetcher.getPackageInfo(packageName, 0);
            PushLogger.debugTagged(tag, methodName);
            return true;
        } catch (Exception e) {
            PushLogger.errorTagged(tag, e.toString());
            PushLogger.debugTagged(tag, methodName);
            return false;
        }
    }

    /**
     * Builds a graph from a JSON array of nodes and returns true when the nodes' references form a
     * cycle, using Kahn-style peeling. Returns false when there is no cycle or when parsing
     * throws.
     */
    public static boolean parseDependencies(JSONObject depsJson) {
        final String secondTypeExtraKey = XorStringCodec._se_v1("").intern();
        final String secondTypeDepKey = XorStringCodec._se_v1("").intern();
        final String firstTypeDepKey = XorStringCodec._se_v1("").intern();
        final String key1 = XorStringCodec._se_v1("").intern();
        final String key0 = XorStringCodec._se_v1("").intern();

        try {
            // Maps each node name to its node; a node that lacks either the name key or the type
            // key is never added.
            Map<String, DependencyNode> dependencyGraph = new HashMap<>();
            JSONArray deps = depsJson.getJSONArray(XorStringCodec._se_v1("").intern());

            for (int depIndex = 0; depIndex < deps.length(); ++depIndex) {
                JSONObject node = (JSONObject) deps.get(depIndex);
                DependencyNode depNode = new DependencyNode();

                if (node.has(key0)) {
                    if (dependencyGraph.containsKey(depNode.name)) {
                        return true;
                    }
                    depNode.name = node.getString(key0);

                    List<String> reachableDeps = new ArrayList<>();
                    if (node.has(key1)) {
                        String typeValue = node.getString(key1);
                        // The type value selects which keys hold the node's outgoing references.
                        // One type uses firstTypeDepKey plus the shared key, another uses its own
                        // two keys, a third listed value adds none, and any other value uses only
                        // the shared key.
                        boolean isFirstType = XorStringCodec._se_v1("").intern().equals(typeValue);
                        String sharedDepKey = XorStringCodec._se_v1("").intern();

                        if (isFirstType) {
                            if (node.has(firstTypeDepKey)) {
                                reachableDeps.add(node.getString(firstTypeDepKey));
                            }

                            if (node.has(sharedDepKey)) {
                                reachableDeps.add(node.getString(sharedDepKey));
                            }
                        } else if (XorStringCodec._se_v1("").intern().equals(typeValue)) {
                            if (node.has(secondTypeDepKey)) {
                                reachableDeps.add(node.getString(secondTypeDepKey));
                            }

                            if (node.has(secondTypeExtraKey)) {
                                reachableDeps.add(node.getString(secondTypeExtraKey));
                            }
                        } else if (!XorStringCodec._se_v1("").intern().equals(typeValue)
                                && node.has(sharedDepKey)) {
                            reachableDeps.add(node.getString(sharedDepKey));
                        }

                        // A node is stored even with an empty reference list; a later node with
                        // the same name replaces an earlier one in the map.
                        depNode.dependencies = reachableDeps;
                        dependencyGraph.put(depNode.name, depNode);
                    }
                }
            }

            // Starts as every node; any node referenced by another node is taken out, leaving only
            // nodes that nothing points to.
            List<DependencyNode> remainingNodes = new ArrayList<>(dependencyGraph.values());

            // 统计每个节点被依赖的次数，被依赖的节点不作为起点
            for (Map.Entry<String, DependencyNode> entry : dependencyGraph.entrySet()) {
                List<String> nodeDeps = entry.getValue().dependencies;
                if (nodeDeps != null) {
                    for (String depKey : nodeDeps) {
                        // References to names not in the graph are ignored. A reference listed
                        // twice raises inDegree twice, and removal also lowers it twice, so the
                        // counts stay balanced.
                        DependencyNode depExists = dependencyGraph.get(depKey);
                        if (depExists != null) {
                            ++depExists.inDegree;
                            if (remainingNodes.contains(depExists)) {
                                remainingNodes.remove(depExists);
                            }
                        }
                    }
                }
            }

            // Peels the graph from every unreferenced node. For example, with A→B and B→C,
            // removing A drops B to 0, which removes B and then C, leaving the map empty.
            for (DependencyNode node : remainingNodes) {
                removeEntryAndReleaseDeps(dependencyGraph, node.name);
            }

            // 仍有节点未被移除说明存在循环依赖
            if (dependencyGraph.size() > 0) {
                // Whatever remains lies on a cycle or can only be reached from one. For example,
                // with A→B and B→A both have inDegree 1, nothing is removed and the result is
                // true.
                PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                return true;
            }
        } catch (Throwable t) {
            PushLogger.logException(t);
            PushLogger.filelogFormatted(
                    XorStringCodec._se_v1("").intern()
                            .concat(String.valueOf(t.toString())), new Object[0]);
        }
        return false;
    }

    /**
     * Starts the service normally, but binds to it instead on API 26 and later when the device
     * matches isDeviceInAllowedList.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= 26 && isDeviceInAllowedList()) {
                bindPushService(intent, context);
            } else {
                context.getApplicationContext().startService(intent);
            }
        } catch (Throwable error) {
            PushLogger.logException(error);
            PushLogger.filelogFormatted(
                    XorStringCodec._se_v1("").intern()
                            .concat(String.valueOf(error.toString())), new Object[0]);
            // From API 26 on, Android throws IllegalStateException when a background app starts a
            // service, so that exception falls back to binding; other errors are only logged.
            if (error instanceof IllegalStateException) {
                bindPushService(intent, context);
            }
        }

    }

    /**
     * Binds with Context.BIND_AUTO_CREATE (flag 1), so the service is created if it is not
     * running.
     */
    private static void bindPushService(Intent intent, Context context) {
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        // Sets a type string ending in System.nanoTime(), so each bind gets a distinct type; this
        // changes the caller's intent in place.
        intent.setType(XorStringCodec._se_v1("").intern() + System.nanoTime());
        context.getApplicationContext().bindService(intent, serviceConnection, 1);
    }

    /**
     * Removes a node, then lowers the inDegree of each node it references; any node that drops to
     * zero is removed the same way through recursion.
     */
    private static void removeEntryAndReleaseDeps(Map<String, DependencyNode> dependencyGraph, String key) {
        DependencyNode value = dependencyGraph.get(key);
        // The node leaves the map before its references are visited, so a reference back to it
        // finds nothing and the recursion stops there.
        dependencyGraph.remove(key);

        for (String depKey : value.dependencies) {
            DependencyNode depNode = dependencyGraph.get(depKey);
            if (depNode != null) {
                --depNode.inDegree;
                if (depNode.inDegree == 0) {
                    removeEntryAndReleaseDeps(dependencyGraph, depKey);
                }
            }
        }

    }
}
