/*
 * Reads and writes typed values in named SharedPreferences files for Key objects, keeping each
 * opened file in a process-wide map so later calls skip getSharedPreferences. A read goes
 * getWithNull, then getPreferences, then readValue. It may retry through reload and decrypts
 * String values, and get then falls back to the key's own value. writeKeys groups keys by file
 * into one Editor each and commits them, either on the calling thread or, when set is called on
 * the main thread, queued in MainThreadDispatcher and run later through
 * JCoreHelper.futureExecutor. Strings are encrypted and decrypted with the same AdUtil.tagConst,
 * so stored text round-trips.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.internal.JConstants;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.receiver.CryptoUtil;
import cn.jpush.android.receiver.SafeRunnable;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SharedPreferences 封装，带进程内缓存。
 *
 * <ul>
 *   <li><b>set</b>：主线程——投递到 {@link MainThreadDispatcher} 异步落盘；非主线程——同步写入磁盘。</li>
 *   <li><b>sync_set</b>：始终在调用线程同步写入磁盘。</li>
 *   <li><b>get</b>：先读缓存的 SharedPreferences，若缺失且 Key 允许则 {@link #reload} 后再读。</li>
 * </ul>
 */
public class Sp {
    /** 延迟发送写盘消息的时长（毫秒） */
    private static final long MAIN_THREAD_MAX_TIME = 100;

    /** 进程内存缓存，减少 {@link Context#getSharedPreferences} 调用与跨线程开销 */
    private static final Map<String, SharedPreferences> preferencesCache = new ConcurrentHashMap<>();

    /**
     * Compares thread ids, so this is true only on the thread running the main looper; set uses it
     * to pick the queued or the immediate write path.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /** 从缓存或新开 SharedPreferences，并触发 {@link #onPreferencesOpened} */
    private static SharedPreferences getPreferences(Context context, String file) {
        // A null or empty file name yields null: readValue then returns null, putValue gets no
        // editor, and clear does nothing.
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        // A miss opens the file through the application context and stores it. If no application
        // context is found, nothing is cached and null is returned, so a later call tries again.
        SharedPreferences pref = preferencesCache.get(file);
        if (pref == null) {
            Context appContext = JPushConstants.getAppContext(context);
            if (appContext != null) {
                pref = appContext.getSharedPreferences(file, Context.MODE_PRIVATE);
                preferencesCache.put(file, pref);
                onPreferencesOpened(appContext, file);
            }
        }
        return pref;
    }

    /** 按默认值的类型读取；不存在该 key 或读取出错时返回 null */
    private static <T> T readValue(SharedPreferences pref, String name, T def) {
        // contains() is checked first so an absent key gives null rather than the default, which
        // lets get tell missing from stored. The default only selects the getter. A stored value
        // of another type throws ClassCastException, which is swallowed and also gives null, as
        // does a default outside the five listed types, such as a Double.
        if (pref != null && pref.contains(name)) {
            try {
                if (def instanceof Boolean) {
                    return (T) Boolean.valueOf(pref.getBoolean(name, (Boolean) def));
                } else if (def instanceof String) {
                    return (T) pref.getString(name, (String) def);
                } else if (def instanceof Integer) {
                    return (T) Integer.valueOf(pref.getInt(name, (Integer) def));
                } else if (def instanceof Long) {
                    return (T) Long.valueOf(pref.getLong(name, (Long) def));
                } else if (def instanceof Float) {
                    return (T) Float.valueOf(pref.getFloat(name, (Float) def));
                }
            } catch (Throwable ignored) {
                // ignore
            }
        }
        return null;
    }

    /** 按 value 的运行时类型写入；String 且 encrypted 时先加密再 put */
    private static <T> void putValue(SharedPreferences.Editor editor, String name, T value, boolean encrypted) {
        if (editor == null) {
            return;
        }
        // A null value removes the entry, so writing a Key whose value is null deletes it; a value
        // outside the five handled types is silently skipped.
        if (value == null) {
            editor.remove(name);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof String) {
            String str = (String) value;
            // Empty strings are stored unencrypted, which matches getWithNull decrypting only
            // non-empty strings.
            if (encrypted && str.length() > 0) {
                value = (T) CryptoUtil.encrypt(str, AdUtil.tagConst);
            }
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        }
    }

    /** SharedPreferences 首次打开时调用，目前为空实现 */
    private static void onPreferencesOpened(Context context, String file) {
    }

    /** 清空指定文件下的全部键值 */
    public static void clear(Context context, String file) {
        // Uses apply(), which queues the disk write and does not report failure, unlike the
        // commit() in writeKeys; the in-memory map is emptied at once, so following reads see no
        // keys.
        SharedPreferences pref = getPreferences(context, file);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.clear().apply();
        }
    }

    /**
     * 读取数据，读取不到时返回 key 的默认值
     *
     * @param context 上下文对象
     * @param key     key对象, 包含 file 和 name, 以及 defauleVal
     */
    public static <T> T get(Context context, Key<T> key) {
        // getWithNull returns null for a missing or unreadable entry, so key.value acts as the
        // default; a missing boolean key whose value is false returns false.
        T t = getWithNull(context, key);
        if (t != null) {
            return t;
        }
        return key.value;
    }

    /**
     * 该方法获取的数据允许为null
     *
     * @param context 上下文对象
     * @param keys    key对象, 包含 file 和 name, 以及 defauleVal
     */
    public static <T> T getWithNull(Context context, Key<T> keys) {
        // keys.value is both the default and the type selector for readValue.
        T t = readValue(getPreferences(context, keys.file), keys.name, keys.value);
        // The file is reread only when the cached instance lacks the entry and the key opts in, so
        // changes made outside this instance can still be found.
        if (t == null && keys.reloadIfMissing) {
            t = readValue(reload(context, keys.file), keys.name, keys.value);
        }
        if (t != null) {
            // Mirrors putValue: only non-empty Strings of encrypted keys were encrypted, so only
            // those are decrypted.
            if (keys.encrypted && t instanceof String) {
                String str = (String) t;
                if (str.length() > 0) {
                    t = (T) CryptoUtil.decrypt(str, AdUtil.tagConst);
                }
            }
            // The loaded, decrypted value is passed to keys.set before returning; a null result
            // skips this call.
            keys.set(t);
            return t;
        }
        return null;
    }

    /** 重新加载指定文件，获取最新的数据 */
    public static SharedPreferences reload(Context context, String file) {
        Context appContext = JPushConstants.getAppContext(context);
        if (appContext != null) {
            // 4: MODE_MULTI_PROCESS
            appContext.getSharedPreferences(file, 4);
            // The first call's result is discarded; with MODE_MULTI_PROCESS the framework checks
            // whether the file changed on disk and reloads it. This second call returns the same
            // per-name instance to read from. preferencesCache is not touched here.
            return appContext.getSharedPreferences(file, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * 读取多个数据
     */
    public static void read(Context context, Key<?>... keys) {
        if (keys == null || keys.length <= 0) {
            return;
        }
        // Each key goes through get, which passes what it reads to key.set; the return values are
        // discarded.
        for (Key<?> key : keys) {
            get(context, key);
        }
    }

    /**
     * 写入数据。主线程调用时投递到 {@link MainThreadDispatcher} 异步落盘；子线程等同于 {@link #sync_set}。
     * 任意一个 Key 的 value 为 null 时删除该 Key。
     *
     * @param context 上下文对象
     * @param keys    key对象数组, 包含 file 和 name, 以及 value
     */
    public static void set(Context context, Key<?>... keys) {
        if (keys == null || keys.length <= 0) {
            return;
        }
        // On the main thread the batch is queued and the caller does not wait for disk; on any
        // other thread the commits finish before set returns.
        if (isMainThread()) {
            Logger.d(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern());
            writeKeys(context, true, keys);
        } else {
            sync_set(context, keys);
        }
    }

    /**
     * 同步写入数据
     */
    public static void sync_set(Context context, Key<?>... keys) {
        if (keys == null || keys.length <= 0) {
            return;
        }
        writeKeys(context, false, keys);
    }

    /**
     * 将一组 Key 合并写入：同一文件合并到同一 {@link android.content.SharedPreferences.Editor}，
     * 再统一 {@link android.content.SharedPreferences.Editor#commit()}。
     *
     * @param async true：投递到 {@link MainThreadDispatcher} 异步执行；false：当前线程同步执行。
     */
    private static void writeKeys(Context context, boolean async, Key<?>... keys) {
        // The runnable captures the Key objects, so on the queued path each key.value is read when
        // the dispatcher runs, not when set was called.
        SafeRunnable runnable = new SafeRunnable() {
            @Override
            public void execute() {
                final String tag = XorStringCodec._se_v1("").intern();
                try {
                    Map<String, SharedPreferences.Editor> editorMap = new HashMap<>();
                    // Keys in the same file share one Editor: keys in files A, B, A give two
                    // editors and two commits. A key whose file cannot be opened leaves editor
                    // null, and putValue skips it.
                    for (Key<?> key : keys) {
                        SharedPreferences.Editor editor = editorMap.get(key.file);
                        if (editor == null) {
                            SharedPreferences pref = getPreferences(context, key.file);
                            if (pref != null) {
                                editor = pref.edit();
                                editorMap.put(key.file, editor);
                            }
                        }
                        putValue(editor, key.name, key.value, key.encrypted);
                    }
                    for (String file : editorMap.keySet()) {
                        SharedPreferences.Editor editor = editorMap.get(file);
                        if (editor != null) {
                            // commit() writes synchronously and returns false on failure, which is
                            // logged per file; a thrown exception skips the remaining keys and
                            // commits and is logged once.
                            if (!editor.commit()) {
                                Logger.w(tag, XorStringCodec._se_v1("").intern() + file);
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.w(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
                }
            }
        };
        // Failures while posting or running are swallowed, so set and sync_set do not throw from
        // here.
        try {
            if (async) {
                MainThreadDispatcher.post(context, runnable, false);
            } else {
                runnable.run();
            }
        } catch (Throwable t) {
            // ignored
        }
    }

    /**
     * 通过主线程 {@link Handler} 调度，在 {@link JCoreHelper#futureExecutor} 中批量执行排队的 {@link Runnable}（用于 Sp 异步写盘）。
     * <p>内部使用 {@link Handler} + 锁保证批量执行的串行。</p>
     */
    private static class MainThreadDispatcher {
        /**
         * Guards pending and the lazy creation of handler; held only briefly, never while writes
         * run.
         */
        private static final Object queueLock = new Object();
        private final static LinkedList<Runnable> pending = new LinkedList<>();

        private static Handler handler;
        /**
         * Overwritten on every getHandler call and read by MainHandler, so a message runs flush
         * with the most recent caller's context.
         */
        private static Context appContext;
        private static boolean delayFirst = true;

        private static Handler getHandler(Context context) {
            appContext = (context != null ? context.getApplicationContext() : JPushConstants.getAppContext(null));
            // The handler is bound to the main looper, so its messages are handled on the main
            // thread whichever thread posted them.
            if (handler == null) {
                synchronized (queueLock) {
                    if (handler == null) {
                        handler = new MainHandler(Looper.getMainLooper());
                    }
                }
            }
            return handler;
        }

        /**
         * 投递一个待执行的 Runnable。
         *
         * @param delay true 且 {@link #delayFirst} 为 true 时延迟发送消息
         */
        public static void post(Context context, Runnable runnable, boolean delay) {
            try {
                Handler handler = getHandler(context);
                if (handler != null) {
                    synchronized (queueLock) {
                        // Each post adds one runnable and one what=1 message. Sp passes
                        // delay=false, so the message is sent at once; with delay and delayFirst
                        // it would wait MAIN_THREAD_MAX_TIME, 100 ms.
                        pending.add(runnable);
                        if (delay && delayFirst) {
                            handler.sendEmptyMessageDelayed(1, MAIN_THREAD_MAX_TIME);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.w("", XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        }

        private static void runPending(Context context) {
            try {
                long start = System.currentTimeMillis();
                // flushLock keeps batches from running at the same time, while queueLock is held
                // only for the swap, so post is not blocked during the writes.
                synchronized (flushLock) {
                    LinkedList<Runnable> runnables = null;
                    synchronized (queueLock) {
                        // Copying and clearing in one critical section means runnables posted
                        // while this batch runs wait for the next message.
                        runnables = (LinkedList<Runnable>) pending.clone();
                        pending.clear();
                        Handler handler = getHandler(context);
                        if (handler != null) {
                            // Several posts before a flush leave several what=1 messages; removing
                            // them here drops flushes that would find an empty queue.
                            handler.removeMessages(1);
                        }
                    }
                    if (runnables != null && runnables.size() > 0) {
                        // Runnables run in the order they were posted, on the thread that called
                        // flush.
                        for (Runnable runnable : runnables) {
                            runnable.run();
                        }
                        if (JConstants.DEBUG_MODE) {
                            Logger.d("", XorStringCodec._se_v1("").intern() + runnables.size()
                                    + XorStringCodec._se_v1("").intern() + (System.currentTimeMillis() - start)
                                    + XorStringCodec._se_v1("").intern());
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.w(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        }

        private final static Object flushLock = new Object();

        static void flush(Context cxt) {
            runPending(cxt);
        }

        private static class MainHandler extends Handler {
            MainHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // The message arrives on the main thread but only hands flush to
                // JCoreHelper.futureExecutor, so no commit runs inside handleMessage.
                if (msg.what == 1) {
                    JCoreHelper.futureExecutor(appContext, new SafeRunnable() {
                        @Override
                        public void execute() {
                            flush(appContext);
                        }
                    });
                }
            }
        }
    }

}
