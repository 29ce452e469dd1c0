/*
 * Process-wide coordinator for statistics reports. ReportManager.init supplies the config and the
 * two cache callbacks, and it gives those callbacks the event and perf maps held here, so the
 * counts below read the same state the caches fill. Each added report either triggers an immediate
 * flush once the count reaches 10 or schedules a delayed flush job. Work runs on one single-thread
 * executor, and the periodic upload jobs are registered with the JobScheduler using intervals of
 * at least 1800 seconds.
 */
package com.xiaomi.stats.upload;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.channel.commonutils.logger.PushLog;
import com.xiaomi.push.RandomIds;
import com.xiaomi.push.EventUploadTask;
import com.xiaomi.push.PerfUploadTask;
import com.xiaomi.push.UploadTimes;
import com.xiaomi.push.BuildInfo;
import com.xiaomi.push.JobScheduler;
import com.xiaomi.cache.CacheStore;
import com.xiaomi.cache.EventCache;
import com.xiaomi.stats.report.BaseReport;
import com.xiaomi.stats.report.EventReport;
import com.xiaomi.stats.report.PerfReport;
import com.xiaomi.stats.report.ReportConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportController {
  /**
   * Delay, in seconds, of the flush jobs: 30 on development builds and 10 otherwise.
   */
  static final int flushDelaySeconds = BuildInfo.isDevelopmentBuild() ? 30 : 10;
  
  private static volatile ReportController instance;
  
  public Context context;
  
  public String processName;
  
  public ReportConfig config;
  
  public ExecutorService executor = Executors.newSingleThreadExecutor();
  
  public EventCache eventCallback;
  
  public CacheStore perfCallback;
  
  /**
   * Perf data grouped by an outer key and then an inner key, with one report per inner key.
   */
  HashMap<String, HashMap<String, BaseReport>> perfReports = new HashMap<String, HashMap<String, BaseReport>>();
  
  /**
   * Event data grouped by key, with a list of reports under each key.
   */
  HashMap<String, ArrayList<BaseReport>> eventReports = new HashMap<String, ArrayList<BaseReport>>();
  
  /**
   * Double-checked locking on the volatile field ensures that only the first caller's context is
   * ever stored.
   */
  public static ReportController getInstance(Context context) {
    if (instance == null)
      synchronized (ReportController.class) {
        if (instance == null)
          instance = new ReportController(context); 
      }  
    return instance;
  }
  
  private ReportController(Context context) {
    this.context = context;
  }
  
  // Flushes once enough events are cached, otherwise schedules a delayed flush.
  static void addEventReport(ReportController controller, EventReport report) {
    // Nothing happens unless init has set a callback, so events added before init are neither
    // cached nor scheduled.
    EventCache callback = controller.eventCallback;
    if (callback != null) {
      callback.addRecord(report);
      // Example: adding the 10th cached event flushes right away and cancels the pending flush job
      // by its key instead of scheduling another one.
      if (controller.countEvents() >= 10) {
        controller.flushEventCallback();
        JobScheduler.getInstance(controller.context).cancel(XorStringCodec.xorTransform("").intern());
        return;
      }
      controller.schedule(new EventFlushTask(controller), flushDelaySeconds);
    }
  }
  
  // Flushes once enough perf counts are cached, otherwise schedules a delayed flush.
  static void addPerfReport(ReportController controller, PerfReport report) {
    CacheStore store = controller.perfCallback;
    if (store != null) {
      store.addRecord(report);
      // The threshold compares summed PerfReport counts, not the number of entries, so a single
      // record with count 12 flushes right away.
      if (controller.countPerfCounts() >= 10) {
        controller.flushPerfCallback();
        JobScheduler.getInstance(controller.context).cancel(XorStringCodec.xorTransform("").intern());
        return;
      }
      controller.schedule(new PerfFlushTask(controller), flushDelaySeconds);
    }
  }
  
  final void schedule(JobScheduler.Job task, int delay) {
    JobScheduler.getInstance(this.context).schedule(task, delay);
  }
  
  /**
   * Failures are logged with their message and swallowed, so the caller still goes on to cancel
   * the pending job.
   */
  final void flushEventCallback() {
    try {
      this.eventCallback.flush();
    } catch (Exception exception) {
      PushLog.d((new StringBuilder()).append(XorStringCodec.xorTransform("").intern()).append(exception.getMessage())
          .toString());
    } 
  }
  
  final void flushPerfCallback() {
    try {
      this.perfCallback.flushCache();
    } catch (Exception exception) {
      PushLog.d((new StringBuilder()).append(XorStringCodec.xorTransform("").intern()).append(exception.getMessage())
          .toString());
    } 
  }
  
  /**
   * Adds up the list sizes across all keys; a null map or a null list counts as zero.
   */
  final int countEvents() {
    int i = 0;
    if (this.eventReports != null)
      for (String str : this.eventReports.keySet()) {
        ArrayList<BaseReport> list = this.eventReports.get(str);
        i += (list != null) ? list.size() : 0;
      }  
    return i;
  }
  
  /**
   * Only PerfReport entries contribute, through their count field; the long total is cast to int
   * on each addition.
   */
  final int countPerfCounts() {
    int i = 0;
    if (this.perfReports != null)
      for (String str : this.perfReports.keySet()) {
        HashMap<String, BaseReport> map = this.perfReports.get(str);
        if (map != null)
          for (String key : map.keySet()) {
            BaseReport report = map.get(key);
            if (report instanceof PerfReport)
              i = (int) (i + ((PerfReport) report).count);
          }
      }  
    return i;
  }
  
  /**
   * Synchronized so that concurrent first calls build the default only once: reporting on, event
   * and perf off, size 1048576, intervals 86400.
   */
  public final synchronized ReportConfig getConfig() {
    if (this.config == null) {
      Context context = this.context;
      ReportConfig.Builder builder = new ReportConfig.Builder().setEnabled(true);
      builder.packageName = context.getPackageName();
      builder.maxFileSize = 1048576L;
      builder.setEventEnabled(false);
      builder.eventUploadInterval = 86400L;
      builder.setPerfEnabled(false);
      builder.perfUploadInterval = 86400L;
      this.config = builder.build(context);
    } 
    return this.config;
  }
  
  /**
   * Fills in fixed type, subtype and event codes, a 6-character random id, the current time in
   * milliseconds, the package and the process name.
   */
  public final EventReport createReport(String content) {
    EventReport eventReport = new EventReport();
    eventReport.content = content;
    eventReport.timestamp = System.currentTimeMillis();
    eventReport.eventCode = 5001;
    eventReport.randomId = RandomIds.randomString(6);
    eventReport.reportType = 1000;
    eventReport.reportSubType = 1001;
    eventReport.channel = XorStringCodec.xorTransform("").intern();
    eventReport.packageName = this.context.getPackageName();
    eventReport.processName = this.processName;
    return eventReport;
  }
  
  public final void scheduleEventUpload() {
    if (!getInstance(this.context).getConfig().eventEnabled)
      return; 
    EventUploadTask eventTask = new EventUploadTask(this.context);
    // Example: a configured interval of 600 is raised to 1800, and then an upload is forced when
    // the last recorded upload is more than 1,800,000 ms old.
    int i = (int)getInstance(this.context).getConfig().eventUploadInterval;
    if (i < 1800)
      i = 1800; 
    long lastTime = UploadTimes.of(this.context)
      .get(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    long now = System.currentTimeMillis();
    if (now - lastTime > (i * 1000)) {
      EventUploadJob eventUploadJob = new EventUploadJob(this, eventTask);
      // This one-off upload runs after 10 seconds, in addition to the repeating task registered
      // below.
      JobScheduler.getInstance(this.context).schedule(eventUploadJob, 10);
    } 
    synchronized (ReportController.class) {
      // If registration is refused, the existing job is cancelled by its key and registration is
      // tried once more, under the class lock.
      if (!JobScheduler.getInstance(this.context).scheduleRepeating(eventTask, i, 0)) {
        JobScheduler.getInstance(this.context).cancel(XorStringCodec.xorTransform("").intern());
        JobScheduler.getInstance(this.context).scheduleRepeating(eventTask, i, 0);
      } 
    } 
  }
  
  public final void schedulePerfUpload() {
    if (!getInstance(this.context).getConfig().perfEnabled)
      return; 
    PerfUploadTask perfTask = new PerfUploadTask(this.context);
    int i = (int)getInstance(this.context).getConfig().perfUploadInterval;
    if (i < 1800)
      i = 1800; 
    long lastTime = UploadTimes.of(this.context)
      .get(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    long now = System.currentTimeMillis();
    if (now - lastTime > (i * 1000)) {
      PerfUploadJob perfUploadJob = new PerfUploadJob(this, perfTask);
      // The perf catch-up upload waits 15 seconds, so it does not start at the same moment as the
      // event upload scheduled with a 10-second delay.
      JobScheduler.getInstance(this.context).schedule(perfUploadJob, 15);
    } 
    synchronized (ReportController.class) {
      if (!JobScheduler.getInstance(this.context).scheduleRepeating(perfTask, i, 0)) {
        JobScheduler.getInstance(this.context).cancel(XorStringCodec.xorTransform("").intern());
        JobScheduler.getInstance(this.context).scheduleRepeating(perfTask, i, 0);
      } 
    } 
  }
}
