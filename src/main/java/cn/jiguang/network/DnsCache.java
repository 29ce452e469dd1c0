/*
 * Resolves host names to addresses through two cache tiers: an in-memory map and a persisted pair
 * of an address string and a timestamp per domain. IP literals are returned without a lookup. A
 * fresh hit returns at once, while a stale or missing entry starts a DnsLookupTask on TaskExecutor
 * and waits up to the caller's timeout. If that lookup fails, the stale addresses are used
 * instead. The task writes its filtered result back into both tiers, which later calls read
 * through getCachedEntry.
 */
package cn.jiguang.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache.CacheManager;
import cn.jiguang.cache.ContextHelper;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control3.Logger2;
import cn.jiguang.executor.TaskExecutor;
import cn.jiguang.util.HashUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DnsCache {
    /**
     * Entries older than 36,000,000 ms are treated as absent.
     */
    private long defaultTtl = 60L * 60L * 10L * 1000L; //10h
    /**
     * After 900,000 ms an entry is stale: it is still returned as a fallback, but it no longer
     * short-circuits a fresh lookup.
     */
    private long staleWindow = 1000L * 60L * 15L;
    private final Map<String, Pair<InetAddress[], Long>> cache = new ConcurrentHashMap<>();

    /**
     * Returns null when nothing is cached or the entry is expired; otherwise returns the addresses
     * and a stale flag (stored at t, read at t+20 min gives stale true).
     */
    private Pair<InetAddress[], Boolean> getCachedEntry(Context context, String domain, long ttlMs, long staleMs) {
        Pair<InetAddress[], Long> cached = cache.get(domain);
        boolean readThrough = (cached == null || cached.first == null);
        // On a memory miss the age comes from the persisted timestamp, so entries survive process
        // restarts.
        long ts = readThrough ? (long) PrefsStore.get(context, Setting.longWithSuffixA(domain)) : cached.second;
        long now = System.currentTimeMillis();
        if (now > ts + ttlMs) {
            return null;
        }
        InetAddress[] array;
        if (readThrough) {
            array = loadStoredAddresses(context, domain);
            if (array != null) {
                // The original timestamp is kept so that promoting the entry into memory does not
                // reset its age.
                cache.put(domain, new Pair<>(array, ts));
            }
        } else {
            array = cached.first;
        }
        if (array == null) {
            return null;
        }
        boolean stale = now > ts + staleMs;
        return new Pair<>(array, stale);
    }

    private DnsCache() {

    }

    public static DnsCache getInstance() {
        return InstanceHolder.instance;
    }

    private InetAddress parseLiteralAddress(String host) {
        boolean literal = true;
        // A host is treated as a literal when either HashUtils check matches; anything else
        // returns null and goes to the cache and lookup path.
        if (!HashUtils.matchesBasePattern(host) &&
                !HashUtils.containsMultipleSeparators(host)) {
            literal = false;
        }
        if (literal) {
            try {
                // string literal, no DNS resolving
                return InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                String tag = XorStringCodec._se_v1("").intern();
                Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e);
            }
        }
        return null;
    }

    /**
     * Rebuilds the address array from the persisted string, dropping pieces that do not parse as
     * literals; returns null when nothing is stored or nothing parses.
     */
    private InetAddress[] loadStoredAddresses(Context context, String domain) {
        String ips = PrefsStore.get(context, Setting.stringWithPrefixAndSalt(domain));
        if (TextUtils.isEmpty(ips)) {
            return null;
        }
        String[] array = ips.split(XorStringCodec._se_v1("").intern());
        List<InetAddress> addrs = new LinkedList<>();
        for (String ip : array) {
            InetAddress addr = parseLiteralAddress(ip);
            if (null != addr) {
                addrs.add(addr);
            }
        }
        if (addrs.isEmpty()) {
            return null;
        }
        return addrs.toArray(new InetAddress[0]);
    }

    public InetAddress getAddress(Context context, String domain, long timeout, boolean asyncDnsQuery) {
        InetAddress[] addrs = resolveAll(context, domain, timeout, asyncDnsQuery);
        if (null != addrs && addrs.length > 0) {
            return addrs[0];
        }
        return null;
    }

    public InetAddress[] resolveAll(Context context, String domain, long timeout, boolean asyncDnsQuery) {
        String waitPrefix = XorStringCodec._se_v1("").intern();
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        InetAddress inetAddr = parseLiteralAddress(domain);
        if (null != inetAddr) {
            return new InetAddress[]{inetAddr};
        }
        Pair<InetAddress[], Boolean> stored = this.getCachedEntry(context, domain, this.defaultTtl, this.staleWindow);
        String resultPrefix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String logMsg;
        InetAddress[] addrs = null;
        if (stored != null) {
            InetAddress[] hitAddrs = stored.first;
            // On a fresh hit with asyncDnsQuery set, a background lookup only refreshes the cache
            // and its result is not awaited here.
            if (!stored.second) { // not stale
                if (asyncDnsQuery) {
                    TaskExecutor.execute(new FutureTask<>(new DnsLookupTask(context, domain, this)));
                }
                logMsg = resultPrefix + Arrays.toString(hitAddrs);
                Logger2.debug(tag, logMsg);
                return hitAddrs;
            }
            // Stale addresses become the fallback for a failed or timed-out lookup.
            addrs = hitAddrs;
        }
        // The lookup is started even when timeout is 0, so a later call can find the refreshed
        // entry.
        FutureTask<InetAddress[]> future = new FutureTask<>(new DnsLookupTask(context, domain, this));
        TaskExecutor.execute(future);
        // A timeout of 0 returns the fallback (stale addresses or null) without blocking.
        if (timeout == 0L) {
            logMsg = resultPrefix + Arrays.toString(addrs);
            Logger2.debug(tag, logMsg);
            return addrs;
        }
        InetAddress[] newAddrs = null;
        try {
            Logger2.debug(tag, waitPrefix + domain);
            // Timeout, interruption and lookup exceptions are all caught and logged, leaving
            // newAddrs null so the fallback is used.
            newAddrs = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            Logger2.warn(tag, "" + t);
        }
        if (null != newAddrs) {
            logMsg = "" + Arrays.toString(newAddrs);
            Logger2.debug(tag, logMsg);
            return newAddrs;
        }
        logMsg = resultPrefix + Arrays.toString(addrs);
        Logger2.debug(tag, logMsg);
        return addrs;
    }

    private static final class InstanceHolder {
        private static final DnsCache instance = new DnsCache();
    }

    static class DnsLookupTask implements Callable<InetAddress[]> {
        private Context context;
        private String host;
        private DnsCache owner;

        DnsLookupTask(Context context, String host, DnsCache owner) {
            this.context = context;
            this.host = host;
            this.owner = owner;
        }

        /**
         * Each query is bracketed by CacheManager start and complete calls, with status 0 on
         * success and 1 on UnknownHostException, and timed under record type 5.
         */
        public InetAddress[] resolve() {
            String tag = XorStringCodec._se_v1("").intern();
            String qid = CacheManager.getInstance().startQuery(this.host);
            long startTime = ContextHelper.beginRecord(this.context, 5);
            InetAddress[] addrs = null;
            try {
                // Get all addresses for a given host
                addrs = InetAddress.getAllByName(this.host);
                ContextHelper.endRecord(this.context, 5, startTime);
                //Query success
                CacheManager.getInstance().completeQuery(qid, 0);
            } catch (UnknownHostException e) {
                ContextHelper.endRecordWithError(this.context, 5, startTime, -1,
                        XorStringCodec._se_v1("").intern());
                //Query error
                CacheManager.getInstance().completeQuery(qid, 1);
                Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e);
            }
            if (null != addrs && addrs.length > 0) {
                int maxNum = 3;
                List<InetAddress> list = new ArrayList<>();
                StringBuilder hosts = new StringBuilder();
                int ipv4AddrNum = 0;
                int ipv6AddrNum = 0;
                boolean append;
                // Keeps at most 3 IPv4 and 3 IPv6 addresses in the resolver's order (5 IPv4 and 1
                // IPv6 give the first 3 IPv4 plus the IPv6).
                for (InetAddress tmp : addrs) {
                    append = false;

                    if (ipv4AddrNum < maxNum && tmp instanceof Inet4Address) {
                        ipv4AddrNum++;
                        append = true;
                    } else {
                        if (ipv6AddrNum < maxNum && tmp instanceof Inet6Address) {
                            ipv6AddrNum++;
                            append = true;
                        }
                    }

                    if (append) {
                        list.add(tmp);
                        String address = tmp.getHostAddress();
                        hosts.append(address).append(XorStringCodec._se_v1("").intern());
                    }
                    // Stops scanning early once both families are full.
                    if (ipv4AddrNum == maxNum && ipv6AddrNum == maxNum) {
                        break;
                    }
                }
                // If no address was IPv4 or IPv6 the list is empty and null is returned, so
                // nothing is cached.
                if (!list.isEmpty()) {
                    addrs = list.toArray(new InetAddress[0]);
                    long ts = System.currentTimeMillis();
                    String logMsg = XorStringCodec._se_v1("").intern() + host + XorStringCodec._se_v1("").intern() + Arrays.toString(addrs);
                    Logger2.debug(tag, logMsg);
                    owner.cache.put(host, new Pair<>(addrs, ts));

                    try {
                        // Drops the separator appended after the last address; the address string
                        // and timestamp are written together, and a write failure still returns
                        // the in-memory result.
                        hosts.deleteCharAt(hosts.length() - 1);

                        //save
                        PrefsStore.put(this.context,
                                Setting.stringWithPrefixAndSalt(host).setValue(hosts.toString()),
                                Setting.longWithSuffixA(host).setValue(ts)
                        );
                    } catch (Throwable t) {
                    }
                } else {
                    return null;
                }
            }
            // Null after an UnknownHostException.
            return addrs;
        }

        @Override
        public InetAddress[] call() {
            return this.resolve();
        }
    }
}
