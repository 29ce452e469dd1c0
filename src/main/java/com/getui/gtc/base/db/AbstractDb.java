package com.getui.gtc.base.db;

/** A database: its file name and schema version. Its tables are named to {@link DbManager#init}. */
public abstract class AbstractDb {
    public abstract String getDbName();

    public abstract int getVersion();
}
