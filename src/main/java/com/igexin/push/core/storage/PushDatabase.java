package com.igexin.push.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

/** The push database; its stores (hooks) create, read and write their parts of it. */
public final class PushDatabase extends SQLiteOpenHelper {
    private static final String NAME = "push_core.db";
    private final List<DatabaseHook> hooks;

    public PushDatabase(Context context, DatabaseHook... hooks) {
        super(context, NAME, null, 1);
        this.hooks = Arrays.asList(hooks);
    }

    /** "a = ? AND b = ?" for the given columns; null for none. */
    private static String where(String[] columns) {
        if (columns == null || columns.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(column).append(" = ?");
        }
        return sb.toString();
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String[] whereColumns, String[] whereValues) {
        return getWritableDatabase().update(table, values, where(whereColumns), whereValues);
    }

    public int delete(String table, String[] whereColumns, String[] whereValues) {
        return getWritableDatabase().delete(table, where(whereColumns), whereValues);
    }

    /** Deletes with a where clause the caller gives. */
    public int deleteWhere(String table, String whereClause) {
        return getWritableDatabase().delete(table, whereClause, null);
    }

    public Cursor query(String table, String[] whereColumns, String[] whereValues, String[] columns, String orderBy) {
        return getReadableDatabase().query(table, columns, where(whereColumns), whereValues, null, null, orderBy);
    }

    public Cursor querySelection(String table, String[] columns, String selection) {
        return getReadableDatabase().query(table, columns == null || columns.length == 0 ? null : columns, selection, null, null, null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DatabaseHook hook : hooks) {
            hook.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        for (DatabaseHook hook : hooks) {
            hook.loadFromDatabase(db);
            hook.onUpgrade(db);
            hook.onOpen(db);
        }
    }
}
