/*
 * Connects this package to the native JNAction class, mostly through reflection, and tracks
 * whether that side is ready. start and stop go through switchState, which either calls a native
 * method through invokeNoArg or passes the work to UpgradeHolder. applyState then latches
 * initialized and runs initNative or a locked sync. doSync sends the API key, server time and a
 * mode value to JNAction.i and records the time in lastVersion, so checkVersion repeats the sync
 * only when the server time changes. Every sync runs under lock, and each outcome is counted
 * through ErrorReporter.
 */
package cn.jiguang.commons.config;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.internal.JNAction;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeBridge {

    public static String tag = "";

    /**
     * Set when a native call reports success and never cleared in this class; until then
     * reportEvent drops reports, getInfo returns empty, checkVersion does nothing and doSync
     * refuses.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Server time last passed successfully to JNAction.i; Long.MIN_VALUE means no sync has
     * succeeded yet, and checkVersion counts that case separately.
     */
    private static final AtomicLong lastVersion = new AtomicLong(Long.MIN_VALUE);
    private static final Object lock = new Object();
    private static volatile boolean loaded = false;
    private static volatile Method cachedMethod = null;

    /**
     * Runs {@link #switchState} with {@code false}; {@link #start()} passes {@code true}.
     */
    public static void stop() {
        switchState(false);
    }

    /**
     * Forwards one report to the native side once initialized; errors are swallowed.
     */
    public static void reportEvent(String eventId, long timestamp, int ackCode, String payload) {
        try {
            // Reports made before initialization are dropped, not queued.
            if (initialized.get()) {
                Logger3.logDebug(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern() + ackCode + XorStringCodec._se_v1("").intern() + payload);
                JNAction.s(eventId, timestamp, ackCode, payload);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void logResult(boolean success, String operation, int successKey, int failureKey) {
        ErrorReporter.getInstance().reportCount(success ? successKey : failureKey);
        String statusMsg = operation + XorStringCodec._se_v1("").intern()
                + (success ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern());
        Logger3.logDebug(XorStringCodec._se_v1("").intern(), statusMsg);
    }

    /**
     * Counts the failure and returns the current initialized flag, so a caller whose call threw
     * still gets true if an earlier call had succeeded.
     */
    private static boolean logError(String operation, Throwable e) {
        ErrorReporter.getInstance().reportCount(3059);
        String errorMsg = operation + XorStringCodec._se_v1("").intern() + e.getMessage();
        Logger3.logErrorQuiet(XorStringCodec._se_v1("").intern(), errorMsg);
        return initialized.get();
    }

    /**
     * Works like invokeNoArg but passes param as the single String argument; returns true when the
     * native side is now, or already was, initialized.
     */
    static boolean callWithArg(String param, boolean enable) {
        String operation = XorStringCodec._se_v1("").intern();
        String methodName = XorStringCodec._se_v1("").intern();
        try {
            boolean success = invokeMethod(methodName, new Class[]{String.class}, new Object[]{param}, methodName);
            logResult(success, operation, 3053, 3054);
            return applyState(success, enable);
        } catch (Throwable e) {
            return logError(operation, e);
        }
    }

    /**
     * Looks the name up as a public static method of JNAction and invokes it with a null receiver.
     * A Boolean result is the outcome. Any other result, including the null a void method yields,
     * falls back to readNativeFlag. Each failure is logged and gives false.
     */
    private static boolean invokeMethod(String methodName, Class<?>[] paramTypes, Object[] args, String apiName) {
        String label = XorStringCodec._se_v1("").intern();
        try {
            Method m = JNAction.class.getMethod(methodName, paramTypes);
            Object result = m.invoke(null, args);
            if (result != null && result instanceof Boolean) {
                return (Boolean) result;
            } else {
                return readNativeFlag();
            }
        } catch (NoSuchMethodException e) {
            Logger3.logErrorQuiet(label, apiName + XorStringCodec._se_v1("").intern() + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            Logger3.logErrorQuiet(label, apiName + XorStringCodec._se_v1("").intern() + e.getMessage());
        } catch (Throwable e) {
            Logger3.logErrorQuiet(label, apiName + XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        return false;
    }

    static boolean invokeNoArg(boolean enable) {
        String operation = XorStringCodec._se_v1("").intern();
        String methodName = XorStringCodec._se_v1("").intern();
        try {
            boolean success = invokeMethod(methodName, new Class[]{}, new Object[]{}, methodName);
            logResult(success, operation, 3057, 3058);
            return applyState(success, enable);
        } catch (Throwable e) {
            return logError(operation, e);
        }
    }

    /**
     * A success latches initialized, and a failure keeps an earlier success. Once initialized,
     * enable picks initNative and otherwise a locked sync. The result is true even if those later
     * steps fail.
     */
    private static boolean applyState(boolean success, boolean enable) {
        if (success) {
            initialized.set(true);
        }
        if (!initialized.get()) {
            return false;
        }
        if (enable) {
            initNative();
        } else {
            syncNative();
        }
        return true;
    }

    public static void start() {
        switchState(true);
    }

    /**
     * When ConfigStore2 reports disabled, the native method is called here directly. Otherwise
     * UpgradeHolder receives the update file name and the same enable flag. Errors are counted and
     * logged, never rethrown.
     */
    private static void switchState(boolean enable) {
        String label = XorStringCodec._se_v1("").intern();
        ErrorReporter reporter = ErrorReporter.getInstance();
        try {
            reporter.reportCount(3052);
            boolean configEnabled = ConfigStore2.isEnabled();
            Logger3.logDebug(label, XorStringCodec._se_v1("").intern()
                    + (enable ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern())
                    + XorStringCodec._se_v1("").intern()
                    + (configEnabled ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern()));
            if (!configEnabled) {
                Logger3.logDebug(label, XorStringCodec._se_v1("").intern());
                invokeNoArg(enable);
                return;
            }
            Logger3.logDebug(label, XorStringCodec._se_v1("").intern());
            UpgradeHolder.instance.apply(CachePaths.updateFileName, enable);
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportCount(3063);
            Logger3.logErrorQuiet(label, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    public static void checkVersion() {
        ErrorReporter reporter = ErrorReporter.getInstance();
        if (!initialized.get()) {
            return;
        }
        // This first check runs without the lock so an unchanged time costs nothing. It is
        // repeated under the lock because another thread may have synced in the meantime.
        long serverTime = SessionConfig.getInstance().getServerTime();
        if (serverTime <= 0 || serverTime == lastVersion.get()) {
            return;
        }
        synchronized (lock) {
            serverTime = SessionConfig.getInstance().getServerTime();
            if (!initialized.get() || serverTime <= 0 || serverTime == lastVersion.get()) {
                return;
            }
            long previousVersion = lastVersion.get();
            // Counts which kind of change this is: first sync ever (MIN_VALUE), a previous time
            // that was zero or negative, or a previous positive time.
            reporter.reportCount(previousVersion == Long.MIN_VALUE ? 3110 : (previousVersion <= 0 ? 3111 : 3112));

            boolean ok = doSync();
            reporter.reportCount(ok ? 3113 : 3114);
        }
    }

    /**
     * Returns the native info string, or an empty string when not initialized or on failure.
     */
    public static String getInfo() {
        try {
            if (!initialized.get()) {
                return "";
            }
            return JNAction.v();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Fallback outcome, read from a public static boolean field of JNAction; a missing field or
     * any error gives false.
     */
    private static boolean readNativeFlag() {
        String label = XorStringCodec._se_v1("").intern();

        try {
            Field field = JNAction.class.getField(XorStringCodec._se_v1("").intern());
            return field.getBoolean(null);
        } catch (NoSuchFieldException e) {
            Logger3.logDebug(label, XorStringCodec._se_v1("").intern());
        } catch (Throwable e) {
            Logger3.logErrorQuiet(label, XorStringCodec._se_v1("").intern() + e.getMessage());
        }

        return false;
    }


    /**
     * Invokes a JNAction method taking (int, Object) with 0 and the application context; without a
     * context it only logs a warning.
     */
    private static void initNative() {
        Context ctx = AppContext.getContext();
        String label = XorStringCodec._se_v1("").intern();

        if (ctx == null) {
            Logger3.logWarnQuiet(label, XorStringCodec._se_v1("").intern());
            return;
        }

        try {
            Method m = JNAction.class.getMethod(XorStringCodec._se_v1("").intern(), int.class, Object.class);
            m.invoke(null, 0, ctx);

            Logger3.logDebug(label, XorStringCodec._se_v1("").intern());
        } catch (Throwable e) {
            Logger3.logErrorQuiet(label, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    private static boolean syncNative() {
        synchronized (lock) {
            return doSync();
        }
    }

    private static boolean doSync() {
        String label = XorStringCodec._se_v1("").intern();
        ErrorReporter reporter = ErrorReporter.getInstance();
        try {
            String configKey = SessionConfig.getInstance().getApiKey();
            // Computed before the initialized check, so FeatureRegistry is queried even when the
            // sync is then refused.
            int paramA = FeatureRegistry.getInstance().detectPrimaryClass() ? 2 : 1;

            if (!initialized.get()) {
                Logger3.logDebug(label, XorStringCodec._se_v1("").intern());
                reporter.reportCount(3061);
                return false;
            }

            long serverTime;
            boolean hasAppKey;
            try {
                serverTime = SessionConfig.getInstance().getServerTime();
                hasAppKey = PrefsStore.getInstance().contains(XorStringCodec._se_v1("").intern());
            } catch (Throwable bridgeErr) {
                reporter.reportCount(3122);
                reporter.reportCount(3062);
                Logger3.logErrorQuiet(label, XorStringCodec._se_v1("").intern() + bridgeErr.getMessage());
                return false;
            }

            // An unchanged server time counts as success without calling native code.
            if (serverTime == lastVersion.get()) {
                Logger3.logDebug(label, XorStringCodec._se_v1("").intern());
                return true;
            }

            int versionStatusEvent;
            // Unlike checkVersion, doSync still calls JNAction.i for a zero or negative time.
            // Example: time 0 and no stored key counts 3101; time 0 with the key counts 3102.
            if (serverTime > 0) {
                versionStatusEvent = 3103;
            } else {
                versionStatusEvent = !hasAppKey ? 3101 : 3102;
            }

            reporter.reportCount(versionStatusEvent);

            try {
                JNAction.i(configKey, serverTime, paramA);
            } catch (Throwable bridgeErr) {
                reporter.reportCount(3123);
                reporter.reportCount(3062);
                Logger3.logErrorQuiet(label, XorStringCodec._se_v1("").intern() + bridgeErr.getMessage());
                return false;
            }

            // lastVersion changes only after JNAction.i returns normally, so a failed call is
            // tried again on the next check.
            lastVersion.set(serverTime);

            reporter.reportCount(3060);
            return true;
        } catch (Throwable e) {
            reporter.reportCount(3062);
            Logger3.logErrorQuiet(label, XorStringCodec._se_v1("").intern() + e.getMessage());
            return false;
        }
    }
}
