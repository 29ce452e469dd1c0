/*
 * Packs values into a Bundle and passes it to JCoreManager.onEvent with event code 133. An integer
 * tag in the bundle marks the kind: 1 for a notice, 2 for data, 3 for a message and 4 for a code.
 * sendNotice catches every Throwable, and sendMessage and sendCode catch Exception. sendData
 * catches nothing and returns the result of onEvent.
 */
package cn.jiguang.commons.event;

import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {

    public static void sendNotice(String msg) {
        try {
            Bundle bun = new Bundle();
            bun.putInt(XorStringCodec._se_v1("").intern(), 1);
            bun.putString(XorStringCodec._se_v1("").intern(), msg);
            JCoreManager.onEvent(null, null, 133, null, bun);
        } catch (Throwable e) {
        }

    }

    /**
     * 发消息给core
     */
    public static void sendMessage(String msg) {
        try {
            Bundle bun = new Bundle();
            bun.putInt(XorStringCodec._se_v1("").intern(), 3);
            bun.putString(XorStringCodec._se_v1("").intern(), msg);
            JCoreManager.onEvent(null, null, 133, null, bun);
        } catch (Exception e) {
        }

    }

    public static String mapToJsonString(Map<String, String> extra) {
        // This returns null for a null or empty map, and also when a JSONException occurs. For
        // example, a map with a=1 gives {"a":"1"}.
        if (extra != null && extra.size() > 0) {
            JSONObject jo = new JSONObject();
            try {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    jo.put(entry.getKey(), entry.getValue());
                }
                return jo.toString();
            } catch (JSONException e) {
            }
        }
        return null;
    }

    public static Object sendData(String action, String url, Map<String, String> extra, byte[] data) {
        Bundle bun = new Bundle();
        bun.putString(XorStringCodec._se_v1("").intern(), action);
        bun.putString(XorStringCodec._se_v1("").intern(), url);

        String extraJson = null;
        // A null map, or an empty one passed to mapToJsonString, leaves extraJson null, so the
        // bundle then holds a null string under that key.
        if (extra != null) {
            extraJson = mapToJsonString(extra);
        }

        bun.putString(XorStringCodec._se_v1("").intern(), extraJson);
        bun.putByteArray(XorStringCodec._se_v1("").intern(), data);
        bun.putInt(XorStringCodec._se_v1("").intern(), 2);
        return JCoreManager.onEvent(null, null, 133, null, bun);
    }

    public static void sendCode(int code) {
        try {
            Bundle bun = new Bundle();
            bun.putInt(XorStringCodec._se_v1("").intern(), 4);
            bun.putInt(XorStringCodec._se_v1("").intern(), code);
            JCoreManager.onEvent(null, null, 133, null, bun);
        } catch (Exception e) {
        }
    }
}
