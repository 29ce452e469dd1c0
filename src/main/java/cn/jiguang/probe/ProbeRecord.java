/*
 * Holds one probe sample with its endpoint, timing, result code, network details and optional
 * location, and converts it to and from JSON for storage in preferences. toJson writes optional
 * fields only when they carry data and fromJson reads them with defaults, so a record survives a
 * round trip; listFromJson rebuilds a stored array in order.
 */
package cn.jiguang.probe;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProbeRecord {
    public String networkId;
    public int netType;
    public Endpoint target;
    public long timestamp;
    public long startTime;
    public int code;
    public int state;
    public long cellId;
    public double latitude;
    public double longitude;
    public long locationTime;

    /**
     * Returns null for a null or empty object, or when any required field (net type, target, both
     * times, state, code) is missing or mistyped; networkId, cellId and the location fields are
     * optional and default to an empty string, 0 and NaN.
     */
    public static ProbeRecord fromJson(JSONObject json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            ProbeRecord probeRecord = new ProbeRecord();
            probeRecord.networkId = json.optString(XorStringCodec.xorTransform("").intern());
            probeRecord.netType = json.getInt(XorStringCodec.xorTransform("").intern());
            probeRecord.target = Endpoint.parse(json.getString(XorStringCodec.xorTransform("").intern()));
            probeRecord.timestamp = json.getLong(XorStringCodec.xorTransform("").intern());
            probeRecord.startTime = json.getLong(XorStringCodec.xorTransform("").intern());
            probeRecord.state = json.getInt(XorStringCodec.xorTransform("").intern());
            probeRecord.code = json.getInt(XorStringCodec.xorTransform("").intern());
            probeRecord.cellId = json.optLong(XorStringCodec.xorTransform("").intern());
            probeRecord.latitude = json.optDouble(XorStringCodec.xorTransform("").intern());
            probeRecord.longitude = json.optDouble(XorStringCodec.xorTransform("").intern());
            probeRecord.locationTime = json.optLong(XorStringCodec.xorTransform("").intern());
            return probeRecord;
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Null or empty input gives an empty list; if the text is not a JSON array, or an element is
     * not an object, parsing stops and the elements read so far are returned.
     */
    public static LinkedList<ProbeRecord> listFromJson(String json) {
        LinkedList<ProbeRecord> probeRecords = new LinkedList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    probeRecords.add(fromJson(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
            }
        }
        return probeRecords;
    }

    /**
     * Bounds are exclusive and NaN fails: Double.compare ranks NaN above 90, so a missing
     * coordinate read as NaN is rejected, as are the 200 marker and a latitude of exactly 90.
     */
    private static boolean isValidLocation(double latitude, double longitude) {
        return Double.compare(latitude, -90.0) > 0 && Double.compare(latitude, 90.0) < 0 && Double.compare(longitude, -180.0) > 0 && Double.compare(longitude, 180.0) < 0;
    }

    /**
     * Fields are skipped rather than written as placeholders: networkId when empty, cellId when 0,
     * and latitude, longitude and locationTime together when the position is out of range.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.networkId)) {
                json.put(XorStringCodec.xorTransform("").intern(), this.networkId);
            }
            json.put(XorStringCodec.xorTransform("").intern(), this.netType);
            json.put(XorStringCodec.xorTransform("").intern(), this.target.toString());
            json.put(XorStringCodec.xorTransform("").intern(), this.timestamp);
            json.put(XorStringCodec.xorTransform("").intern(), this.startTime);
            json.put(XorStringCodec.xorTransform("").intern(), this.state);
            json.put(XorStringCodec.xorTransform("").intern(), this.code);
            if (this.cellId != 0) {
                json.put(XorStringCodec.xorTransform("").intern(), this.cellId);
            }
            if (isValidLocation(this.latitude, this.longitude)) {
                json.put(XorStringCodec.xorTransform("").intern(), this.latitude);
                json.put(XorStringCodec.xorTransform("").intern(), this.longitude);
                json.put(XorStringCodec.xorTransform("").intern(), this.locationTime);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
