package com.igexin.codec;

import com.igexin.push.core.PushGlobals;

/** The push part's task facade; also hands the codecs the shared default key. */
public class ThreadPool {
    private static volatile ThreadPool instance;
    public String key;

    protected ThreadPool() {
    }

    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    public static ThreadPool prepare() {
        ThreadPool pool = getInstance();
        pool.key = PushGlobals.cipherKey;
        return pool;
    }

    public static ThreadPool preparePacket() {
        return prepare();
    }
}
