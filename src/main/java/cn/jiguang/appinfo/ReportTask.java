/*
 * Runs as a lazily created singleton on BaseTaskScheduler's hooks. getTaskKey keeps the context
 * and marks WakeManager as woken, and the secondary check lets a run go ahead only when PrefCache
 * reports the task name expired. notifyStart loads the ReportConfig that notifyEnd reads
 * afterwards. notifyEnd uploads two independent record sets through ReportManager, one gated by
 * strictMode and one by silentMode.
 */
package cn.jiguang.appinfo;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache3.ReportManager;
import cn.jiguang.config2.ReportConfig;
import cn.jiguang.config3.ConfigFetcher;
import cn.jiguang.config3.PeerUtils;
import cn.jiguang.config3.WakeManager;
import cn.jiguang.control3.Logger2;
import cn.jiguang.prefs.BaseTaskScheduler;
import cn.jiguang.prefs.PrefCache;

import org.json.JSONArray;

public class ReportTask extends BaseTaskScheduler {
    private Context context;
    private ReportConfig config;

    private ReportTask() {
    }

    /**
     * Holder idiom: the instance is built on the first call, and class initialization makes that
     * creation happen only once across threads.
     */
    public static ReportTask getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    protected String getTaskKey(Context context) {
        // These side effects happen on every key lookup, before the scheduler's checks run.
        this.context = context;
        WakeManager.wokenOnce = true;
        return XorStringCodec.xorTransform("").intern();
    }

    @Override
    protected boolean isExtraCheckPassed(Context context, String taskName) {
        return true;
    }

    @Override
    protected boolean isSecondaryCheckPassed(Context context, String taskName) {
        // Gates the run on PrefCache.isExpired for this task name; with the extra check always
        // returning true, this is the only condition this class adds.
        return PrefCache.isExpired(context, taskName);
    }

    @Override
    protected void notifyStart(Context context, String taskName) {
        // The config must be loaded here, before super.notifyStart, because notifyEnd reads its
        // fields without a null check; an instance that never passed through notifyStart would
        // fail there.
        this.config = ConfigFetcher.getConfig(context);
        super.notifyStart(context, taskName);
    }

    @Override
    protected void notifyEnd(Context context, String taskName) {
        boolean strictMode = config.strictMode;
        String tag = XorStringCodec.xorTransform("").intern();

        // The strictMode and silentMode branches are independent and both can run in one call.
        // Each branch that finds records submits them, clears its source, sets the enabled flag
        // and calls super.notifyEnd.
        if (strictMode) {
            JSONArray statsData = PeerUtils.loadStats(context);
            if (statsData != null && statsData.length() != 0) {
                Logger2.debug(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(statsData).toString());
                // Submission comes before clearStorage so the loaded array is handed over before
                // its stored copy is dropped; a null or empty array skips all of this and only
                // logs.
                ReportManager.submitData(context, statsData);
                PeerUtils.clearStorage(context);
                PrefCache.saveEnabled(context, true);
                super.notifyEnd(context, taskName);
            } else {
                Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
            }
        } else {
            Logger2.warn(tag, XorStringCodec.xorTransform("").intern());
        }

        if (config.silentMode) {
            JSONArray logContent = WakeManager.loadRecords(context);
            if (logContent != null && logContent.length() != 0) {
                Logger2.debug(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(logContent).toString());
                ReportManager.submitData(context, logContent);
                WakeManager.clearCache(context);
                PrefCache.saveEnabled(context, true);
                super.notifyEnd(context, taskName);
            } else {
                Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
            }
        } else {
            Logger2.warn(tag, XorStringCodec.xorTransform("").intern());
        }
    }

    private static final class Holder {
        private static final ReportTask INSTANCE = new ReportTask();
    }
}
