/*
 * Splits a comma-separated host list, parses an optional port for each entry, and resolves each
 * name through DnsCache with the given timeout. The valid endpoints are gathered in list order. A
 * null or empty list gives an empty set, and blank or unresolved entries add nothing.
 */
package cn.jiguang.resolver;

import android.text.TextUtils;

import java.net.InetAddress;
import java.util.LinkedHashSet;

import cn.jiguang.internal.JConstants;
import cn.jiguang.network.DnsCache;
import cn.jiguang.probe.Endpoint;

// Turns a host list ("name" or "name:port" entries, comma separated) into endpoints, resolving each
// name through the DNS cache; a name without a port gets the default service port.
public class HostResolver {
    private static final int DEFAULT_PORT = 7000;
    private static final HostResolver instance = new HostResolver();

    public static HostResolver getInstance() {
        return instance;
    }

    public LinkedHashSet<Endpoint> resolveHosts(String hosts, long timeoutMs) {
        // A LinkedHashSet keeps endpoints in the order they were first added.
        LinkedHashSet<Endpoint> result = new LinkedHashSet<>();
        if (TextUtils.isEmpty(hosts)) return result;
        for (String item : hosts.split(",")) {
            item = item.trim();
            if (item.isEmpty()) continue;
            String name = item;
            int port = DEFAULT_PORT;
            int colon = item.lastIndexOf(':');
            if (colon > 0 && item.indexOf(':') == colon) {
                try {
                    // A non-numeric suffix such as "host:abc" keeps the whole item as the name and
                    // the default port.
                    port = Integer.parseInt(item.substring(colon + 1));
                    name = item.substring(0, colon);
                } catch (NumberFormatException ignored) {
                }
            }
            InetAddress[] addrs = DnsCache.getInstance().resolveAll(JConstants.getAppContext(), name, timeoutMs, false);
            // An entry that does not resolve is skipped, and the remaining entries are still
            // processed.
            if (addrs == null) continue;
            for (InetAddress a : addrs) {
                Endpoint e = new Endpoint(a, port);
                if (e.isValid()) result.add(e);
            }
        }
        return result;
    }
}
