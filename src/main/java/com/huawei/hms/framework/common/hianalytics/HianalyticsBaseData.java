/*
 * Collects event fields in insertion order, storing long values as their decimal text. Each put
 * returns this, so calls can be chained.
 */
package com.huawei.hms.framework.common.hianalytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one analytics event, in the order they were put.
 */
public class HianalyticsBaseData {
    private final LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

    public HianalyticsBaseData put(String key, String value) {
        data.put(key, value);
        return this;
    }

    public HianalyticsBaseData put(String key, long value) {
        data.put(key, String.valueOf(value));
        return this;
    }

    /**
     * A null map is ignored. Keys that are already present keep their original position and take
     * the new value.
     */
    public HianalyticsBaseData put(Map<String, String> values) {
        if (values != null) {
            data.putAll(values);
        }
        return this;
    }

    public LinkedHashMap<String, String> get() {
        // Returns the live map rather than a copy, so later puts also show up in the returned map.
        return data;
    }
}
