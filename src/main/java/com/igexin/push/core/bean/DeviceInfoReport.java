/*
 * Captures a snapshot of device, app and SDK identity from PushGlobals, Build and helper classes
 * when an instance is constructed, and toJson turns such a snapshot into nested JSON text. The
 * constructor copies each value once, so later changes to PushGlobals do not reach an existing
 * instance. toJson also reads several live values on its own, including device dimensions, service
 * name and status, notification permission, decoded config data and SwitchConfig. The result is an
 * outer object that carries the timestamp, an inner object of device fields and a second inner
 * object of switch values.
 */
package com.igexin.push.core.bean;

import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.assist.sdk.AssistManager;
import com.igexin.assist.sdk.AssistPushManager;
import com.igexin.common.codec.Codec;
import com.igexin.push.config.SwitchConfig;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.PushUtils;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.util.DeviceInfo;
import com.igexin.push.util.PushEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoReport {
    public String appId;
    public String channel;
    public String clientId;
    public String appKey = XorStringCodec._se_v1("").intern();
    public String channelId;
    public String osName;
    public String osVersion;
    /**
     * The constructor never sets deviceId, so it stays null and toJson writes an empty string for
     * it unless a caller assigns the public field.
     */
    public String deviceId;
    public String deviceModel;
    public String sdkType;
    public String brand;
    public long timestamp;
    public String region;
    public String mode;
    public String token;

    public DeviceInfoReport() {
        // The app key gets a joining string and PushGlobals.appKeySuffix appended only when a
        // suffix exists; otherwise the base key is kept unchanged.
        if (PushGlobals.appKeySuffix != null) {
            appKey = appKey + XorStringCodec._se_v1("").intern() + PushGlobals.appKeySuffix;
        }
        channelId = XorStringCodec._se_v1("").intern();
        appId = PushGlobals.appId;
        clientId = String.valueOf(PushGlobals.clientId);
        deviceModel = DeviceInfo.getDimValueJ();
        sdkType = PushGlobals.sdkType;
        osName = XorStringCodec._se_v1("").intern();
        osVersion = new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(Build.VERSION.RELEASE).toString();
        brand = XorStringCodec._se_v1("").intern();
        channel = PushGlobals.channel;
        // timestamp records construction time in milliseconds, not the time toJson runs, so a
        // report serialized later still carries this moment.
        timestamp = System.currentTimeMillis();
        region = PushGlobals.region;
        mode = PushGlobals.mode;
        token = PushGlobals.token;
        // When AssistManager is enabled but the device fails checkSupportDevice, mode gets a
        // prefix. A null mode is treated as empty, so the result is then the prefix alone rather
        // than the text null.
        if (AssistManager.getInstance().isEnabled() && !AssistPushManager.checkSupportDevice(PushGlobals.context)) {
            StringBuilder builder = new StringBuilder(XorStringCodec._se_v1("").intern());
            String currentMode = this.mode;
            this.mode = builder.append(currentMode == null ? "" : currentMode).toString();
        }
    }

    /**
     * Each stored field passes through a null check that substitutes an empty string, so no null
     * field value is put into the JSON. A JSONException from JSONObject.put propagates to the
     * caller. The locals str and deviceAppId are reused for unrelated keys and values throughout,
     * so each pair must be read together with the put that follows it.
     */
    private static String toJson(DeviceInfoReport info) throws JSONException {
        JSONObject json = new JSONObject();
        String deviceAppId = info.sdkType == null ? "" : info.sdkType;
        String str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        deviceAppId = info.appId == null ? "" : info.appId;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        deviceAppId = info.clientId == null ? "" : info.clientId;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        String deviceModel = info.deviceModel == null ? "" : DeviceInfo.getDimValueJ();
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceModel);
        deviceAppId = info.channelId == null ? "" : info.channelId;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        deviceAppId = info.appKey == null ? "" : info.appKey;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), XorStringCodec._se_v1("").intern());
        deviceModel = info.brand == null ? "" : info.brand;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceModel);
        str = XorStringCodec._se_v1("");
        // The channel entry is stored as a fixed prefix joined directly to the channel, so an
        // absent channel leaves just the prefix.
        str = String.valueOf(str.intern());
        deviceAppId = String.valueOf(info.channel == null ? "" : info.channel);
        json.put(XorStringCodec._se_v1("").intern(), str + deviceAppId);

        deviceAppId = info.region == null ? "" : info.region;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        deviceAppId = info.mode == null ? "" : info.mode;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        String deviceOsVersion = info.osVersion == null ? "" : info.osVersion;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceOsVersion);
        deviceAppId = info.deviceId == null ? "" : info.deviceId;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), DeviceInfo.getDimValueQ());
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), DeviceInfo.getDimValueR());
        // TextUtils.isEmpty maps both a null token and an empty token to an empty string.
        deviceAppId = TextUtils.isEmpty(info.token) ? "" : info.token;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        deviceAppId = PushGlobals.deviceExtra == null ? "" : PushGlobals.deviceExtra;
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);

        deviceAppId = ServiceManager.getServiceName(PushGlobals.context);
        // The service name is written only when it differs from PushUtils.defaultServiceName, so a
        // report from the default service has no such key at all.
        if (!PushUtils.defaultServiceName.equals(deviceAppId)) {
            str = XorStringCodec._se_v1("");
            json.put(str.intern(), deviceAppId);
        }

        str = ServiceManager.getServiceStatus(PushGlobals.context);
        deviceAppId = XorStringCodec._se_v1("");
        json.put(deviceAppId.intern(), str);
        boolean enable = PushEnvironment.isNotificationAllowed(PushGlobals.context);
        str = XorStringCodec._se_v1("");
        // Notification permission is stored as the number 1 or 0 rather than as a boolean.
        json.put(str.intern(), enable ? 1 : 0);
        str = Codec.decode(PushGlobals.configData, "");
        deviceModel = XorStringCodec._se_v1("");
        // replaceAll treats the pattern from the codec as a regular expression and removes every
        // match from the decoded config data before it is stored.
        deviceAppId = str.replaceAll(deviceModel.intern(), "");
        str = XorStringCodec._se_v1("");
        json.put(str.intern(), deviceAppId);
        // reportJson becomes the outer object: two top-level entries, one of them the timestamp as
        // a string, followed by the device object nested as a value.
        JSONObject reportJson = new JSONObject();
        deviceAppId = XorStringCodec._se_v1("");
        str = XorStringCodec._se_v1("");
        reportJson.put(deviceAppId.intern(), str.intern());
        deviceAppId = String.valueOf(info.timestamp);
        str = XorStringCodec._se_v1("");
        reportJson.put(str.intern(), deviceAppId);
        reportJson.put("", json);
        JSONObject deltaJson = new JSONObject();
        // Both SwitchConfig values are converted to strings before storing, alongside the
        // reflected string from DeviceInfo. This object is nested as the last entry of the outer
        // object.
        deviceAppId = String.valueOf(SwitchConfig.secondary);
        str = XorStringCodec._se_v1("");
        deltaJson.put(str.intern(), deviceAppId);
        deviceAppId = String.valueOf(SwitchConfig.primary);
        str = XorStringCodec._se_v1("");
        deltaJson.put(str.intern(), deviceAppId);
        deltaJson.put(XorStringCodec._se_v1("").intern(), DeviceInfo.getReflectedString());
        deviceAppId = XorStringCodec._se_v1("");
        reportJson.put(deviceAppId.intern(), deltaJson);
        // json is reassigned to the outer object only so its text can be returned; the inner
        // device object stays reachable through it.
        json = reportJson;
        return json.toString();
    }
}
