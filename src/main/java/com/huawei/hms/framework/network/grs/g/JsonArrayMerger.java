/*
 * Merges two JSON texts, each an object holding a string array under one shared key, into one
 * object whose array is the union of both with duplicates removed, or into an empty string when
 * neither text yields any value.
 */
package com.huawei.hms.framework.network.grs.g;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class merges json chunks.
 */
public class JsonArrayMerger {

    public static String merge(String cacheText, String localText) throws JSONException {
        // Equal texts are returned as they are, without parsing; cacheText must not be null, since
        // equals is called on it.
        return cacheText.equals(localText) ? cacheText : b(cacheText, localText);
    }

    private static String b(String cacheText, String localText) throws JSONException {
        // A HashSet drops repeats but keeps no order, so merging ["a","b"] with ["b","c"] gives
        // three values in any order.
        Set<String> set = new HashSet<String>();

        final String jarray = Hd0037a65._se_v1("").intern();

        if (!TextUtils.isEmpty(cacheText)) {
            JSONObject cacheValue = new JSONObject(cacheText);
            // getJSONArray throws JSONException when the key is absent or does not hold an array,
            // and that exception reaches the caller.
            JSONArray cacheArray = cacheValue.getJSONArray(jarray);
            for (int i = 0; i < cacheArray.length(); i++) {
                set.add(cacheArray.getString(i));
            }
        }

        if (!TextUtils.isEmpty(localText)) {
            JSONObject localValue = new JSONObject(localText);
            JSONArray localArray = localValue.getJSONArray(jarray);
            for (int i = 0; i < localArray.length(); i++) {
                set.add(localArray.getString(i));
            }
        }

        if (set.isEmpty()) {
            return "";
        }
        JSONObject result = new JSONObject();
        JSONArray resultArray = new JSONArray();
        for (String value : set) {
            resultArray.put(value);
        }
        result.put(jarray, resultArray);
        return result.toString();
    }
}
