/*
 * Pairs request starts with their completions under one lock. startFixedRequest stores the start
 * time under an id and returns the id; for example host "host", port 443, mode 1 and the seventh
 * call give "host:443#1#7". completeHRequest removes that id and logs the elapsed time.
 */
package cn.jiguang.cache;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jiguang.control3.Logger2;

// Times each request sent on a fixed connection, from start to its result code, which it logs.
public class ConnectionTracker {
    private static final ConnectionTracker instance = new ConnectionTracker();
    private final Map<String, Long> pending = new LinkedHashMap<>();
    private int seq;

    public static ConnectionTracker getInstance() {
        return instance;
    }

    public synchronized String startFixedRequest(String host, int port, int mode) {
        String id = host + ":" + port + "#" + mode + "#" + (++seq);
        pending.put(id, SystemClock.elapsedRealtime());
        return id;
    }

    public synchronized void completeHRequest(String id, int code) {
        Long start = pending.remove(id);
        // An unknown or already completed id logs nothing.
        if (start != null) {
            Logger2.debug("ConnectionTracker", id + " -> " + code + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
