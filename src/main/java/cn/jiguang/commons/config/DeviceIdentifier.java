/*
 * Resolves a device identifier by reading a selector value from ValueStore and sending the request
 * to the source that matches it. Most sources bind to a remote service with bindService, wait up
 * to 3 seconds for a binder taken from a queue on the connection object, wrap that binder in a
 * proxy that reads the id, and unbind in a finally block. The other sources read through helper
 * reader classes or IdentifierClient. Failures are logged and become an empty string, so callers
 * get "" instead of an exception. Values that pass trimIfValid are kept in per-source static
 * fields, so later calls for that source skip the binding; these fields have no locking.
 */
package cn.jiguang.commons.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Has only static members, so every cached value below is shared by all callers in the process.
 */
public final class DeviceIdentifier {

    /**
     * StringDecoder turns this into the package name that queryServiceId puts on its intent.
     */
    private static final byte[] packageBytes = new byte[]{};
    /**
     * StringDecoder turns this into the action that queryServiceId puts on its intent.
     */
    private static final byte[] actionBytes = new byte[]{};

    /**
     * Public and writable from outside; in this class it is written only by queryOaidService after
     * a valid result and read back there on later calls.
     */
    public static String cachedOaid = null;
    /**
     * Filled by queryServiceId. While it is null or empty, every call binds again, so a failed
     * lookup is retried on the next call.
     */
    private static String cachedServiceId = null;
    /**
     * Filled by queryAltService and returned by it before any binding once set.
     */
    private static String cachedAltServiceId = null;
    /**
     * Filled by queryByClassName.
     */
    private static String cachedMiitId = null;
    /**
     * Written by queryIntentId, but checked by queryByAction, so a hit from either of its two bind
     * attempts short-circuits later calls.
     */
    private static String cachedIntentId = null;
    /**
     * Filled by queryByComponent.
     */
    private static String cachedComponentId = null;
    /**
     * Filled by queryFallback only; the other IdentifierClient caches below are kept apart from
     * it.
     */
    private static String cachedFallbackId = null;
    /**
     * Cache for the IdentifierClient branch of getDeviceId that is chosen by its own selector key.
     */
    private static String cachedPropId = null;
    /**
     * Cache for the final IdentifierClient branch of getDeviceId.
     */
    private static String cachedSysId = null;
    /**
     * Cache for the system-property IdentifierClient branch of getDeviceId.
     */
    private static String cachedSysPropId = null;

    // Waits up to 3 seconds for the bound service to hand over its binder
    private static IBinder pollBinder(LinkedBlockingQueue<IBinder> queue, String msg) throws InterruptedException {
        // poll returns null on timeout instead of throwing. An InterruptedException passes up to
        // the caller, whose catch logs it and returns "".
        IBinder b = queue.poll(3, TimeUnit.SECONDS);
        if (b == null) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), msg + "");
        }
        return b;
    }

    /**
     * Binds through the application context from AppContext with an action and package decrypted
     * from configuration, then returns whatever IdProxy.queryId gives. Unlike the other lookups,
     * it does not pass the result through trimIfValid and does not cache it. Once the bind
     * succeeds, the service is always unbound in the finally block, including on the early
     * returns.
     */
    public static String getOaid() {
        final String TAG = XorStringCodec.xorTransform("").intern();
        try {
            // If decryption with Config.key yields nothing, the method stops here before any
            // binding.
            final String actionName = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(actionName)) {
                return "";
            }
            Intent intent = new Intent(actionName);
            final String pkgName = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(pkgName)) {
                return "";
            }
            intent.setPackage(pkgName);

            FlaggedConnection flaggedConn = new FlaggedConnection();

            // The bind and the later unbindService must use the same context, so both go through
            // AppContext.getContext().
            boolean connected = AppContext.getContext().bindService(intent, flaggedConn, Context.BIND_AUTO_CREATE);
            // A failed bind returns before the inner try, so the finally unbind only runs for a
            // connection that was actually bound.
            if (!connected) {
                Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("").intern());
                return "";
            }

            try {
                // If the connection's flag is already set, the method logs and returns ""; the
                // finally block still unbinds.
                if (flaggedConn.connected) {
                    Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("").intern());
                    return "";
                }

                // 获取返回的 IBinder
                IBinder binderPipe = pollBinder(flaggedConn.binderQueue, XorStringCodec.xorTransform("").intern());
                // Timeout path: nothing arrived within 3 seconds, and the finally block below
                // still releases the binding.
                if (binderPipe == null) return "";
                IdProxy idProxy = new IdProxy(binderPipe);

                // 读取 ID 信息
                return idProxy.queryId();

            } catch (Throwable t) {
                Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            } finally {
                // 解绑
                AppContext.getContext().unbindService(flaggedConn);
            }
        } catch (Throwable e) {
            Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e.toString()).toString());
        }
        return "";
    }

    /**
     * Same bind, wait, query and unbind flow as getOaid, but it uses the caller's context, returns
     * "" for a null context, filters the value through trimIfValid and caches it in cachedOaid.
     * The package is decrypted before the action here.
     */
    private static String queryOaidService(Context context) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        if (context == null) return "";
        try {
            // A cache hit returns before any decryption or binding, so a value found once is
            // reused for the life of the process.
            if (!TextUtils.isEmpty(cachedOaid)) {
                return cachedOaid;
            }
            final String pkg = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(pkg)) return "";
            final String action = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(action)) return "";
            final Intent intent = new Intent(action);
            intent.setPackage(pkg);
            BinderWaitConnection conn = new BinderWaitConnection();
            final boolean bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("").intern());
                return "";
            }
            try {
                final IBinder binder = pollBinder(conn.binderQueue, XorStringCodec.xorTransform("").intern());
                if (binder == null) return "";
                final AltIdProxy proxy = new AltIdProxy(binder);
                // Only a trimmed, valid value reaches the cache. For example, "  abc " becomes
                // "abc" and is stored, while "   " becomes "" and leaves the cache empty, so the
                // next call binds again.
                final String value = trimIfValid(proxy.queryId());
                if (!TextUtils.isEmpty(value)) cachedOaid = value;
                return value;
            } catch (Throwable e) {
                Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec.xorTransform("").intern())
                        .append(e.getMessage()).toString());
            } finally {
                if (bound) unbindQuietly(context, conn);
            }
        } catch (Throwable e) {
            Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec.xorTransform("").intern())
                    .append(e.toString()).toString());
        }
        return "";
    }

    /**
     * Does one bind and query attempt for queryByAction with a ready-made intent; the label goes
     * into the log message so the failing attempt can be told apart. Because bound starts false,
     * the finally block unbinds only after bindService has returned true, even if an exception
     * comes later.
     */
    private static String queryIntentId(Context context, Intent intent, String label) {
        BinderQueueConnection2 conn = new BinderQueueConnection2();
        boolean bound = false;
        try {
            bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            if (!bound) return "";
            final IBinder binder = pollBinder(conn.binderQueue, XorStringCodec.xorTransform("").intern());
            if (binder == null) return "";
            final RemoteIdProxy proxy = new RemoteIdProxy(binder);
            // RemoteIdProxy needs the context as well as the binder; a valid result is written
            // into cachedIntentId, which queryByAction checks on later calls.
            final String value = trimIfValid(proxy.queryRemoteId(context));
            if (!TextUtils.isEmpty(value)) cachedIntentId = value;
            return value;
        } catch (Throwable e) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(label).append(XorStringCodec.xorTransform("").intern()).append(e.getMessage()).toString());
        } finally {
            if (bound) unbindQuietly(context, conn);
        }
        return "";
    }

    // Picks the identifier source that matches the configured selector value
    public static String getDeviceId(boolean allowCache) {
        // Everything in the method, including decryption, sits inside one try, so any Throwable
        // ends as a logged "".
        final String modeMarker = XorStringCodec.xorTransform("").intern();
        try {
            Context appCtx = AppContext.getContext();
            // Key 1011 holds the selector. allowCache is only passed to ValueStore here and has no
            // effect on the static identifier caches.
            String selectorVal = ValueStore.getInstance().getString(1011, allowCache);
            if (TextUtils.isEmpty(selectorVal)) return "";

            // Lowercasing with Locale.ROOT keeps the result the same on every device locale, so "
            // ABC " always becomes "abc". The decrypted keys are compared exactly, so a key only
            // matches if it is already in this lowercase, trimmed form.
            selectorVal = selectorVal.trim().toLowerCase(Locale.ROOT);
            // Keys are decrypted only when the branches before them did not match. Each check
            // requires a non-empty key, so a key that fails to decrypt never matches.
            final String key_oaid = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            final String key_altSvc = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);

            if (!TextUtils.isEmpty(key_oaid) && selectorVal.equals(key_oaid)) {
                return queryOaidService(appCtx);
            }

            // This branch tries queryServiceId first and falls back to queryOaidService only when
            // that returns "".
            if (!TextUtils.isEmpty(key_altSvc) && selectorVal.equals(key_altSvc)) {
                String altId = queryServiceId(appCtx);
                if (!TextUtils.isEmpty(altId)) return altId;
                return queryOaidService(appCtx);
            }

            final String key_reflectA = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            final String key_reflectB = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            // Either of two selector values leads to the same reflective provider, with its result
            // passed through trimIfValid.
            if ((!TextUtils.isEmpty(key_reflectA) && selectorVal.equals(key_reflectA))
                    || (!TextUtils.isEmpty(key_reflectB) && selectorVal.equals(key_reflectB))) {
                return trimIfValid(ReflectiveIdProvider.getIdentifier(appCtx));
            }

            final String key_settings = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (!TextUtils.isEmpty(key_settings) && selectorVal.equals(key_settings)) {
                return querySettingsId(appCtx);
            }

            final String key_actionA = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            // Matches the decrypted key or any of three fixed strings. All four send the request
            // to queryByAction.
            if ((!TextUtils.isEmpty(key_actionA) && selectorVal.equals(key_actionA))
                    || XorStringCodec.xorTransform("").intern().equals(selectorVal)
                    || XorStringCodec.xorTransform("").intern().equals(selectorVal)
                    || XorStringCodec.xorTransform("").intern().equals(selectorVal)) {
                String result = queryByAction(appCtx);
                // For one of the fixed selector values an empty result is returned as is. For the
                // others, an empty result falls back to IdentifierClient through queryFallback.
                if (TextUtils.isEmpty(result) && !XorStringCodec.xorTransform("").intern().equals(selectorVal)) {
                    result = queryFallback(appCtx);
                }
                return result;
            }
            final String key_className = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (!TextUtils.isEmpty(key_className) && selectorVal.equals(key_className)) {
                return queryByClassName(appCtx);
            }
            final String key_contextA = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            final String key_contextB = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if ((!TextUtils.isEmpty(key_contextA) && selectorVal.equals(key_contextA))
                    || (!TextUtils.isEmpty(key_contextB) && selectorVal.equals(key_contextB))) {
                return queryContextId(appCtx);
            }

            final String key_uri = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (!TextUtils.isEmpty(key_uri) && selectorVal.equals(key_uri)) {
                return queryUriValue(appCtx);
            }

            final String key_altA = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            final String key_altB = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if ((!TextUtils.isEmpty(key_altA) && selectorVal.equals(key_altA))
                    || (!TextUtils.isEmpty(key_altB) && selectorVal.equals(key_altB))) {
                return queryAltService(appCtx);
            }
            final String key_component = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (!TextUtils.isEmpty(key_component) && selectorVal.equals(key_component)) {
                return queryByComponent(appCtx);
            }
            final String key_client = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (!TextUtils.isEmpty(key_client) && selectorVal.equals(key_client)) {
                // IdentifierClient is asked only while cachedPropId is empty, so once a valid
                // value is stored, no further client is created.
                if (TextUtils.isEmpty(cachedPropId)) {
                    String q = new IdentifierClient(appCtx).queryIdentifier();
                    String cand = trimIfValid(q);
                    if (!TextUtils.isEmpty(cand)) cachedPropId = cand;
                }
                return !TextUtils.isEmpty(cachedPropId) ? cachedPropId : "";
            }
            final String key_prop_simple = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            // When the selector equals this key, both property checks are skipped and the code
            // jumps to the cachedSysId branch at the end.
            if (TextUtils.isEmpty(key_prop_simple) || !selectorVal.equals(key_prop_simple)) {
                String propVal = System.getProperty(XorStringCodec.xorTransform("").intern());
                // If the first system property matches a fixed string (case-insensitively), the
                // code also falls through to the cachedSysId branch; otherwise it goes on to the
                // checks below.
                if (TextUtils.isEmpty(propVal) || !propVal.equalsIgnoreCase(XorStringCodec.xorTransform("").intern())) {
                    final String key_sysProp = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
                    // Matching this key leads straight to the cachedSysPropId branch, without
                    // reading the second property.
                    if (TextUtils.isEmpty(key_sysProp) || !selectorVal.equals(key_sysProp)) {
                        String propVal2 = System.getProperty(XorStringCodec.xorTransform("").intern());
                        // The selector matched no known key, so the code reads a second property.
                        // If that property is missing or equals a fixed string, the selector is
                        // logged and "" is returned; any other value leads to the cachedSysPropId
                        // branch.
                        if (TextUtils.isEmpty(propVal2) || propVal2.equalsIgnoreCase(XorStringCodec.xorTransform("").intern())) {
                            Logger3.logWarnQuiet(modeMarker, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(selectorVal).toString());
                            return "";
                        }
                    }
                    if (TextUtils.isEmpty(cachedSysPropId)) {
                        String q = new IdentifierClient(appCtx).queryIdentifier();
                        String cand = trimIfValid(q);
                        if (!TextUtils.isEmpty(cand)) cachedSysPropId = cand;
                    }
                    return !TextUtils.isEmpty(cachedSysPropId) ? cachedSysPropId : "";
                }
            }
            // Reached either when the selector equals key_prop_simple or when the first property
            // matched. It uses its own cache, so it may call IdentifierClient even if another
            // branch already cached a value.
            if (TextUtils.isEmpty(cachedSysId)) {
                String q = new IdentifierClient(appCtx).queryIdentifier();
                String cand = trimIfValid(q);
                if (!TextUtils.isEmpty(cand)) cachedSysId = cand;
            }
            return !TextUtils.isEmpty(cachedSysId) ? cachedSysId : "";

        } catch (Throwable t) {
            Logger3.logWarnQuiet(modeMarker, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            return "";
        }
    }

    /**
     * unbindService throws when the connection is not registered with that context; catching it
     * here keeps an exception in the finally block from replacing the caller's result.
     */
    private static void unbindQuietly(Context context, ServiceConnection conn) {
        try {
            context.unbindService(conn);
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
        }
    }

    /**
     * Null, empty and whitespace-only input is rejected. Otherwise the trimmed text is compared,
     * case-sensitively, against two fixed strings. For example, " x " is valid unless "x" equals
     * one of them.
     */
    public static boolean isValidId(String value) {
        if (TextUtils.isEmpty(value)) return false;
        String v = value.trim();
        if (TextUtils.isEmpty(v)) return false;
        return !XorStringCodec.xorTransform("").intern().equals(v) && !XorStringCodec.xorTransform("").intern().equals(v);
    }

    /**
     * Unlike the other lookups, it builds its intent from the byte arrays through StringDecoder
     * instead of AesCipher. A cache hit returns before any decoding.
     */
    private static String queryServiceId(Context context) {
        if (context == null) return "";
        if (!TextUtils.isEmpty(cachedServiceId)) return cachedServiceId;
        ServiceIdConnection conn = new ServiceIdConnection();
        boolean bound = false;
        try {
            Intent intent = new Intent(StringDecoder.decode(actionBytes));
            intent.setPackage(StringDecoder.decode(packageBytes));
            bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            if (!bound) return "";
            final IBinder binder = pollBinder(conn.binderQueue, XorStringCodec.xorTransform("").intern());
            if (binder == null) return "";
            ServiceClient client = new ServiceClient(binder);
            // ServiceClient takes the context as well as the binder, and its raw answer is
            // filtered before it is cached.
            String raw = client.fetchValue(context);
            String v = trimIfValid(raw);
            if (!TextUtils.isEmpty(v)) cachedServiceId = v;
            return v;
        } catch (Throwable e) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e.getMessage()).toString());
        } finally {
            if (bound) unbindQuietly(context, conn);
        }
        return "";
    }

    /**
     * Returns the trimmed input when isValidId accepts it, otherwise "", so callers only have to
     * test for empty. For example, " 42 " gives "42" and null gives "".
     */
    private static String trimIfValid(String s) {
        return isValidId(s) ? s.trim() : "";
    }

    /**
     * Follows the bind, wait, query and unbind pattern with IdentifierStub, caching in
     * cachedAltServiceId. The package and the action must both decrypt to non-empty strings before
     * binding is tried.
     */
    private static String queryAltService(Context context) {
        final String label = XorStringCodec.xorTransform("").intern();
        try {
            if (!TextUtils.isEmpty(cachedAltServiceId)) return cachedAltServiceId;
            String pkg = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(pkg)) return "";
            String action = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(action)) return "";
            Intent intent = new Intent(action);
            intent.setPackage(pkg);

            BinderConnection2 conn = new BinderConnection2();
            boolean bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Logger3.logWarnQuiet(label, XorStringCodec.xorTransform("").intern());
                return "";
            }
            try {
                IBinder binder = pollBinder(conn.binderQueue, XorStringCodec.xorTransform("").intern());
                if (binder == null) return "";
                IdentifierStub stub = new IdentifierStub(binder);
                String result = stub.readIdentifier();
                result = trimIfValid(result);
                if (!TextUtils.isEmpty(result)) cachedAltServiceId = result;
                return result;
            } catch (Throwable t) {
                Logger3.logWarnQuiet(label, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            } finally {
                if (bound) unbindQuietly(context, conn);
            }
        } catch (Throwable t) {
            Logger3.logWarnQuiet(label, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.toString()).toString());
        }
        return "";
    }

    /**
     * Not cached: every call builds a new UriValueReader and reads again.
     */
    private static String queryUriValue(Context context) {
        try {
            UriValueReader reader = new UriValueReader(context);
            String uriVal = reader.getValue();
            return trimIfValid(uriVal);
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            return "";
        }
    }

    /**
     * Targets the service by explicit package and class through setClassName, with no action. The
     * result is cached in cachedMiitId.
     */
    private static String queryByClassName(Context context) {
        final String label = XorStringCodec.xorTransform("").intern();
        try {
            if (!TextUtils.isEmpty(cachedMiitId)) return cachedMiitId;
            String pkg = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(pkg)) return "";
            String cls = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(cls)) return "";
            Intent intent = new Intent();
            intent.setClassName(pkg, cls);

            BinderWaitConnection2 conn = new BinderWaitConnection2();
            boolean bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Logger3.logWarnQuiet(label, XorStringCodec.xorTransform("").intern());
                return "";
            }
            try {
                IBinder binder = pollBinder(conn.binderQueue, XorStringCodec.xorTransform("").intern());
                if (binder == null) return "";
                RemoteStringProxy proxy = new RemoteStringProxy(binder);
                String val = proxy.queryRemoteString(context);
                val = trimIfValid(val);
                if (!TextUtils.isEmpty(val)) cachedMiitId = val;
                return val;
            } catch (Throwable t) {
                Logger3.logWarnQuiet(label, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            } finally {
                if (bound) unbindQuietly(context, conn);
            }
        } catch (Throwable t) {
            Logger3.logWarnQuiet(label, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.toString()).toString());
        }
        return "";
    }

    /**
     * Not cached: every call builds a new ContextIdReader.
     */
    private static String queryContextId(Context context) {
        try {
            ContextIdReader reader = new ContextIdReader(context);
            String idVal = reader.readId();
            return trimIfValid(idVal);
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            return "";
        }
    }

    // Tries binding by package and action first, then by explicit class name
    private static String queryByAction(Context context) {
        // All three decrypted strings must be non-empty before either attempt is made.
        try {
            if (!TextUtils.isEmpty(cachedIntentId)) return cachedIntentId;
            String pkg = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(pkg)) return "";
            String cls = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(cls)) return "";
            String action = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(action)) return "";

            Intent intent = new Intent(action);
            intent.setPackage(pkg);
            intent.setAction(action);

            final String labelA = XorStringCodec.xorTransform("").intern();
            // The first attempt binds by package and action. Only if it yields "" is a second
            // intent built with an explicit class name. Each attempt binds and unbinds on its own,
            // so the worst case is two 3-second waits, about 6 seconds.
            String r = queryIntentId(context, intent, labelA);
            if (!TextUtils.isEmpty(r)) return r;

            final String labelB = XorStringCodec.xorTransform("").intern();
            Intent intent2 = new Intent(action);
            intent2.setClassName(pkg, cls);
            r = queryIntentId(context, intent2, labelB);
            if (!TextUtils.isEmpty(r)) return r;
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.toString()).toString());
        }
        return "";
    }

    /**
     * Not cached: the reader is built and given its key on every call, then its raw value is
     * filtered through trimIfValid.
     */
    private static String querySettingsId(Context context) {
        try {
            SettingsIdReader reader = new SettingsIdReader(context);
            String key = "";
            reader.setKey(key);
            String raw = reader.read();
            return trimIfValid(raw);
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            return "";
        }
    }

    /**
     * Returns "" for a null context before anything else. The action, package and class must all
     * decrypt, and the cache is checked before any decryption.
     */
    private static String queryByComponent(Context context) {
        final String label = XorStringCodec.xorTransform("").intern();
        if (context == null) return "";
        try {
            if (!TextUtils.isEmpty(cachedComponentId)) return cachedComponentId;
            String action = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(action)) return "";
            String pkg = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(pkg)) return "";
            String cls = AesCipher.decrypt(XorStringCodec.xorTransform("").intern(), Config.key);
            if (TextUtils.isEmpty(cls)) return "";

            ComponentName cn = new ComponentName(pkg, cls);
            Intent baseIntent = new Intent(action);
            // The copy keeps the action from baseIntent, and setComponent then pins the exact
            // package and class to bind.
            Intent intent = new Intent(baseIntent);
            intent.setComponent(cn);

            BinderQueueConnection conn = new BinderQueueConnection();
            boolean bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            if (!bound) return "";
            try {
                final IBinder binder = pollBinder(conn.binderQueue, XorStringCodec.xorTransform("").intern());
                if (binder == null) return "";
                TokenProxy proxy = new TokenProxy(binder);
                String val = proxy.queryToken();
                val = trimIfValid(val);
                if (!TextUtils.isEmpty(val)) cachedComponentId = val;
                return val;
            } catch (Throwable t) {
                Logger3.logWarnQuiet(label, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            } finally {
                if (bound) unbindQuietly(context, conn);
            }
        } catch (Throwable t) {
            Logger3.logWarnQuiet(label, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.toString()).toString());
        }
        return "";
    }

    /**
     * The cache is checked outside the try, so a stored value returns with no client created. Only
     * a value that passes trimIfValid is stored in cachedFallbackId.
     */
    private static String queryFallback(Context context) {
        if (!TextUtils.isEmpty(cachedFallbackId)) return cachedFallbackId;
        try {
            IdentifierClient client = new IdentifierClient(context);
            String r = client.queryIdentifier();
            String v = trimIfValid(r);
            if (!TextUtils.isEmpty(v)) cachedFallbackId = v;
            return v;
        } catch (Throwable t) {
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
        }
        return "";
    }
}
