/*
 * A reply to an alias subscription holding the push id and the alias. parseValueData fills them
 * from the value object, and toString appends both after the base code and message.
 */
package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class SubAliasStatus extends BasicPushStatus {
    private String pushId;
    private String alias;

    public SubAliasStatus() {
    }

    public SubAliasStatus(String json) {
        super(json);
    }

    @Override
    protected void parseValueData(JSONObject value) throws JSONException {
        // Missing keys give empty strings; with no value object, both fields stay null.
        pushId = value.optString(XorStringCodec._se_v1("").intern());
        alias = value.optString(XorStringCodec._se_v1("").intern());
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return super.toString() + "{pushId=" + pushId + ", alias=" + alias + "}";
    }
}
