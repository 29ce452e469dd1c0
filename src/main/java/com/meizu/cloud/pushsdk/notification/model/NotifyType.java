/*
 * Holds the vibrate, lights and sound flags parsed from a JSON object. The setters let code change
 * each flag after parsing.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

import java.io.Serializable;

public class NotifyType implements Serializable {
    private boolean vibrate;
    private boolean lights;
    private boolean sound;

    /**
     * Returns a new object on every call, even for null input, so AdvanceSetting's notify type is
     * never null after parsing.
     */
    public static NotifyType parse(JSONObject object) {
        NotifyType setting = new NotifyType();
        if (object != null) {
            // A missing key reads false, so a null or empty object gives all three flags off.
            setting.vibrate = object.optBoolean(XorStringCodec._se_v1("").intern());
            setting.lights = object.optBoolean(XorStringCodec._se_v1("").intern());
            setting.sound = object.optBoolean(XorStringCodec._se_v1("").intern());
        }
        return setting;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setLights(boolean lights) {
        this.lights = lights;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }
    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isLights() {
        return lights;
    }

    public boolean isSound() {
        return sound;
    }
}
