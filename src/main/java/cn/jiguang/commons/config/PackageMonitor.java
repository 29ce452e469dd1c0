package cn.jiguang.commons.config;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class PackageMonitor extends DelayedTask {
    public static final String actionRemoved = StringDecoder.decode(new byte[] {});
    public static final String actionAdded = StringDecoder.decode(new byte[] {});
    private final AtomicReference<BroadcastReceiver> receiverRef = new AtomicReference<>();

    private static void unregisterSafely(final BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        AppContext.getContext().unregisterReceiver(receiver);
    }

    // Handles a package broadcast delivered to the monitor's receiver.
    static void handlePackageEvent(final PackageMonitor monitor, final Intent intent, final String action) {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            final SessionStats item = ConfigCache.fetchData().getItem(1101);
            if (item == null || ConfigPolicy.getInstance().isDisabled(item)) {
                Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern());
                monitor.stopMonitoring();
                return;
            }

            final String packageName;
            if (intent.getData() != null) {
                packageName = intent.getData().getSchemeSpecificPart();
            } else {
                packageName = null;
            }
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            final boolean isRemoved = actionRemoved.equals(action);
            if (!isRemoved && !actionAdded.equals(action)) {
                Logger3.logWarnQuiet(TAG, XorStringCodec._se_v1("").intern() + action);
                return;
            }

            final String removedText = XorStringCodec._se_v1("").intern();
            final String addedText = XorStringCodec._se_v1("").intern();
            final String eventText = isRemoved ? removedText : addedText;
            try {
                final PackageInfo2 appInfo;
                if (!isRemoved && ConfigPolicy.getInstance().getBoolean(1105, false)) {
                    appInfo = loadInstalledApp(packageName);
                } else {
                    appInfo = monitor.findApp(packageName);
                }
                Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern() + eventText
                        + XorStringCodec._se_v1("").intern() + appInfo.label);
                monitor.saveAppInfo(appInfo, isRemoved);
            } catch (final Throwable e) {
                Logger3.logErrorQuiet(TAG, XorStringCodec._se_v1("").intern() + (!isRemoved ? addedText : removedText)
                        + XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        } catch (final Throwable e) {
            Logger3.logErrorQuiet(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    private void saveAppInfo(final PackageInfo2 appInfo, final boolean isRemoved) {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            final String pathToStore = isRemoved ? PathConfig.removedAppsPath : PathConfig.addedAppsPath;
            final List<PackageInfo2> installedApps = loadAppsFromFile(pathToStore);
            installedApps.add(appInfo);

            final String jsonString = PackageCollector.serializeAppInfos(installedApps);
            FileStore.writeFile(pathToStore, jsonString);

            Logger3.logDebug(TAG,
                    (XorStringCodec._se_v1("").intern()
                            + (isRemoved ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern())
                            + XorStringCodec._se_v1("").intern()) + appInfo.label);

        } catch (Throwable e) {
            Logger3.logErrorQuiet(TAG, (XorStringCodec._se_v1("").intern()) + e.getMessage());
        }
    }

    private void reportEvent(final String eventType, final PackageInfo2 appInfo, final int source) {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            Logger3.logDebug(TAG,
                    XorStringCodec._se_v1("").intern() + eventType + XorStringCodec._se_v1("").intern() + appInfo.packageName);

            final JSONObject msg = buildEventJson(eventType, appInfo, source);

            SessionConfig.getInstance().addTimestampToJson(msg, XorStringCodec._se_v1("").intern());

        } catch (Throwable e) {
            Logger3.logErrorQuiet(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    public static PackageMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static JSONObject buildEventJson(final String eventType, final PackageInfo2 appInfo,
            final int source) {
        try {
            final JSONObject eventObject = new JSONObject();
            eventObject.put(XorStringCodec._se_v1("").intern(), eventType);
            eventObject.put("", appInfo.packageName);
            eventObject.put("", appInfo.label);
            eventObject.put("", source);
            eventObject.put("", appInfo.lastUpdateTime);
            eventObject.put("", appInfo.firstInstallTime);
            eventObject.put("", appInfo.flags);
            return eventObject;
        } catch (final Throwable e) {
            Logger3.logErrorQuiet("", "" + e.getMessage());
            return new JSONObject();
        }
    }

    private PackageReceiver createReceiver() {
        return new PackageReceiver(this);
    }

    static PackageInfo2 loadInstalledApp(final String packageName) {
        try {
            final PackageInfo packageInfo = PackageUtils2.getPackageInfoBasic(packageName, false);
            if (packageInfo != null && !PackageUtils2.isSystemPackage(packageInfo)) {
                return PackageCollector.fromPackageInfo(packageInfo, false);
            }
        } catch (final Throwable e) {
            // Silently fail
        }
        return null;
    }

    final PackageInfo2 findApp(final String packageName) {
        try {
            PackageInfo2 appInfo = null;

            final List<PackageInfo2> cachedApps = loadCachedApps();
            if (cachedApps != null && !cachedApps.isEmpty()) {
                for (final PackageInfo2 info : cachedApps) {
                    if (packageName.equals(info.label)) {
                        appInfo = info;
                        break;
                    }
                }
            }

            if (appInfo == null) {
                appInfo = findCachedApp(packageName);
            }

            final String tag = XorStringCodec._se_v1("").intern();
            if (appInfo == null) {
                appInfo = PackageCollector.createAppInfo(packageName);
                Logger3.logDebug(tag,
                        XorStringCodec._se_v1("").intern() + packageName);
            }

            if (PackageUtils2.isSystemType(appInfo.flags)) {
                Logger3.logDebug(tag,
                        XorStringCodec._se_v1("").intern() + packageName);
                return null;
            }

            return appInfo;
        } catch (final Throwable e) {
            // Silently fail
        }
        return null;
    }

    private void unregisterCurrent() {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            final BroadcastReceiver registered = this.receiverRef.getAndSet(null);
            if (registered == null) {
                Logger3.logDebug(TAG,
                        XorStringCodec._se_v1("").intern());
                return;
            }

            unregisterSafely(registered);

            Logger3.logDebug(TAG,
                    XorStringCodec._se_v1("").intern());
        } catch (final Throwable e) {
            Logger3.logErrorQuiet(TAG,
                    XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    private static IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();

        filter.addAction(actionRemoved);
        filter.addAction(actionAdded);

        filter.addDataScheme(XorStringCodec._se_v1("").intern());

        return filter;
    }

    private static PackageInfo2 findCachedApp(final String packageName) {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            final List<PackageInfo2> cachedApplications = PackageCollector.loadCachedInstalled();
            if (cachedApplications != null && !cachedApplications.isEmpty()) {
                for (final PackageInfo2 app : cachedApplications) {
                    if (packageName.equals(app.label)) {
                        Logger3.logDebug(TAG,
                                XorStringCodec._se_v1("").intern() + packageName);
                        return app;
                    }
                }
            }
        } catch (final Throwable e) {
            Logger3.logWarnQuiet(TAG,
                    XorStringCodec._se_v1("").intern() + e.getMessage());
        }

        return null;
    }

    private static List<PackageInfo2> loadCachedApps() {
        try {
            return ValueStore.getInstance().getList(1100, false);
        } catch (final Throwable e) {
            final String message = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logErrorQuiet(XorStringCodec._se_v1("").intern(),
                    message);
            return null;
        }
    }

    private static List<PackageInfo2> loadAppsFromFile(final String filePath) {
        try {
            final String fileContent = FileStore.readStoredText(filePath);

            if (TextUtils.isEmpty(fileContent)) {
                return new ArrayList<>();
            }

            return PackageCollector.parseAppInfos(fileContent);

        } catch (final Throwable e) {
            final String message = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logErrorQuiet(XorStringCodec._se_v1("").intern(),
                    message);
        }
        return new ArrayList<>();
    }

    @Override
    public final String getKey() {
        return XorStringCodec._se_v1("").intern();
    }

    @Override
    public final void onFinished(final boolean success) {
        final String tag = XorStringCodec._se_v1("").intern();
        try {
            Logger3.logDebug(tag,
                    XorStringCodec._se_v1("").intern());
        } catch (final Throwable e) {
            Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
            return;
        }

        try {

            final Map<String, PackageInfo2> appsToReportA = new HashMap<>();
            final Map<String, PackageInfo2> appsToReportB = new HashMap<>();

            final List<PackageInfo2> storedRemoved = loadAppsFromFile(PathConfig.removedAppsPath);
            final List<PackageInfo2> storedAdded = loadAppsFromFile(PathConfig.addedAppsPath);

            Logger3.logDebug(tag,
                    XorStringCodec._se_v1("").intern() + storedRemoved.size() + "" + storedAdded.size());

            final List<PackageInfo2> missingApps = new ArrayList<>();
            final List<PackageInfo2> newApps = new ArrayList<>();

            final List<PackageInfo2> installedApps = PackageCollector.loadCachedInstalled();
            final List<PackageInfo2> cachedApps = loadCachedApps();
            Logger3.logDebug(tag,
                    XorStringCodec._se_v1("").intern() + (installedApps == null ? 0 : installedApps.size()));
            Logger3.logDebug(tag,
                    XorStringCodec._se_v1("").intern() + (cachedApps == null ? 0 : cachedApps.size()));
            if (installedApps != null && cachedApps != null && !installedApps.isEmpty() && !cachedApps.isEmpty()) {
                final Set<String> installedLabels = new HashSet<>();
                final Set<String> cachedLabels = new HashSet<>();

                for (final PackageInfo2 app : installedApps) {
                    installedLabels.add(app.label);
                }

                for (final PackageInfo2 app : cachedApps) {
                    cachedLabels.add(app.label);
                }

                for (final PackageInfo2 app : cachedApps) {
                    if (!installedLabels.contains(app.label)) {
                        missingApps.add(app);
                    }
                }

                for (final PackageInfo2 app : installedApps) {
                    if (!cachedLabels.contains(app.label)) {
                        newApps.add(app);
                    }
                }
            }

            Logger3.logDebug(tag,
                    XorStringCodec._se_v1("").intern() + missingApps.size() + "" + newApps.size());

            if (storedRemoved.isEmpty() && storedAdded.isEmpty() && missingApps.isEmpty() && newApps.isEmpty()) {
                Logger3.logDebug(tag, "");
                return;
            }

            // Source 0: recorded from broadcasts, source 1: found by comparing lists
            final Map<String, Integer> reportSourceA = new HashMap<>();
            final Map<String, Integer> reportSourceB = new HashMap<>();

            for (final PackageInfo2 appInfo : storedRemoved) {
                if (!appsToReportB.containsKey(appInfo.label)) {
                    appsToReportA.put(appInfo.label, appInfo);
                    reportSourceA.put(appInfo.label, 0);
                }
            }

            for (final PackageInfo2 appInfo : storedAdded) {
                if (!appsToReportA.containsKey(appInfo.label)) {
                    appsToReportB.put(appInfo.label, appInfo);
                    reportSourceB.put(appInfo.label, 0);
                }
            }

            for (final PackageInfo2 appInfo : missingApps) {
                final String label = appInfo.label;
                if (!appsToReportA.containsKey(label) && !appsToReportB.containsKey(label)) {
                    appsToReportA.put(label, appInfo);
                    reportSourceA.put(label, 1);
                }
            }

            for (final PackageInfo2 appInfo : newApps) {
                final String label = appInfo.label;
                if (!appsToReportA.containsKey(label) && !appsToReportB.containsKey(label)) {
                    appsToReportB.put(label, appInfo);
                    reportSourceB.put(label, 1);
                }
            }

            Logger3.logDebug(tag,
                    XorStringCodec._se_v1("").intern() + appsToReportA.size() + "" + appsToReportB.size());

            Logger3.logDebug(tag,
                    XorStringCodec._se_v1("").intern() + appsToReportA.size()
                            + XorStringCodec._se_v1("").intern()
                            + appsToReportB.size()
                            + XorStringCodec._se_v1("").intern());

            for (final PackageInfo2 appInfo : appsToReportA.values()) {
                if (appInfo != null && !PackageUtils2.isSystemType(appInfo.flags)) {
                    reportEvent(XorStringCodec._se_v1("").intern(), appInfo, reportSourceA.get(appInfo.label));
                }
            }

            for (final PackageInfo2 appInfo : appsToReportB.values()) {
                if (appInfo != null && !PackageUtils2.isSystemType(appInfo.flags)) {
                    reportEvent(XorStringCodec._se_v1("").intern(), appInfo, reportSourceB.get(appInfo.label));
                }
            }

            Logger3.logDebug(tag, "");

            FileStore.deleteFile(PathConfig.removedAppsPath);
            FileStore.deleteFile(PathConfig.addedAppsPath);

            DelayedTask.recordTimestamp(tag);

        } catch (final Throwable e) {
            try {
                Logger3.logWarnQuiet(tag,
                        XorStringCodec._se_v1("").intern() + e.getMessage());
            } catch (final Throwable e2) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + e2.getMessage());
            }
        }
    }

    public final void stopMonitoring() {
        Logger3.logDebug(XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern());
        unregisterCurrent();
    }

    public final void register() {
        final BroadcastReceiver existing = this.receiverRef.get();
        final String TAG = XorStringCodec._se_v1("").intern();
        if (existing != null) {
            Logger3.logDebug(TAG,
                    XorStringCodec._se_v1("").intern());
            return;
        }

        final PackageReceiver newReceiver = createReceiver();

        try {
            if (!this.receiverRef.compareAndSet(null, newReceiver)) {
                Logger3.logDebug(TAG,
                        XorStringCodec._se_v1("").intern());
                return;
            }

            final IntentFilter filter = createIntentFilter();
            boolean useExport = false;

            ReceiverUtils.registerReceiver(AppContext.getContext(), newReceiver, filter, useExport);

            Logger3.logDebug(TAG,
                    XorStringCodec._se_v1("").intern());

        } catch (final Throwable e) {
            Logger3.logErrorQuiet(TAG,
                    XorStringCodec._se_v1("").intern() + e.getMessage());
            this.receiverRef.set(null);
            try {
                unregisterSafely(newReceiver);
            } catch (final Throwable ignore) {
            }
        }
    }
}
