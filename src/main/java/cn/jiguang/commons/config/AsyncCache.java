/*
 * Checks once whether a specific content provider is installed and answers with an expected value,
 * then fetches and caches one string from it on a short-lived background thread. getValue posts a
 * message to QueryHandler, which asks the shared ProviderReader and writes the answer into the
 * static result field. The handler then notifies the shared lock, on which the caller waits at
 * most two seconds. All state is static, so every instance shares one enabled flag, one cache and
 * one worker thread, and the worker is stopped after each fetch attempt.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import apkmanager.stringen.v1.Hd0037a65;

public class AsyncCache {

    private static AsyncCache instance;
    private static Context appContext;
    static ProviderReader reader;
    private static HandlerThread workerThread;
    private static Handler handler;

    private static String valueKeyA;
    private static String valueKeyB;
    /**
     * Holds the first value fetched in time; while it stays null, each getValue call repeats the
     * background query.
     */
    private static String cachedValue;
    /**
     * Set only in getInstance; true only when the provider resolves and its column equals a fixed
     * string. Otherwise getValue always returns null.
     */
    private static boolean available;

    /**
     * Written by QueryHandler on the worker thread and read here after the wait; it is cleared
     * after use so a later call cannot reuse an old answer.
     */
    static String result;
    /**
     * Shared with QueryHandler: the caller waits on it and the handler notifies it.
     */
    static Object lock = new Object();

    private AsyncCache() {
    }

    /**
     * Double-checked locking builds the instance once. Only the context and reader from the first
     * call are kept, and the provider probe runs only then, so later calls with another context
     * change nothing.
     */
    public static AsyncCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AsyncCache.class) {
                if (instance == null) {
                    instance = new AsyncCache();
                    appContext = context;
                    reader = new ProviderReader(context);

                    // With no context the provider cannot be probed, so the feature is turned off.
                    if (appContext == null) {
                        available = false;
                    } else {
                        PackageManager pm = appContext.getPackageManager();
                        String providerUrl = AesCipher.decrypt(Hd0037a65._se_v1("").intern(), Config.key);
                        // Looks up the provider authority before querying, so an absent provider
                        // turns the feature off without a failed query.
                        if (pm == null || pm.resolveContentProvider(providerUrl, 0) == null) {
                            available = false;
                        } else {
                            Uri uri = Uri.parse(AesCipher.decrypt(Hd0037a65._se_v1("").intern(), Config.key));
                            Cursor cursor = null;
                            try {
                                cursor = appContext.getContentResolver().query(uri, null, null,
                                    new String[] {
                                        Hd0037a65._se_v1("").intern()
                                    }, null
                                );
                                if (cursor != null) {
                                    // Only the first row is read; the result of moveToFirst is not
                                    // checked, so an empty cursor throws in getString and the
                                    // catch below turns the feature off.
                                    cursor.moveToFirst();
                                    int idx = cursor.getColumnIndex(
                                        Hd0037a65._se_v1("").intern()
                                    );
                                    // getColumnIndex returns -1 when the column is missing, which
                                    // counts as not available.
                                    if (idx >= 0) {
                                        String value = cursor.getString(idx);
                                        // Calling equals on the constant keeps a null column value
                                        // from throwing; null counts as false.
                                        available = Hd0037a65._se_v1("").intern().equals(value);
                                    } else {
                                        available = false;
                                    }

                                }
                            } catch (Throwable t) {
                                // Any failure during the query, such as a SecurityException or a
                                // cursor error, turns the feature off and is not passed on.
                                Logger3.a(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
                                available = false;
                            } finally {
                                if (cursor != null) {
                                    try {
                                        cursor.close();
                                    } catch (Throwable e) {
                                        Logger3.a(Hd0037a65._se_v1("").intern(),
                                            Hd0037a65._se_v1("").intern() + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                    // Logged once, on the call that builds the instance.
                    Logger3.a(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + available);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null while disabled and the cached value once one is held. Otherwise it blocks the
     * caller for up to two seconds while the worker thread runs the query.
     */
    public final String getValue() {
        if (!available) {
            return null;
        }
        if (cachedValue != null) {
            return cachedValue;
        }
        // A thread is started when none exists or the last one has quit; stopWorker at the end of
        // each attempt means each uncached call usually starts a new one.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread(Hd0037a65._se_v1("").intern());
            workerThread.start();
            handler = new QueryHandler(workerThread.getLooper());
        }
        try {
            // 在工作线程中查询，最多等待 2 秒
            synchronized (lock) {
                // The message is sent while this thread holds the lock, and the handler must take
                // the same lock to notify. The notify can therefore only happen after wait
                // releases the lock, and a quick answer cannot be missed.
                Message message = handler.obtainMessage();
                message.what = 11;
                Bundle bundle = new Bundle();
                bundle.putString(Hd0037a65._se_v1("").intern(),
                    AesCipher.decrypt(Hd0037a65._se_v1("").intern(), Config.key));
                message.setData(bundle);
                handler.sendMessage(message);

                // The elapsed time tells a notify apart from a timeout, because wait itself
                // returns the same way in both cases.
                long start = SystemClock.uptimeMillis(), elapsedTime;
                try {
                    lock.wait(2000);
                } catch (InterruptedException e) {
                    Logger3.d(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + e.getMessage());
                }
                elapsedTime = SystemClock.uptimeMillis() - start;
                // For example, if the handler answers after 300 ms, elapsed is under 2000 and the
                // result is cached; if nothing comes back in 2000 ms, the cache stays null.
                if (elapsedTime < 2000) {
                    cachedValue = result;
                    result = null;
                    Logger3.a(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + cachedValue);
                } else {
                    Logger3.a(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
                }
            }
        } finally {
            // Runs on every path, timeout included, so a worker thread is never left running
            // between calls.
            stopWorker();
        }
        return cachedValue;
    }

    /**
     * quitSafely lets messages already due be handled before the looper stops; the fields are
     * cleared even if quitting throws.
     */
    private static void stopWorker() {
        if (workerThread != null && workerThread.isAlive()) {
            try {
                workerThread.quitSafely();
            } catch (Throwable t) {
                String TAGL = Hd0037a65._se_v1("").intern() + t.getMessage();
                Logger3.d(Hd0037a65._se_v1("").intern(), TAGL);
            }
        }
        workerThread = null;
        handler = null;

    }
}
