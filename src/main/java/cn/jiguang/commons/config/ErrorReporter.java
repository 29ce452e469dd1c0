/*
 * Counts reported events per event name and per value, keeps the totals in a JSON cache file, and
 * starts an upload when enough time has passed or the file gets large. Public record and report
 * methods pass an (event id, name) pair to enqueue, which adds a ReportEvent to eventQueue and
 * either submits flushTask at once through startFlush or schedules a 100 ms delayed flush through
 * scheduleDelayedFlush. Flushed batches reach commitEvents, which merges them into the counts from
 * loadCounts, writes the file through FileStore, and replaces countCache only when the write
 * succeeds. The flushing flag and lock keep an immediate flush and a pending delayed flush from
 * piling up. The enabled flag set by refreshEnabled gates both enqueue and scheduleUploadIfNeeded.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ErrorReporter {

    static final String configKey = BaseProtocol.CONFIG_KEY;

    // 统计缓存文件名（位于 files 目录下）
    static final String cacheFileName = BaseProtocol.CACHE_FILE_NAME;

    // 线程标记：影响 recordD / recordE 使用的事件名
    private static final ThreadLocal<Boolean> threadFlag = new ThreadLocal<>();
    // 错误码 → 事件名映射
    private static final HashMap<Integer, String> eventNames = new HashMap<>();

    // 主开关：是否允许上报，由 ConfigCache 中 3101 配置是否存在决定
    private AtomicBoolean enabled = new AtomicBoolean(true);

    // 待写入统计缓存的事件队列
    final ConcurrentLinkedQueue<ReportEvent> eventQueue = new ConcurrentLinkedQueue<>();
    // eventQueue 当前积压的事件数
    final AtomicInteger queueSize = new AtomicInteger(0);
    // 内存中的统计缓存：外层 key=事件名，内层 key=事件值，value=累计次数
    final AtomicReference<HashMap<String, HashMap<String, Integer>>> countCache = new AtomicReference<>();
    // 上次触发 flush 的时间戳（毫秒），用于防抖判断
    private final AtomicLong lastFlushTime = new AtomicLong(0L);
    // 本次防抖周期内已入队的事件数
    private final AtomicInteger recentCount = new AtomicInteger(0);
    // 待执行的延迟 flush 任务
    volatile ScheduledFuture<?> pendingFlush;
    /**
     * Guards the check-and-set of pendingFlush in both startFlush and scheduleDelayedFlush, so a
     * delayed flush cannot be scheduled while another thread is cancelling one.
     */
    final Object lock = new Object();
    // 防止多个 flush 任务并发执行；CAS 抢占成功才能提交新的 flush 任务
    final AtomicBoolean flushing = new AtomicBoolean(false);
    // 队列 offer 失败时的丢弃计数，仅用于日志输出
    private final AtomicInteger droppedCount = new AtomicInteger(0);
    // 上次在 warn 日志中记录的队列大小，用于避免重复打印
    final AtomicInteger loggedCount = new AtomicInteger(0);
    // flush 任务
    final Runnable flushTask = new QueueDrainTask(this);

    // 上报任务
    private final Runnable uploadTask = new PendingUploadTask(this);

    // 用于定位 files 目录下的缓存文件
    private Context context = AppContext.getContext();

    static {
        // Eight codes are registered here, and reportCodeValue ignores any code not among them.
        eventNames.put(1100, XorStringCodec.xorTransform("").intern());
        eventNames.put(1500, XorStringCodec.xorTransform("").intern());
        eventNames.put(1502, XorStringCodec.xorTransform("").intern());
        eventNames.put(1505, XorStringCodec.xorTransform("").intern());
        eventNames.put(1501, XorStringCodec.xorTransform("").intern());
        eventNames.put(1614, XorStringCodec.xorTransform("").intern());
        eventNames.put(1104, XorStringCodec.xorTransform("").intern());
        eventNames.put(1112, XorStringCodec.xorTransform("").intern());
    }

    private ErrorReporter() {
    }

    ErrorReporter(byte marker) {
        this();
    }

    /**
     * 将 {key: 次数} 转换为分隔符连接的扁平字符串。
     * 空对象或异常时返回空字符串。
     */
    private static String flattenJson(JSONObject root) {
        // A null or empty object returns an empty string without building anything.
        if (root != null && root.length() != 0) {
            StringBuilder sb = new StringBuilder();
            try {
                Iterator<String> keys = root.keys();
                boolean first = true;
                while (keys.hasNext()) {
                    String k = keys.next();
                    // The separator goes only between entries, so two entries give key, joiner,
                    // count, separator, key, joiner, count.
                    if (!first) {
                        sb.append(XorStringCodec.xorTransform("").intern());
                    }
                    first = false;
                    // Values that are not integers are written as 0 because of optInt's default.
                    int val = root.optInt(k, 0);
                    sb.append(k).append(XorStringCodec.xorTransform("").intern()).append(val);
                }
                return sb.toString();
            } catch (Throwable t2) {
                String msg = XorStringCodec.xorTransform("").intern() + t2.getMessage();
                Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), msg);
                return "";
            }
        }
        return "";
    }

    /**
     * Dropping the reference lets scheduleDelayedFlush schedule again, since it only refuses while
     * a non-null, unfinished future is held.
     */
    static ScheduledFuture clearPendingFlush(ErrorReporter reporter, ScheduledFuture future) {
        reporter.pendingFlush = null;
        return null;
    }

    /**
     * 将计数映射 {事件名: {事件值: 次数}} 转换为持久化用的 JSON 结构，只保留次数大于 0 的项。
     */
    private static JSONObject countsToJson(HashMap<String, HashMap<String, Integer>> counts) {
        JSONObject outer = new JSONObject();
        // An empty map gives an object without the array key, and parseCounts reads that back as
        // an empty map.
        if (counts.isEmpty()) {
            return outer;
        }
        try {
            JSONArray arr = new JSONArray();
            for (String name : counts.keySet()) {
                HashMap<String, Integer> inner = counts.get(name);
                if (inner != null) {
                    // Names with a null or empty inner map are left out. A name whose counts are
                    // all zero or less still gets an item with an empty inner object.
                    if (!inner.isEmpty()) {
                        JSONObject item = new JSONObject();
                        String str3 = XorStringCodec.xorTransform("").intern();
                        item.put(str3, name);
                        JSONObject inner2 = new JSONObject();
                        for (String innerKey : inner.keySet()) {
                            Integer count = inner.get(innerKey);
                            // Null, zero and negative counts are dropped from the persisted form.
                            if (count != null && count.intValue() > 0) {
                                inner2.put(innerKey, count);
                            }
                        }
                        String str4 = XorStringCodec.xorTransform("").intern();
                        item.put(str4, inner2);
                        arr.put(item);
                    }
                }
            }
            outer.put(XorStringCodec.xorTransform("").intern(), arr);
        } catch (Throwable t1) {
            String msg = XorStringCodec.xorTransform("").intern() + t1.getMessage();
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), msg);
        }
        return outer;
    }

    /**
     * 尝试立即提交 flush 任务。
     * 若已有 flush 在运行则直接返回，不叠加新任务。
     *
     * @param afterSize 目前 eventQueue 积压的事件数量，仅用于日志
     */
    private void startFlush(int afterSize) {
        // Only the caller that flips flushing from false to true submits flushTask. Concurrent
        // callers return at once, and their events stay in eventQueue for the flush that is
        // already queued or running.
        if (!flushing.compareAndSet(false, true)) {
            return;
        }
        synchronized (lock) {
            // 取消尚未执行的延迟 flush，由立即提交的任务接管
            if (pendingFlush != null && !pendingFlush.isDone()) {
                // cancel(false) does not interrupt a delayed task that has already started, so
                // that task still runs to completion.
                pendingFlush.cancel(false);
                pendingFlush = null;
            }
        }
        ThreadPoolManager.getInstance().execute(flushTask, TaskPriority.CACHE);
        String msg = XorStringCodec.xorTransform("").intern() + afterSize;
        Logger3.logDebug(XorStringCodec.xorTransform("").intern(), msg);
    }

    /**
     * 开始新的防抖周期。
     */
    private void resetWindow(long now) {
        // Resetting both values starts a fresh window, so the next enqueue measures elapsed time
        // and burst size from now.
        recentCount.set(0);
        lastFlushTime.set(now);
    }

    /**
     * Only the size is passed on to startFlush.
     */
    static void requestFlush(ErrorReporter reporter, int size, int count, long time) {
        reporter.startFlush(size);
    }

    /**
     * 将一批事件合并进统计缓存并写入文件；写入失败时把有效事件重新放回 eventQueue。
     */
    static void commitEvents(ErrorReporter reporter, List<ReportEvent> events) {
        String tag = XorStringCodec.xorTransform("").intern();
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            // loadCounts returns the cached map itself, so its inner maps are copied into merged.
            // If the write fails, countCache keeps its old totals, and re-queued events are not
            // counted twice on the retry.
            HashMap<String, HashMap<String, Integer>> current = reporter.loadCounts();
            HashMap<String, HashMap<String, Integer>> merged = new HashMap<>();
            for (String name : current.keySet()) {
                HashMap<String, Integer> inner = current.get(name);
                if (inner != null && !inner.isEmpty()) {
                    merged.put(name, new HashMap<>(inner));
                }
            }
            int requeued = 0;
            int valid = 0;
            int invalid = 0;
            for (ReportEvent event : events) {
                // An event is valid only if it has a non-empty name and id. For example,
                // ("3","X"), ("3","X") and ("","X") give valid 2 and invalid 1, and raise X's
                // count for "3" by 2.
                if (event != null && !TextUtils.isEmpty(event.name) && !TextUtils.isEmpty(event.eventId)) {
                    valid++;
                    HashMap<String, Integer> inner = merged.get(event.name);
                    if (inner == null) {
                        inner = new HashMap<>();
                        merged.put(event.name, inner);
                    }
                    Integer count = inner.get(event.eventId);
                    inner.put(event.eventId, (count != null ? count.intValue() : 0) + 1);
                } else {
                    invalid++;
                }
            }
            // If every event is invalid, nothing is written or re-queued, and the batch is
            // discarded.
            if (valid == 0) {
                return;
            }
            JSONObject json = countsToJson(merged);
            int total = events.size();
            HashMap<String, Integer> perName = new HashMap<>();
            for (ReportEvent event : events) {
                if (event != null && !TextUtils.isEmpty(event.name)) {
                    Integer count = perName.get(event.name);
                    perName.put(event.name, count == null ? 1 : count.intValue() + 1);
                }
            }
            // The result of the write decides between committing to memory and re-queueing.
            boolean saved = FileStore.writeJson(cacheFileName, json);
            String invalidLabel = XorStringCodec.xorTransform("").intern();
            String validLabel = XorStringCodec.xorTransform("").intern();
            if (saved) {
                // Memory is updated only after the file holds the same totals.
                reporter.countCache.set(merged);
                String msg = XorStringCodec.xorTransform("").intern() + total + validLabel + valid;
                Logger3.logDebug(tag, (invalid > 0 ? msg + invalidLabel + invalid : msg)
                        + XorStringCodec.xorTransform("").intern() + merged.size());
                return;
            }
            // Only valid events are put back, and queueSize is raised for each one so it keeps
            // matching the queue. No flush is requested here, so these events wait for the next
            // enqueue to trigger one.
            for (ReportEvent event : events) {
                if (event != null && !TextUtils.isEmpty(event.name) && !TextUtils.isEmpty(event.eventId)
                        && reporter.eventQueue.offer(event)) {
                    requeued++;
                    reporter.queueSize.incrementAndGet();
                }
            }
            String msg = XorStringCodec.xorTransform("").intern() + total + validLabel + valid;
            String detail = (invalid > 0 ? msg + invalidLabel + invalid : msg)
                    + XorStringCodec.xorTransform("").intern() + requeued;
            // The shortfall between valid and re-queued events is added to the warning only when
            // some offers failed.
            Logger3.logWarnQuiet(tag, requeued < valid
                    ? detail + XorStringCodec.xorTransform("").intern() + (valid - requeued)
                    : detail);
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
    }

    /**
     * 把数组中每一项的计数子对象替换为扁平字符串。
     */
    static void flattenReportArray(ErrorReporter reporter, JSONArray array) {
        // Changes the array in place. Items whose counts object is missing or empty are left
        // untouched. If an exception occurs partway through, the items already converted stay
        // converted.
        String key = XorStringCodec.xorTransform("").intern();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        JSONObject counts = item.optJSONObject(key);
                        if (counts != null && counts.length() > 0) {
                            item.put(XorStringCodec.xorTransform("").intern(), flattenJson(counts));
                            item.remove(key);
                        }
                    }
                }
            } catch (Throwable t) {
                String msg = XorStringCodec.xorTransform("").intern() + t.getMessage();
                Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), msg);
            }
        }
    }

    /**
     * 将事件放入 eventQueue，并按积压量和时间间隔决定立即 flush 还是延迟 flush。
     */
    private void enqueue(String eventId, String name) {
        String TAG = XorStringCodec.xorTransform("").intern();
        // An empty id or name is dropped silently and is not added to droppedCount.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            // While disabled, events are discarded before they are queued.
            if (!enabled.get()) {
                Logger3.logDebug(TAG, XorStringCodec.xorTransform("").intern());
                return;
            }
            ReportEvent item1 = new ReportEvent(eventId, name);
            if (!eventQueue.offer(item1)) {
                int d = droppedCount.incrementAndGet();
                Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("").intern() + d);
                return;
            }
            // The size is tracked with a separate counter because ConcurrentLinkedQueue.size()
            // walks the whole queue.
            int currentQueueSize = queueSize.incrementAndGet();
            long now = System.currentTimeMillis();
            long elapsed = now - lastFlushTime.get();
            int burstCount = recentCount.incrementAndGet();
            // At 1000 or more queued events the flush is immediate, and a warning is logged at
            // 1000 and at each multiple of 5000. A small burst is held back for the delayed flush:
            // fewer than 5 queued, fewer than 30 in the window, and less than 1000 ms since the
            // window began. Everything else flushes at once.
            if (currentQueueSize >= 1000) {
                int last = loggedCount.get();
                // The compareAndSet on loggedCount stops two threads that read the same value from
                // both logging the same size.
                boolean lastsize_same_curr = currentQueueSize == 1000 || (currentQueueSize % 5000 == 0 && currentQueueSize != last);
                if (lastsize_same_curr && loggedCount.compareAndSet(last, currentQueueSize)) {
                    Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("").intern() + currentQueueSize + XorStringCodec.xorTransform("").intern());
                }
                startFlush(currentQueueSize);
            } else if (currentQueueSize < 5 && burstCount < 30 && elapsed < 1000L) {
                scheduleDelayedFlush();
                return;
            } else {
                startFlush(currentQueueSize);
            }
            // The window restarts only after an immediate flush. Delayed-flush events keep adding
            // to recentCount.
            resetWindow(now);
        } catch (Throwable e2) {
            Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("").intern() + e2.getMessage());
        }
    }

    /**
     * 设置当前线程标记（参数不参与取值，总是置为 true）。
     */
    public static void setThreadFlag(boolean flag) {
        threadFlag.set(Boolean.TRUE);
    }

    public static ErrorReporter getInstance() {
        return ErrorReporterHolder.INSTANCE;
    }

    /**
     * 将持久化的 JSON 结构解析为 HashMap {事件名: {事件值: 次数}}。
     */
    private static HashMap<String, HashMap<String, Integer>> parseCounts(JSONObject result) {
        // Items with no name or no counts object are skipped, and non-integer counts become 0. A
        // later item with the same name replaces an earlier one.
        HashMap<String, HashMap<String, Integer>> map = new HashMap<>();
        if (result == null) {
            return map;
        }
        try {
            JSONArray arr = result.optJSONArray(XorStringCodec.xorTransform("").intern());
            if (arr == null) {
                return map;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    String id = item.optString(XorStringCodec.xorTransform("").intern());
                    JSONObject events = item.optJSONObject(XorStringCodec.xorTransform("").intern());
                    if (!TextUtils.isEmpty(id) && events != null) {
                        HashMap<String, Integer> inner = new HashMap<>();
                        Iterator<String> keys = events.keys();
                        while (keys.hasNext()) {
                            String k2 = keys.next();
                            int cnt = events.optInt(k2, 0);
                            inner.put(k2, cnt);
                        }
                        map.put(id, inner);
                    }
                }
            }
        } catch (Throwable t1) {
            String msg = XorStringCodec.xorTransform("").intern() + t1.getMessage();
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), msg);
        }
        return map;
    }

    public static void clearThreadFlag() {
        // Calling remove instead of storing false keeps no entry behind on pooled threads.
        threadFlag.remove();
    }

    /**
     * 返回当前线程是否设置了标记。
     */
    private static boolean isThreadFlagSet() {
        // A thread that never set the flag reads null, which counts as false.
        Boolean f = threadFlag.get();
        return f != null && f.booleanValue();
    }

    /**
     * 调度一个延迟 flush 任务（防抖），若已有待执行任务或 flush 正在运行则直接返回。
     */
    final void scheduleDelayedFlush() {
        synchronized (lock) {
            // No new delayed task is scheduled while one is still pending or a flush has the
            // flushing flag.
            if (pendingFlush != null && !pendingFlush.isDone()) {
                return;
            }
            if (flushing.get()) {
                return;
            }
            // The future is kept in pendingFlush so that startFlush can cancel it if an immediate
            // flush takes over.
            pendingFlush = ThreadPoolManager.getInstance().schedule(new RefreshTask2(this), 100L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 距上次记录的时间是否已超过配置的间隔。
     */
    private static boolean isIntervalElapsed() {
        String kEY = XorStringCodec.xorTransform("").intern();
        try {
            ConfigCache config = ConfigCache.fetchData();
            SessionStats item = config.getItem(3101);
            // If config item 3101 is missing, the interval never counts as elapsed.
            if (item == null) {
                return false;
            }
            long last = DelayedTask.readTimestamp(kEY);
            // abs also treats a clock that moved backwards as elapsed distance. For example,
            // last=10000, now=70000 and required=60000 gives 60000 >= 60000, which is true.
            long interval = Math.abs(System.currentTimeMillis() - last);
            long required = item.getLastActive();
            return interval >= required;
        } catch (Throwable t) {
            Logger3.logWarnQuiet(kEY, XorStringCodec.xorTransform("").intern() + t.getMessage());
            return false;
        }
    }

    /**
     * 缓存文件是否超过 512KB。
     */
    private boolean isCacheFileTooLarge() {
        String TAG = XorStringCodec.xorTransform("").intern();
        try {
            File f = new File(this.context.getFilesDir(), cacheFileName);
            // 524288 bytes is 512 × 1024. A file of exactly that size is not treated as too large.
            if (f.exists() && f.length() > 524288L) {
                Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("").intern() + f.length() + XorStringCodec.xorTransform("").intern());
                return true;
            }
            return false;
        } catch (Throwable t) {
            Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("").intern() + t.getMessage());
            return false;
        }
    }

    /**
     * 读取统计缓存：优先使用内存中的 countCache，否则从缓存文件解析并写入 countCache。
     */
    final HashMap<String, HashMap<String, Integer>> loadCounts() {
        // Later calls return the same map instance, so callers must copy it before changing it, as
        // commitEvents does.
        HashMap<String, HashMap<String, Integer>> cached = countCache.get();
        if (cached != null) {
            return cached;
        }
        try {
            JSONObject json = FileStore.readJson(cacheFileName);
            // A missing file is treated as an empty object, so the counts start empty.
            if (json == null) {
                json = new JSONObject();
            }
            HashMap<String, HashMap<String, Integer>> parsed = parseCounts(json);
            countCache.set(parsed);
            return parsed;
        } catch (Throwable t) {
            String msg = XorStringCodec.xorTransform("").intern() + t.getMessage();
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), msg);
            HashMap<String, HashMap<String, Integer>> empty = new HashMap<>();
            countCache.set(empty);
            return empty;
        }
    }

    /**
     * 根据 ConfigCache 中 3101 配置是否存在刷新 enabled 开关。
     */
    public final void refreshEnabled() {
        try {
            ConfigCache config = ConfigCache.fetchData();
            SessionStats item = config.getItem(3101);
            // On an exception, enabled keeps its previous value, which starts as true.
            enabled.set(item != null);
        } catch (Throwable t) {
            String msg = XorStringCodec.xorTransform("").intern() + t.getMessage();
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), msg);
        }
    }

    /**
     * 事件上报：接受一个错误码和一个值
     * 错误码需在 eventNames 中注册，否则直接忽略
     *
     * @param code  错误码
     * @param value 上报值
     */
    public final void reportCodeValue(int code, int value) {
        HashMap<Integer, String> codeEventMap = ErrorReporter.eventNames;
        if (!codeEventMap.containsKey(Integer.valueOf(code))) {
            return;
        }
        // The value becomes the event id string, so each distinct value gets its own counter under
        // the code's event name.
        this.enqueue(String.valueOf(value), codeEventMap.get(Integer.valueOf(code)));
    }

    /**
     * String.valueOf(null) gives the non-empty text "null", so a null message is still queued and
     * counted.
     */
    public final void recordA(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordB(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordC(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    /**
     * 上报开关打开且（间隔已到或缓存文件过大）时提交上报任务。
     */
    public final void scheduleUploadIfNeeded() {
        if (!this.enabled.get()) {
            Logger3.logDebug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return;
        }
        // Both checks run before the test, so the file-size check and its warning run even when
        // the interval has already passed.
        boolean timeEnough = ErrorReporter.isIntervalElapsed();
        boolean sizeEnough = this.isCacheFileTooLarge();
        if (!timeEnough && !sizeEnough) {
            return;
        }
        Logger3.logDebug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        // The same uploadTask Runnable is submitted on every call that passes the checks.
        ThreadPoolManager.getInstance().execute(this.uploadTask, TaskPriority.UPLOAD);
    }

    /**
     * 事件名取决于当前线程是否设置了标记。
     */
    public final void recordD(Object msg) {
        boolean isBatch = ErrorReporter.isThreadFlagSet();
        // The flag is per thread, so the same message is counted under a different name depending
        // on the calling thread.
        this.enqueue(String.valueOf(msg), isBatch ? XorStringCodec.xorTransform("").intern() : XorStringCodec.xorTransform("").intern());
    }

    /**
     * 事件名取决于当前线程是否设置了标记。
     */
    public final void recordE(Object msg) {
        boolean isBatch = ErrorReporter.isThreadFlagSet();
        // Uses the same per-thread choice between two event names as recordD.
        String code = isBatch ? XorStringCodec.xorTransform("").intern() : XorStringCodec.xorTransform("").intern();
        this.enqueue(String.valueOf(msg), code);
    }

    public final void recordF(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordG(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordH(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordI(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordJ(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordK(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordL(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordM(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    public final void recordN(Object msg) {
        this.enqueue(String.valueOf(msg), XorStringCodec.xorTransform("").intern());
    }

    // The value of one event a caller counts, under its own (hidden) event name
    public final void reportCount(int value) {
        this.enqueue(String.valueOf(value), XorStringCodec.xorTransform("").intern());
    }

    public final void reportCode(int value) {
        this.enqueue(String.valueOf(value), XorStringCodec.xorTransform("").intern());
    }

    public final void recordStatus(int value) {
        this.enqueue(String.valueOf(value), XorStringCodec.xorTransform("").intern());
    }

    /**
     * The int value is the event id, so counts are kept separately for each distinct value.
     */
    public final void report(int value) {
        this.enqueue(String.valueOf(value), XorStringCodec.xorTransform("").intern());
    }
}
