/*
 * Asks NetHelper for remote configs, reads one entry, decodes it into a URL and sends an HTTP
 * request, through the given Network when one is passed. ProbeResponseCallback handles the reply:
 * it runs completionCallback and uses extractMatch to pull a value from the body. readHiddenFlag
 * is a separate reflective query on ConnectivityManager and is not called by the other methods.
 */
package com.getui.gtc.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.dyc.ConfigListener;
import com.getui.gtc.dyc.NetHelper;
import com.getui.gtc.logupload.Logger2;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetworkProbe {

    public final Context context;
    /**
     * Optional hook that ProbeResponseCallback runs for every RequestResult, before matching,
     * whether or not a value is found; null means nothing runs.
     */
    public Runnable completionCallback;

    public NetworkProbe(Context context) {
        this.context = context;
    }

    /**
     * A null network is allowed: the request is then built without one, and the report codes
     * become 0 or -1 instead of -3 or -4.
     */
    public void fetchViaNetwork(final Network network) {
        NetHelper.requestByTimeout(0L, new ConfigListener() {
            @Override
            public void onSuccess(Map<String, String> headers, Map<String, String> configs) {
                String probeConfig = configs.get(XorStringCodec._se_v1("").intern());
                if (!TextUtils.isEmpty(probeConfig)) {
                    RequestConfig config = new RequestConfig();
                    // extractMatch only parses bodies whose config has type 2, so without this the
                    // response would always count as a failure.
                    config.type = 2;
                    NetworkProbe probe = NetworkProbe.this;
                    byte[] decoded = Base64.decode(probeConfig.getBytes(), Base64.NO_WRAP);
                    // undo the chained XOR of the config value
                    for (int index = decoded.length - 1; index > 0; index--) {
                        decoded[index] ^= decoded[index - 1];
                    }
                    // The backward walk XORs each byte with the still-encoded byte before it, and
                    // this step then unmasks the first byte; for example, [0x20, 0x41] becomes
                    // [0x20, 0x61] and then [0x37, 0x61].
                    decoded[0] ^= 0x17;
                    // Uses the platform default charset to turn the decoded bytes into the request
                    // URL.
                    String url = new String(decoded);
                    boolean viaNetwork = network != null;
                    BaseRequest requestCallback = new RequestCallback(url, config, network);
                    requestCallback.callback = new ProbeResponseCallback(probe, viaNetwork);
                    new HttpTask(requestCallback).run();
                } else {
                    Logger2.debug(XorStringCodec._se_v1("").intern());
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Logger2.debug(XorStringCodec._se_v1("").intern() + errMsg);
            }
        });
    }

    /**
     * Returns capture group 1 of the first match, but only for a type-2 config with a non-empty
     * body; any other case, no match, or an exception such as a pattern without a group gives
     * null.
     */
    static String extractMatch(String responseBody, RequestConfig probeConfig) {
        try {
            if (probeConfig.type == 2 && !TextUtils.isEmpty(responseBody)) {
                Pattern pattern = Pattern.compile(XorStringCodec._se_v1("").intern());
                final Matcher responseMatcher = pattern.matcher(responseBody);
                if (responseMatcher.find()) {
                    return responseMatcher.group(1);
                }
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }
        return null;
    }

    // calls a hidden no-argument boolean method of ConnectivityManager by reflection
    public static boolean readHiddenFlag(ConnectivityManager connectivityManager) {
        try {
            Method hiddenMethod = ConnectivityManager.class.getDeclaredMethod(XorStringCodec._se_v1("").intern(), (Class[]) null);
            hiddenMethod.setAccessible(true);

            // A missing method, a denied access, or a null result (whose unboxing throws) is
            // caught, so the method returns false.
            return (Boolean) hiddenMethod.invoke(connectivityManager, (Object[]) null);
        } catch (Throwable e) {
            Logger2.error(e);
        }
        return false;
    }
}
