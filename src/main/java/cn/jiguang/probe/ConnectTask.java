/*
 * Makes one connection attempt to an endpoint that EndpointFilter picks, and shares a
 * ThrottledTaskRunner with other attempts running alongside it. The first attempt that connects
 * publishes its connection with setResult. Any attempt that finds hasResult already true, before
 * or after connecting, backs out and returns null. Each attempt opens a CacheManager query and
 * completes it on every path, and records the outcome through ContextHelper. It also records it
 * through HostSelector.recordHost, with priority 1 on success and -1 plus the latency on failure,
 * and this steers later host ordering.
 */
package cn.jiguang.probe;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache.CacheManager;
import cn.jiguang.cache.ContextHelper;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.config.JConfig;
import cn.jiguang.control2.ErrorCodeException;
import cn.jiguang.control3.Logger2;
import cn.jiguang.internal.JConstants;
import cn.jiguang.socket.BaseConnection;
import cn.jiguang.socket.SocketConnection;
import cn.jiguang.socket.SslSocket;
import cn.jiguang.stats2.ConditionChecker;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.HashUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

public class ConnectTask implements Callable {

    private final ThrottledTaskRunner listener;
    private final ProbeManager manager;
    /**
     * ConnectionWorker whose stopped flag cancels the attempt. A null worker is treated the same
     * as a stopped one.
     */
    private final ConnectionWorker state;
    private final EndpointFilter hostProvider;

    public ConnectTask(
            final ProbeManager manager,
            final ThrottledTaskRunner listener,
            final EndpointFilter hostProvider,
            final ConnectionWorker state) {
        this.listener = listener;
        this.manager = manager;
        this.hostProvider = hostProvider;
        this.state = state;
    }

    @Override
    public Object call() {
        return connectOnce();
    }

    /**
     * The endpoint depends on the state that manager.resolveState returns. Any Throwable,
     * including UnknownHostException from a proxy lookup, is logged, reported with code 1408 and
     * turned into a null result.
     */
    public BaseConnection connectOnce() {
        BaseConnection connection = null;
        try {
            if (hostProvider != null) {
                int state = manager.resolveState();
                Endpoint endpoint = hostProvider.nextEndpoint(state);
                connection = connectToAddress(endpoint);
            }
        } catch (Throwable e) {
            String msgString = XorStringCodec._se_v1("").intern() + e;
            Logger2.warn(XorStringCodec._se_v1("").intern(), msgString);
            SessionManager.ReportSender.sendReport(
                    manager.context,
                    1408,
                    XorStringCodec._se_v1("").intern() + msgString);
        }

        return connection;
    }

    /**
     * Returns the open connection only on success; every other path returns null. Connecting
     * blocks, so this must run off the main thread.
     */
    public BaseConnection connectToAddress(Endpoint endpoint) throws UnknownHostException {
        // Another attempt has already won, so no socket is opened at all.
        if (listener.hasResult()) {
            return null;
        }

        // A null or stopped worker goes to the else branch, which sets a -991 error on the shared
        // runner.
        if (state != null && !state.stopped) {
            if (endpoint == null) {
                return null;
            }

            // The proxy settings change the caller's Endpoint object in place, so the saved
            // endpoint and the HostStat keys later carry the proxy's host and port. getByName may
            // block while it resolves the name.
            if (!TextUtils.isEmpty(JConfig.proxyHost)) {
                endpoint.host = JConfig.proxyHost;
                endpoint.address = InetAddress.getByName(JConfig.proxyHost);
            }

            if (JConfig.proxyPort > 0) {
                endpoint.port = JConfig.proxyPort;
            }

            String separator = XorStringCodec._se_v1("").intern();
            String msg = XorStringCodec._se_v1("").intern() + endpoint.address + separator + endpoint.port;
            String tag = XorStringCodec._se_v1("").intern();
            Logger2.fileDebug(tag, msg);
            long start = SystemClock.uptimeMillis();
            String errMsg = null;
            BaseConnection connection;
            // SessionManager.isFlagEnabled chooses between an SSL socket and a plain socket. Both
            // are built with the same two arguments.
            if (SessionManager.isFlagEnabled(manager.context)) {
                Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern());
                connection = new SslSocket(8128, 20);
            } else {
                connection = new SocketConnection(8128, 20);
            }

            int mark = connection.mark;
            // The key opened here must be closed with completeSizedRequest. Each of the three
            // exits below does this, with -991 or with the connect result.
            String key = CacheManager.getInstance().startQuery(endpoint.host, endpoint.port, mark);
            long connectionKey = ContextHelper.startRecord(JConstants.getAppContext(), 1);
            // An error code of 0 means the connection succeeded. Any other value is a failure
            // code.
            int errorCode = connection.connect(endpoint.host, endpoint.port);
            Context appContext = JConstants.getAppContext();
            if (errorCode == 0) {
                ContextHelper.recordSuccess(appContext, 1, connectionKey);
            } else {
                ContextHelper.recordFailure(appContext, 1, connectionKey, errorCode, "");
            }

            // Checked again after the blocking connect, because another attempt may have won in
            // the meantime. This connection is then closed, its query is completed with -991, and
            // no error is set.
            if (listener.hasResult()) {
                CommonUtils.closeQuietly(connection);
                CacheManager.getInstance().completeSizedRequest(key, -991);
                return null;
            }

            // The worker was stopped during the connect. Unlike the lost-race case, this sets a
            // -991 error on the runner. state cannot be null here because of the earlier check.
            if (state.stopped) {
                ErrorCodeException exception = new ErrorCodeException(-991, null);
                listener.setError(exception);
                CommonUtils.closeQuietly(connection);
                CacheManager.getInstance().completeSizedRequest(key, -991);
                return null;
            }
            CacheManager.getInstance().completeSizedRequest(key, errorCode);

            if (errorCode == 0) {
                // The flag is true for an IPv4 address or for a host that
                // HashUtils.matchesBasePattern accepts, and it selects which connectedEndpoint
                // setting stores the endpoint.
                boolean isAvailable =
                        endpoint.address instanceof Inet4Address || HashUtils.matchesBasePattern(endpoint.host);
                PrefsStore.put(manager.context,
                        new Setting[] {Setting.connectedEndpoint(isAvailable).setValue(endpoint.toString())});

                errMsg = XorStringCodec._se_v1("").intern() + endpoint.address + separator + endpoint.port;
                Logger2.fileInfo(tag, errMsg);
                // Publishes the connection to the runner first. recordHost then saves priority 1
                // with latency 0 for this endpoint.
                this.listener.setResult(connection);
                HostSelector.recordHost(manager.context, endpoint, 1, 0L);
                return connection;
            } else {
                // Latency counts from before the socket was created. For example, start 1000 and
                // now 1350 gives 350 ms, which is logged, sampled and stored.
                long latency = SystemClock.uptimeMillis() - start;
                long substate = ConditionChecker.getState(manager.context);
                manager.recordSample(2, endpoint.host, endpoint.port, substate, latency, errorCode);
                errMsg = XorStringCodec._se_v1("").intern() + errorCode + XorStringCodec._se_v1("").intern()
                        + endpoint.address + separator + endpoint.port
                        + XorStringCodec._se_v1("").intern() + latency;
                Logger2.info(tag, errMsg);
                // Priority -1 ranks this host below hosts stored with 0 or 1 the next time
                // HostSelector sorts. The socket is closed and the failure is reported with code
                // 1407.
                HostSelector.recordHost(manager.context, endpoint, -1, latency);
                CommonUtils.closeQuietly(connection);
                SessionManager.ReportSender.sendReport(
                        manager.context,
                        1407,
                        XorStringCodec._se_v1("").intern() + errMsg);
                return null;
            }
        } else {
            ErrorCodeException exception = new ErrorCodeException(-991, null);
            listener.setError(exception);
            return null;
        }
    }
}
