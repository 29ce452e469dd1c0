/*
 * Stores status records in a single SQLite table through one process-wide helper, built on
 * DatabaseHelper's acquire and release calls. Writes (insert, update, delete and the statement in
 * getIds) hold the write side, and the reads in findEntry and getIds hold the read side; each
 * successful acquire is released in a finally block. Rows come back as StatRecord through
 * readEntry, which reads columns by position in the order of COLUMNS. The message text passes
 * through FileUtils.xorString both on the way in and on the way out.
 */
package cn.jpush.android.notifycache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.receiver.FileUtils;

public class CacheDatabase extends DatabaseHelper {


    /**
     * Eight column names. readEntry reads positions 1 to 7 by index, so reordering this array
     * changes which StatRecord field receives each value.
     */
    private static final String[] COLUMNS = new String[]{XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()};
    private static volatile CacheDatabase instance;
    private static final Object LOCK = new Object();

    private CacheDatabase(Context context) {
        super(context, XorStringCodec._se_v1("").intern(), null, 1);
    }

    /**
     * Uses double-checked locking over a volatile field, giving one instance per process. It is
     * built from the first caller's application context, so it does not keep an activity alive.
     */
    public static CacheDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CacheDatabase(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Expects the cursor to be already moved to a row, as findEntry does with moveToFirst. A null
     * or empty cursor, or a column read that throws, gives null; column 0 is never read.
     */
    public static StatRecord readEntry(Cursor c) {
        String LOG_TAG = XorStringCodec._se_v1("").intern();
        StatRecord entry = null;
        if (c != null && c.getCount() != 0) {
            try {
                entry = new StatRecord();
                entry.setTimestamp(c.getLong(1));
                entry.setType(c.getInt(2));
                entry.setCount(c.getInt(3));
                entry.setStatus(c.getInt(4));
                entry.setMessage(FileUtils.xorString(c.getString(5)));
                entry.setStartTime(c.getLong(6));
                entry.setEndTime(c.getLong(7));
                Logger.i(LOG_TAG, entry.toString());
            } catch (Exception ex) {
                Logger.w(LOG_TAG, XorStringCodec._se_v1("").intern() + ex.getMessage());
                entry = null;
            }

            return entry;
        } else {
            Logger.d(LOG_TAG, "");
            return null;
        }
    }

    /**
     * Returns the number of rows deleted, or 0 when the write side cannot be acquired or the
     * delete throws. The id is appended as text to the where prefix.
     */
    public int deleteById(long _id) {
        String wherePrefix = XorStringCodec._se_v1("").intern();
        int result = 0;
        if (this.acquireDatabase(true)) {
            try {
                String whereClause = wherePrefix + _id;
                result = this.getWritableDatabase().delete(XorStringCodec._se_v1("").intern(), whereClause, null);
            } catch (Exception ex) {
                result = 0;
            } finally {
                this.releaseDatabase(true);
            }
        }

        return result;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which gives -1 when an insert fails
     * without throwing. Returns 0 when the write side is not acquired or an exception is
     * swallowed.
     */
    public long insertRecord(long _id, int type, int count, int status, String message, long startTime, long endTime) {
        long id = 0L;
        if (this.acquireDatabase(true)) {
            try {
                ContentValues values = new ContentValues();
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(_id));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(type));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(count));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(status));
                values.put(XorStringCodec._se_v1("").intern(), FileUtils.xorString(message));
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(startTime));
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(endTime));
                id = this.getWritableDatabase().insert(XorStringCodec._se_v1("").intern(), null, values);
            } catch (Exception ex) {
            } finally {
                this.releaseDatabase(true);
            }
        }

        return id;
    }

    /**
     * Returns an open cursor that the caller must close, or null if the query throws. No acquire
     * or release is done here.
     */
    public Cursor queryByKey(int type, long _id) {
        String selection = XorStringCodec._se_v1("").intern() + type + XorStringCodec._se_v1("").intern() + _id;

        try {
            return this.getReadableDatabase().query(true, XorStringCodec._se_v1("").intern(), COLUMNS, selection, null, null, null, null, null);
        } catch (Exception ex) {
            String msg = XorStringCodec._se_v1("").intern() + ex.getMessage();
            String LOG_TAG = XorStringCodec._se_v1("").intern();
            Logger.w(LOG_TAG, msg);
            return null;
        }
    }

    /**
     * Same ownership as queryByKey: the caller closes the returned cursor, and a failed query
     * gives null.
     */
    public Cursor queryRange(long _id, long count) {
        String LOG_TAG = "";
        String selection = XorStringCodec._se_v1("").intern() + (count + _id) + "" + _id;

        try {
            return this.getReadableDatabase().query(true, XorStringCodec._se_v1("").intern(), COLUMNS, selection, null, null, null, null, null);
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "" + ex.getMessage());
            return null;
        }
    }

    /**
     * Throws when the read side cannot be acquired, so callers can tell that case apart from "no
     * row", which returns null. The cursor is closed and the read side released even when the
     * query throws.
     */
    public StatRecord findEntry(long _id, int type) throws Exception {
        String LOG_TAG = XorStringCodec._se_v1("").intern();
        String whereClause = XorStringCodec._se_v1("").intern();
        if (!this.acquireDatabase(false)) {
            throw new Exception(XorStringCodec._se_v1("").intern());
        } else {
            Cursor cursor = null;

            StatRecord entry;
            try {
                whereClause = whereClause + _id + LOG_TAG + type;
                cursor = this.getReadableDatabase().query(true, XorStringCodec._se_v1("").intern(), COLUMNS, whereClause, null, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }

                entry = readEntry(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.releaseDatabase(false);
            }

            return entry;
        }
    }

    // Reads the stored ids, then runs a statement on the writable database.
    public int[] getIds() {
        int[] result = null;
        String selection = XorStringCodec._se_v1("").intern();
        // The array is sized from getCount and filled in cursor order. It stays null when
        // acquiring fails, no row matches, or the query throws.
        if (this.acquireDatabase(false)) {
            Cursor cursor = null;
            boolean writeAcquired = false;

            try {
                String[] projection = new String[]{XorStringCodec._se_v1("").intern()};
                cursor = this.getReadableDatabase().query(true, XorStringCodec._se_v1("").intern(), projection, selection, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = new int[cursor.getCount()];
                    cursor.moveToFirst();
                    int key = 0;

                    do {
                        result[key] = cursor.getInt(0);
                        ++key;
                    } while (cursor.moveToNext());
                }

                // The write side is taken while the read side is still held. writeAcquired makes
                // the finally block release the write side only when it was taken, while the read
                // side is always released.
                if (this.acquireDatabase(true)) {
                    writeAcquired = true;
                    this.getWritableDatabase().execSQL(XorStringCodec._se_v1("").intern());
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.releaseDatabase(false);
                if (writeAcquired) {
                    this.releaseDatabase(true);
                }
            }
        }

        return result;
    }

    /**
     * Overwrites every column of the row matching the id and returns the number of rows changed,
     * widened to long. Returns 0 when the write side is not acquired or the update throws.
     */
    public long updateRecord(long _id, int type, int count, int status, String message, long startTime, long endTime) {
        String wherePrefix = XorStringCodec._se_v1("").intern();
        if (this.acquireDatabase(true)) {
            try {
                String whereClause = wherePrefix + _id;
                ContentValues values = new ContentValues();
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(_id));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(type));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(count));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(status));
                values.put(XorStringCodec._se_v1("").intern(), FileUtils.xorString(message));
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(startTime));
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(endTime));
                return this.getWritableDatabase().update(XorStringCodec._se_v1("").intern(), values, whereClause, null);
            } catch (Exception ex) {
                return 0L;
            } finally {
                this.releaseDatabase(true);
            }
        } else {
            return 0L;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failing create statement is logged at verbose level and not rethrown.
        try {
            db.execSQL(XorStringCodec._se_v1("").intern());
        } catch (Exception ex) {
            Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a version change, runs one statement and then repeats onCreate's statement on the
        // same connection.
        db.execSQL(XorStringCodec._se_v1("").intern());
        this.onCreate(db);
    }
}
