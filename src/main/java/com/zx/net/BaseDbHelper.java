/*
 * Base for helpers that name a table and a database and get SQLite handles through dbProvider.
 * dbProvider must be assigned before either getter is called, or a RuntimeException is thrown.
 */
package com.zx.net;

import android.database.sqlite.SQLiteDatabase;

import apkmanager.stringen.v1.Hd0037a65;

public abstract class BaseDbHelper {
    public BaseDatabase dbProvider;

    public abstract String getTableName();

    public abstract String getDbName();

    /**
     * Empty by default, so a helper that changes its schema between version and newVersion has to
     * override it.
     */
    public void upgrade(SQLiteDatabase db, int version, int newVersion) {
    }

    public final SQLiteDatabase getReadableDb() {
        if (dbProvider == null) {
            throw new RuntimeException(LogBuilder.start(Hd0037a65._se_v1("").intern())
                    .append(getDbName())
                    .append(Hd0037a65._se_v1("").intern())
                    .toString());
        }
        return dbProvider.getDatabase().getReadableDatabase();
    }

    public final SQLiteDatabase getWritableDb() {
        if (dbProvider == null) {
            throw new RuntimeException(Hd0037a65._se_v1("").intern());
        }
        return dbProvider.getDatabase().getWritableDatabase();
    }
}
