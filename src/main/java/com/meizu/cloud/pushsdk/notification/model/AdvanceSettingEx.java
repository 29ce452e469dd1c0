/*
 * Reads a sound title from a JSON object. A null object leaves the title null, and a missing key
 * gives an empty string.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

import java.io.Serializable;

public class AdvanceSettingEx implements Serializable {
    private String soundTitle;

    public static AdvanceSettingEx parse(JSONObject object) {
        AdvanceSettingEx setting = new AdvanceSettingEx();
        if (object != null) {
            setting.soundTitle = object.optString(XorStringCodec._se_v1("").intern());
        }
        return setting;
    }

    /**
     * The setter can replace the parsed title afterwards, for example to fill in one the JSON
     * lacked.
     */
    public void setSoundTitle(String soundTitle) {
        this.soundTitle = soundTitle;
    }
}
