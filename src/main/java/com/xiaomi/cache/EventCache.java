package com.xiaomi.cache;

import com.xiaomi.stats.report.BaseReport;

import java.util.ArrayList;
import java.util.HashMap;

/** The event cache: records kept in memory, flushed to record files, the files sent. */
public interface EventCache {
    void processCacheFiles();

    void addRecord(BaseReport baseReport);

    void setPendingMessages(HashMap<String, ArrayList<BaseReport>> pendingMessages);

    void flush();
}
