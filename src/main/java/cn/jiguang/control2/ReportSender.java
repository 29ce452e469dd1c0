/*
 * Keeps a table of outgoing protocol packets, keyed by session id, so that replies, timeouts and
 * resends can find them. sendProtocol and sendProtocolWithTimeout encode each packet with
 * PacketBuilder, send it when ConnectionController reports a connection, and record it in the
 * pending map either way. The timed variant also schedules a MessageScheduler callback keyed by
 * session id plus 100000. handleResponse and removeProtocol take entries back out, and
 * checkTimeouts walks the map to resend timed entries.
 */
package cn.jiguang.control2;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.control3.Logger2;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.response.PacketBuilder;
import cn.jiguang.scheduler.MessageCallback;
import cn.jiguang.scheduler.MessageScheduler;
import cn.jiguang.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报发送器
 */
public class ReportSender {
    /**
     * Pending packets keyed by session id; an entry stays until handleResponse or removeProtocol
     * removes it.
     */
    private Map<Long, Protocol> pending = new HashMap();
    /**
     * Shared across all callers and read or written only by nextId.
     */
    private static long counter = 1;

    /**
     * The JVM creates INSTANCE when this holder class is first initialised, which happens on the
     * first getInstance call.
     */
    private static final class Holder {
        private static final ReportSender INSTANCE = new ReportSender();
    }

    private ReportSender() {
    }

    public static ReportSender getInstance() {
        return Holder.INSTANCE;
    }

    // Fires when a scheduled protocol has not been answered in time
    private MessageCallback timeoutCallback = new MessageCallback() {
        @Override // cn.jiguang.scheduler.MessageCallback
        public void onMessage(Message msg) {
            // Reverses the offset added when scheduling: a protocol with id 5 is scheduled as what
            // 100005, so this yields 5, which is then passed on in the bundle to
            // ConnectionController.
            long session_id = msg.what - 100000;
            Bundle bundle = new Bundle();
            bundle.putLong(XorStringCodec._se_v1("").intern(), session_id);
            ConnectionController.getInstance().dispatch(JCoreManager.getAppContext(null),
                    XorStringCodec._se_v1("").intern(), bundle);
        }
    };

    private byte[] encodeProtocol(Context context, Protocol protocol2) {
        return PacketBuilder.buildDataPacket(context, protocol2.command, protocol2.encrypt, protocol2.sessionId,
                protocol2.data, 0L);
    }

    public static long nextId() {
        // Trace: with counter at 1 the first call returns 2. When the increment reaches
        // 2147483647, counter resets and the call returns 1, so ids stay within the positive int
        // range.
        long next = counter + 1;
        counter = next;
        if (next >= 2147483647L) {
            counter = 1;
        }
        return counter;
    }

    public Protocol getProtocol(long session_id) {
        return this.pending.get(Long.valueOf(session_id));
    }

    public void checkTimeouts(Context context) {
        if (this.pending.isEmpty()) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return;
        }
        for (Map.Entry<Long, Protocol> entry : this.pending.entrySet()) {
            if (entry.getValue().hasTimeout) {
                // Elapsed milliseconds since sentAt; nanoTime differences are divided by
                // 1,000,000.
                long expires = (System.nanoTime() - entry.getValue().sentAt) / 1000000;
                // A resend happens when the timeout minus elapsed is at least 10000. For example,
                // a timeout of 30000 with 5000 elapsed gives 25000, which resends; otherwise only
                // the elapsed and timeout values are logged.
                if (entry.getValue().timeout - expires >= 10000) {
                    entry.getValue().onResend();
                    Logger2.debug(XorStringCodec._se_v1("").intern(),
                            XorStringCodec._se_v1("").intern() + entry.getValue());
                    ConnectionController.getInstance().getSession().getConnection()
                            .send(encodeProtocol(context, entry.getValue()));
                } else {
                    Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()
                            + expires + XorStringCodec._se_v1("").intern() + entry.getValue().timeout);
                }
            }
        }
    }

    public void removeProtocol(Context context, long session_id) {
        Protocol removed = this.pending.remove(Long.valueOf(session_id));
        if (removed != null) {
            if (removed.hasTimeout) {
                // Uses the same 100000 offset as the schedule call, so the matching timer is
                // cancelled.
                MessageScheduler.getInstance().cancel((int) (session_id + 100000L));
            }
            Logger2.debug(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + removed);
        }
    }

    public void sendProtocol(Context context, long pHeader, int pCommand, int pEncrypt, byte[] pData, String desc) {
        long session_id = SessionManager.nextSeed(context);
        // An id already pending is never overwritten; the call logs a warning and drops the
        // packet.
        if (this.pending.containsKey(session_id)) {
            Logger2.fileWarn(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + session_id);
            return;
        }
        Protocol protocol2 = new Protocol(pHeader, desc, pCommand, pEncrypt, session_id, 0, pData);
        if (ConnectionController.getInstance().isConnected()) {
            ConnectionController.getInstance().getSession().getConnection()
                    .send(encodeProtocol(context, protocol2));
        } else {
            Logger2.fileWarnWithPrefix(XorStringCodec._se_v1("").intern(), (!NetworkUtils.isNetworkAvailable() ?
                    XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern()));
        }
        // The protocol is recorded even when nothing was sent because there was no connection.
        this.pending.put(session_id, protocol2);
    }

    public void sendProtocolWithTimeout(Context context, long session_id, int pCommand, int pEncrypt,
                                        byte[] pData, String desc, long pTimeout) {
        long timeout;
        final long nextSid;
        // Command 10 keys the entry by the caller's session_id and skips the collision check.
        // Every other command draws a fresh seed.
        if (pCommand == 10) {
            nextSid = session_id;
        } else {
            nextSid = SessionManager.nextSeed(context);
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + nextSid);
            if (this.pending.containsKey(nextSid)) {
                Logger2.fileWarn(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern() + nextSid);
                return;
            }
        }
        // Zero or negative values fall back to 10000, so pTimeout 0 becomes 10000.
        if (pTimeout <= 0) {
            timeout = 10000;
        } else {
            timeout = pTimeout;
        }
        // The caller's session_id fills the header slot, which handleResponse later hands to
        // ActionCenter as the header.
        Protocol protocol2 = new Protocol(session_id, desc, pCommand, pEncrypt, nextSid, timeout, pData);
        if (ConnectionController.getInstance().isConnected()) {
            ConnectionController.getInstance().getSession().getConnection()
                    .send(encodeProtocol(context, protocol2));
        } else {
            Logger2.fileWarnWithPrefix(XorStringCodec._se_v1("").intern(), (!NetworkUtils.isNetworkAvailable() ?
                    XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern()));
        }
        // Set after the send attempt; checkTimeouts measures elapsed time from this value.
        protocol2.sentAt = System.nanoTime();
        this.pending.put(nextSid, protocol2);
        // The timer key is narrowed to int, matching the cast in removeProtocol and the
        // subtraction in timeoutCallback.
        MessageScheduler.getInstance().schedule((int) (100000 + nextSid), timeout, this.timeoutCallback);
    }

    public void handleResponse(Context context, long session_id) {
        // Removing the entry here means a second response with the same id takes the null branch
        // and is only logged.
        Protocol responseProtocol = this.pending.remove(Long.valueOf(session_id));
        if (responseProtocol == null) {
            Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + session_id);
            return;
        }
        Logger2.debug(XorStringCodec._se_v1("").intern(), responseProtocol + "");
        ActionCenter.getInstance().onResponse(context, responseProtocol.desc, responseProtocol.header,
                responseProtocol.command);
    }
}
