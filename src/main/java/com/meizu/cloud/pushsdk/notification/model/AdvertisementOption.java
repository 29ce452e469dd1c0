/*
 * Reads two package names for an advertisement from a JSON object. Like the other model parsers,
 * parse returns a new object and never null.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

import java.io.Serializable;

public class AdvertisementOption implements Serializable {
    private String adPackage;
    private String adInstallPackage;

    public static AdvertisementOption parse(JSONObject object) {
        AdvertisementOption setting = new AdvertisementOption();
        // A missing key becomes an empty string rather than null, so an emptiness check covers
        // both a missing key and a null input.
        if (object != null) {
            setting.adPackage = object.optString(XorStringCodec._se_v1("").intern());
            setting.adInstallPackage = object.optString(XorStringCodec._se_v1("").intern());
        }
        return setting;
    }

    public String getAdPackage() {
        return adPackage;
    }

    public String getAdInstallPackage() {
        return adInstallPackage;
    }
}
