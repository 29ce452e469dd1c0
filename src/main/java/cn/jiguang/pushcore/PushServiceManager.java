/*
 * Coordinates startup of a push service and routing of actions in an Android app, keeping all
 * state in static fields guarded by one lock. init checks the context, app key and permissions
 * once, then registers a broadcast receiver and starts sync. initPush starts and binds the service
 * component that ServiceRouter resolves, and serviceConnection passes the binder to DataShare once
 * connected. dispatchAction picks the process an action runs in and queues a BundleTask, which
 * either handles the action in place and forwards it locally after init, or calls initPush and
 * forwards it to the service with state extras and a sequence attached.
 */
package cn.jiguang.pushcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control2.ActionCenter;
import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control2.DeviceIdHelper;
import cn.jiguang.control2.ReportSender;
import cn.jiguang.anr.AnrMonitor;
import cn.jiguang.anr.RemoteConfig;
import cn.jiguang.android.IDataShare;
import cn.jiguang.task.Task;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppState;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.BundleUtils;
import cn.jiguang.util.ConfigLoader;
import cn.jiguang.util.DateUtils;
import cn.jiguang.util.StringDecoder;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.PrefsStore2;
import cn.jiguang.cache2.Setting;
import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.dispatch2.ActionDispatcher;
import cn.jiguang.appinfo2.AppInfo;
import cn.jiguang.appinfo2.BundleHelper;
import cn.jiguang.appinfo2.RemoteSwitch;
import cn.jiguang.appinfo2.SdkProbe;
import cn.jiguang.appinfo2.ServiceRouter;
import cn.jiguang.appinfo2.extra.ExtraInfo;
import cn.jiguang.control3.FileLogWriter;
import cn.jiguang.control3.Logger2;
import cn.jiguang.control3.ReportUploader;
import cn.jiguang.control3.SwitchManager;
import cn.jiguang.control.SdkManager;
import cn.jiguang.control.SessionController;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.device.ByteWriter;
import cn.jiguang.device.ErrorMessages;
import cn.jiguang.cache.CacheManager;
import cn.jiguang.cache.ContextHelper;
import cn.jiguang.cache.ReportManager;
import cn.jiguang.cache.TrafficManager;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.crash.CrashHandler;
import cn.jiguang.module.ModuleLoader;
import cn.jiguang.sync.SyncManager;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.service.DataShare;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.PushReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so there is one copy of this state per process, shared by the main and
 * service processes' own class loads.
 */
public class PushServiceManager {
    public static String receiverSuffix = "";
    public static String appKeyLog = "";
    public static String currentProcess = "";
    public static int sdkCode = 557;
    public static String pushVersion = "";
    /**
     * Null until initPush decides; false after the probe check finds no service component, true
     * after the start and bind attempts. Once it is non-null, initPush returns it without retrying
     * for the life of the process.
     */
    public static Boolean initialized;
    /**
     * Null until init passes the null-context check and the app-key check; -1 after a failed
     * permission check, 0 after success. A failing app-key check returns its own code without
     * storing anything, so the next init call runs the checks again.
     */
    public static Integer initResult;
    /**
     * Set to true by checkTimeLimit only when the stored log-limit mode is 1 and its expiry has
     * not passed; nothing in this class resets it.
     */
    public static boolean timeCheckPassed;
    /**
     * Turned on by markSendState and off by onServiceDisconnected.
     */
    public static boolean sendState;
    /**
     * Set before any of startCore's work, so a second call, including one made during that work,
     * returns at once.
     */
    private static boolean coreStarted;
    /**
     * Captured once when the class loads.
     */
    public static final Date startTime = DateUtils.currentDate();
    public static final String emptyBytes = StringDecoder.decode(new byte[0]);
    // Actions that are handled even when the state flag is off
    public static List<String> actionWhitelist = new ArrayList();
    /**
     * Shared monitor for init and initPush, so the check-then-store of initResult and initialized
     * happens once even when tasks race.
     */
    private static final Object lock;
    /**
     * One connection object is used for bindService and for unbindService, so unbinding must pass
     * this same instance.
     */
    private static ServiceConnection serviceConnection;


    /**
     * Returns the cached initResult if there is one, 1000 for a null context, the app-key or
     * permission code on failure, and 0 on success. On success the receiver is registered and
     * SyncManager is started in this order.
     */
    public static int init(Context context) {
        String str1 = XorStringCodec._se_v1("").intern();
        String str2 = XorStringCodec._se_v1("").intern();
        synchronized (lock) {
            if (initResult != null) {
                return initResult;
            } else if (context == null) {
                Logger2.fileError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return 1000;
            } else {
                // Runs before anything logs, so the log-limit flags it sets are already in force
                // for the messages below.
                checkTimeLimit(context);
                // Only the main process marks the send state here; other processes reach
                // markSendState through onServiceConnected.
                if (AppUtils.isMainProcess(context)) {
                    markSendState();
                }
                Logger2.fileInfoWithPrefix(
                        XorStringCodec._se_v1("").intern(),
                        new StringBuilder(str2)
                                .append(currentProcess)
                                .append(str1)
                                .toString()
                );
                JConstants.getAppContext(context);
                Context appContext = context.getApplicationContext();
                ServiceInfo2.startService(appContext);
                // Nonzero returns leave initResult null, so this check runs again on the next
                // call.
                int appKeyResult = AppInfo.checkAppKey(appContext);
                if (appKeyResult != 0) {
                    return appKeyResult;
                }
                int permissionResult = AppInfo.checkPermissions(appContext);
                if (permissionResult != 0) {
                    // Storing -1 makes later calls return -1 instead of the permission code;
                    // BundleTask treats -1 as neither success nor a reportable error and drops the
                    // action.
                    initResult = -1;
                    return permissionResult;
                }
                SdkProbe.getInstance();
                registerReceiver(appContext);
                // Stored before SyncManager starts, so any init call made during start returns 0
                // right away.
                initResult = 0;
                SyncManager.getInstance().start(appContext);
                return initResult;
            }
        }
    }

    /**
     * Chooses where an action runs. With no resolved service name, only the main package process
     * goes on and handles it in place; other processes drop it. With a service name, the main
     * process queues a task that forwards it to the service, the service's own process handles it
     * in place, and any other process drops it. For example, a call from the main process with a
     * resolved service queues BundleTask with isSync false.
     */
    public static void dispatchAction(Context context, String action, Bundle bundle) {
        String str3 = XorStringCodec._se_v1("").intern();
        String str4 = XorStringCodec._se_v1("").intern();
        String str5 = XorStringCodec._se_v1("").intern();
        String str6 = XorStringCodec._se_v1("").intern();
        try {
            // Every later check uses the application context, so a caller passing an Activity gets
            // the same routing.
            Context appContext = AppContext.getAppContext(context);
            String serviceProcess = ServiceRouter.resolveServiceName(appContext);
            Logger2.debug(str3,
                    new StringBuilder(str6)
                            .append(serviceProcess)
                            .toString());

            // When either SdkProbe check holds but no service component resolves, the action is
            // dropped with a warning naming JCommonService.
            if ((SdkProbe.getInstance().getProbeOne() || SdkProbe.getInstance().getProbeTwo())
                    && TextUtils.isEmpty(serviceProcess)) {
                Logger2.warn(
                        str3,
                        new StringBuilder(str5)
                                .append(JCommonService.class.getCanonicalName())
                                .append(XorStringCodec._se_v1("").intern())
                                .toString()
                );
            } else {
                String currentProcess = AppUtils.getProcessName(appContext);
                Logger2.debug(
                        str3,
                        new StringBuilder(str4).append(currentProcess).toString()
                );
                // Without a service component all work stays in the main package process.
                if (TextUtils.isEmpty(serviceProcess)) {
                    if (!appContext.getPackageName().equals(currentProcess)) {
                        return;
                    }
                } else {

                    String processName = ServiceRouter.getProcessName(appContext);
                    Logger2.debug(
                            str3,
                            new StringBuilder(str4)
                                    .append(currentProcess)
                                    .append(XorStringCodec._se_v1("").intern())
                                    .append(processName)
                                    .toString()
                    );
                    // The first test always holds on this branch; the main process hands the
                    // action to the service path instead of handling it.
                    if (!TextUtils.isEmpty(serviceProcess) && appContext.getPackageName().equals(currentProcess)) {
                        TaskExecutor.submit(XorStringCodec._se_v1("").intern(), new BundleTask(appContext, false, action, bundle));
                        return;
                    }
                    // Only the process whose name ServiceRouter reports may handle the action in
                    // place; an unknown or empty process name drops it.
                    if (TextUtils.isEmpty(currentProcess) || !currentProcess.equals(processName)) {
                        return;
                    }
                }
                // Reached by the main process when no service exists, or by the service process
                // itself.
                dispatchToService(appContext, action, bundle);
            }
        } catch (Throwable ex) {
            // Every failure in routing is logged with its message and swallowed, so callers never
            // see an exception.
            Logger2.notice(
                    str3,
                    new StringBuilder(XorStringCodec._se_v1("").intern())
                            .append(ex.getMessage())
                            .toString()
            );
        }
    }

    /**
     * Passes flag2 as false, so only the flag and the long are put in the bundle and the delay and
     * retry values are ignored.
     */
    public static void scheduleWakeup(Context context, boolean flag, long l) {
        scheduleWakeupWithLimits(context, flag, l, 0L, 0, false);
    }

    /**
     * Builds the wakeup bundle and sends it through dispatchAction under a fixed action. When
     * flag2 is set, l2 and i are checked against the ConnectionController limits first.
     */
    public static void scheduleWakeupWithLimits(Context context, boolean flag, long l, long l2, int i, boolean flag2) {
        String str = XorStringCodec._se_v1("").intern();
        String str2 = XorStringCodec._se_v1("").intern();
        String str3 = XorStringCodec._se_v1("").intern();
        String str4 = XorStringCodec._se_v1("").intern();

        Bundle bundle;
        try {
            bundle = new Bundle();
            bundle.putBoolean(XorStringCodec._se_v1("").intern(), flag);
            bundle.putLong(XorStringCodec._se_v1("").intern(), l);
            if (flag2) {
                long defaultDelay = ConnectionController.defaultDelayMillis;
                String separator = XorStringCodec._se_v1("").intern();
                // Clamp the delay and retry count to the configured limits
                if (l2 > defaultDelay || l2 < 3000L) {
                    Logger2.debug(
                            str,
                            new StringBuilder(str3)
                                    .append(l2)
                                    .append(separator)
                                    .append(ConnectionController.defaultDelayMillis)
                                    .toString()
                    );
                    l2 = ConnectionController.defaultDelayMillis;
                }
                int retryStep = ConnectionController.retryStep;
                // Same rule for the count: i = 0 or any i above retryStep becomes retryStep, while
                // 1 through retryStep are kept.
                if (i > retryStep || i < 1) {
                    Logger2.debug(
                            str,
                            new StringBuilder(str2)
                                    .append(i)
                                    .append(separator)
                                    .append(ConnectionController.retryStep)
                                    .toString()
                    );
                    i = ConnectionController.retryStep;
                }
                // These keys are present only when flag2 is true, so a receiver can tell the two
                // forms apart by whether the keys exist.
                bundle.putInt(XorStringCodec._se_v1("").intern(), i);
                bundle.putLong(XorStringCodec._se_v1("").intern(), l2);
            }

            Logger2.fileDebug(str, new StringBuilder(str4).append(bundle).toString());
            // Goes through the same process routing as any other action.
            dispatchAction(context, XorStringCodec._se_v1("").intern(), bundle);
        } catch (Throwable ex) {
            // Failures are logged and swallowed.
            Logger2.fileWarn(
                    str,
                    new StringBuilder(XorStringCodec._se_v1("").intern())
                            .append(ex)
                            .toString()
            );
        }
    }

    /**
     * True if initPush succeeded; otherwise true only if init stored 0. For example, initialized
     * false with initResult 0 still returns true, and both null returns false.
     */
    public static boolean isReady() {
        if (initialized == null || !initialized) {
            return initResult != null && initResult == 0;
        } else return true;
    }

    /**
     * Starts and binds the service component once per process and caches the outcome. It returns
     * false for a null context without caching, so a later call with a context can still succeed.
     */
    public static boolean initPush(Context context, Bundle bundle) {
        String str = XorStringCodec._se_v1("").intern();
        String str2 = XorStringCodec._se_v1("").intern();
        String str3 = XorStringCodec._se_v1("").intern();

        synchronized (lock) {
            // A cached false is returned as well, so a failed probe check is never retried in this
            // process.
            if (initialized != null) {
                return initialized;
            } else {
                // Writes straight to the platform log, before any file logging is set up.
                Log.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

                if (context == null) {
                    Logger2.fileError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return false;
                } else {
                    // Settles the log-limit flags before the file log call below.
                    checkTimeLimit(context);
                    JConstants.getAppContext(context);

                    Logger2.fileInfoWithPrefix(
                            XorStringCodec._se_v1("").intern(),
                            new StringBuilder(str3)
                                    .append(currentProcess)
                                    .append(str2)
                                    .append(appKeyLog)
                                    .toString()
                    );

                    Context appContext = context.getApplicationContext();
                    ServiceInfo2.startService(appContext);

                    SdkProbe.getInstance();

                    String serviceName = ServiceRouter.resolveServiceName(appContext);
                    // Same probe rule as dispatchAction: the probes demand a declared service, and
                    // without one initialization stops and false is cached.
                    if ((SdkProbe.getInstance().getProbeOne()
                            || SdkProbe.getInstance().getProbeTwo())
                            && TextUtils.isEmpty(serviceName)) {
                        initialized = false;
                        Logger2.warn(
                                XorStringCodec._se_v1("").intern(),
                                new StringBuilder(str)
                                        .append(JCommonService.class.getCanonicalName())
                                        .append(XorStringCodec._se_v1("").intern())
                                        .toString()
                        );
                        return false;
                    } else {
                        // A failure to install the crash handler must not stop the service from
                        // starting, so it is ignored.
                        try {
                            CrashHandler.getInstance().install();
                        } catch (Throwable ignored) {
                        }

                        AnrMonitor.start2(appContext);
                        // The service is started before it is bound, so it stays started on its
                        // own apart from the binding; both get the same bundle as extras.
                        startPushService(appContext, bundle);
                        bindPushService(appContext, bundle);
                        // Set to true even if the start or the bind failed, because both helpers
                        // swallow their errors.
                        initialized = true;
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Runs the one-time core setup: SDK init, optional module load, ANR and remote-config
     * monitors, crash handling, then the upload and report checks.
     */
    public static void startCore(Context context) {
        if (coreStarted) {
            return;
        }

        coreStarted = true;
        SdkManager.init(context);

        // The module load is attempted only when isClassAvailable reports true; a failed load is
        // logged and setup goes on.
        if (isClassAvailable()) {
            try {
                ModuleLoader.getInstance().load(
                        AppContext.getAppContext(),
                        1,
                        "",
                        ExtraInfo.get()
                );
            } catch (Throwable ex) {
                Logger2.notice(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            }
        }

        AnrMonitor.start2(context);
        RemoteConfig.start(context);
        CrashHandler.getInstance().enable(context);

        // The cast unboxes the stored option, and the cache upload is scheduled only when it is
        // false.
        if (!(Boolean) PrefsStore.get(context, Setting.boolOption22())) {
            ReportUploader.scheduleCacheUpload(context);
        }

        // AppState is set up before the traffic, cache and report checks that follow.
        AppState.init(context);
        TrafficManager.getInstance().checkDailyUpload();
        CacheManager.getInstance().uploadPersistedRequests();
        ReportManager.getInstance().reportIfDue();
    }

    /**
     * Queues the action with isSync true, so BundleTask handles it in this process and then
     * forwards it locally after init.
     */
    public static void dispatchToService(Context context, String action, Bundle bundle) {
        BundleTask task = new BundleTask(context, true, action, bundle);
        TaskExecutor.submit(XorStringCodec._se_v1("").intern(), task);
    }

    public static boolean isClassAvailable() {
        try {
            Class.forName(XorStringCodec._se_v1("").intern());
            return true;
        } catch (Throwable ex) {
            return true;
        }
    }

    /**
     * Unbinds the shared connection, then stops the resolved service with an explicit intent. Any
     * exception, including one from unbinding a connection not currently bound, is caught and
     * logged, and in that case stopService is not reached.
     */
    public static void stopPushService(Context context) {
        String str = XorStringCodec._se_v1("").intern();

        try {
            Logger2.fileInfo(str, XorStringCodec._se_v1("").intern());
            context.unbindService(serviceConnection);

            String resolvedServiceName = ServiceRouter.resolveServiceName(context);
            // With no service component there is nothing to stop beyond the unbind.
            if (TextUtils.isEmpty(resolvedServiceName)) {
                Logger2.fileInfo(str, XorStringCodec._se_v1("").intern());
                return;
            }

            Intent intent = new Intent(XorStringCodec._se_v1("").intern());
            // The class name and package make the intent explicit to this app's own service.
            intent.setClassName(context, resolvedServiceName);
            intent.setPackage(context.getPackageName());
            context.stopService(intent);

            Logger2.fileInfo(str, XorStringCodec._se_v1("").intern());
        } catch (Throwable ex) {
            Logger2.notice(
                    str,
                    new StringBuilder(XorStringCodec._se_v1("").intern())
                            .append(ex.getMessage())
                            .toString()
            );
        }
    }

    /**
     * Starts the resolved service by class name and copies any bundle into the intent as extras. A
     * missing class or a refused startService is swallowed silently, with no log.
     */
    private static void startPushService(Context context, Bundle bundle) {
        String resolvedServiceName = ServiceRouter.resolveServiceName(context);
        String str = XorStringCodec._se_v1("").intern();
        if (TextUtils.isEmpty(resolvedServiceName)) {
            Logger2.fileInfo(str, XorStringCodec._se_v1("").intern());
            return;
        }

        try {
            Intent intent = new Intent(context.getApplicationContext(), Class.forName(resolvedServiceName));
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            context.startService(intent);
            Logger2.debug(str, XorStringCodec._se_v1("").intern());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Turns the flag on and sends the current state through AnalyticsHelper; it is called from
     * init in the main process and after the service connects.
     */
    private static void markSendState() {
        sendState = true;
        AnalyticsHelper.getInstance().sendCurrentState();
    }

    /**
     * Applies two stored log settings that share one expiry time. Log-limit mode 1 before expiry
     * sets timeCheckPassed; after expiry, or in any other mode, the log directory is deleted in
     * the background and an expired mode is reset to 0. Print-all mode 1 switches
     * JConstants.CMD_TO_PRINT_ALL_LOG on before expiry and off, with a reset, after it. For
     * example, with expiry 1000 and now 1500 both flags are reset and the logs are deleted.
     */
    public static void checkTimeLimit(Context context) {
        String str2 = XorStringCodec._se_v1("").intern();

        if (context == null) {
            return;
        }

        String str7 = XorStringCodec._se_v1("").intern();
        String str = XorStringCodec._se_v1("").intern();
        Logger2.debug(str, str7);

        Integer timeMode;
        try {
            // Read in its own try, so a failing preference read returns before any log directory
            // is deleted.
            timeMode = PrefsStore.get(context, Setting.logLimitFlag());
        } catch (Throwable ignored) {
            return;
        }

        String str4 = XorStringCodec._se_v1("").intern();
        String str5 = XorStringCodec._se_v1("").intern();
        String str6 = XorStringCodec._se_v1("").intern();

        try {
            // A null value fails on unboxing here and is swallowed by the outer catch, which also
            // skips the print-all check below.
            if (timeMode == 1) {
                Logger2.error(
                        str,
                        new StringBuilder(str2)
                                .append(System.currentTimeMillis())
                                .append(XorStringCodec._se_v1("").intern())
                                .append(PrefsStore.get(context, Setting.logLimitExpiry()))
                                .toString()
                );

                // The expiry is inclusive: now equal to the stored time still passes.
                if (System.currentTimeMillis() <= (Long) PrefsStore.get(context, Setting.logLimitExpiry())) {
                    Logger2.debug(str, str5);
                    timeCheckPassed = true;
                } else {
                    // Resets the flag and stores 2 through PrefsStore2 before deleting the log
                    // directory, so later runs take the other-mode path.
                    PrefsStore.put(context, new Setting[]{Setting.logLimitFlag().setValue(0)});
                    PrefsStore2.setIntSetting(context, 2);
                    Logger2.debug(str, str4);
                    Task task = new Task() {
                        @Override
                        public void run() {
                            FileLogWriter.deleteLogDir();
                        }
                    };

                    TaskExecutor.submit(str6, task);
                }
            } else {
                // Any mode other than 1 also deletes the log directory, on every call.
                Logger2.debug(str,
                        XorStringCodec._se_v1("").intern());
                Task task = new Task() {
                    @Override
                    public void run() {
                        FileLogWriter.deleteLogDir();
                    }
                };

                TaskExecutor.submit(str6, task);
            }

            // Checked even when the log-limit branch above deleted logs; it reads the same expiry
            // value.
            Integer debugLogMode = PrefsStore.get(context, Setting.printAllLogFlag());
            if (debugLogMode == 1) {
                Long expireTime = PrefsStore.get(context, Setting.logLimitExpiry());
                // Unlike the check above, an expiry equal to now counts as still valid here only
                // through the else branch, which turns full logging on.
                if (System.currentTimeMillis() > expireTime) {
                    PrefsStore.put(context, new Setting[]{Setting.printAllLogFlag().setValue(0)});
                    PrefsStore2.setIntSetting(context, 2);
                    JConstants.CMD_TO_PRINT_ALL_LOG = false;
                    Logger2.debug(str, str4);
                } else {
                    Logger2.debug(str, str5);
                    JConstants.CMD_TO_PRINT_ALL_LOG = true;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sends the JSON string in the bundle as a protocol message: it stores the JSON in
     * preferences, writes it into a ByteWriter that starts with 8192 bytes, and sends it under the
     * key with the fixed values 41 and 1 and a 10000 timeout.
     */
    private static void reportBundle(Context context, Bundle bundle) {
        String str2 = XorStringCodec._se_v1("").intern();
        String str = XorStringCodec._se_v1("").intern();

        Logger2.debug(
                str,
                new StringBuilder(str2).append(bundle).toString()
        );

        // The seed is requested before the bundle is checked, so it is fetched even when the
        // method returns early for missing JSON.
        long seed = SessionManager.nextSeed(context);

        String key = bundle.getString(XorStringCodec._se_v1("").intern());
        // A missing or empty key falls back to a fixed value instead of stopping the send.
        if (TextUtils.isEmpty(key)) {
            key = XorStringCodec._se_v1("").intern();
        }

        String json = bundle.getString(XorStringCodec._se_v1("").intern());
        // Empty or missing JSON logs an error and sends nothing.
        if (TextUtils.isEmpty(json)) {
            Logger2.fileError(str, "");
            return;
        }

        Logger2.fileDebug(
                str,
                new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(json)
                        .toString()
        );

        // The content is saved before the send, so it stays stored whether or not the send
        // succeeds.
        PrefsStore.put(context, new Setting[]{Setting.reportContent().setValue(json)});
        ByteWriter writer = new ByteWriter(8192);
        writer.writeString(json);

        byte[] data = writer.toByteArray();
        ReportSender.getInstance().sendProtocolWithTimeout(
                context,
                seed,
                41,
                1,
                data,
                key,
                10000L
        );
    }

    /**
     * Registers a new PushReceiver under a permission built from the package name plus
     * receiverSuffix; errors are logged and swallowed.
     */
    private static void registerReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            PushReceiver receiver = new PushReceiver();

            // The action is added only below API level 28; on 28 and later the filter is
            // registered with no actions.
            if (Build.VERSION.SDK_INT < 28) {
                filter.addAction(XorStringCodec._se_v1("").intern());
            }

            ConfigLoader.registerReceiver(
                    context,
                    receiver,
                    filter,
                    context.getPackageName() + receiverSuffix,
                    null,
                    false
            );
        } catch (Throwable ex) {
            String str = XorStringCodec._se_v1("").intern();
            String message = new StringBuilder(str)
                    .append(ex)
                    .toString();
            Logger2.error(
                    XorStringCodec._se_v1("").intern(),
                    message
            );
        }
    }

    /**
     * Binds the resolved service with the shared connection and records the binding in DataShare.
     * It does nothing if no component resolves or a binding is already recorded.
     */
    private static void bindPushService(Context context, Bundle bundle) {
        String str2;

        String resolvedServiceName = ServiceRouter.resolveServiceName(context);
        String str = XorStringCodec._se_v1("").intern();

        if (TextUtils.isEmpty(resolvedServiceName)) {
            Logger2.fileInfo(
                    str,
                    XorStringCodec._se_v1("").intern()
            );
            return;
        }

        // Keeps repeated initPush attempts from binding twice.
        if (DataShare.isBinding()) {
            Logger2.debug(
                    str,
                    XorStringCodec._se_v1("").intern()
            );
            return;
        }

        try {
            Intent intent = new Intent();
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            intent.setClass(context, Class.forName(resolvedServiceName));

            // Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the service if it is not
            // running.
            boolean binded = context.bindService(intent, serviceConnection, 1);

            if (binded) {
                Logger2.verbose(str, XorStringCodec._se_v1("").intern());
                // Only a successful bind is recorded; a refused bind leaves later calls free to
                // try again.
                DataShare.setBinding();
            } else {
                Logger2.verbose(str, XorStringCodec._se_v1("").intern());
            }
        } catch (SecurityException e) {
            str2 = XorStringCodec._se_v1("").intern();
            Logger2.fileWarn(str, str2);
        } catch (Throwable ex) {
            str2 = new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(ex)
                    .toString();
            Logger2.fileWarn(str, str2);
        }

    }

    static {
        // Actions listed here still run when AppState does not report the foreground.
        actionWhitelist.add(XorStringCodec._se_v1("").intern());
        actionWhitelist.add(XorStringCodec._se_v1("").intern());
        actionWhitelist.add(XorStringCodec._se_v1("").intern());
        actionWhitelist.add(XorStringCodec._se_v1("").intern());
        actionWhitelist.add(XorStringCodec._se_v1("").intern());
        // Assigned here in the static block, which runs before any static method, so init and
        // initPush always find a lock.
        lock = new Object();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                String str = XorStringCodec._se_v1("").intern();
                String str2 = XorStringCodec._se_v1("").intern();

                String message = new StringBuilder(str2)
                        .append(componentName)
                        .toString();
                String tag = XorStringCodec._se_v1("").intern();
                Logger2.debug(tag, message);

                try {
                    SessionController.postBackground(new Task(new StringBuilder(str).append(componentName).toString()) {
                        @Override
                        public void run() {
                            String logTag = XorStringCodec._se_v1("").intern();

                            try {
                                Logger2.fileInfo(logTag, XorStringCodec._se_v1("").intern());
                                // Wraps the binder as an IDataShare proxy and pairs it with the
                                // service process name before the send state is marked.
                                DataShare.init(
                                        IDataShare.Stub.asInterface(binder),
                                        ServiceRouter.getProcessName(AppContext.getAppContext(null))
                                );

                                markSendState();
                            } catch (Throwable ex) {
                                String logStr = XorStringCodec._se_v1("").intern();
                                String message = new StringBuilder(logStr).append(ex).toString();
                                Logger2.error(logTag, message);
                            }

                        }
                    });
                } catch (Throwable ex) {
                    Logger2.error(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(ex).toString());
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                String str = XorStringCodec._se_v1("").intern();

                String message = new StringBuilder(str).append(componentName).toString();
                String str2 = XorStringCodec._se_v1("").intern();
                Logger2.debug(str2, message);

                PushServiceManager.sendState = false;
            }
        };
    }

    /**
     * Carries one action to a background thread, where run applies the bundle's state flags,
     * checks the foreground gate and then handles or forwards the action.
     */
    static class BundleTask extends Task {
        Context context;
        /**
         * True for in-place handling followed by a local dispatch after init; false for forwarding
         * to the service after initPush.
         */
        boolean isSync;
        String action;
        Bundle extras;

        BundleTask(Context context, boolean flag, String action, Bundle bundle) {
            this.context = context;
            this.isSync = flag;
            this.action = action;
            // The task keeps what BundleUtils.copyBundle returns instead of the caller's bundle.
            this.extras = BundleUtils.copyBundle(bundle);
            name = XorStringCodec._se_v1("").intern();
        }

        /**
         * Reads up to three optional settings from an incoming bundle and stores each only when
         * its key is present. When the first key exists, the second flag defaults to true if it is
         * absent.
         */
        private void applyConfig(Bundle bundle) {
            if (bundle == null) {
                return;
            }

            String stateKey = XorStringCodec._se_v1("").intern();
            boolean hasStateKey = bundle.containsKey(stateKey);
            String str = XorStringCodec._se_v1("").intern();
            if (hasStateKey) {
                boolean backgroundFlag = bundle.getBoolean(stateKey, true);
                boolean foregroundFlag = bundle.getBoolean(XorStringCodec._se_v1("").intern(), true);
                Logger2.debug(str, new StringBuilder(XorStringCodec._se_v1("").intern()).append(backgroundFlag).append(XorStringCodec._se_v1("").intern()).append(foregroundFlag).toString());
                AppState.updateStates(backgroundFlag, foregroundFlag);
                // The service flag follows the first value, the same one passed to updateStates as
                // its first argument.
                ServiceInfo2.setFlag(backgroundFlag);
            }

            String callInitKey = XorStringCodec._se_v1("").intern();
            if (bundle.containsKey(callInitKey)) {
                boolean flag = bundle.getBoolean(callInitKey);
                Logger2.debug(str, new StringBuilder(XorStringCodec._se_v1("").intern()).append(flag).toString());
                JConstants.isCallInit.set(flag);
            }

            String activeKey = XorStringCodec._se_v1("").intern();
            if (bundle.containsKey(activeKey)) {
                boolean flag = bundle.getBoolean(activeKey);
                Logger2.debug(str, new StringBuilder(XorStringCodec._se_v1("").intern()).append(flag).toString());
                SessionController.active.set(flag);
            }
        }

        /**
         * Writes the four state flags into the bundle, creating one when it is null, so the
         * service can rebuild this process's state through applyConfig.
         */
        private Bundle addStateExtras(Bundle bundle) {
            if (bundle == null) {
                bundle = new Bundle();
            }

            bundle.putBoolean(XorStringCodec._se_v1("").intern(), AppState.isForeground());
            bundle.putBoolean(XorStringCodec._se_v1("").intern(), AppState.isInBackground());
            boolean callInitFlag = JConstants.isCallInit.get();
            bundle.putBoolean(XorStringCodec._se_v1("").intern(), callInitFlag);
            boolean syncFlag = SessionController.active.get();
            bundle.putBoolean(XorStringCodec._se_v1("").intern(), syncFlag);

            String str = XorStringCodec._se_v1("").intern();
            String message = new StringBuilder(str)
                    .append(AppState.isInBackground())
                    .append(XorStringCodec._se_v1("").intern())
                    .append(AppState.isForeground())
                    .append(XorStringCodec._se_v1("").intern()).append(JConstants.isCallInit.get())
                    .append(XorStringCodec._se_v1("").intern()).append(SessionController.active.get())
                    .toString();

            Logger2.debug(XorStringCodec._se_v1("").intern(), message);

            return bundle;
        }


        @Override
        public void run() {
            String str = XorStringCodec._se_v1("").intern();
            String str2 = XorStringCodec._se_v1("").intern();
            String str3 = XorStringCodec._se_v1("").intern();
            String str4 = XorStringCodec._se_v1("").intern();

            try {
                // Runs before the gate below, so any state carried in the bundle is stored before
                // AppState is read.
                applyConfig(this.extras);

                // Outside the foreground, actions not in the whitelist are dropped before any
                // handling, in-place or forwarded.
                if (!AppState.isForeground() && !PushServiceManager.actionWhitelist.contains(action)) {
                    Logger2.error(str2, XorStringCodec._se_v1("").intern());
                    return;
                }

                String extrasLabel = XorStringCodec._se_v1("").intern();
                String timestampLabel = XorStringCodec._se_v1("").intern();

                if (this.isSync) {

                    Logger2.debug(str2,
                            new StringBuilder(str4).
                                    append(action)
                                    .append(timestampLabel)
                                    .append(BundleHelper.getTimestamp(this.extras))
                                    .append(extrasLabel)
                                    .append(this.extras).toString());
                    // Makes the context available to ContextHelper callers before any
                    // action-specific work.
                    ContextHelper.setContext(context);

                    if (action.equals(str) || action.equals(XorStringCodec._se_v1("").intern())) {
                        ServiceInfo2.setFlag(AppState.isForeground());
                        ServiceInfo2.initialize(context);
                    }

                    // Handles the app-key action: it reports event 2001, marks the action as
                    // received, and requires a key in the extras. An empty key reports 10003 and a
                    // key differing from the stored one reports 10002, and both stop before init
                    // runs. A valid key is stored in JConstants.APP_KEY and the service is
                    // initialized.
                    if (action.equals(XorStringCodec._se_v1("").intern())) {
                        ActionCenter.getInstance().onEvent(context, 2001, 1, "");
                        PrefsStore.put(context, new Setting[]{Setting.actionReceived().setValue(true)});
                        String extraKey = this.extras.getString(XorStringCodec._se_v1("").intern());
                        if (TextUtils.isEmpty(extraKey)) {
                            ActionCenter.getInstance().onEvent(context, 0, 10003, ErrorMessages.getMessage(10003));
                            return;
                        }

                        String savedKey = AppInfo.loadAppKey(context);
                        if (!TextUtils.isEmpty(savedKey) && !savedKey.equals(extraKey)) {
                            ActionCenter.getInstance().onEvent(context, 0, 10002, ErrorMessages.getMessage(10002));
                            return;
                        }

                        AppUtils.cancelNotification(context);
                        JConstants.APP_KEY = extraKey;
                        ServiceInfo2.setFlag(AppState.isForeground());
                        ServiceInfo2.initialize(context);

                        // The action is rewritten for the dispatch at the end: when the device-id
                        // check passes it becomes a different fixed action; otherwise it becomes
                        // the value read into str at the top, after any non-empty identifier is
                        // reported.
                        if (DeviceIdHelper.checkDeviceId(context)) {
                            str = XorStringCodec._se_v1("").intern();
                        } else {
                            String id = AnalyticsHelper.getDeviceIdentifier(context);
                            if (!TextUtils.isEmpty(id)) {
                                ActionCenter.getInstance().onEvent(context, 2001, 0, id);
                            }

                        }
                        action = str;
                    } else if (action.equals(XorStringCodec._se_v1("").intern())) {
                        ActionCenter.getInstance().onEvent(context, 2000, 0, XorStringCodec._se_v1("").intern());
                    } else if (action.equals(XorStringCodec._se_v1("").intern())) {
                        RemoteSwitch.requestSwitch(context);
                    } else if (TextUtils.equals(action, XorStringCodec._se_v1("").intern())) {
                        Bundle foregroundBundle = this.extras;
                        if (foregroundBundle != null) {
                            boolean foreground = foregroundBundle.getBoolean(XorStringCodec._se_v1("").intern());
                            AppState.setFlagD(context, foreground);
                        }
                    } else if (TextUtils.equals(action, XorStringCodec._se_v1("").intern())) {
                        Bundle backgroundBundle = this.extras;
                        if (backgroundBundle != null) {
                            boolean background = backgroundBundle.getBoolean(XorStringCodec._se_v1("").intern());
                            AppState.setFlagF(context, background);
                        }
                    } else if (TextUtils.equals(action, XorStringCodec._se_v1("").intern())) {
                        Bundle syncBundle = this.extras;
                        if (syncBundle != null) {
                            boolean sync = syncBundle.getBoolean(XorStringCodec._se_v1("").intern());
                            AppState.setFlagE(context, sync);
                        }
                    } else if (action.equals(XorStringCodec._se_v1("").intern())) {
                        ServiceInfo2.sendBundle(this.extras);
                    } else if (action.equals(XorStringCodec._se_v1("").intern())) {
                        ActionDispatcher.dispatchAction(context, XorStringCodec._se_v1("").intern(), this.extras);
                    } else if (action.equals(XorStringCodec._se_v1("").intern())) {
                        PushServiceManager.reportBundle(context, this.extras);
                    } else if (TextUtils.equals(action, XorStringCodec._se_v1("").intern())) {
                        Bundle deviceBundle = this.extras;
                        if (deviceBundle != null) {
                            SwitchManager.applyBundle(context, deviceBundle);
                        }
                    }

                    // Runs for every in-place action that reached here. 0 dispatches locally, a
                    // positive code reports event 2002 with its message, and the cached -1 from a
                    // failed permission check ends the task silently.
                    int initResult = PushServiceManager.init(context);
                    if (initResult == 0) {
                        ServiceRouter.getInstance().dispatchLocal(context, action, this.extras);
                    } else if (initResult > 0) {
                        ActionCenter.getInstance().onEvent(
                                context,
                                2002,
                                initResult,
                                ErrorMessages.getMessage(initResult)
                        );
                    }

                    // In-place tasks stop here and never reach initPush.
                    return;
                }

                // When initPush returns false the action is dropped without a log.
                if (PushServiceManager.initPush(context, this.extras)) {
                    // State extras go in before the sequence is attached, and the bundle is logged
                    // only after both, so the log shows exactly what is forwarded.
                    this.extras = addStateExtras(this.extras);
                    this.extras = BundleHelper.SequenceGenerator.getInstance(context).attachSequence(this.extras);
                    Logger2.debug(str2, new StringBuilder(str3).append(action).append(timestampLabel).append(BundleHelper.getTimestamp(this.extras)).append(extrasLabel).append(this.extras).toString());
                    ServiceRouter.getInstance().dispatchToService(context, action, this.extras);
                }

            } catch (Throwable ex) {
                // Any failure is logged with the action, its extras and the message, and never
                // rethrown to the executor.
                Logger2.error(str2, new StringBuilder(XorStringCodec._se_v1("").intern()).append(action).append(XorStringCodec._se_v1("").intern()).append(this.extras).toString());
                Logger2.error(str2, new StringBuilder(XorStringCodec._se_v1("").intern()).append(ex.getMessage()).toString());
            }

        }
    }

}
