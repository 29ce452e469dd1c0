/*
 * Times requests by handing out ids from a process-wide sequence and keeping their start times in
 * a static map shared by all instances. Each finished duration is folded into this instance's
 * count, average, minimum and maximum. startRequest must come first. endTiming or finishRequest
 * then removes the id, records the elapsed time into the extended series (with a per-code tally)
 * or the plain series, and schedules a delayed write of the state under the instance key. A timer,
 * armed when the map gains its first entry and stopped when it empties, sweeps out ids left open
 * longer than ten minutes; restoreState reloads the stored figures and buildBody turns them into a
 * JSON body.
 */
package cn.jiguang.stats;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.report.base.ReportBase;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.TaskScheduler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances share the static start-time map and id sequence but keep their own figures, so an id
 * from startRequest on one instance can be finished on any other.
 */
public class RequestStats extends ReportBase {
    /**
     * Maps request id to start time in ms since epoch; every read and write holds this map's
     * monitor, which also guards sequence.
     */
    private static final Map<Long, Long> startTimes = new HashMap<Long, Long>();
    /**
     * Total samples from both series, since recordTiming and recordElapsed each add one; buildBody
     * returns null while it is zero or less.
     */
    private int count;
    /**
     * Created lazily by the first recordElapsed and stays null if only finishRequest is used.
     */
    private ExtendedMetrics extendedTiming;
    /**
     * Guards the updates to count and both metric objects in recordTiming and recordElapsed.
     */
    protected final Object lock = new Object();
    /**
     * Also the storage name used by scheduleReport, checkReported and restoreState; a null or
     * empty value makes all three return false.
     */
    protected String key;
    /**
     * Last id handed out; ids start at 1, so 0 and negatives are free to mean no request.
     */
    private static long sequence = 0L;

    // Periodically drops pending requests that were never finished
    private static void scheduleCleanup() {
        // Runs from startRequest while startTimes is locked; any earlier sweep task is cancelled
        // so only one is pending, and the first sweep runs 300000 ms (five minutes) later.
        final TaskScheduler local = TaskScheduler.getInstance();
        final String s = XorStringCodec._se_v1("").intern();
        if (local.hasTask(s)) {
            local.cancel(s);
        }
        local.schedule(s, new Runnable() {
            @Override
            public void run() {
                // The sweep runs before the emptiness check, so a map emptied by the sweep itself
                // ends the cycle.
                RequestStats.removeExpired();
                Map map = RequestStats.startTimes;
                synchronized (map) {
                    // Reschedules itself while ids remain; once the map is empty the cycle stops
                    // until startRequest arms it again.
                    if (!RequestStats.startTimes.isEmpty()) {
                        local.schedule(XorStringCodec._se_v1("").intern(), this, 300000L);
                        return;
                    }
                    Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return;
                }
            }
        }, 300000L);
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
    }

    /**
     * Runs after endTiming or finishRequest empties the map, so no sweep stays pending while
     * nothing is open.
     */
    private static void cancelCleanup() {
        TaskScheduler taskScheduler = TaskScheduler.getInstance();
        String s = XorStringCodec._se_v1("").intern();
        if (taskScheduler.hasTask(s)) {
            taskScheduler.cancel(s);
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
    }

    /**
     * Drops ids whose age exceeds 600000 ms (ten minutes); an entry started at 1000 is removed at
     * 601001 (age 600001) but kept at 601000 (age exactly 600000).
     */
    private static void removeExpired() {
        long l1 = System.currentTimeMillis();
        Map map = startTimes;
        int i;
        synchronized (map) {
            if (startTimes.isEmpty()) {
                return;
            }
            // Iterator.remove lets entries be dropped during the walk without a
            // ConcurrentModificationException.
            Iterator it = startTimes.entrySet().iterator();
            i = 0;
            while (it.hasNext()) {
                Map.Entry<Long, Long> entry = (Map.Entry) it.next();
                long en = l1 - ((Long) entry.getValue()).longValue();
                if (en > 600000L) {
                    it.remove();
                    i++;
                    Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + entry.getKey() + XorStringCodec._se_v1("").intern() + en + XorStringCodec._se_v1("").intern());
                }
            }
        }
        // The summary is logged after the lock is released, using the removal count gathered
        // inside it.
        if (i > 0) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(i).append(XorStringCodec._se_v1("").intern()).toString());
        }
    }

    /**
     * Only logs and returns 0; the id stays in startTimes until it is finished or swept after ten
     * minutes.
     */
    public long discardRequest(long j) {
        Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        return 0L;
    }

    /**
     * Returns elapsed ms, or 0 when the id is not positive, was never issued, was already finished
     * or was swept as expired; a real 0 ms duration looks the same as these cases.
     */
    public long endTiming(long requestId, int code, String str) {
        long currentTimeMillis;
        if (requestId <= 0) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return 0L;
        } else {
            Long startTime;
            boolean empty;
            // Removal and the emptiness check share one lock, so empty reflects exactly this
            // removal.
            synchronized (startTimes) {
                startTime = startTimes.remove(requestId);
                empty = startTimes.isEmpty();
            }
            // Once no request is pending the sweep timer is stopped.
            if (empty) {
                cancelCleanup();
            }
            // A null start time means the id is unknown here, so nothing is recorded or reported.
            if (startTime == null) {
                Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + requestId);
                return 0L;
            } else {
                // Example: a start at 10000 and an end at 10250 give 250 ms, which is recorded
                // with the code and also returned.
                currentTimeMillis = System.currentTimeMillis() - startTime.longValue();
                recordElapsed(currentTimeMillis, code);
                // Each finished request restarts the two-second write delay.
                scheduleReport();
                return currentTimeMillis;
            }
        }
    }

    /**
     * Joins each key and value with one separator and the entries with another, in HashMap
     * iteration order, so the order of pairs is unspecified; null or empty gives "".
     */
    protected String encodeCounts(Map<String, Integer> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (!first) {
                sb.append(XorStringCodec._se_v1("").intern());
            }
            sb.append(entry.getKey());
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(entry.getValue());
            first = false;
        }
        return sb.toString();
    }

    /**
     * Inverse of encodeCounts: splits the text into entries, then each entry into key and value;
     * String.split treats both separators as regular expressions.
     */
    protected Map<String, Integer> decodeCounts(String string) {
        String str = XorStringCodec._se_v1("").intern();
        HashMap map = new HashMap();
        if (string == null || string.isEmpty()) {
            return map;
        }
        try {
            for (String key : string.split(XorStringCodec._se_v1("").intern())) {
                if (!(key == null || key.isEmpty())) {
                    String[] split = key.split(XorStringCodec._se_v1("").intern());
                    // Entries that do not split into exactly two parts are dropped silently, a
                    // non-int value is logged and skipped, and a repeated key keeps its last
                    // value.
                    if (split.length == 2) {
                        String str2 = split[0];
                        try {
                            map.put(str2, Integer.parseInt(split[1]));
                        } catch (NumberFormatException unused) {
                            Logger2.warn(str, XorStringCodec._se_v1("").intern() + str2);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Any other failure keeps the pairs parsed so far and returns that partial map.
            Logger2.error(str, XorStringCodec._se_v1("").intern() + string, th);
        }
        return map;
    }

    @Override
    public JSONObject buildBody() {
        String s = XorStringCodec._se_v1("").intern();
        // With no sample recorded there is no body.
        if (this.count <= 0) {
            return null;
        }
        // s names counts, s3 averages, s2 minimums and s1 maximums; the same names are reused for
        // the total and inside each nested object.
        String s1 = XorStringCodec._se_v1("").intern();
        String s2 = XorStringCodec._se_v1("").intern();
        String s3 = XorStringCodec._se_v1("").intern();
        try {
            JSONObject json = new JSONObject();
            json.put(s, this.count);
            // Each series appears only if its metrics object exists, so a body carries the total
            // plus one, both or neither series.
            if (this.timing != null) {
                JSONObject timing = new JSONObject();
                timing.put(s, ((Metrics) this.timing).count);
                timing.put(s3, ((Metrics) this.timing).avg);
                timing.put(s2, ((Metrics) this.timing).min);
                timing.put(s1, this.timing.max);
                json.put(XorStringCodec._se_v1("").intern(), timing);
            }
            if (this.extendedTiming != null) {
                JSONObject extendedTiming = new JSONObject();
                extendedTiming.put(s, ((ExtendedMetrics) this.extendedTiming).count);
                extendedTiming.put(s3, ((ExtendedMetrics) this.extendedTiming).avg);
                extendedTiming.put(s2, ((ExtendedMetrics) this.extendedTiming).min);
                extendedTiming.put(s1, this.extendedTiming.max);
                // The per-code tally is flattened into one string by encodeCounts and left out
                // when empty.
                if (!(this.extendedTiming.errorCounts == null || this.extendedTiming.errorCounts.isEmpty())) {
                    extendedTiming.put(XorStringCodec._se_v1("").intern(), encodeCounts(this.extendedTiming.errorCounts));
                }
                json.put(XorStringCodec._se_v1("").intern(), extendedTiming);
            }
            return json;
        } catch (JSONException e) {
            Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
            return null;
        }
    }

    /**
     * Overwrites the total directly; recordTiming and recordElapsed keep adding to whatever value
     * is set here.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Adds one extended sample of j ms and tallies the code by its decimal string, so 404 is
     * counted under "404".
     */
    protected void recordElapsed(long j, int code) {
        synchronized (this.lock) {
            count++;
            if (this.extendedTiming == null) {
                this.extendedTiming = new ExtendedMetrics();
            }

            // Sample number n of this series; n == 1 below marks the first sample.
            int extMeiringCount = ((ExtendedMetrics) this.extendedTiming).getCount() + 1;
            ((ExtendedMetrics) this.extendedTiming).setCount(extMeiringCount);

            // Running average updated incrementally
            long currentAvg = ((ExtendedMetrics) this.extendedTiming).getAvg();
            // The running sum is kept exactly as avg * n + rest, so integer division loses
            // nothing: samples 5, 6, 7 give total 5 (avg 5, rest 0), then 5*1+0+6=11 (avg 5, rest
            // 1), then 5*2+1+7=18 (avg 6, rest 0).
            long total = currentAvg * (extMeiringCount - 1) + this.extendedTiming.rest + j;
            ((ExtendedMetrics) this.extendedTiming).setAvg(total / extMeiringCount);
            this.extendedTiming.rest = total % extMeiringCount;
            // The first sample sets min and max unconditionally, because both start at 0 and a
            // comparison alone would miss it.
            if (extMeiringCount == 1 || j < ((ExtendedMetrics) this.extendedTiming).getMin()) {
                ((ExtendedMetrics) this.extendedTiming).setMin(j);
            }
            if (extMeiringCount == 1 || j > this.extendedTiming.getMax()) {
                this.extendedTiming.setMax(j);
            }
            // Every code is tallied here, not only failures.
            this.extendedTiming.increment(String.valueOf(code));
        }
    }

    public void setExtendedTiming(ExtendedMetrics extendedTiming) {
        this.extendedTiming = extendedTiming;
    }

    public void setTiming(Metrics metrics) {
        this.timing = metrics;
    }

    /**
     * A positive requestId prefixes the key with the id and a separator; otherwise the key is used
     * as given.
     */
    public RequestStats(Context context, String str, String key, long requestId) {
        super(context, str);

        String str2 = XorStringCodec._se_v1("").intern();
        if (requestId > 0) {
            this.key = requestId + str2 + key;
        } else {
            this.key = key;
        }
        // identityHashCode makes the tag differ per instance, so two instances with the same key
        // schedule and cancel separate write tasks.
        this.reportTag = XorStringCodec._se_v1("").intern() + this.key + str2 + System.identityHashCode(this);
    }

    /**
     * Same flow as endTiming, but the duration goes into the plain series through recordTiming
     * with no result code.
     */
    public long finishRequest(long requestId) {
        long currentTimeMillis;
        if (requestId <= 0) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return 0L;
        } else {
            Long startTime;
            boolean empty;
            synchronized (startTimes) {
                startTime = startTimes.remove(requestId);
                empty = startTimes.isEmpty();
            }
            if (empty) {
                cancelCleanup();
            }
            if (startTime == null) {
                Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + requestId);
                return 0L;
            } else {
                currentTimeMillis = System.currentTimeMillis() - startTime.longValue();
                recordTiming(currentTimeMillis);
                scheduleReport();
                return currentTimeMillis;
            }
        }
    }

    /**
     * Same exact running-average scheme as recordElapsed without the code tally; the local count
     * shadows the field, so this.count++ raises the overall total while the local is the series
     * count.
     */
    protected void recordTiming(long j) {
        synchronized (this.lock) {
            this.count++;
            if (this.timing == null) {
                this.timing = new Metrics();
            }
            int count = ((Metrics) this.timing).getCount() + 1;
            ((Metrics) this.timing).setCount(count);
            long j2 = ((Metrics) this.timing).avg;
            long total = j2 * (count - 1) + this.timing.rest + j;
            ((Metrics) this.timing).setAvg(total / count);
            this.timing.rest = total % count;
            if (count == 1 || j < ((Metrics) this.timing).getMin()) {
                ((Metrics) this.timing).setMin(j);
            }
            if (count == 1 || j > this.timing.getMax()) {
                this.timing.setMax(j);
            }
        }
    }

    /**
     * Ids come from sequence under the startTimes lock, so concurrent callers get distinct,
     * increasing ids.
     */
    public long startRequest() {
        Map map = startTimes;
        synchronized (map) {
            long j = sequence + 1;
            sequence = j;
            long currentTimeMillis = System.currentTimeMillis();
            startTimes.put(Long.valueOf(j), Long.valueOf(currentTimeMillis));
            // A size of 1 right after put means the map was empty, which is when the sweep timer
            // is armed.
            if (startTimes.size() == 1) {
                scheduleCleanup();
            }
            return j;
        }
    }

    public int getCount() {
        return this.count;
    }

    public Metrics getTiming() {
        return this.timing;
    }

    public ExtendedMetrics getExtendedTiming() {
        return this.extendedTiming;
    }


    /**
     * Built once in the constructor; names this instance's pending write task in TaskScheduler.
     */
    private String reportTag;

    /**
     * Created lazily by the first recordTiming, or replaced by restoreState.
     */
    private Metrics timing;

    /**
     * Debounces writes: any pending write for this instance is cancelled and a new one set for
     * 2000 ms, so a burst of finishes within two seconds ends in one write of the latest state.
     * Returns true once scheduled, before the write runs.
     */
    public boolean scheduleReport() {
        final String s = XorStringCodec._se_v1("").intern();
        if (this.key == null || this.key.isEmpty()) {
            Logger2.warn(s, XorStringCodec._se_v1("").intern());
            return false;
        }
        TaskScheduler local = TaskScheduler.getInstance();
        if (local.hasTask(this.reportTag)) {
            local.cancel(this.reportTag);
            Logger2.debug(s, XorStringCodec._se_v1("").intern() + this.key);
        }
        Runnable local2 = new Runnable() {
            @Override
            public void run() {
                String s = XorStringCodec._se_v1("").intern();
                String s3 = XorStringCodec._se_v1("").intern();
                String s4 = XorStringCodec._se_v1("").intern();
                try {
                    // State is read when the task runs, not when it was scheduled, so samples
                    // added in between are included.
                    JSONObject build = RequestStats.this.toJson();
                    if (build == null) {
                        Logger2.warn(s, XorStringCodec._se_v1("").intern());
                    } else if (FileUtils.writeToPrivate(RequestStats.this.key, build)) {
                        Logger2.debug(s, s3 + RequestStats.this.key);
                    } else {
                        Logger2.warn(s, s4 + RequestStats.this.key);
                    }
                } catch (Throwable th) {
                    // Any failure is caught and logged here so it does not escape into the
                    // scheduler.
                    Logger2.error(s, XorStringCodec._se_v1("").intern() + th.getMessage(), th);
                }
            }
        };
        local.schedule(this.reportTag, local2, 2000L);
        Logger2.debug(s, XorStringCodec._se_v1("").intern() + this.key + XorStringCodec._se_v1("").intern());
        return true;
    }

    /**
     * Returns whether FileUtils finds stored data under key; a missing key or an exception gives
     * false.
     */
    public boolean checkReported() {
        String PREFIX_EXISTS = XorStringCodec._se_v1("").intern();
        String PREFIX_NOT_EXISTS = XorStringCodec._se_v1("").intern();
        String PREFIX = XorStringCodec._se_v1("").intern();
        if (this.key == null || this.key.isEmpty()) {
            Logger2.warn(PREFIX, XorStringCodec._se_v1("").intern());
            return false;
        }
        try {
            boolean exists = FileUtils.exists(this.key);
            if (exists) {
                Logger2.debug(PREFIX, PREFIX_EXISTS + this.key);
            } else {
                Logger2.warn(PREFIX, PREFIX_NOT_EXISTS + this.key);
            }
            return exists;
        } catch (Throwable th) {
            Logger2.error(PREFIX, XorStringCodec._se_v1("").intern() + th.getMessage(), th);
            return false;
        }
    }

    /**
     * Returns false without touching state when the key is empty, nothing is stored, or the nested
     * stats object is missing.
     */
    public boolean restoreState() {
        String JSON_TOTAL = XorStringCodec._se_v1("").intern();
        String SUCCESS = XorStringCodec._se_v1("").intern();
        String NO_DATA = XorStringCodec._se_v1("").intern();
        String NOT_EXISTS = XorStringCodec._se_v1("").intern();
        String PREFIX = XorStringCodec._se_v1("").intern();
        if (this.key == null || this.key.isEmpty()) {
            Logger2.warn(PREFIX, XorStringCodec._se_v1("").intern());
            return false;
        }
        try {
            JSONObject stored = FileUtils.parseJsonObject(this.key);
            if (stored == null) {
                Logger2.debug(PREFIX, NOT_EXISTS + this.key);
                return false;
            }
            JSONObject stats = stored.optJSONObject(XorStringCodec._se_v1("").intern());
            if (stats == null) {
                Logger2.warn(PREFIX, NO_DATA + this.key);
                return false;
            }
            // From here the total is already overwritten, so a later failure returns false with
            // count changed.
            this.count = stats.optInt(JSON_TOTAL, 0);
            JSONObject timingJson = stats.optJSONObject(XorStringCodec._se_v1("").intern());
            String JSON_MAX = XorStringCodec._se_v1("").intern();
            String JSON_MIN = XorStringCodec._se_v1("").intern();
            String JSON_AVG = XorStringCodec._se_v1("").intern();
            try {
                // A series absent from storage leaves the in-memory object as it was; a present
                // one is replaced by a fresh object whose rest is 0.
                if (timingJson != null) {
                    this.timing = new Metrics();
                    ((Metrics) this.timing).setCount(timingJson.optInt(JSON_TOTAL, 0));
                    ((Metrics) this.timing).setAvg(timingJson.optLong(JSON_AVG, 0L));
                    ((Metrics) this.timing).setMin(timingJson.optLong(JSON_MIN, 0L));
                    this.timing.setMax(timingJson.optLong(JSON_MAX, 0L));
                }
                JSONObject extTimingJson = stats.optJSONObject(XorStringCodec._se_v1("").intern());
                if (extTimingJson != null) {
                    this.extendedTiming = new ExtendedMetrics();
                    ((ExtendedMetrics) this.extendedTiming).setCount(extTimingJson.optInt(JSON_TOTAL, 0));
                    ((ExtendedMetrics) this.extendedTiming).setAvg(extTimingJson.optLong(JSON_AVG, 0L));
                    ((ExtendedMetrics) this.extendedTiming).setMin(extTimingJson.optLong(JSON_MIN, 0L));
                    this.extendedTiming.setMax(extTimingJson.optLong(JSON_MAX, 0L));
                    String errorCodeCounts = extTimingJson.optString(XorStringCodec._se_v1("").intern(), "");
                    // A missing or empty tally gives an empty map, so later increment calls start
                    // from zero.
                    if (errorCodeCounts != null
                            && !errorCodeCounts.isEmpty()) {
                        this.extendedTiming.errorCounts = decodeCounts(errorCodeCounts);
                    } else {
                        this.extendedTiming.errorCounts = new HashMap<String, Integer>();
                    }
                }
                Logger2.debug(PREFIX, SUCCESS + this.key);
                return true;
            } catch (Throwable th) {
                Logger2.error(PREFIX, XorStringCodec._se_v1("").intern() + th.getMessage(), th);
                return false;
            }
        } catch (Throwable th) {
            Logger2.error(PREFIX, XorStringCodec._se_v1("").intern() + th.getMessage(), th);
            return false;
        }
    }

    /**
     * Summary of the plain series; min and max only carry meaning once count is above zero.
     */
    public static class Metrics {

        private int count; // 请求次数
        private long avg; // 平均时长
        /**
         * Keeps avg * count + rest equal to the running total of durations, so the average stays
         * exact across updates.
         */
        long rest; // 总时长除以次数的余数
        private long min; // 最小时长
        private long max; // 最大时长

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAvg(long avg) {
            this.avg = avg;
        }

        public long getAvg() {
            return this.avg;
        }


        public void setMin(long min) {
            this.min = min;
        }

        public long getMin() {
            return this.min;
        }

        public void setMax(long max) {
            this.max = max;
        }

        public long getMax() {
            return this.max;
        }
    }

    /**
     * Same figures as Metrics plus a count of samples per result code.
     */
    public static class ExtendedMetrics {

        private int count; // 请求次数
        private long avg; // 平均时长
        long rest; // 总时长除以次数的余数
        private long min; // 最小时长
        private long max; // 最大时长
        private Map<String, Integer> errorCounts = new HashMap<String, Integer>();

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAvg(long avg) {
            this.avg = avg;
        }

        /**
         * A missing key starts from 0, so increment("404") twice gives {"404": 2}; a null map is
         * replaced first.
         */
        public void increment(String str) {
            if (this.errorCounts == null) {
                errorCounts = new HashMap<String, Integer>();
            }
            Integer errorCount = this.errorCounts.get(str);

            if (errorCount == null) {
                errorCount = 0;
            }
            this.errorCounts.put(str, errorCount + 1);
        }

        /**
         * Copies the given map, so later changes to the caller's map do not affect this object;
         * null gives an empty map.
         */
        public void setErrorCounts(Map<String, Integer> map) {
            if (map != null) {
                this.errorCounts = new HashMap<String, Integer>(map);
            } else {
                this.errorCounts = new HashMap<String, Integer>();
            }
        }

        public long getAvg() {
            return this.avg;
        }


        public void setMin(long min) {
            this.min = min;
        }

        public long getMin() {
            return this.min;
        }

        public void setMax(long max) {
            this.max = max;
        }

        public long getMax() {
            return this.max;
        }

        /**
         * Returns the live map, not a copy, so changes made by the caller alter the tally.
         */
        public Map<String, Integer> getErrorCounts() {
            return errorCounts;
        }
    }
}
