/*
 * Opens the push connection's TCP socket on a worker. work() reads the configured connect address,
 * splits it into a host and a port, and connects with a timeout. It records the outcome in the
 * inherited status and errorMessage fields. onEnded() then reports that outcome once to the
 * ConnectorListener given at construction: cancellation, an error, or the connected socket. stop()
 * only changes the status, so a cancel during the blocking connect is noticed when work()
 * finishes.
 */
package com.igexin.net.transport;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.base.lib.net.socket.transport.listener.ConnectorListener;
import com.igexin.codec.ByteCodec;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.dns.ServerSwitcher;


import java.net.InetSocketAddress;
import java.net.Socket;

public final class b extends SocketWorker {

    /**
     * Passed to the base class and returned by workerTypeId(); the reader and writer workers use
     * -2035 and -2036.
     */
    public static final int TYPE_ID = -2037;
    private static final String EMPTY = "";
    /**
     * Milliseconds, so Socket.connect gives up after 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Assigned before the connect is tried, so onEnded() hands it out only when the status shows
     * success.
     */
    private Socket connectedSocket;
    private ConnectorListener listener;

    public b(ConnectorListener callback) {
        super(TYPE_ID, null);
        listener = callback;
    }

    @Override
    public final void onEnded() {
        super.onEnded();
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        // Status c is the one stop() sets, and work() never overwrites it, so a stop is reported
        // as cancellation whatever the connect did.
        if (listener != null) {
            if (status == SocketWorker.Status.c) {
                listener.onCancelled();
            } else if (status == SocketWorker.Status.b) {
                // An error is reported only when a message was recorded; with an empty message the
                // listener hears nothing.
                if (!TextUtils.isEmpty(errorMessage)) {
                    listener.onError(new Exception(errorMessage));
                }
            } else if (status == SocketWorker.Status.a) {
                Socket socket = connectedSocket;
                if (socket != null) {
                    listener.onConnected(socket);
                }
            }
        }
        // Clearing the listener after reporting makes any later onEnded call skip every callback.
        listener = null;
    }

    @Override
    public final void work() throws Exception {
        super.work();

        ServerSwitcher.getInstance().reset();

        String connectAddress = SDKUrlConfig.getConnectAddress();
        String host;
        int port;
        // A bad address, such as a missing part or a non-numeric port, is logged and rethrown, so
        // the worker fails before any socket exists.
        try {
            // parts[1] is the host, parts[2] the port
            String[] parts = ByteCodec.parseUrl(connectAddress);
            host = parts[1];
            port = Integer.parseInt(parts[2]);
        } catch (Exception e) {
            PushLogger.logException(e);
            PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.toString()).toString(), new Object[0]);
            throw e;
        }
        PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(connectAddress).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
        ConnectorListener callback = this.listener;
        if (callback != null) {
            callback.onStopped();
        }
        Socket socket = connectedSocket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(connectAddress).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
            PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(connectAddress).append(XorStringCodec._se_v1("").intern()).append(port).toString(), new Object[0]);
            // A stop() that arrived during the blocking connect keeps status c, so onEnded reports
            // cancellation instead of success.
            if (status != SocketWorker.Status.c) {
                status = SocketWorker.Status.a;
            }
        } catch (Exception e) {
            if (status != SocketWorker.Status.c) {
                status = SocketWorker.Status.b;
                errorMessage = e.toString();
            }
        }
        finished = true;
    }

    @Override
    public final int workerTypeId() {
        return TYPE_ID;
    }

    @Override
    public final void stop() {
        status = SocketWorker.Status.c;
    }
}
