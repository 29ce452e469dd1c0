/*
 * Registry of databases keyed by their AbstractDb class. init creates the table instances and one
 * SQLiteOpenHelper that creates or upgrades those tables in the order given, then points each
 * table at that helper. getTable looks a table up by database class and table class, so init must
 * run for a database before any of its tables is fetched.
 */
package com.getui.gtc.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Opens each database once and hands out its tables. */
public final class DbManager {
    /**
     * Maps each database class to a map from table class to its table instance.
     */
    private static final Map<Class<?>, Map<Class<?>, AbstractTable>> tables = new ConcurrentHashMap<>();

    private DbManager() {
    }

    @SafeVarargs
    public static synchronized void init(Context context, Class<? extends AbstractDb> dbClass,
                                         Class<? extends AbstractTable>... tableClasses) throws Exception {
        // A repeat call for the same database is ignored, even when it lists different tables.
        if (tables.containsKey(dbClass)) {
            return;
        }
        // newInstance needs a no-argument constructor it can reach on each class, and reflection
        // failures come out as the thrown Exception.
        AbstractDb db = dbClass.newInstance();
        final List<AbstractTable> list = new ArrayList<>();
        Map<Class<?>, AbstractTable> byClass = new ConcurrentHashMap<>();
        for (Class<? extends AbstractTable> c : tableClasses) {
            AbstractTable t = c.newInstance();
            list.add(t);
            byClass.put(c, t);
        }
        // SQLiteOpenHelper opens the file only on the first getReadableDatabase or
        // getWritableDatabase call, and that is when onCreate or onUpgrade run.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, db.getDbName(), null, db.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                for (AbstractTable t : list) {
                    database.execSQL(t.createSql());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                for (AbstractTable t : list) {
                    t.onUpgrade(database, oldVersion, newVersion);
                }
            }
        };
        for (AbstractTable t : list) {
            t.helper = helper;
        }
        // The map entry is added last, so getTable never hands out a table whose helper is unset.
        tables.put(dbClass, byClass);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractTable> T getTable(Class<? extends AbstractDb> dbClass, Class<T> tableClass) {
        Map<Class<?>, AbstractTable> byClass = tables.get(dbClass);
        if (byClass == null) {
            throw new IllegalStateException(dbClass.getName() + " is not initialised");
        }
        // Returns null for a table class that was not passed to init.
        return (T) byClass.get(tableClass);
    }
}
