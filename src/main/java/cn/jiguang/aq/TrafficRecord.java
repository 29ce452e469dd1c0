/*
 * Traffic counters for one host and type. toJson serializes them into an item object holding a
 * combined identity string and a nested value object with host, type, count, received and sent.
 */
package cn.jiguang.aq;

import android.content.Context;

import org.json.JSONObject;

import apkmanager.stringen.v1.XorStringCodec;

// A traffic record: host, type, bytes received (a) and sent (b), and the request count (c), keyed by
// host and type as am/c's merge reads it.
public class TrafficRecord extends cn.jiguang.an.StatsRecord {
    private String host = "";
    private String type = "";
    private long received;
    private long sent;
    private long count;

    public TrafficRecord(Context context) {
        super(context);
    }

    public void setHost(String host) {
        // A null host becomes empty, so toJson never writes null and the combined identity stays
        // defined; setType does the same.
        this.host = host == null ? "" : host;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public void setReceived(long bytes) {
        this.received = bytes;
    }

    public void setSent(long bytes) {
        this.sent = bytes;
    }

    public void setCount(long calls) {
        this.count = calls;
    }

    @Override
    public JSONObject toJson() {
        JSONObject item = new JSONObject();
        try {
            JSONObject value = new JSONObject();
            value.put(XorStringCodec._se_v1("").intern(), host);
            value.put(XorStringCodec._se_v1("").intern(), type);
            value.put(XorStringCodec._se_v1("").intern(), count);
            value.put(XorStringCodec._se_v1("").intern(), received);
            value.put(XorStringCodec._se_v1("").intern(), sent);
            // The identity is host and type joined with no separator, so host "a.com" with type
            // "dns" gives "a.comdns".
            item.put(XorStringCodec._se_v1("").intern(), host + type);
            item.put(XorStringCodec._se_v1("").intern(), value);
        } catch (Throwable ignored) {
        }
        return item;
    }
}
