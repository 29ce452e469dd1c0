/*
 * Reads a time display flag and start and end show times from a JSON object. The times are kept as
 * strings and are not checked or parsed.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

import java.io.Serializable;

public class TimeDisplaySetting implements Serializable {
    private boolean isTimeDisplay;
    private String startShowTime;
    private String endShowTime;

    public static TimeDisplaySetting parse(JSONObject object) {
        TimeDisplaySetting setting = new TimeDisplaySetting();
        if (object != null) {
            // A missing key gives false or an empty string. A null object leaves both times null
            // and the flag false.
            setting.isTimeDisplay = object.optBoolean(XorStringCodec._se_v1("").intern());
            setting.startShowTime = object.optString(XorStringCodec._se_v1("").intern());
            setting.endShowTime = object.optString(XorStringCodec._se_v1("").intern());
        }
        return setting;
    }

    public boolean isTimeDisplay() {
        return isTimeDisplay;
    }

    public String getStartShowTime() {
        return startShowTime;
    }

    public String getEndShowTime() {
        return endShowTime;
    }
}
