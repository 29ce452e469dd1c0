/*
 * Reads a message's style from a JSON object: two int codes, plus the expandable text and picture
 * URL. The style classes read the text and URL through getExpandableText and
 * getExpandableImageUrl.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

import java.io.Serializable;

public class NotificationStyle implements Serializable {
    private int baseStyle;
    private int innerStyle;
    private String expandableText;
    private String expandableImageUrl;

    public static NotificationStyle parse(JSONObject object) {
        NotificationStyle setting = new NotificationStyle();
        if (object != null) {
            // optInt gives 0 for a missing or non-numeric value, and it converts numeric strings,
            // so "1" reads 1. An unset base style therefore reads 0, the code of
            // BaseStyleModel.FLYME, and an unset inner style reads 0, the code of
            // InnerStyleLayout.EXPANDABLE_STANDARD.
            setting.baseStyle = object.optInt(XorStringCodec._se_v1("").intern());
            setting.innerStyle = object.optInt(XorStringCodec._se_v1("").intern());
            setting.expandableText = object.optString(XorStringCodec._se_v1("").intern());
            setting.expandableImageUrl = object.optString(XorStringCodec._se_v1("").intern());
        }
        return setting;
    }

    public int getBaseStyle() {
        return baseStyle;
    }

    public int getInnerStyle() {
        return innerStyle;
    }

    public String getExpandableText() {
        return expandableText;
    }

    public String getExpandableImageUrl() {
        return expandableImageUrl;
    }
}
