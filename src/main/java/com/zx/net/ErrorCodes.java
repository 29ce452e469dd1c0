/*
 * Builds a JSON string with code and msg fields; a null message becomes an empty string.
 */
package com.zx.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodes {
    public static String buildJson(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", message == null ? "" : message);
        } catch (JSONException e) {
            Logger2.error(e);
        }
        return json.toString();
    }
}
