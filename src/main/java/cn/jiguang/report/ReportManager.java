/*
 * Collects statistic events as Bundles, batches them in a queue, folds each batch into a JSON
 * statistics file in private storage, and uploads that file in size-limited chunks. Callers use
 * report, reportCode, reportCode2 or enqueue; enqueue schedules flushTask, which submits a task
 * that drains the queue and passes the batch to saveBundles. saveBundles merges each bundle into a
 * stored object through mergeIntoJson and drops repeated events of one event id through
 * isDuplicate. upload runs separately, only when an hour has passed since the stored upload time,
 * and sends each chunk through SessionController. The enabled flag gates both enqueue and upload.
 */
package cn.jiguang.report;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.task.Task;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportManager {

    private Context context;
    /**
     * Read from the stored switch in the constructor and in init; setEnabled changes only this
     * in-memory value, so a later init call overwrites it with the stored one.
     */
    private AtomicBoolean enabled;

    /**
     * Key-field copy and time of the last event accepted by isDuplicate; static, so the duplicate
     * window is shared by every call on the single instance.
     */
    private static Bundle lastBundle;
    private static long lastSentTime;

    private static HashMap<Integer, String> codeMap = new HashMap<>();
    private static List<String> stringList = new ArrayList<>();

    /**
     * True while a drain task runs, so flushTask does not submit a second drain task in the
     * meantime.
     */
    private AtomicBoolean flushing;

    private final ConcurrentLinkedQueue<Bundle> queue = new ConcurrentLinkedQueue<>();
    /**
     * Incremented for each offered bundle and decremented for each polled one, so it tracks how
     * many bundles wait in the queue; enqueue uses it to pick the flush delay.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * Run by TaskScheduler from enqueue; it only submits a drain task, and the draining itself
     * happens on TaskExecutor.
     */
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            if (!flushing.get()) {
                scheduleFlush();
            }
        }
    };

    private static final class SingletonHolder {
        private static final ReportManager INSTANCE = new ReportManager();
    }

    private ReportManager() {
        this.enabled = new AtomicBoolean(true);
        this.flushing = new AtomicBoolean(false);
        this.context = AppContext.getContext();
        enabled.set(PrefsStore.get(context, Setting.boolOption03()).booleanValue());
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + enabled.get());
    }

    public static ReportManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // Takes the application context (when the instance was made before it was known) and the stored switch.
    public void init(Context context) {
        // A null context leaves the existing context and switch unchanged.
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        enabled.set(PrefsStore.get(this.context, Setting.boolOption03()).booleanValue());
    }

    /**
     * Folds one event bundle into a stored statistics object, creating a new object when
     * jsonObject is null. The key_num value is a list of name/count pairs joined by separator,
     * each pair written as name, comma, count. Example with placeholders: stored
     * "A<comma>2<separator>B<comma>1" and a bundle named B gives "A<comma>2<separator>B<comma>2".
     * A name not yet listed is appended with firstCountSuffix. A bundle with an empty name returns
     * the object unchanged.
     */
    private JSONObject mergeIntoJson(JSONObject jsonObject, Bundle bundle) {
        String key_data = XorStringCodec._se_v1("").intern();
        String comma = XorStringCodec._se_v1("").intern();
        String key_index = XorStringCodec._se_v1("").intern();
        String key_name = XorStringCodec._se_v1("").intern();
        String separator = XorStringCodec._se_v1("").intern();
        String key_num = XorStringCodec._se_v1("").intern();
        JSONObject newJson;
        try {
            newJson = jsonObject != null ? jsonObject : new JSONObject();
        } catch (Throwable e) {
            return jsonObject;
        }
        String currentName;
        boolean hasNum;
        try {
            if (TextUtils.isEmpty(bundle.getString(key_name))) {
                return newJson;
            }
            currentName = bundle.getString(key_name);
            hasNum = newJson.has(key_num);
        } catch (Throwable e) {
            return newJson;
        }
        // suffix appended to a name seen for the first time
        String firstCountSuffix = XorStringCodec._se_v1("").intern();
        try {
            boolean isFind = false;
            String newNum = "";
            if (hasNum) {
                String num = newJson.optString(key_num);
                // split takes a regular expression, so separator and comma are read as patterns
                // rather than plain text.
                String[] numArray = num.split(separator);
                StringBuilder destinationBuilder = new StringBuilder();
                String originalName = "";
                for (int i = 0; i < numArray.length; i++) {
                    String[] nameNumArr = numArray[i].split(comma);
                    originalName = nameNumArr[0];
                    // A pair without a count or with a non-numeric count throws here; the catch
                    // below then returns the object with key_num not yet rewritten.
                    int cNum = Integer.valueOf(nameNumArr[1]);
                    destinationBuilder.append(originalName).append(comma);
                    if (currentName.equals(originalName)) {
                        isFind = true;
                        cNum++;
                        destinationBuilder.append(cNum);
                    } else {
                        destinationBuilder.append(cNum);
                    }

                    if (i != numArray.length - 1) {
                        destinationBuilder.append(separator);
                    }
                }

                if (!isFind) {
                    destinationBuilder.append(separator).append(currentName).append(firstCountSuffix);
                }

                newNum = destinationBuilder.toString();
            } else {
                newNum = currentName + firstCountSuffix;
            }
            // These puts run in order, so if parsing the data string fails on the last line, the
            // new count and index are already stored.
            newJson.put(key_num, newNum);
            newJson.put(key_index, bundle.getString(key_index));
            newJson.put(key_data, new JSONObject(bundle.getString(key_data)));
        } catch (Throwable e) {
            // keep what has been merged so far
        }
        return newJson;
    }

    /**
     * Copies only the three key fields used for duplicate checks. Missing keys are stored with
     * null values, so every copy has the same three keys and isSameBundle compares them pairwise.
     */
    private Bundle copyKeyFields(Bundle bundle) {
        Bundle bundle1 = new Bundle();
        String key_num = XorStringCodec._se_v1("").intern();
        bundle1.putString(key_num, bundle.getString(key_num));
        String key_name = XorStringCodec._se_v1("").intern();
        bundle1.putString(key_name, bundle.getString(key_name));
        String key_index = XorStringCodec._se_v1("").intern();
        bundle1.putString(key_index, bundle.getString(key_index));
        return bundle1;
    }

    /**
     * Reads the statistics file once, merges every bundle of the batch into its array and writes
     * the file once at the end. Bundles with no event id are skipped. For dedupEventId, repeated
     * events are dropped, and a stored object is reused only when its key_name matches the
     * bundle's. Any exception skips the write, so none of the batch is saved.
     */
    private void saveBundles(List<Bundle> list) {
        String dedupEventId = XorStringCodec._se_v1("").intern();
        String key_statistics = XorStringCodec._se_v1("").intern();
        String key_num = XorStringCodec._se_v1("").intern();
        String key_data = XorStringCodec._se_v1("").intern();
        String key_name = XorStringCodec._se_v1("").intern();

        if (context == null || list == null || list.isEmpty()) {
            return;
        }

        try {
            JSONObject allStatistics = FileUtils.parseJsonObject(key_data);
            if (allStatistics == null) {
                allStatistics = new JSONObject();
            }

            for (Bundle bundle : list) {
                if (bundle == null) {
                    continue;
                }

                // Read again for each bundle because the put at the end of the loop replaces the
                // array under key_num.
                JSONArray allStaticsArray = allStatistics.optJSONArray(key_num);
                if (allStaticsArray == null) {
                    allStaticsArray = new JSONArray();
                }

                boolean isNeedAddAsNewObject;
                JSONObject newStatisticsObject;
                String eventId = bundle.getString(key_statistics);

                if (TextUtils.isEmpty(eventId)) {
                    continue;
                }

                if (eventId.equals(dedupEventId)) {
                    if (isDuplicate(bundle)) {
                        continue;
                    }
                }

                isNeedAddAsNewObject = true;
                newStatisticsObject = null;

                // The first stored object with the same event id, and for dedupEventId also the
                // same key_name, is merged and removed here. It is then appended at the end, so
                // updated entries move to the tail of the array.
                for (int i = 0; i < allStaticsArray.length(); ++i) {
                    JSONObject eachObject = (JSONObject) allStaticsArray.get(i);
                    if (eachObject == null) {
                        continue;
                    }
                    String storedEventId = eachObject.optString(key_statistics);
                    if (TextUtils.isEmpty(storedEventId) || !storedEventId.equals(eventId)) {
                        continue;
                    }

                    //事件 id 相同时
                    if (dedupEventId.equals(eventId) && eachObject.has(key_name)) {
                        String sdkVer = bundle.getString(key_name);
                        String newSdkVer = eachObject.getString(key_name);
                        if (TextUtils.isEmpty(sdkVer) || TextUtils.isEmpty(newSdkVer) || !newSdkVer.equals(sdkVer)) {
                            // A dedupEventId object with a different or empty key_name is not a
                            // match; if none matches, a new object is added for this bundle.
                            continue;
                        }
                    }

                    isNeedAddAsNewObject = false;
                    newStatisticsObject = mergeIntoJson(eachObject, bundle);
                    allStaticsArray.remove(i);
                    break;
                }

                if (isNeedAddAsNewObject) {
                    newStatisticsObject = mergeIntoJson(null, bundle);
                }

                allStaticsArray.put(newStatisticsObject);

                allStatistics.put(key_num, allStaticsArray);
            }

            FileUtils.writeToPrivate(key_data, allStatistics);
            Logger2.debug("", XorStringCodec._se_v1("").intern() + allStatistics);
        } catch (Throwable t) {
        }
    }

    // 过滤短时间内关键字段完全相同的事件
    private boolean isDuplicate(Bundle b) {
        //第一次调用
        if (lastBundle == null) {
            recordLast(b);
            return false;
        }

        Bundle newBundle = copyKeyFields(b);
        long newTime = System.currentTimeMillis();
        //数据相同且时间小于300ms的事件才算是重复
        if (isSameBundle(lastBundle, newBundle) && (newTime - lastSentTime < 300)) {
            return true;
        } else {
            recordLast(b);
            return false;
        }
    }

    /**
     * Deep equality over keys and values, recursing into nested Bundles. Values other than Bundle
     * are compared with equals, and equal sizes plus every key of a matching make the bundles
     * equal.
     */
    private boolean isSameBundle(Bundle a, Bundle b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }

        for (String key : a.keySet()) {
            Object oA = a.get(key);
            Object oB = b.get(key);
            if (oA == null) {
                if (oB != null) {
                    return false;
                }
                continue;
            }

            if (oA instanceof Bundle) {
                if (oB instanceof Bundle && isSameBundle((Bundle) oA, (Bundle) oB)) {
                    continue;
                }
                return false;
            }

            if (!oA.equals(oB)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Groups non-empty objects into arrays whose encoded size stays within 100 KB (102400 bytes).
     * Example: objects of 61440 and 51200 bytes give a total of 112640, which is over the limit,
     * so the second object starts a new chunk. One object larger than the limit forms its own
     * chunk. Returns null for null or empty input or on any error.
     */
    private static ArrayList<JSONArray> splitIntoChunks ( JSONArray jsonArray) {

        String tag = XorStringCodec._se_v1("").intern();
        int MAX_SIZE_KILO_BYTES = 100;

        if (null == jsonArray || 0 == jsonArray.length()) {
            return null;
        }
        try {
            JSONArray result = new JSONArray();
            ArrayList<JSONArray> results = new ArrayList<JSONArray>();
            JSONObject eachObject;
            int dataSize;
            int arrayLength = 0;
            for (int j = 0; j < jsonArray.length(); ++j) {
                eachObject = jsonArray.optJSONObject(j);
                if (null == eachObject || 0 == eachObject.length()) {
                    continue;
                }
                byte[] buffer = eachObject.toString().getBytes(XorStringCodec._se_v1("").intern());
                dataSize = buffer.length;
                arrayLength += dataSize;
                if (arrayLength > MAX_SIZE_KILO_BYTES * 1024) {
                    // Prevents an empty first chunk when the very first object alone exceeds the
                    // limit.
                    if (result.length() > 0) {
                        results.add(result);
                    }
                    result = new JSONArray();
                    result.put(eachObject);
                    arrayLength = 0;
                    // The new chunk's running size starts from the object that overflowed the
                    // previous one.
                    arrayLength += dataSize;
                } else {
                    result.put(eachObject);
                }
            }
            if (result.length() > 0) {
                results.add(result);
            }

            return results;
        } catch (UnsupportedEncodingException e) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        } catch (Throwable e2) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e2.getMessage());
        }

        return null;
    }

    private void scheduleFlush() {
        // Drains everything queued at run time, including bundles added while it runs. The finally
        // block clears flushing even if saveBundles throws, so later flushes are not blocked.
        Task task = new Task() {
            @Override
            public void execute() {
                flushing.set(true);
                try {
                    List<Bundle> batch = new ArrayList<>();
                    Bundle b;
                    while ((b = queue.poll()) != null) {
                        batch.add(b);
                        pendingCount.decrementAndGet();
                    }
                    if (!batch.isEmpty()) {
                        saveBundles(batch);
                    }
                } finally {
                    flushing.set(false);
                }
            }
        };
        TaskExecutor.submit(XorStringCodec._se_v1("").intern(), task);
    }

    private void recordLast(Bundle bundle) {
        lastBundle = copyKeyFields(bundle);
        lastSentTime = System.currentTimeMillis();
    }

    /**
     * Due when the stored upload time is at least 3,600,000 ms (one hour) away in either
     * direction; the absolute value also makes a clock set backwards by an hour count as due.
     */
    private boolean isReportDue() {
        long lastTime = PrefsStore.get(context, Setting.settingLong28()).longValue();
        long currentTime = System.currentTimeMillis();

        long diff = Math.abs(currentTime - lastTime);
        //60分钟设一个阈值，只要超过60分钟就进行上传
        return diff >= (1000 * 60 * 60);
    }

    /**
     * Sends the code as a decimal string under a fixed event field. reportCode2 does the same with
     * its own field.
     */
    public void reportCode(int code) {
        String value = "" + code;
        String field = XorStringCodec._se_v1("").intern();
        report(value, field);
    }

    /**
     * Disabled state or a null bundle drops the event silently. Reaching 50 pending bundles
     * flushes with no delay; otherwise the flush is scheduled with a delay of 500, both under the
     * same tag.
     */
    public void enqueue(Bundle bundle) {
        if (!enabled.get() || bundle == null) return;
        if (queue.offer(bundle)) {
            int count = pendingCount.incrementAndGet();
            String tag = XorStringCodec._se_v1("").intern();
            if (count >= 50) {
                TaskScheduler.getInstance().schedule(tag, flushTask, 0);
            } else {
                TaskScheduler.getInstance().schedule(tag, flushTask, 500);
            }
        }
    }

    /**
     * Builds a two-entry bundle, value and event under their keys, and queues it. Errors are
     * swallowed, so callers are never interrupted.
     */
    public void report(String value, String event) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(XorStringCodec._se_v1("").intern(), value);
            bundle.putString(XorStringCodec._se_v1("").intern(), event);
            enqueue(bundle);
        } catch (Throwable t) {
        }
    }

    public void setEnabled(boolean b) {
        enabled.set(b);
        Logger2.debug(XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern() + enabled.get() + XorStringCodec._se_v1("").intern() + b);
    }

    /**
     * The enabled check happens here, on the caller's thread; the due check and all file work run
     * in the submitted task.
     */
    public void upload() {
        boolean openReport = enabled.get();
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + openReport);
        if (!openReport) {
            return;
        }
        Task uploadTask = new Task() {
            @Override
            public void execute() {
                String key_num = XorStringCodec._se_v1("").intern();
                String sourceFile = XorStringCodec._se_v1("").intern();
                String key_data = XorStringCodec._se_v1("").intern();
                String statisticsPrefix = XorStringCodec._se_v1("").intern();

                Context mContext;
                try {
                    mContext = context;
                } catch (Throwable t) {
                    return;
                }

                String tag = XorStringCodec._se_v1("").intern();
                try {
                    if (mContext == null) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        return;
                    }
                    if (!isReportDue()) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        return;
                    }
                    // The source file's content is moved into the data file before parsing, so the
                    // upload reads one file that saveBundles also writes.
                    FileUtils.copyPrivateFile(sourceFile, key_data);
                    FileUtils.deletePrivate(sourceFile);

                    Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                    JSONObject statistics = FileUtils.parseJsonObject(key_data);
                    Logger2.debug(tag, statisticsPrefix + statistics);
                    if (statistics == null) {
                        statistics = new JSONObject();
                    }

                    JSONArray statisticsArray = statistics.optJSONArray(key_num);
                    if (statisticsArray == null) {
                        statisticsArray = new JSONArray();
                    }

                    if (statisticsArray == null || statisticsArray.length() == 0) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                    } else {
                        ArrayList<JSONArray> chunks = splitIntoChunks(statisticsArray);
                        if (chunks != null && !chunks.isEmpty()) {
                            int totalCount = chunks.size();

                            for (int i = 0; i < totalCount; ++i) {
                                JSONObject result = new JSONObject();
                                JSONArray each = chunks.get(i);
                                // Each chunk carries its 1-based position, the total chunk count,
                                // the chunk array under key_num and a fresh random UUID.
                                result.put(XorStringCodec._se_v1("").intern(), i + 1);
                                result.put(XorStringCodec._se_v1("").intern(), totalCount);
                                result.put(key_num, each);
                                result.put(XorStringCodec._se_v1("").intern(), UUID.randomUUID().toString());
                                SessionController.reportJsonWithTag(context, result, XorStringCodec._se_v1("").intern());
                            }

                            // The upload time is stored and the data file deleted only after all
                            // chunks have been handed to SessionController. When chunking yields
                            // nothing, the file stays and the next upload tries again.
                            PrefsStore.put(context, new Setting[]{Setting.settingLong28().setValue(Long.valueOf(System.currentTimeMillis()))});
                            FileUtils.deletePrivate(key_data);
                        }
                    }
                } catch (Throwable t) {
                }
            }
        };
        TaskExecutor.submit(XorStringCodec._se_v1("").intern(), uploadTask);
    }

    public void reportCode2(int code) {
        String value = "" + code;
        String field = XorStringCodec._se_v1("").intern();
        report(value, field);
    }

}
