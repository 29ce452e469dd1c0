/*
 * Orders candidate endpoints using HostStat records saved in PrefsStore for each endpoint.
 * selectHosts loads or creates a stat for each valid endpoint and groups the stats by comparator
 * rank, shuffling ties at random within a group. flattenHosts then splits the ordered endpoints
 * into two classes by a substring test on the host and puts one class first depending on IPv6.
 * recordHost, which ConnectTask calls after every attempt, overwrites priority and latency, so
 * later calls to selectHosts favour hosts that connected.
 */
package cn.jiguang.probe;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.util.AppState;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class HostSelector {

    /**
     * Orders higher priority first, then higher weight, then lower latency when both latencies are
     * non-zero. Last it orders the newer timestamp first, but only when the two differ by more
     * than 180000 ms. For example, timestamps 1000000 and 1100000 differ by only 100000, so the
     * result is 0 and both land in one group.
     */
    private static final Comparator<HostStat> sHostComparator = new Comparator() {

        public int compareStats(HostStat o1, HostStat o2) {
            if (o1.equals(o2)) {
                return 0;
            } else if (o1.priority > o2.priority) {
                return -1;
            } else if (o1.priority < o2.priority) {
                return 1;
            } else if (o1.weight > o2.weight) {
                return -1;
            } else if (o1.weight < o2.weight) {
                return 1;
            } else if (o1.latency != 0 && o2.latency != 0) {
                if (o1.latency < o2.latency) {
                    return -1;
                } else if (o1.latency > o2.latency) {
                    return 1;
                }
            }

            if (o1.timestamp != 0 && o2.timestamp != 0) {
                if (o1.timestamp > o2.timestamp + 180000L) {
                    return -1;
                } else if (o1.timestamp < o2.timestamp - 180000L) {
                    return 1;
                }
            }

            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareStats((HostStat) o1, (HostStat) o2);
        }
    };

    /**
     * A null or empty input gives a new empty set. Endpoints that fail isValid are dropped.
     */
    public static LinkedHashSet<Endpoint> selectHosts(Context context,
            LinkedHashSet<Endpoint> addresses,
            long timestamp) {
        int size = addresses != null ? addresses.size() : 0;
        if (size == 0) {
            return new LinkedHashSet<>();
        } else {
            LinkedList<HostStat> stats = new LinkedList<>();
            Endpoint ua = null;
            boolean firstSelected = true;

            Iterator<Endpoint> it = addresses.iterator();
            while (it.hasNext()) {
                ua = it.next();
                if (ua.isValid()) {
                    String oldKey = ua.toString();
                    HostStat stat = null;
                    // Two keys are derived from the endpoint string. Reads try the text-codec key
                    // first and fall back to the plain key, but writes go only to the text-codec
                    // key.
                    Setting<String> newKey = Setting.stringFromKey(oldKey);
                    Setting<String> option = Setting.stringFromTextCodec(oldKey);
                    String json = PrefsStore.get(context, option);
                    if (TextUtils.isEmpty(json)) {
                        json = PrefsStore.get(context, newKey);
                    }
                    stat = HostStat.fromJson(json);
                    if (stat == null) {
                        stat = new HostStat(ua);
                    }
                    // only the first valid host gets the extra weight
                    if (firstSelected) {
                        // Weight is only ever set to 1 here, and a stat that loaded a stored
                        // weight of 1 keeps it even when it is not first. Once saved under a
                        // positive timestamp, an earlier first host keeps that weight.
                        stat.weight = 1;
                        firstSelected = false;
                    }

                    // A positive timestamp stamps every stat and saves it. With 0 or less, nothing
                    // is written and the stored timestamps keep their effect on ordering.
                    if (timestamp > 0) {
                        stat.timestamp = timestamp;
                        PrefsStore.put(context, new Setting[] {option.setValue(stat.toJson())});
                    }

                    stats.add(stat);
                }
            }

            return flattenHosts(context, groupByOrder(stats, sHostComparator));
        }
    }

    /**
     * Keeps the group order within each class. The LinkedHashSet keeps only the first occurrence
     * of any endpoints that Endpoint.equals treats as the same.
     */
    public static LinkedHashSet<Endpoint> flattenHosts(Context context,
            LinkedList<LinkedList<HostStat>> addresses) {
        boolean isIpv6 = AppState.isIpv6(context);
        LinkedHashSet<Endpoint> result = new LinkedHashSet<>();
        List<Endpoint> domainHosts = new ArrayList<Endpoint>();
        List<Endpoint> ipHosts = new ArrayList<Endpoint>();
        Iterator<LinkedList<HostStat>> it = addresses.iterator();
        while (it.hasNext()) {
            LinkedList<HostStat> hstats = it.next();
            Iterator<HostStat> sit = hstats.iterator();
            while (sit.hasNext()) {
                HostStat stat = sit.next();
                Endpoint endpoint = stat.address;
                // Hosts that contain the decoded marker string go to domainHosts and all others go
                // to ipHosts. On IPv6 domainHosts come first; otherwise ipHosts come first.
                if (endpoint.host.contains(XorStringCodec._se_v1("").intern())) {
                    domainHosts.add(endpoint);
                } else {
                    ipHosts.add(endpoint);
                }
            }
        }
        result.clear();
        if (isIpv6) {
            result.addAll(domainHosts);
            result.addAll(ipHosts);
        } else {
            result.addAll(ipHosts);
            result.addAll(domainHosts);
        }
        return result;
    }

    // Groups items by comparator order; equal items are shuffled into their group at random positions.
    private static <T> LinkedList<LinkedList<T>> groupByOrder(
            Collection<T> list,
            Comparator<T> comparator) {
        int size = list != null ? list.size() : 0;
        if (size == 0) {
            return new LinkedList<LinkedList<T>>();
        } else {
            LinkedList<LinkedList<T>> result = new LinkedList<LinkedList<T>>();
            // A single item becomes one group and is never compared.
            if (size == 1) {
                result.add(new LinkedList<T>(list));
                return result;
            } else {
                SecureRandom rand = new SecureRandom();
                o:
                for (T item : list) {
                    // Each item is compared only with the first element of each group, in group
                    // order. A tie inserts it at a random index from 0 to the group size. A
                    // smaller result opens a new group before that one, and no match appends a
                    // group at the end. For example, A(priority 1), then B(0), then C(1) gives [[A
                    // or C, C or A], [B]].
                    for (int i = 0; i < result.size(); i++) {
                        LinkedList<T> group = result.get(i);
                        int c = comparator.compare(item, group.get(0));
                        if (c == 0) {
                            group.add(rand.nextInt(group.size() + 1), item);
                            continue o;
                        }

                        if (c < 0) {
                            LinkedList<T> newGroup = new LinkedList<T>();
                            newGroup.add(item);
                            result.add(i, newGroup);
                            continue o;
                        }
                    }

                    LinkedList<T> newGroup = new LinkedList<T>();
                    newGroup.add(item);
                    result.add(newGroup);
                }

                return result;
            }
        }
    }

    /**
     * A null address does nothing. Only latency and priority are overwritten; timestamp and weight
     * keep their stored values, or 0 for a new stat. ConnectTask passes (1, 0) on success and (-1,
     * latency) on failure.
     */
    public static void recordHost(Context context,
            final Endpoint address,
            final int priority,
            final long latency) {
        if (address != null) {
            String oldKey = address.toString();
            String json = null;
            HostStat stat = null;
            Setting<String> newKey = Setting.stringFromKey(oldKey);
            Setting<String> option = Setting.stringFromTextCodec(oldKey);
            json = PrefsStore.get(context, option);
            if (TextUtils.isEmpty(json)) {
                json = PrefsStore.get(context, newKey);
            }
            stat = HostStat.fromJson(json);
            if (stat == null) {
                stat = new HostStat(address);
            }

            stat.latency = latency;
            stat.priority = priority;
            PrefsStore.put(context, new Setting[] {option.setValue(stat.toJson())});
        }
    }
}
