/*
 * Answers key lookups from a JSON document parsed once from a stream in the constructor. Each key
 * is split on a separator; every part but the last names a nested object, and the last names the
 * value. A null, unreadable or malformed stream leaves an empty document, so every lookup then
 * returns the caller's default.
 */
package com.huawei.agconnect.config.a;

import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

class JsonConfigReader implements ConfigReader {
    private final JSONObject json;

    JsonConfigReader(InputStream inputStream) {
        json = a(inputStream);
    }

    private JSONObject a(InputStream inputStream) {
        String tag = XorStringCodec._se_v1("").intern();
        if (inputStream != null) {
            try {
                String txt = ConfigUtils.readString(inputStream, XorStringCodec._se_v1("").intern());
                return new JSONObject(txt);
            } catch (IOException e) {
                Log.e(tag, XorStringCodec._se_v1("").intern());
            } catch (JSONException e) {
                Log.e(tag, XorStringCodec._se_v1("").intern());
            }
        }
        return new JSONObject();
    }

    @Override
    public String getString(String key, String defaultValue) {
        String pathPrefix = XorStringCodec._se_v1("").intern();
        // A key ending in the separator would leave no final name, so it returns the default.
        if (key.endsWith(pathPrefix)) {
            return defaultValue;
        }

        // The part before the first separator is skipped because the loop starts at index 1. A key
        // that splits into fewer than two parts returns the default.
        String[] names = key.split(pathPrefix);

        try {
            JSONObject object = json;
            for (int index = 1; index < names.length; ++index) {
                if (index == (names.length - 1)) {
                    // Any value type is returned in its toString form, so a number or a nested
                    // object comes back as text.
                    return object.get(names[index]).toString();
                }
                // Example: parts ["", "x", "y"] step into object x and return its y; a missing or
                // non-object x throws JSONException.
                object = object.getJSONObject(names[index]);
            }
        } catch (JSONException e) {
            String msg = new StringBuilder(XorStringCodec._se_v1("").intern()).append(key).toString();
            Log.w(XorStringCodec._se_v1("").intern(), msg);
        }

        return defaultValue;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
        // Shows a hash of the document text rather than the content itself.
        sb.append(json.toString().hashCode()).append('}');
        return sb.toString();
    }
}
