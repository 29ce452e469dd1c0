package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Public facade for reading values by action code.
 */
public final class ValueStore {
    private final ValueDispatcher dispatcher = new ValueDispatcher();

    private ValueStore() {}

    ValueStore(byte b) {
        this();
    }

    public static ValueStore getInstance() {
        return InstanceHolder3.INSTANCE;
    }

    private static boolean isKeyValid(Integer key) {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            if (key == null) {
                Logger3.logWarnQuiet(TAG, XorStringCodec._se_v1("").intern());
                return false;
            }
            // Only known action codes are accepted.
            if (!ActionCodes.isKnownCode(key)) {
                Logger3.logWarnQuiet(TAG, XorStringCodec._se_v1("").intern() + key
                        + XorStringCodec._se_v1("").intern());
                return false;
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // =================================================================
    // Value retrieval methods
    // =================================================================

    /**
     * Get an int value for the given action code.
     *
     * @param key         action code
     * @param refresh     true to fetch from the provider directly
     * @param defaultVal  returned when no usable value is found
     * @return int value
     */
    public final int getInt(int key, boolean refresh, int defaultVal) {
        try {
            Object value = getObject(key, refresh);
            if (value instanceof Integer) {
                return (Integer) value;
            } else if (value instanceof Number) {
                return ((Number) value).intValue();
            } else if (value instanceof String) {
                return Integer.parseInt((String) value);
            }
        } catch (Throwable e) {
            String msg = XorStringCodec._se_v1("").intern()
                    + key + XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), msg);
        }
        return defaultVal;
    }

    /**
     * Get the raw object value for the given action code.
     *
     * @param key     action code
     * @return value, or null
     */
    public final Object getObject(int key) {
        return getObject(key, false);
    }

    /**
     * Get the raw object value for the given action code.
     *
     * @param key     action code
     * @param refresh true to fetch from the provider directly
     * @return value, or null
     */
    public final Object getObject(int key, boolean refresh) {
        // Unknown codes are rejected before dispatching.
        if (!isKeyValid(key)) {
            return null;
        }

        String msg = XorStringCodec._se_v1("").intern() + key + XorStringCodec._se_v1("").intern() + refresh;
        Logger3.logDebug(XorStringCodec._se_v1("").intern(), msg);

        return dispatcher.getValue(key, refresh);
    }

    public final <T> T getObjectAs(Class<T> type, int key, boolean refresh) {
        try {
            Object value = getObject(key, refresh);
            if (value == null) {
                return null;
            }
            if (type.isInstance(value)) {
                return (T) value;
            }
        } catch (Throwable e) {
            String msg = XorStringCodec._se_v1("").intern()
                    + type.getSimpleName() + XorStringCodec._se_v1("").intern() + key + XorStringCodec._se_v1("").intern()
                    + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), msg);
        }
        return null;
    }

    /**
     * Get the values for each key, using the refresh flag mapped to it.
     *
     * @param keyRefreshMap contains keys mapped to their corresponding refresh flags
     * @return result mapped by key
     */
    public final Map<Integer, Object> getObjects(Map<Integer, Boolean> keyRefreshMap) {
        String msg = XorStringCodec._se_v1("").intern();
        String TAG = XorStringCodec._se_v1("").intern();

        if (keyRefreshMap == null || keyRefreshMap.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Integer, Object> result = new HashMap<>(keyRefreshMap.size());
        for (Map.Entry<Integer, Boolean> entry : keyRefreshMap.entrySet()) {
            // Isolate each (key, refresh) pair; if any entry fails, skip it and continue the remaining.
            Integer key = entry.getKey();
            Boolean refresh = entry.getValue();
            try {
                if (isKeyValid(key)) {
                    try {
                        Object value = getObject(key, refresh != null ? refresh : false);
                        result.put(key, value);
                    } catch (Throwable e) {
                        Logger3.logErrorQuiet(TAG, msg + key + XorStringCodec._se_v1("").intern() + e.getMessage());
                    }
                }
            } catch (Throwable e) {
                Logger3.logErrorQuiet(TAG, msg + key + XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Get the values for the given keys without refresh.
     *
     * @param keys action codes
     * @return result mapped by key
     */
    public final Map<Integer, Object> getObjects(Set<Integer> keys) {
        String msg = XorStringCodec._se_v1("").intern();
        String TAG = XorStringCodec._se_v1("").intern();

        if (keys == null || keys.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Integer, Object> result = new HashMap<>(keys.size());
        for (Integer key : keys) {
            // Isolate each key; if any branch fails, skip it and continue the remaining.
            try {
                if (isKeyValid(key)) {
                    try {
                        // refresh is always false here.
                        Object value = getObject(key, false);
                        result.put(key, value);
                    } catch (Throwable e) {
                        Logger3.logErrorQuiet(TAG, msg + key + XorStringCodec._se_v1("").intern() + e.getMessage());
                    }
                }
            } catch (Throwable e) {
                Logger3.logErrorQuiet(TAG, msg + key + XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Get a String value for the given action code.
     *
     * @param key     action code
     * @param refresh true to fetch from the provider directly
     * @return String value, or null
     */
    public final String getString(int key, boolean refresh) {
        try {
            Object value = getObject(key, refresh);
            if (value == null) {
                return null;
            }
            if (value instanceof String) {
                return (String) value;
            }
            return value.toString();
        } catch (Throwable e) {
            String msg = XorStringCodec._se_v1("").intern()
                    + key + XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), msg);
        }
        return null;
    }

    /**
     * Get a List value for the given action code.
     *
     * @param key     action code
     * @param refresh true to fetch from the provider directly
     * @param <T>     element type
     * @return List value, or null
     */
    @SuppressWarnings("unchecked")
    public final <T> List<T> getList(int key, boolean refresh) {
        try {
            Object value = getObject(key, refresh);
            if (value instanceof List) {
                return (List<T>) value;
            }
        } catch (Throwable e) {
            String msg = XorStringCodec._se_v1("").intern()
                    + key + XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), msg);
        }
        return null;
    }
}
