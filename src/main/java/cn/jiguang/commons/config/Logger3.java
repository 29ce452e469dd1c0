/*
 * Sends log messages with a priority level to a static logging method found by reflection, after
 * dropping repeats of the same message within a time window. Every public entry point ends in log,
 * which builds a 64-bit key from hashes of the tag, level, message and error text and checks it
 * against recentLogs using the current time. It then forwards the call through invokeLogger. The
 * reflected class and method are cached in volatile statics, and the argument array is reused per
 * thread.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Logger3 {

    private static volatile Class<?> cachedClass = null;
    private static volatile Method cachedMethod = null;
    private static final Object lock = new Object();
    private static final AtomicLong counter = new AtomicLong(0);
    /**
     * Maps a repeat key to the time in milliseconds when that message was last let through.
     */
    private static final ConcurrentHashMap<Long, Long> recentLogs = new ConcurrentHashMap<>();
    /**
     * While this is true, log skips the repeat check and forwards every message.
     */
    private static volatile boolean disabled = false;

    private static final ThreadLocal<Object[]> argsHolder = new LogArgsThreadLocal();

    private static final String tagPrefix = XorStringCodec.xorTransform("").intern();

    /**
     * Resolves the class and its static method taking (Context, String, int, String, Bundle,
     * Object[]), then invokes it. The context, priority and bundle parameters are not forwarded:
     * slots 0 and 4 are null and slot 2 is always 18. Any failure, including a missing class or
     * method, is swallowed and the method returns null.
     */
    private static Object invokeLogger(Context context, String tag, int priority, String msg, Bundle bundle, Object... args) {
        Object result = null;
        try {
            // 第一次初始化时加锁，后续直接使用缓存
            if (cachedClass == null) {
                synchronized (lock) {
                    if (cachedClass == null) {
                        cachedClass = Class.forName(XorStringCodec.xorTransform("").intern());
                    }
                }
            }

            // This lookup is not locked, so concurrent first calls may each perform it and each
            // store an equivalent Method.
            if (cachedMethod == null) {
                cachedMethod = cachedClass.getDeclaredMethod(
                        XorStringCodec.xorTransform("").intern(),
                        Context.class, String.class, int.class, String.class, Bundle.class, Object[].class);
            }

            if (cachedMethod != null) {
                // Every slot is overwritten on each call, so no values carry over from an earlier
                // call on the same thread.
                Object[] objArr = argsHolder.get();
                objArr[0] = null;
                objArr[1] = tag;
                objArr[2] = 18;
                objArr[3] = msg;
                objArr[4] = null;
                objArr[5] = args;

                // A null receiver works because the target is static. In the call from log, the
                // caller's tag travels as msg, and the level, throttle flag, text and throwable
                // travel in args.
                result = cachedMethod.invoke(null, objArr);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Empties the repeat table, so any message can be logged again at once. The counter is also
     * incremented.
     */
    public static void clearThrottle() {
        counter.incrementAndGet();
        recentLogs.clear();
    }

    private static void log(int level, boolean shouldThrottle, String tag, String message, Throwable e) {
        // A null tag or message becomes empty, so the hashCode calls and concatenation below
        // cannot throw.
        message = message == null ? "" : message;
        tag = tag == null ? "" : tag;

        // Only parts of each hash reach the key. For example, tag hash 0x00010002, level 3,
        // message hash 0x01000005 and no error give a left side of 0x0001 and a right side of
        // 0x0002030000050000. Their XOR is 0x0002030000050001.
        int tagHash = tag.hashCode();
        int messageHash = message.hashCode();
        // errorHash stays 0 when there is no throwable or its message is null, so those two cases
        // produce the same key.
        int errorHash = 0;
        if (e != null) {
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                errorHash = errorMessage.hashCode();
            }
        }

        // Deduplication key built from tag, level, message and error hashes
        long key = (tagHash >>> 16 | messageHash >>> 24 | errorHash >>> 16)
                ^ ((((long) tagHash & 0xFFFF) << 48) |
                   (((long) level & 0xFF) << 40) |
                   (((long) messageHash & 0xFFFFFF) << 16) |
                   (errorHash & 0xFFFF));

        if (!disabled) {
            long now = System.currentTimeMillis();
            Long lastTime = recentLogs.get(key);
            // 去重检测：短时间内相同日志直接丢弃
            if (lastTime != null && (now - lastTime) <= 285000) {
                return; 
            }

            // Once the table reaches 1000 entries, CacheUtils.trimHalf is called with limit 1000
            // and ratio 0.5 before the new key is stored.
            if (recentLogs.size() >= 1000) {
                CacheUtils.trimHalf(recentLogs, 1000, 0.5);
            }

            // A repeat that is let through refreshes its time, so the window restarts from the
            // most recent logged copy.
            recentLogs.put(key, now);
        }

        // The throwable is appended to the text through its toString, and it is also passed
        // separately in args.
        String finalMessage = e != null ? (message + XorStringCodec.xorTransform("").intern() + e) : message;
        invokeLogger(null, XorStringCodec.xorTransform("").intern(), 18, tag, null, level, shouldThrottle, finalMessage, e);
    }

    /**
     * Levels 3, 4, 5 and 6 equal the android.util.Log constants DEBUG, INFO, WARN and ERROR.
     */
    public static void logDebug(String tag, String content) {
        log(3, true, tag, content, null);
    }

    public static void logWarn(String tag, String content, Throwable throwable) {
        log(5, true, tag, content, throwable);
    }

    /**
     * This is the only entry point that passes shouldThrottle as false. The prefix is added before
     * hashing, so it becomes part of the repeat key.
     */
    public static void logDebugWithPrefix(String tag, String content) {
        log(3, false, tag, tagPrefix + content, null);
    }

    public static void logError(String tag, String content, Throwable throwable) {
        log(6, true, tag, content, throwable);
    }

    public static void logInfo(String tag, String content) {
        log(4, true, tag, content, null);
    }

    public static void logWarnQuiet(String tag, String content) {
        log(5, true, tag, content, null);
    }

    public static void logErrorQuiet(String tag, String content) {
        log(6, true, tag, content, null);
    }

    /** Starts a new round of messages: the repeats seen so far are let through again. */
    public static void prepare() {
        clearThrottle();
    }

    public static void log(String tag, String content) {
        logDebug(tag, content);
    }

    public static void a(String tag, String content) {
        logDebug(tag, content);
    }

    public static void info(String tag, String content) {
        logInfo(tag, content);
    }

    /**
     * Despite its name, d logs at the warn level, not debug.
     */
    public static void d(String tag, String content) {
        logWarnQuiet(tag, content);
    }

    public static void warn(String tag, String content) {
        logWarnQuiet(tag, content);
    }

    public static void e(String tag, String content) {
        logErrorQuiet(tag, content);
    }

    public static void error(String tag, String content, Throwable throwable) {
        logError(tag, content, throwable);
    }

    /** One argument array a thread, filled anew for each call. */
    private static final class LogArgsThreadLocal extends ThreadLocal<Object[]> {
        @Override
        protected Object[] initialValue() {
            return new Object[6];
        }
    }
}
