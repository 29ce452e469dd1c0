package com.igexin.push.core.storage;

import android.content.Context;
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
