/*
 * Opens a connection for a session by trying candidate server endpoints in a fixed order until one
 * attempt produces a result. The order is cached endpoints, then endpoints from a probe config,
 * then stored backup endpoints, then a primary host paired with fixed ports, then a fetched
 * secondary host list. `tryConnect` is the single entry for starting an attempt, and all attempts
 * report into the shared `resultHolder`. `failedAddresses` records every endpoint already tried,
 * so each endpoint is attempted at most once per manager. `connect` must run first, because it
 * sets the session that every attempt checks.
 */
package cn.jiguang.probe;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control.SessionController;
import cn.jiguang.control2.ErrorCodeException;
import cn.jiguang.control3.Logger2;
import cn.jiguang.hosts.HostListFetcher;
import cn.jiguang.network.DnsCache;
import cn.jiguang.socket.BaseConnection;
import cn.jiguang.util.AppState;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.NetworkUtils;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ConnectionManager {

    /**
     * Holds every endpoint already attempted: both the host:port given to `tryConnect` and the
     * resolved IP:port actually submitted. Nothing here ever clears it.
     */
    private LinkedHashSet<Endpoint> failedAddresses = new LinkedHashSet();
    /**
     * Collects the outcome of submitted connect tasks. `tryConnect` stops launching attempts once
     * `hasResult` is true, and `connect` reads the final value with `awaitResult`.
     */
    private ThrottledTaskRunner resultHolder = new ThrottledTaskRunner(5,
            2000, null, XorStringCodec._se_v1("").intern());
    /**
     * Shared with each `ConnectTask`; `tryConnect` submits an IP endpoint only when `add` accepts
     * it. It is replaced in `connect` and cleared at the start of each `connectUntil` round.
     */
    private EndpointFilter addressFilter = new EndpointFilter();
    /**
     * Once assigned, it is never reset here, so the probe request in `connectUntil` runs at most
     * once per manager.
     */
    private cn.jiguang.ac.ProbeTask activeTask;
    private ConnectionWorker session;
    private ProbeManager config;

    public ConnectionManager(ProbeManager config) {
        this.config = config;
    }

    /**
     * Tries cached endpoints with no deadline of its own. Each host is handed to `tryConnect`
     * until one reports that a result exists or the session stopped.
     */
    private void connectAddresses(LinkedHashSet<Endpoint> addresses) {
        addresses.removeAll(failedAddresses);

        if (!addresses.isEmpty()) {
            LinkedHashSet<Endpoint> hosts = HostSelector.selectHosts(config.context, addresses, 0);
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + hosts);
            for (Endpoint address : hosts) {
                if (tryConnect(address)) break;
            }

        } else {
            // Every cached endpoint was already attempted, so nothing is tried and report 1405 is
            // sent.
            SessionManager.ReportSender.sendReport(config.context, 1405, XorStringCodec._se_v1("").intern());
        }
    }

    /**
     * Deadline-bounded attempt round. `until` is an uptime-clock value; for example, `connect`
     * passes start+12000 ms.
     */
    private void connectUntil(LinkedHashSet<Endpoint> addresses, long until) {
        // A new round starts with an empty filter, and queued attempts from earlier rounds are
        // dropped.
        addressFilter.clear();
        resultHolder.cancelPending();

        addresses.removeAll(failedAddresses);
        LinkedHashSet<Endpoint> parsedAddress = HostSelector.selectHosts(config.context, addresses, System.currentTimeMillis());

        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + parsedAddress);
        if (parsedAddress.isEmpty()) {
            SessionManager.ReportSender.sendReport(config.context, 1406, "");
            return;
        } else {
            for (Endpoint addr : parsedAddress) {
                long now = SystemClock.uptimeMillis();
                // Stops either when the deadline has passed or when `tryConnect` says a result
                // already exists or the session stopped. A `false` only means one attempt was
                // queued, so the loop moves on.
                if (now >= until || tryConnect(addr)) {
                    return;
                }
            }
        }

        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        long remaining = until - SystemClock.uptimeMillis();
        if (remaining <= 0) return;

        // Waits the remaining time for a queued attempt to finish. Any non-null value, connection
        // or error, ends the round.
        Object result = resultHolder.awaitResult(remaining);
        if (result != null) {
            return;
        }

        if (activeTask != null) {
            return;
        }
        // No connection yet: ask the probe target for a fresh address list
        Set<String> filtered = new HashSet();
        // Collects the host names of this round's endpoints that were attempted. They are passed
        // to the probe task along with the target.
        for (Endpoint addr : parsedAddress) {
            if (failedAddresses.contains(addr)) {
                filtered.add(addr.host);
            }
        }
        int netType = config.resolveState();
        // Network states 0 and 1 choose which stored probe-target setting is read.
        boolean needMcc = netType == 1 || netType == 0;
        Endpoint probeTarget = Endpoint.parse(PrefsStore.get(config.context, Setting.stringByFlagB(needMcc)));
        if (probeTarget != null) {
            InetAddress[] ips = DnsCache.getInstance().resolveAll(config.context, probeTarget.host, 3000, false);
            if (ips != null && ips.length > 0) {
                probeTarget.address = ips[0];

                remaining = until - SystemClock.uptimeMillis();
                // With less than 10 ms left, a probe request could not finish in time, so it is
                // skipped.
                if (remaining < 10) return;

                activeTask = new cn.jiguang.ac.ProbeTask(config, probeTarget, filtered);
                Logger2.debug(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern() + probeTarget + "" + filtered);
                FutureTask<ProbeConfig> futureTask = new FutureTask(activeTask);
                try {
                    SessionController.postBackground(futureTask);
                    // Waits for the background probe no longer than the time left. A timeout or
                    // failure lands in the catch block and only logs.
                    ProbeConfig probeConfig = futureTask.get(remaining, TimeUnit.MILLISECONDS);
                    LinkedHashSet<Endpoint> addresses2 = null;
                    if (probeConfig != null) {
                        if (SessionManager.isFlagEnabled(config.context)) {
                            // Same list choice as in `connect`: the flag selects `denyTargets`,
                            // otherwise `allowTargets`.
                            addresses2 = probeConfig.denyTargets;
                        } else {
                            addresses2 = probeConfig.allowTargets;
                        }
                    }
                    if (addresses2 != null && !addresses2.isEmpty()) {
                        config.addRecord(probeConfig.probeTarget);
                        // Recurses with the same deadline. The probe cannot run again because
                        // `activeTask` is now set, so recursion depth is bounded.
                        connectUntil(addresses2, until);
                    }
                } catch (Throwable th) {
                    Logger2.warn(XorStringCodec._se_v1("").intern(), "" + th);
                }
            }
        }
    }

    /**
     * Returns true only when the network name matches the stored one and the stored timestamp is
     * within 180000 ms (3 minutes). Cached endpoints are then tried before the probe config.
     */
    private boolean needsRefresh() {
        String name = NetworkUtils.getNetworkName(config.context);
        return !ConnectionManager.hasNetworkChanged(config.context, name) && !CommonUtils.isExpired(
                PrefsStore.get(config.context, Setting.settingLong23()), 180000);
    }

    private static boolean hasNetworkChanged(Context context, String name) {
        // An unknown network name counts as changed, which makes cached endpoints be treated as
        // stale.
        if (TextUtils.isEmpty(name)) return true;
        String name2 = PrefsStore.get(context, Setting.stringOption29());
        Logger2.debug(XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern() + name + XorStringCodec._se_v1("").intern() + name2);
        return !name.equalsIgnoreCase(name2);
    }

    /**
     * Returns `true` to tell callers to stop: the session stopped (result set to error -991) or a
     * result already exists. `false` means either one IP attempt was queued or the endpoint was
     * skipped.
     */
    private boolean tryConnect(Endpoint endpoint) {
        if (session.stopped) {
            resultHolder.setResult(new ErrorCodeException(-991, null));
            return true;
        } else {
            if (resultHolder.hasResult()) return true;
        }
        if (endpoint != null && endpoint.isValid() && !failedAddresses.contains(endpoint)) {
            InetAddress[] ips = DnsCache.getInstance().resolveAll(config.context, endpoint.host, 3000, config.isActive());
            // DNS gave no address, so report 1404 is sent and the caller continues with its next
            // endpoint.
            if (ips == null || ips.length == 0) {
                SessionManager.ReportSender.sendReport(config.context, 1404,
                        XorStringCodec._se_v1("").intern() + endpoint.host);
                return false;
            }
            LinkedList<InetAddress> addrs = CommonUtils.shuffle(Arrays.asList(ips));
            // Shuffling first spreads load across equal addresses, and the sort then applies the
            // IPv6-ordering rule on top.
            addrs = CommonUtils.sortIpv6First(config.context, addrs);
            for (InetAddress ip : addrs) {
                // Checked again per IP because the resolve above can take up to 3000 ms, during
                // which another attempt may have succeeded.
                if (session.stopped) {
                    resultHolder.setResult(new ErrorCodeException(-991, null));
                    return true;
                } else {
                    if (resultHolder.hasResult()) return true;
                }
                Endpoint endpoint2 = new Endpoint(ip, endpoint.port);
                // Queues exactly one attempt per call, on the first IP neither tried before nor
                // rejected by the shared filter.
                if (!failedAddresses.contains(endpoint2)
                        && addressFilter.add(endpoint2)) {
                    failedAddresses.add(endpoint2);
                    resultHolder.submit(new ConnectTask(config, resultHolder, addressFilter, session));
                    break;
                }
            }
            // Marks the host endpoint itself as tried even if every IP was skipped, so it is never
            // resolved again.
            failedAddresses.add(endpoint);
        }
        return false;
    }

    /**
     * Last-resort order: backup for the opposite MCC flag, then the matching one, then fixed ports
     * on the primary host, then the secondary host list.
     */
    private void connectWithFallback() {

        LinkedHashSet<Endpoint> addrSet = null;
        boolean needMcc = AppState.needsMcc(config.context);
        Endpoint backup = Endpoint.parse(PrefsStore.get(config.context, Setting.stringByFlagC(!needMcc)));
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()
                + (needMcc ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern())
                + XorStringCodec._se_v1("").intern() + backup);
        if (tryConnect(backup)) return;
        backup = Endpoint.parse(PrefsStore.get(config.context, Setting.stringByFlagC(needMcc)));
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()
                + (needMcc ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern())
                + XorStringCodec._se_v1("").intern() + backup);
        if (tryConnect(backup)) return;
        addrSet = buildPortAddresses();
        if (addrSet != null) {
            addrSet.removeAll(failedAddresses);
        }
        LinkedList<Endpoint> shuffled = CommonUtils.shuffle(addrSet);
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + shuffled);
        for (Endpoint addr : shuffled) {
            if (tryConnect(addr)) return;
        }

        String host = cn.jiguang.config.JConfig.getSecondaryHost(config.context);
        LinkedHashSet<Endpoint> addrSet2 = HostListFetcher.getInstance().fetch(host, 10000);
        // Empties the list first so that a null fetch leaves nothing to retry from the previous
        // step.
        shuffled.clear();
        if (addrSet2 != null) {
            addrSet2.removeAll(failedAddresses);
            shuffled = CommonUtils.shuffle(addrSet2);
        }
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + shuffled);
        for (Endpoint addr : shuffled) {
            if (tryConnect(addr)) break;
        }
    }

    /**
     * Resolves the primary host and pairs one random resolved IP with ports 7000 and 7002–7009,
     * giving nine endpoints. It returns null when the host is empty, resolution fails, or anything
     * throws.
     */
    private LinkedHashSet<Endpoint> buildPortAddresses() {
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            String domain = cn.jiguang.config.JConfig.getPrimaryHost(config.context);
            Logger2.debug(XorStringCodec._se_v1("").intern(), prefix + domain);
            if (TextUtils.isEmpty(domain)) {
                return null;
            }

            InetAddress[] addrArray = DnsCache.getInstance().resolveAll(config.context, domain, 3000, config.isActive());
            if (addrArray == null || addrArray.length == 0) return null;
            LinkedList<InetAddress> shuffled = CommonUtils.shuffle(Arrays.asList(addrArray));
            if (shuffled == null || shuffled.isEmpty()) return null;
            // One resolved address tried on each of the fixed service ports
            String ip = shuffled.get(0).getHostAddress();
            LinkedHashSet<Endpoint> addrs = new LinkedHashSet();
            addrs.add(new Endpoint(ip, 7000));
            addrs.add(new Endpoint(ip, 7002));
            addrs.add(new Endpoint(ip, 7003));
            addrs.add(new Endpoint(ip, 7004));
            addrs.add(new Endpoint(ip, 7005));
            addrs.add(new Endpoint(ip, 7006));
            addrs.add(new Endpoint(ip, 7007));
            addrs.add(new Endpoint(ip, 7008));
            addrs.add(new Endpoint(ip, 7009));
            return addrs;
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Runs the stages in order under a 12000 ms deadline for the probe stage, then waits up to
     * 60000 ms for a final result and shuts the runner down.
     */
    public BaseConnection connect(ConnectionWorker session) throws Exception {

        this.session = session;
        String tag = XorStringCodec._se_v1("").intern();
        Logger2.debugWithPrefix(tag, "");
        addressFilter = new EndpointFilter();
        long hard_deadline = SystemClock.uptimeMillis() + 12000;

        boolean ssl = SessionManager.isFlagEnabled(config.context);
        LinkedHashSet<Endpoint> cachedEndpoints = Endpoint.parseList(PrefsStore.get(config.context,
                ssl ? Setting.stringOption10() : Setting.stringOption09()));
        boolean hasCached = cachedEndpoints != null && !cachedEndpoints.isEmpty();
        // When both are true, cached endpoints are tried before the probe config. When the cache
        // is stale, it is used only if the probe config yields no candidates.
        boolean fresh = needsRefresh();
        if (hasCached && fresh) {
            connectAddresses(cachedEndpoints);
        }

        ProbeConfig cfg = config.fetchConfig(12000);
        LinkedHashSet<Endpoint> candidates = null;
        if (cfg != null) {
            if (ssl) {
                candidates = cfg.denyTargets;
            } else {
                candidates = cfg.allowTargets;
            }
        }
        if (candidates != null && !candidates.isEmpty()) {
            config.addRecord(cfg.probeTarget);
            connectUntil(candidates, hard_deadline);
        } else if (hasCached && !fresh) {
            connectAddresses(cachedEndpoints);
        }

        // Always called. If an attempt already produced a result, each `tryConnect` inside returns
        // `true` at once, so no new attempts start.
        connectWithFallback();

        Logger2.debug(tag, "");
        Object result = resultHolder.awaitResult(60000);
        resultHolder.shutdown(false);

        // A connection is returned; an exception is reported as 1402 and rethrown; anything else,
        // such as null after the 60000 ms wait, is reported as 1403 and becomes error code 1.
        if (result instanceof BaseConnection) {
            BaseConnection connection = (BaseConnection) result;
            Logger2.debugWithPrefix(tag, XorStringCodec._se_v1("").intern() + connection.host
                    + XorStringCodec._se_v1("").intern() + connection.port);
            return connection;
        } else if (result instanceof Exception) {
            Logger2.debugWithPrefix(tag, XorStringCodec._se_v1("").intern() + result);
            SessionManager.ReportSender.sendReport(config.context, 1402, XorStringCodec._se_v1("").intern() + result);
            throw (Exception) result;
        } else {
            Logger2.fileWarnWithPrefix(tag, XorStringCodec._se_v1("").intern() + result);
            SessionManager.ReportSender.sendReport(config.context, 1403, XorStringCodec._se_v1("").intern() + result);
            throw new ErrorCodeException(1, null);
        }
    }
}
