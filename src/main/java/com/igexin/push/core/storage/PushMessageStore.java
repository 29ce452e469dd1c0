/*
 * Keeps pending push messages and per-key counter rows in SQLite tables reached through the
 * dbHelper of CoreContext's shared instance, behind a single PushMessageStore instance. Message
 * inserts are capped at 1000 rows by trimming before each write, and two background tasks on the
 * ThreadPool delete stale rows. saveCounter updates a counter row and then recomputes
 * PendingMessageScheduler.nextRunTime from the table. As a DatabaseHook, refreshCache reads
 * matching rows into cachedMessages and sets loaded, and a later onOpen writes those rows into the
 * database it receives and empties the list. onOpen writes nothing unless refreshCache has run
 * first.
 */
package com.igexin.push.core.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.core.security.Codec;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushUtils;
import com.igexin.push.core.bean.PendingMessage;
import com.igexin.push.task.Task;
import com.igexin.push.scheduler.PendingMessageScheduler;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushMessageStore implements DatabaseHook {

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static PushMessageStore instance;
    /**
     * Filled by refreshCache or loadMessages with one PendingMessage per matching row; onOpen
     * inserts these into the opened database and then clears the list.
     */
    private ArrayList<PendingMessage> cachedMessages;
    /**
     * Set only by refreshCache; onOpen reinserts cached rows only once this is true.
     */
    private boolean loaded;
    /**
     * Prefix for the log line written when scheduleCleanup deletes a row.
     */
    String tag = XorStringCodec._se_v1("").intern();
    /**
     * The value -1 means the table has not been counted yet; after the first count, insertRow
     * tracks inserts and deletes itself instead of querying again.
     */
    public int rowCount;


    public PushMessageStore() {
        rowCount = -1;
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each building an instance.
     */
    public static PushMessageStore getInstance() {
        if (instance == null) {
            synchronized (PushMessageStore.class) {
                if (instance == null) {
                    instance = new PushMessageStore();
                }
            }
        }
        return instance;
    }

    /**
     * Sets one integer column to value on the row or rows whose key column equals key; nothing
     * happens if no row matches.
     */
    public static void updateIntField(int value, String key) {
        ContentValues vals = new ContentValues();
        vals.put(XorStringCodec._se_v1("").intern(), value);
        CoreContext.Holder.getInstance().dbHelper.update(XorStringCodec._se_v1("").intern(),
                vals, new String[]{XorStringCodec._se_v1("").intern()}, new String[]{key});

    }

    /**
     * Stores one row while keeping the table below the 1000-row cap. Example: with rowCount at
     * 1000, the first deleteWhere removes 100 rows and leaves 900. Because 100 is under 250, a
     * second delete clause is built around 250 - 100 = 150 and removes 150 more, giving 750. The
     * insert then brings the count to 751.
     */
    private void insertRow(ContentValues values) {
        try {
            // The count is loaded lazily, so the first insert pays for one full-table query.
            if (rowCount == -1) {
                rowCount = countRows();
            }
            String table = XorStringCodec._se_v1("").intern();
            if (rowCount < 1000) {
                long insertRow = CoreContext.Holder.getInstance().dbHelper.insert(table, values);
                // Only a result other than -1 counts as a stored row, so a failed insert leaves
                // the count unchanged.
                if (insertRow != -1) {
                    rowCount++;
                }
            } else {
                // Trim the table once it reaches 1000 rows before inserting
                int deletedRowCount = CoreContext.Holder.getInstance().dbHelper.deleteWhere(table,
                        XorStringCodec._se_v1("").intern());
                rowCount -= deletedRowCount;
                // If the first trim already freed 250 rows or more, the second pass is skipped.
                if (deletedRowCount < 250) {
                    deletedRowCount = CoreContext.Holder.getInstance().dbHelper.deleteWhere(table,
                            XorStringCodec._se_v1("").intern() + (250 - deletedRowCount) + XorStringCodec._se_v1("").intern());
                    rowCount -= deletedRowCount;
                }
                if (CoreContext.Holder.getInstance().dbHelper.insert(table, values) != -1) {
                    rowCount++;
                }
            }
        } catch (Throwable e) {
            // Errors are only logged, so rowCount keeps whatever adjustments were made before the
            // failure.
            PushLogger.logException(e);
        }
    }

    /**
     * Writes each message as one row into db. The list is cleared afterwards even if an insert
     * threw partway through, so rows after the failure are lost from the list.
     */
    private static void insertAll(SQLiteDatabase db, ArrayList<PendingMessage> list) {
        try {
            for (PendingMessage pendingMessage : list) {
                ContentValues values;
                byte[] data = pendingMessage.data;
                values = new ContentValues();
                values.put(XorStringCodec._se_v1("").intern(), pendingMessage.id);
                values.put(XorStringCodec._se_v1("").intern(), pendingMessage.action);
                values.put(XorStringCodec._se_v1("").intern(), pendingMessage.label);
                values.put(XorStringCodec._se_v1("").intern(), pendingMessage.content);
                // A null blob is left out of the values, so that column takes its table default
                // instead of an explicit null.
                if (data != null) {
                    values.put(XorStringCodec._se_v1("").intern(), data);
                }
                if (pendingMessage.extraData != null) {
                    values.put(XorStringCodec._se_v1("").intern(), pendingMessage.extraData);
                }
                values.put(XorStringCodec._se_v1("").intern(), pendingMessage.source);
                values.put(XorStringCodec._se_v1("").intern(), pendingMessage.offlineCount);
                values.put(XorStringCodec._se_v1("").intern(), pendingMessage.offlineExpiry);
                db.insert(XorStringCodec._se_v1("").intern(), null, values);
            }
        } catch (Throwable e) {
            PushLogger.logException(e);
        }
        list.clear();
    }

    /**
     * A timeSpan of 0 makes this a no-op. Otherwise the row for key gets its status column set to
     * value. When value equals PushUtils.activeStatus, the count is incremented and the expiry
     * column is set to now in seconds plus the row's factor. Example: count 2, factor 60 and now
     * 1000 s give count 3 and expiry 1060.
     */
    public static void saveCounter(String key, int value, int timeSpan) {
        final String factor = XorStringCodec._se_v1("").intern();
        final String tbl = XorStringCodec._se_v1("").intern();
        final String count = XorStringCodec._se_v1("").intern();

        if (timeSpan == 0) {
            return;
        }

        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put(XorStringCodec._se_v1("").intern(), value);
            final String expir = XorStringCodec._se_v1("").intern();

            if (value == PushUtils.activeStatus) {
                cursor = CoreContext.Holder.getInstance().dbHelper.query(XorStringCodec._se_v1("").intern(), new String[]{""}, new String[]{key}, new String[]{count, factor, ""}, null);
                // With no row for key, the method returns before the update and before the
                // scheduler is touched; the finally block still closes the cursor.
                if (cursor == null || cursor.getCount() == 0) return;
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(count);
                    int countInt = cursor.getInt(idx);
                    idx = cursor.getColumnIndex(factor);
                    long factorInt = cursor.getLong(idx);
                    values.put(count, ++countInt);
                    // The expiry is kept in epoch seconds, unlike the millisecond timestamps used
                    // by the cleanup tasks.
                    values.put(expir, System.currentTimeMillis() / 1000 + factorInt);
                }
            }
            // The update runs in both cases; when value is not the active status, only the status
            // column changes.
            CoreContext.Holder.getInstance().dbHelper.update(tbl, values, new String[]{XorStringCodec._se_v1("").intern()}, new String[]{key});

            PendingMessageScheduler scheduler = PendingMessageScheduler.getInstance();
            Cursor nextCursor = null;
            try {
                nextCursor = CoreContext.Holder.getInstance().dbHelper.querySelection(tbl, new String[0], XorStringCodec._se_v1("").intern());
                // The next run time is taken only when the query returns exactly one row; zero
                // rows or several rows push it to Long.MAX_VALUE.
                if (nextCursor != null && nextCursor.getCount() == 1 && nextCursor.moveToFirst()) {
                    int idx = nextCursor.getColumnIndex(expir);
                    scheduler.nextRunTime = nextCursor.getLong(idx);
                } else {
                    scheduler.nextRunTime = Long.MAX_VALUE;
                }

            } catch (Throwable e) {
                // A failure here is logged under the scheduler's tag but does not undo the update
                // already written.
                PushLogger.logException(e);
                PushLogger.debugTagged(scheduler.logTag, XorStringCodec._se_v1("").intern() + e.toString());
            } finally {
                if (nextCursor != null) nextCursor.close();
            }
        } catch (Throwable e) {
            PushLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


    }

    /**
     * Returns true when a query on key yields at least one row. A null cursor or any exception
     * gives false.
     */
    public static boolean exists(String key) {
        final String tbl = XorStringCodec._se_v1("").intern();
        final String col = XorStringCodec._se_v1("").intern();
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = CoreContext.Holder.getInstance().dbHelper.query(tbl,
                    new String[]{col},
                    new String[]{key},
                    null,
                    null
            );


            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            return result;
        } catch (Throwable e) {
            PushLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Counts rows by fetching the whole table. A null cursor or a failure also returns 0, so
     * callers cannot tell an empty table from an error.
     */
    public static int countRows() {
        Cursor cursor = null;

        try {
            cursor = CoreContext.Holder.getInstance().dbHelper.query(XorStringCodec._se_v1("").intern(),
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                int result = cursor.getCount();
                return result;
            }
        } catch (Throwable e) {
            PushLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;

    }

    /**
     * Returns true when the nested object has none of the five keys and false when any one is
     * present. A missing nested object, or one that is not a JSON object, throws; this is caught
     * and also yields true.
     */
    private static boolean isNotFiltered(JSONObject jsonObject) {

        try {
            JSONObject child = jsonObject.getJSONObject(XorStringCodec._se_v1("").intern());
            if (!child.has(XorStringCodec._se_v1("").intern()) &&
                    !child.has(XorStringCodec._se_v1("").intern()) &&
                    !child.has(XorStringCodec._se_v1("").intern()) &&
                    !child.has(XorStringCodec._se_v1("").intern()) &&
                    !child.has(XorStringCodec._se_v1("").intern())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            PushLogger.logException(e);
        }


        return true;
    }

    /**
     * Queues a task that decodes each selected row's blob into JSON with Codec.decode. It deletes
     * rows whose message has the marker key, fails isNotFiltered, and whose stored millisecond
     * timestamp is more than three days old.
     */
    public void scheduleCleanup() {
        ThreadPool.getInstance().addTask(new Task() {
            @Override
            public void execute() throws Exception {
                final String col = XorStringCodec._se_v1("").intern();
                Cursor cursor = null;
                try {
                    cursor = CoreContext.Holder.getInstance().dbHelper.query(XorStringCodec._se_v1("").intern(),
                            new String[]{XorStringCodec._se_v1("").intern()},
                            new String[]{XorStringCodec._se_v1("").intern()},
                            null,
                            null
                    );

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            byte[] blob = cursor.getBlob(cursor.getColumnIndex(XorStringCodec._se_v1("").intern()));
                            long timeStamp = cursor.getLong(cursor.getColumnIndex(XorStringCodec._se_v1("").intern()));

                            // Each row has its own try, so one blob that fails to decode or parse
                            // does not stop the scan of the rest.
                            try {
                                JSONObject msg = new JSONObject(new String(Codec.decode(blob)));
                                String key = msg.getString(col);
                                String markerKey = XorStringCodec._se_v1("").intern();
                                if (msg.has(markerKey) && !isNotFiltered(msg)) {
                                    // Older than three days
                                    if (System.currentTimeMillis() - timeStamp > (3 * 24 * 3600 * 1000)) {
                                        PushLogger.filelogFormatted(tag + XorStringCodec._se_v1("").intern() + key, new Object[0]);

                                        // Deletion matches on the key column, so every row sharing
                                        // that key is removed, not only the current one.
                                        CoreContext.Holder.getInstance().dbHelper.delete(XorStringCodec._se_v1("").intern(), new String[]{col}, new String[]{key});
                                    }
                                }
                            } catch (Throwable e) {
                                PushLogger.logException(e);
                            }

                        }
                    }
                } catch (Throwable e) {
                    PushLogger.logException(e);
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }, false, true);
    }

    /**
     * Queues a task that deletes rows using a clause built by appending the cutoff to a fixed
     * prefix; 7 * 24 * 3600 * 1000 = 604,800,000 ms before now.
     */
    public void scheduleExpiry() {
        ThreadPool.getInstance().addTask(new Task() {
            @Override
            public void execute() throws Exception {
                // Seven days ago
                long timeStamp = System.currentTimeMillis() - 7 * 24 * 3600 * 1000;
                CoreContext.Holder.getInstance().dbHelper.deleteWhere(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + timeStamp);
            }
        }, false, true);
    }

    private static void doNothing() {

    }

    /**
     * Reads rows exactly as refreshCache does but leaves loaded unchanged, so on its own it does
     * not make onOpen reinsert anything.
     */
    private void loadMessages(SQLiteDatabase db) {
        Cursor cursor = null;
        try {

            cursor = db.query(XorStringCodec._se_v1("").intern(),
                    null,
                    XorStringCodec._se_v1("").intern(),
                    new String[]{XorStringCodec._se_v1("").intern()},
                    null,
                    null,
                    null,
                    null);

            if (cursor != null) {
                ArrayList<PendingMessage> list = new ArrayList<PendingMessage>();
                while (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    int id = cursor.getInt(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    String ac = cursor.getString(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    String s1 = cursor.getString(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    String s2 = cursor.getString(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    byte[] pt = cursor.getBlob(idx);
                    // This column is required: a missing column throws and is caught below,
                    // leaving cachedMessages as it was.
                    idx = cursor.getColumnIndexOrThrow(XorStringCodec._se_v1("").intern());
                    byte[] ct = cursor.getBlob(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    String sr = cursor.getString(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    int offlineCount = cursor.getInt(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    long offlineExp = cursor.getLong(idx);
                    PendingMessage pm = new PendingMessage(id, ac, s1, s2, ct, pt, sr, offlineCount, offlineExp);
                    list.add(pm);
                }
                // The cache is replaced only after every row has been read, so a failure midway
                // keeps the previous list.
                this.cachedMessages = list;


            }

        } catch (Throwable e) {
            PushLogger.logException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Runs the reinsertion only when refreshCache has run and the cache holds at least one
     * message.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        if (loaded && this.cachedMessages != null && cachedMessages.size() > 0) {
            ArrayList<PendingMessage> messages = this.cachedMessages;

            try {
                for (PendingMessage pendingMessage : messages) {
                    ContentValues values;
                    byte[] data = pendingMessage.data;
                    values = new ContentValues();
                    values.put(XorStringCodec._se_v1("").intern(), pendingMessage.id);
                    values.put(XorStringCodec._se_v1("").intern(), pendingMessage.action);
                    values.put(XorStringCodec._se_v1("").intern(), pendingMessage.label);
                    values.put(XorStringCodec._se_v1("").intern(), pendingMessage.content);
                    if (data != null) {
                        values.put(XorStringCodec._se_v1("").intern(), data);
                    }
                    if (pendingMessage.extraData != null) {
                        values.put(XorStringCodec._se_v1("").intern(), pendingMessage.extraData);
                    }
                    values.put(XorStringCodec._se_v1("").intern(), pendingMessage.source);
                    values.put(XorStringCodec._se_v1("").intern(), pendingMessage.offlineCount);
                    values.put(XorStringCodec._se_v1("").intern(), pendingMessage.offlineExpiry);
                    db.insert(XorStringCodec._se_v1("").intern(), null, values);
                }
            } catch (Throwable e) {
                PushLogger.logException(e);
            }

            // Emptying the shared list stops a later open from inserting the same rows again.
            messages.clear();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onClose(SQLiteDatabase db) {

    }

    /**
     * Sets loaded before querying, so even if the query fails, a later onOpen still acts on
     * whatever cache was already held.
     */
    public void refreshCache(SQLiteDatabase db) {
        this.loaded = true;
        Cursor cursor = null;
        try {

            cursor = db.query(XorStringCodec._se_v1("").intern(),
                    null,
                    XorStringCodec._se_v1("").intern(),
                    new String[]{XorStringCodec._se_v1("").intern()},
                    null,
                    null,
                    null,
                    null);

            if (cursor != null) {
                ArrayList<PendingMessage> list = new ArrayList<PendingMessage>();
                while (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    int id = cursor.getInt(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    String ac = cursor.getString(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    String s1 = cursor.getString(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    String s2 = cursor.getString(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    byte[] pt = cursor.getBlob(idx);
                    idx = cursor.getColumnIndexOrThrow(XorStringCodec._se_v1("").intern());
                    byte[] ct = cursor.getBlob(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    String sr = cursor.getString(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    int offlineCount = cursor.getInt(idx);
                    idx = cursor.getColumnIndex(XorStringCodec._se_v1("").intern());
                    long offlineExp = cursor.getLong(idx);
                    PendingMessage pm = new PendingMessage(id, ac, s1, s2, ct, pt, sr, offlineCount, offlineExp);
                    list.add(pm);
                }
                this.cachedMessages = list;


            }

        } catch (Throwable e) {
            PushLogger.logException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
