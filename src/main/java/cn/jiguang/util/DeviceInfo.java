/*
 * Gathers app and device identifiers from AppUtils and ServiceInfo2 into one flat JSONObject of
 * nine entries. A null context or any exception while building logs a warning and returns null, so
 * callers must handle null. The package identifier and process name get a placeholder when empty;
 * the other seven values are put as AppUtils returns them.
 */
package cn.jiguang.util;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Substituted when the package identifier or process name is empty, so those two keys are
     * always written.
     */
    private static String placeholderA = "";
    private static String placeholderB = "";

    /**
     * 构建设备信息 JSON 对象。
     */
    public static JSONObject buildDeviceInfo(Context ctx) {
        if (ctx == null) {
            Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return null;
        }

        try {
            JSONObject obj = new JSONObject();

            String pkgId = AppUtils.getInstance().getMainIdentifier(ctx);
            String procName = cn.jiguang.action.ServiceInfo2.getAppName();
            obj.put(XorStringCodec.xorTransform("").intern(), TextUtils.isEmpty(pkgId) ? placeholderA : pkgId);
            obj.put(XorStringCodec.xorTransform("").intern(), TextUtils.isEmpty(procName) ? placeholderB : procName);
            // org.json drops a key whose value is null, so an identifier AppUtils returns as null
            // is absent from the object.
            obj.put(XorStringCodec.xorTransform("").intern(), AppUtils.getInstance().getBuildIdentifier(ctx));
            obj.put(XorStringCodec.xorTransform("").intern(), AppUtils.getInstance().getOsIdentifier(ctx));
            obj.put(XorStringCodec.xorTransform("").intern(), AppUtils.getInstance().getCarrierIdentifier(ctx));
            obj.put(XorStringCodec.xorTransform("").intern(), AppUtils.getInstance().getRegionIdentifier(ctx));
            obj.put(XorStringCodec.xorTransform("").intern(), AppUtils.getInstance().getNetworkIdentifier(ctx));
            obj.put(XorStringCodec.xorTransform("").intern(), AppUtils.getInstance().getSerialIdentifier(ctx));
            obj.put(XorStringCodec.xorTransform("").intern(), AppUtils.getInstance().getChannelIdentifier(ctx));

            return obj;
        } catch (JSONException jsonEx) {
            // A JSONException is logged with its own message prefix; both catch paths end at the
            // null return.
            Logger2.warn(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern() + jsonEx.getMessage());
        } catch (Throwable err) {
            Logger2.warn(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern() + err.getMessage());
        }

        return null;
    }
}
