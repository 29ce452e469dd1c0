/*
 * Turns a Throwable into JSON payloads for error reporting. buildErrorJson gets the serialized
 * error records from buildErrorArray and, when the Throwable is a ReportTask, thread details from
 * buildThreadArray. It then adds device, package and SDK data and a fresh UuidWrapper session.
 * Stack traces and frames go through putStackTrace and putStackFrame, which copy only non-null
 * fields and drop objects that end up empty. buildSdkJson can echo the session saved in
 * lastSession, so it reflects the latest buildErrorJson call, while reportLatestError hands one
 * matched frame to ReportManager instead of building JSON.
 */
package cn.jiguang.anr;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.uuid.ErrorRecord;
import cn.jiguang.uuid.ExceptionInfo;
import cn.jiguang.uuid.ReportInfo;
import cn.jiguang.uuid.StackFrame;
import cn.jiguang.uuid.StackTrace;
import cn.jiguang.crash.UuidThreadInfo;
import cn.jiguang.uuid.UuidWrapper;
import cn.jiguang.device2.DeviceInfoCollector;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.control3.Logger2;
import cn.jiguang.cache.ReportManager;
import cn.jiguang.util.DateUtils;
import cn.jiguang.util.DeviceIdManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and lastSession is the only state kept between calls.
 */
public class ErrorReportBuilder {
    // Session of the last built error report, added to the SDK json on request
    public static UuidWrapper lastSession;

    /**
     * Returns thread details only for a ReportTask; any other Throwable gives null. Entries with
     * no non-null field are skipped, and an empty result gives null rather than an empty array, so
     * buildErrorJson can leave the thread section out.
     */
    private static JSONArray buildThreadArray(Throwable th) {
        try {
            if (!(th instanceof ReportTask)) {
                return null;
            }
            ReportTask task = (ReportTask) th;
            // A new ReportConfig is built on every call, so no collector configuration is shared
            // between calls.
            ReportConfig configBuild = new ReportConfig();
            ThreadInfoCollector threadCollector = new ThreadInfoCollector(configBuild);
            ArrayList<Long> tids = new ArrayList<>();
            // The collector is given only the id of the task's own thread.
            tids.add(Long.valueOf(task.getThread().getId()));
            List<UuidThreadInfo> threadList = threadCollector.collect(tids);
            if (threadList == null || threadList.size() <= 0) {
                return null;
            }
            JSONArray array = new JSONArray();
            int size = threadList.size();
            for (int i = 0; i < size; i++) {
                JSONObject threadJson = new JSONObject();
                UuidThreadInfo threadInfo = threadList.get(i);
                if (threadInfo != null) {
                    if (threadInfo.getPriority() != null) {
                        threadJson.put(Hd0037a65._se_v1("").intern(), threadInfo.getPriority());
                    }
                    if (threadInfo.getState() != null) {
                        threadJson.put(Hd0037a65._se_v1("").intern(), threadInfo.getState());
                    }
                    if (threadInfo.getName() != null) {
                        threadJson.put(Hd0037a65._se_v1("").intern(), threadInfo.getName());
                    }
                    if (threadInfo.getCurrent() != null) {
                        threadJson.put(Hd0037a65._se_v1("").intern(), threadInfo.getCurrent());
                    }
                    if (threadInfo.getId() != null) {
                        threadJson.put(Hd0037a65._se_v1("").intern(), threadInfo.getId());
                    }
                    if (threadInfo.getDaemon() != null) {
                        threadJson.put(Hd0037a65._se_v1("").intern(), threadInfo.getDaemon());
                    }
                    // The trace is nested through putStackTrace, which adds nothing when the trace
                    // has no frames, so a thread entry can appear without a stack.
                    if (threadInfo.getStackTrace() != null) {
                        putStackTrace(threadJson, threadInfo.getStackTrace());
                    }
                    if (threadInfo.getMain() != null) {
                        threadJson.put(Hd0037a65._se_v1("").intern(), threadInfo.getMain());
                    }
                    // An entry whose every field was null stays empty and is not added.
                    if (threadJson.length() > 0) {
                        array.put(threadJson);
                    }
                }
            }
            if (array.length() > 0) {
                return array;
            }
            return null;
        } catch (JSONException exp) {
            Logger2.fileDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern(), exp);
            return null;
        }
    }

    /**
     * Copies ReportInfo into a flat object and writes each optional field only when it is present.
     * Dates pass through DateUtils.formatDate, and the report type is written as its enum name
     * lower-cased with Locale.ROOT, so the value does not change with the device locale (for
     * example, the Turkish dotless i).
     */
    public static JSONObject buildInfoJson(Context cxt, ReportInfo info) {
        try {
            JSONObject obj = new JSONObject();
            if (info.getId() != null) {
                obj.put(Hd0037a65._se_v1("").intern(), info.getId().toString());
            }
            // The device id is the one entry written without a presence check.
            obj.put(Hd0037a65._se_v1("").intern(), DeviceIdManager.getDeviceId(cxt));
            if (info.getVersion() != null) {
                obj.put(Hd0037a65._se_v1("").intern(), info.getVersion());
            }
            Date reportedTime = info.getReportedTime();
            if (reportedTime != null) {
                obj.put(Hd0037a65._se_v1("").intern(), DateUtils.formatDate(reportedTime));
            }
            ReportInfo.ReportType type = info.getType();
            if (type != null) {
                obj.put(Hd0037a65._se_v1("").intern(), type.name().toLowerCase(Locale.ROOT));
            }
            if (info.getStatus() != null) {
                obj.put(Hd0037a65._se_v1("").intern(), info.getStatus());
            }
            // A duration of zero or less is treated as absent and not written.
            int duration = info.getDuration();
            if (duration > 0) {
                obj.put(Hd0037a65._se_v1("").intern(), duration);
            }
            if (info.getChannel() != null) {
                obj.put(Hd0037a65._se_v1("").intern(), info.getChannel());
            }
            if (info.getStartTime() != null) {
                obj.put(Hd0037a65._se_v1("").intern(), DateUtils.formatDate(info.getStartTime()));
            }
            return obj;
        } catch (Throwable th) {
            Logger2.fileDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern(), th);
            return null;
        }
    }

    /**
     * Returns null when no error record serializes to a non-empty object, so a payload is never
     * built without at least one error. Every later section is added to the same metaJson, and any
     * JSONException along the way discards the whole result.
     */
    public static JSONObject buildErrorJson(Context cxt, Throwable th) {
        // This one key wraps both the error array and the thread array, each inside its own
        // object.
        String str = Hd0037a65._se_v1("").intern();
        try {
            JSONObject metaJson = new JSONObject();
            JSONArray errorArray = buildErrorArray(cxt, th);
            if (errorArray == null || errorArray.length() <= 0) {
                return null;
            }
            JSONObject errorJson = new JSONObject();
            errorJson.put(str, errorArray);
            metaJson.put(Hd0037a65._se_v1("").intern(), errorJson);
            // The extra fixed entry is added only for a ReportTask whose exception type equals a
            // fixed string, compared without regard to case.
            if (th instanceof ReportTask) {
                ExceptionInfo exInfo = ((ReportTask) th).getExceptionInfo();
                if (exInfo != null) {
                    if (Hd0037a65._se_v1("").intern().equalsIgnoreCase(exInfo.getType())) {
                        metaJson.put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
                    }
                }
            }
            // The thread section is present only when buildThreadArray found at least one
            // non-empty thread entry.
            JSONArray threadArray = buildThreadArray(th);
            if (threadArray != null && threadArray.length() > 0) {
                JSONObject threadJson = new JSONObject();
                threadJson.put(str, threadArray);
                metaJson.put(Hd0037a65._se_v1("").intern(), threadJson);
            }
            // The timestamp is the moment the payload is built, not a time taken from the
            // Throwable.
            metaJson.put(Hd0037a65._se_v1("").intern(), DateUtils.formatDate(DateUtils.currentDate()));
            JSONObject deviceJson = new JSONObject();
            deviceJson.put(Hd0037a65._se_v1("").intern(), DeviceInfoCollector.getMemoryInfoJson(cxt));
            deviceJson.put(Hd0037a65._se_v1("").intern(), DeviceInfoCollector.getBuildInfoJson(cxt));
            deviceJson.put(Hd0037a65._se_v1("").intern(), DeviceInfoCollector.getDeviceInfoJson(cxt));
            metaJson.put(Hd0037a65._se_v1("").intern(), deviceJson);
            // The SDK code is stored as a string, not as a number.
            metaJson.put(Hd0037a65._se_v1("").intern(), Integer.toString(PushServiceManager.sdkCode));
            metaJson.put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
            metaJson.put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
            // Each call creates a new session and stores it before the remaining puts. lastSession
            // therefore changes even if a later put fails and the method returns null.
            UuidWrapper session = new UuidWrapper();
            lastSession = session;
            metaJson.put(Hd0037a65._se_v1("").intern(), session.toString());
            metaJson.put(Hd0037a65._se_v1("").intern(), DeviceInfoCollector.buildSampleJson());
            metaJson.put(Hd0037a65._se_v1("").intern(), DeviceInfoCollector.getPackageInfoJson(cxt));
            return metaJson;
        } catch (JSONException exp) {
            Logger2.fileDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern(), exp);
            return null;
        }
    }

    /**
     * Builds a two-entry object: a fixed key and value, plus the caller's content under a second
     * key.
     */
    public static JSONObject buildStringJson(String content) {
        try {
            JSONObject object = new JSONObject();
            object.put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
            object.put(Hd0037a65._se_v1("").intern(), content);
            return object;
        } catch (JSONException exp) {
            Logger2.fileDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern(), exp);
            return null;
        }
    }

    /**
     * When force is true, the session from the latest buildErrorJson call is included. If that
     * method has not yet reached its session step, lastSession is null and the session entry is
     * left out.
     */
    public static JSONObject buildSdkJson(boolean force) {
        try {
            JSONObject object = new JSONObject();
            if (force) {
                UuidWrapper uuidWrapper = lastSession;
                if (uuidWrapper != null) {
                    object.put(Hd0037a65._se_v1("").intern(), uuidWrapper.toString());
                }
            }
            JSONObject sub = new JSONObject();
            // ActionManager fills the nested object with version data first, and then the current
            // process is added beside it.
            ActionManager.getInstance().wrapSdkVersionInfo(sub);
            sub.put(Hd0037a65._se_v1("").intern(), PushServiceManager.currentProcess);
            object.put(Hd0037a65._se_v1("").intern(), sub);
            return object;
        } catch (JSONException exp) {
            Logger2.fileDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern(), exp);
            return null;
        }
    }

    /**
     * Writes a nested object whenever exceptionInfo is non-null, even if both its fields are null
     * and it stays empty. As a result, a record with exception info always passes the non-empty
     * check in buildErrorArray.
     */
    private static void putExceptionInfo(JSONObject object, ExceptionInfo exceptionInfo) {
        if (exceptionInfo == null) {
            return;
        }
        try {
            JSONObject exJson = new JSONObject();
            if (exceptionInfo.getType() != null) {
                exJson.put(Hd0037a65._se_v1("").intern(), exceptionInfo.getType());
            }
            if (exceptionInfo.getDescription() != null) {
                exJson.put(Hd0037a65._se_v1("").intern(), exceptionInfo.getDescription());
            }
            object.put(Hd0037a65._se_v1("").intern(), exJson);
        } catch (JSONException exp) {
            Logger2.fileDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern(), exp);
        }
    }

    /**
     * Writes the frame's fields straight into the caller's object rather than into a nested one,
     * each only when non-null. If a put fails, the fields written before it stay in place.
     */
    private static void putStackFrame(JSONObject object, StackFrame stackFrame) {
        if (stackFrame == null) {
            return;
        }
        try {
            if (stackFrame.getRawFunction() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getRawFunction());
            }
            if (stackFrame.getFileName() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getFileName());
            }
            if (stackFrame.getFunction() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getFunction());
            }
            if (stackFrame.getInApp() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getInApp());
            }
            if (stackFrame.getLineNumber() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getLineNumber());
            }
            if (stackFrame.getModule() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getModule());
            }
            if (stackFrame.getPackageName() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getPackageName());
            }
            if (stackFrame.getAbsolutePath() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getAbsolutePath());
            }
            if (stackFrame.getColumnNumber() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getColumnNumber());
            }
            if (stackFrame.getContextLine() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getContextLine());
            }
            if (stackFrame.getPlatform() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getPlatform());
            }
            if (stackFrame.getImageAddress() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getImageAddress());
            }
            if (stackFrame.getSymbolAddress() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getSymbolAddress());
            }
            if (stackFrame.getInstructionAddress() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getInstructionAddress());
            }
            if (stackFrame.getSymbol() != null) {
                object.put(Hd0037a65._se_v1("").intern(), stackFrame.getSymbol());
            }
        } catch (JSONException exp) {
            Logger2.fileDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern(), exp);
        }
    }

    /**
     * Registers are written only when the trace has at least one frame, so a trace with registers
     * but no frames adds nothing. Example: three frames where one is null and one has only null
     * fields give an array with one entry.
     */
    private static void putStackTrace(JSONObject object, StackTrace stackTrace) {
        if (stackTrace == null) {
            return;
        }
        try {
            JSONObject stackTraceObject = new JSONObject();
            if (stackTrace.getFrames() != null && stackTrace.getFrames().size() > 0) {
                if (stackTrace.getRegisters() != null) {
                    stackTraceObject.put(Hd0037a65._se_v1("").intern(), stackTrace.getRegisters());
                }
                int size = stackTrace.getFrames().size();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < size; i++) {
                    JSONObject stackFrameJson = new JSONObject();
                    StackFrame stackFrame = stackTrace.getFrames().get(i);
                    if (stackFrame != null) {
                        putStackFrame(stackFrameJson, stackFrame);
                        if (stackFrameJson.length() > 0) {
                            jsonArray.put(stackFrameJson);
                        }
                    }
                }
                if (jsonArray.length() > 0) {
                    stackTraceObject.put(Hd0037a65._se_v1("").intern(), jsonArray);
                }
            }
            // The trace key is added only when registers or at least one frame made it in.
            if (stackTraceObject.length() > 0) {
                object.put(Hd0037a65._se_v1("").intern(), stackTraceObject);
            }
        } catch (JSONException exp) {
            Logger2.fileDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern(), exp);
        }
    }

    // Reports the first error record whose frames resolve to a non-empty value, then stops
    public static void reportLatestError(Context cxt, Throwable th) {
        // The same tag is used for the success message and the failure message.
        String TAG = Hd0037a65._se_v1("").intern();
        try {
            ReportConfig configBuild = new ReportConfig();
            ErrorRecordCollector errorRecordCollector = new ErrorRecordCollector(configBuild);
            List<ErrorRecord> errorRecords = errorRecordCollector.collect(th);
            // If collect returns null, the loop throws and the catch below logs the failure;
            // nothing is reported.
            for (ErrorRecord record : errorRecords) {
                if (record.getStackTrace() != null && record.getStackTrace().getFrames() != null) {
                    List<StackFrame> frames = record.getStackTrace().getFrames();
                    // The flag is declared inside the record loop, so it starts false for each
                    // record.
                    boolean isCalledByLibs = false;
                    for (int i = 0; i < frames.size(); i++) {
                        StackFrame frame = frames.get(i);
                        if (frame != null) {
                            // A null or empty ROM type means the frame's module was not matched,
                            // and the scan moves on to the next frame.
                            String rom = DeviceInfoCollector.getRomType(frame.getModule());
                            if (!TextUtils.isEmpty(rom)) {
                                if (record.getExceptionInfo() != null) {
                                    // The flag turns true only when the record's exception type
                                    // equals a fixed string exactly, with case counted.
                                    if (TextUtils.equals(Hd0037a65._se_v1("").intern(), record.getExceptionInfo().getType())) {
                                        isCalledByLibs = true;
                                    }
                                }
                                // One of two fixed labels is chosen by the flag, and the return
                                // ensures at most one report per call, taken from the first
                                // matching frame in record order.
                                ReportManager.getInstance().report(cxt, rom, isCalledByLibs ? Hd0037a65._se_v1("").intern() : Hd0037a65._se_v1("").intern());
                                Logger2.warn(TAG, Hd0037a65._se_v1("").intern() + isCalledByLibs);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Throwable error) {
            // Every failure, including a null collector result, ends here as a warning built from
            // the exception's message.
            Logger2.warn(TAG, Hd0037a65._se_v1("").intern() + error.getMessage());
        }
    }

    /**
     * Collects the error records again on its own, separately from reportLatestError. A null or
     * empty list, or a list in which every record is null or serializes to nothing, gives null.
     */
    private static JSONArray buildErrorArray(Context cxt, Throwable th) {
        try {
            ReportConfig configBuild = new ReportConfig();
            ErrorRecordCollector errorRecordCollector = new ErrorRecordCollector(configBuild);
            List<ErrorRecord> errorRecords = errorRecordCollector.collect(th);
            if (errorRecords == null || errorRecords.size() <= 0) {
                return null;
            }
            JSONArray array = new JSONArray();
            int size = errorRecords.size();
            for (int i = 0; i < size; i++) {
                JSONObject errorJson = new JSONObject();
                ErrorRecord errorRecord = errorRecords.get(i);
                if (errorRecord != null) {
                    // Exception info goes first as a nested object, and the other record fields
                    // are added flat beside it when non-null.
                    putExceptionInfo(errorJson, errorRecord.getExceptionInfo());
                    if (errorRecord.getModule() != null) {
                        errorJson.put(Hd0037a65._se_v1("").intern(), errorRecord.getModule());
                    }
                    if (errorRecord.getThreadId() != null) {
                        errorJson.put(Hd0037a65._se_v1("").intern(), errorRecord.getThreadId());
                    }
                    if (errorRecord.getType() != null) {
                        errorJson.put(Hd0037a65._se_v1("").intern(), errorRecord.getType());
                    }
                    if (errorRecord.getValue() != null) {
                        errorJson.put(Hd0037a65._se_v1("").intern(), errorRecord.getValue());
                    }
                    if (errorRecord.getStackTrace() != null) {
                        putStackTrace(errorJson, errorRecord.getStackTrace());
                    }
                    if (errorJson.length() > 0) {
                        array.put(errorJson);
                    }
                }
            }
            if (array.length() > 0) {
                return array;
            }
            return null;
        } catch (JSONException exp) {
            // After logging, control falls through to the final return, so a JSONException also
            // yields null.
            Logger2.fileDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern(), exp);
        }
        return null;
    }
}
