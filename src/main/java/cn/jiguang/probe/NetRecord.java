package cn.jiguang.probe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;

// The body of a probe request: network strategy, device and app identity, location and time.
public class NetRecord {
    private final int strategy;
    private final String deviceInfo;
    private final String sdkVersion;
    private final long uid;
    private final String systemTag;
    private final double latitude;
    private final double longitude;
    private final long time;
    private int connType;

    public NetRecord(int strategy, String deviceInfo, String sdkVersion, long uid, String systemTag,
                     double latitude, double longitude, long time) {
        this.strategy = strategy;
        this.deviceInfo = deviceInfo;
        this.sdkVersion = sdkVersion;
        this.uid = uid;
        this.systemTag = systemTag;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public NetRecord setConnType(int connType) {
        this.connType = connType;
        return this;
    }

    public JSONObject toJson(Set<String> excluded) {
        JSONObject json = new JSONObject();
        try {
            json.put("strategy", strategy);
            json.put("key", deviceInfo);
            json.put("sdk", sdkVersion);
            json.put("uid", uid);
            json.put("tag", systemTag);
            json.put("lat", latitude);
            json.put("lng", longitude);
            json.put("time", time);
            json.put("conn", connType);
            if (excluded != null && !excluded.isEmpty()) {
                json.put("exclude", new JSONArray(excluded));
            }
        } catch (Throwable ignored) {
        }
        return json;
    }
}
