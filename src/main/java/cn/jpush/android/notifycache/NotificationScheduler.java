/*
 * Keeps scheduled local notifications in a database and hands each due notification's message to a
 * service action. addNotification saves or replaces a record and, when the broadcast time is under
 * five minutes away, posts a check on the main-thread handler. That check reads the record again
 * when it runs, then either changes its counters or dispatches it. reload runs restorePending and
 * then rescheduleUpcoming on a background executor, re-arming checks for records already in the
 * database. Public mutators lock the singleton, but the posted checks run on the main looper
 * without that lock.
 */
package cn.jpush.android.notifycache;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.SafeRunnable;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

public class NotificationScheduler {

    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static NotificationScheduler instance;
    private static final Object lock = new Object();

    private Handler handler = null;
    private Context context = null;
    private String packageName = "";
    /**
     * Only getInstance calls this, so the first caller's context is the one stored and later
     * contexts are ignored.
     */
    private NotificationScheduler(Context context) {
        Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.packageName = context.getPackageName();
    }

    public static NotificationScheduler getInstance(Context context) {
        Logger.v(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        // Checked again inside the lock because two threads can both see null here, and only the
        // first should construct.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NotificationScheduler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Posts a check for one record id, which is looked up again when the check runs, not now.
     * Callers may pass a negative delay for an overdue notification; it is then posted at once.
     */
    private void scheduleCheck(final long uniqueId, long delayMs, final int source) {
        final String delayPrefix = XorStringCodec.xorTransform("").intern();
        synchronized (this) {
            Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            if (this.handler != null) {
                // Runs on the main looper after the lock is released, so the record may have been
                // changed or deleted in the meantime; a missing record just returns.
                Runnable checkTask = new Runnable() {
                    @Override
                    public void run() {
                        String tag = XorStringCodec.xorTransform("").intern();
                        try {
                            CacheDatabase database = CacheDatabase.getInstance(NotificationScheduler.this.context);
                            StatRecord record = database.findEntry(uniqueId, 0);
                            if (record == null) {
                                return;
                            }
                            // A count of exactly 1 wins over the type test: the record is
                            // rewritten with type 0 and count 1, and nothing is dispatched.
                            if (record.getCount() == 1) {
                                Logger.d(tag, XorStringCodec.xorTransform("").intern());
                                database.updateRecord(record.getTimestamp(), 0, 1, 0, record.getMessage(), record.getStartTime(), record.getEndTime());
                            } else {
                                int type = record.getType();
                                String notDueMessage = XorStringCodec.xorTransform("").intern();
                                // A type above 1 is only decremented, for example 3 becomes 2, so
                                // that check dispatches nothing.
                                if (type > 1) {
                                    Logger.d(tag, notDueMessage);
                                    database.updateRecord(record.getTimestamp(), record.getType() - 1, 0, 0, record.getMessage(), record.getStartTime(), record.getEndTime());
                                } else {
                                    if (record.getType() == 1) {
                                        Logger.d(tag, XorStringCodec.xorTransform("").intern());
                                        long now = System.currentTimeMillis();
                                        // A start time still in the future leaves the record
                                        // untouched, and no new check is posted here.
                                        if (record.getStartTime() > now) {
                                            Logger.d(tag, notDueMessage);
                                            return;
                                        }
                                        // Dispatch comes before the update, so if the update
                                        // throws, the record keeps type 1 and can be dispatched
                                        // again.
                                        NotificationScheduler.this.notifyServiceAction(NotificationScheduler.this.context, record.getMessage());
                                        database.updateRecord(record.getTimestamp(), 0, 0, 0, record.getMessage(), record.getStartTime(), record.getEndTime());
                                    } else
                                        Logger.d(tag, XorStringCodec.xorTransform("").intern());
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(tag, XorStringCodec.xorTransform("").intern() + e.getMessage());
                        }
                    }
                };
                // Zero or negative delays, as from overdue broadcast times, use post instead of
                // postDelayed.
                if (delayMs <= 0L) {
                    Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                    this.handler.post(checkTask);
                } else {
                    Logger.d(XorStringCodec.xorTransform("").intern(), delayPrefix + delayMs);
                    this.handler.postDelayed(checkTask, delayMs);
                }
            }
        }
    }

    /**
     * Dispatches every record the type-1 query returns for the current time, then zeroes its
     * fields so a later pass skips it.
     */
    private synchronized void restorePending(Context context) {
        Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        CacheDatabase database = CacheDatabase.getInstance(context);
        if (database.acquireDatabase(false)) {
            Cursor rs = null;
            try {
                rs = database.queryByKey(1, System.currentTimeMillis());
                if (rs.moveToFirst()) {
                    do {
                        StatRecord record = CacheDatabase.readEntry(rs);
                        if (record != null) {
                            this.notifyServiceAction(context, record.getMessage());
                            // Unlike the scheduled check, this path does not compare the start
                            // time itself; it relies on the query's filtering.
                            database.updateRecord(record.getTimestamp(), 0, 0, 0, record.getMessage(), record.getStartTime(), record.getEndTime());
                        }
                    } while (rs.moveToNext());
                }

            } catch (Exception e) {
                Logger.ww(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + e.getMessage());
            } finally {
                // The finally block always closes the cursor and releases the database, even if
                // reading or dispatching throws midway.
                if (rs != null)
                    rs.close();

                database.releaseDatabase(false);
            }
        } else
            Logger.e("", XorStringCodec.xorTransform("").intern());
    }

    /**
     * Holds the singleton lock for the whole upsert and scheduling step, so a concurrent
     * removeNotification cannot come between them.
     */
    public void addNotification(Context context, JPushLocalNotification notif) {
        final String errorPrefix = XorStringCodec.xorTransform("").intern();
        synchronized (this) {
            Logger.dd(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            long timestampMs = System.currentTimeMillis();
            // For example, a broadcast time 120000 ms ahead gives 120000, so a delayed check is
            // posted; one 600000 ms ahead is not scheduled here.
            long deltaMs = notif.getBroadcastTime() - timestampMs;
            if (PrefsCache.checkStatus(context)) {
                Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            }
            long uniqueId = notif.getNotificationId();
            try {
                CacheDatabase database = CacheDatabase.getInstance(context);
                // The id is reused as the record key, so adding an existing id replaces its
                // message and times instead of creating a second row.
                if (database.findEntry(uniqueId, 0) != null)
                    database.updateRecord(uniqueId, 1, 0, 0, notif.toJSON(), notif.getBroadcastTime(), timestampMs);
                else
                    database.insertRecord(uniqueId, 1, 0, 0, notif.toJSON(), notif.getBroadcastTime(), timestampMs);

            } catch (Exception e) {
                Logger.e(XorStringCodec.xorTransform("").intern(), errorPrefix + e.getMessage());
            }

            // Notifications due within five minutes are scheduled on the handler right away
            if (deltaMs < 5 * 60000L) {
                // Runs even if the database write failed; the check then finds no record and
                // returns.
                this.scheduleCheck(notif.getNotificationId(), deltaMs, 0);
            }
        }
    }

    /**
     * Wraps the stored message string in a Bundle and passes it to a service action through
     * JCoreHelper.
     */
    public void notifyServiceAction(Context context, String message) {
        String msg = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.d(tag, msg);

        Bundle bundle = new Bundle();
        bundle.putString(XorStringCodec.xorTransform("").intern(), message);
        JCoreHelper.runActionWithService(context, XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), bundle);

        Logger.d(tag, XorStringCodec.xorTransform("").intern());
    }

    /**
     * Returns true only when a record was found and deleted; an absent id or any exception returns
     * false.
     */
    public boolean removeNotification(Context context, long uniqueId) {
        String msg = XorStringCodec.xorTransform("").intern();
        String msg2 = XorStringCodec.xorTransform("").intern();
        synchronized (this) {
            Logger.dd(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            // The cast keeps only the low 32 bits, so 4294967297L becomes 1, matching the int id
            // used to clear the shown notification.
            long realId = (int) uniqueId;
            try {
                CacheDatabase database = CacheDatabase.getInstance(context);
                StatRecord record = database.findEntry(realId, 0);
                if (record == null)
                    return false;

                Logger.d(XorStringCodec.xorTransform("").intern(), msg + record.getType());
                database.deleteById(realId);
                // Uses the context stored in the singleton, not the caller's, to clear the
                // displayed notification.
                JPushInterface.clearNotificationById(this.context, (int) realId);
                return true;
            } catch (Exception e) {
                Logger.e(XorStringCodec.xorTransform("").intern(), msg2 + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Clears only displayed notifications for the stored ids; no database rows are deleted here.
     */
    public synchronized void clearAllNotifications(Context context) {
        Logger.dd(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        CacheDatabase database = CacheDatabase.getInstance(context);
        int[] ids = database.getIds();
        if (ids != null && ids.length > 0) {
            Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            for (int id : ids) {
                JPushInterface.clearNotificationById(this.context, id);
            }
        }
    }

    /**
     * Re-arms checks for records the range query returns for the next five minutes, which matters
     * after a restart because posted handler tasks are lost.
     */
    public synchronized void rescheduleUpcoming(Context context) {
        Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        CacheDatabase database = CacheDatabase.getInstance(context);
        if (database.acquireDatabase(false)) {
            Cursor rs = null;
            try {
                long timestampMs = System.currentTimeMillis();
                rs = database.queryRange(timestampMs, 5 * 60000L);
                if (rs.moveToFirst()) {
                    do {
                        StatRecord setupData = CacheDatabase.readEntry(rs);
                        if (setupData != null) {
                            // The delay is start time minus now, for example 90000 ms for a record
                            // due in 90 s; an already passed start gives a negative value and is
                            // posted at once.
                            scheduleCheck(setupData.getTimestamp(), setupData.getStartTime() - timestampMs, 0);
                        }
                    } while (rs.moveToNext());
                }

            } catch (Exception e) {
                Logger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + e);
            } finally {
                if (rs != null)
                    rs.close();

                database.releaseDatabase(false);
            }
        } else
            Logger.e("", XorStringCodec.xorTransform("").intern());
    }

    /**
     * Returns at once; the database work runs later on an executor thread, wrapped in a
     * SafeRunnable.
     */
    public void reload(final Context context) {
        String reason = XorStringCodec.xorTransform("").intern();
        String T = XorStringCodec.xorTransform("").intern();
        Logger.d(T, reason);
        JCoreHelper.futureExecutor(context, T, new SafeRunnable(XorStringCodec.xorTransform("").intern()) {
            @Override
            public void execute() {
                // Runs first, so records it dispatches are already rewritten before
                // rescheduleUpcoming runs its query.
                restorePending(context);
                rescheduleUpcoming(context);
            }
        });
    }
}
