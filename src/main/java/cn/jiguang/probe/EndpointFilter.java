/*
 * Queues endpoints by address family in two insertion-ordered sets and hands them out one at a
 * time, removing each one it returns. add files an endpoint by its resolved address type.
 * nextEndpoint turns a mode number into a preferred family and whether the other family may be
 * used, and select takes the first entry of the chosen set. The family of each returned endpoint
 * is appended to history. After two picks in a row from the preferred family, select switches to
 * the other family.
 */
package cn.jiguang.probe;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.control3.Logger2;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class EndpointFilter {
    private LinkedHashSet<Endpoint> ipv4Set = new LinkedHashSet<Endpoint>();
    private LinkedHashSet<Endpoint> ipv6Set = new LinkedHashSet<Endpoint>();
    /**
     * One entry per returned endpoint, false for IPv4 and true for IPv6; nothing in this class
     * removes entries, and clear leaves it as is.
     */
    private List<Boolean> history = new ArrayList<Boolean>();

    private Endpoint select(boolean history, boolean reverse) {
        Endpoint endpoint = null;

        LinkedHashSet<Endpoint> primary = history ? ipv6Set : ipv4Set;

        // With reverse set there is no fallback, so the result is null whenever the primary set is
        // empty.
        LinkedHashSet<Endpoint> secondary = reverse ? null : (history ? ipv4Set : ipv6Set);

        // switch to the other family only after two picks in a row from the preferred one
        if (secondary == null || secondary.isEmpty() || primary != null && !primary.isEmpty() && !isRecentlySame(history)) {
            endpoint = pollFirst(primary);
        } else {
            endpoint = pollFirst(secondary);
        }

        return endpoint;
    }

    /**
     * Removes and returns the earliest inserted element of a LinkedHashSet, or null when the
     * collection is null or empty.
     */
    private static <T> T pollFirst(Collection<T> c) {
        T t = null;
        if (c != null && !c.isEmpty()) {
            Iterator<T> iterator = c.iterator();
            if (iterator.hasNext()) {
                t = iterator.next();
                iterator.remove();
            }
        }

        return t;
    }

    /**
     * True only when history has at least two entries and the last two both equal the given
     * family; for [false, true, true], true gives true and false gives false.
     */
    private boolean isRecentlySame(boolean history) {
        // check history size
        if (this.history.size() < 2) {
            return false;
        }

        // check the last 2 values
        for (int i = this.history.size() - 1; i >= this.history.size() - 2; i--) {
            // The stored Boolean is unboxed against the primitive, so values are compared, not
            // references.
            if (this.history.get(i) != history) {
                return false;
            }
        }

        return true;
    }

    public Endpoint nextEndpoint(int p) {
        Logger2.debug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + ipv4Set + Hd0037a65._se_v1("").intern() + ipv6Set);

        Endpoint e = null;

        // Mode 0 prefers IPv4 with IPv6 fallback, 1 is IPv4 only, 2 is IPv6 only, 3 prefers IPv6
        // with IPv4 fallback; any other value returns null and records nothing.
        switch (p) {
            case 0:
                e = select(false, false);
                break;
            case 1:
                e = select(false, true);
                break;
            case 2:
                e = select(true, true);
                break;
            case 3:
                e = select(true, false);
                break;
            default:
                break;
        }

        Logger2.debug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + e);

        // add only stores IPv4 or IPv6 addresses, so every returned endpoint adds one history
        // entry.
        if (e != null) {
            // add to history
            if (e.address instanceof Inet4Address) {
                this.history.add(false);
            } else if (e.address instanceof Inet6Address) {
                this.history.add(true);
            }
        }

        return e;
    }

    public void clear() {
        try {
            ipv4Set.clear();
            ipv6Set.clear();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Returns false for null, invalid, or unresolved endpoints, and for one equal to an endpoint
     * already queued.
     */
    public boolean add(Endpoint e) {
        if (e == null || !e.isValid()) {
            return false;
        }

        LinkedHashSet<Endpoint> c;

        if (e.address instanceof Inet4Address) {
            c = ipv4Set;
        } else if (e.address instanceof Inet6Address) {
            c = ipv6Set;
        } else {
            return false;
        }

        return c.add(e);
    }
}
