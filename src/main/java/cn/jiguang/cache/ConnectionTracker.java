package cn.jiguang.cache;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

// Times each request sent on a fixed connection, from start to its result code.
public class ConnectionTracker {
    private static final ConnectionTracker instance = new ConnectionTracker();
    private final Map<String, long[]> pending = new LinkedHashMap<>();
    private int seq;

    public static ConnectionTracker getInstance() {
        return instance;
    }

    public synchronized String startFixedRequest(String host, int port, int mode) {
        String id = host + ":" + port + "#" + mode + "#" + (++seq);
        pending.put(id, new long[]{SystemClock.elapsedRealtime(), Long.MIN_VALUE});
        return id;
    }

    public synchronized void completeHRequest(String id, int code) {
        long[] r = pending.get(id);
        if (r != null) r[1] = code;
    }

    public synchronized Integer getResult(String id) {
        long[] r = pending.get(id);
        return r == null || r[1] == Long.MIN_VALUE ? null : (int) r[1];
    }
}
