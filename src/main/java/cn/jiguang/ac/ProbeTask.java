/*
 * Sends one UDP probe to a server and, when the reply unpacks to a non-empty ProbeConfig, stores
 * its lists and settings in preferences and returns it. The server is either fixed at construction
 * or picked by an EndpointFilter for the network state ProbeManager reports. ProbeManager supplies
 * the payload. Each send is tracked in request and traffic counters, and a failed probe is
 * recorded as a sample with its error code and elapsed time. When a ThrottledTaskRunner was given,
 * a successful config is also passed to its setResult.
 */
package cn.jiguang.ac;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.config.JConfig;
import cn.jiguang.control2.ErrorCodeException;
import cn.jiguang.internal.JConstants;
import cn.jiguang.probe.Endpoint;
import cn.jiguang.probe.EndpointFilter;
import cn.jiguang.probe.ProbeConfig;
import cn.jiguang.probe.ProbeManager;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.probe.ThrottledTaskRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.Callable;

public class ProbeTask implements Callable<Object> {
    private final ProbeManager a_3;
    private final ThrottledTaskRunner b_3;
    private final EndpointFilter c_3;
    private Endpoint e_3;
    private Set<String> d_3;

    /**
     * Fixed-target form: runner and filter stay null, so a() always probes this server and no
     * runner is told of the result.
     */
    public ProbeTask(ProbeManager controller, Endpoint server, Set<String> extraTags) {
        this.a_3 = controller;
        this.b_3 = null;
        this.c_3 = null;
        this.e_3 = server;
        this.d_3 = extraTags;
    }

    /**
     * Selecting form: the target is chosen on each call, and the extra tags stay null when the
     * payload is built.
     */
    public ProbeTask(ProbeManager controller, ThrottledTaskRunner runner, EndpointFilter selector) {
        this.a_3 = controller;
        this.b_3 = runner;
        this.c_3 = selector;
    }

    /**
     * Does nothing for a null or empty config. Otherwise it logs the allow and deny lists with the
     * network name and records changes to those two lists. It then stores the other lists, the
     * extra config, the enabled flag, the current elapsed-realtime time and the network name.
     * Finally it hands the rate limit, sample count and retry count to cn.jiguang.w.j.
     */
    private static void a(Context context, ProbeConfig result) {
        if (result != null && !result.isEmpty()) {
            String allowedAddresses = Endpoint.join(result.allowTargets);
            String deniedAddresses = Endpoint.join(result.denyTargets);
            String others = Endpoint.join(result.fallbackTargets);
            String backups = Endpoint.join(result.priorTargets);
            String lastBrokenIPs = Endpoint.join(result.backupTargets);
            String extra = result.extraConfig != null ? result.extraConfig.toString() : null;
            String networkName = cn.jiguang.util.NetworkUtils.getNetworkName(context);
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(allowedAddresses).append(XorStringCodec._se_v1("").intern());
            sb.append(deniedAddresses).append(XorStringCodec._se_v1("").intern());
            sb.append(networkName);
            cn.jiguang.x.f.c(XorStringCodec._se_v1("").intern(), sb.toString());
            a(context, allowedAddresses, deniedAddresses);
            // These six settings go in one put; the network name follows in a separate put.
            PrefsStore.put(context, Setting.stringByFlagC(false).setValue(others), Setting.stringByFlagC(true).setValue(backups), Setting.stringOption11().setValue(lastBrokenIPs), Setting.stringOption12().setValue(extra), Setting.boolOption04().setValue(result.enabled),
                    Setting.settingLong23().setValue(SystemClock.elapsedRealtime()));
            PrefsStore.put(context, Setting.stringOption29().setValue(networkName));
            cn.jiguang.w.j.a(context, result.rateLimit);
            cn.jiguang.w.j.b(context, result.sampleCount);
            cn.jiguang.w.j.c(context, result.retryCount);
        }
    }

    /**
     * Stores each of the allow and deny lists as the list, the separator, then the time it was
     * recorded. A new entry is written when none is stored, when the stored list differs, or when
     * it matches but Endpoint.isExpired is true for its time. Example: stored "A,B" with time 1000
     * and new "A,B" is rewritten only if isExpired("1000") holds.
     */
    private static void a(Context context, String allowedAddresses, String deniedAddresses) {
        long now = System.currentTimeMillis();
        String historyDenied = PrefsStore.get(context, Setting.stringOption10());
        String historyAllowed = PrefsStore.get(context, Setting.stringOption09());
        boolean recordNewAllow = false;
        boolean recordNewDeny = false;
        String seperator = XorStringCodec._se_v1("").intern();
        if (!TextUtils.isEmpty(historyAllowed)) {
            // split treats the separator as a regular expression; an entry made only of separators
            // splits to an empty array, which is handled like no entry.
            String[] tmp = historyAllowed.split(seperator);
            if (tmp != null && tmp.length > 0) {
                if (!TextUtils.equals(tmp[0], allowedAddresses)) {
                    recordNewAllow = true;
                } else if (tmp.length > 1 && Endpoint.isExpired(tmp[1])) {
                    recordNewAllow = true;
                }
            } else {
                recordNewAllow = true;
            }
        } else {
            recordNewAllow = true;
        }
        if (recordNewAllow) {
            String newAllowed = allowedAddresses + seperator + now;
            PrefsStore.put(context, Setting.stringOption09().setValue(newAllowed));
        }
        if (!TextUtils.isEmpty(historyDenied)) {
            String[] tmp = historyDenied.split(seperator);
            if (tmp != null && tmp.length > 0) {
                if (!TextUtils.equals(tmp[0], deniedAddresses)) {
                    recordNewDeny = true;
                } else if (tmp.length > 1 && Endpoint.isExpired(tmp[1])) {
                    recordNewDeny = true;
                }
            } else {
                recordNewDeny = true;
            }
        } else {
            recordNewDeny = true;
        }
        if (recordNewDeny) {
            String newDenied = deniedAddresses + seperator + now;
            PrefsStore.put(context, Setting.stringOption10().setValue(newDenied));
        }
    }

    /**
     * Returns a pair: slot 0 holds the parsed ProbeConfig on success or an Integer error code, and
     * slot 1 the round-trip milliseconds, 0 when nothing was sent.
     */
    private Object[] a(DatagramSocket socket, InetAddress ip, int port) {
        Object[] result = new Object[2];
        result[1] = 0L;
        byte[] message;
        try {
            // A payload error returns its code before any request is opened or counted.
            message = a_3.getPayload(d_3);
        } catch (ErrorCodeException e) {
            result[0] = e.getErrorCode();
            return result;
        }

        // Every later exit closes this request with its outcome: 3 for a send failure, the unpack
        // error code, 6 for an empty config, 0 for success.
        String requestKey = cn.jiguang.cache.CacheManager.getInstance().startIndexedRequest(ip.getHostAddress(), port);
        cn.jiguang.am.c.a().b(ip.getHostAddress() + XorStringCodec._se_v1("").intern() + port, XorStringCodec._se_v1("").intern(), message.length);
        long startTime = cn.jiguang.cache.ContextHelper.startRecord(JConstants.getAppContext(), 4);
        DatagramPacket packet = new DatagramPacket(message, message.length, ip, port);

        // Timing starts right before the send, so slot 1 covers the network round trip but not
        // payload building or unpacking.
        long t1 = SystemClock.uptimeMillis();
        byte[] response;
        try {
            response = SessionManager.sendUdpAndReceive(socket, packet);
        } catch (Exception e) {
            cn.jiguang.cache.ContextHelper.recordFailure(JConstants.getAppContext(), 4, startTime, 3, "");
            cn.jiguang.cache.CacheManager.getInstance().completeIndexedRequest(requestKey, 3);
            result[0] = 3;
            result[1] = SystemClock.uptimeMillis() - t1;
            return result;
        }

        cn.jiguang.cache.ContextHelper.recordSuccess(JConstants.getAppContext(), 4, startTime);
        int bytes = response.length;
        cn.jiguang.am.c.a().c(ip.getHostAddress() + XorStringCodec._se_v1("").intern() + port, XorStringCodec._se_v1("").intern(), bytes);
        result[1] = SystemClock.uptimeMillis() - t1;
        try {
            response = SessionManager.unpackResponse(response);
        } catch (ErrorCodeException e) {
            result[0] = e.getErrorCode();
            cn.jiguang.cache.CacheManager.getInstance().completeIndexedRequest(requestKey, e.getErrorCode());
            return result;
        }

        // Decoded with the platform default charset.
        String content = new String(response);
        ProbeConfig config = new ProbeConfig(content);
        if (config.isEmpty()) {
            result[0] = 6;
            cn.jiguang.cache.CacheManager.getInstance().completeIndexedRequest(requestKey, 6);
            return result;
        }
        cn.jiguang.cache.CacheManager.getInstance().completeIndexedRequest(requestKey, 0);
        a(a_3.context, config);
        config.probeTarget = new Endpoint(ip, port);
        result[0] = config;
        return result;
    }

    /**
     * With a filter, asks it for the next endpoint for ProbeManager's current network state;
     * otherwise uses the fixed server. Any throwable is logged and gives null.
     */
    public ProbeConfig a() {
        try {
            if (c_3 != null) {
                int networkState = a_3.resolveState();
                Endpoint ipAddress = c_3.nextEndpoint(networkState);
                return a(ipAddress);
            } else {
                return a(e_3);
            }
        } catch (Throwable e) {
            StringBuilder message = new StringBuilder(XorStringCodec._se_v1("").intern());
            message.append(e);
            cn.jiguang.x.f.i(XorStringCodec._se_v1("").intern(), message.toString());
        }
        return null;
    }

    /**
     * Lets the task run on an executor; the value returned is a ProbeConfig or null.
     */
    @Override
    public Object call() {
        return a();
    }

    /**
     * Returns null when the server or its address is null, when the probe throws, or when the
     * reply yields no config.
     */
    public ProbeConfig a(Endpoint server) {
        String separator = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String message = XorStringCodec._se_v1("").intern();
        String messageDebug = XorStringCodec._se_v1("").intern();
        String messageError = XorStringCodec._se_v1("").intern();
        if (server == null || server.address == null) {
            return null;
        }

        DatagramSocket socket = null;
        ProbeConfig result = null;
        try {
            socket = new DatagramSocket();
            // configured host and port override the given server
            if (!TextUtils.isEmpty(JConfig.proxyHost)) {
                // This writes into the given Endpoint, so the caller's object keeps the overridden
                // address and port afterwards.
                server.address = InetAddress.getByName(JConfig.proxyHost);
            }
            if (JConfig.proxyPort > 0) {
                server.port = JConfig.proxyPort;
            }
            cn.jiguang.x.f.c(tag, messageDebug + server.address + separator + server.port);
            Object[] values = a(socket, server.address, server.port);
            Object responseValue = values[0];
            if (responseValue instanceof ProbeConfig) {
                // The address family picks which stored-server setting is written, one for IPv4
                // and one otherwise, and is also reported to ProbeManager.
                boolean isIPv4Address = server.address instanceof Inet4Address;
                a_3.updateState(isIPv4Address);

                String serverString = server.toString();
                Setting<String> server1 = Setting.stringByFlagB(isIPv4Address).setValue(serverString);
                PrefsStore.put(a_3.context, server1);

                if (b_3 != null) {
                    b_3.setResult(values[0]);
                }
                result = (ProbeConfig) values[0];
            } else {
                // Otherwise slot 0 holds the error code, and slot 1 holds the time spent before
                // the failure.
                int errorCode = (Integer) responseValue;
                long time = (Long) values[1];
                cn.jiguang.x.f.i(tag, message + errorCode + XorStringCodec._se_v1("").intern() + server.address + separator + server.port);
                a_3.recordSample(1, server.address.getHostAddress(), server.port, cn.jiguang.stats2.ConditionChecker.getState(a_3.context), time, errorCode);
            }
        } catch (Throwable ex) {
            cn.jiguang.x.f.i(tag, messageError + ex);
        } finally {
            // Closed on every path, including when the proxy lookup or the probe throws.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return result;
    }
}
