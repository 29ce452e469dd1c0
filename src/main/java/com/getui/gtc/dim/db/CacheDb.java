/*
 * Names the cache database and fixes its schema version at 1 for AbstractDb.
 */
package com.getui.gtc.dim.db;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.base.db.AbstractDb;

public class CacheDb extends AbstractDb {
    @Override
    public String getDbName() {
        return Hd0037a65._se_v1("").intern();
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
