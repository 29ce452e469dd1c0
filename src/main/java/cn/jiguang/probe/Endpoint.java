/*
 * Holds a host and port pair that is built from parts, from an InetAddress, or parsed from text,
 * and turned back into text with toString. parseList splits a stored string into an endpoint list
 * and an optional timestamp. It returns an empty set when the timestamp is more than three days
 * from now; otherwise parseInto runs parse on each item and keeps the valid results in order.
 * equals and hashCode use only host and port, so the LinkedHashSet results never hold two equal
 * pairs.
 */
package cn.jiguang.probe;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.control3.Logger2;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class Endpoint implements Serializable {

    public String host;
    public int port;

    /**
     * Transient, so it is null after deserialization and for endpoints built from host text;
     * EndpointFilter only accepts endpoints whose address is an IPv4 or IPv6 instance.
     */
    public transient InetAddress address;

    public Endpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public Endpoint(InetAddress address, int port) {
        this.host = address.getHostAddress();
        this.port = port;
        this.address = address;
    }

    /**
     * Returns null for empty text, no separator, or a port that Integer.decode rejects; the port
     * range is left to isValid. Decode also accepts hex and leading-zero octal, so "010" gives
     * port 8.
     */
    public static Endpoint parse(String endpoint) {
        if (TextUtils.isEmpty(endpoint)) {
            return null;
        }

        // The last separator splits host from port, so any earlier separators stay inside the
        // host.
        int colon = endpoint.lastIndexOf(Hd0037a65._se_v1("").intern());
        if (colon < 0) {
            return null;
        }

        int p = 0;
        String h;

        try {
            p = Integer.decode(endpoint.substring(colon + 1));
        } catch (Exception e) {
            return null;
        }

        // Input that starts with the separator yields an empty host, which isValid later rejects.
        if (colon == 0) {
            h = "";
        } else {
            // A leading marker is skipped and a ']' right before the port separator is cut off, so
            // bracketed host text is stored without its brackets.
            boolean v6 = endpoint.startsWith(Hd0037a65._se_v1("").intern());
            boolean suffixClosed = endpoint.charAt(colon - 1) == ']';
            int last = suffixClosed ? colon - 1 : colon;
            h = endpoint.substring(v6 ? 1 : 0, last);
        }

        Endpoint e = new Endpoint(h, p);

        return e;
    }

    /**
     * Returns null, not an empty string, for a null or empty set. Each item is followed by the
     * separator, and deleteCharAt drops the final character after the loop.
     */
    public static String join(LinkedHashSet<Endpoint> endpoints) {
        if (endpoints == null || endpoints.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (Endpoint e : endpoints) {
            sb.append(e.toString());
            sb.append(Hd0037a65._se_v1("").intern());
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Keeps the map's entry order and silently drops pairs that fail isValid.
     */
    public static LinkedHashSet<Endpoint> fromMap(LinkedHashMap<String, Integer> addrs) {
        LinkedHashSet<Endpoint> endpoints = new LinkedHashSet<Endpoint>();

        for (Map.Entry<String, Integer> entry : addrs.entrySet()) {
            Endpoint e = new Endpoint(entry.getKey(), entry.getValue());
            if (e.isValid()) {
                endpoints.add(e);
            }
        }

        return endpoints;
    }

    /**
     * Null or empty text leaves the set unchanged; pieces that fail parse or isValid are skipped,
     * and equal endpoints collapse into one entry.
     */
    private static void parseInto(String endpointsStr, LinkedHashSet<Endpoint> endpoints) {
        if (!TextUtils.isEmpty(endpointsStr)) {
            String[] endpointList = endpointsStr.split(Hd0037a65._se_v1("").intern());
            Endpoint endpoint;

            for (String s : endpointList) {
                endpoint = Endpoint.parse(s);
                if (endpoint!=null && endpoint.isValid()) {
                    endpoints.add(endpoint);
                }
            }
        }
    }

    public static boolean isValid(String host, int port) {
        // Short.MAX_VALUE * 2 + 1 is 32767 * 2 + 1 = 65535, so valid ports are 1 to 65535.
        return (!TextUtils.isEmpty(host) && port > 0 && port <= Short.MAX_VALUE * 2 + 1);
    }

    /**
     * Expired only when the text parses as a long and differs from now by more than 259,200,000 ms
     * (three days) in either direction; null or unparseable text counts as not expired.
     */
    public static boolean isExpired(String timeMsStr) {
        boolean expired = false;
        try {
            if(Math.abs(System.currentTimeMillis() - Long.valueOf(timeMsStr)) > 3*24*60*60*1000)
                return true;
        } catch (Throwable t) {
            // ignore
        }
        return expired;
    }

    /**
     * Always returns a non-null set, possibly empty.
     */
    public static LinkedHashSet<Endpoint> parseList(String prefs) {
        Logger2.debug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + prefs);
        final LinkedHashSet<Endpoint> endpoints = new LinkedHashSet<Endpoint>();
        if (!TextUtils.isEmpty(prefs)) {
            String[] splits = prefs.split(Hd0037a65._se_v1("").intern());
            Logger2.debug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + Arrays.toString(splits));
            if (splits != null) {
                // Piece 0 holds the endpoint list and piece 1 the timestamp; any further pieces
                // are ignored.
                if (splits.length >= 2) { // endpoints, timestamp
                    boolean expired = isExpired(splits[1]);
                    if (expired) {
                        return endpoints;
                    }
                    parseInto(splits[0], endpoints);
                }else if (splits.length >= 1) { // no timestamp
                    parseInto(splits[0], endpoints);
                }
            }
        }
        Logger2.debug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + endpoints);
        return endpoints;
    }

    public boolean isValid() {
        return (!TextUtils.isEmpty(host) && port > 0 && port <= Short.MAX_VALUE * 2 + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Endpoint endpoint = (Endpoint) o;

        // The address is not compared, so a resolved and an unresolved endpoint with the same host
        // text and port are equal.
        return port == endpoint.port && (host != null ? host.equals(endpoint.host) : endpoint.host == null);

    }

    @Override
    public int hashCode() {
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        boolean empty = TextUtils.isEmpty(host);
        String separator = Hd0037a65._se_v1("").intern();
        // Only a non-empty host containing the separator is wrapped: a marker goes before it and
        // another string replaces the separator before the port.
        boolean wrapped = !empty && host.contains(separator);
        return
                (wrapped
                        ? Hd0037a65._se_v1("").intern() + host
                        : host)
                        + (wrapped ? Hd0037a65._se_v1("").intern() : separator) + port;
    }
}
