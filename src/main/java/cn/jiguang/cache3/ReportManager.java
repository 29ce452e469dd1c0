/*
 * Sends JSON reports to a list of candidate hosts and keeps them as cache files so they can be
 * retried. Data enters through submitData, reportJson or reportData. It is turned into a
 * JSONArray, split into size-bounded batches, wrapped with common device fields from
 * buildCommonInfo and packed by ReportPayload.create into a gzipped, encrypted body. Bodies under
 * 204624 bytes go to SessionDispatcher when cacheEnabled and a stored option allow it; otherwise
 * sendToHosts posts to each host from filterHosts in turn until one accepts. Failed hosts are
 * skipped for ten minutes, and pendingTasks holds DelayedReport entries that cache a batch 500 ms
 * after sending unless completeTask settles it first.
 */
package cn.jiguang.cache3;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.action.ActionFilter;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.ReportCallBack;
import cn.jiguang.cache.TrafficManager;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control2.ActionCenter;
import cn.jiguang.control2.ActionDispatcher;
import cn.jiguang.control2.SessionDispatcher;
import cn.jiguang.control3.Logger2;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.prefs.config.ConfigConstants;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.stats2.ConditionChecker;
import cn.jiguang.task.Task;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.HashUtils;
import cn.jiguang.util.JsonUtils;
import cn.jiguang.util.KeyProvider;
import cn.jiguang.util.NetworkUtils;
import cn.jiguang.util.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

    /**
     * Mixed into the hash in encodeHeader in place of the package-version digest when useSalt is
     * true.
     */
    private static final String hashSalt = StringDecoder.decode(new byte[]{});
    private static String pendingTag = "";
    /**
     * sendToHosts appends this to any host that does not already end with it to form the post
     * target.
     */
    private static String sdkSuffix = XorStringCodec._se_v1("").intern();
    public static final String defaultKeyA = StringDecoder.decode(new byte[]{});
    public static final String defaultKeyB = StringDecoder.decode(new byte[]{});
    public static JSONObject deviceInfo = null;
    public static boolean cacheEnabled = true;
    private static boolean enabled = true;
    /**
     * DelayedReport entries keyed by taskId. scheduleRetry adds them and completeTask removes
     * them, so an entry lives only between a batch being sent and its outcome being known.
     */
    private static ConcurrentHashMap<String, DelayedReport> pendingTasks = new ConcurrentHashMap<>();
    /**
     * Runs DelayedReport callbacks on the dedicated looper thread from createLooper, not on the
     * caller's thread.
     */
    private static Handler handler = new Handler(createLooper());
    public static final String primaryHost = StringDecoder.decode(new byte[]{});
    public static final String secondaryHost = StringDecoder.decode(new byte[]{});
    public static String appKey = "";
    public static String cacheDir = "";
    /**
     * Built-in hosts. collectHosts returns them as they are in test environments and prefixes them
     * with ConfigConstants.HOST_PREFIX otherwise.
     */
    private static LinkedList<String> hostList = new LinkedList<>();
    private static boolean initialized;
    /**
     * Decides which stored host entries collectHosts keeps; see the matchesBasePattern and
     * containsMultipleSeparators branches there.
     */
    public static boolean allowIpv6;
    /**
     * Maps a host to the wall-clock time of its last failed post, in milliseconds. Entries older
     * than 600000 ms are purged before each filter pass.
     */
    private static Map<String, Long> lastReportTimes;

    static {
        // Fixes the host order: primary first, then secondary, which is the order collectHosts
        // appends them in.
        hostList.clear();
        hostList.add(primaryHost);
        hostList.add(secondaryHost);
        initialized = false;
        allowIpv6 = true;
        lastReportTimes = new HashMap<>();
    }

    /**
     * Builds a fresh payload from the given text without the B-cache keys and posts it to each
     * usable host in order, stopping at the first success. Returns 0 when a host answers with code
     * 0. Returns -2 when no host is available, when the tags are exactly the single tag tested by
     * isOnlyTag, or when a host answers -3. Returns -1 when the payload cannot be built or every
     * host failed. Despite its name, headerTs carries the report JSON text, because ReportPayload
     * keeps its input in the host field.
     */
    private static int sendToHosts(Context context, String headerTs, Set<String> tags) {
        ReportPayload payload = ReportPayload.create(context, headerTs, tags, false);
        String tag = XorStringCodec._se_v1("").intern();
        if (payload == null) {
            Logger2.warn(tag, "");
            return -1;
        }
        LinkedHashSet<String> result = filterHosts(context, tags);
        String tag2 = XorStringCodec._se_v1("").intern();
        // An empty host set after filtering falls through to the -2 return at the end.
        if (result != null && !result.isEmpty()) {
            // Tested only after hosts are found; a report with just that tag gets -2 either way
            // and is never posted here.
            if (isOnlyTag(tags)) {
                Logger2.debug(tag, "" + tags + "");
                return -2;
            }
            StringBuilder builder = new StringBuilder(XorStringCodec._se_v1("").intern());
            builder.append(tags);
            String tag3 = builder.toString();
            Iterator<String> iterator = result.iterator();
            while (iterator.hasNext()) {
                String host = iterator.next();
                if (TextUtils.isEmpty(host)) {
                    Logger2.warn(tag, tag2);
                } else if (Build.VERSION.SDK_INT < 28 || host.startsWith(ConfigConstants.HOST_PREFIX)) {
                    String target;
                    // Keeps the suffix from being doubled: a host that already ends with it is
                    // used unchanged.
                    if (!host.endsWith(sdkSuffix)) {
                        target = host + sdkSuffix;
                    } else {
                        target = host;
                    }
                    String label = XorStringCodec._se_v1("").intern();
                    StringBuilder builder2 = new StringBuilder();
                    builder2.append(label);
                    builder2.append(tag3);
                    builder2.append(XorStringCodec._se_v1("").intern());
                    builder2.append(target);
                    Logger2.debug(tag, builder2.toString());
                    // Passes a retry count of 3 to RequestSender.postWithRetry for this one target
                    // before moving on to the next host.
                    LocateResult asResp = RequestSender.postWithRetry(context, target, payload, 3, tags);

                    StringBuilder builder3 = new StringBuilder();
                    builder3.append(XorStringCodec._se_v1("").intern());
                    builder3.append(tag3);
                    builder3.append(XorStringCodec._se_v1("").intern());
                    builder3.append(target);
                    builder3.append(XorStringCodec._se_v1("").intern());
                    builder3.append(asResp);
                    Logger2.debug(tag, builder3.toString());
                    int codex = asResp.getCode();
                    // Code -3 is final: cache files filed under the device info are deleted and no
                    // other host is tried.
                    if (codex == -3) {
                        CacheManager.deleteCacheFiles(context, new String[]{AnalyticsHelper.getDeviceInfo(context)});
                        return -2;
                    }
                    // Any non-zero code other than -3 marks this host as failed, which keeps it
                    // out of filterHosts for ten minutes, and the loop goes on to the next host.
                    // The two branches differ only in what they log.
                    if (codex != -1) {
                        if (codex == 0) {
                            return 0;
                        }
                        StringBuilder builder4 = new StringBuilder();
                        builder4.append(label);
                        builder4.append(tag3);
                        builder4.append(XorStringCodec._se_v1("").intern());
                        Logger2.debug(tag, builder4.toString());
                        markReported(host);
                    } else {
                        StringBuilder builder5 = new StringBuilder();
                        builder5.append(label);
                        builder5.append(tag3);
                        builder5.append(XorStringCodec._se_v1("").intern());
                        builder5.append(asResp.getMessage());
                        Logger2.debug(tag, builder5.toString());
                        markReported(host);
                    }
                } else {
                    Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                }
            }
            // Reached only when every host was skipped or failed.
            return -1;
        }
        Logger2.warn(tag, tag2);
        return -2;
    }

    public static int reportData(Context context, Set<String> tags, JSONObject payload, File file, ReportCallBack callback) {
        return reportData(context, tags, payload, file, callback, "");
    }

    /**
     * Sends one wrapped report. Returns 1 when it was handed to SessionDispatcher and 0 on direct
     * success. Returns -2 for no network, the traffic limit or no host, and -1 for an empty
     * payload, a build failure or a thrown error. For every result except 1, the finally block
     * settles the task, releases the file lock when there is no taskId, and calls the callback;
     * with 1 these steps are left to finishReport. A non-empty taskId links the call to a
     * DelayedReport created by scheduleRetry.
     */
    public static int reportData(Context context, Set<String> tags, JSONObject payload, File file, ReportCallBack callback, String taskId) {
        String tag3 = XorStringCodec._se_v1("").intern();
        String tag2 = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String fail = XorStringCodec._se_v1("").intern();
        String finalTag = XorStringCodec._se_v1("").intern();
        int ret = 0;
        try {
            if (payload == null || payload.length() == 0) {
                Logger2.warn(finalTag, XorStringCodec._se_v1("").intern());
                ret = -1;
                return ret;
            }
            // A -2 here leaves any given file in place for a later retry, since only a 0 result
            // deletes it.
            if (!NetworkUtils.isNetworkAvailable()) {
                Logger2.warn(finalTag, XorStringCodec._se_v1("").intern());
                ret = -2;
                return ret;
            }
            if (!TrafficManager.getInstance().isWithinRequestLimit(context)) {
                Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                ret = -2;
                return ret;
            }
            // The check result is added to the caller's own JSONObject, so an object passed again
            // already carries the field.
            payload.put(XorStringCodec._se_v1("").intern(), ConditionChecker.check(context));
            // Packs the JSON text with the B-cache keys (useBCache true); sendToHosts repacks the
            // same text with the other key pair.
            ReportPayload payload2 = ReportPayload.create(context, payload.toString(), tags, true);
            if (payload2 == null) {
                Logger2.warn(finalTag, XorStringCodec._se_v1("").intern());
                ret = -1;
                return ret;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(tag);
            builder.append(payload2);
            Logger2.debug(finalTag, builder.toString());
            StringBuilder builder2 = new StringBuilder();
            builder2.append(tag2);
            builder2.append(payload2.getBody().length);
            Logger2.debug(finalTag, builder2.toString());
            // Example: with caching enabled and the option set, a 150000-byte body goes to
            // SessionDispatcher and returns 1, while a 204624-byte body is posted directly by
            // sendToHosts.
            if (canReport(context, payload2.getBody().length)) {
                SessionDispatcher.ReportTask request = SessionDispatcher.getInstance().newTask(context, payload, payload2, file, tags, callback, taskId);
                SessionDispatcher.getInstance().dispatchTask(context, request);
                ret = 1;
                return ret;
            }
            String headerTs = payload2.getHost();
            ret = sendToHosts(context, headerTs, tags);
            if (ret == 0) {
                StringBuilder builder3 = new StringBuilder();
                builder3.append(tag3);
                builder3.append(JsonUtils.toPrettyString(payload));
                Logger2.debug(finalTag, builder3.toString());
                // On success with a taskId, the DelayedReport is committed, which deletes any file
                // it has already written; without a taskId, the given file is deleted.
                if (!TextUtils.isEmpty(taskId)) {
                    completeTask(taskId, true);
                } else {
                    FileUtils.deleteRecursively(file);
                }
            }
            return ret;
        } catch (Throwable e) {
            StringBuilder builder4 = new StringBuilder();
            builder4.append(fail);
            builder4.append(e);
            Logger2.warn(finalTag, builder4.toString());
            ret = -1;
            return ret;
        } finally {
            // A result of 1 means the request was handed to ActionDispatcher.
            if (ret != 1) {
                // When the try block already called completeTask on success, this second call
                // finds no pendingTasks entry and does nothing.
                if (ret == 0) {
                    completeTask(taskId, true);
                } else {
                    completeTask(taskId, false);
                }
                if (TextUtils.isEmpty(taskId)) {
                    CacheManager.unlockFile(file);
                }
                if (callback != null) {
                    callback.onFinish(ret);
                }
            }
        }
    }

    /**
     * Builds a Base64 header from the device value, a hex hash from HashUtils.hashStringHex and
     * connectId. Returns null when sessionId is empty, the device value is not positive, the hash
     * is blank, or encoding throws. The hash input joins, with no separator: the device value,
     * then either hashSalt or a digest of the package version depending on useSalt, then
     * sessionId. The encoded text joins the device value, the hash and connectId with one
     * separator string.
     */
    public static String encodeHeader(Context context, String sessionId, String connectId, boolean useSalt) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        String headerTs = null;
        long t = AnalyticsHelper.getDeviceLongValue(context);
        if (t <= 0) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return null;
        }
        StringBuilder builderSha = new StringBuilder();
        builderSha.append(t);
        builderSha.append(useSalt ? hashSalt : HashUtils.digestEncodedHex(AnalyticsHelper.getPackageVersion(context)));
        builderSha.append(sessionId);
        String str = HashUtils.hashStringHex(builderSha.toString());
        if (HashUtils.isBlank(str)) {
            return null;
        }
        String sha256 = str;
        StringBuilder builderBase64 = new StringBuilder();
        String sep1 = XorStringCodec._se_v1("").intern();
        builderBase64.append(t);
        builderBase64.append(sep1);
        builderBase64.append(sha256);
        builderBase64.append(sep1);
        builderBase64.append(connectId);
        String str2 = builderBase64.toString();
        try {
            // 10 = Base64.URL_SAFE | Base64.NO_WRAP
            headerTs = Base64.encodeToString(str2.getBytes(), 10);
        } catch (Exception e) {
            Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
        return headerTs;
    }

    /**
     * Batches are filled from the last element backwards, so each batch lists its objects in
     * reverse array order. Example with batchLimit 40960, taking sizes from the end: 30000, 20000,
     * 10000 gives [30000] and then [20000, 10000], a total of 60000. Once the next object would
     * push the total past maxBatch, the walk stops and all earlier elements are dropped, not
     * deferred. A one-element array comes back as one batch with no size check, 0-byte objects are
     * skipped, and an object whose size cannot be computed is logged and skipped.
     */
    private static ArrayList<JSONArray> splitByBatch(JSONArray array, int batchLimit, int maxBatch) {
        // Walks the array from the end and splits it into batches within the per-batch and total size limits.
        ArrayList<JSONArray> result = new ArrayList<>();
        if (array != null) {
            if (array.length() == 0) {
                return result;
            }
            if (array.length() == 1) {
                result.add(array);
                return result;
            }
            JSONArray tmp = new JSONArray();
            int currentBatchSize = 0;
            int currentTotalSize = 0;
            for (int i2 = array.length() - 1; i2 >= 0; i2--) {
                JSONObject obj = array.optJSONObject(i2);
                try {
                    int size = JsonUtils.byteLength(obj);
                    if (size != 0) {
                        if (currentTotalSize + size <= maxBatch) {
                            if (currentBatchSize + size > batchLimit) {
                                // Avoids adding an empty batch when the very first object already
                                // exceeds batchLimit; that object then gets a batch of its own.
                                if (tmp.length() > 0) {
                                    result.add(tmp);
                                }
                                tmp = new JSONArray();
                                tmp.put(obj);
                                currentBatchSize = size;
                                currentTotalSize += size;
                            } else {
                                tmp.put(obj);
                                currentBatchSize += size;
                                currentTotalSize += size;
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Throwable th) {
                    Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + th);
                }
            }
            if (tmp.length() > 0) {
                result.add(tmp);
            }
            return result;
        }
        return result;
    }

    /**
     * Takes hosts from collectHosts in its priority order, then removes hosts that failed
     * recently.
     */
    public static LinkedHashSet<String> filterHosts(Context context, Set<String> set) {
        return removeRecentHosts(collectHosts(context, set));
    }

    /**
     * Example: for {A, B} with A failed five minutes ago, the result is {B}. If both failed within
     * ten minutes, the full set {A, B} comes back so there is still something to try. Null or
     * empty input is returned unchanged.
     */
    private static LinkedHashSet<String> removeRecentHosts(LinkedHashSet<String> linkedHashSet) {
        // Drops hosts that failed within the last 10 minutes; keeps all hosts if none would remain.
        if (linkedHashSet != null && !linkedHashSet.isEmpty()) {
            // Purging first lets a host whose failure is older than 600000 ms count as usable
            // again.
            purgeExpiredTimes();
            LinkedHashSet<String> recentHosts = new LinkedHashSet<>();
            Iterator<String> it = linkedHashSet.iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (!lastReportTimes.containsKey(next)) {
                    recentHosts.add(next);
                }
            }
            String tag = XorStringCodec._se_v1("").intern();
            if (recentHosts.isEmpty()) {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                // Returns the caller's own set instance, not a copy.
                return linkedHashSet;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(linkedHashSet.size() - recentHosts.size());
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(linkedHashSet.size());
            builder.append(XorStringCodec._se_v1("").intern());
            Logger2.debug(tag, builder.toString());
            return recentHosts;
        }
        return linkedHashSet;
    }

    /**
     * Tags are the key values of the objects in the array under one fixed field. A null object or
     * a missing array gives an empty set, and entries without the key add an empty-string tag.
     */
    public static Set<String> extractTags(JSONObject jSONObject) {
        return jSONObject == null ? new HashSet<>() : toStringSet(jSONObject.optJSONArray(XorStringCodec._se_v1("").intern()));
    }

    /**
     * Returns null when the device value is not positive, the device info is blank, or any step
     * throws; reportInternal and the batch senders treat null as no common info. The serial, the
     * filter result and the network label are optional and left out when empty. The action status
     * array from ActionCenter is always added.
     */
    public static JSONObject buildCommonInfo(Context context) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            long devLong = AnalyticsHelper.getDeviceLongValue(context);
            if (devLong <= 0) {
                Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                return null;
            }
            jObj.put(XorStringCodec._se_v1("").intern(), devLong);
            String devInfo = AnalyticsHelper.getDeviceInfo(context);
            if (HashUtils.isBlank(devInfo)) {
                Logger2.error(tag, XorStringCodec._se_v1("").intern());
                return null;
            }
            jObj.put(XorStringCodec._se_v1("").intern(), devInfo);
            // ActionManager adds its SDK version fields to the same object in place.
            ActionManager.getInstance().wrapSdkVersionInfo(jObj);
            jObj.put(XorStringCodec._se_v1("").intern(), PushServiceManager.currentProcess);
            String deviceSerial = AnalyticsHelper.getDeviceSerial(context);
            if (!HashUtils.isBlank(deviceSerial)) {
                jObj.put(XorStringCodec._se_v1("").intern(), deviceSerial);
            } else {
                Logger2.info(tag, XorStringCodec._se_v1("").intern());
            }
            String filter = ActionFilter.filter(context);
            if (!TextUtils.isEmpty(filter)) {
                jObj.put(XorStringCodec._se_v1("").intern(), filter);
            } else {
                Logger2.info(tag, XorStringCodec._se_v1("").intern());
            }
            String netLabel = NetworkUtils.getNetworkLabel(context);
            // The network name is only a fallback when no label is available; if both are empty,
            // the field is left out.
            if (TextUtils.isEmpty(netLabel)) {
                netLabel = NetworkUtils.getNetworkName(context);
            }
            if (!TextUtils.isEmpty(netLabel)) {
                jObj.put(XorStringCodec._se_v1("").intern(), netLabel);
            }
            JSONArray actions = ActionCenter.getInstance().collectStatus(context);
            jObj.put(XorStringCodec._se_v1("").intern(), actions);
            return jObj;
        } catch (Throwable th) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + th);
            return null;
        }
    }

    /**
     * Stores the data array under one key, then merges in the common fields with JsonUtils.merge,
     * so each report carries the same device fields beside its batch.
     */
    private static JSONObject wrapArray(JSONArray data, JSONObject common) {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put(XorStringCodec._se_v1("").intern(), data);
        } catch (JSONException ignored) {
        }
        JsonUtils.merge(wrapper, common);
        return wrapper;
    }

    /**
     * Public entry with no fallback text; the retry path takes the text from payload.getHost()
     * instead.
     */
    public static void finishReport(Context context, int result, JSONObject data, ReportPayload payload, File cacheFile, Set<String> tags, ReportCallBack callback, String taskId) {
        finishReport(context, result, data, payload, cacheFile, tags, callback, taskId, null);
    }

    /**
     * Settles a report whose first attempt went through SessionDispatcher. A result of -3 deletes
     * the device's cache files and stops the cache. A result of 0 deletes the file or commits the
     * task, then schedules more processing. Any other result retries directly through sendToHosts,
     * then follows the 0 path on success or cancels the task and stops the cache on failure.
     * Afterwards the callback gets the final result, and the file lock is released when there is
     * no taskId.
     */
    private static void finishReport(Context context, int result, JSONObject data, ReportPayload payload, File cacheFile, Set<String> tags, ReportCallBack callback, String taskId, String host) {
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(prefix);
            builder.append(tags);
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(result);
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(taskId);
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(cacheFile);
            Logger2.debug(XorStringCodec._se_v1("").intern(), builder.toString());
            if (result == -3) {
                CacheManager.deleteCacheFiles(context, new String[]{AnalyticsHelper.getDeviceInfo(context)});
                CacheManager.setStopped(true);
            } else if (result == 0) {
                if (!TextUtils.isEmpty(taskId)) {
                    completeTask(taskId, true);
                } else {
                    FileUtils.deleteRecursively(cacheFile);
                }
                CacheManager.scheduleProcessing(context);
            } else {
                // When payload is null, the text passed in as host is reposted instead; both carry
                // the report JSON, not a network address.
                result = sendToHosts(context, payload != null ? payload.getHost() : host, tags);
                if (result == 0) {
                    if (!TextUtils.isEmpty(taskId)) {
                        completeTask(taskId, true);
                    } else {
                        FileUtils.deleteRecursively(cacheFile);
                    }
                    CacheManager.scheduleProcessing(context);
                } else {
                    // Cancelling runs the DelayedReport at once, so a failed batch is written to
                    // the cache if its 500 ms timer has not already done so.
                    completeTask(taskId, false);
                    CacheManager.setStopped(true);
                }
            }
        } catch (Throwable th) {
            // An exception still settles the task, calls the callback and releases the lock, so
            // the caller always gets onFinish.
            if (result == 0) {
                completeTask(taskId, true);
            } else {
                completeTask(taskId, false);
            }
            if (callback != null) {
                callback.onFinish(result);
            }
            if (TextUtils.isEmpty(taskId)) {
                CacheManager.unlockFile(cacheFile);
            }
            return;
        }
        // On the 0 and retry paths the entry was already settled above, so this call does nothing;
        // on the -3 path it cancels the task here.
        if (result == 0) {
            completeTask(taskId, true);
        } else {
            completeTask(taskId, false);
        }
        if (callback != null) {
            callback.onFinish(result);
        }
        // With a taskId, the file belongs to the DelayedReport, which releases it itself; the lock
        // is released here only for plain file reports.
        if (!TextUtils.isEmpty(taskId)) {
            return;
        }
        CacheManager.unlockFile(cacheFile);
    }

    /**
     * Variant for callers that have only the report text in host and no ReportPayload.
     */
    public static void finishReport(Context context, int result, JSONObject data, File cacheFile, Set<String> tags, ReportCallBack callback, String taskId, String host) {
        finishReport(context, result, data, (ReportPayload) null, cacheFile, tags, callback, taskId, host);
    }

    /**
     * Validation runs on the caller's thread; parsing, batching and sending run in a TaskExecutor
     * task. Invalid data still triggers CacheManager.scheduleProcessing, so reports already cached
     * get a chance to go out.
     */
    public static void submitData(final Context context, final Object dataObject) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            if (!isValidPayload(dataObject)) {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                CacheManager.scheduleProcessing(context);
                return;
            }
            TaskExecutor.execute(XorStringCodec._se_v1("").intern(), new Task(XorStringCodec._se_v1("").intern()) {

                @Override
                public void runTask() {
                    String tag = XorStringCodec._se_v1("").intern();
                    try {
                        JSONArray arr = ReportManager.toJsonArray(dataObject);
                        if (arr != null) {
                            Set<String> tagSet = ReportManager.toStringSet(arr);
                            // Tag sets holding any tag listed in hasBlockedTag take the path that
                            // writes each batch to disk before sending. All others are sent first
                            // and cached only if the report is not settled within 500 ms.
                            if (ReportManager.hasBlockedTag(tagSet)) {
                                ReportManager.sendBatchesSync(context, arr, tagSet);
                            } else {
                                ReportManager.sendBatchesAsync(context, arr, tagSet);
                            }
                        } else {
                            StringBuilder builder = new StringBuilder();
                            builder.append(tag);
                            builder.append(dataObject);
                            builder.append(XorStringCodec._se_v1("").intern());
                            Logger2.debug(XorStringCodec._se_v1("").intern(), builder.toString());
                        }
                    } catch (Throwable th) {
                    }
                }
            });
        } catch (Throwable th2) {
            StringBuilder builder2 = new StringBuilder();
            builder2.append(XorStringCodec._se_v1("").intern());
            builder2.append(th2);
            Logger2.warn(tag, builder2.toString());
        }
    }

    /**
     * Puts the event name and, when isValidPayload accepts it, the object's string form into a
     * Bundle, then hands it to PushServiceManager.dispatchAction under a fixed action name. An
     * empty event or an invalid object just leaves that entry out of the Bundle.
     */
    public static void sendEvent(Context context, String event, Object obj) {
        String fail = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        try {
            Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            Bundle event2 = new Bundle();
            if (!TextUtils.isEmpty(event)) {
                event2.putString(XorStringCodec._se_v1("").intern(), event);
            }
            if (isValidPayload(obj)) {
                event2.putString(XorStringCodec._se_v1("").intern(), obj.toString());
            }
            PushServiceManager.dispatchAction(context, XorStringCodec._se_v1("").intern(), event2);
        } catch (Throwable e1) {
            // The failure log is itself guarded; if it throws, logging is tried once more with the
            // second throwable.
            try {
                Logger2.error(tag, fail, e1);
            } catch (Throwable e2) {
                Logger2.error(tag, fail, e2);
            }
        }
    }

    /**
     * Single-object entry point; reportInternal holds the flow.
     */
    public static void reportJson(Context context, JSONObject jSONObject, ReportCallBack reportCallBack) {
        reportInternal(context, jSONObject, reportCallBack);
    }

    /**
     * Keeps only the latest failure time per host, so a repeat failure restarts its ten-minute
     * window. Empty names are ignored.
     */
    public static void markReported(String str) {
        // Records a host that failed; it is skipped for 10 minutes.
        if (!TextUtils.isEmpty(str)) {
            lastReportTimes.put(str, System.currentTimeMillis());

            StringBuilder builder = new StringBuilder();
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(str);
            Logger2.debug(XorStringCodec._se_v1("").intern(), builder.toString());
        }
    }

    /**
     * Needs an application context from AppContext. Without one nothing is scheduled, and
     * completeTask later finds no entry for the id.
     */
    private static void scheduleRetry(String path, JSONObject jSONObject, String str) {
        Context application = AppContext.get(null);
        if (application == null) {
            return;
        }
        try {
            DelayedReport delayedReport = new DelayedReport(application, str, path, jSONObject);
            // Registered before posting so completeTask can find and remove the entry even if the
            // report finishes within the 500 ms delay.
            pendingTasks.put(delayedReport.taskId, delayedReport);
            // After 500 ms the DelayedReport runs on the handler thread and writes the payload to
            // the cache under path, unless commit has marked it finished.
            handler.postDelayed(delayedReport, 500L);
        } catch (Throwable unused) {
        }
    }

    /**
     * Settles the DelayedReport for taskId. Its pending run is removed from the handler, then
     * success commits it and failure cancels it, and the entry is dropped. Empty or unknown ids
     * are ignored, so repeated calls for the same id have no effect.
     */
    private static void completeTask(String str, boolean z) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        DelayedReport delayedReport = pendingTasks.get(str);
        if (delayedReport != null) {
            handler.removeCallbacks(delayedReport);
            if (z) {
                delayedReport.commit();
            } else {
                delayedReport.cancel();
            }
            pendingTasks.remove(delayedReport.taskId);
        }
    }

    /**
     * Returns the enabled flag, which this class sets to true at load and never assigns again.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Example: a 204623-byte body qualifies for SessionDispatcher when cacheEnabled is true and
     * the stored boolean option is set; a body of 204624 bytes or more never does.
     */
    private static boolean canReport(Context context, int i) {
        return cacheEnabled && PrefsStore.get(context, Setting.boolOption19()).booleanValue() && i < 204624;
    }

    /**
     * Passes str through CryptoUtil.rsaEncryptToBase64 with the key A material from KeyProvider
     * and returns its result, or null after logging if it throws.
     */
    public static String decryptWithKeyA(String str) {
        try {
            return CryptoUtil.rsaEncryptToBase64(str, KeyProvider.getKeyA(), KeyProvider.keyA);
        } catch (Throwable th) {
            Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return null;
        }
    }

    /**
     * JSONObject.optString returns an empty string when the key is missing, so this returns null
     * only for a null object.
     */
    private static String optKey(JSONObject jSONObject) {
        if (jSONObject != null) {
            return jSONObject.optString(XorStringCodec._se_v1("").intern());
        }
        return null;
    }

    /**
     * In a test environment the built-in hosts are returned bare and nothing else is read.
     * Otherwise the order is: hosts from the config rules for these tags, then the built-in hosts
     * with HOST_PREFIX, then entries split from the stored host setting with HOST_PREFIX. The
     * LinkedHashSet keeps only the first copy of a duplicate. CommonUtils.moveMatchingFirst then
     * reorders the set before it is returned.
     */
    public static LinkedHashSet<String> collectHosts(Context context, Set<String> tags) {
        // Collects hosts from the server rules, the built-in host list and the stored host setting.
        LinkedHashSet<String> result = new LinkedHashSet<>();
        LinkedList<String> localHosts = getHostList();
        if (JCoreManager.isTestEnv() && localHosts != null) {
            result.addAll(localHosts);
            return result;
        }
        // Rule hosts are added first, so they are tried before any built-in or stored host.
        Set<String> routeHosts = ConfigCache.getInstance().update(context, true).findRules(tags);
        if (routeHosts != null) {
            for (String host : routeHosts) {
                if (!TextUtils.isEmpty(host)) {
                    result.add(host);
                }
            }
        }
        String prefix = ConfigConstants.HOST_PREFIX;
        for (String host2 : localHosts) {
            if (!TextUtils.isEmpty(host2)) {
                String full = prefix + host2;
                result.add(full);
            }
        }
        String raw = PrefsStore.get(context, Setting.stringByFlagA(true));
        if (!TextUtils.isEmpty(raw)) {
            String[] parts = raw.split(XorStringCodec._se_v1("").intern());
            for (String part : parts) {
                String targetUrl;
                // Entries matching HashUtils.matchesBasePattern are kept only while allowIpv6 is
                // true, and entries with several separators only while it is false. Every other
                // entry is always kept.
                if (HashUtils.matchesBasePattern(part)) {
                    if (!allowIpv6) {
                        continue;
                    }
                    targetUrl = prefix + part;
                } else if (HashUtils.containsMultipleSeparators(part)) {
                    if (allowIpv6) {
                        continue;
                    }
                    targetUrl = prefix + part;
                } else {
                    targetUrl = prefix + part;
                }
                result.add(targetUrl);
            }
        }
        LinkedHashSet<String> ordered = CommonUtils.moveMatchingFirst(context, result);
        StringBuilder builder = new StringBuilder();
        builder.append(XorStringCodec._se_v1("").intern());
        builder.append(tags);
        builder.append(XorStringCodec._se_v1("").intern());
        builder.append(ordered);
        Logger2.debug(XorStringCodec._se_v1("").intern(), builder.toString());
        return ordered;
    }

    /**
     * Drops non-object entries and empty objects. Example: [{}, {"a":1}, 5] becomes [{"a":1}].
     * Null or empty input is returned as is, not copied.
     */
    private static JSONArray filterEmptyObjects(JSONArray array) {
        if (array == null || array.length() == 0) {
            return array;
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null && obj.length() > 0) {
                result.put(obj);
            }
        }
        return result;
    }

    /**
     * Null or empty input skips sending and only schedules cache processing. Otherwise the object
     * is wrapped in a one-element array with the common info, tagged with its own key value, and
     * sent through reportData. Only a 0 result goes on to schedule cache processing, so dispatched
     * (1) or failed reports return at once. Without common info the callback gets -1 and nothing
     * is cached.
     */
    private static void reportInternal(Context context, JSONObject jSONObject, ReportCallBack reportCallBack) {
        String str = XorStringCodec._se_v1("").intern();
        try {
            if (jSONObject != null && jSONObject.length() > 0) {
                JSONObject common = buildCommonInfo(context);
                if (common == null) {
                    Logger2.error(str, XorStringCodec._se_v1("").intern());
                    if (reportCallBack != null) {
                        reportCallBack.onFinish(-1);
                        return;
                    }
                    return;
                }
                String str2 = optKey(jSONObject);
                JSONObject wrapArray = wrapArray(new JSONArray().put(jSONObject), common);
                HashSet<String> hashSet = new HashSet<>();
                // The tag is the object's key value, or an empty string when it has none.
                hashSet.add(str2);
                if (reportData(context, hashSet, wrapArray, null, reportCallBack) != 0) {
                    return;
                }
            }
            CacheManager.scheduleProcessing(context);
        } catch (Throwable th) {
            Logger2.error(str, XorStringCodec._se_v1("").intern() + th);
        }
    }

    /**
     * A string must be longer than 2 characters, so "[]" and "{}" are rejected. An array counts
     * only if it holds at least one non-empty object. Any other type, including null, is invalid.
     */
    private static boolean isValidPayload(Object obj) {
        if (obj instanceof String) {
            return ((String) obj).length() > 2;
        } else if (obj instanceof JSONObject) {
            return ((JSONObject) obj).length() > 0;
        } else if (obj instanceof JSONArray) {
            return filterEmptyObjects((JSONArray) obj).length() > 0;
        } else {
            return false;
        }
    }

    /**
     * True if the set holds any one of eight fixed tags; a null set gives false.
     */
    private static boolean hasBlockedTag(Set<String> tags) {
        if (tags == null) {
            return false;
        }
        return tags.contains(XorStringCodec._se_v1("").intern())
                || tags.contains(XorStringCodec._se_v1("").intern())
                || tags.contains(XorStringCodec._se_v1("").intern())
                || tags.contains(XorStringCodec._se_v1("").intern())
                || tags.contains(XorStringCodec._se_v1("").intern())
                || tags.contains(XorStringCodec._se_v1("").intern())
                || tags.contains(XorStringCodec._se_v1("").intern())
                || tags.contains(XorStringCodec._se_v1("").intern());
    }

    /**
     * HandlerThread.getLooper blocks until the thread has prepared its looper, so the thread must
     * be started first. The overridden run swallows any throwable from the message loop, so it
     * ends only that thread instead of reaching the uncaught-exception handler.
     */
    private static Looper createLooper() {
        HandlerThread handlerThread = new HandlerThread(XorStringCodec._se_v1("").intern()) {

            @Override
            public void run() {
                try {
                    super.run();
                } catch (Throwable unused) {
                }
            }
        };
        handlerThread.start();
        return handlerThread.getLooper();
    }

    /**
     * Same as decryptWithKeyA, but with the key B material.
     */
    public static String decryptWithKeyB(String str) {
        try {
            return CryptoUtil.rsaEncryptToBase64(str, KeyProvider.getKeyB(), KeyProvider.keyB);
        } catch (Throwable th) {
            Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return null;
        }
    }

    /**
     * Each array entry adds one string: its key value, or an empty string when the entry is not an
     * object. A null array gives an empty set, and duplicate keys collapse into one tag.
     */
    private static Set<String> toStringSet(JSONArray data) {
        HashSet<String> set = new HashSet<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                String key = optKey(data.optJSONObject(i));
                if (key == null) {
                    key = "";
                }
                set.add(key);
            }
            return set;
        }
        return set;
    }

    /**
     * A string is parsed first as an array and, if that fails, as a single object; text that
     * parses as neither gives null. Null also comes back when nothing non-empty is left after
     * filtering, so callers get either a non-empty array or null.
     */
    private static JSONArray toJsonArray(Object obj) {
        // Normalizes a String, JSONObject or JSONArray into a JSONArray without empty objects.
        try {
            JSONArray arr = null;
            if (obj instanceof String) {
                try {
                    arr = new JSONArray((String) obj);
                } catch (Throwable e1) {
                    try {
                        arr = new JSONArray().put(new JSONObject((String) obj));
                    } catch (Throwable e2) {
                        arr = null;
                    }
                }
            } else if (obj instanceof JSONObject) {
                arr = new JSONArray().put(obj);
            } else if (obj instanceof JSONArray) {
                arr = (JSONArray) obj;
            }
            JSONArray filtered = filterEmptyObjects(arr);
            if (filtered != null && filtered.length() > 0) {
                return filtered;
            }
        } catch (Throwable e) {
            Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e);
        }
        return null;
    }

    /**
     * The store path is a separator, the server area from the config, a separator, and one of two
     * fixed names chosen by whether common info exists. Each batch is saved to a cache file, and
     * reportData gets that file, so it is deleted on success and unlocked otherwise. Without
     * common info the batches are only cached.
     */
    private static void sendBatchesSync(Context context, JSONArray data, Set<String> tags) {
        // Writes each batch to the cache, then reports it when common info is available.
        String tag = XorStringCodec._se_v1("").intern();
        try {
            String serverArea = ConfigCache.getInstance().loadFrom(context).resolveCommon(tags);
            JSONObject commonInfo = buildCommonInfo(context);
            boolean hasContext = commonInfo != null;
            String storeKey = new StringBuilder()
                    .append(File.separator)
                    .append(serverArea)
                    .append(File.separator)
                    .append(hasContext ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern())
                    .toString();
            // Batches hold up to 40960 bytes each and 204800 bytes in total; with more data the
            // earliest array entries are not sent.
            Iterator<JSONArray> it = splitByBatch(data, 40960, 204800).iterator();
            Integer reportResult = null;
            while (it.hasNext()) {
                JSONArray subData = it.next();
                try {
                    JSONObject wrapped = wrapArray(subData, commonInfo);
                    File file = CacheManager.saveCacheFile(context, storeKey, wrapped, hasContext);
                    if (hasContext) {
                        // reportResult is overwritten for each batch, so only the last batch
                        // decides whether cache processing is scheduled.
                        reportResult = reportData(context, tags, wrapped, file, null);
                    }
                } catch (Throwable th) {
                    Logger2.fileWarn(tag, XorStringCodec._se_v1("").intern(), th);
                }
            }
            if (reportResult != null && reportResult == 0) {
                CacheManager.scheduleProcessing(context);
            }
        } catch (Throwable th2) {
            StringBuilder builder = new StringBuilder();
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(th2);
            Logger2.error(tag, builder.toString());
        }
    }

    /**
     * True only for a set holding exactly that one tag; a set with it plus any other tag gives
     * false.
     */
    private static boolean isOnlyTag(Set<String> set) {
        return set.contains(XorStringCodec._se_v1("").intern()) && set.size() == 1;
    }

    private static LinkedList<String> getHostList() {
        return hostList;
    }

    private static void sendBatchesAsync(Context context, JSONArray data, Set<String> tags) {
        // With common info each batch is reported at once and written to the cache after 500 ms
        // unless the report completes first; without it the batches are only cached.
        String tag = XorStringCodec._se_v1("").intern();
        try {
            String serverArea = ConfigCache.getInstance().loadFrom(context).resolveCommon(tags);
            JSONObject commonInfo = buildCommonInfo(context);
            boolean contains = commonInfo != null;
            String storeKey = new StringBuilder()
                    .append(File.separator)
                    .append(serverArea)
                    .append(File.separator)
                    .append(contains ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern())
                    .toString();
            Iterator<JSONArray> it = splitByBatch(data, 40960, 204800).iterator();
            Integer reportResult = null;
            while (it.hasNext()) {
                JSONArray next = it.next();
                try {
                    JSONObject reqInfo = wrapArray(next, commonInfo);
                    if (contains) {
                        // Each batch gets its own random id, and scheduleRetry runs before
                        // reportData, so even an immediate outcome finds the DelayedReport to
                        // commit or cancel.
                        String taskId = UUID.randomUUID().toString();
                        scheduleRetry(storeKey, reqInfo, taskId);
                        // Passes a null file, so the only cached copy is the one the DelayedReport
                        // writes.
                        reportResult = reportData(context, tags, reqInfo, null, null, taskId);
                        continue;
                    }
                    // Without common info the batch is cached with the flag false and no send is
                    // attempted.
                    CacheManager.saveCacheFile(context, storeKey, reqInfo, false);
                } catch (Throwable th) {
                    Logger2.fileWarn(tag, XorStringCodec._se_v1("").intern(), th);
                }
            }
            if (reportResult != null && reportResult == 0) {
                CacheManager.scheduleProcessing(context);
            }
        } catch (Throwable th2) {
            Logger2.error(tag, "" + th2);
        }
    }

    /**
     * Removes hosts whose last failure is more than 600000 ms (ten minutes) old. Example: a
     * failure at 1000 ms is kept at 601000 ms and purged at 601001 ms. Errors are logged and leave
     * the map as it is.
     */
    private static void purgeExpiredTimes() {
        try {
            long now = System.currentTimeMillis();
            Iterator<Map.Entry<String, Long>> it = lastReportTimes.entrySet().iterator();
            while (it.hasNext()) {
                if (now - it.next().getValue() > 600000) {
                    it.remove();
                }
            }
        } catch (Throwable e) {
            Logger2.error(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern(), e);
        }
    }


    /**
     * Holds one packed report. Field names do not all match their content: host carries the plain
     * report text, appId the package version, timestamp the device value from AnalyticsHelper,
     * checksum the tag type from tagType, and type the key version of the config used.
     */
    public static class ReportPayload {
        private static final String defaultAppKey = StringDecoder.decode(new byte[]{});
        private static final String defaultAppSecret = StringDecoder.decode(new byte[]{});
        private static final String fallbackAppKey = StringDecoder.decode(new byte[]{});
        private static final String fallbackAppSecret = StringDecoder.decode(new byte[]{});
        private String host;
        private byte[] body;
        private int checksum;
        private CryptoUtil.Envelope requestInfo;
        private long timestamp;
        private String appId;
        private int type;

        /**
         * Maps a set of exactly one known tag to 1 through 4, tested in a fixed order. Any other
         * set, including null, empty or multi-tag ones, gives 0.
         */
        private static int tagType(Set<String> tags) {
            if (tags != null && tags.size() == 1) {
                if (tags.contains(XorStringCodec._se_v1("").intern())) {
                    return 1;
                } else if (tags.contains(XorStringCodec._se_v1("").intern())) {
                    return 2;
                } else if (tags.contains(XorStringCodec._se_v1("").intern())) {
                    return 3;
                } else if (tags.contains(XorStringCodec._se_v1("").intern())) {
                    return 4;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        /**
         * Returns null when the device value is not positive, the package version is empty, or
         * packing throws. With useBCache the config's first id and token are used, otherwise its
         * second pair. When no config is selected, a built-in pair is used and the key version is
         * 0. The body is the gzipped text run through CryptoUtil.aesProcessWithKey with the
         * envelope payload and ReportManager.defaultKeyB.
         */
        public static ReportPayload create(Context context, String host, Set<String> tags, boolean useBCache) {
            String secret = ReportManager.defaultKeyB;
            long timestamp = AnalyticsHelper.getDeviceLongValue(context);
            String version = AnalyticsHelper.getPackageVersion(context);
            if (timestamp > 0 && !TextUtils.isEmpty(version)) {
                cn.jiguang.appinfo2.ConfigCache.Config config = cn.jiguang.appinfo2.ConfigCache.selectConfig(useBCache);
                String keyId;
                String keySecret;
                int keyVersion;
                if (useBCache) {
                    if (config == null) {
                        keyId = defaultAppKey;
                        keySecret = defaultAppSecret;
                        keyVersion = 0;
                    } else {
                        keyId = config.firstId;
                        keySecret = config.firstToken;
                        keyVersion = config.version;
                    }
                } else if (config == null) {
                    keyId = fallbackAppKey;
                    keySecret = fallbackAppSecret;
                    keyVersion = 0;
                } else {
                    keyId = config.secondId;
                    keySecret = config.secondToken;
                    keyVersion = config.version;
                }

                // The envelope also records the stat-reporting flag from SessionManager.
                CryptoUtil.Envelope requestInfo = CryptoUtil.Envelope.buildEnvelope(context, String.valueOf(timestamp),
                        version, keyId, keySecret,
                        SessionManager.isStatReportEnabled(context));

                try {
                    byte[] body = CryptoUtil.aesProcessWithKey(ReportPayload.encryptToBytes(host),
                            requestInfo.getPayload(), secret, true);
                    ReportPayload result = new ReportPayload();
                    result.host = host;
                    result.requestInfo = requestInfo;
                    result.body = body;
                    result.checksum = tagType(tags);
                    result.timestamp = timestamp;
                    result.appId = version;
                    result.type = keyVersion;
                    return result;
                } catch (Throwable th) {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Gzips the text's default-charset bytes with CommonUtils.gzip. Returns null after logging
         * if that throws.
         */
        private static byte[] encryptToBytes(String content) {
            try {
                return CommonUtils.gzip(content.getBytes());
            } catch (Throwable th) {
                Logger2.warn(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern(), th);
                return null;
            }
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public String getAppId() {
            return this.appId;
        }

        public String getHost() {
            return this.host;
        }

        public byte[] getBody() {
            return this.body;
        }

        public int getChecksum() {
            return this.checksum;
        }

        public CryptoUtil.Envelope getRequestInfo() {
            return this.requestInfo;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Shows the body bytes, checksum and envelope; host is not included.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(Arrays.toString(this.body));
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(this.checksum);
            builder.append(XorStringCodec._se_v1("").intern());
            builder.append(this.requestInfo);
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * Writes a batch to the cache if its report is not settled within the post delay. The finished
     * flag makes sure the payload is saved at most once: the first runTask saves it, and commit
     * marks it finished without saving. All state changes happen under the object's lock.
     * cacheFile stays null until a save succeeds.
     */
    private static class DelayedReport extends Task {
        public File cacheFile;
        public boolean finished = false;
        public Context context;
        public String taskId;
        public String sendPath;
        public JSONObject payload;
        public long createdTime;

        /**
         * req becomes sendPath, the cache store path passed to saveCacheFile; createdTime comes
         * from the elapsed-realtime clock.
         */
        public DelayedReport(Context c, String taskId, String req, JSONObject payload) {
            this.context = c;
            this.taskId = taskId;
            this.sendPath = req;
            this.payload = payload;
            this.createdTime = SystemClock.elapsedRealtime();
        }

        /**
         * Only releases the file lock through CacheManager.unlockFile; nothing is deleted here.
         */
        private void deleteCacheFile() {
            File cacheFile = this.cacheFile;
            if (cacheFile != null) {
                CacheManager.unlockFile(cacheFile);
            }
        }

        /**
         * Runs from the handler after the delay, or from cancel. The saved file is also stored in
         * the pendingTasks entry for this id, which is this same object when scheduleRetry
         * registered it, so commit can delete it later.
         */
        @Override
        public void runTask() {
            String tag = XorStringCodec._se_v1("").intern();
            synchronized (this) {
                if (!this.finished) {
                    this.finished = true;
                    this.cacheFile = CacheManager.saveCacheFile(this.context, this.sendPath, this.payload, true);
                    if (this.cacheFile != null) {
                        DelayedReport payloadInfo = ReportManager.pendingTasks.get(this.taskId);
                        if (payloadInfo != null) {
                            payloadInfo.cacheFile = this.cacheFile;
                            ReportManager.pendingTasks.replace(this.taskId, payloadInfo);
                        }
                    }
                    return;
                }
                StringBuilder builder = new StringBuilder();
                builder.append(tag);
                builder.append(this.taskId);
                builder.append(XorStringCodec._se_v1("").intern());
                Logger2.debug(XorStringCodec._se_v1("").intern(), builder.toString());
            }
        }

        /**
         * Marks the report finished so a later run does not save it, deletes any file already
         * saved, then releases its lock.
         */
        public void commit() {
            String tag = XorStringCodec._se_v1("").intern();
            synchronized (this) {
                StringBuilder builder = new StringBuilder();
                builder.append(tag);
                builder.append(this.taskId);
                Logger2.debug(XorStringCodec._se_v1("").intern(), builder.toString());
                this.finished = true;
                File cacheFile = this.cacheFile;
                if (cacheFile != null) {
                    FileUtils.deleteRecursively(cacheFile);
                }
                deleteCacheFile();
            }
        }

        /**
         * Calls runTask first, so a report that failed before the delay ran out is saved to the
         * cache now; a report already saved is not written again. The file lock is then released.
         * The nested synchronized call works because Java monitors are reentrant.
         */
        public void cancel() {
            String tag = XorStringCodec._se_v1("").intern();
            synchronized (this) {
                StringBuilder builder = new StringBuilder();
                builder.append(tag);
                builder.append(this.taskId);
                Logger2.debug(XorStringCodec._se_v1("").intern(), builder.toString());
                runTask();
                deleteCacheFile();
            }
        }
    }
}
