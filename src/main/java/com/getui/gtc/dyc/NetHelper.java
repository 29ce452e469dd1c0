/*
 * Sends configuration requests through Fetcher and passes the callbacks on to the caller's
 * listener. requestByTimeout reads the service's current server from ServerManager and formats it
 * into the request URL. Its wrapping listener confirms that server when a response arrives, or
 * asks ServerManager to switch away from it after an I/O failure and then tries again.
 * requestSdkConfig builds its request from an SdkInfo and passes a payload on only when no header
 * comes back. Both return whatever Fetcher.fetch returns.
 */
package com.getui.gtc.dyc;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.cache.ClientIdManager;
import com.getui.gtc.logupload.Logger2;
import com.getui.gtc.server.ServerManager;

import java.io.IOException;
import java.util.Map;

public final class NetHelper {
    /**
     * The listener may be null; the wrapper still logs messages and still confirms or switches
     * servers.
     */
    public static Map<String, String> requestByTimeout(final long timeout, final ConfigListener listener) {
        final String serviceName = XorStringCodec.xorTransform("").intern();
        // serverUrl is captured once, so each callback of this request confirms or switches the
        // server it was sent to, even if ServerManager's current server changes in the meantime.
        final String serverUrl = ServerManager.getServer(serviceName);
        final Request2 request = new Request2.Builder()
                .module(XorStringCodec.xorTransform("").intern())
                .url(String.format(XorStringCodec.xorTransform("").intern(), serverUrl))
                .appId(ClientIdManager.packageName).cid(ClientIdManager.clientId)
                .version(XorStringCodec.xorTransform("").intern())
                .timeout(timeout)
                .listener(new ConfigListener() {
                    @Override
                    public void onMessage(String data) {
                        Logger2.log(XorStringCodec.xorTransform("").intern() + data);
                        if (listener != null) {
                            listener.onMessage(data);
                        }
                    }

                    @Override
                    public void onError(Exception cause) {
                        // Only failures whose cause is an IOException lead to a server switch; any
                        // other error, or one with no cause, is dropped without reaching the
                        // caller's listener.
                        Throwable e = cause.getCause();
                        if (e instanceof IOException) {
                            if (ServerManager.switchServer(serviceName, serverUrl)) {
                                Logger2.log(new StringBuilder(XorStringCodec.xorTransform("").intern()).append(serverUrl)
                                        .append(XorStringCodec.xorTransform("").intern())
                                        .append(ServerManager.getServer(serviceName)).toString());
                                // The retry goes to the newly chosen server with the fixed timeout
                                // 43200000L, not the caller's timeout, and its return value is
                                // discarded. Each further I/O failure tries another switch, so the
                                // chain ends once switchServer returns false or a request ends
                                // another way.
                                requestByTimeout(43200000L, listener);
                            }
                        }
                    }

                    @Override
                    public void onResponse(Map<String, String> header, Map<String, String> payload) {
                        // The server is confirmed before the caller is notified, and also when
                        // listener is null.
                        ServerManager.confirmServer(serviceName, serverUrl);
                        if (listener != null) {
                            listener.onResponse(header, payload);
                        }
                    }
                })
                .build();
        return Fetcher.fetch(GtcProvider.context(), request);
    }

    public static Map<String, String> requestSdkConfig(final SdkInfo info, final ResultListener listener) {
        final String serviceName = XorStringCodec.xorTransform("").intern();
        final String serverUrl = ServerManager.getServer(serviceName);
        // The SdkInfo's own URL is used when it is non-empty, and only otherwise the server from
        // ServerManager; this request never confirms or switches servers.
        Request2 request = new Request2.Builder()
                .url(TextUtils.isEmpty(info.getPsUrl()) ? String.format(XorStringCodec.xorTransform("").intern()
                        , serverUrl) : info.getPsUrl())
                .module(info.getModuleName()).cid(info.getCid()).version(info.getVersion())
                .appId(info.getAppid()).timeout(43200000L)
                .listener(new ConfigListener() {
                    @Override
                    public void onMessage(String data) {
                        Logger2.log(XorStringCodec.xorTransform("").intern() + data);
                    }

                    @Override
                    public void onError(Exception cause) {

                    }

                    @Override
                    public void onResponse(Map<String, String> header, Map<String, String> payload) {
                        // The payload reaches listener.onResult only when the header is null and
                        // the payload is not; a response with any header is ignored.
                        if (header == null) {
                            if (payload != null) {
                                if (listener != null) {
                                    listener.onResult(payload);
                                }
                            }
                        }
                    }
                })
                .build();
        return Fetcher.fetch(GtcProvider.context(), request);
    }

    public interface ResultListener {
        void onResult(Map<String, String> payload);
    }
}
