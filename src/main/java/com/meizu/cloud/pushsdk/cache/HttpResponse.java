/*
 * Holds an HTTP status code and body; its only behaviour is toString, which renders both as a JSON
 * object after a fixed prefix.
 */
package com.meizu.cloud.pushsdk.cache;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int code, String string) {
        this.statusCode = code;
        this.body = string;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(XorStringCodec._se_v1("").intern(), this.statusCode);
            jsonObject.put(XorStringCodec._se_v1("").intern(), body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return XorStringCodec._se_v1("").intern() + jsonObject.toString();
    }

}
