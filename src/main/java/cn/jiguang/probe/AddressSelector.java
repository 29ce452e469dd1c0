/*
 * Picks a reachable server address by resolving candidate endpoints and handing the chosen IPs to
 * a ThrottledTaskRunner as ProbeTasks, then returning the first ProbeConfig a task produces.
 * findConnection runs two rounds. In the first, tryConnectAll covers the configured main endpoints
 * and two stored default endpoints. Only if the first wait yields no ProbeConfig does
 * tryFallbackAddresses run, covering cached or backup endpoints and then endpoints resolved from
 * the tertiary host. Every attempt shares one EndpointFilter and the triedAddresses set, so later
 * steps skip hosts and IPs already handled.
 */
package cn.jiguang.probe;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.resolver.HostResolver;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.config.JConfig;
import cn.jiguang.control3.Logger2;
import cn.jiguang.network.DnsCache;
import cn.jiguang.util.AppState;
import cn.jiguang.util.CommonUtils;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class AddressSelector implements Callable {
    private ProbeManager params;
    /**
     * Holds both host endpoints and resolved IP endpoints already handled, in insertion order.
     * Both rounds subtract it from fresh candidate lists with removeAll.
     */
    private LinkedHashSet<Endpoint> triedAddresses = new LinkedHashSet<>();

    public AddressSelector(ProbeManager params) {
        this.params = params;
    }

    private LinkedHashSet<Endpoint> loadCachedAddresses(Context context) {
        // A null or empty parse of the stored endpoint list falls back to the backup host/port map
        // from JConfig.
        LinkedHashSet<Endpoint> endpoints = Endpoint.parseList(PrefsStore.get(context, Setting.cachedEndpointList()));
        if (endpoints == null || endpoints.isEmpty()) {
            endpoints = Endpoint.fromMap(JConfig.getBackupHostPorts());
        }
        return endpoints;
    }

    private void tryConnectAll(ThrottledTaskRunner runner, EndpointFilter filter) {
        LinkedHashSet<Endpoint> mainEndpoints = Endpoint.fromMap(
                JConfig.getMainHostPorts());
        // Removing endpoints already tried means a later call on the same instance only attempts
        // main endpoints it has not seen.
        mainEndpoints.removeAll(this.triedAddresses);

        boolean isForeground = AppState.isAppForeground(this.params.context);
        // The order is random on each call. In the foreground, sortMatchingFirst is applied on top
        // of the shuffle; in the background, the shuffled order is used as is.
        List<Endpoint> matchedEndpoints = CommonUtils.shuffle(mainEndpoints);
        if (isForeground) {
            matchedEndpoints = CommonUtils.sortMatchingFirst(matchedEndpoints);
        }

        // 尝试主要地址
        Iterator<Endpoint> iter = matchedEndpoints.iterator();
        while (iter.hasNext()) {
            Endpoint server = iter.next();
            // Stops as soon as tryAddress reports that the runner already holds a result. A false
            // return only means this endpoint gave no result yet.
            if (tryAddress(server, runner, filter)) return;
        }

        // 尝试前台/后台互补的地址
        String typePrefix = XorStringCodec.xorTransform("")
                .intern();
        String labelIfForeground = XorStringCodec.xorTransform("")
                .intern();
        String labelIfBackground = XorStringCodec.xorTransform("")
                .intern();
        String typeLabel = isForeground ? labelIfForeground : labelIfBackground;
        String separator = XorStringCodec.xorTransform("").intern();
        // The first stored default endpoint is read with the inverted foreground flag. A null or
        // invalid endpoint is simply skipped by tryAddress.
        Endpoint stringOptionPair = Endpoint.parse(
                PrefsStore.get(this.params.context, Setting.defaultEndpoint(!isForeground)));

        String logMsg = new StringBuilder(typePrefix)
                .append(typeLabel)
                .append(separator)
                .append(stringOptionPair).toString();
        String logTag = XorStringCodec.xorTransform("").intern();
        Logger2.debug(logTag, logMsg);

        if (tryAddress(stringOptionPair, runner, filter)) return;

        String reverseTypeLabel = isForeground ? labelIfBackground : labelIfForeground;
        // Next comes the stored default for the current flag. Its return value is ignored because
        // nothing is tried after it.
        Endpoint reverseStringOption = Endpoint.parse(PrefsStore.get(this.params.context, Setting.defaultEndpoint(isForeground)));

        logMsg = new StringBuilder(typePrefix)
                .append(reverseTypeLabel)
                .append(separator)
                .append(reverseStringOption)
                .toString();
        Logger2.debug(logTag, logMsg);

        tryAddress(reverseStringOption, runner, filter);
    }

    /**
     * 解析和尝试给定的端点。
     * 返回true表示需要停止再尝试其它地址。
     */
    private boolean tryAddress(Endpoint endpoint, ThrottledTaskRunner runner, EndpointFilter filter) {
        // A result already on the runner ends the search before any resolution work is done.
        if (runner.hasResult()) return true;
        if (endpoint == null || !endpoint.isValid()) return false;
        if (this.triedAddresses.contains(endpoint))  return false;

        // Resolution takes the host, 3000L and whether the ProbeManager is active. A null or empty
        // answer returns false without marking the endpoint tried, so a later round may resolve it
        // again.
        InetAddress[] addresses = DnsCache.getInstance().resolveAll(this.params.context,
                                                                    endpoint.host,
                                                                            3000L,
                                                this.params.isActive());

        // 解析失败
        if (addresses == null || addresses.length == 0) {
            return false;
        }

        LinkedList<InetAddress> ipList = CommonUtils.shuffle(
                Arrays.asList(addresses));

        // The IPs are shuffled first and then passed, with the context, to sortIpv6First.
        ipList = CommonUtils.sortIpv6First(this.params.context,
                                    ipList);

        for (InetAddress address : ipList) {
            if (runner.hasResult()) return true;
            Endpoint newEpt = new Endpoint(address, endpoint.port);
            if (!this.triedAddresses.contains(newEpt)) {
                // Only the first IP that is both new and accepted by filter.add is submitted, and
                // then the loop breaks, so each call starts at most one ProbeTask. The task
                // receives the shared runner and filter, not the IP itself.
                if (filter.add(newEpt)) {
                    this.triedAddresses.add(newEpt);
                    runner.submit(new cn.jiguang.ac.ProbeTask(this.params, runner, filter));
                    break;
                }
            }
        }
        // Once resolution has succeeded, the host endpoint is marked tried, even when every IP was
        // already tried or rejected by the filter.
        this.triedAddresses.add(endpoint);
        return false;
    }

    /**
     * 备用地址
     * @param runner 任务调度器
     * @param filter 地址过滤器
     */
    private void tryFallbackAddresses(ThrottledTaskRunner runner,
                                      EndpointFilter filter) {
        // 尝试备用地址列表
        LinkedHashSet<Endpoint> cachedEndpoints = loadCachedAddresses(this.params.context);
        cachedEndpoints.removeAll(this.triedAddresses);
        List<Endpoint> endpointList = CommonUtils.shuffle(cachedEndpoints);

        String prefix = XorStringCodec.xorTransform("").intern();
        String trying = new StringBuilder(prefix).append(endpointList).toString();
        String logTag = XorStringCodec.xorTransform("").intern();

        Logger2.debug(logTag, trying);
        Iterator<Endpoint> iter = endpointList.iterator();
        while (iter.hasNext()) {
            Endpoint address = iter.next();
            if (tryAddress(address, runner, filter)) return;
        }

        // 尝试域名地址库
        String tertiaryHost = JConfig.getTertiaryHost();
        // The tertiary host is resolved with a 10000L argument. Because the list is cleared first,
        // a null result leaves the second loop with nothing to try.
        LinkedHashSet<Endpoint> tertiaryAddresses = HostResolver.getInstance().resolveHosts(tertiaryHost, 10000L);
        endpointList.clear();
        if (tertiaryAddresses != null) {
            tertiaryAddresses.removeAll(this.triedAddresses);
            endpointList = CommonUtils.shuffle(tertiaryAddresses);
        }

        trying = new StringBuilder(XorStringCodec.xorTransform("").intern())
                .append(endpointList)
                .toString();
        Logger2.debug(logTag, trying);

        iter = endpointList.iterator();
        while (iter.hasNext()) {
            Endpoint server = iter.next();
            if (tryAddress(server, runner, filter)) break;
        }
    }

    /**
     * Runs round one and waits on the runner with 60000L. Only when that wait gives no ProbeConfig
     * does it run the fallback round and wait again. Any other result, including null, leads
     * either to the next round or to a null return.
     */
    public ProbeConfig findConnection() {
        EndpointFilter filter = new EndpointFilter();

        String tag = XorStringCodec.xorTransform("").intern();
        ThrottledTaskRunner runner = new ThrottledTaskRunner(5,
                                                             2000,
                                                    null,
                                                            tag);

        tryConnectAll(runner, filter);
        String logMessage = XorStringCodec.xorTransform("").intern();
        String logTag = XorStringCodec.xorTransform("").intern();
        Logger2.debug(logTag, logMessage);

        Object result = runner.awaitResult(60000L);
        ProbeConfig cfg;
        if ((result instanceof ProbeConfig)) {
            cfg = (ProbeConfig) result;
            return cfg;
        }
        tryFallbackAddresses(runner, filter);

        logMessage = XorStringCodec.xorTransform("").intern();
        Logger2.debug(logTag, logMessage);
        result = runner.awaitResult(60000L);
        // The runner is shut down with false after the second wait, whatever that wait returned.
        runner.shutdown(false);
        if ((result instanceof ProbeConfig)) {
            cfg = (ProbeConfig) result;
            return cfg;
        }
        return null;
    }

    @Override
    public Object call() {
        return findConnection();
    }
}
