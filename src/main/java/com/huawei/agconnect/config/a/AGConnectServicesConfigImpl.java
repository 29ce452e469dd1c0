/*
 * Resolves config values by path for one app package. Every read first makes sure a ConfigReader
 * exists: loadReader builds it once under a lock, from the overlay stream if one was set or else
 * as an EncryptedResourceConfigReader for the package, and then derives the route policy.
 * getString normalizes the key and checks, in order, values from setParam, a processor registered
 * in JsonProcessingFactory, and finally the reader with the caller's default.
 */
package com.huawei.agconnect.config.a;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.JsonProcessingFactory;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AGConnectServicesConfigImpl extends AGConnectServicesConfig {
    // Guards the one-time creation of the config source.
    private final Object lock = new Object();
    private final Context context;
    private final String packageName;

    /**
     * Stays UNKNOWN until loadRoutePolicy or setRoutePolicy sets it; once it holds a known value,
     * it is never recomputed.
     */
    private AGCRoutePolicy routePolicy = AGCRoutePolicy.UNKNOWN;
    // Values set through setParam, checked before the config source.
    private final Map<String, String> params = new HashMap<>();
    // Overlay stream; consumed and cleared on first load.
    private LazyInputStream overlayStream;
    // Config source, created lazily.
    private volatile ConfigReader reader;

    public AGConnectServicesConfigImpl(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Wraps an already open stream so it can be stored as the overlay; get ignores its context
     * argument and returns that stream.
     */
    private static LazyInputStream toLazyStream(Context context, InputStream stream) {
        return new LazyInputStream(context) {
            @Override
            public InputStream get(Context context) {
                return stream;
            }
        };
    }

    /**
     * Skips leading slashes and prepends the codec prefix, the same steps setParam applies through
     * ConfigUtils.normalizeKey, so stored and looked-up keys match; for example, "//a/b" becomes
     * the prefix plus "a/b".
     */
    private static String normalizeKey(String key) {
        int prefixLen = 0;
        if (key.length() > 0) {
            char first;
            do {
                first = key.charAt(prefixLen);
            } while (first == '/' && ++prefixLen > 0);
        }

        StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb.append(key.substring(prefixLen));

        return sb.toString();
    }

    private void loadReader() {
        if (reader == null) {
            synchronized (lock) {
                // Checked again under the lock so that two threads racing here build only one
                // reader.
                if (reader == null) {
                    if (overlayStream != null) {
                        // The overlay is read once, then closed and dropped; an overlay set after
                        // the reader exists is never used.
                        reader = new JsonConfigReader(overlayStream.loadInputStream());
                        overlayStream.close();
                        overlayStream = null;
                    } else {
                        reader = new EncryptedResourceConfigReader(context, packageName);
                    }
                }

                // Runs under the lock whenever this thread found no reader at entry, even if
                // another thread built one meanwhile; it does nothing once the policy is known.
                loadRoutePolicy();
            }
        }
    }

    private String processOption(String key) {
        Map<String, JsonProcessingFactory.JsonProcessor> processors = JsonProcessingFactory.getProcessors();
        // A key with no registered processor, or one mapped to null, yields null, so getString
        // moves on to the reader.
        if (!processors.containsKey(key)) {
            return null;
        }

        JsonProcessingFactory.JsonProcessor processor = processors.get(key);
        return processor == null ? null : processor.processOption(this);
    }

    private void loadRoutePolicy() {
        if (routePolicy == AGCRoutePolicy.UNKNOWN) {
            if (reader != null) {
                String primary = reader.getString(XorStringCodec._se_v1("").intern(), null);
                String secondary = reader.getString(XorStringCodec._se_v1("").intern(), null);
                // ConfigUtils.getRoutePolicy tries the first value as a route code, then the
                // second as a region, and returns UNKNOWN if neither matches.
                routePolicy = ConfigUtils.getRoutePolicy(primary, secondary);
            } else {
                Log.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            }
        }
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Any text other than "true" (case ignored) gives false, so a stored "yes" reads as false
        // even when the default is true.
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getIdentifier() {
        return XorStringCodec._se_v1("").intern();
    }

    @Override
    public int getInt(String key) {
        return getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        try {
            // Unparsable text such as "12a" falls back to defaultValue instead of throwing.
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException ignore) {
            return defaultValue;
        }
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public AGCRoutePolicy getRoutePolicy() {
        // Skips loading when the policy is already set, for example by setRoutePolicy, or when a
        // reader already exists.
        if (routePolicy == AGCRoutePolicy.UNKNOWN && reader == null) {
            loadReader();
        }
        return routePolicy;
    }

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (key == null) {
            throw new NullPointerException(XorStringCodec._se_v1("").intern());
        }
        if (reader == null) {
            loadReader();
        }

        key = normalizeKey(key);

        String result = params.get(key);
        if (result != null) {
            return result;
        }

        result = processOption(key);
        if (result != null) {
            return result;
        }

        return reader.getString(key, defaultValue);
    }

    @Override
    public void overlayWith(LazyInputStream lazyInputStream) {
        this.overlayStream = lazyInputStream;
    }

    @Override
    public void overlayWith(InputStream inputStream) {
        overlayWith(toLazyStream(context, inputStream));
    }

    @Override
    public void setParam(String key, String value) {
        params.put(ConfigUtils.normalizeKey(key), value);
    }

    @Override
    public void setRoutePolicy(AGCRoutePolicy policy) {
        routePolicy = policy;
    }

}
