/*
 * Keeps an in-memory list of push messages mirrored into a SQLite table. Every change updates the
 * list at once and queues the matching database write as a Task on the shared ThreadPool, so the
 * disk lags the list. loadFromDatabase fills the list at startup and deletes stale rows instead of
 * loading them. addMessage decides admission using per-type caps computed from the current list. A
 * single instance is shared through getInstance.
 */
package com.igexin.push.core.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.core.security.Codec;
import com.igexin.push.config.PushConfig;
import com.igexin.push.core.bean.PushMessage;
import com.igexin.push.task.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageStore implements DatabaseHook {
    /**
     * Overall size cap checked in addMessage; messages of type 2 and 7 are admitted even when the
     * list is at or above it.
     */
    private static final int MAX_MESSAGES = 318;
    /**
     * Upper bound on messages of type 3, counted with countByType at insertion time.
     */
    private static final int MAX_TYPE3_COUNT = 300;
    private static final String DB_KEY = "";

    private static volatile MessageStore instance;
    /**
     * CopyOnWriteArrayList lets findById and countByType iterate while other threads add or
     * remove, without ConcurrentModificationException; each iteration sees a snapshot.
     */
    public final List<PushMessage> messages = new CopyOnWriteArrayList<>();

    private MessageStore() {
    }

    /**
     * Linear scan of the whole list, so each addMessage for a capped type costs O(n).
     */
    private int countByType(byte type) {
        int count = 0;
        for (PushMessage msg : messages) {
            if (msg.type == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds one row from id, Codec-encoded content, type, time and retry count; msg.content must
     * be non-null because getBytes is called on it.
     */
    public static ContentValues toContentValues(PushMessage msg) {
        if (msg == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(XorStringCodec._se_v1("").intern(), msg.id);
        // Bytes use the platform default charset; loadFromDatabase reverses this with Codec.decode
        // and new String.
        byte[] encoded = Codec.encode(msg.content.getBytes());
        values.put(XorStringCodec._se_v1("").intern(), encoded);
        values.put(XorStringCodec._se_v1("").intern(), msg.type);
        values.put(XorStringCodec._se_v1("").intern(), msg.time);
        values.put(XorStringCodec._se_v1("").intern(), msg.count);
        return values;
    }

    /**
     * Double-checked locking; the volatile field keeps a half-constructed instance from being seen
     * by another thread.
     */
    public static MessageStore getInstance() {
        if (instance == null) {
            synchronized (MessageStore.class) {
                if (instance == null) {
                    instance = new MessageStore();
                }
            }
        }
        return instance;
    }

    /**
     * Bumps time and count on the list entry first, then queues a row update keyed by id; when the
     * id is not in the list nothing is written and false is returned. Example: count 2 becomes 3,
     * and the queued values carry 3.
     */
    public boolean updateRecord(long id, long time) {
        PushMessage msg = findById(id);
        if (msg != null) {
            msg.time = time;
            msg.count++;
            ContentValues values = toContentValues(msg);
            // The task runs later on the pool with the database handle held by Task, so the update
            // lands after this method has returned.
            ThreadPool.getInstance().addTask(new Task(values) {
                @Override
                public final void execute() throws Exception {
                    SQLiteDatabase db = this.db;
                    ContentValues v = this.values;
                    String[] whereArg = {String.valueOf(id)};
                    db.update(XorStringCodec._se_v1("").intern(), v,
                            XorStringCodec._se_v1("").intern(), whereArg);
                }
            }, true, true);
            return true;
        }
        return false;
    }

    private List<PushMessage> getMessages() {
        return messages;
    }

    /**
     * List order is insertion order because addMessage appends, so this removes the oldest message
     * of the type.
     */
    private void removeFirstOfType(byte type) {
        try {
            PushMessage target = null;
            for (PushMessage msg : messages) {
                if (msg.type == type) {
                    target = msg;
                    break;
                }
            }
            if (target != null) {
                deleteById(target.id, true);
            }
        } catch (Throwable t) {
            PushLogger.logException(t);
        }
    }

    /**
     * Returns the first message with the id, or null when none matches.
     */
    public final PushMessage findById(long id) {
        for (PushMessage msg : messages) {
            if (msg.id == id) {
                return msg;
            }
        }
        return null;
    }

    /**
     * The list entry is removed only if present, but the row delete is queued either way, which
     * loadFromDatabase relies on for rows it never added to the list.
     */
    public final void deleteById(long id, boolean forceRemove) {
        PushMessage msg = findById(id);
        if (msg != null) {
            messages.remove(msg);
        }
        // values is null when the id was not in the list; the delete below uses only the id.
        ContentValues values = toContentValues(msg);
        ThreadPool.getInstance().addTask(new Task(values) {
            @Override
            public final void execute() throws Exception {
                SQLiteDatabase db = this.db;
                String[] whereArg = {String.valueOf(id)};
                db.delete(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern(), whereArg);
            }
        }, forceRemove, !forceRemove);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    }

    /**
     * Column order matters: indices 0 to 4 below read id, content, type, time and count. Any
     * exception is logged and ends the load, and the cursor is closed in every case.
     */
    @Override
    public final void loadFromDatabase(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String[] columns = {
                XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern()
            };
            cursor = db.query(XorStringCodec._se_v1("").intern(), columns, null, null, null, null, null);
            // Read once so every row is judged against the same instant.
            long now = System.currentTimeMillis();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    byte byteType = (byte) cursor.getInt(2);
                    long time = cursor.getLong(3);
                    int count = cursor.getInt(4);
                    // records older than 3 days or retried too often are deleted
                    if ((time != 0 && now - time > 259200000L) || count >= PushConfig.maxRetryCount - 1) {
                        deleteById(id, true);
                    } else {
                        byte[] raw = cursor.getBlob(1);
                        // The blob is decoded only for rows that are kept.
                        String content = new String(Codec.decode(raw));
                        PushMessage msg = new PushMessage(id, content, byteType, time);
                        msg.count = count;
                        messages.add(msg);
                    }
                }
            }
        } catch (Exception e) {
            PushLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The overall cap is checked first, then the per-type rule; a rejected message is dropped
     * silently with no database write.
     */
    public final void addMessage(PushMessage msg) {
        if (messages.size() >= MAX_MESSAGES && msg.type != 2 && msg.type != 7) {
            return;
        }

        byte type = msg.type;
        if (type == 3) {
            if (countByType((byte) 3) >= MAX_TYPE3_COUNT) {
                return;
            }
        } else if (type == 7 || type == 2) {
            // only one message of these types is kept
            removeFirstOfType(msg.type);
        } else if (type == 6) {
            // Type 6 is capped at 10, types 8 and 5 at 3 each; every other type is limited only by
            // the overall cap.
            if (countByType((byte) 6) >= 10) {
                return;
            }
        } else if (type == 8) {
            if (countByType((byte) 8) >= 3) {
                return;
            }
        } else if (type == 5 && countByType((byte) 5) >= 3) {
            return;
        }

        // replace instead of insert, so a row clashing on a unique key, if the table defines one,
        // is overwritten rather than rejected.
        messages.add(msg);
        ContentValues values = toContentValues(msg);
        ThreadPool.getInstance().addTask(new Task(values) {
            @Override
            public final void execute() throws Exception {
                SQLiteDatabase db = this.db;
                ContentValues v = this.values;
                db.replace(XorStringCodec._se_v1("").intern(), null, v);
            }
        }, false, true);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db) {
    }
}
