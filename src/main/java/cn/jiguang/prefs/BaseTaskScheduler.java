/*
 * Decides whether a keyed background task should run and posts it to SessionController as a Task,
 * re-checking the subclass hooks when the task executes. schedule requires every eligibility test
 * (enabled, ready, stored value above zero, interval since the device timestamp elapsed) plus at
 * least one of the two extra checks; scheduleWithBundle needs only isEnabled. The inner task
 * classes call back into the enclosing instance, so subclass overrides decide what handleCheck and
 * dispatchWithBundle do, and both end in PrefCache timestamp calls keyed by the task key.
 */
package cn.jiguang.prefs;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.task.Task;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.stats2.ConditionChecker;

/**
 * 本地任务统一调度器：统一的“后台任务”执行入口
 */
public abstract class BaseTaskScheduler {

    /**
     * 【任务调度入口】
     */
    public void schedule(Context context) {
        String TAG = XorStringCodec.xorTransform("").intern();
        String prefix = XorStringCodec.xorTransform("").intern();
        // Everything, including the subclass's getTaskKey, runs inside this try, so any exception
        // is only logged and nothing is posted.
        try {
            String key = getTaskKey(context);
            Logger2.debug(TAG, prefix + key + XorStringCodec.xorTransform("").intern());
            boolean allowed = isEligible(context, key);
            boolean ready = isExtraCheckPassed(context, key);
            boolean enabled = isSecondaryCheckPassed(context, key);
            Logger2.debug(TAG, key + XorStringCodec.xorTransform("").intern() + allowed + XorStringCodec.xorTransform("").intern() + ready + XorStringCodec.xorTransform("").intern() + enabled);
            // With the default hooks both extra checks return false, so a subclass must override
            // at least one of them for schedule to post anything.
            if (allowed) {
                if (ready || enabled) {
                    SessionController.postTask(new BaseTaskScheduler.CheckTask(context, key));
                }
            }
        } catch (Throwable th) {
            Logger2.debug(TAG, XorStringCodec.xorTransform("").intern() + th);
        }
    }

    /**
     * 【任务调度入口】带 Bundle
     */
    public void scheduleWithBundle(Context context, Bundle bundle) {
        // Unlike schedule, this method has no try, so an exception from getTaskKey or isEnabled
        // reaches the caller.
        String key = getTaskKey(context);
        String TAG = XorStringCodec.xorTransform("").intern();
        Logger2.debug(TAG, XorStringCodec.xorTransform("").intern() + key + XorStringCodec.xorTransform("").intern());
        boolean allowed = isEnabled();
        Logger2.debug(TAG, key + XorStringCodec.xorTransform("").intern() + allowed);
        if (allowed) {
            SessionController.postTask(new BaseTaskScheduler.BundleTask(context, key, bundle));
        }
    }

    private boolean isEligible(Context context, String key) {
        boolean enabled = isEnabled();
        boolean ready = isReady();
        boolean stored = hasStoredData(context);
        boolean intervalExpired = isIntervalExpired(context, key);
        // All four checks are evaluated before being combined, so each one runs and is logged even
        // when an earlier one already fails.
        boolean result = enabled && ready && stored && intervalExpired;

        String TAG = XorStringCodec.xorTransform("").intern();
        Logger2.debug(TAG, key + XorStringCodec.xorTransform("").intern() + result
                + XorStringCodec.xorTransform("").intern() + enabled
                + XorStringCodec.xorTransform("").intern() + ready
                + XorStringCodec.xorTransform("").intern() + stored
                + XorStringCodec.xorTransform("").intern() + intervalExpired);
        return result;
    }

    /**
     * 子类必须自己实现：用于区分任务类型
     */
    protected abstract String getTaskKey(Context context);

    protected boolean hasStoredData(Context context) {
        long value = AnalyticsHelper.getDeviceLongValue(context);
        // A stored value of zero or below, including when nothing has been saved yet, counts as no
        // data and blocks scheduling.
        return value > 0L;
    }

    protected boolean isIntervalExpired(Context context, String key) {
        // The time source returns seconds, so it is scaled to milliseconds to match the interval
        // and the stored timestamp.
        long now = ConditionChecker.getTimeSeconds(context) * 1000L;
        long interval = ServiceInfo2.getLongOf(key);
        long last = AnalyticsHelper.getDeviceTimestamp(context);
        // The absolute value makes a stored timestamp in the future count the same as one equally
        // far in the past. Example: interval 3600000, last 1000000, now 2000000 gives a gap of
        // 1000000, below the interval, so the task is not due yet.
        long gap = Math.abs(now - last);
        String TAG = XorStringCodec.xorTransform("").intern();
        // An interval of zero or less always passes, because the gap can never be negative.
        if (gap < interval) {
            Logger2.debug(TAG, XorStringCodec.xorTransform("").intern());
            return false;
        }
        Logger2.debug(TAG, XorStringCodec.xorTransform("").intern());
        return true;
    }

    /**
     * 可由子类覆盖的检查，默认返回 true
     */
    protected boolean isReady() {
        return true;
    }

    /**
     * 可由子类覆盖的检查，默认返回 false
     */
    protected boolean isExtraCheckPassed(Context context, String key) {
        return false;
    }

    protected boolean isEnabled() {
        return true;
    }

    protected boolean isAllowed() {
        return true;
    }

    protected boolean isSecondaryCheckPassed(Context context, String key) {
        return false;
    }

    protected void logBundle(String key, Bundle bundle) {
        if (bundle != null) {
            String TAG = XorStringCodec.xorTransform("").intern();
            Logger2.debug(TAG, key + XorStringCodec.xorTransform("").intern() + bundle.toString());
        }
    }

    protected void notifyStart(Context context, String key) {
        PrefCache.saveTimestamp(context, key);
    }

    protected void notifyEnd(Context context, String key) {
        PrefCache.recordTimestamp(context, key);
    }

    /**
     * Declared as an inner class so execute can call the enclosing scheduler's private
     * handleCheck, which in turn reaches the subclass overrides.
     */
    public class CheckTask extends Task {

        private Context context;
        private String key;

        CheckTask(Context context, String key) {
            this.context = context;
            this.key = key;
            // The task name is the key plus a fixed suffix, so tasks for different keys get
            // distinct names.
            this.name = key + XorStringCodec.xorTransform("").intern();
        }

        @Override
        public void execute() {
            try {
                BaseTaskScheduler.this.handleCheck(context, key);
            } catch (Throwable th) {
                String s = XorStringCodec.xorTransform("").intern() + key + XorStringCodec.xorTransform("").intern() + th.getMessage();
                Logger2.warn(XorStringCodec.xorTransform("").intern(), s);
            }
        }
    }

    public class BundleTask extends Task {

        private Context context;
        private String key;
        private Bundle bundle;

        BundleTask(Context context, String key, Bundle bundle) {
            this.context = context;
            this.key = key;
            this.bundle = bundle;
            this.name = key + XorStringCodec.xorTransform("").intern();
        }

        @Override
        public void execute() {
            try {
                BaseTaskScheduler.this.dispatchWithBundle(context, key, bundle);
            } catch (Throwable th) {
                Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + th.getMessage());
            }
        }
    }

    private void handleCheck(Context context, String key) {
        // The checks are evaluated again when the task runs, so their results can differ from the
        // ones seen in schedule.
        boolean needFront = isExtraCheckPassed(context, key);
        Logger2.debug(XorStringCodec.xorTransform("").intern(), key + XorStringCodec.xorTransform("").intern() + needFront);
        if (needFront) {
            // When the first check passes, ServiceInfo2 is reset for this key and the start
            // timestamp is saved before the second check is evaluated.
            ServiceInfo2.reset(key);
            notifyStart(context, key);
        }
        boolean needExtra = isSecondaryCheckPassed(context, key);
        Logger2.debug(XorStringCodec.xorTransform("").intern(), key + XorStringCodec.xorTransform("").intern() + needExtra);
        if (needExtra) {
            notifyEnd(context, key);
        }
    }

    private void dispatchWithBundle(Context context, String key, Bundle bundle) {
        logBundle(key, bundle);
        // The default isAllowed returns true, so unless a subclass overrides it, both timestamp
        // calls run back to back for this key.
        boolean allowed = isAllowed();
        String TAG = XorStringCodec.xorTransform("").intern();
        Logger2.debug(TAG, key + XorStringCodec.xorTransform("").intern() + allowed);
        if (allowed) {
            notifyStart(context, key);
            notifyEnd(context, key);
        }
    }
}
