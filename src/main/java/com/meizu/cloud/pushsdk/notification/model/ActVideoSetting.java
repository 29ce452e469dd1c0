/*
 * Reads a video setting's URL and its Wi-Fi display flag from a JSON object into a serializable
 * value. parse always returns a new object, even for null input.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

import java.io.Serializable;

public class ActVideoSetting implements Serializable {
    private String actUrl;
    private boolean wifiDisplay;

    public static ActVideoSetting parse(JSONObject object) {
        ActVideoSetting setting = new ActVideoSetting();
        // optString gives an empty string for a missing key, so a parsed URL is never null. Only a
        // null object leaves the URL null and the flag false.
        if (object != null) {
            setting.actUrl = object.optString(XorStringCodec._se_v1("").intern());
            setting.wifiDisplay = object.optBoolean(XorStringCodec._se_v1("").intern());
        }
        return setting;
    }

    public String getActUrl() {
        return actUrl;
    }

    public boolean isWifiDisplay() {
        return wifiDisplay;
    }
}
