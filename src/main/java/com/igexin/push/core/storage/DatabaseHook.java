package com.igexin.push.core.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * A store kept in the push database. When the database opens, each hook is called in turn:
 * onCreate (its tables), loadFromDatabase and onUpgrade (reading what was kept), onOpen
 * (writing what waited for the database); onDowngrade and onClose write it back.
 */
public interface DatabaseHook {
    default void onCreate(SQLiteDatabase db) {
    }

    default void loadFromDatabase(SQLiteDatabase db) {
    }

    default void onUpgrade(SQLiteDatabase db) {
    }

    default void onOpen(SQLiteDatabase db) {
    }

    default void onDowngrade(SQLiteDatabase db) {
    }

    default void onClose(SQLiteDatabase db) {
    }
}
