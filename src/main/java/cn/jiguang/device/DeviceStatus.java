/*
 * Builds a small JSON snapshot of screen and battery state. Any failure leaves in place whatever
 * keys were already added.
 */
package cn.jiguang.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import org.json.JSONObject;

// The device's state when the app was woken: screen on, battery level, charging.
public class DeviceStatus {
    public static JSONObject read(Context context) {
        JSONObject json = new JSONObject();
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            json.put("screenOn", pm != null && pm.isInteractive());
            // Registering a null receiver returns the sticky battery broadcast without keeping a
            // registration. When no broadcast is available, level and plugged are left out.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                // level is the raw EXTRA_LEVEL value, -1 when missing, and is not scaled by
                // EXTRA_SCALE.
                json.put("level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
                // Any nonzero plug type, for example 1 or 2, gives true.
                json.put("plugged", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
            }
        } catch (Throwable ignored) {
        }
        return json;
    }
}
