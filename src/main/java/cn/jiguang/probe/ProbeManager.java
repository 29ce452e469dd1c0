/*
 * Keeps a rolling history of probe results on the device, reports it over UDP, and builds the
 * cached encrypted request payload used for probing. Records enter through addRecord and
 * recordSample, sit in an in-memory list capped at 30 and are mirrored as a JSON array into a
 * preferences string. pingTarget later sends that stored string to an endpoint and clears both
 * copies when the reply code is zero. fetchConfig resets the state bits before running an
 * AddressSelector on a background queue, and updateState ORs in success and failure bits that
 * resolveState maps to the level stamped on new records.
 */
package cn.jiguang.probe;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.ConfigCache;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control.SessionController;
import cn.jiguang.control2.ErrorCodeException;
import cn.jiguang.control3.Logger2;
import cn.jiguang.dispatch2.ActionDispatcher;
import cn.jiguang.network.ChannelStatus;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.task.Task;
import cn.jiguang.util.AppState;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.NetworkUtils;
import cn.jiguang.util.SystemInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

public class ProbeManager {
    public Context context;

    /**
     * Bit set: 1 after a success, 2 after a failure, 3 once both have been seen; reset to 0 at the
     * start of each fetchConfig.
     */
    private int stateFlags = 0;

    /**
     * Oldest first; addRecord trims it to the 30 newest and pingTarget clears it after a
     * successful report, both while holding this instance's monitor.
     */
    public final LinkedList<ProbeRecord> records;

    private byte[] cachedPayload = null;
    private int lastNetState;

    public ProbeManager(Context context) {
        this.context = context;
        // Restores history saved by earlier runs; an empty or unreadable stored string gives an
        // empty list.
        this.records = ProbeRecord.listFromJson(PrefsStore.get(context, Setting.stringOption30()));
    }

    /**
     * Assembles the request from device identifiers, a system tag and a location snapshot fetched
     * through the action dispatcher; the argument is the network type getPayload passes in.
     */
    private cn.jiguang.ac.ProbeRequest createRequest(int preferredStrategy) {
        String deviceInfo = AnalyticsHelper.getDeviceInfo(this.context);
        long deviceLongVal = AnalyticsHelper.getDeviceLongValue(this.context);
        String systemTag = SystemInfo.getSystemTag(this.context, false);
        long currentTimeMillis = System.currentTimeMillis();
        Object dispatchAction = ActionDispatcher.dispatchAction(this.context, XorStringCodec.xorTransform("").intern(), null);
        // 200.0 marks an unknown location
        double latitude = 200.0d;
        double longitude = 200.0d;
        if (dispatchAction instanceof Bundle) {
            try {
                Bundle bundle = (Bundle) dispatchAction;
                latitude = bundle.getDouble(XorStringCodec.xorTransform("").intern());
                longitude = bundle.getDouble(XorStringCodec.xorTransform("").intern());
                // Bundle getters return 0 for absent keys, so a Bundle without location data
                // yields 0, 0 and time 0 rather than the 200 marker.
                currentTimeMillis = bundle.getLong(XorStringCodec.xorTransform("").intern());
            } catch (Throwable ignored) {
            }
        }
        // The connection type is only filled in when the session flag is on; otherwise 0 is sent.
        int connType = SessionManager.isFlagEnabled(this.context) ? ConfigCache.getCachedVersion() : 0;
        return new cn.jiguang.ac.ProbeRequest(preferredStrategy, deviceInfo, PushServiceManager.currentProcess, deviceLongVal, systemTag, latitude, longitude, currentTimeMillis).setConnectionType(connType);
    }

    /**
     * Appends, drops from the front until at most 30 remain (a 31st record evicts the oldest),
     * then rewrites the whole list to preferences, all under the lock so the stored JSON matches
     * memory.
     */
    private void addRecord(ProbeRecord probeRecord) {
        String logPrefix = XorStringCodec.xorTransform("").intern();
        synchronized (this) {
            this.records.add(probeRecord);
            Logger2.debug(XorStringCodec.xorTransform("").intern(), new StringBuilder(logPrefix).append(probeRecord.toJson().toString()).toString());
            while (this.records.size() > 30) {
                this.records.removeFirst();
            }
            JSONArray jsonArray = new JSONArray();
            Iterator<ProbeRecord> it = this.records.iterator();
            while (it.hasNext()) {
                jsonArray.put(it.next().toJson());
            }
            PrefsStore.put(this.context, Setting.stringOption30().setValue(jsonArray.toString()));
        }
    }

    /**
     * Sends one datagram and waits for the reply through SessionManager; success means the
     * unpacked reply's bytes read as the short 0. Any exception is logged and turned into false.
     */
    private boolean sendPacket(InetAddress inetAddress, int port, DatagramSocket datagramSocket, byte[] payload) {
        boolean result = false;
        try {
            return CommonUtils.bytesToShort(SessionManager.unpackResponse(SessionManager.sendUdpAndReceive(datagramSocket, new DatagramPacket(payload, payload.length, inetAddress, port)))) == 0;
        } catch (Throwable e) {
            Logger2.error(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e).toString());
            return result;
        }
    }

    // Keeps the server that answered a probe, with the time and network state.
    public void addRecord(Endpoint target) {
        if (target == null) {
            return;
        }
        ProbeRecord record = new ProbeRecord();
        record.target = target;
        // The stored net type is the level derived from the accumulated state bits, not a measured
        // network type.
        record.netType = resolveState();
        record.timestamp = System.currentTimeMillis();
        addRecord(record);
    }

    /**
     * Resets the state bits, then waits up to timeoutMillis for AddressSelector to produce a
     * config on the background queue. Returns null on timeout, interruption or an exception thrown
     * by the selector.
     */
    public ProbeConfig fetchConfig(long timeoutMillis) {
        FutureTask futureTask = new FutureTask<>(new AddressSelector(this));
        this.stateFlags = 0;
        SessionController.postBackground(futureTask);
        // Values below 10 ms, including zero and negatives, are raised to 10.
        if (timeoutMillis < 10) {
            timeoutMillis = 10;
        }
        try {
            return (ProbeConfig) futureTask.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException ignored) {
            return null;
        }
    }

    /**
     * Stores one measured sample; a host and port failing Endpoint.isValid produce no record.
     * Location fields start at the 200 marker, so toJson leaves them out unless the dispatcher
     * supplies a valid position.
     */
    public void recordSample(int netType, String host, int port, long timestamp, long startTime, int code) {
        if (!Endpoint.isValid(host, port)) {
            return;
        }
        ProbeRecord probeRecord = new ProbeRecord();
        probeRecord.networkId = AnalyticsHelper.getDeviceInfo(this.context);
        probeRecord.netType = netType;
        probeRecord.target = new Endpoint(host, port);
        probeRecord.timestamp = timestamp;
        probeRecord.startTime = startTime;
        probeRecord.code = code;
        probeRecord.state = NetworkUtils.getNetworkType(this.context);
        probeRecord.cellId = AnalyticsHelper.getDeviceLongValue(this.context);
        probeRecord.latitude = 200.0d;
        probeRecord.longitude = 200.0d;
        probeRecord.locationTime = System.currentTimeMillis();
        Object dispatchAction = ActionDispatcher.dispatchAction(this.context, XorStringCodec.xorTransform("").intern(), null);
        if (dispatchAction instanceof Bundle) {
            try {
                Bundle bundle = (Bundle) dispatchAction;
                probeRecord.latitude = bundle.getDouble(XorStringCodec.xorTransform("").intern());
                probeRecord.longitude = bundle.getDouble(XorStringCodec.xorTransform("").intern());
                probeRecord.locationTime = bundle.getLong(XorStringCodec.xorTransform("").intern());
            } catch (Throwable ignored) {
            }
        }
        addRecord(probeRecord);
    }

    /**
     * Does nothing unless the boolean setting is on. The queued task reads the stored record
     * string, not the in-memory list, so only records already persisted are sent.
     */
    public void pingTarget(final Endpoint endpoint) {
        if (!PrefsStore.get(this.context, Setting.boolOption04()).booleanValue()) {
            return;
        }
        // at most one report per hour
        if (CommonUtils.isExpired(PrefsStore.get(this.context, Setting.settingLong24()).longValue(), 3600000L)) {
            SessionController.postToQueue(new Task(XorStringCodec.xorTransform("").intern()) {
                @Override
                public void execute() {
                    String closeErrorPrefix = XorStringCodec.xorTransform("").intern();
                    String tag = XorStringCodec.xorTransform("").intern();
                    String successPrefix = XorStringCodec.xorTransform("").intern();
                    String failurePrefix = XorStringCodec.xorTransform("").intern();
                    String sendPrefix = XorStringCodec.xorTransform("").intern();
                    String errorPrefix = XorStringCodec.xorTransform("").intern();
                    DatagramSocket datagramSocket = null;
                    try {
                        datagramSocket = new DatagramSocket();
                        String storedRecords = PrefsStore.get(ProbeManager.this.context, Setting.stringOption30());
                        // With nothing stored there is nothing to report: the socket is closed and
                        // the task returns without touching the throttle time.
                        if (TextUtils.isEmpty(storedRecords)) {
                            Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
                            try {
                                datagramSocket.close();
                                return;
                            } catch (Throwable closeError) {
                                Logger2.warn(tag, new StringBuilder(closeErrorPrefix).append(closeError.getMessage()).toString());
                                return;
                            }
                        }
                        // The whole JSON array text is packed and encrypted as one payload, so its
                        // size grows with the stored history, up to 30 records.
                        byte[] packAndEncrypt = SessionManager.packAndEncrypt(XorStringCodec.xorTransform("").intern(), storedRecords);
                        Logger2.debug(tag, new StringBuilder(sendPrefix).append(packAndEncrypt.length).append(XorStringCodec.xorTransform("").intern()).append(endpoint.address).append(XorStringCodec.xorTransform("").intern()).append(endpoint.port).toString());
                        if (ProbeManager.this.sendPacket(endpoint.address, endpoint.port, datagramSocket, packAndEncrypt)) {
                            Logger2.debug(tag, new StringBuilder(successPrefix).append(storedRecords).toString());
                            // The throttle time is written only on success, using elapsedRealtime;
                            // a failed send leaves it and the stored records untouched, so a later
                            // call retries the same data.
                            PrefsStore.put(ProbeManager.this.context, Setting.settingLong24().setValue(Long.valueOf(SystemClock.elapsedRealtime())));
                            PrefsStore.put(ProbeManager.this.context, Setting.stringOption30().setValue(null));
                            // Cleared under the same lock addRecord takes, so a concurrent append
                            // cannot interleave with the clear.
                            synchronized (ProbeManager.this) {
                                ProbeManager.this.records.clear();
                            }
                        } else {
                            Logger2.warn(tag, new StringBuilder(failurePrefix).append(storedRecords).toString());
                        }
                        try {
                            datagramSocket.close();
                        } catch (Throwable closeError) {
                            Logger2.warn(tag, new StringBuilder(closeErrorPrefix).append(closeError.getMessage()).toString());
                        }
                    } catch (Throwable e) {
                        try {
                            Logger2.warn(tag, new StringBuilder(errorPrefix).append(e).toString());
                        } finally {
                            // On any error the socket, if it was created, is still closed here.
                            if (datagramSocket != null) {
                                try {
                                    datagramSocket.close();
                                } catch (Throwable closeError) {
                                    Logger2.warn(tag, new StringBuilder(closeErrorPrefix).append(closeError.getMessage()).toString());
                                }
                            }
                        }
                    }

                }
            });
        } else {
            Logger2.debug("", XorStringCodec.xorTransform("").intern());
        }
    }

    /**
     * ORs 1 for a success or 2 for a failure into the bits and persists them each time; for
     * example a failure after a success gives 1 | 2 = 3. Only fetchConfig clears the bits.
     */
    public void updateState(boolean success) {
        int flag;
        int previousFlags = this.stateFlags;
        if (success) {
            flag = 1;
        } else {
            flag = 2;
        }
        this.stateFlags = flag | previousFlags;
        ChannelStatus.getInstance().saveStatus(this.context, this.stateFlags);
    }

    /**
     * Always false here.
     */
    public boolean isActive() {
        return false;
    }

    /**
     * Returns the cached bytes while the network type is unchanged, so a different set passed
     * later with the same network type gets the earlier payload. When the type changes the request
     * is rebuilt with the new type and re-encrypted; a build failure is rethrown as
     * ErrorCodeException with code 2.
     */
    public byte[] getPayload(Set<String> set) throws ErrorCodeException {
        int networkType = NetworkUtils.getNetworkType(this.context);
        if (this.cachedPayload == null || networkType != this.lastNetState) {
            this.lastNetState = networkType;
            try {
                this.cachedPayload = SessionManager.packAndEncrypt(XorStringCodec.xorTransform("").intern(), createRequest(networkType).toJson(set).toString());
            } catch (Exception e) {
                throw new ErrorCodeException(2, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e).toString());
            }
        }
        return this.cachedPayload;
    }

    /**
     * Maps the state bits to a level through ChannelStatus; when AppState forces full state the
     * level is 3 whatever the bits are.
     */
    public int resolveState() {
        int resolveLevel = ChannelStatus.getInstance().resolveLevel(this.stateFlags);
        if (AppState.forcesFullState(this.context)) {
            resolveLevel = 3;
        }
        Logger2.debug(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.stateFlags).append(XorStringCodec.xorTransform("").intern()).append(resolveLevel).toString());
        return resolveLevel;
    }
}
