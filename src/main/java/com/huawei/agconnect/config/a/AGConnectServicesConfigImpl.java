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
    private final Object e = new Object();
    private final Context a;
    private final String b;

    private AGCRoutePolicy f = AGCRoutePolicy.UNKNOWN;
    // Values set through setParam, checked before the config source.
    private final Map<String, String> g = new HashMap<>();
    // Overlay stream; consumed and cleared on first load.
    private LazyInputStream c;
    // Config source, created lazily.
    private volatile ConfigReader d;

    public AGConnectServicesConfigImpl(Context context, String packageName) {
        this.a = context;
        this.b = packageName;
    }

    private static LazyInputStream a(Context context, InputStream stream) {
        return new LazyInputStream(context) {
            @Override
            public InputStream get(Context context) {
                return stream;
            }
        };
    }

    private static String a(String key) {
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

    private void a() {
        if (d == null) {
            synchronized (e) {
                if (d == null) {
                    if (c != null) {
                        d = new JsonConfigReader(c.loadInputStream());
                        c.close();
                        c = null;
                    } else {
                        d = new EncryptedResourceConfigReader(a, b);
                    }
                }

                b();
            }
        }
    }

    private String b(String key) {
        Map<String, JsonProcessingFactory.JsonProcessor> processors = JsonProcessingFactory.getProcessors();
        if (!processors.containsKey(key)) {
            return null;
        }

        JsonProcessingFactory.JsonProcessor processor = processors.get(key);
        return processor == null ? null : processor.processOption(this);
    }

    private void b() {
        if (f == AGCRoutePolicy.UNKNOWN) {
            if (d != null) {
                String primary = d.getString(XorStringCodec._se_v1("").intern(), null);
                String secondary = d.getString(XorStringCodec._se_v1("").intern(), null);
                f = ConfigUtils.a(primary, secondary);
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
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
    }

    @Override
    public Context getContext() {
        return a;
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
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException ignore) {
            return defaultValue;
        }
    }

    @Override
    public String getPackageName() {
        return b;
    }

    @Override
    public AGCRoutePolicy getRoutePolicy() {
        if (f == AGCRoutePolicy.UNKNOWN && d == null) {
            a();
        }
        return f;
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
        if (d == null) {
            a();
        }

        key = a(key);

        String result = g.get(key);
        if (result != null) {
            return result;
        }

        result = b(key);
        if (result != null) {
            return result;
        }

        return d.getString(key, defaultValue);
    }

    @Override
    public void overlayWith(LazyInputStream lazyInputStream) {
        this.c = lazyInputStream;
    }

    @Override
    public void overlayWith(InputStream inputStream) {
        overlayWith(a(a, inputStream));
    }

    @Override
    public void setParam(String key, String value) {
        g.put(ConfigUtils.a(key), value);
    }

    @Override
    public void setRoutePolicy(AGCRoutePolicy policy) {
        f = policy;
    }

}
