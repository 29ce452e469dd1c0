/*
 * Runs connection events on a Looper thread, so the events handled here reach the
 * ConnectionManager singleton in message order on one thread. Message codes are the
 * ConnectionEvent constants minus one. Start launches the connector only when neither an open
 * socket nor a connector exists, and connect hands the socket in message.obj to the manager. Stop
 * and reconnect mark the manager disconnected or close its connections, and task timeout
 * dispatches tasks named by a string. Any Throwable is logged and swallowed, so one bad message
 * cannot end the looper.
 */
package com.igexin.net.transport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.XorStringCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.push.core.CoreContext;


import java.net.Socket;

public final class c extends Handler {
    public c(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            ConnectionManager connection;
            switch (message.what) {
                case ConnectionEvent.STARTED - 1:
                    connection = ConnectionManager.getInstance();
                    // Open means a socket exists and is not closed; a null socket counts as not
                    // connected.
                    boolean connected = (connection.socket == null || connection.socket.isClosed()) ? false : true;
                    // Either an open socket or an existing connector already satisfies a start, so
                    // the request is only logged and duplicate start messages never create a
                    // second connector.
                    if (connected || connection.connector != null) {
                        StringBuilder stringBuilder = new StringBuilder(XorStringCodec._se_v1("").intern());
                        stringBuilder.append(connected).append(XorStringCodec._se_v1("").intern()).append(connection.connector);
                        PushLogger.filelogFormatted(stringBuilder.toString(), new Object[0]);
                        return;
                    }
                    PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                    connection.startConnector();
                    return;
                case ConnectionEvent.CONNECTED - 1:
                    ConnectionManager.getInstance().connect((Socket) message.obj);
                    return;
                case ConnectionEvent.STOPPED - 1:
                    connection = ConnectionManager.getInstance();
                    if (connection.isIdle()) {
                        // paused keeps a repeated stop message from calling markDisconnected again
                        // while idle; nothing here clears it.
                        if (!connection.paused) {
                            connection.markDisconnected();
                            connection.paused = true;
                            return;
                        }
                        return;
                    }
                    return;
                case ConnectionEvent.RECONNECT - 1:
                    connection = ConnectionManager.getInstance();
                    // Pending tasks are cleared before any of the branches below.
                    connection.clearTasks();
                    // With no connector, reader or writer, or with an idle manager, there is
                    // nothing to tear down, so only the disconnected state is set; otherwise the
                    // open connections are closed.
                    if (connection.connector == null && connection.reader == null && connection.writer == null) {
                        connection.markDisconnected();
                        return;
                    } else if (connection.isIdle()) {
                        connection.markDisconnected();
                        return;
                    } else {
                        connection.closeConnections();
                        return;
                    }
                case ConnectionEvent.RECONNECTED - 1:
                    // Only the setMode call changes state here, and it targets the
                    // ConnectionManager in the push.network package, not this package's class.
                    ConnectionManager.getInstance();
                    CoreContext.Holder.getInstance();
                    com.igexin.push.network.ConnectionManager.setMode(ConnectionEvent.RECONNECT);
                    return;
                case ConnectionEvent.TASK_TIMEOUT - 1:
                    connection = ConnectionManager.getInstance();
                    String text = (String) message.obj;
                    PushLogger.debugTagged(XorStringCodec._se_v1("").intern(), text + XorStringCodec._se_v1("").intern());
                    // message.obj must be a String, or the cast throws and the catch below logs
                    // it.
                    connection.dispatchTasks(text);
                    return;
                default:
                    return;
            }
        } catch (Throwable t) {
            PushLogger.logException(t);
        }
    }
}
