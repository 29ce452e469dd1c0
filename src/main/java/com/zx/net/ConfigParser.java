/*
 * Turns a server response string into a ZXID for one device id and leaves config-change handling
 * to subclasses. Empty data gives null. Otherwise a ZXID is returned even when parsing stops
 * partway, since any exception is only logged.
 */
package com.zx.net;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.zx.sdk.api.ZXID;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ConfigParser {
    public ZXID parseZxid(String did, String data) {
        ZXID zxid = null;
        if (!TextUtils.isEmpty(data)) {
            zxid = new ZXID();
            try {
                JSONObject json = new JSONObject(data);
                // The inner object arrives as a JSON string inside the outer object, so it is
                // parsed a second time.
                JSONObject adidJson = new JSONObject(json.getString(Hd0037a65._se_v1("").intern()));
                JSONObject aids = adidJson.optJSONObject(Hd0037a65._se_v1("").intern())
                        .optJSONObject(did);
                zxid.setAids(aids == null ? "" : aids.toString());
                JSONArray tags = adidJson.optJSONArray(Hd0037a65._se_v1("").intern());
                zxid.setTags(tags == null ? null : tags.toString());
                String zvdata = json.optString(Hd0037a65._se_v1("").intern());
                zxid.setValue(zvdata);
                // The value must split into a version part and a seconds part. For example, a
                // second part of 3600 gives an expiry of 3600000 ms. Fewer than two parts throws
                // and leaves the later fields unset.
                String[] s = zvdata.split(Hd0037a65._se_v1("").intern());
                zxid.setVersion(s[0]);
                zxid.setExpiredTime(Long.parseLong(s[1]) * 1000L);

                String openid = adidJson.optString(Hd0037a65._se_v1("").intern());
                // openid is stored only when it is nonempty and differs from the excluded value
                // compared here.
                if (!TextUtils.isEmpty(openid) && !Hd0037a65._se_v1("").intern().equals(openid)) {
                    zxid.setOpenid(openid);
                }
                zxid.setOT(adidJson.optInt(Hd0037a65._se_v1("").intern()));
                JSONObject jstaid = adidJson.optJSONObject(Hd0037a65._se_v1("").intern());
                if (jstaid != null) {
                    zxid.setTaid(jstaid.optString(did, ""));
                }
            } catch (Exception e) {
                Logger2.error(e);
            }
        }
        return zxid;
    }

    public abstract void onConfigChanged(String caid);
}
