/*
 * Replays stored messages whose time has come. It reads due rows from the database, rebuilds each
 * one's task bean if needed, and runs its action when the task's conditions hold. isExpired
 * compares the current time in seconds with nextRunTime, which loadNextRunTime fills from a
 * single-row query. run skips everything during quiet hours. Otherwise it does the work on the
 * thread pool, taking messages in the queue's priority order. Per-task state lives in
 * PushGlobals.taskBeans and ActionFeedbackHelper, which ConditionTaskScheduler also uses.
 */
package com.igexin.push.scheduler;

import android.database.Cursor;

import com.igexin.core.security.Codec;
import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.bean.PendingMessage;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.f.schedule.ScheduledTask;
import com.igexin.push.task.Task;
import com.igexin.push.util.PushEnvironment;

import java.util.PriorityQueue;

import org.json.JSONObject;

public class PendingMessageScheduler implements ScheduledTask {
    private static volatile PendingMessageScheduler INSTANCE;
    public String logTag = apkmanager.stringen.v1.XorStringCodec._se_v1("").intern();
    /**
     * Holds seconds, matching the /1000 in isExpired; volatile so a value written by
     * loadNextRunTime is visible to other threads calling isExpired.
     */
    public volatile long nextRunTime = 0;

    public static PendingMessageScheduler getInstance() {
        if (INSTANCE == null) {
            synchronized (PendingMessageScheduler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PendingMessageScheduler();
                }
            }
        }
        return INSTANCE;
    }

    private void loadNextRunTime() {
        Cursor cursor = null;
        try {
            cursor = CoreContext.Holder.getInstance().dbHelper.querySelection(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern(), new String[0], apkmanager.stringen.v1.XorStringCodec._se_v1("").intern());
            // Anything other than exactly one readable row sets Long.MAX_VALUE, so isExpired stays
            // false until a later load finds a row.
            if (cursor == null || cursor.getCount() != 1 || !cursor.moveToFirst()) {
                this.nextRunTime = Long.MAX_VALUE;
            } else {
                this.nextRunTime = cursor.getLong(cursor.getColumnIndex(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern()));
            }
            // A null cursor returns here; a non-null one is closed after the try.
            if (cursor == null) {
                return;
            }
        } catch (Throwable th) {
            try {
                PushLogger.logException(th);
                PushLogger.debugTagged(this.logTag, apkmanager.stringen.v1.XorStringCodec._se_v1("").intern() + th.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return;
        }
        cursor.close();
    }

    private PriorityQueue<PendingMessage> loadPendingMessages() {
        // Messages come out in PendingMessage's natural ordering, not in row order.
        PriorityQueue<PendingMessage> priorityQueue = new PriorityQueue<>();
        Cursor cursor = null;
        try {
            // The selection ends with the current time in whole seconds, e.g. 90500 ms gives 90.
            cursor = CoreContext.Holder.getInstance().dbHelper.querySelection(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern(), new String[0], apkmanager.stringen.v1.XorStringCodec._se_v1("").intern() + String.valueOf(System.currentTimeMillis() / 1000));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row yields a raw blob, a long, and a second blob decoded with
                    // Codec.decode into the text that run later parses as JSON.
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern()));
                    long j = cursor.getLong(cursor.getColumnIndex(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern()));
                    priorityQueue.offer(new PendingMessage(blob, new String(Codec.decode(cursor.getBlob(cursor.getColumnIndex(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern())))), j));
                }
            }
            if (cursor == null) {
                return priorityQueue;
            }
        } catch (Throwable th) {
            try {
                PushLogger.logException(th);
                PushLogger.debugTagged(this.logTag, apkmanager.stringen.v1.XorStringCodec._se_v1("").intern() + th.toString());
            } catch (Throwable th2) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th2;
            }
            if (cursor == null) {
                return priorityQueue;
            }
        }
        cursor.close();
        return priorityQueue;
    }

    @Override
    public final void setLastRunTime(long j) {
    }

    @Override
    public final void run() {
        // During quiet hours only a log line is written and no rows are read.
        if (PushEnvironment.isInQuietHours(System.currentTimeMillis())) {
            PushLogger.debugTagged(this.logTag, apkmanager.stringen.v1.XorStringCodec._se_v1("").intern());
        } else {
            // Reading and replay happen on the pool, so run returns before any message is handled.
            ThreadPool.getInstance().execute(new Task() {
                @Override
                public final void execute() {
                    PriorityQueue<PendingMessage> loadPendingMessages = PendingMessageScheduler.this.loadPendingMessages();
                    PushLogger.filelogFormatted(PendingMessageScheduler.this.logTag + apkmanager.stringen.v1.XorStringCodec._se_v1("").intern() + loadPendingMessages.size(), new Object[0]);
                    // The loop drains the queue and ends when poll returns null.
                    while (true) {
                        PendingMessage poll = loadPendingMessages.poll();
                        if (poll != null) {
                            try {
                                JSONObject json = new JSONObject(poll.content);
                                // Two string fields are read from the JSON. The first is passed
                                // where a task id is expected, and both together form the key into
                                // PushGlobals.taskBeans. A missing field throws, and only this
                                // message is skipped.
                                String string = json.getString(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern());
                                String string2 = json.getString(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern());
                                ActionFeedbackHelper.resetState();
                                String buildKey = ActionFeedbackHelper.buildKey(string, string2);
                                PushTaskBean pushTaskBean = PushGlobals.taskBeans.get(buildKey);
                                // With no cached bean, the message is stored again from its raw
                                // data and the map is read again. If no bean appears or
                                // prepareState does not report success, the message is skipped.
                                if (pushTaskBean == null) {
                                    ActionFeedbackHelper.storeMessage(json, poll.data, false);
                                    pushTaskBean = PushGlobals.taskBeans.get(buildKey);
                                    if (pushTaskBean == null || ActionFeedbackHelper.prepareState(string, string2) != PushMessageInterface.ActionPrepareState.success) {
                                        continue;
                                    }
                                }
                                // The action runs only when the conditions hold and the bean has
                                // an action id for the requested type; otherwise the message is
                                // dropped without an error.
                                if (!ActionFeedbackHelper.checkConditions(pushTaskBean.getConditionMap(), string, pushTaskBean)) {
                                } else {
                                    String actionIdByType = pushTaskBean.getActionIdByType(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern());
                                    if (actionIdByType == null) {
                                    } else {
                                        ActionFeedbackHelper.runAction(string, string2, actionIdByType);
                                    }
                                }
                            } catch (Throwable th) {
                                PushLogger.logException(th);
                            }
                        } else {
                            return;
                        }
                    }
                }
            }, true);
        }
    }

    @Override
    public final boolean isExpired() {
        // Compares seconds to seconds: with nextRunTime 100 and now at 100500 ms, 100 >= 100, so
        // it is due. At the initial 0 it is always due, and at Long.MAX_VALUE it never is.
        boolean z = System.currentTimeMillis() / 1000 >= this.nextRunTime;
        PushLogger.filelogFormatted(this.logTag + apkmanager.stringen.v1.XorStringCodec._se_v1("").intern() + z + apkmanager.stringen.v1.XorStringCodec._se_v1("").intern() + this.nextRunTime, new Object[0]);
        return z;
    }
}
