package cn.jiguang.util;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Utility Class
 */
public class JsonUtils {
    /**
     * Format JSONObject as pretty-printed string
     */
    public static String toPrettyString(JSONObject json) {
        if (json == null) {
            return XorStringCodec._se_v1("").intern();
        }
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /**
     * Copy the given top-level keys.
     * Nested JSONObject/JSONArray values are shared by reference.
     */
    public static JSONObject copyKeys(JSONObject source, Set<String> keys) {
        JSONObject result = new JSONObject();
        if (keys == null || keys.isEmpty()) {
            return result;
        }

        for (String key : keys) {
            try {
                result.put(key, source.opt(key));
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Copy all keys from source to target.
     */
    public static void merge(JSONObject target, JSONObject json) {
        if (json == null || json.length() == 0) {
            return;
        }

        if (target == null) {
            return;
        }

        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                target.put(key, json.get(key));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Compute byte length of JSON string representation.
     */
    public static int byteLength(JSONObject json) {
        if (json == null || json.length() == 0) {
            return 0;
        }
        try {
            byte[] data = HashUtils.getEncodedBytes(json.toString());
            return data.length;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Check whether JSONObject is null or contains no keys.
     */
    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }
}
