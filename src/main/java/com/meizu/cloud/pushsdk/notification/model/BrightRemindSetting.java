/*
 * Reads one boolean flag from a JSON object. A null object, a missing key or a value other than
 * true or "true" all give false.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

import java.io.Serializable;

public class BrightRemindSetting implements Serializable {
    private boolean isBrightRemind;

    public static BrightRemindSetting parse(JSONObject object) {
        BrightRemindSetting setting = new BrightRemindSetting();
        if (object != null) {
            setting.isBrightRemind = object.optBoolean(XorStringCodec._se_v1("").intern());
        }
        return setting;
    }

    public boolean getIsBrightRemind() {
        return isBrightRemind;
    }
}
