/*
 * Extends SQLiteOpenHelper with one shared writable handle and one shared read-only handle, each
 * opened lazily and counted per holder. Callers pair acquireDatabase with releaseDatabase in the
 * same mode, and a handle is closed only when its count drops to zero or it is found already
 * closed. Reading first opens the writable database so the helper can create or upgrade the file,
 * then opens the file again read-only and checks its version. close() does nothing, so
 * releaseDatabase is how these handles get closed.
 */
package cn.jpush.android.notifycache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import apkmanager.stringen.v1.XorStringCodec;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Counts outstanding acquires per mode; each count is reset to 0 whenever its handle is
     * reopened or closed.
     */
    private volatile int readRefCount = 0;
    private volatile int writeRefCount = 0;
    private final Context context;
    private final String databaseName;
    private final int version;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private volatile SQLiteDatabase writeDatabase;
    private volatile SQLiteDatabase readDatabase;
    private final Object writeLock = new Object();
    private final Object readLock = new Object();

    public DatabaseHelper(Context paramContext, String paramString,
                          SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt) {
        super(paramContext, paramString, paramCursorFactory, paramInt);
        this.context = paramContext;
        this.databaseName = paramString;
        this.version = paramInt;
        this.cursorFactory = paramCursorFactory;
    }

    /**
     * An open failure returns false instead of throwing, and the count is then left unchanged.
     */
    public boolean acquireDatabase(boolean isWrite) {
        boolean result = true;
        try {
            if (isWrite) {
                synchronized (writeLock) {
                    getWritableDatabase();
                    writeRefCount++;
                }
            } else {
                synchronized (readLock) {
                    getReadableDatabase();
                    readRefCount++;
                }
            }
            return result;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public void releaseDatabase(boolean isWrite) {
        if (isWrite) {
            synchronized (writeLock) {
                // Short-circuit order means the count drops only while the handle is still open.
                // With two holders, the first release takes it from 2 to 1 and keeps the handle,
                // and the second takes it to 0 and closes it.
                if (writeDatabase == null || !writeDatabase.isOpen() || --writeRefCount <= 0) {
                    writeRefCount = 0;
                    if (writeDatabase != null) {
                        writeDatabase.close();
                    }
                    writeDatabase = null;
                }
            }
        } else {
            synchronized (readLock) {
                if (readDatabase == null || !readDatabase.isOpen() || --readRefCount <= 0) {
                    readRefCount = 0;
                    if (readDatabase != null) {
                        readDatabase.close();
                    }
                    readDatabase = null;
                }
            }
        }
    }

    @Deprecated
    @Override
    public void close() {
    }

    /**
     * 先确保可写库已创建，再以只读方式打开并校验版本
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        String message = XorStringCodec._se_v1("").intern();
        String path = "";
        // Double-checked locking: the volatile field is tested once without the lock for the fast
        // path, then again inside it so only one thread opens the handle.
        if (readDatabase == null || !readDatabase.isOpen()) {
            synchronized (readLock) {
                if (readDatabase == null || !readDatabase.isOpen()) {
                    try {
                        // Opening for write first lets SQLiteOpenHelper create or upgrade the
                        // file; if that fails, the read-only open below still runs against
                        // whatever file exists.
                        getWritableDatabase();
                    } catch (SQLiteException localSQLiteException) {
                        // 忽略，继续以只读方式打开
                    }
                    path = context.getDatabasePath(databaseName).getPath();
                    // Flag 1 is SQLiteDatabase.OPEN_READONLY, so this is a separate connection
                    // from the writable handle.
                    readDatabase = (SQLiteDatabase) SQLiteDatabase.openDatabase(path, cursorFactory,
                            1);
                    // The file's version must equal the one given at construction; otherwise an
                    // SQLiteException naming both versions and the path is thrown, and onOpen is
                    // skipped.
                    if (readDatabase.getVersion() != version) {
                        throw new SQLiteException(new StringBuilder(message).
                                append(readDatabase.getVersion()).
                                append(XorStringCodec._se_v1("").intern()).
                                append(version).append(XorStringCodec._se_v1("").intern()).
                                append(path).toString());
                    } else {
                        readRefCount = 0;
                        onOpen(readDatabase);
                    }
                }
            }
        }
        return readDatabase;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (writeDatabase == null || !writeDatabase.isOpen()) {
            synchronized (writeLock) {
                if (writeDatabase == null || !writeDatabase.isOpen()) {
                    writeRefCount = 0;
                    writeDatabase = super.getWritableDatabase();
                    // Write-ahead logging lets the separate read-only connection read while the
                    // writable one is writing.
                    writeDatabase.enableWriteAheadLogging();
                }
            }
        }
        return writeDatabase;
    }
}
