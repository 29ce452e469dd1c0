/*
 * Tracks upload of per-type registration IDs to the server and keeps at most one in-flight request
 * per type. registerOrQueue is the entry point. It drops type 0, parks the ID in pendingTags while
 * TCP is down, skips IDs already in flight or already confirmed, and otherwise encodes and sends a
 * request. flushPending replays parked entries through registerOrQueue once a connection exists.
 * The server reply is matched back by request ID in onRegisterSuccess, onRegisterError or
 * onRegisterTimeout. Success persists the ID and hands it to ThirdPushManager2. Errors and
 * timeouts resend the stored packet until the retry limit is reached.
 */
package cn.jpush.android.dispatch;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.helper.TimeHelper;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.protocol.PacketEncoder;

import java.util.HashMap;
import java.util.Map;

public class ThirdPushManager {
    /**
     * In-flight requests keyed by type. A new send for a type overwrites the previous entry for
     * that type, so at most one request per type is tracked.
     */
    private Map<Byte, Registration> registrations = new HashMap<Byte, Registration>();
    private static volatile ThirdPushManager instance;
    /**
     * Last ID confirmed by the server for each type, held in memory only. registerOrQueue checks
     * it to avoid re-uploading the same ID.
     */
    private Map<Byte, String> registeredIds;
    /**
     * IDs waiting for a TCP connection, keyed by type. Each inner map is replaced whole on every
     * queue call, so it holds a single ID to status pair.
     */
    private Map<Byte, HashMap<String, Boolean>> pendingTags = new HashMap<Byte, HashMap<String, Boolean>>();

    /**
     * One outgoing request, holding the encoded payload so retries resend the same bytes under the
     * same requestId.
     */
    private class Registration
    {
        public byte type;
        public String regId;
        public long requestId;
        public byte[] payload;
        /**
         * Number of resends done so far. It starts at 0 and is raised by the error and timeout
         * handlers.
         */
        public int retryCount;

        public Registration(byte type, String regId, long requestId, byte[] payload)
        {
            this.type = type;
            this.regId = regId;
            this.requestId = requestId;
            this.payload = payload;
            this.retryCount = 0;
        }

        @Override
        public String toString() {
            return new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(type)
                .append(XorStringCodec._se_v1("").intern())
                .append(regId)
                .append(XorStringCodec._se_v1("").intern())
                .append(requestId)
                .append(XorStringCodec._se_v1("").intern())
                .append(retryCount)
                .append('}')
                .toString();
        }
    }

    /**
     * Linear scan over the in-flight requests; the map has at most one entry per type. Returns
     * null and logs when no request matches, for example a reply for an entry that was replaced or
     * already removed.
     */
    private Registration findRegistrationById(long requestId)
    {
        for (Map.Entry<Byte, Registration> entry : registrations.entrySet())
        {
            if(entry.getValue().requestId == requestId)
            {
                return entry.getValue();
            }
        }

        Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        return null;
    }

    private ThirdPushManager()
    {
        registeredIds = new HashMap<Byte, String>();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static ThirdPushManager getInstance() {
        if (null == instance) {
            synchronized (ThirdPushManager.class) {
                if (null == instance) {
                    instance = new ThirdPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the stored payload tagged with the registration's requestId, which is what lets the
     * reply handlers find it again.
     */
    private synchronized void sendRegistration(Context context, Registration registration)
    {
        JCoreHelper.sendRequest(
            context,
            XorStringCodec._se_v1("").intern(),
            27,
            2,
            registration.requestId,
            10000L,
            registration.payload
        );
    }

    private void sendNewRegistration(Context context, byte type, String regId, boolean thirdPushEnable)
    {
        // The current time serves as the request ID that the reply callbacks use for matching.
        final long requestId = TimeHelper.currentTime();
        String message = new StringBuilder(XorStringCodec._se_v1("").intern())
            .append(regId)
            .append(XorStringCodec._se_v1("").intern())
            .append(requestId)
            .append(XorStringCodec._se_v1("").intern())
            .append(type)
            .append(XorStringCodec._se_v1("").intern())
            .append(thirdPushEnable)
            .toString();
        Logger.v(XorStringCodec._se_v1("").intern(), message);
        byte[] protoData = PacketEncoder.encodeFlagged(
            regId,
            type,
            thirdPushEnable
        );

        // save registration immediately
        Registration registration = new Registration(type, regId, requestId, protoData);
        // Stored before sending because the reply handlers can only act on requests present in
        // this map.
        registrations.put(type, registration);

        // send
        sendRegistration(context, registration);
    }

    /**
     * Replays every parked type and ID through registerOrQueue, so the same duplicate and
     * connection checks apply. Entries stay in pendingTags until onRegisterSuccess removes them
     * for their type.
     */
    public void flushPending(Context context) {
        String tag = XorStringCodec._se_v1("").intern();
        String sizeLogPrefix = XorStringCodec._se_v1("").intern();
        // Anything thrown while replaying is caught below and discarded, so flushing never
        // propagates an error to the caller.
        try {
            Logger.d(tag, sizeLogPrefix + pendingTags.size() + XorStringCodec._se_v1("").intern() + pendingTags);
            if (!pendingTags.isEmpty()) {
                for (Map.Entry<Byte, HashMap<String, Boolean>> entry : pendingTags.entrySet()) {
                    byte type = entry.getKey();
                    HashMap<String, Boolean> currentEntry = entry.getValue();
                    for (Map.Entry<String, Boolean> keyValue : currentEntry.entrySet()) {
                        String regId = keyValue.getKey();
                        boolean status = keyValue.getValue();
                        Logger.d(tag, XorStringCodec._se_v1("").intern() + type + XorStringCodec._se_v1("").intern() + regId + XorStringCodec._se_v1("").intern() + status);
                        registerOrQueue(context, type, regId, status);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }
    /**
     * Runs under the instance lock, so concurrent calls pass the queue and duplicate checks one at
     * a time.
     */
    public void registerOrQueue(Context context, byte type, String regId, boolean thirdPushEnable)
    {
        String sizeLogPrefix = XorStringCodec._se_v1("").intern();
        String registeredLogPrefix = XorStringCodec._se_v1("").intern();
        String pendingLogPrefix = XorStringCodec._se_v1("").intern();

        synchronized (this)
        {
            // Type 0 is rejected outright and never queued or sent.
            if (type == 0)
            {
                Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return;
            }

            if (!JPushConstants.isTcpConnected())// tcp 未激活
            {
                //如果没有tcp连接，先不上报，缓存起来，待tcp连接后再上报。
                HashMap<String, Boolean> registrationIdAndStatusMap = new HashMap<String, Boolean>();
                registrationIdAndStatusMap.put(regId, thirdPushEnable);
                // Only the latest ID per type survives offline. Queuing "a" then "b" for type 5
                // leaves pendingTags holding just {5={b=status}}.
                pendingTags.put(type, registrationIdAndStatusMap);
                StatHelper.report(XorStringCodec._se_v1("").intern(), 1109L, context);
                Logger.d(XorStringCodec._se_v1("").intern(), pendingLogPrefix + pendingTags);
                Logger.d(XorStringCodec._se_v1("").intern(), sizeLogPrefix + pendingTags.size());
                return;
            }

            //正在处理同一regId的请求,拒绝请求
            if (registrations.containsKey(type) && TextUtils.equals(registrations.get(type).regId, regId)) {
                Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return;
            }

            //该regId上一次已注册成功
            if (registeredIds.containsKey(type) && TextUtils.equals(registeredIds.get(type), regId)) {
                Logger.ke(XorStringCodec._se_v1("").intern(), registeredLogPrefix + type + XorStringCodec._se_v1("").intern());
                return;
            }

            // A different ID for a type with a request still in flight reaches this point and
            // replaces that request in registrations.
            sendNewRegistration(context, type, regId, thirdPushEnable);
        }
    }

    /**
     * On success the ID is stored in Sp and recorded in registeredIds, and the type's in-flight
     * and pending entries are cleared. The reply is logged even when no request matches, in which
     * case nothing else happens.
     */
    public void onRegisterSuccess(Context context, long requestId) {

        Registration registration = findRegistrationById(requestId);
        StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb.append(requestId);
        sb.append(XorStringCodec._se_v1("").intern());
        sb.append(registration);
        Logger.ki(XorStringCodec._se_v1("").intern(), sb.toString());

        if (registration == null) {
            return;
        }

        // Persists the confirmed ID and an uploaded flag under keys derived from the type.
        Sp.set(context, Key.ThirdPush_RegID(registration.type).set(registration.regId));
        Sp.set(context, Key.ThirdPush_RegUpload(registration.type).set(true));

        ThirdPushManager2.getInstance().addRomType(context, registration.type);
        registrations.remove(registration.type);
        pendingTags.remove(registration.type); //当regId注册成功的时候，移除掉pendingTags里该regid对应的上报
        registeredIds.put(registration.type, registration.regId);
        ThirdPushManager2.getInstance().reportRegId(context, registration.type, registration.regId);
    }
    /**
     * Resends the same packet while fewer than 3 retries have been made, then gives up by dropping
     * the in-flight entry. Unlike success, this leaves pendingTags and registeredIds untouched.
     */
    public void onRegisterError(Context context, long requestId, int errorCode)
    {
        Registration registration = findRegistrationById(requestId);
        StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb.append(requestId);
        sb.append(XorStringCodec._se_v1("").intern());
        sb.append(errorCode);
        sb.append(XorStringCodec._se_v1("").intern());
        sb.append(registration);
        String tag = XorStringCodec._se_v1("").intern();
        Logger.ki(tag, sb.toString());

        if(registration != null)
        {
            // Counting from 0, failures one to three each trigger a resend, four sends in total.
            // The fourth failure finds retryCount at 3 and removes the entry.
            if(registration.retryCount < 3)
            {
                registration.retryCount += 1;
                sendRegistration(context, registration);
            }
            else
            {
                Logger.d(tag, XorStringCodec._se_v1("").intern());
                registrations.remove(registration.type);
            }
        }
    }

    /**
     * Applies the same retry budget as onRegisterError and shares its retryCount, so a mix of
     * timeouts and errors still allows only 3 resends.
     */
    public void onRegisterTimeout(Context context, long requestId)
    {
        Registration registration = findRegistrationById(requestId);
        StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb.append(requestId);
        sb.append(XorStringCodec._se_v1("").intern());
        sb.append(registration);
        String tag = XorStringCodec._se_v1("").intern();
        Logger.ki(tag, sb.toString());

        if(registration != null)
        {
            if(registration.retryCount < 3)
            {
                registration.retryCount += 1;
                sendRegistration(context, registration);
            }
            else
            {
                Logger.d(tag, XorStringCodec._se_v1("").intern());
                registrations.remove(registration.type);
            }
        }
    }
}
