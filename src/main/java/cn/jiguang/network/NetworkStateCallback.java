/*
 * Registers one NetworkCallback with the system connectivity service, using a default
 * NetworkRequest, and turns network changes into JCoreManager.onEvent code 80. The event carries a
 * boolean in a Bundle: true when an available network has Wi-Fi or cellular transport, and false
 * on every loss. Each callback gets its context from AppContext rather than keeping the one passed
 * to register.
 */
package cn.jiguang.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.control3.Logger2;
import cn.jiguang.util.AppContext;

public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    private NetworkRequest request;
    private boolean registered = false;

    private NetworkStateCallback() {
        // If building the request throws, request stays null and register does nothing for the
        // life of the instance.
        try {
            request = new NetworkRequest.Builder().build();
        } catch (Throwable e) {
            String tag = XorStringCodec._se_v1("").intern();
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    public static NetworkStateCallback getInstance() {
        return InstanceHolder.instance;
    }

    public void register(Context context) {
        String tag = XorStringCodec._se_v1("").intern();
        // Registration happens at most once per instance; repeated calls, a null context or a
        // missing request return early.
        if (context == null || null == request ||
                registered) {
            return;
        }
        try {
            String serviceName = XorStringCodec._se_v1("").intern();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(serviceName);
            if (cm != null) {
                cm.registerNetworkCallback(request, this);
                // The flag is set only after registerNetworkCallback returns, so a thrown failure
                // lets a later call try again.
                registered = true;

                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    @Override
    public void onAvailable(Network network) {
        String tag = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();
        String opt = XorStringCodec._se_v1("").intern();
        // Everything is wrapped so that a Throwable is only logged and never escapes into the
        // system callback.
        try {
            Logger2.debug(tag, opt + (null != network ? network.toString() : ""));

            Context context = AppContext.getContext(null);
            if (context != null) {
                String serviceName = XorStringCodec._se_v1("").intern();
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(serviceName);
                if (cm != null) {
                    // Capabilities are looked up for this specific network; null capabilities or
                    // other transports only log a warning and send no event.
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                    if (null != networkCapabilities
                            && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                        Bundle data = new Bundle();
                        data.putBoolean(XorStringCodec._se_v1("").intern(), true);
                        // Code 80 with true reports a usable network to the core event handler.
                        JCoreManager.onEvent(context, "", 80, null, data);
                    } else {
                        Logger2.warn(tag, prefix + networkCapabilities);
                    }
                } else {
                    Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                }
            } else {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    @Override
    public void onLost(Network network) {
        String tag = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            Logger2.fileWarn(tag, prefix + (null != network ? network.toString() : ""));

            Context context = AppContext.getContext(null);
            // Without an application context no event can be sent, so the loss is only logged.
            if (null != context) {
                Bundle data = new Bundle();
                data.putBoolean(XorStringCodec._se_v1("").intern(), false);
                JCoreManager.onEvent(context, "", 80, null, data);
            } else {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    private static final class InstanceHolder {
        private static final NetworkStateCallback instance = new NetworkStateCallback();
    }
}
