/*
 * Holds the values of one probe record and turns them into a JSON object. Optional fields are
 * written only when set: the timestamp when non-zero, the label when non-null and tags when
 * non-empty. Coordinates and delay are written only for a location strictly inside ±90 latitude
 * and ±180 longitude.
 */
package cn.jiguang.ac;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProbeRequest {
    public String c;
    public String e;
    public int a;
    public String b;
    public long d;
    public double f;
    public double g;
    public long h;
    private int i = 0;
    private int j = 0;
    private int connType = 0;

    public ProbeRequest(int type, String name, String address, long timestamp, String label, double latitude, double longitude, long delay) {
        this.a = type;
        this.b = name;
        this.c = address;
        this.d = timestamp;
        this.e = label;
        this.f = latitude;
        this.g = longitude;
        this.h = delay;
    }

    private static boolean isValidLocation(double latitude, double longitude) {
        // Bounds are exclusive, so exactly 90 or -180 is rejected, and so is NaN, since every
        // comparison with it is false.
        return latitude > -90 && latitude < 90 && longitude > -180 && longitude < 180;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ProbeRequest setConnectionType(int connType) {
        this.connType = connType;
        return this;
    }

    public JSONObject toJson(Set<String> tags) {
        JSONObject data = new JSONObject();
        // A JSONException stops filling, and the object comes back holding only the keys put
        // before it.
        try {
            data.put(XorStringCodec._se_v1("").intern(), a);
            data.put(XorStringCodec._se_v1("").intern(), b);
            data.put(XorStringCodec._se_v1("").intern(), c);
            // Written as 0 on every call, whatever the instance holds.
            data.put(XorStringCodec._se_v1("").intern(), 0);
            if (d != 0) {
                data.put(XorStringCodec._se_v1("").intern(), d);
            }
            if (e != null) {
                data.put(XorStringCodec._se_v1("").intern(), e);
            }
            if (isValidLocation(f, g)) {
                data.put(XorStringCodec._se_v1("").intern(), f);
                data.put(XorStringCodec._se_v1("").intern(), g);
                data.put(XorStringCodec._se_v1("").intern(), h);
            }
            if (tags != null && !tags.isEmpty()) {
                JSONArray tagArray = new JSONArray();
                for (String tag : tags) {
                    tagArray.put(tag);
                }
                data.put("", tagArray);
            }
            if (i != 0) {
                data.put(XorStringCodec._se_v1("").intern(), i);
            }
            if (j != 0) {
                data.put(XorStringCodec._se_v1("").intern(), j);
            }
            // a negative value leaves the field out, 0 is sent as 1
            if (connType >= 0) {
                data.put(XorStringCodec._se_v1("").intern(), connType == 0 ? 1 : connType);
            }
        } catch (JSONException e) {
            // ignored
        }
        return data;
    }
}
