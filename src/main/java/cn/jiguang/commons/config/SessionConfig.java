/*
 * Holds one shared, process-wide set of session values received in a Bundle. applyBundle copies
 * each recognised key either into an in-memory flag or into PrefsStore, one key at a time. Server
 * time is read through three layers: the cachedTime field, then PrefsStore, then an AES-encrypted
 * SharedPreferences record (loadServerTime), which is copied back into PrefsStore. Timestamps for
 * outgoing JSON come from the local clock plus the difference between a stored server time and a
 * stored local time. Shared state is guarded by atomics, volatile fields and the lock object.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 运行时会话配置管理器
 * 缓存由 Bundle 下发的开关状态与服务器时间等会话级参数
 */
public final class SessionConfig {

    /**
     * Server half of the time pair whose difference getTimeOffset returns; 0 means it has not been
     * loaded yet.
     */
    private volatile long serverTime;
    /**
     * Local half of that pair; getTimeOffset reloads both fields while either one is still 0.
     */
    private volatile long localTime;
    /**
     * Result of the reflective lookup in getCachedChannel; null or empty means the lookup runs
     * again on the next call.
     */
    private volatile String cachedChannel;
    private AtomicBoolean serviceEnabled = new AtomicBoolean();
    private AtomicBoolean debugMode = new AtomicBoolean();
    private AtomicBoolean pushEnabled = new AtomicBoolean(true);
    /**
     * Set to true as soon as applyBundle sees its key, even if reading the value then fails.
     */
    private AtomicBoolean syncDone = new AtomicBoolean(false);

    /**
     * Holds the last byte received in a Bundle; it stays null until such a byte arrives.
     */
    private AtomicReference<Byte> typeCode = new AtomicReference<>();
    /**
     * Shared cache for getServerTime; 0 means unknown, and only positive values are ever stored in
     * it.
     */
    private final AtomicLong cachedTime = new AtomicLong(0);
    /**
     * Serialises loadServerTime with the epoch write in applyBundle, so a cached value and its
     * PrefsStore copy are never updated halfway by two threads.
     */
    private final Object lock = new Object();

    /**
     * Each of these guards lets reportOnce send its error code at most once per process.
     */
    private final AtomicBoolean readStarted = new AtomicBoolean(false);
    private final AtomicBoolean emptyRecord = new AtomicBoolean(false);
    private final AtomicBoolean invalidRecord = new AtomicBoolean(false);
    private final AtomicBoolean nonPositive = new AtomicBoolean(false);
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    private final AtomicBoolean readFailed = new AtomicBoolean(false);
    private final AtomicBoolean writeFailed = new AtomicBoolean(false);
    private final AtomicBoolean fallbackFailed = new AtomicBoolean(false);

    private SessionConfig() {
    }

    // Used by the instance holder.
    SessionConfig(byte tag) {
        this();
    }

    /**
     * Returns the instance held by ChannelRegistry rather than creating one, so every caller
     * shares the same flags and cached times.
     */
    public static SessionConfig getInstance() {
        return ChannelRegistry.INSTANCE;
    }

    /**
     * Writes the number as decimal text, encodes the text's bytes with the charset named by the
     * codec string, and Base64-encodes them with flag 2 (NO_WRAP, no line breaks); for 42 the
     * bytes of "42" are encoded. Any failure, including an unknown charset name, returns "".
     */
    public static String encodeLong(long input) {
        try {
            return Base64.encodeToString(String.valueOf(input)
                    .getBytes(XorStringCodec._se_v1("")
                            .intern()), 2);
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * The parcel argument is not read; the outgoing Bundle carries only metadataName, under a
     * single key.
     */
    public static void sendBundleMessage(Bundle parcel, String metadataName) {
        Bundle msg = new Bundle();
        msg.putString(XorStringCodec._se_v1("")
                .intern(), metadataName);
        cn.jiguang.commons.dispatch.MessageDispatcher.sendBundle(msg);
    }

    /**
     * compareAndSet succeeds only for the first caller, so repeated failures of the same kind
     * report their code once.
     */
    private static void reportOnce(AtomicBoolean guard, int errorCode) {
        if (guard.compareAndSet(false, true)) {
            ErrorReporter.getInstance()
                    .report(errorCode);
        }
    }

    /**
     * True only when the times are equal and elements is non-empty and equal to targetItem; ("a",
     * 5, "a", 5) gives true, while ("", 5, "", 5) gives false because of the emptiness check.
     */
    public static boolean matches(String elements, long serviceTime, String targetItem, long targetTime) {
        return serviceTime == targetTime && !TextUtils.isEmpty(elements) && elements.equals(targetItem);
    }

    /**
     * Adds the offset and truncates to whole seconds; with 1_000_500 ms and an offset of 2_000 the
     * result is 1_002_500 / 1000 = 1_002.
     */
    private long toServerSeconds(long timeMillis) {
        return (timeMillis + getTimeOffset()) / 1000;
    }

    /**
     * Each of these getters returns "" (or 0L for the time) when PrefsStore has no value for the
     * key.
     */
    public static String getStoredRegId() {
        return PrefsStore.getInstance()
                .getString(XorStringCodec._se_v1("")
                        .intern(), "");
    }

    public static String getStoredDeviceId() {
        return PrefsStore.getInstance()
                .getString(XorStringCodec._se_v1("")
                        .intern(), "");
    }

    public static String getStoredSerial() {
        return PrefsStore.getInstance()
                .getString(XorStringCodec._se_v1("")
                        .intern(), "");
    }

    public static String getStoredToken() {
        return PrefsStore.getInstance()
                .getString(XorStringCodec._se_v1("")
                        .intern(), "");
    }

    public static long getStoredLastTime() {
        return PrefsStore.getInstance().
                getLong(XorStringCodec._se_v1("")
                        .intern(), 0L);
    }

    /**
     * Last-resort source for server time: an encrypted SharedPreferences entry. A positive value
     * is cached and mirrored into PrefsStore; every failure path returns 0 and reports a distinct
     * code once.
     */
    private long loadServerTime() {
        synchronized (lock) {
            long current = cachedTime.get();
            // Checked again under the lock, because another thread may have filled the cache while
            // this one waited.
            if (current > 0) {
                return current;
            }
            reportOnce(readStarted, 3124);
            try {
                SharedPreferences source = AppContext.getContext()
                        .getSharedPreferences(XorStringCodec._se_v1("")
                                .intern(), Context.MODE_PRIVATE);
                String cipherText = source.getString(XorStringCodec._se_v1("")
                        .intern(), "");
                if (TextUtils.isEmpty(cipherText)) {
                    reportOnce(emptyRecord, 3125);
                    return 0;
                }
                String plainText = AesCipher.decrypt(cipherText, XorStringCodec._se_v1("")
                        .intern());
                if (TextUtils.isEmpty(plainText)) {
                    reportOnce(invalidRecord, 3126);
                    return 0;
                }
                // Non-numeric text throws NumberFormatException here, which the outer catch turns
                // into code 3129 and a return of 0.
                long stamp = Long.parseLong(plainText);
                if (stamp <= 0) {
                    reportOnce(nonPositive, 3127);
                    return 0;
                }
                // The value is cached before the write-back, so a failure in the write-back below
                // still returns and keeps the decrypted stamp.
                cachedTime.set(stamp);
                reportOnce(loaded, 3128);

                // Mirrors the stamp into PrefsStore and reads it back; getServerTime can then find
                // it without decrypting again. A mismatch or an exception only reports 3130.
                try {
                    PrefsStore writer = PrefsStore.getInstance();
                    writer.putLong(XorStringCodec._se_v1("")
                            .intern(), stamp);
                    long readBack = writer.getLong(XorStringCodec._se_v1("")
                            .intern(), 0);
                    if (readBack != stamp) {
                        reportOnce(writeFailed, 3130);
                    }
                } catch (Throwable ignored) {
                    reportOnce(writeFailed, 3130);
                }
                return stamp;
            } catch (Throwable t) {
                reportOnce(readFailed, 3129);
                return 0;
            }
        }
    }

    /**
     * Reads the stored pair lazily and returns server minus local; with server 5_000 and local
     * 3_000 it returns 2_000. If either record is 0 the result is 0, the fields stay unset, and
     * the next call reads PrefsStore again.
     */
    private long getTimeOffset() {
        if (serverTime == 0 || localTime == 0) {
            PrefsStore reader = PrefsStore.getInstance();
            long serverRecord = reader.getLong(XorStringCodec._se_v1("")
                    .intern(), 0);
            long localRecord = reader.getLong(XorStringCodec._se_v1("")
                    .intern(), 0);
            if (localRecord == 0 || serverRecord == 0) {
                return 0;
            }
            serverTime = serverRecord;
            localTime = localRecord;
        }
        return serverTime - localTime;
    }

    /**
     * Each recognised key is handled in its own try block, so a bad value affects only that key.
     * Keys that are absent leave earlier state untouched, and a null parcel is ignored.
     */
    public final void applyBundle(Bundle parcel) {
        if (parcel == null) {
            return;
        }
        Logger3.logDebug(XorStringCodec._se_v1("")
                        .intern(),
                new StringBuilder(XorStringCodec._se_v1("")
                        .intern())
                        .append(parcel.toString())
                        .toString());

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                // Bundle.getLong returns 0 for a value of another type, so a mistyped epoch takes
                // the report-3099 branch rather than throwing.
                long epoch = parcel.getLong(XorStringCodec._se_v1("")
                        .intern());
                if (epoch > 0) {
                    try {
                        // Held together with loadServerTime's lock, so the PrefsStore write and
                        // the cache update cannot interleave with a load.
                        synchronized (lock) {
                            PrefsStore store = PrefsStore.getInstance();
                            store.putLong(XorStringCodec._se_v1("")
                                    .intern(), epoch);
                            long persisted = store.getLong(XorStringCodec._se_v1("")
                                    .intern(), 0);
                            // The cache is updated only when the read-back matches the value
                            // written, so cachedTime never gets ahead of what PrefsStore returns.
                            if (persisted == epoch) {
                                cachedTime.set(epoch);
                                ErrorReporter.getInstance()
                                        .report(3098);
                            } else {
                                ErrorReporter.getInstance()
                                        .report(3117);
                            }
                        }
                    } catch (Throwable t) {
                        ErrorReporter.getInstance()
                                .report(3116);
                        Logger3.logWarnQuiet(XorStringCodec._se_v1("")
                                        .intern(),
                                new StringBuilder(XorStringCodec._se_v1("")
                                        .intern())
                                        .append(t.getMessage())
                                        .toString());
                    }
                } else {
                    ErrorReporter.getInstance()
                            .report(3099);
                }
            } catch (Throwable t) {
                ErrorReporter.getInstance()
                        .report(3115);
                Logger3.logWarnQuiet(XorStringCodec._se_v1("")
                                .intern(),
                        new StringBuilder(XorStringCodec._se_v1("")
                                .intern())
                                .append(t.getMessage())
                                .toString());
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                String token = parcel.getString(XorStringCodec._se_v1("")
                        .intern());
                PrefsStore.getInstance().putString(XorStringCodec._se_v1("")
                        .intern(), token);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                byte code = parcel.getByte(XorStringCodec._se_v1("")
                        .intern());
                // Byte.valueOf returns the shared boxed instance; the AtomicReference holds it
                // until the next Bundle replaces it.
                typeCode.set(Byte.valueOf(code));
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                String identifier = parcel.getString(XorStringCodec._se_v1("")
                        .intern());
                PrefsStore.getInstance().putString(XorStringCodec._se_v1("")
                        .intern(), identifier);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                syncDone.set(true);
                // The received time is stored together with the local clock at the moment of
                // receipt, giving a pair from which an offset can later be computed.
                long utcTime = parcel.getLong(XorStringCodec._se_v1("")
                        .intern());
                PrefsStore.getInstance().putLong(XorStringCodec._se_v1("")
                        .intern(), utcTime);
                PrefsStore.getInstance().putLong(XorStringCodec._se_v1("")
                        .intern(), System.currentTimeMillis());
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                String hash = parcel.getString(XorStringCodec._se_v1("")
                        .intern());
                PrefsStore.getInstance()
                        .putString(XorStringCodec._se_v1("")
                                .intern(), hash);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                String token = parcel.getString(XorStringCodec._se_v1("")
                        .intern());
                PrefsStore.getInstance().putString(XorStringCodec._se_v1("")
                        .intern(), token);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                int numVal = parcel.getInt(XorStringCodec._se_v1("")
                        .intern());
                PrefsStore.getInstance().putInt(XorStringCodec._se_v1("")
                        .intern(), numVal);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                String cssSelector = parcel.getString(XorStringCodec._se_v1("")
                        .intern());
                PrefsStore.getInstance()
                        .putString(XorStringCodec._se_v1("")
                                .intern(), cssSelector);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                String jpushChannel = parcel.getString(XorStringCodec._se_v1("")
                        .intern());
                PrefsStore.getInstance().putString(XorStringCodec._se_v1("")
                        .intern(), jpushChannel);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                boolean isActive = parcel.getBoolean(XorStringCodec._se_v1("")
                        .intern());
                // Bundle.getBoolean returns false for a missing or mistyped value, so a bad value
                // turns the flag off rather than leaving it unchanged.
                serviceEnabled.set(isActive);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                boolean debug = parcel.getBoolean(XorStringCodec._se_v1("")
                        .intern());
                debugMode.set(debug);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                String age = parcel.getString(XorStringCodec._se_v1("")
                        .intern());
                PrefsStore.getInstance().putString(XorStringCodec._se_v1("")
                        .intern(), age);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                boolean active = parcel.getBoolean(XorStringCodec._se_v1("")
                        .intern());
                // pushEnabled starts true and changes only when a Bundle carries this key.
                pushEnabled.set(active);
            } catch (Throwable ignored) {
            }
        }

        if (parcel.containsKey(XorStringCodec._se_v1("")
                .intern())) {
            try {
                // A value of the wrong type yields the default -1, and that -1 is then stored in
                // PrefsStore.
                int appKey = parcel.getInt(XorStringCodec._se_v1("")
                        .intern(), -1);
                PrefsStore.getInstance().putInt(XorStringCodec._se_v1("")
                        .intern(), appKey);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Writes the instruction and a server-based timestamp in seconds into the payload, logs it,
     * and dispatches it. The timestamp key depends on whether the instruction equals a fixed
     * string. A null payload does nothing, and JSON or dispatch errors are swallowed, so the
     * message may silently not be sent.
     */
    public final void addTimestampToJson(JSONObject payload, String instruction) {
        if (payload == null) {
            return;
        }
        try {
            payload.put(XorStringCodec._se_v1("")
                    .intern(), instruction);
            payload.put(TextUtils.equals(instruction, XorStringCodec._se_v1("")
                            .intern())
                            ? XorStringCodec._se_v1("")
                            .intern()
                            : XorStringCodec._se_v1("")
                            .intern(),
                    toServerSeconds(System.currentTimeMillis()));
            Logger3.logDebug(XorStringCodec._se_v1("")
                            .intern(),
                    new StringBuilder(XorStringCodec._se_v1("")
                            .intern())
                            .append(instruction)
                            .append("")
                            .append(payload.length())
                            .toString());
            cn.jiguang.commons.dispatch.MessageDispatcher.sendJson(payload);
        } catch (Throwable ignored) {
        }
    }

    /** The app key of the host, as the core's start read it. */
    public final String getApiKey() {
        return cn.jiguang.internal.JConstants.APP_KEY;
    }

    public final boolean getServiceEnabled() {
        return serviceEnabled.get();
    }

    public final boolean getPushEnabled() {
        return pushEnabled.get();
    }

    public final boolean getSyncDone() {
        return syncDone.get();
    }

    /**
     * Tries the in-memory cache, then PrefsStore, then the encrypted record, stopping at the first
     * positive value; 0 means no source had one.
     */
    public final long getServerTime() {
        long current = cachedTime.get();
        if (current > 0) {
            return current;
        }
        try {
            long value = PrefsStore.getInstance().getLong(XorStringCodec._se_v1("")
                    .intern(), 0);
            if (value > 0) {
                // compareAndSet keeps a value that another thread cached first, and the method
                // returns whatever the cache then holds.
                cachedTime.compareAndSet(0, value);
                return cachedTime.get();
            }
        } catch (Throwable t) {
            reportOnce(fallbackFailed, 3131);
        }
        return loadServerTime();
    }

    /**
     * Whole seconds of local time plus the stored offset; with no stored pair this is just the
     * local time in seconds.
     */
    public final long getCurrentServerTime() {
        return toServerSeconds(System.currentTimeMillis());
    }

    /**
     * Reads a public static String field by reflection and caches the result. An empty result is
     * not treated as cached, so a failed or empty lookup runs again on the next call.
     */
    public final String getCachedChannel() {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        try {
            // If the gate check fails, "" is returned without being stored, so the check is
            // repeated on every call.
            if (!FeatureRegistry.getInstance().detectPrimaryClass()) {
                return "";
            }
            String result = (String) Class.forName(XorStringCodec._se_v1("")
                            .intern())
                    .getField(XorStringCodec._se_v1("")
                            .intern())
                    .get(null);
            // A null field value becomes "", so the method never returns null.
            cachedChannel = result != null ? result : "";
            return cachedChannel;
        } catch (Throwable t) {
            cachedChannel = "";
            return "";
        }
    }
}
