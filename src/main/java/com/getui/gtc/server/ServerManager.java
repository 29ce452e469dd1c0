package com.getui.gtc.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gtc.base.GtcProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server lists per service id: the built-in list, with the last server that answered
 * (kept across runs) tried first; on a network failure callers switch to the next one.
 */
public final class ServerManager {
    private static final String PREFS = "gtc_servers";
    private static final Map<String, List<String>> buildIn = new ConcurrentHashMap<>();
    private static final Map<String, String> confirmed = new ConcurrentHashMap<>();
    private static final Map<String, String> current = new ConcurrentHashMap<>();

    private ServerManager() {
    }

    public static void addBuildInServerMap(Map<String, List<String>> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                buildIn.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
    }

    private static SharedPreferences prefs() {
        return GtcProvider.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the servers that answered last time. */
    public static void updateConfigServerMap() {
        try {
            for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
                if (e.getValue() instanceof String) {
                    confirmed.put(e.getKey(), (String) e.getValue());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static List<String> servers(String id) {
        List<String> list = new ArrayList<>();
        String c = confirmed.get(id);
        if (c != null) {
            list.add(c);
        }
        List<String> b = buildIn.get(id);
        if (b != null) {
            for (String s : b) {
                if (!list.contains(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public static String getServer(String id) {
        String s = current.get(id);
        if (s != null) {
            return s;
        }
        List<String> list = servers(id);
        return list.isEmpty() ? "" : list.get(0);
    }

    /**
     * Moves on from a server that failed.
     *
     * @return true when another server is left to try
     */
    public static synchronized boolean switchServer(String id, String failed) {
        List<String> list = servers(id);
        int i = list.indexOf(failed);
        if (i < 0 || i + 1 >= list.size()) {
            return false;
        }
        current.put(id, list.get(i + 1));
        return true;
    }

    /** Remembers the server that answered. */
    public static void confirmServer(String id, String server) {
        if (id == null || server == null) {
            return;
        }
        confirmed.put(id, server);
        try {
            prefs().edit().putString(id, server).apply();
        } catch (Throwable ignored) {
        }
    }
}
