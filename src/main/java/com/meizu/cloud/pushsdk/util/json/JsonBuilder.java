/*
 * Builds a JSON object through chained put calls and renders it as text; a put that throws
 * JSONException is skipped and chaining continues.
 */
package com.meizu.cloud.pushsdk.util.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    private final JSONObject object = new JSONObject();

    public JsonBuilder put(String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignore) {
        }
        return this;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
