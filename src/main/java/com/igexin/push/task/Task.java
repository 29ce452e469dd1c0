package com.igexin.push.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.core.CoreContext;
import com.igexin.schedule.ScheduledTask;

/** A task that works on the push database: db is the open database when it runs. */
public abstract class Task extends ScheduledTask {
    public SQLiteDatabase db;
    /** The row the task writes, where it has one. */
    public ContentValues values;

    public Task() {
    }

    public Task(ContentValues values) {
        this.values = values;
    }

    @Override
    public void beforeRun() {
        super.beforeRun();
        if (db == null) {
            db = CoreContext.Holder.getInstance().getDatabase();
        }
    }
}
