/*
 * Holds one HttpClient shared through a static field, and flattens a JSON object into a string
 * map.
 */
package com.zx.net;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class ReportHelper {
    public static HttpClient session = new HttpClient();

    /** The request headers from the JSON object that the signer made. */
    public static HashMap<String, String> buildParams(String json) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // Text that is not valid JSON makes this constructor throw, and no map is returned.
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString stores every value as text, so numbers and nested objects become their
            // string form.
            map.put(key, object.optString(key));
        }
        return map;
    }
}
