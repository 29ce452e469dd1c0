package cn.jpush.android.location;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.location2.GeoCache;
import cn.jpush.android.location2.JsonBodyResponse;
import cn.jpush.android.location2.LocationResponse;

import org.json.JSONArray;
import org.json.JSONObject;

// The geofence controller: starts and stops the location tracker, and keeps the fences the server
// sends (pushed one by one, or as the list a request answers) in the geofence store.
public class GeofenceController {
    private static final GeofenceController INSTANCE = new GeofenceController();
    private LocationTracker tracker;
    private boolean enabled = true;

    public static GeofenceController getInstance() {
        return INSTANCE;
    }

    private synchronized LocationTracker tracker() {
        Context context = JPushConstants.mApplicationContext;
        if (tracker == null && context != null) {
            GeoCache.getInstance().init(context);
            tracker = new LocationTracker(context);
        }
        return tracker;
    }

    // Starts the periodic location checks (when fences are kept).
    public void start() {
        enabled = true;
        LocationTracker t = tracker();
        if (t != null) {
            t.onDisconnected();
        }
    }

    // Stops the checks.
    public void stop() {
        enabled = false;
        LocationTracker t = tracker();
        if (t != null) {
            t.onConnected();
        }
    }

    // Connected: the checks resume unless they were turned off.
    public void onConnected() {
        if (enabled) {
            start();
        }
    }

    // Disconnected: the checks pause.
    public void onDisconnected() {
        LocationTracker t = tracker();
        if (t != null) {
            t.onConnected();
        }
    }

    public void setInterval(long interval) {
        LocationTracker t = tracker();
        if (t != null) {
            t.onIntervalChanged(interval);
        }
    }

    public void setMaxCount(int maxCount) {
        tracker();
        GeoCache.getInstance().setCapacity(maxCount);
    }

    public void removeFence(String id) {
        tracker();
        GeoCache.getInstance().removeById(id);
    }

    // A fence pushed by the server.
    public void addFence(JSONObject object) {
        LocationTracker t = tracker();
        if (t == null || object == null) {
            return;
        }
        LocationPushMessage message = LocationPushMessage.parseWithContext(JPushConstants.mApplicationContext, object);
        if (message != null) {
            GeoCache.getInstance().add(message);
        }
    }

    // The answer to a fence-list request: the list replaces the kept one.
    public void onFenceList(long requestId, int code, JsonBodyResponse body) {
        String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, XorStringCodec._se_v1("").intern() + requestId + XorStringCodec._se_v1("").intern() + code);
        if (code != 0 || body == null) {
            return;
        }
        tracker();
        JSONArray list = body.getJsonArray();
        if (list != null) {
            GeoCache.getInstance().replaceLimited(list);
        }
    }

    // The answer to a location report.
    public void onLocationReport(LocationResponse response) {
        Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + response);
    }
}
