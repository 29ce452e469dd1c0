/*
 * Measures one timed session per instance and folds it into aggregate statistics held by
 * RequestStats. discardRequest opens the session by storing a start value, addPause accumulates
 * paused spans while it runs, and finishRequest or endTiming closes it. Closing computes the
 * elapsed time and that time less the pauses. The two values go either into a PauseStats held in
 * the timing slot or, together with a return code, into a TagStats held in the extended slot, each
 * kept as exact integer running means plus min and max. buildBody serialises both slots to JSON,
 * and restoreState reads the same layout back from the file named by key.
 */
package cn.jiguang.stats;

import android.content.Context;

import apkmanager.stringen.v1.StringEncrypt;

import cn.jiguang.control3.Logger2;
import cn.jiguang.util.FileUtils;

import org.json.JSONObject;

/**
 * 采样时间类
 */
public class SamplingTimer extends RequestStats {
    /**
     * True between a successful discardRequest and the closing call; addPause and finishTiming act
     * only while it is set.
     */
    private boolean running = false;
    /**
     * Set once a session closes and never cleared in this class, so after one finish every further
     * discardRequest, addPause and finish call is refused with a warning.
     */
    private boolean finished = false;
    /**
     * Start value stored by discardRequest; finishTiming subtracts it from
     * System.currentTimeMillis(), so it must be read from that same clock.
     */
    private long startTime = 0L;
    /**
     * Sum of the non-negative spans passed to addPause during the open session; reset both when
     * the session starts and when it finishes.
     */
    private long pausedTotal = 0L;

    /**
     * Forwards context and interval to RequestStats along with two fixed string arguments.
     */
    public SamplingTimer(Context context, long interval) {
        super(context, StringEncrypt._se_v1("").intern(), StringEncrypt._se_v1("").intern(), interval);
    }


    /**
     * Closes the session on the simple path with a return code of 0, which that path does not
     * record.
     */
    private long finishTiming(long totalTime, boolean isSimple) {
        return this.finishTiming(totalTime, isSimple, 0);
    }

    /**
     * Closes the open session under the instance monitor; when it is not running or is already
     * finished, it logs a warning and returns 0, otherwise it returns the elapsed time.
     */
    private long finishTiming(long totalTime, boolean isSimple, int code) {
        String prefix = StringEncrypt._se_v1("").intern();
        synchronized (this) {
            if (!this.running) {
                Logger2.warn(StringEncrypt._se_v1("").intern(), StringEncrypt._se_v1("").intern());
                return 0;
            } else if (this.finished) {
                Logger2.warn(StringEncrypt._se_v1("").intern(), StringEncrypt._se_v1("").intern());
                return 0;

            } else {
                long endTime = System.currentTimeMillis();
                // With a stored start of 1000 and a clock reading of 1600, elapsed is 600; with
                // 150 paused, the value on the next line is 450.
                long elapsed = endTime - this.startTime;
                long pauseAverage = elapsed - this.pausedTotal;
                Logger2.warn(StringEncrypt._se_v1("").intern(), prefix + pauseAverage);
                // isSimple selects the PauseStats slot, otherwise the TagStats slot also tallies
                // the code; the record methods take this.lock while this monitor is still held, so
                // the lock order is this first, then lock.
                if (isSimple) {
                    this.recordSimple(elapsed, pauseAverage);
                } else {
                    this.recordDetailed(elapsed, code, pauseAverage);
                }

                // The session is marked closed before the clock fields are cleared so later calls
                // hit the finished branch, and scheduleReport runs once for each closed session.
                this.finished = true;
                this.running = false;
                this.startTime = 0L;
                this.pausedTotal = 0L;
                this.scheduleReport();
                return elapsed;
            }
        }
    }

    /**
     * Opens the single session: it stores the given start value, clears pauses and returns 1. It
     * returns 0 with a warning if the session is finished or already running, and the finished
     * check comes first so a closed timer never reopens.
     */
    @Override
    public long discardRequest(long nanoStartTime) {
        synchronized (this) {
            if (this.finished) {
                Logger2.warn(StringEncrypt._se_v1("").intern(), StringEncrypt._se_v1("").intern());
                return 0;
            } else if (this.running) {
                Logger2.warn(StringEncrypt._se_v1("").intern(), StringEncrypt._se_v1("").intern());
                return 0;
            } else {
                this.startTime = nanoStartTime;
                this.running = true;
                this.pausedTotal = 0L;
                return 1;
            }
        }
    }

    /**
     * Closes the session on the detailed path, recording returnCode into the TagStats slot; it
     * returns the elapsed time, or 0 in the same cases as finishTiming.
     */
    @Override
    public long endTiming(long totalTime, int returnCode, String category) {
        return this.finishTiming(totalTime, false, returnCode);
    }

    /**
     * Returns null when no samples are counted or when any step throws. Otherwise it returns a
     * root object with the count and, for each slot holding the expected subclass, a nested object
     * of seven figures.
     */
    @Override
    public JSONObject buildBody() {
        String keyCount = StringEncrypt._se_v1("").intern();
        if (this.getCount() <= 0) {
            return null;
        } else {
            String prefix = "";
            try {
                JSONObject root = new JSONObject();
                root.put(keyCount, this.getCount());
                Metrics timing = this.getTiming();
                String keyPauseMax = StringEncrypt._se_v1("").intern();
                String keyPauseMin = StringEncrypt._se_v1("").intern();
                String keyPauseAvg = StringEncrypt._se_v1("").intern();
                String keyMax = StringEncrypt._se_v1("").intern();
                String keyMin = StringEncrypt._se_v1("").intern();
                String keyAvg = StringEncrypt._se_v1("").intern();
                JSONObject timeObj;
                // The timing slot is written only when it holds a PauseStats; any other Metrics
                // subtype there is skipped rather than cast.
                if ((timing != null) && (this.getTiming() instanceof PauseStats)) {
                    PauseStats pauseTime = (PauseStats) this.getTiming();
                    timeObj = new JSONObject();
                    timeObj.put(keyCount, pauseTime.getCount());
                    timeObj.put(keyAvg, pauseTime.getAvg());
                    timeObj.put(keyMin, pauseTime.getMin());
                    timeObj.put(keyMax, pauseTime.getMax());
                    timeObj.put(keyPauseAvg, pauseTime.getPauseAverage());
                    timeObj.put(keyPauseMin, pauseTime.getPauseMin());
                    timeObj.put(keyPauseMax, pauseTime.getPauseMax());
                    root.put(StringEncrypt._se_v1("").intern(), timeObj);
                }

                // The TagStats second figures reuse the PauseStats key names, so both nested
                // objects share one layout, which restoreState reads back the same way.
                if ((this.getExtendedTiming() != null) && (this.getExtendedTiming() instanceof TagStats)) {
                    TagStats exTime = (TagStats) this.getExtendedTiming();
                    timeObj = new JSONObject();
                    timeObj.put(keyCount, exTime.getCount());
                    timeObj.put(keyAvg, exTime.getAvg());
                    timeObj.put(keyMin, exTime.getMin());
                    timeObj.put(keyMax, exTime.getMax());
                    timeObj.put(keyPauseAvg, exTime.getSecondAverage());
                    timeObj.put(keyPauseMin, exTime.getSecondMin());
                    timeObj.put(keyPauseMax, exTime.getSecondMax());
                    // Error counts are added only when non-empty, encoded by encodeCounts;
                    // restoreState turns the stored string back through decodeCounts.
                    if ((exTime.getErrorCounts() != null) && (!exTime.getErrorCounts().isEmpty())) {
                        prefix = StringEncrypt._se_v1("").intern();
                        timeObj.put(prefix, this.encodeCounts(exTime.getErrorCounts()));
                    }

                    root.put(StringEncrypt._se_v1("").intern(), timeObj);
                }

                return root;
            } catch (Throwable t) {
                prefix = StringEncrypt._se_v1("").intern();
                String log = prefix + t.getMessage();
                Logger2.warn(StringEncrypt._se_v1("").intern(), log);
                return null;
            }
        }
    }

    /**
     * Records an externally measured time on the detailed path with a pause component of 0.
     */
    @Override
    protected void recordElapsed(long totalTime, int returnCode) {
        this.recordDetailed(totalTime, returnCode, 0L);
    }

    /**
     * Adds one sample to the TagStats slot, creating it on first use; the cast requires that slot
     * to hold a TagStats or null. The overall count and the slot's own count each rise by one.
     */
    protected void recordDetailed(long totalTime, int returnCode, long pauseTime) {
        synchronized (this.lock) {
            this.setCount(this.getCount() + 1);
            TagStats items = (TagStats) this.getExtendedTiming();
            if (items == null) {
                items = new TagStats();
                this.setExtendedTiming(items);
            }

            int count = items.getCount() + 1;
            items.setCount(count);
            // incremental running mean over count samples
            long previousAverage = items.getAvg();
            // The remainder carries the exact integer sum between calls. An average of 10 with
            // rest 1 over 2 samples stands for 21; adding 5 gives a total of 26, so the average
            // becomes 8 and rest becomes 2, and 8*3+2 is still 26.
            long total = previousAverage * (count - 1) + items.rest + totalTime;
            items.setAvg(total / count);
            items.rest = total % count;
            // The first sample sets min and max unconditionally, whatever values the slot held
            // before.
            if ((count == 1) || (totalTime < items.getMin())) {
                items.setMin(totalTime);
            }

            if ((count == 1) || (totalTime > items.getMax())) {
                items.setMax(totalTime);
            }

            // Hands the return code, as decimal text, to increment on the slot.
            items.increment(String.valueOf(returnCode));
            previousAverage = items.getSecondAverage();
            // The pause figures use the same remainder scheme with their own secondRest, divided
            // by the same count.
            total = previousAverage * (count - 1) + items.secondRest + pauseTime;
            items.setSecondAverage(total / count);
            items.secondRest = total % count;
            if ((count == 1) || (pauseTime < items.getSecondMin())) {
                items.setSecondMin(pauseTime);
            }

            if ((count == 1) || (pauseTime > items.getSecondMax())) {
                items.setSecondMax(pauseTime);
            }

        }
    }

    /**
     * Applies the same running-mean update as recordDetailed but into the PauseStats slot, with no
     * return code; the cast requires that slot to hold a PauseStats or null.
     */
    protected void recordSimple(long totalTime, long pauseTime) {
        synchronized (this.lock) {
            this.setCount(this.getCount() + 1);
            PauseStats item = (PauseStats) this.getTiming();
            if (item == null) {
                item = new PauseStats();
                this.setTiming(item);
            }

            int count = item.getCount() + 1;
            item.setCount(count);
            // incremental running mean over count samples
            long previousAverage = item.getAvg();
            long total = previousAverage * (count - 1) + item.rest + totalTime;
            item.setAvg(total / count);
            item.rest = total % count;
            if ((count == 1) || (totalTime < item.getMin())) {
                item.setMin(totalTime);
            }

            if ((count == 1) || (totalTime > item.getMax())) {
                item.setMax(totalTime);
            }

            previousAverage = item.getPauseAverage();
            total = previousAverage * (count - 1) + item.pauseRest + pauseTime;
            item.setPauseAverage(total / count);
            item.pauseRest = total % count;
            if ((count == 1) || (pauseTime < item.getPauseMin())) {
                item.setPauseMin(pauseTime);
            }

            if ((count == 1) || (pauseTime > item.getPauseMax())) {
                item.setPauseMax(pauseTime);
            }

        }
    }

    /**
     * Closes the session on the simple path, returning the elapsed time, or 0 when no session is
     * open or it has already finished.
     */
    @Override
    public long finishRequest(long nanoStartTime) {
        return this.finishTiming(nanoStartTime, true);
    }

    /**
     * Records an externally measured time into the PauseStats slot with a pause component of 0.
     */
    @Override
    protected void recordTiming(long totalTime) {
        this.recordSimple(totalTime, 0L);
    }

    /**
     * Only logs a warning and returns 0; the session is opened through discardRequest instead.
     */
    @Override
    public long startRequest() {
        Logger2.warn(StringEncrypt._se_v1("").intern(), StringEncrypt._se_v1("").intern());
        return 0L;
    }

    /**
     * Adds a span to pausedTotal only while a session is open and not finished. Negative spans and
     * calls outside a session are logged and ignored, so the pause total never decreases.
     */
    public void addPause(long nanoPeriod) {
        String prefix = StringEncrypt._se_v1("").intern();
        synchronized (this) {
            if (this.running && !this.finished) {
                if (nanoPeriod < 0L) {
                    Logger2.warn(StringEncrypt._se_v1("").intern(), prefix + nanoPeriod);
                } else {
                    this.pausedTotal += nanoPeriod;
                }
            } else {
                Logger2.warn("", "");
            }
        }
    }

    /**
     * Rebuilds the count and both slots from the JSON file named by key, which must be non-null
     * and non-empty. It returns false when the file yields no object, when the wrapping object is
     * missing, or when anything throws.
     */
    @Override
    public boolean restoreState() {
        String keyCount = StringEncrypt._se_v1("").intern();
        String restoredMsg = StringEncrypt._se_v1("").intern();
        String nullJsonMsg = StringEncrypt._se_v1("").intern();
        String errorPrefix = StringEncrypt._se_v1("").intern();
        String TAG = StringEncrypt._se_v1("").intern();
        if ((this.key != null) && (!this.key.isEmpty())) {
            try {
                JSONObject stored = FileUtils.parseJsonObject(this.key);
                if (stored == null) {
                    Logger2.debug(TAG, nullJsonMsg + this.key);
                    return false;
                }

                // The saved body sits one level down inside the parsed file, under a fixed wrapper
                // key.
                JSONObject jsonObject = stored.optJSONObject(StringEncrypt._se_v1("").intern());
                if (jsonObject == null) {
                    Logger2.warn(TAG, errorPrefix + this.key);
                    return false;
                }

                this.setCount(jsonObject.optInt(keyCount, 0));
                JSONObject timeObj = jsonObject.optJSONObject(StringEncrypt._se_v1("").intern());
                String keyPauseMax = StringEncrypt._se_v1("").intern();
                String keyPauseMin = StringEncrypt._se_v1("").intern();
                String keyPauseAvg = StringEncrypt._se_v1("").intern();
                String keyMax = StringEncrypt._se_v1("").intern();
                String keyMin = StringEncrypt._se_v1("").intern();
                String keyAvg = StringEncrypt._se_v1("").intern();
                PauseStats pauseTime;
                // A missing nested object leaves that slot as it was, and missing fields inside a
                // present one default to 0. Remainders are not stored, so running means resume
                // with a zero remainder.
                if (timeObj != null) {
                    pauseTime = new PauseStats();
                    pauseTime.setCount(timeObj.optInt(keyCount, 0));
                    pauseTime.setAvg(timeObj.optLong(keyAvg, 0L));
                    pauseTime.setMin(timeObj.optLong(keyMin, 0L));
                    pauseTime.setMax(timeObj.optLong(keyMax, 0L));
                    pauseTime.setPauseAverage(timeObj.optLong(keyPauseAvg, 0L));
                    pauseTime.setPauseMin(timeObj.optLong(keyPauseMin, 0L));
                    pauseTime.setPauseMax(timeObj.optLong(keyPauseMax, 0L));
                    this.setTiming(pauseTime);
                }

                timeObj = jsonObject.optJSONObject(StringEncrypt._se_v1("").intern());
                if (timeObj != null) {
                    TagStats exTime = new TagStats();
                    exTime.setCount(timeObj.optInt(keyCount, 0));
                    exTime.setAvg(timeObj.optLong(keyAvg, 0L));
                    exTime.setMin(timeObj.optLong(keyMin, 0L));
                    exTime.setMax(timeObj.optLong(keyMax, 0L));
                    exTime.setSecondAverage(timeObj.optLong(keyPauseAvg, 0L));
                    exTime.setSecondMin(timeObj.optLong(keyPauseMin, 0L));
                    exTime.setSecondMax(timeObj.optLong(keyPauseMax, 0L));
                    // An empty or absent error string leaves the new TagStats without error
                    // counts.
                    String errorCounts = timeObj.optString(StringEncrypt._se_v1("").intern(), "");
                    if ((errorCounts != null) && (!errorCounts.isEmpty())) {
                        exTime.setErrorCounts(this.decodeCounts(errorCounts));
                    }

                    this.setExtendedTiming(exTime);
                }

                Logger2.debug(TAG, restoredMsg + this.key);
                return true;
            } catch (Throwable t) {
                String prefix = StringEncrypt._se_v1("").intern();
                String log = prefix + t.getMessage();
                Logger2.warn(TAG, log, t);
                return false;
            }
        } else {
            Logger2.warn(TAG, StringEncrypt._se_v1("").intern());
            return false;
        }
    }

    /**
     * Metrics extended with the running mean, remainder, min and max of the second sample value,
     * which finishTiming supplies as elapsed time less pauses.
     */
    private static class PauseStats extends Metrics {
        private long pauseAverage;
        /**
         * Holds the exact pause sum modulo count, and recordSimple reads and writes it directly.
         */
        private long pauseRest;
        private long pauseMin;
        private long pauseMax;

        public void setPauseAverage(long avg) {
            this.pauseAverage = avg;
        }

        public long getPauseAverage() {
            return this.pauseAverage;
        }

        public void setPauseMin(long min) {
            this.pauseMin = min;
        }

        public long getPauseMin() {
            return this.pauseMin;
        }

        public void setPauseMax(long max) {
            this.pauseMax = max;
        }

        public long getPauseMax() {
            return this.pauseMax;
        }
    }

    /**
     * ExtendedMetrics carrying the same second set of figures as PauseStats; the detailed path
     * fills it.
     */
    private static class TagStats extends ExtendedMetrics {
        private long secondAverage;
        /**
         * Remainder counterpart of pauseRest, which recordDetailed updates directly.
         */
        private long secondRest;
        private long secondMin;
        private long secondMax;

        public void setSecondAverage(long avg) {
            this.secondAverage = avg;
        }

        public void setSecondMin(long min) {
            this.secondMin = min;
        }

        public long getSecondAverage() {
            return this.secondAverage;
        }

        public void setSecondMax(long max) {
            this.secondMax = max;
        }

        public long getSecondMin() {
            return this.secondMin;
        }

        public long getSecondMax() {
            return this.secondMax;
        }
    }
}
