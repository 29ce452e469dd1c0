/*
 * Ranking record for one endpoint, holding priority, timestamp, latency and weight. HostSelector
 * reads and writes these package-private fields directly, sorts stats with its comparator and
 * stores them in PrefsStore as the JSON strings that toJson produces and fromJson parses. A new
 * stat starts with all four numbers at 0.
 */
package cn.jiguang.probe;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class HostStat {

    /**
     * Final, so a stat always keeps the endpoint it was created for. Its host and port are what
     * toJson saves and fromJson rebuilds.
     */
    final Endpoint address;
    int priority;
    long timestamp;
    long latency;
    int weight;

    public HostStat(Endpoint address) {
        this.address = address;
    }

    /**
     * Returns null for null or empty input and for malformed JSON. It also returns null when the
     * host or port key is missing, because getString and getInt throw JSONException. The other
     * four keys are optional and default to 0 through optInt and optLong. On null, HostSelector
     * creates a fresh stat.
     */
    public static HostStat fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                JSONObject root = new JSONObject(json);
                String host = root.getString(XorStringCodec._se_v1("").intern());
                int port = root.getInt(XorStringCodec._se_v1("").intern());
                Endpoint address = new Endpoint(host, port);
                HostStat stat = new HostStat(address);
                stat.priority = root.optInt(XorStringCodec._se_v1("").intern());
                stat.timestamp = root.optLong(XorStringCodec._se_v1("").intern());
                stat.latency = root.optLong(XorStringCodec._se_v1("").intern());
                stat.weight = root.optInt(XorStringCodec._se_v1("").intern());
                return stat;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /**
     * Returns null if JSONObject.put throws JSONException. That null would then be passed to
     * setValue as the stored value.
     */
    public String toJson() {
        try {
            JSONObject x = new JSONObject();
            x.put(XorStringCodec._se_v1("").intern(), address.host);
            x.put(XorStringCodec._se_v1("").intern(), address.port);
            x.put(XorStringCodec._se_v1("").intern(), priority);
            x.put(XorStringCodec._se_v1("").intern(), timestamp);
            x.put(XorStringCodec._se_v1("").intern(), latency);
            x.put(XorStringCodec._se_v1("").intern(), weight);
            return x.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Equal only when all four numbers and the endpoint match. The comparator checks this first,
     * so a stat compared with itself or an identical copy gives 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof HostStat)) {
            return false;
        } else {
            HostStat hostStat = (HostStat) o;
            if (priority != hostStat.priority) {
                return false;
            } else if (timestamp != hostStat.timestamp) {
                return false;
            } else if (latency != hostStat.latency) {
                return false;
            } else if (weight != hostStat.weight) {
                return false;
            } else {
                return address != null ? address.equals(hostStat.address) : hostStat.address == null;
            }
        }
    }

    /**
     * Consistent with equals. Each long is folded into an int by XORing its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + priority;
        result = 31 * result + (int) (timestamp ^ timestamp >>> 32);
        result = 31 * result + (int) (latency ^ latency >>> 32);
        result = 31 * result + weight;
        return result;
    }

    /**
     * Text for logging that lists the endpoint and the four ranking numbers. No parser reads it
     * back.
     */
    @Override
    public String toString() {
        return XorStringCodec._se_v1("").intern() +
                address +
                XorStringCodec._se_v1("").intern() +
                priority +
                XorStringCodec._se_v1("").intern() +
                timestamp +
                XorStringCodec._se_v1("").intern() +
                latency +
                XorStringCodec._se_v1("").intern() +
                weight +
                '}';
    }
}
