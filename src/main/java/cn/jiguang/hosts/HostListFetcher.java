/*
 * A shared single instance whose fetch only delegates to the inherited resolveHosts, returning its
 * ordered set of endpoints for a host string and timeout.
 */
package cn.jiguang.hosts;

import java.util.LinkedHashSet;

import cn.jiguang.probe.Endpoint;
import cn.jiguang.resolver.HostResolver;

public class HostListFetcher extends HostResolver {
    private static final HostListFetcher instance = new HostListFetcher();

    public static HostListFetcher getInstance() {
        return instance;
    }

    public LinkedHashSet<Endpoint> fetch(String hosts, long timeoutMs) {
        return resolveHosts(hosts, timeoutMs);
    }
}
