/*
 * Holds an SQLite helper and a cache of helper objects keyed by their class, and leaves the
 * database name and version to subclasses. getDatabase returns the helper once it has been set.
 */
package com.zx.net;

import android.database.sqlite.SQLiteOpenHelper;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseDatabase {
    public SQLiteOpenHelper database;
    public Map<Class<? extends BaseDbHelper>, BaseDbHelper> daoCache = new HashMap();
    public AtomicBoolean initialized = new AtomicBoolean(false);

    public abstract int getVersion();

    public abstract String getDbName();

    public final SQLiteOpenHelper getDatabase() {
        SQLiteOpenHelper db = database;
        // A null helper here means the database has not been opened yet, so this throws with
        // getDbName in the message instead of returning null.
        if (db == null) {
            throw new RuntimeException(LogBuilder.build(XorStringCodec._se_v1("").intern()).append(getDbName()).append(XorStringCodec._se_v1("").intern()).toString());
        }
        return db;
    }
}
