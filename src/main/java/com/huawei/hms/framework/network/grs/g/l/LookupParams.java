/*
 * Holds the inputs of one lookup (base info, context and a set of service ids) and renders the ids
 * as a JSON object with one array member. Ids added through addServiceId take priority; when none
 * were added, the ids configured locally for the app's package are used instead.
 */
package com.huawei.hms.framework.network.grs.g.l;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookupParams {
    /**
     * A HashSet drops duplicate ids and keeps no insertion order, so the order of the JSON array
     * is not fixed.
     */
    private final Set<String> serviceIds = new HashSet();
    private final GrsBaseInfo grsBaseInfo;
    private final Context context;

    public LookupParams(GrsBaseInfo info, Context context) {
        this.grsBaseInfo = info;
        this.context = context;
    }

    // Builds the JSON from the ids stored for this package when none were added here
    private String e() {
        Set<String> ids = com.huawei.hms.framework.network.grs.f.AppLocalConfig.getInstance(this.context.getPackageName(), this.grsBaseInfo).getServiceNames();
        // No locally configured ids gives an empty string, not an object holding an empty array.
        if (ids.isEmpty()) {
            return "";
        }
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (String item : ids) {
            array.put(item);
        }
        try {
            json.put(XorStringCodec.xorTransform("").intern(), array);
        } catch (JSONException e) {
            return "";
        }
        Logger.i(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), json.toString());
        return json.toString();
    }

    /**
     * Same JSON shape as e(), built from the ids added to this instance, with verbose logs before
     * and after.
     */
    private String f() {
        String str = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.v(tag, str);
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (String item : this.serviceIds) {
            array.put(item);
        }
        try {
            json.put(XorStringCodec.xorTransform("").intern(), array);
        } catch (JSONException e) {
            return "";
        }
        Logger.v(tag, XorStringCodec.xorTransform("").intern(), json.toString());
        return json.toString();
    }

    public Context getContext() {
        return this.context;
    }

    public void addServiceId(String serviceId) {
        this.serviceIds.add(serviceId);
    }

    public GrsBaseInfo getGrsBaseInfo() {
        return this.grsBaseInfo;
    }

    public String getServiceIdsJson() {
        // Zero added ids switches to the package's local config; after addServiceId("a") twice the
        // set holds one id, and f() gives an array of one element.
        if (this.serviceIds.size() == 0) {
            return this.e();
        }
        return this.f();
    }

    public Set<String> getServiceIds() {
        // Returns the live set, so changes made through it show up in later getServiceIdsJson
        // calls.
        return this.serviceIds;
    }

}
