/*
 * Parses lookup data as JSON and returns the value under the key inside the service's object.
 * Every failure gives an empty string, so callers only need to test isEmpty.
 */
package com.huawei.hms.framework.network.grs;

import android.text.TextUtils;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one address out of the data of a lookup response: {service: {key: url}}.
 */
public class ServiceUrlReader {

    public static String getServiceUrl(String data, String serviceName, String key) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            JSONObject service = new JSONObject(data).optJSONObject(serviceName);
            // For example, data {"a":{"b":"u"}} with service a and key b gives u. A missing
            // service object or a missing key gives "".
            return service == null ? "" : service.optString(key, "");
        } catch (JSONException e) {
            // Only the parse message is logged, with its digits masked.
            Logger.w("", "", StringUtils.anonymizeMessage(e.getMessage()));
            return "";
        }
    }
}
