/*
 * Static entry point for statistics: init wires the config and the cache callbacks into the shared
 * ReportController, and the report methods queue work on its executor. init has to run first,
 * because it links the controller's maps to the callbacks.
 */
package com.xiaomi.stats.upload;

import android.content.Context;
import android.os.Process;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.channel.commonutils.logger.PushLog;
import com.xiaomi.push.NetworkUtils;
import com.xiaomi.cache.CacheStore;
import com.xiaomi.cache.EventCache;
import com.xiaomi.stats.report.EventReport;
import com.xiaomi.stats.report.PerfReport;
import com.xiaomi.stats.report.ReportConfig;

public final class ReportManager {
  public static void init(Context context, ReportConfig config, EventCache eventCallback, CacheStore perfCallback) {
    PushLog.log((new StringBuilder()).append(XorStringCodec.xorTransform("")
        .intern()).append(Process.myPid())
        .append(XorStringCodec.xorTransform("")
          .intern())
        .append(Thread.currentThread().getId())
        .toString());
    // Each init call overwrites the config and callbacks on the single controller instance.
    ReportController reportController = ReportController.getInstance(context);
    reportController.config = config;
    reportController.eventCallback = eventCallback;
    reportController.perfCallback = perfCallback;
    // Both callbacks are dereferenced here, so passing null makes init throw; the maps are handed
    // over so that the caches and the controller's counts share state.
    reportController.eventCallback.setPendingMessages(reportController.eventReports);
    reportController.perfCallback.setCache(reportController.perfReports);
    // Periodic uploads are scheduled only if the network is connected when init runs.
    if (NetworkUtils.isConnected(context)) {
      PushLog.log("");
      reportController.scheduleEventUpload();
      reportController.schedulePerfUpload();
    } 
  }
  
  /**
   * Null reports, and reports sent while events are disabled, are dropped silently; accepted ones
   * run on the single-thread executor, one after another with the flush tasks.
   */
  public static void reportEvent(Context context, EventReport report) {
    if (report != null) {
      ReportController reportController = ReportController.getInstance(context);
      if (reportController.getConfig().eventEnabled)
        reportController.executor.execute(
            new EventReportTask(reportController, report)); 
    } 
  }
  
  public static void reportPerf(Context context, PerfReport report) {
    if (report != null) {
      ReportController reportController = ReportController.getInstance(context);
      if (reportController.getConfig().perfEnabled)
        reportController.executor.execute(
            new PerfReportTask(reportController, report)); 
    } 
  }
}
