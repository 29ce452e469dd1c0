package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

public final class ValueDispatcher {

    /**
     * Check if a value is usable for the given code.
     * String values of code 1900 are checked with isValidId() instead of isNotEmpty().
     */
    private static boolean isValidValue(int code, Object value) {
        if (code == 1900 && value instanceof String) {
            return DeviceIdentifier.isValidId((String) value);
        }
        return SsidUtils.isNotEmpty(value);
    }

    /**
     * Looks up the cached value, then the restored one, and finally asks the provider.
     */
    private Object resolveWithFallback(int code, boolean forceRefresh, Object... params) {
        Object value = CacheManager.getInstance().get(code);
        if (isValidValue(code, value)) return value;

        value = CacheManager.getInstance().restore(code);
        if (isValidValue(code, value)) return value;

        return invokeRemote(code, forceRefresh, params);
    }

    /**
     * Provider, then the cached entry, then null.
     */
    private Object fetchFallback(int code, boolean forceRefresh,
                                 Object... params) {
        // 1. Ask the provider first
        Object value = invokeRemote(code, forceRefresh, params);
        if (SsidUtils.isNotEmpty(value)) {
            return value;
        }

        // 2. Fall back to the cached entry
        ExpiringValue stale = CacheManager.getInstance().getEntry(code);
        final String TAG = XorStringCodec._se_v1("").intern();
        if (stale != null) {
            Object staleData = stale.getValue();
            if (SsidUtils.isNotEmpty(staleData)) {
                Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern() + code
                        + XorStringCodec._se_v1("").intern());
                return staleData;
            }
        }

        // 3. Nothing found
        Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern() + code
                + XorStringCodec._se_v1("").intern());
        return null;
    }

    /**
     * Delegate to the Provider for value fetching.
     */
    private static Object invokeRemote(int code, boolean forceRefresh,
                                       Object... params) {
        return InfoProvider.getInstance().fetch(code, forceRefresh, params);
    }

    public final Object getValue(int code, boolean forceRefresh, Object... params) {
        final String TAG = XorStringCodec._se_v1("").intern();

        try {
            Initializer.ensureInitialized();
            Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern() + code + XorStringCodec._se_v1("").intern() + forceRefresh);

            // Priority 1: Force refresh bypasses all policy checks and caches
            if (forceRefresh) {
                Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern() + code
                        + XorStringCodec._se_v1("").intern());
                return invokeRemote(code, true, params);
            }

            SessionConfig config = ChannelRegistry.INSTANCE;

            // Priority 2: policy check; when it matches, no value is returned
            if (PrefsStore.getInstance().getBoolean(XorStringCodec._se_v1("").intern(), true)
                    && PrefsStore.getInstance().getInt(XorStringCodec._se_v1("").intern(), -1) == 3) {
                Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern() + code
                        + XorStringCodec._se_v1("").intern());
                return null;
            }

            // Priority 3: Match by action code type
            int type = ActionCodes.getCodeType(code);
            Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern() + code + XorStringCodec._se_v1("").intern() +
                    type);
            switch (type) {
                case 1:
                    return resolveWithFallback(code, forceRefresh, params);
                case 2: // cache, then getOrLoad, then provider
                    Object l2cached = CacheManager.getInstance().get(code);
                    if (SsidUtils.isNotEmpty(l2cached)) {
                        return l2cached;
                    }
                    Object refreshed = CacheManager.getInstance().getOrLoad(code);
                    if (SsidUtils.isNotEmpty(refreshed)) {
                        return refreshed;
                    }
                    return invokeRemote(code, forceRefresh, params);
                case 3:
                    return fetchFallback(code, forceRefresh, params);
                case 4:
                    return fetchFallback(code, forceRefresh, params);
                default: // Unknown code type: log it and use the general lookup
                    Logger3.logWarnQuiet(TAG, XorStringCodec._se_v1("").intern()
                            + code + XorStringCodec._se_v1("").intern() + type);
                    return resolveWithFallback(code, forceRefresh, params);
            }
        } catch (Throwable e) {
            Logger3.logWarnQuiet(TAG, XorStringCodec._se_v1("").intern() + code + XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        return null;
    }
}
