/*
 * Records the outcome of network calls and other actions, holds unfinished records in memory by
 * report id, appends finished ones to a JSON store in app-private storage, and later hands that
 * store to an uploader and deletes it. Each start method builds a report, puts it in the pending
 * map and returns its id. The matching complete method removes the report by that id, finishes it
 * with a code and queues a background write. The enabled flag is read from preferences in
 * initialize, changed by setEnabled, and checked by the start, complete and upload methods. Writes
 * and uploads run as background tasks holding the class lock, so reading, appending and deleting
 * the store never interleave within the process.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.cache2.Setting;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.log.Logger;
import cn.jiguang.report.event.ActionReport;
import cn.jiguang.report.event.DurationReport;
import cn.jiguang.report.event.ExtraReport;
import cn.jiguang.report.event.HttpReport;
import cn.jiguang.report.event.PeriodReport;
import cn.jiguang.report.event.ResultReport;
import cn.jiguang.report.event.RetryReport;
import cn.jiguang.report.event.StatusReport;
import cn.jiguang.report.base.ReportBase;
import cn.jiguang.task.BackgroundTask;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.control3.ReportUploader;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.AppUtils;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one instance exists, reached through getInstance. The start methods that take no Context
 * read appContext and pendingRequests directly, so initialize or a Context-taking method has to
 * run first for them to record anything.
 */
public class CacheManager {

    /**
     * Maps report id to an unfinished report. The map is created whenever reporting turns on and
     * set to null when it turns off, so unfinished reports are dropped at that point.
     */
    private ConcurrentHashMap<String, ReportBase> pendingRequests;
    private Context appContext;
    /**
     * Kept atomic so any thread reads the latest value without the lock. Its only write after
     * initialize happens inside the class lock in setEnabled.
     */
    private AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Name of the private file holding the JSON store. initialize may replace it with a prefix
     * plus the process suffix, giving each process its own file.
     */
    private String storeKey = Hd0037a65._se_v1("").intern();
    /**
     * Set only at the end of a successful initialize. Every later call returns at once.
     */
    private boolean initialized;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder class, so the instance is built on the first getInstance call under the JVM's
     * class-initialization guarantee.
     */
    private static final class InstanceHolder {
        private static final CacheManager instance = new CacheManager();
    }

    /**
     * Queues a background append of one finished report to the store file. The read, modify and
     * write steps all run under the class lock, so two tasks cannot both read the old file and
     * lose one append.
     */
    private void persistRequest(final ReportBase request) {
            BackgroundTask persistTask = new BackgroundTask() {
                @Override
                public void execute() {
                    String logTag = Hd0037a65._se_v1("").intern();
                    try {
                        synchronized (CacheManager.class) {
                            // The JSON snapshot is taken when the task runs, not when it is
                            // queued.
                            JSONObject requestJson = request.toJson();
                            Logger.debug(Hd0037a65._se_v1("").intern(), new StringBuilder(logTag).append(requestJson).toString());
                            JSONObject storeJson = FileUtils.parseJsonObject(storeKey);
                            JSONArray dataArray;
                            // A missing file, or one without the data array key, is replaced by a
                            // new object holding one constant entry and an empty array. Any other
                            // content in such a file is discarded on write.
                            if (storeJson == null || !storeJson.has(Hd0037a65._se_v1("").intern())) {
                                storeJson = new JSONObject();
                                storeJson.put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
                                dataArray = new JSONArray();
                            } else {
                                dataArray = storeJson.optJSONArray(Hd0037a65._se_v1("").intern());
                            }
                            // The array grows by one record per call until uploadPersistedRequests
                            // deletes the file.
                            dataArray.put(requestJson);
                            storeJson.put(Hd0037a65._se_v1("").intern(), dataArray);
                            FileUtils.writeToPrivate(storeKey, storeJson);
                        }
                    } catch (Throwable e) {
                        // A failed append is logged as a warning, and that record is not retried.
                        Logger.warn(Hd0037a65._se_v1("").intern(), new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString());
                    }
                }
            };
            TaskExecutor.submit(Hd0037a65._se_v1("").intern(), persistTask);
    }

    /**
     * Runs initialize first, so methods that receive a Context work even if nothing has
     * initialized this object yet.
     */
    private boolean isEnabled(Context context) {
        initialize(context);
        return enabled.get();
    }

    /**
     * Returns the new report's id, or an empty string when reporting is off or recording fails.
     * The caller passes this id to onResponse, which returns early for an empty id.
     */
    public String startHttpRequest(Context context, HttpRequest request, boolean isMain) {
        String reportId = "";
        try {
            if (isEnabled(context)) {
                HttpReport report = new HttpReport(appContext);
                report.recordRequest(request, isMain);
                reportId = report.getReportId();
                pendingRequests.put(reportId, report);
            }
        } catch (Throwable e) {
            String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
            Logger.debug(Hd0037a65._se_v1("").intern(), message);
        }
        return reportId;
    }

    /**
     * Does not initialize first. Because enabled starts false, a call made before initialize
     * returns an empty string. Ids from here are finished by completeQuery.
     */
    public String startQuery(String action) {
        String reportId = "";
        if (enabled.get()) {
            try {
                ActionReport report = new ActionReport(appContext);
                report.start(action);
                reportId = report.getReportId();
                pendingRequests.put(reportId, report);
            } catch (Throwable e) {
                String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
                Logger.debug(Hd0037a65._se_v1("").intern(), message);
            }
        }
        return reportId;
    }

    /**
     * Acts only when the value actually changes, so a repeated call with the same value keeps the
     * current pending map. Turning on stores the setting and creates an empty map. Turning off
     * stores the setting and drops every unfinished report, but leaves the store file for
     * initialize to delete on a later start.
     */
    public void setEnabled(Context context, boolean enable) {
        String logTag = Hd0037a65._se_v1("").intern();
        initialize(context);
        synchronized (CacheManager.class) {
            if (enabled.get() != enable) {
                enabled.set(enable);
                PrefsStore.put(appContext, new Setting[]{Setting.reportEnabled().setValue(Boolean.valueOf(enable))});
                Logger.debug(Hd0037a65._se_v1("").intern(), new StringBuilder(logTag).append(enabled.get()).toString());
                if (enabled.get()) {
                    pendingRequests = new ConcurrentHashMap<>();
                } else {
                    pendingRequests = null;
                }
            }
        }
    }

    /**
     * The entry is removed whatever its type. If the id belongs to a non-HTTP report, for example
     * one from startQuery, that report is discarded without being written.
     */
    public void onResponse(Context context, String reportId, HttpResponse response) {
        try {
            if (!isEnabled(context) || TextUtils.isEmpty(reportId)) {
                return;
            }
            // Removing instead of reading means a second response for the same id finds nothing
            // and is ignored.
            ReportBase report = pendingRequests.remove(reportId);
            if (report != null && report instanceof HttpReport) {
                ((HttpReport) report).recordResponse(response);
                persistRequest(report);
            }
        } catch (Throwable e) {
            String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
            Logger.debug(Hd0037a65._se_v1("").intern(), message);
        }
    }

    /**
     * Creates a StatusReport, which only completeStatusRequest finishes. The value is sent as its
     * decimal string, so 42 becomes "42".
     */
    public String startSizedRequest(String action, int reportCode, int value) {
        String reportId = "";
        if (enabled.get()) {
            try {
                StatusReport reportItem = new StatusReport(appContext);
                reportItem.start(action, reportCode, value + "");
                reportId = reportItem.getReportId();
                pendingRequests.put(reportId, reportItem);
            } catch (Throwable e) {
                String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
                Logger.debug(Hd0037a65._se_v1("").intern(), message);
            }
        }
        return reportId;
    }

    /**
     * Writes the record at once and always returns an empty string, because there is nothing later
     * to complete.
     */
    public String reportExtra(String action, int reportCode, int value, int extra) {
        if (enabled.get()) {
            try {
                ExtraReport reportItem = new ExtraReport(appContext);
                reportItem.record(action, reportCode, value + "", extra);
                // Persisted right away; no pending entry is kept
                persistRequest(reportItem);
            } catch (Throwable e) {
                String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
                Logger.debug(Hd0037a65._se_v1("").intern(), message);
            }
        }
        return "";
    }

    /**
     * Finishes only ActionReport entries, which come from startQuery(String). A non-ActionReport
     * entry under this id is removed but not written.
     */
    public void completeQuery(String requestId, int responseCode) {
        if (!enabled.get()) return;

        try {
            if (TextUtils.isEmpty(requestId)) return;

            ReportBase request = pendingRequests.remove(requestId);
            if (request != null) {
                if (request instanceof ActionReport) {
                    ((ActionReport) request).finish(responseCode);
                    persistRequest(request);
                }
            }
        } catch (Throwable e) {
            String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
            Logger.debug(Hd0037a65._se_v1("").intern(), message);
        }
    }

    /**
     * Creates a PeriodReport, which only completeIndexedRequest finishes.
     */
    public String startIndexedRequest(String action, int reportCode) {
        String reportId = "";
        if (enabled.get()) {
            try {
                PeriodReport report = new PeriodReport(appContext);
                report.start(action, reportCode);
                reportId = report.getReportId();
                pendingRequests.put(reportId, report);
            } catch (Throwable e) {
                String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
                Logger.debug(Hd0037a65._se_v1("").intern(), message);
            }
        }
        return reportId;
    }

    /**
     * Finishes DurationReport entries, which come from the three-argument startQuery, not from
     * startSizedRequest.
     */
    public void completeSizedRequest(String requestId, int responseCode) {
        if (!enabled.get()) {
            return;
        }
        try {
            if (TextUtils.isEmpty(requestId)) {
                return;
            }
            ReportBase request = pendingRequests.remove(requestId);
            if (request != null) {
                if (request instanceof DurationReport) {
                    ((DurationReport) request).finish(responseCode);
                    persistRequest(request);
                }
            }
        } catch (Throwable e) {
            String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
            Logger.debug(Hd0037a65._se_v1("").intern(), message);
        }
    }

    /**
     * Creates a RetryReport, which only completeRetryRequest finishes.
     */
    public String startPagedRequest(String action, int reportCode, int value) {
        String reportId = "";
        if (enabled.get()) {
            try {
                RetryReport reportItem = new RetryReport(appContext);
                reportItem.start(action, reportCode, value + "");
                reportId = reportItem.getReportId();
                pendingRequests.put(reportId, reportItem);
            } catch (Throwable e) {
                String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
                Logger.debug(Hd0037a65._se_v1("").intern(), message);
            }
        }
        return reportId;
    }

    /**
     * Finishes StatusReport entries created by startSizedRequest. An entry of any other type is
     * removed and dropped.
     */
    public void completeStatusRequest(String requestId, int responseCode) {
        if (!enabled.get()) return;

        try {
            if (TextUtils.isEmpty(requestId)) return;

            ReportBase request = pendingRequests.remove(requestId);
            if (request != null) {
                if (request instanceof StatusReport) {
                    ((StatusReport) request).finish(responseCode);
                    persistRequest(request);
                }
            }
        } catch (Throwable e) {
            String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
            Logger.debug(Hd0037a65._se_v1("").intern(), message);
        }
    }

    /**
     * Counterpart of startPagedRequest. A mismatched id removes and discards that entry.
     */
    public void completeRetryRequest(String requestId, int responseCode) {
        if (!enabled.get()) return;

        try {
            if (TextUtils.isEmpty(requestId)) return;

            ReportBase request = pendingRequests.remove(requestId);
            if (request != null) {
                if (request instanceof RetryReport) {
                    ((RetryReport) request).finish(responseCode);
                    persistRequest(request);
                }
            }
        } catch (Throwable e) {
            String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
            Logger.debug(Hd0037a65._se_v1("").intern(), message);
        }
    }

    /**
     * This overload creates a DurationReport, so its id must go to completeSizedRequest, not to
     * completeQuery.
     */
    public String startQuery(String action, int reportCode, int value) {
        String reportId = "";
        if (enabled.get()) {
            try {
                DurationReport reportItem = new DurationReport(appContext);
                reportItem.start(action, reportCode, value + "");
                reportId = reportItem.getReportId();
                pendingRequests.put(reportId, reportItem);
            } catch (Throwable e) {
                String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
                Logger.debug(Hd0037a65._se_v1("").intern(), message);
            }
        }
        return reportId;
    }

    /**
     * Counterpart of startIndexedRequest for PeriodReport entries.
     */
    public void completeIndexedRequest(String requestId, int responseCode) {
        if (!enabled.get()) return;

        try {
            if (TextUtils.isEmpty(requestId)) return;

            ReportBase request = pendingRequests.remove(requestId);
            if (request != null) {
                if (request instanceof PeriodReport) {
                    ((PeriodReport) request).finish(responseCode);
                    persistRequest(request);
                }
            }
        } catch (Throwable e) {
            String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
            Logger.debug(Hd0037a65._se_v1("").intern(), message);
        }
    }

    /**
     * Creates a ResultReport, which completeResultRequest finishes.
     */
    public String startResultRequest(String action, int reportCode, int value) {
        String reportId = "";
        if (enabled.get()) {
            try {
                ResultReport reportItem = new ResultReport(appContext);
                reportItem.start(action, reportCode, value + "");
                reportId = reportItem.getReportId();
                pendingRequests.put(reportId, reportItem);
            } catch (Throwable e) {
                String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
                Logger.debug(Hd0037a65._se_v1("").intern(), message);
            }
        }
        return reportId;
    }

    /**
     * A wrong type under the id is removed without being written, the same as in the other
     * complete methods.
     */
    public void completeResultRequest(String requestId, int responseCode) {
        if (!enabled.get()) return;

        try {
            if (TextUtils.isEmpty(requestId)) return;

            ReportBase request = pendingRequests.remove(requestId);
            if (request != null) {
                if (request instanceof ResultReport) {
                    ((ResultReport) request).finish(responseCode);
                    persistRequest(request);
                }
            }
        } catch (Throwable e) {
            String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString();
            Logger.debug(Hd0037a65._se_v1("").intern(), message);
        }
    }

    /**
     * Queues a task that sends the whole store at once and then deletes the file. If the upload
     * throws, deletion is skipped and the records stay for the next call. Appends queued meanwhile
     * wait for the lock and start a fresh file afterwards.
     */
    public void uploadPersistedRequests() {
        if (!enabled.get()) return;

        BackgroundTask uploadTask = new BackgroundTask() {
            @Override
            public void execute() {
                try {
                    synchronized (CacheManager.class) {
                        JSONObject storeJson = FileUtils.parseJsonObject(storeKey);
                        // No file, or no data array key, means nothing is uploaded and nothing is
                        // deleted.
                        if (storeJson == null || !storeJson.has(Hd0037a65._se_v1("").intern())) return;

                        Logger.debug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
                        ReportUploader.upload(appContext, storeJson, Hd0037a65._se_v1("").intern());
                        FileUtils.deletePrivate(storeKey);
                    }
                } catch (Throwable e) {
                    Logger.warn(Hd0037a65._se_v1("").intern(), new StringBuilder(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString());
                }
            }
        };
        TaskExecutor.submit(Hd0037a65._se_v1("").intern(), uploadTask);
    }

    /**
     * Loads the stored enabled setting and works out the per-process store key. It keeps the
     * application context instead of the caller's context. A null context throws before
     * initialized is set, so a later call tries again.
     */
    public void initialize(Context context) {
        String keyPrefix = Hd0037a65._se_v1("").intern();
        if (initialized) return;
        appContext = context.getApplicationContext();
        enabled.set(PrefsStore.get(context, Setting.reportEnabled()).booleanValue());
        try {
            // Give each process its own store key by appending the process suffix
            String processName = AppUtils.getProcessName(appContext).replace(appContext.getPackageName(), "");
            if (!TextUtils.isEmpty(processName)) {
                // A suffix starting with the constant prefix loses its first character before it
                // is used in the key.
                if (processName.startsWith(Hd0037a65._se_v1("").intern())) {
                    processName = processName.substring(1);
                }
                // The new key is built from keyPrefix, not from the current storeKey.
                if (!storeKey.contains(processName)) {
                    storeKey = new StringBuilder(keyPrefix).append(processName).toString();
                }
            }
        } catch (Throwable e) {
        }
        String message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(storeKey).toString();
        String logTag = Hd0037a65._se_v1("").intern();
        Logger.debug(logTag, message);
        message = new StringBuilder(Hd0037a65._se_v1("").intern()).append(enabled.get()).toString();
        Logger.debug(logTag, message);

        // When reporting is off, the file is deleted so records written during an earlier enabled
        // run are never uploaded.
        if (enabled.get()) {
            pendingRequests = new ConcurrentHashMap<>();
        } else {
            FileUtils.deletePrivate(storeKey);
        }
        // Set last, so an exception thrown on an earlier line leaves the object uninitialized and
        // the next call runs the whole setup again.
        initialized = true;
    }
}
