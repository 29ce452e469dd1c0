/*
 * Keeps two persisted records for notifications: a list of cancelled message or group ids, each
 * kept for 24 hours, and a bounded queue of ids already shown. saveCancelled and checkCancelled
 * both read the cancelled list through loadCancelled. Both drop entries older than 86400000 ms and
 * write the survivors back to shared preferences as a JSON array, or null when none remain. The
 * shown queue is loaded from storage once per process and then kept in memory, and every addShown
 * rewrites the stored string from that queue. Most failures are logged and swallowed rather than
 * thrown to callers.
 */
package cn.jpush.android.notify;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotiCache {

    /**
     * Guards the evict, append and persist sequence in addShown so concurrent callers cannot
     * interleave and write a stale string.
     */
    private static final Object lock = new Object();
    private static volatile Queue<String> shownQueue; // ids of shown notifications, at most 70

    private static JSONArray loadCancelled(Context context) {
        final String TAG = Hd0037a65._se_v1("").intern();
        final String MSG_LOG_4 = Hd0037a65._se_v1("").intern();
        final String MSG_LOG_5 = Hd0037a65._se_v1("").intern();

        JSONArray result = null;
        String rawCancelled = Sp.get(context, Key.NotiCancel());
        if (!TextUtils.isEmpty(rawCancelled)) {
            try {
                Logger.d(TAG, MSG_LOG_4 + rawCancelled);
                result = new JSONArray(rawCancelled);
            } catch (Throwable throwable) {
                Logger.w(TAG, MSG_LOG_5 + throwable);
            }
        }

        // A missing value or unparsable JSON yields an empty array, never null, so callers can
        // iterate without checks.
        return result == null ? new JSONArray() : result;
    }

    public static void saveCancelled(Context context, List<String> msgids, int eventId) {
        final String TAG = Hd0037a65._se_v1("").intern();
        final String MSG_LOG_4 = Hd0037a65._se_v1("").intern();
        final String MSG_LOG_5 = Hd0037a65._se_v1("").intern();
        final String KEY_CANCELLED_DATE = Hd0037a65._se_v1("").intern();
        final String KEY_CANCELLED_ID = Hd0037a65._se_v1("").intern();
        final String KEY_CANCELLED_EVENT_ID = Hd0037a65._se_v1("").intern();

        try {
            JSONArray cancelled = loadCancelled(context);
            JSONArray newCancelled = new JSONArray();
            long today = System.currentTimeMillis();
            for (int i = 0, size = cancelled.length(); i < size; i++) {
                JSONObject item = cancelled.getJSONObject(i);
                String id = item.getString(KEY_CANCELLED_ID);
                // An id already present is removed from the caller's list, which this method
                // mutates, and its date is reset to now, so re-cancelling an id extends its
                // 24-hour life instead of adding a duplicate.
                if (msgids != null && msgids.remove(id)) {
                    item.put(KEY_CANCELLED_DATE, today);
                }
                long day = item.getLong(KEY_CANCELLED_DATE);
                // Entries are kept only while now is before their date plus 24 hours; one dated
                // 1000 is dropped once now reaches 86401000.
                if (today < (day + 86400000)) {
                    newCancelled.put(item);
                }
            }
            // Ids still left in the list were not found above, so they are appended as new entries
            // with today's date and the given event id.
            if (msgids != null) {
                for (String id : msgids) {
                    JSONObject item = new JSONObject();
                    item.put(KEY_CANCELLED_DATE, today);
                    item.put(KEY_CANCELLED_ID, id);
                    item.put(KEY_CANCELLED_EVENT_ID, eventId);
                    newCancelled.put(item);
                }
            }
            // An empty result stores null rather than an empty JSON array.
            String sNewCancelled = newCancelled.length() > 0 ? newCancelled.toString() : null;
            Logger.d(TAG, MSG_LOG_5 + sNewCancelled);
            Sp.set(context, Key.NotiCancel().set(sNewCancelled));
        } catch (Throwable throwable) {
            Logger.w(TAG, MSG_LOG_4 + throwable);
        }
    }

    public static boolean checkCancelled(Context context, String id, String groupKey, int eventId) {
        final String TAG = Hd0037a65._se_v1("").intern();
        final String MSG_LOG_4 = Hd0037a65._se_v1("").intern();
        final String KEY_CANCELLED_DATE = Hd0037a65._se_v1("").intern();
        final String KEY_CANCELLED_ID = Hd0037a65._se_v1("").intern();
        final String KEY_CANCELLED_EVENT_ID = Hd0037a65._se_v1("").intern();
        final String MSG_LOG_5 = Hd0037a65._se_v1("").intern();

        try {
            JSONArray cancelled = loadCancelled(context);
            if (cancelled == null || cancelled.length() == 0) {
                return false;
            }
            JSONArray newCancelled = new JSONArray();
            long today = System.currentTimeMillis();
            boolean flag = false;
            for (int i = 0, size = cancelled.length(); i < size; i++) {
                JSONObject item = cancelled.getJSONObject(i);
                long day = item.getLong(KEY_CANCELLED_DATE);
                // Entries stored without an event id read as -1, which matches any eventId passed
                // in.
                int cancelEventId = item.optInt(KEY_CANCELLED_EVENT_ID, -1);
                if (today < (day + 86400000)) {
                    newCancelled.put(item);
                    // Only the first matching entry reports a statistic, but the loop keeps going
                    // so every unexpired entry is copied into newCancelled.
                    if (!flag) {
                        String cancelledId = item.getString(KEY_CANCELLED_ID);
                        // A direct id match is tested before a group key match, and each reports
                        // its own code, so an entry matching both is counted as an id match.
                        if (!TextUtils.isEmpty(id) && id.equals(cancelledId)
                                && (cancelEventId == -1 || eventId == cancelEventId)) {
                            flag = true;
                            StatHelper.report(id, 1032L, context);
                        } else if (!TextUtils.isEmpty(groupKey) && groupKey.equals(cancelledId)
                                && (cancelEventId == -1 || eventId == cancelEventId)) {
                            flag = true;
                            StatHelper.report(id, 1033L, context);
                        }
                    }
                }
            }
            // Storage is rewritten only when expired entries were dropped; a lookup that removes
            // nothing leaves it untouched.
            if (newCancelled.length() != cancelled.length()) {
                String sNewCancelled = newCancelled.length() > 0 ? newCancelled.toString() : null;
                Logger.d(TAG, MSG_LOG_5 + sNewCancelled);
                Sp.set(context, Key.NotiCancel().set(sNewCancelled));
            }

            return flag;
        } catch (Throwable throwable) {
            Logger.w(TAG, MSG_LOG_4 + throwable);
        }

        return false;
    }

    private static void loadShownQueue(Context context) {
        // Double-checked initialisation: the queue is created and filled from storage once, and
        // later calls reuse it even if the stored value changes.
        if (shownQueue == null) {
            synchronized (NotiCache.class) {
                if (shownQueue == null) {
                    shownQueue = new ConcurrentLinkedQueue<String>();
                    String show = Sp.get(context, Key.NotiShow());
                    if (!TextUtils.isEmpty(show)) {
                        final String split = Hd0037a65._se_v1("").intern();
                        String[] shows = show.split(split);
                        for (String item : shows) {
                            // Empty pieces produced by the split are skipped.
                            if (!TextUtils.isEmpty(item)) {
                                shownQueue.offer(item);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void addShown(Context context, String id) {
        try {
            loadShownQueue(context);
            // The queue is loaded before the empty check, so it exists even when id is empty.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            synchronized (lock) {
                // At capacity the oldest id is evicted: with 70 ids held, adding another removes
                // the first, keeping the size at 70. Duplicate ids are not filtered.
                if (shownQueue.size() >= 70) {
                    shownQueue.poll();
                }
                shownQueue.offer(id);
                // The whole queue is rebuilt into one string in insertion order on each call, each
                // id followed by a separator string.
                StringBuilder sb = new StringBuilder();
                for (String item : shownQueue) {
                    sb.append(item + Hd0037a65._se_v1("").intern());
                }
                Sp.set(context, Key.NotiShow().set(sb.toString()));
            }
        } catch (Throwable throwable) {
            Logger.e(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + id);
        }
    }

    /**
     * @return true: exists in current queue, false: not exists in current queue
     */
    public static boolean containsShown(Context context, String msgId) {
        // Loads the queue on first use; the lookup compares against the in-memory queue only,
        // using equals.
        loadShownQueue(context);

        return shownQueue.contains(msgId);
    }
}
