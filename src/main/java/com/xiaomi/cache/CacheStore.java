package com.xiaomi.cache;

import com.xiaomi.stats.report.BaseReport;

import java.util.HashMap;

/** The perf count cache: records merged in memory, flushed to files, pending files sent. */
public interface CacheStore {
    void processPendingFiles();

    void addRecord(BaseReport baseReport);

    void setCache(HashMap<String, HashMap<String, BaseReport>> cache);

    void flushCache();
}
