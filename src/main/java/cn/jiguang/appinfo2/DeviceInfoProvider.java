/*
 * Builds a JSON object of device identifiers for a context and caches its string form in a static
 * field, so later calls parse the cache instead of rebuilding it. It copies three DeviceInfo
 * fields, then dispatches an action through ActionDispatcher. When that returns a JSONObject, ids
 * from its array, two result values and a registration id are added. A registration id fetched
 * from ServiceInfo2 is kept in a second static field. Any failure is swallowed, and the caller
 * gets whatever was built so far.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.control3.Logger2;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.dispatch2.ActionDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoProvider {
    /**
     * String form of the last object built; an empty or null value means the next call rebuilds.
     */
    private static String cachedJson;
    /**
     * Last value returned by ServiceInfo2, reused when the nested object has no registration id;
     * it may be empty, so a later call fetches again.
     */
    private static String cachedFallbackId;

    public static Object buildDeviceInfo(Context context) {
        final String JG_REGID_FIELD_NAME = XorStringCodec._se_v1("").intern();
        final String SECONDARY_RESULT_KEY = XorStringCodec._se_v1("").intern();
        final String PRIMARY_RESULT_KEY = XorStringCodec._se_v1("").intern();
        if (context == null) {
            return null;
        }
        JSONObject deviceInfo = new JSONObject();
        DeviceInfo info = null;
        try {
            // A cache hit returns a freshly parsed copy; if parsing fails the object is rebuilt.
            if (!TextUtils.isEmpty(cachedJson)) {
                try {
                    return new JSONObject(cachedJson);
                } catch (Throwable e) { }
            }
            info = DeviceInfo.getInstance(context);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), info.accountId);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), info.wifiMac);
            deviceInfo.put(XorStringCodec._se_v1("").intern(), info.deviceId);
            // Only a JSONObject result adds more fields; any other result leaves the three
            // DeviceInfo values, which are still cached.
            Object json2 = ActionDispatcher.dispatchAction(
                    context, XorStringCodec._se_v1("").intern(), null);
            final String TAG = XorStringCodec._se_v1("").intern();

            if (json2 instanceof JSONObject) {
                Logger2.debug(TAG, XorStringCodec._se_v1("").intern());
                // A missing array key throws here, ends the build through the outer catch and
                // skips the cache update.
                JSONArray jSONArray = ((JSONObject) json2).getJSONArray(
                        XorStringCodec._se_v1("").intern());

                String str = "";
                String str2 = "";
                // the first id in the list and any later one are stored under different keys
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    if (jSONObject != null) {
                        // With array values "", "x", "y", the first leaves str empty, "x" fills
                        // the first key and "y" the second; a further "z" would overwrite "y".
                        if (TextUtils.isEmpty(str)) {
                            str = jSONObject.optString(XorStringCodec._se_v1("").intern(), "");
                            if (!TextUtils.isEmpty(str)) {
                                deviceInfo.put(XorStringCodec._se_v1("").intern(), str);
                            }
                        } else {
                            str2 = jSONObject.optString(XorStringCodec._se_v1("").intern(), "");
                            if (!TextUtils.isEmpty(str2)) {
                                deviceInfo.put(XorStringCodec._se_v1("").intern(), str2);
                            }
                        }
                    }
                }
                // The DeviceInfo OAID is the fallback only when no array element gave an id.
                if (TextUtils.isEmpty(str) && TextUtils.isEmpty(str2)) {
                    deviceInfo.put(XorStringCodec._se_v1("").intern(), info.oaid);
                }
                deviceInfo.put(PRIMARY_RESULT_KEY, ((JSONObject) json2).optString(PRIMARY_RESULT_KEY, ""));
                deviceInfo.put(SECONDARY_RESULT_KEY, ((JSONObject) json2).optString(SECONDARY_RESULT_KEY, ""));
                String str3 = "";
                try {
                    // If the nested object is absent this throws, so the cached fallback is
                    // skipped and ServiceInfo2 is asked directly.
                    str3 = deviceInfo.getJSONObject(XorStringCodec._se_v1("").intern())
                            .optString(JG_REGID_FIELD_NAME, "");
                    if (TextUtils.isEmpty(str3) && !TextUtils.isEmpty(cachedFallbackId)) {
                        str3 = cachedFallbackId;
                    }
                } catch (Throwable th) {
                }
                if (TextUtils.isEmpty(str3)) {
                    str3 = ServiceInfo2.getRegistrationId();
                    cachedFallbackId = str3;
                }
                if (!TextUtils.isEmpty(str3)) {
                    deviceInfo.put(JG_REGID_FIELD_NAME, str3);
                }
            }
            // The cache is cleared when the result equals one fixed string, so that result is
            // rebuilt on every call.
            cachedJson = (deviceInfo.toString().equals(XorStringCodec._se_v1("").intern())) ? null : deviceInfo.toString();
            Logger2.debug(TAG, XorStringCodec._se_v1("").intern() + deviceInfo.toString());
        } catch (Throwable th2) {
        }
        return deviceInfo;
    }
}
