package com.huawei.updatesdk.strings;

import java.util.HashMap;
import java.util.Map;

/**
 * Short names of long system names (features) sent to the server; a name without one is sent as is.
 */
public final class StringTable {
    private static final Map<String, String> TABLE = new HashMap<String, String>();

    public static String lookup(String name) {
        String shortName = TABLE.get(name);
        return shortName == null ? name : shortName;
    }
}
