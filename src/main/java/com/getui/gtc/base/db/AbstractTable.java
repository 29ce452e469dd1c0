/*
 * Base for one table. A subclass names the table and its CREATE statement, and DbManager.init sets
 * helper so that the query, replace and update helpers reach the shared database. Calling any of
 * them before init has run for its database throws a NullPointerException on helper.
 */
package com.getui.gtc.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** A table of a database opened by {@link DbManager}. */
public abstract class AbstractTable {
    /**
     * Package-private so DbManager can set it; all tables of one database share the same helper.
     */
    SQLiteOpenHelper helper;

    public abstract String getTableName();

    public abstract String createSql();

    /** Called when the database's version goes up; the default drops and re-creates the table. */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses its rows on each version change, so a subclass that must keep
        // data overrides this method.
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
        db.execSQL(createSql());
    }

    public final SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public final SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public final Cursor query(String[] columns, String selection, String[] selectionArgs) {
        // Passes no group, having or order clauses, and the caller must close the returned cursor.
        return getReadableDatabase().query(getTableName(), columns, selection, selectionArgs, null, null, null);
    }

    public final long replace(String nullColumnHack, ContentValues values) {
        // SQLite's replace deletes any row that clashes on a unique key before it inserts, and it
        // returns the new row id, or -1 on error.
        return getWritableDatabase().replace(getTableName(), nullColumnHack, values);
    }

    public final int update(ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(getTableName(), values, whereClause, whereArgs);
    }
}
