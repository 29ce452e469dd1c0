/*
 * Reads whether the default large icon is used, and a large icon URL, from a JSON object.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

import java.io.Serializable;

public class AppIconSetting implements Serializable {
    private boolean isDefaultLargeIcon;
    private String largeIconUrl;

    public static AppIconSetting parse(JSONObject object) {
        AppIconSetting setting = new AppIconSetting();
        // A missing flag reads false and a missing URL reads empty. A null object also leaves the
        // flag false but leaves the URL null.
        if (object != null) {
            setting.isDefaultLargeIcon = object.optBoolean(XorStringCodec._se_v1("").intern());
            setting.largeIconUrl = object.optString(XorStringCodec._se_v1("").intern());
        }
        return setting;
    }

    public boolean isDefaultLargeIcon() {
        return isDefaultLargeIcon;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }
}
