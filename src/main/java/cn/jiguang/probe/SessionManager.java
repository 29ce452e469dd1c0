/*
 * Runs two request-and-response exchanges with a server over a BaseConnection and a separate
 * datagram packing scheme, plus a set of persisted switches. sendSessionRequestWithResult sends a
 * report packet built from the device, app and extra strings; on status 0 it hands the returned
 * id, token, key and iv to SessionController. sendSessionRequest sends a register packet with
 * sequence, network and status fields; on status 0 it stores the tcp session id and starts a
 * timer. Both take a value from nextSeed, record sent and received sizes in TrafficManager, time
 * the exchange through ContextHelper, and report each failure through ReportSender. packAndEncrypt
 * and unpackResponse are inverse packet codecs, and the remaining methods read or write PrefsStore
 * settings and the lazily created enabledFlag.
 */
package cn.jiguang.probe;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache.TrafficManager;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control.SessionController;
import cn.jiguang.control2.ActionCenter;
import cn.jiguang.control2.BackendDecryptReporter;
import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control2.ErrorCodeException;
import cn.jiguang.control3.Logger2;
import cn.jiguang.appinfo2.ConfigCache;
import cn.jiguang.appinfo2.IdentitySync;
import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.dispatch2.ActionDispatcher;
import cn.jiguang.device.ByteWriter;
import cn.jiguang.device.DeviceIdProvider;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.device.ErrorMessages;
import cn.jiguang.device.ReportBuilder;
import cn.jiguang.internal.JConstants;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.response.BasicResponse;
import cn.jiguang.response.ExtendedResponse;
import cn.jiguang.response.PacketBuilder;
import cn.jiguang.response.PacketHandler;
import cn.jiguang.response.PacketHeader;
import cn.jiguang.socket.BaseConnection;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.DeviceIdManager;
import cn.jiguang.util.HashUtils;
import cn.jiguang.util.NetworkUtils;
import cn.jiguang.cache.ContextHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session manager.
 * Handles building, encrypting, and sending session request packets.
 */
public class SessionManager {

    /**
     * Last value handed out by nextSeed in this process, or -1 before the first call. nextSeed
     * compares it with the persisted copy so that a stale or rewritten stored value can be
     * overridden.
     */
    private static volatile long lastSeqBuffer = -1L;
    /**
     * Written by buildDeviceInfo and read after a successful report, when it is passed to
     * ReportBuilder.setExtra. It therefore holds the id from the most recent buildDeviceInfo call,
     * or null before the first one.
     */
    private static String cachedDeviceId;
    /**
     * Null until isFlagEnabled or setEnabledFlag creates it. After that, setEnabledFlag changes it
     * in place and isFlagEnabled returns it without reading preferences again.
     */
    private static AtomicBoolean enabledFlag;

    /**
     * Out-parameter for sendSessionRequestWithResult. Both fields are filled only when the server
     * returns status 0 with a non-zero id and non-blank token and key.
     */
    public static final class SessionInfo {
        public long sessionId;
        public String sessionToken;
    }

    public static class ReportSender {

        /**
         * A null message is stored as an empty string, because org.json's put with a null value
         * removes the key instead of storing it.
         */
        private static JSONObject buildJsonPayload(int code, String message) throws JSONException {
            JSONObject json = new JSONObject();
            String keyCode = XorStringCodec._se_v1("").intern();
            json.put(keyCode, code);
            String keyMsg = XorStringCodec._se_v1("").intern();
            json.put(keyMsg, message == null ? "" : message);
            return json;
        }

        /**
         * A null context falls back to the application context, and the call returns quietly if
         * neither exists or if the boolOption20 setting is false. Any throwable from the reporting
         * call is logged and swallowed, so the error paths below can call this without handling
         * anything further.
         */
        public static void sendReport(Context context, int code, String message) {
            if (context == null) {
                context = AppContext.getContext();
            }
            String tag = XorStringCodec._se_v1("").intern();
            if (context == null) {
                Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                return;
            }
            if (!PrefsStore.get(context, Setting.boolOption20()).booleanValue()) {
                return;
            }
            try {
                SessionController.reportJsonWithTag(context, buildJsonPayload(code, message), XorStringCodec._se_v1("").intern());
            } catch (Throwable ex) {
                Logger2.error(tag, XorStringCodec._se_v1("").intern(), ex);
            }
        }
    }

    /**
     * Returns one of six negative codes for local failures or the server status otherwise: -1 when
     * framing yields nothing, -2 when send fails, -3 when receive throws, -6 when no buffer comes
     * back, and -4 when the reply cannot be parsed or has a command other than 1. Every failure
     * after the timing mark is opened closes that mark with its report code. A 1015 status with a
     * payload type other than 1 re-runs the whole exchange and returns that result.
     */
    public static int sendSessionRequest(Context context, BaseConnection connection, long seqId, String bizData) {
        String longKey = XorStringCodec._se_v1("").intern();
        String doubleKey = XorStringCodec._se_v1("").intern();

        // A null digest becomes an empty string, so the packet builder never receives null for
        // this field.
        String bizHash = HashUtils.digestHexOfString(bizData);
        if (bizHash == null) {
            bizHash = "";
        }
        String fingerprint = AnalyticsHelper.getDeviceInfo(context);
        ActionCenter localActionCenter = ActionCenter.getInstance();
        // This byte goes into the packet and is also logged later in binary form, masked with 0xFF
        // so a negative byte prints as eight bits instead of a sign-extended int.
        byte envMode = localActionCenter.getBeforeLoginByte(context);
        String labelStr = localActionCenter.getBeforeLoginString(context);
        StringBuilder sb0 = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb0.append(seqId);
        sb0.append(XorStringCodec._se_v1("").intern()).append(fingerprint);
        sb0.append(XorStringCodec._se_v1("").intern()).append(labelStr);
        sb0.append(XorStringCodec._se_v1("").intern()).append(envMode);
        String tag = XorStringCodec._se_v1("").intern();
        Logger2.fileInfoWithPrefix(tag, sb0.toString());
        short headerVal = localActionCenter.getRegFlags();
        int netType = NetworkUtils.getNetworkType(context);
        String sysIdentifier = DeviceIdManager.getDeviceId(context);
        // The dispatch result is used only when it is a Bundle. Any other object, or null, leaves
        // the data object empty.
        Object extraObj = ActionDispatcher.dispatchAction(context,
                XorStringCodec._se_v1("").intern(), null);
        JSONObject data = new JSONObject();
        try {
            if (extraObj != null && extraObj instanceof android.os.Bundle) {
                android.os.Bundle bun = (android.os.Bundle) extraObj;
                try {
                    // Both double fields default to 200 when absent, and the long falls back to
                    // Bundle's default of 0. The inner catch keeps whatever fields were already
                    // put if a later one fails.
                    data.put(doubleKey, bun.getDouble(doubleKey, (double) 200));
                    data.put(XorStringCodec._se_v1("").intern(),
                            bun.getDouble(XorStringCodec._se_v1("").intern(), (double) 200));
                    data.put(longKey, bun.getLong(longKey));
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored2) {
        }
        // The data object is never null here. An empty object yields an empty string rather than
        // "{}", so the packet carries nothing when the Bundle gave no values.
        String finalData = (data != null && data.length() > 0) ? data.toString() : "";
        String cinfo = getCountryCode(context);
        // The country string goes through stripMatches and is upper-cased. A null from either step
        // becomes an empty string, so the packet always gets a value.
        String cc = HashUtils.stripMatches(cinfo);
        cc = cc == null ? "" : cc.toUpperCase();
        String appKey = AnalyticsHelper.getAppKey(context);
        // The call mode is read from SessionController at the moment of sending, so a change made
        // elsewhere between attempts is picked up by a retry.
        int mode = SessionController.callMode;
        String infoStr = new StringBuilder(XorStringCodec._se_v1("").intern()).append(seqId)
                .append(XorStringCodec._se_v1("").intern()).append(headerVal)
                .append(XorStringCodec._se_v1("").intern()).append(netType)
                .append(XorStringCodec._se_v1("").intern()).append(!HashUtils.isBlank(sysIdentifier))
                .append(XorStringCodec._se_v1("").intern()).append(finalData)
                .append(XorStringCodec._se_v1("").intern()).append(cc)
                .append(XorStringCodec._se_v1("").intern()).append(appKey)
                .append(XorStringCodec._se_v1("").intern()).append(labelStr)
                .append(XorStringCodec._se_v1("").intern()).append(mode).toString();
        Logger2.debug(tag, infoStr);
        Logger2.debugWithPrefix(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(cc).toString());
        int bfVal = ConnectionController.getState();
        Logger2.debugWithPrefix(tag,
                new StringBuilder(XorStringCodec._se_v1("").intern()).append(bfVal).toString());
        // The status array is flattened by joinIntArray into one separator-joined string, for
        // example [3,7] becomes "3", separator, "7"; an empty or null array gives an empty string.
        JSONArray saltArr = localActionCenter.collectStatus(context);
        String saltStr = joinIntArray(saltArr);
        String saltLogStr = new StringBuilder(XorStringCodec._se_v1("").intern()).append(saltStr).toString();
        Logger2.debug(tag, saltLogStr);
        // nextSeed is evaluated here, so every attempt, including the 1015 retry, advances and
        // persists the seed before anything is sent.
        byte[] bodyBlob = PacketBuilder.buildRegisterPacket(
                nextSeed(context), seqId, bizHash, fingerprint, labelStr, headerVal, envMode, netType,
                sysIdentifier, finalData, cc, appKey, mode, bfVal, saltStr);
        String logDigest = new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(Integer.toBinaryString(envMode & 0xFF)).toString();
        Logger2.info(tag, logDigest);
        // The payload carries the key material for encryptAndFrame, and its type field later
        // decides whether a 1015 status triggers a retry.
        PacketBuilder.Payload payload = PacketBuilder.buildPayload(
                context, seqId, bizData);
        byte[] waPayload = PacketBuilder.encryptAndFrame(context, bodyBlob, payload.body);
        // A null or zero-length frame returns -1 after a 1100 report, before any timing mark is
        // opened.
        if (waPayload != null && waPayload.length >= 1) {
            // Channel 3 marks this exchange. The returned start time is passed to every markEnd on
            // the paths below, so each outcome is timed from just before send.
            long sessionStartTime = ContextHelper.markStart(context, 3);
            int sendResult = connection.send(waPayload);
            if (0 != sendResult) {
                ReportSender.sendReport(context, 1101, XorStringCodec._se_v1("").intern());
                ContextHelper.markEnd(context, 3, sessionStartTime, 1101, XorStringCodec._se_v1("").intern());
                return -2;
            }
            TrafficManager trafficManager = TrafficManager.getInstance();
            String sep = XorStringCodec._se_v1("").intern();
            // The host and port key is shared by the sent-size record here and the received-size
            // records on both the success and the malformed-reply paths.
            String trafficKey = connection.host + sep + connection.port;
            long waSize = waPayload.length;
            String trafficField = XorStringCodec._se_v1("").intern();
            trafficManager.recordDownload(trafficKey, trafficField, waSize);
            ByteBuffer respBuf = null;
            try {
                // The receive waits with a limit of 20000. An ErrorCodeException maps to report
                // 1102 and return -3, while a null buffer is handled separately as -6.
                respBuf = connection.receive(20000);
            } catch (ErrorCodeException ex) {
                String prefix = XorStringCodec._se_v1("").intern();
                Logger2.fileWarnWithPrefix(tag, new StringBuilder(prefix).append(ex).toString());
                ReportSender.sendReport(context, 1102, XorStringCodec._se_v1("").intern());
                ContextHelper.markEnd(context, 3, sessionStartTime, 1102, XorStringCodec._se_v1("").intern());
                return -3;
            }
            if (respBuf == null) {
                String msg = XorStringCodec._se_v1("").intern();
                Logger2.fileWarnWithPrefix(tag, msg);
                ReportSender.sendReport(context, 1105, msg);
                ContextHelper.markEnd(context, 3, sessionStartTime, 1105, XorStringCodec._se_v1("").intern());
                return -6;
            }
            // A null pair, a null header or body, or a header whose command is not 1 all count as
            // a malformed reply. Each gives report 1103, return -4, and records the received
            // length under a different field than the success path.
            Pair<PacketHeader, ByteBuffer> resPair = PacketHandler.parsePacket(context, respBuf.array(), "");
            PacketHeader resHeader = null;
            ByteBuffer resBody = null;
            if (resPair == null || resPair.first == null || resPair.second == null) {
                String msg = XorStringCodec._se_v1("").intern();
                Logger2.fileWarnWithPrefix(tag, msg);
                ReportSender.sendReport(context, 1103, msg);
                ContextHelper.markEnd(context, 3, sessionStartTime, 1103, XorStringCodec._se_v1("").intern());
                TrafficManager trafficManager2 = TrafficManager.getInstance();
                long recvSize = respBuf.array().length;
                trafficManager2.recordPartial(trafficKey, XorStringCodec._se_v1("").intern(), recvSize);
                return -4;
            } else {
                resHeader = resPair.first;
                resBody = resPair.second;
                if (resHeader.command != 1) {
                    String msg = XorStringCodec._se_v1("").intern();
                    Logger2.fileWarnWithPrefix(tag, msg);
                    ReportSender.sendReport(context, 1103, msg);
                    ContextHelper.markEnd(context, 3, sessionStartTime, 1103, XorStringCodec._se_v1("").intern());
                    TrafficManager trafficManager2 = TrafficManager.getInstance();
                    long recvSize = respBuf.array().length;
                    trafficManager2.recordPartial(trafficKey, XorStringCodec._se_v1("").intern(), recvSize);
                    return -4;
                }
            }
            // Only a well-formed reply records its size under the same field used for the sent
            // size.
            TrafficManager.getInstance().recordPartial(trafficKey, trafficField, respBuf.array().length);
            BasicResponse basicResponse = new BasicResponse(resHeader, resBody);
            Logger2.debug(tag, basicResponse.toString());
            int statusValue = basicResponse.statusCode;
            // The response flags are persisted before the status is examined, so they are stored
            // even when the server rejects the request.
            PrefsStore.put(context, Setting.intOption04().setValue(basicResponse.flags));
            if (0 == statusValue) {
                // On status 0 the request id becomes the global tcp session id. The timestamp is
                // scaled by 1000 before starting the timer, so a timestamp of 5 starts it with
                // 5000.
                JConstants.tcpSessionId = basicResponse.requestId;
                long sid = basicResponse.timestamp * 1000L;
                SessionController.startTimer(context, sid);
                SessionController.reportIntEvent(context, basicResponse.flags);
                String prefix = XorStringCodec._se_v1("").intern();
                Logger2.fileInfo(tag, new StringBuilder(prefix)
                        .append(JConstants.tcpSessionId)
                        .append(XorStringCodec._se_v1("").intern()).append(sid).toString());
                Logger2.debugWithPrefix(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(AnalyticsHelper.getDeviceIdentifier(context)).toString());
                // Logs an encoded form of this call's sequence id; logEncodedId ignores ids that
                // are zero or negative.
                logEncodedId(context, seqId);
                ContextHelper.markEnd(context, 3, sessionStartTime);
            } else if (1015 == statusValue &&
                    1 != payload.type) {
                ((CryptoUtil.Envelope) null).disableMode(context, payload.type);
                // After the mode change for this payload type and the key-result report, the
                // method calls itself with the same arguments. That repeats the seed step,
                // framing, send and timing mark, and the outer call returns the inner result.
                BackendDecryptReporter.reportAesKeyResult(context, payload, XorStringCodec._se_v1("").intern());
                return sendSessionRequest(context, connection, seqId, bizData);
            } else {
                String errMsg = ErrorMessages.getMessage(statusValue);
                String prefix = XorStringCodec._se_v1("").intern();
                Logger2.fileWarn(tag, new StringBuilder(prefix).append(errMsg).toString());
                // Only status 10000 sends the extra 1104 report, but every non-zero status other
                // than the retried 1015 closes the timing mark with that status.
                if (10000 == statusValue) {
                    ReportSender.sendReport(context, 1104, XorStringCodec._se_v1("").intern());
                }
                ContextHelper.markEnd(context, 3, sessionStartTime, statusValue, XorStringCodec._se_v1("").intern());
            }
            return statusValue;
        } else {
            ReportSender.sendReport(context, 1100, XorStringCodec._se_v1("").intern());
            return -1;
        }
    }

    /**
     * Returns -1 when framing yields null, -2 when send fails, -3 when receive throws, -6 when no
     * buffer comes back, -4 for a malformed reply or one whose command is not 0, and -5 when
     * status 0 arrives without an id, token or key. Any other result is the server status. Unlike
     * sendSessionRequest, the sent size is recorded before sending and the timing mark on channel
     * 2 is closed as soon as a buffer arrives, so parse failures are not timed separately.
     */
    public static int sendSessionRequestWithResult(Context context, BaseConnection connection, SessionInfo sessionInfo) {
        // buildDeviceInfo also refreshes cachedDeviceId, which is persisted at the end of a
        // successful call.
        String deviceInfo = buildDeviceInfo(context);
        DeviceInfo deviceInfoObj = DeviceInfo.getInstance(context);
        String appInfo = deviceInfoObj.appVersion;
        String hostInfo = buildAppInfo(context);
        String gatewayInfo = buildExtraInfo(context);
        // The sequence id is a nonce taken from ActionCenter rather than a caller argument, so
        // each attempt, including a retry, uses a fresh value.
        long seqId = ActionCenter.getInstance().getNonce();
        String key = AnalyticsHelper.getAppKey(context);
        StringBuilder sbLog = new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(deviceInfo)
                .append(XorStringCodec._se_v1("").intern()).append(appInfo)
                .append(XorStringCodec._se_v1("").intern()).append(hostInfo)
                .append(XorStringCodec._se_v1("").intern()).append(gatewayInfo)
                .append(XorStringCodec._se_v1("").intern()).append(seqId)
                .append(XorStringCodec._se_v1("").intern()).append(key);
        String tag = XorStringCodec._se_v1("").intern();
        Logger2.debug(tag, sbLog.toString());
        byte[] registerPacket = PacketBuilder.buildReportPacket(
                nextSeed(context), deviceInfo, appInfo, hostInfo, gatewayInfo, seqId, key);
        PacketBuilder.Payload payload = PacketBuilder.buildDefaultPayload(context);
        byte[] framedPacket = PacketBuilder.encryptAndFrame(context, registerPacket, payload.body);
        byte[] sendPayload = framedPacket;
        // Only null is rejected here. An empty frame would still be sent, unlike
        // sendSessionRequest, which also rejects length zero.
        if (sendPayload == null) {
            String msg = XorStringCodec._se_v1("").intern();
            Logger2.fileWarnWithPrefix(tag, msg);
            ReportSender.sendReport(context, 1000, msg);
            return -1;
        }
        TrafficManager trafficManager = TrafficManager.getInstance();
        String connKey = connection.host + XorStringCodec._se_v1("").intern() + connection.port;
        long dataLen = framedPacket.length;
        String typeTag = XorStringCodec._se_v1("").intern();
        trafficManager.recordDownload(connKey, typeTag, dataLen);
        long sessionStartTime = ContextHelper.markStart(context, 2);
        int sendResult = connection.send(sendPayload);
        if (0 != sendResult) {
            String errTag = XorStringCodec._se_v1("").intern();
            Logger2.fileWarnWithPrefix(tag, errTag);
            ReportSender.sendReport(context, 1001, errTag);
            ContextHelper.markEnd(context, 2, sessionStartTime, 1001, XorStringCodec._se_v1("").intern());
            return -2;
        }
        ByteBuffer respBuf = null;
        try {
            respBuf = connection.receive(20000);
        } catch (ErrorCodeException e) {
            String errPrefix = XorStringCodec._se_v1("").intern();
            Logger2.fileWarnWithPrefix(tag, errPrefix + e);
            ReportSender.sendReport(context, 1002, errPrefix + e);
            ContextHelper.markEnd(context, 2, sessionStartTime, 1002, errPrefix + e);
            return -3;
        }
        if (respBuf == null) {
            String noRespMsg = XorStringCodec._se_v1("").intern();
            Logger2.fileWarnWithPrefix(tag, noRespMsg);
            ReportSender.sendReport(context, 1005, noRespMsg);
            ContextHelper.markEnd(context, 2, sessionStartTime, 1005, XorStringCodec._se_v1("").intern());
            return -6;
        }
        // A received buffer closes the timing mark as a success before its contents are checked.
        ContextHelper.markEnd(context, 2, sessionStartTime);
        Pair<PacketHeader, ByteBuffer> respPair = PacketHandler.parsePacket(context, respBuf.array(), "");
        PacketHeader respHeader = null;
        ByteBuffer innerBuf = null;
        if (respPair == null || respPair.first == null || respPair.second == null) {
            String pktError = XorStringCodec._se_v1("").intern();
            Logger2.fileWarn(tag, pktError);
            ReportSender.sendReport(context, 1003, pktError);
            TrafficManager tm = TrafficManager.getInstance();
            long dlSize = respBuf.array().length;
            tm.recordPartial(connKey, XorStringCodec._se_v1("").intern(), dlSize);
            return -4;
        } else {
            respHeader = respPair.first;
            innerBuf = respPair.second;
            if (respHeader.command != 0) {
                String pktError = XorStringCodec._se_v1("").intern();
                Logger2.fileWarn(tag, pktError);
                ReportSender.sendReport(context, 1003, pktError);
                TrafficManager tm = TrafficManager.getInstance();
                long dlSize = respBuf.array().length;
                tm.recordPartial(connKey, XorStringCodec._se_v1("").intern(), dlSize);
                return -4;
            }
        }
        TrafficManager.getInstance().recordPartial(connKey, typeTag, respBuf.array().length);
        ExtendedResponse extendedResponse = new ExtendedResponse(respHeader, innerBuf);
        Logger2.debug(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(extendedResponse).toString());
        int ret = extendedResponse.statusCode;
        // The status is persisted under intOption11 whatever its value, before any branch runs.
        PrefsStore.put(context, Setting.intOption11().setValue(ret));
        if (0 == ret) {
            long reportSeqId = extendedResponse.messageId;
            String reportSessionId = extendedResponse.text1;
            String reportKey = extendedResponse.text2;
            String reportIv = extendedResponse.text3;
            StringBuilder sbInfo = new StringBuilder(XorStringCodec._se_v1("").intern()).append(reportSeqId)
                    .append(XorStringCodec._se_v1("").intern()).append(!HashUtils.isBlank(reportKey))
                    .append(XorStringCodec._se_v1("").intern()).append(!HashUtils.isBlank(reportIv))
                    .append(XorStringCodec._se_v1("").intern()).append(extendedResponse.extraInt);
            Logger2.fileInfoWithPrefix(tag, sbInfo.toString());
            // An id of zero, or a blank token or key, fails the call with -5; a blank iv is
            // accepted and is only logged as absent.
            if (HashUtils.isBlank(reportKey) || 0L == reportSeqId || HashUtils.isBlank(reportSessionId)) {
                String errMismatch = XorStringCodec._se_v1("").intern();
                Logger2.fileErrorWithPrefix(tag, errMismatch);
                return -5;
            }
            // A false result is only logged. The method still fills sessionInfo, persists the
            // report builder and returns 0.
            boolean validated = SessionController.validateAndRecord(
                    context, reportSeqId, reportSessionId, reportKey, reportIv);
            if (!validated) {
                String recordErr = XorStringCodec._se_v1("").intern();
                Logger2.fileWarn(tag, recordErr);
            }
            if (sessionInfo != null) {
                sessionInfo.sessionId = reportSeqId;
                sessionInfo.sessionToken = reportSessionId;
            }
            // Persists a ReportBuilder carrying the device id captured by buildDeviceInfo at the
            // start of this call.
            new ReportBuilder().setExtra(cachedDeviceId).persist(context);
        } else if (10000 == ret) {
            ReportSender.sendReport(context, 1004, XorStringCodec._se_v1("").intern());
        } else if (1015 == ret && 1 != payload.type) {
            ((CryptoUtil.Envelope) null).disableMode(context, payload.type);
            BackendDecryptReporter.reportAesKeyResult(context, payload, XorStringCodec._se_v1("").intern());
            // Same retry rule as in sendSessionRequest: a 1015 status with a non-1 payload type
            // re-runs the full exchange with a new nonce, and the result of that attempt is
            // returned.
            return sendSessionRequestWithResult(context, connection, sessionInfo);
        }
        return ret;
    }

    /**
     * optInt turns any non-numeric entry into 0, so [1,"x",3] is written as 1, 0 and 3 joined by
     * the separator.
     */
    private static String joinIntArray(JSONArray arr) {
        if (arr == null || arr.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length(); i++) {
            // The separator goes before every element except the first, so no separator leads or
            // trails.
            if (i > 0) sb.append(XorStringCodec._se_v1("").intern());
            sb.append(arr.optInt(i));
        }
        return sb.toString();
    }

    /**
     * Clears eleven stored settings in a single put and then stops the SDK through
     * SessionController. reportErrorCodeAndLog calls it for error 1012.
     */
    public static void applyConfig(Context context) {
        PrefsStore.put(context,
                Setting.stringOption09().setValue(null),
                Setting.stringOption10().setValue(null),
                Setting.stringByFlagD(false).setValue(null),
                Setting.stringByFlagD(true).setValue(null),
                Setting.stringOption11().setValue(null),
                Setting.boolOption04().setValue(null),
                Setting.settingLong23().setValue(null),
                Setting.stringByFlagB(true).setValue(null),
                Setting.stringByFlagB(false).setValue(null),
                Setting.stringByFlagC(true).setValue(null),
                Setting.stringByFlagC(false).setValue(null)
        );
        SessionController.stopSdk(context);
    }

    /**
     * Always takes the logging and ActionCenter event path of reportErrorCodeAndLog.
     */
    public static void reportErrorCode(Context context, int errorCode) {
        reportErrorCodeAndLog(context, errorCode, true);
    }

    /**
     * With withAction set, the code and its message are logged and forwarded to
     * ActionCenter.onEvent; the follow-up runs either way. Code 11 stops here, 1012 clears
     * configuration, and 1007 and any unlisted code only log. Only 10001, 1005, 1006, 1008 and
     * 1009 build a message that reaches showNotification.
     */
    public static void reportErrorCodeAndLog(Context context, int errorCode, boolean withAction) {
        String tag = XorStringCodec._se_v1("").intern();
        if (withAction) {
            String message = ErrorMessages.getMessage(errorCode);
            String prefix = XorStringCodec._se_v1("").intern();
            Logger2.fileErrorWithPrefix(tag, new StringBuilder(prefix).append(errorCode).toString());
            if (!TextUtils.isEmpty(message)) {
                String p2 = XorStringCodec._se_v1("").intern();
                Logger2.fileWarnWithPrefix(tag, new StringBuilder(p2).append(message).toString());
            }
            ActionCenter.getInstance().onEvent(context, 0, errorCode, message);
        }
        // Fetched before the early returns but used only by cases 1005, 1008 and 1009.
        String num = AnalyticsHelper.getDeviceInfo(context);
        if (errorCode == 11) {
            return;
        }
        if (errorCode == 1012) {
            applyConfig(context);
            return;
        }
        String msg;
        if (errorCode != 10001) {
            String infoPrefix = XorStringCodec._se_v1("").intern();
            String packagePrefix = XorStringCodec._se_v1("").intern();
            StringBuilder builder;
            String suffix;
            // Cases 1005 and 1006 start from the package prefix and the app's package name, and
            // only 1005 also appends the device string. Cases 1008 and 1009 start from the info
            // prefix plus the device string, and each case ends with its own suffix.
            switch (errorCode) {
                case 1005: {
                    builder = new StringBuilder(packagePrefix);
                    builder.append(context.getPackageName());
                    builder.append(XorStringCodec._se_v1("").intern());
                    builder.append(num);
                    suffix = XorStringCodec._se_v1("").intern();
                    break;
                }
                case 1006: {
                    builder = new StringBuilder(packagePrefix);
                    builder.append(context.getPackageName());
                    suffix = XorStringCodec._se_v1("").intern();
                    break;
                }
                case 1007: {
                    Logger2.info(tag, XorStringCodec._se_v1("").intern());
                    return;
                }
                case 1008: {
                    builder = new StringBuilder(infoPrefix);
                    builder.append(num);
                    suffix = XorStringCodec._se_v1("").intern();
                    break;
                }
                case 1009: {
                    builder = new StringBuilder(infoPrefix);
                    builder.append(num);
                    suffix = XorStringCodec._se_v1("").intern();
                    break;
                }
                default: {
                    String prefix = XorStringCodec._se_v1("").intern();
                    Logger2.fileInfoWithPrefix(tag, new StringBuilder(prefix).append(errorCode).toString());
                    return;
                }
            }
            msg = builder.append(suffix).toString();
        } else {
            msg = XorStringCodec._se_v1("").intern();
        }
        // The message is shown as a notification with -1 as the final argument.
        AppUtils.showNotification(context, msg, -1);
    }

    /**
     * Only a positive nonce is logged. Its decimal text is encrypted with
     * PushServiceManager.emptyBytes, and the result's bytes, in the platform default charset, are
     * Base64-encoded without line breaks and written to the Android log.
     */
    private static void logEncodedId(Context context, long nonce) {
        if (nonce > 0) {
            String nonceStr = "" + nonce;
            String encrypted = CryptoUtil.encryptString(nonceStr, PushServiceManager.emptyBytes);
            if (!TextUtils.isEmpty(encrypted)) {
                byte[] b64 = Base64.encode(encrypted.getBytes(), Base64.NO_WRAP);
                String encoded = new String(b64);
                String prefix = XorStringCodec._se_v1("").intern();
                Log.i(XorStringCodec._se_v1("").intern(), prefix + encoded);
            }
        }
    }

    /**
     * Persists the value that isStatReportEnabled later reads from boolOption14.
     */
    public static void setServiceEnabled(Context context, boolean enabled) {
        String msg = XorStringCodec._se_v1("").intern() + enabled;
        Logger2.debug(XorStringCodec._se_v1("").intern(), msg);
        PrefsStore.put(context, Setting.boolOption14().setValue(enabled));
    }

    /**
     * Creates the flag on first use or overwrites it in place. isFlagEnabled will then return this
     * value instead of deriving one from preferences.
     */
    public static void setEnabledFlag(boolean enabled) {
        String msg = XorStringCodec._se_v1("").intern() + enabled;
        Logger2.debug(XorStringCodec._se_v1("").intern(), msg);
        AtomicBoolean current = enabledFlag;
        if (null == current) {
            enabledFlag = new AtomicBoolean(enabled);
        } else {
            current.set(enabled);
        }
    }

    /**
     * Checks whether seq lies at most half a range ahead of lastSeq on a circular scale. With
     * range 10000, seq 5 and lastSeq 9998 give (5-9998+10000)%10000 = 7, which is within 5000, so
     * the result is true. Swapping them gives 9993, so the result is false.
     */
    private static boolean isWithinWindow(long seq, long lastSeq, long range) {
        return ((seq - lastSeq + range) % range <= range / 2);
    }

    /**
     * Requires a two-character tag and a non-empty body, otherwise it throws
     * IllegalArgumentException. Layout: a 2-byte total length, the 2 tag bytes, a 4-byte id and a
     * 2-byte length, then the body. A 100-byte body therefore gives 110 bytes, with 110 written at
     * offset 0 once the size is known.
     */
    private static synchronized byte[] buildPacket(String tag, int seqId, byte[] body, boolean compressed, int originalLength) {
        if (TextUtils.isEmpty(tag) ||
                tag.length() != 2 ||
                body == null ||
                body.length == 0) {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }
        ByteWriter bw = new ByteWriter(300);
        bw.writeShort(0);
        bw.writeBytes(tag.getBytes());
        bw.writeInt((long) seqId);
        bw.writeShort(originalLength);
        bw.writeBytes(body);
        int totalLength = bw.getPosition();
        bw.putShort(totalLength, 0);
        // low bit marks a compressed body
        bw.putByte((byte) ((compressed ? (byte) 1 : (byte) 0) | 0x10), 4);
        return bw.toByteArray();
    }

    /**
     * Gzip is kept only when it shrinks the body. For example, 1000 bytes that compress to 300 are
     * sent as 300 bytes with the compressed flag, and if gzip throws, the plain bytes are sent
     * unflagged. The length field records the size after compression and before encryption.
     */
    public static byte[] packAndEncrypt(String tag, String payload) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] bodyBytes = HashUtils.getEncodedBytes(payload);
        byte[] gzBytes = null;
        boolean needsZip = false;
        try {
            gzBytes = CommonUtils.gzip(bodyBytes);
            needsZip = gzBytes.length < bodyBytes.length;
        } catch (IOException ignored) {
        }
        if (needsZip) {
            bodyBytes = gzBytes;
        }
        int originalLen = bodyBytes.length;
        int seqId = CryptoUtil.nextRandomId();
        // The random id, encoded as a string, is the AES key, and its first 16 characters are the
        // IV. unpackResponse derives both the same way from the id it reads back.
        String strId = CryptoUtil.encodeNumber(seqId);
        String key = strId;
        String iv = key.substring(0, 16);
        bodyBytes = CryptoUtil.aesProcess(bodyBytes, key, iv, true);
        return buildPacket(tag, seqId, bodyBytes, needsZip, originalLen);
    }

    /**
     * Sends one datagram and waits for one reply, with a 6000 ms socket timeout, so receive throws
     * SocketTimeoutException if nothing arrives. Replies longer than the 1024-byte buffer are
     * truncated by DatagramPacket, and the returned array has exactly the received length.
     */
    public static byte[] sendUdpAndReceive(
            DatagramSocket socket, DatagramPacket pkg) throws IOException {
        socket.setSoTimeout(6000);
        socket.send(pkg);
        byte[] buf = new byte[1024];
        DatagramPacket pkgRead = new DatagramPacket(buf, buf.length);
        String tag = XorStringCodec._se_v1("").intern();
        String body = XorStringCodec._se_v1("").intern();
        Logger2.fileDebug(tag, body);
        socket.receive(pkgRead);
        byte[] result = new byte[pkgRead.getLength()];
        System.arraycopy(pkgRead.getData(), 0, result, 0, pkgRead.getLength());
        return result;
    }

    /**
     * Reverses buildPacket: it skips the length and tag, splits the 4-byte word into a flag byte
     * and a 24-bit id, skips the length field and takes the rest as body. For example, the word
     * 0x11000ABC gives flags 0x11, so bit 0 is set and the body is gunzipped, and id 0xABC. An
     * empty input or a header read failure throws code 4, and a decrypt failure throws code 5.
     */
    public static byte[] unpackResponse(byte[] packet) throws ErrorCodeException {
        String prefix = XorStringCodec._se_v1("").intern();
        if (packet == null || packet.length == 0) {
            throw new ErrorCodeException(4, XorStringCodec._se_v1("").intern());
        }
        byte[] body = null;
        int flags = 0x00;
        long seqId = 0L;
        try {
            ByteBuffer buf = ByteBuffer.wrap(packet);
            buf.getShort();
            buf.getShort();
            int entry = buf.getInt();
            flags = entry >>> 24;
            seqId = entry & 0xFFFFFF;
            buf.getShort();
            int bodyLen = buf.remaining();
            body = new byte[bodyLen];
            buf.get(body, 0, bodyLen);
        } catch (Throwable ex) {
            throw new ErrorCodeException(4,
                    new StringBuilder(XorStringCodec._se_v1("").intern())
                            .append(ex.getMessage()).toString());
        }
        // An id of zero means the body was not encrypted, so decryption is skipped.
        if (seqId != 0L) {
            String key = CryptoUtil.encodeNumber(seqId);
            try {
                body = CryptoUtil.aesProcess(body, key, key.substring(0, 16), false);
                if (body == null) {
                    throw new ErrorCodeException(5, prefix);
                }
            } catch (Exception ex) {
                throw new ErrorCodeException(5, prefix);
            }
        }
        // If gunzip throws, the decrypted but still compressed bytes are returned unchanged.
        if ((flags & 1) == 1) {
            try {
                body = CommonUtils.gunzip(body);
            } catch (IOException ignored) {
            }
        }
        return body;
    }

    private static String defaultIfEmpty(String val, String fallback) {
        return !HashUtils.isBlank(val) ? val : fallback;
    }

    /**
     * Clears only the two stringByFlagC entries, a subset of what applyConfig clears, and does not
     * stop the SDK.
     */
    public static void updateIdentifiers(Context context) {
        PrefsStore.put(context,
                Setting.stringByFlagC(true).setValue(null),
                Setting.stringByFlagC(false).setValue(null));
    }

    /**
     * Persists the value that isMutedEnabled later reads from boolOption15.
     */
    public static void setReportStatus(Context context, boolean enabled) {
        String msg = XorStringCodec._se_v1("").intern() + enabled;
        Logger2.debug(XorStringCodec._se_v1("").intern(), msg);
        PrefsStore.put(context, Setting.boolOption15().setValue(enabled));
    }

    /**
     * Advances a persisted counter modulo 10000. If nothing is stored yet, or the stored value is
     * more than half a range away from this process's last result, the method starts from
     * lastSeqBuffer, or from a random value on the first call. An even start adds 1 and an odd
     * start adds 2, so a stored 4 gives 5 and 9999 gives 1. Any non-negative start therefore
     * yields an odd number between 1 and 9999. The class lock keeps the read-modify-write from
     * interleaving.
     */
    public static synchronized long nextSeed(Context context) {
        int range = 10000;
        long newSeed = -1;
        long lastSeq = PrefsStore.get(context, Setting.settingLong22()).longValue();
        if (-1 == lastSeq ||
                (-1 != lastSeqBuffer &&
                        !isWithinWindow(lastSeq, lastSeqBuffer, range))) {
            newSeed = -1 != lastSeqBuffer
                    ? lastSeqBuffer : Math.abs(new SecureRandom().nextInt(range));
        } else {
            newSeed = lastSeq;
        }
        // Parity picks the step so that the next value is always odd, which also keeps wrap-around
        // odd, since 10000 is even.
        long step = newSeed % 2L == 0L ? 1L : 2L;
        long desired = (newSeed + step) % range;
        lastSeqBuffer = desired;
        PrefsStore.put(context, Setting.settingLong22().setValue(desired));
        return desired;
    }

    /**
     * Reads the setting written by setServiceEnabled.
     */
    public static boolean isStatReportEnabled(Context context) {
        Boolean flag = PrefsStore.get(context, Setting.boolOption14());
        String msg = XorStringCodec._se_v1("").intern() + flag;
        Logger2.debug(XorStringCodec._se_v1("").intern(), msg);
        return flag.booleanValue();
    }

    /**
     * Reads the setting written by setReportStatus.
     */
    public static boolean isMutedEnabled(Context context) {
        Boolean flag = PrefsStore.get(context, Setting.boolOption15());
        String msg = XorStringCodec._se_v1("").intern() + flag;
        Logger2.debug(XorStringCodec._se_v1("").intern(), msg);
        return flag.booleanValue();
    }

    /**
     * The first call, under the class lock, reads boolOption16. If that is true, it also requires
     * a non-empty cached config, and the result is stored in enabledFlag for the rest of the
     * process. Later preference changes are not seen unless setEnabledFlag is called. Any
     * throwable during the first read stores false.
     */
    public static boolean isFlagEnabled(Context context) {
        boolean enabled = false;
        String tag = XorStringCodec._se_v1("").intern();
        synchronized (SessionManager.class) {
            try {
                if (null == enabledFlag) {
                    Context ctx = (null == context) ? AppContext.getContext(null) : context;
                    enabled = PrefsStore.get(ctx, Setting.boolOption16()).booleanValue();
                    if (enabled) {
                        String cached = ConfigCache.getCachedConfig();
                        enabled = !TextUtils.isEmpty(cached);
                    }
                    enabledFlag = new AtomicBoolean(enabled);
                    Logger2.debug(XorStringCodec._se_v1("").intern(),
                            new StringBuilder(tag)
                                    .append(enabledFlag.get()).toString());
                }
            } catch (Throwable ignored) {
                enabledFlag = new AtomicBoolean(false);
                Logger2.warn(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern());
            }
            enabled = enabledFlag.get();
        }
        return enabled;
    }

    /**
     * Ignores its argument and returns false in every case.
     */
    public static boolean isUnsupported(Context context) {
        return false;
    }

    /**
     * Joins four fields with one separator: the device id, the Android id (each replaced by the
     * fallback when blank), the package name and the device info string. As a side effect it
     * refreshes cachedDeviceId.
     */
    private static String buildDeviceInfo(Context context) {
        cachedDeviceId = DeviceIdProvider.getDeviceId(context);
        String androidId = DeviceInfo.getInstance(context).androidId;
        String fallback = XorStringCodec._se_v1("").intern();
        String sep = XorStringCodec._se_v1("").intern();
        StringBuilder sb0 = new StringBuilder();
        sb0.append(defaultIfEmpty(cachedDeviceId, fallback)).append(sep)
                .append(defaultIfEmpty(androidId, fallback)).append(sep)
                .append(context.getPackageName()).append(sep).append(AnalyticsHelper.getDeviceInfo(context));
        return sb0.toString();
    }

    /**
     * Joins twelve values. Only the first five pass through defaultIfEmpty; the rest are appended
     * as they are. Between sdkLevel and targetSdk a separate string is used instead of the shared
     * separator, and the last value is IdentitySync's cached count.
     */
    private static String buildAppInfo(Context context) {
        String sdkVersion = ActionCenter.getInstance().getRegVersions();
        Logger2.debug(XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern() + sdkVersion);
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        String fallback = XorStringCodec._se_v1("").intern();
        String sep = XorStringCodec._se_v1("").intern();
        StringBuilder sb0 = new StringBuilder();
        sb0.append(defaultIfEmpty(deviceInfo.osInfo, fallback)).append(sep)
                .append(defaultIfEmpty(deviceInfo.deviceId, fallback)).append(sep)
                .append(defaultIfEmpty(deviceInfo.imei, fallback)).append(sep)
                .append(defaultIfEmpty(deviceInfo.device, fallback)).append(sep)
                .append(defaultIfEmpty(AnalyticsHelper.getDeviceSerial(context), fallback)).append(sep)
                .append(sdkVersion).append(sep)
                .append(deviceInfo.deviceFlag).append(sep)
                .append(deviceInfo.sessionId).append(sep)
                .append(deviceInfo.wifiMac).append(sep)
                .append(deviceInfo.sdkLevel).append(XorStringCodec._se_v1("").intern())
                .append(deviceInfo.targetSdk).append(sep)
                .append(IdentitySync.getCachedCount(context));
        return sb0.toString();
    }

    /**
     * Joins twelve values with one separator, starting with the id source DeviceIdManager recorded
     * during the getDeviceId call just before it is read. Three positions always pass an empty
     * literal through defaultIfEmpty. Any exception in the outer block leaves the whole result
     * empty, while a failure reading the report JSON only leaves its last field empty.
     */
    private static String buildExtraInfo(Context context) {
        String sep = XorStringCodec._se_v1("").intern();
        String result = "";
        try {
            String manufacture = DeviceInfo.getInstance(context).model;
            boolean isPlaceholder = XorStringCodec._se_v1("").intern()
                    .equalsIgnoreCase(manufacture);
            String fallback = XorStringCodec._se_v1("").intern();
            // A model that matches the placeholder string, ignoring case, is replaced by the
            // fallback value.
            if (isPlaceholder) {
                manufacture = fallback;
            }
            String deviceId = DeviceIdManager.getDeviceId(context);
            int deviceIdSource = DeviceIdManager.idSource;
            String oaid = DeviceInfo.getInstance(context).oaid;
            String gaid = DeviceInfo.getInstance(context).accountId;
            AppUtils appUtils = AppUtils.getInstance();
            String namedValue = appUtils.
                    getIdentifierByName(context, "", false);
            String registrationId = ServiceInfo2.getRegistrationId();
            String uid = ServiceInfo2.getAlias();
            String gatewayStat = "";
            try {
                JSONObject gatewayReportObj = ServiceInfo2.getReportJson();
                if (gatewayReportObj != null) {
                    gatewayStat = gatewayReportObj.
                            optString(XorStringCodec._se_v1("").intern());
                }
            } catch (Throwable ignored2) {
            }
            result = deviceIdSource + sep +
                    defaultIfEmpty(deviceId, fallback) + sep +
                    defaultIfEmpty(oaid, fallback) + sep +
                    defaultIfEmpty(gaid, fallback) + sep +
                    defaultIfEmpty(namedValue, fallback) + sep +
                    defaultIfEmpty(manufacture, fallback) + sep +
                    defaultIfEmpty("", fallback) + sep +
                    defaultIfEmpty(registrationId, fallback) + sep +
                    defaultIfEmpty("", fallback) + sep +
                    defaultIfEmpty("", fallback) + sep +
                    defaultIfEmpty(uid, fallback) + sep +
                    defaultIfEmpty(gatewayStat, fallback);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Checks three sources in order: the test country constant, then the stored stringOption04
     * setting, then getIdentifierByName. The first non-empty one wins, and the last may be null,
     * which sendSessionRequest turns into an empty string.
     */
    private static String getCountryCode(Context context) {
        String cinfo = JConstants.testCountry;
        if (!TextUtils.isEmpty(cinfo)) {
            return cinfo;
        }
        cinfo = PrefsStore.get(context,
                Setting.stringOption04());
        if (!TextUtils.isEmpty(cinfo)) {
            return cinfo;
        }
        cinfo = AppUtils.getInstance().getIdentifierByName(context, "", false);
        return cinfo;
    }
}
