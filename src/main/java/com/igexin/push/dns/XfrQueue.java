package com.igexin.push.dns;

import com.igexin.push.core.PushGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The servers to try, best first (available, then fastest check), the one to try next
 * (index) and the phase: PRIMARY while the fetched list is used, FALLBACK once it failed.
 */
public final class XfrQueue {
    public static final String LOG_PREFIX = "";

    public enum Phase {
        PRIMARY(0), FALLBACK(1);

        public final int code;

        Phase(int code) {
            this.code = code;
        }

        public static Phase fromCode(int code) {
            return code == FALLBACK.code ? FALLBACK : PRIMARY;
        }
    }

    /** A server from the server's list command and when its lease ends. */
    public static final class Entry {
        public String host;
        public long expireTime;
    }

    public final Object lock = new Object();
    public final List<HostEntry> entries = new ArrayList<HostEntry>();
    public final Comparator<HostEntry> comparator = new Comparator<HostEntry>() {
        @Override
        public int compare(HostEntry a, HostEntry b) {
            boolean aUp = a.isAvailable();
            boolean bUp = b.isAvailable();
            if (aUp != bUp) {
                return aUp ? -1 : 1;
            }
            return Long.compare(a.getExpireTime(), b.getExpireTime());
        }
    };
    public final AtomicBoolean pending = new AtomicBoolean(false);
    public volatile Phase phase = Phase.PRIMARY;
    public int index;
    public int retryCount;
    public long lastSwitchTime;
    public long lastCheckTime;

    public void setEntries(List<HostEntry> list) {
        synchronized (lock) {
            entries.clear();
            if (list != null) {
                entries.addAll(list);
                Collections.sort(entries, comparator);
            }
            index = 0;
        }
    }

    public void setPhase(Phase phase) {
        this.phase = phase;
        this.lastSwitchTime = System.currentTimeMillis();
    }

    public void clear() {
        synchronized (lock) {
            entries.clear();
            index = 0;
        }
    }

    /** Starts again from the best server. */
    public void refresh() {
        synchronized (lock) {
            Collections.sort(entries, comparator);
            index = 0;
        }
    }

    /** Makes the next server to try the one the client connects to. */
    public void load() {
        synchronized (lock) {
            if (entries.isEmpty()) {
                return;
            }
            if (index >= entries.size()) {
                index = 0;
                retryCount++;
            }
            PushGlobals.currentServer = entries.get(index++).getName();
        }
    }

    /** Takes the server list the server sent (hosts, unchecked). */
    public void update(List<Entry> list) {
        List<HostEntry> hosts = new ArrayList<HostEntry>();
        for (Entry e : list) {
            HostEntry host = new HostEntry();
            host.setName(e.host);
            hosts.add(host);
        }
        setEntries(hosts);
    }
}
