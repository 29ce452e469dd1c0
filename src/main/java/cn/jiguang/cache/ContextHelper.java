/*
 * Keeps a bounded in-memory log of timed steps. A start call returns the current elapsedRealtime,
 * and a matching end call records the type, the time since that start, a code and a message. The
 * many start and end methods are aliases of markStart and markEnd. getRecords hands readers a
 * copy.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

// Records timed steps of the connection (connect, login, register, DNS) with their outcome.
public class ContextHelper {
    public static class Record {
        public final int type;
        public final long duration;
        public final int code;
        public final String message;

        Record(int type, long duration, int code, String message) {
            this.type = type;
            this.duration = duration;
            this.code = code;
            this.message = message;
        }
    }

    private static final List<Record> records = new ArrayList<>();
    private static Context context;
    private static Bundle extras;

    public static void setContext(Context c) {
        context = c;
    }

    public static long markStart(Context c, int type) {
        return SystemClock.elapsedRealtime();
    }

    public static long startRecord(Context c, int type) {
        return markStart(c, type);
    }

    public static long beginRecord(Context c, int type) {
        return markStart(c, type);
    }

    public static void recordStart(Context c) {
        markStart(c, 0);
    }

    public static void markEnd(Context c, int type, long start) {
        // The short form records code 0 and an empty message.
        markEnd(c, type, start, 0, "");
    }

    public static synchronized void markEnd(Context c, int type, long start, int code, String message) {
        records.add(new Record(type, SystemClock.elapsedRealtime() - start, code, message));
        // Only the newest 100 records are kept: the 101st add drops the oldest from the front.
        if (records.size() > 100) records.remove(0);
    }

    public static void endRecord(Context c, int type, long start) {
        markEnd(c, type, start);
    }

    public static void endRecordWithError(Context c, int type, long start, int code, String message) {
        markEnd(c, type, start, code, message);
    }

    public static void recordSuccess(Context c, int type, long start) {
        markEnd(c, type, start);
    }

    public static void recordFailure(Context c, int type, long start, int code, String message) {
        markEnd(c, type, start, code, message);
    }

    public static void recordAction(Context c, int type, String message) {
        // Start and end are taken at almost the same moment, so the recorded duration is about 0
        // ms and the entry mainly carries the message.
        markEnd(c, type, SystemClock.elapsedRealtime(), 0, message);
    }

    public static void recordExtras(Context c, Bundle b) {
        extras = b;
    }

    public static synchronized List<Record> getRecords() {
        // Copying under the same lock as markEnd lets callers iterate without racing a concurrent
        // add or trim.
        return new ArrayList<>(records);
    }
}
