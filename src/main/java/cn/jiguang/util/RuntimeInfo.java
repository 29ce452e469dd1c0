/*
 * Builds a JSONObject from the Runtime memory figures, Thread.activeCount, the SDK level and the
 * process name.
 */
package cn.jiguang.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

// A snapshot of the process at the time of an error: memory, threads, OS.
public class RuntimeInfo {
    public static JSONObject of(Context context) {
        JSONObject json = new JSONObject();
        // If a put throws, the object keeps the fields added so far and is still returned.
        try {
            Runtime rt = Runtime.getRuntime();
            json.put("maxMemory", rt.maxMemory());
            json.put("totalMemory", rt.totalMemory());
            json.put("freeMemory", rt.freeMemory());
            json.put("threads", Thread.activeCount());
            json.put("sdk", Build.VERSION.SDK_INT);
            // A null context records an empty process name instead of calling AppUtils.
            json.put("process", context == null ? "" : AppUtils.getProcessName(context));
        } catch (Throwable ignored) {
        }
        return json;
    }
}
