/*
 * Decides whether an action, identified by an integer code, may run now. It checks the action
 * against its per-code settings from ConfigCache through a chain of gates: a global push switch,
 * ReportRules enablement, a cool-down since a stored last time, a service flag, a minimum gap
 * between passes and a cap on the number of passes. tryAcquire runs the whole chain and reports
 * each outcome code to ErrorReporter, while checkAll runs a caller-chosen subset without
 * reporting. Per-code mutable state lives in ExpiringValue entries in a concurrent map, created on
 * demand. The boolean checks turn any thrown error into a denial.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class FrequencyLimiter {
    /**
     * Copied from ActionCodes.defaultCodes at construction, so changes to this list do not touch
     * the shared default.
     */
    private List<Integer> baseIds;
    /**
     * Keys for which accumulateTime has already added the configured start time; it grows by one
     * entry per distinct key.
     */
    private List<String> reportedKeys;
    /**
     * One ExpiringValue per action code, holding the last-pass stamp, the one-shot flushed flag
     * and the pass count used by checkInterval and checkQuota.
     */
    private ConcurrentHashMap<Integer, ExpiringValue> states;
    /**
     * Codes whose cool-down in isWithinWindow is raised to at least one week; the constructor adds
     * only 1106.
     */
    private List<Integer> longLimitIds;

    /**
     * Instances come from LimiterHolder.INSTANCE through getInstance, so all callers share one
     * states map and one reportedKeys list.
     */
    private FrequencyLimiter() {
        this.baseIds = new ArrayList(ActionCodes.defaultCodes);
        this.reportedKeys = new ArrayList();
        this.states = new ConcurrentHashMap();
        this.longLimitIds = new ArrayList();
        this.longLimitIds.add(Integer.valueOf(1106));
    }

    /**
     * Delegates to the private constructor; the byte argument is never read.
     */
    FrequencyLimiter(byte ignored) {
        this();
    }

    /**
     * Returns -1 when the name has no entry in ActionCodes.nameCodes, which checkTimeLimit treats
     * as an unknown name.
     */
    public static int getCodeByName(String messageCode) {
        Integer existing = ActionCodes.nameCodes.get(messageCode);
        return existing != null ? existing.intValue() : -1;
    }

    /**
     * A name with no registered delay yields 0 rather than null.
     */
    public static long getLongByName(String name) {
        Long existing = ActionCodes.delays.get(name);
        return existing != null ? existing.longValue() : 0;
    }

    /**
     * Returns true when the action must be held back because fewer than window milliseconds have
     * passed since the time stored in ChannelRegistry. The window comes from
     * stats.getLastUpdate(). For example, with a window of 3600000 and a stored time ten minutes
     * ago, abs is 600000, which is below 3600000, so the result is true. Callers treat true as a
     * denial.
     */
    public final boolean isWithinWindow(SessionStats stats) {
        int code = stats.getState();
        long window = stats.getLastUpdate();
        // these codes always wait at least one week
        if (this.longLimitIds.contains(Integer.valueOf(code))) {
            window = Math.max(window, 604800000L);
        }
        // A zero or negative window, not raised by the one-week rule, means this code has no
        // cool-down.
        if (window <= 0) {
            return false;
        }
        SessionConfig config = ChannelRegistry.INSTANCE;
        long storedLastTime = config.getStoredLastTime();
        String prefix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        // With no positive stored time the code counts as inside its window, so callers deny it.
        if (storedLastTime <= 0) {
            Logger3.logDebug(tag, new StringBuilder(prefix).append(code).append(XorStringCodec._se_v1("").intern()).append(storedLastTime).append(XorStringCodec._se_v1("").intern()).toString());
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Taking the absolute value means a stored time ahead of the clock is measured as a
        // distance too, rather than as a negative gap.
        long abs = Math.abs(currentTimeMillis - storedLastTime);
        long elapsedSec = abs / 1000L;
        long windowSec = window / 1000L;
        // Strict comparison: exactly window milliseconds elapsed already counts as outside the
        // window.
        boolean within = abs < window;
        if (within) {
            Logger3.logDebug(tag, new StringBuilder(prefix).append(code).append(XorStringCodec._se_v1("").intern()).append(elapsedSec).append(XorStringCodec._se_v1("").intern()).append(windowSec).append(XorStringCodec._se_v1("").intern()).toString());
        }
        return within;
    }

    /**
     * Runs the per-code gates in order (config present, cool-down, flags, interval, quota) and
     * reports a distinct code, 3010 to 3014, for the first one that fails, or 3015 on a pass.
     * forceAllow skips every gate and reports 3009. The order matters because checkInterval
     * records a new stamp when it passes, so a later quota denial still uses up the interval.
     */
    private boolean checkAllowed(int i, boolean forceAllow) {
        String prefix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        try {
            if (forceAllow) {
                ErrorReporter.getInstance().reportCodeValue(i, 3009);
                return true;
            }
            SessionStats stats = ConfigCache.fetchData().getItem(i);
            if (stats == null) {
                Logger3.logDebug(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).toString());
                ErrorReporter.getInstance().reportCodeValue(i, 3010);
                return false;
            }
            if (isWithinWindow(stats)) {
                ErrorReporter.getInstance().reportCodeValue(i, 3011);
                return false;
            }
            if (!isAllowedByFlags(stats)) {
                Logger3.logDebug(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).toString());
                ErrorReporter.getInstance().reportCodeValue(i, 3012);
                return false;
            }
            if (!checkInterval(i, stats)) {
                ErrorReporter.getInstance().reportCodeValue(i, 3013);
                return false;
            }
            if (!checkQuota(i, stats)) {
                ErrorReporter.getInstance().reportCodeValue(i, 3014);
                return false;
            }
            Logger3.logDebug(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).toString());
            ErrorReporter.getInstance().reportCodeValue(i, 3015);
            return true;
        } catch (Throwable th) {
            Logger3.logWarnQuiet(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            return false;
        }
    }

    /**
     * Fetches or creates the states entry for code i through CacheUtils.getOrCompute and a
     * SnapshotTask. checkInterval and checkQuota therefore lock and update the same object for a
     * given code.
     */
    private ExpiringValue getState(int i) {
        return CacheUtils.getOrCompute(this.states, Integer.valueOf(i), new SnapshotTask(this, i));
    }

    /**
     * Passes whenever the service is enabled globally. Otherwise it passes only when
     * stats.getCount() is non-zero, so a disabled service with a count of 0 denies.
     */
    private static boolean isAllowedByFlags(SessionStats stats) {
        boolean canCommand = ChannelRegistry.INSTANCE.getServiceEnabled();
        String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(canCommand).toString();
        Logger3.logDebug(XorStringCodec._se_v1("").intern(), message);
        boolean result = canCommand;
        if (!result) {
            result = stats.getCount() != 0;
        }
        return result;
    }

    /**
     * Treats stats.getErrorCount() as the minimum gap in milliseconds between passes for code i. A
     * value of 0 means no limit, -1 means a single pass, and any other negative value always
     * passes. For a positive gap of 30000, a stamp 10 s old gives abs 10000, which is below 30000,
     * so the call is denied; a stamp 40 s old passes and the stamp moves to now.
     */
    private boolean checkInterval(int i, SessionStats stats) {
        int errorCount = stats.getErrorCount();
        if (errorCount == 0) {
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(i).append(XorStringCodec._se_v1("").intern()).toString());
            return true;
        }
        ExpiringValue entry = getState(i);
        // The current time is read before taking the lock, so a thread that waits on the lock
        // compares against a slightly earlier time.
        long currentTimeMillis = System.currentTimeMillis();
        if (errorCount == -1) {
            // -1 lets the call through only once
            if (!entry.flushed.compareAndSet(false, true)) {
                Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(i).append(XorStringCodec._se_v1("").intern()).toString());
                return false;
            }
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(i).append(XorStringCodec._se_v1("").intern()).toString());
            return true;
        }
        if (errorCount < 0) {
            return true;
        }
        // Holding the entry lock makes reading and updating the stamp one step, so two threads
        // cannot both pass within the same gap.
        synchronized (entry) {
            long abs = Math.abs(currentTimeMillis - entry.stamp);
            long elapsedSec = abs / 1000L;
            // Integer division to whole seconds, used only in the log message.
            long intervalSec = errorCount / 1000;
            if (abs < ((long) errorCount)) {
                Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(i).append(XorStringCodec._se_v1("").intern()).append(elapsedSec).append(XorStringCodec._se_v1("").intern()).append(intervalSec).append(XorStringCodec._se_v1("").intern()).toString());
                return false;
            }
            entry.stamp = currentTimeMillis;
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(i).append(XorStringCodec._se_v1("").intern()).append(elapsedSec).append(XorStringCodec._se_v1("").intern()).append(intervalSec).append(XorStringCodec._se_v1("").intern()).toString());
            return true;
        }
    }

    /**
     * Treats stats.getTimeout() as the maximum number of passes for code i, counted in
     * entry.retryCount; a non-positive value disables the cap. With a cap of 3, the first three
     * calls raise the count to 1, 2 and 3, and the fourth sees 3 >= 3 and is denied. Nothing here
     * resets the count.
     */
    private boolean checkQuota(int i, SessionStats stats) {
        long timeout = stats.getTimeout();
        if (timeout <= 0) {
            return true;
        }
        ExpiringValue entry = getState(i);
        // The check and the increment happen under the same lock, so concurrent callers cannot
        // overshoot the cap.
        synchronized (entry) {
            if (entry.retryCount >= timeout) {
                Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(i).append(XorStringCodec._se_v1("").intern()).append(entry.retryCount).append(XorStringCodec._se_v1("").intern()).append(timeout).toString());
                return false;
            }
            entry.retryCount++;
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(i).append(XorStringCodec._se_v1("").intern()).append(entry.retryCount).append(XorStringCodec._se_v1("").intern()).append(timeout).toString());
            return true;
        }
    }

    /**
     * Returns the single shared limiter held by LimiterHolder.
     */
    public static FrequencyLimiter getInstance() {
        return LimiterHolder.INSTANCE;
    }

    /**
     * Resolves key to a code, applies the same global, rules, config and cool-down gates as
     * tryAcquire, then compares firstTime with the timestamp DelayedTask stored for key. The call
     * passes only when the two are more than expect apart. With the default expect of 86400000, a
     * gap of 90000000 passes (reported 3015), while a gap of 3600000 is denied (reported 3016).
     * The method reads the stored timestamp but never writes it.
     */
    public final boolean checkTimeLimit(String key, long firstTime) {
        String msgCode = key;
        long startTime = firstTime;
        int targetCode = getCodeByName(msgCode);
        String tag = XorStringCodec._se_v1("").intern();
        // An unknown name is denied before any ErrorReporter code is sent, because no code exists
        // to report against.
        if (targetCode == -1) {
            Logger3.logDebug(tag, msgCode + XorStringCodec._se_v1("").intern());
            return false;
        }
        try {
            boolean pushEnabled = ChannelRegistry.INSTANCE.getPushEnabled();
            String separator = XorStringCodec._se_v1("").intern();
            if (!pushEnabled) {
                Logger3.logDebug(tag, msgCode + separator + targetCode + XorStringCodec._se_v1("").intern());
                ErrorReporter.getInstance().reportCodeValue(targetCode, 3007);
                return false;
            } else if (!ReportRules.getInstance().isEnabled(targetCode)) {
                Logger3.logDebug(tag, msgCode + separator + targetCode + XorStringCodec._se_v1("").intern());
                ErrorReporter.getInstance().reportCodeValue(targetCode, 3008);
                return false;
            } else {
                SessionStats stats = ConfigCache.fetchData().getItem(targetCode);
                if (stats == null) {
                    Logger3.logDebug(tag, msgCode + separator + targetCode + XorStringCodec._se_v1("").intern());
                    ErrorReporter.getInstance().reportCodeValue(targetCode, 3010);
                    return false;
                }
                if (isWithinWindow(stats)) {
                    Logger3.logDebug(tag, msgCode + separator + targetCode + XorStringCodec._se_v1("").intern());
                    ErrorReporter.getInstance().reportCodeValue(targetCode, 3011);
                    return false;
                }
                long interval = DelayedTask.readTimestamp(msgCode);
                // A non-positive configured duration falls back to one day in milliseconds.
                long expect = stats.getDuration() > 0 ? stats.getDuration() : 86400000L;
                boolean allowed = true;
                // no earlier time recorded for this key
                if (interval == 0) {
                    Logger3.logDebug(tag, msgCode + separator + targetCode + XorStringCodec._se_v1("").intern());
                    ErrorReporter.getInstance().reportCodeValue(targetCode, 3015);
                    return true;
                }
                long abs = Math.abs(startTime - interval);
                // Unlike isWithinWindow, a gap exactly equal to expect is still too soon here.
                if (abs <= expect) {
                    allowed = false;
                }
                long diffSec = abs / 1000L;
                long expectSec = expect / 1000L;
                if (allowed) {
                    Logger3.logDebug(tag, msgCode + separator + targetCode + XorStringCodec._se_v1("").intern() + diffSec + XorStringCodec._se_v1("").intern() + expectSec + XorStringCodec._se_v1("").intern());
                    ErrorReporter.getInstance().reportCodeValue(targetCode, 3015);
                } else {
                    Logger3.logDebug(tag, msgCode + separator + targetCode + XorStringCodec._se_v1("").intern() + diffSec + XorStringCodec._se_v1("").intern() + expectSec + XorStringCodec._se_v1("").intern());
                    ErrorReporter.getInstance().reportCodeValue(targetCode, 3016);
                }
                return allowed;
            }
        } catch (Throwable th) {
            String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), message);
            return false;
        }
    }

    /**
     * Public entry for the full check. The global push switch and ReportRules are evaluated first
     * and report 3007 and 3008, so forceAllow bypasses only the gates inside checkAllowed.
     */
    public final boolean tryAcquire(int i, boolean forceAllow) {
        String prefix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        try {
            if (!ChannelRegistry.INSTANCE.getPushEnabled()) {
                Logger3.logDebug(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).toString());
                ErrorReporter.getInstance().reportCodeValue(i, 3007);
                return false;
            } else if (!ReportRules.getInstance().isEnabled(i)) {
                Logger3.logDebug(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).toString());
                ErrorReporter.getInstance().reportCodeValue(i, 3008);
                return false;
            } else {
                return checkAllowed(i, forceAllow);
            }
        } catch (Throwable th) {
            Logger3.logWarnQuiet(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            return false;
        }
    }

    /**
     * Runs the same gates as tryAcquire but lets the caller switch each one on or off, and returns
     * a Boolean without sending ErrorReporter codes. The push switch and the presence of config
     * are checked whatever the flags say. Enabling checkInterval or checkQuota still updates the
     * shared stamp and count, so a probe with those flags uses up a pass.
     */
    public final Object checkAll(int i, boolean checkRules, boolean checkStatus, boolean checkServices, boolean checkInterval, boolean checkQuota) {
        String prefix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        try {
            if (!ChannelRegistry.INSTANCE.getPushEnabled()) {
                Logger3.logDebug(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).toString());
                return Boolean.FALSE;
            } else if (checkRules && !ReportRules.getInstance().isEnabled(i)) {
                Logger3.logDebug(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).toString());
                return Boolean.FALSE;
            } else {
                // Config must exist even when every optional gate is off.
                SessionStats stats = ConfigCache.fetchData().getItem(i);
                if (stats == null) {
                    Logger3.logDebug(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).toString());
                    return Boolean.FALSE;
                } else if (checkStatus && isWithinWindow(stats)) {
                    return Boolean.FALSE;
                } else {
                    if (checkServices && !isAllowedByFlags(stats)) {
                        return Boolean.FALSE;
                    }
                    if (checkInterval && !checkInterval(i, stats)) {
                        return Boolean.FALSE;
                    }
                    if (checkQuota && !checkQuota(i, stats)) {
                        return Boolean.FALSE;
                    }
                    return Boolean.TRUE;
                }
            }
        } catch (Throwable th) {
            Logger3.logWarnQuiet(tag, new StringBuilder(prefix).append(i).append(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            return Boolean.FALSE;
        }
    }

    /**
     * Returns accumulated plus the configured start time the first time key is seen, and
     * accumulated alone afterwards. With a start time of 5000 and accumulated of 2000, the first
     * call returns 7000 and later calls return 2000. When no config exists for msgCode,
     * accumulated is returned and key is not recorded.
     */
    public final long accumulateTime(String key, int msgCode, long accumulated) {
        int targetCode = msgCode;
        String separator = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        try {
            SessionStats stats = ConfigCache.fetchData().getItem(targetCode);
            String prefix = XorStringCodec._se_v1("").intern();
            if (stats == null) {
                Logger3.logDebug(tag, prefix + key + separator + targetCode + XorStringCodec._se_v1("").intern() + (accumulated / 1000L) + XorStringCodec._se_v1("").intern());
                return accumulated;
            }
            long baseTime;
            long startTime = stats.getStartTime();
            // the start time is added only the first time a key is seen
            if (this.reportedKeys.contains(key)) {
                baseTime = 0;
            } else {
                baseTime = startTime;
                // The key is recorded as soon as the start time is added, so a second call with
                // the same key gets a base of 0.
                this.reportedKeys.add(key);
            }
            // startTime is reused to hold the result: base plus accumulated.
            startTime = baseTime + accumulated;
            Logger3.logDebug(tag, prefix + key + separator + targetCode + XorStringCodec._se_v1("").intern() + (startTime / 1000L) + XorStringCodec._se_v1("").intern() + (baseTime / 1000L) + XorStringCodec._se_v1("").intern() + (accumulated / 1000L) + XorStringCodec._se_v1("").intern());
            return startTime;
        } catch (Throwable th) {
            Logger3.logErrorQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(key).append(separator).append(targetCode).append(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            return accumulated;
        }
    }
}
