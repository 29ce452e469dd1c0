/*
 * Compares the stored identifier with the one reported now and stops the SDK when they differ. It
 * also holds one preference at a fixed value.
 */
package cn.jiguang.control2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.cache2.ValueStore;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.HashUtils;

public class DeviceIdHelper {
    public static boolean checkDeviceId(Context context) {
        String deviceID = ValueStore.read(context);
        String avatar = AnalyticsHelper.getDeviceInfo(context);
        Logger2.debug(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(avatar).append(XorStringCodec.xorTransform("").intern()).append(deviceID).toString());
        // Returns false only when all three hold: the stored value is non-blank, it is not the
        // sentinel string, and it matches the current value ignoring case. A blank or sentinel
        // stored value therefore counts as changed, and the current value is saved, logged and
        // followed by stopSdk.
        if (!HashUtils.isBlank(deviceID) && !XorStringCodec.xorTransform("").intern().equals(deviceID) && deviceID.equalsIgnoreCase(avatar)) {
            return false;
        }
        ValueStore.write(context, avatar);
        Logger2.fileDebug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        SessionController.stopSdk(context);
        return true;
    }

    public static void updateStoredId(Context context) {
        String stored = PrefsStore.get(context, Setting.stringOption24());
        if (!TextUtils.isEmpty(stored)) {
            stored.startsWith(XorStringCodec.xorTransform("").intern());
        }
        // Writes only when the stored value is missing or different, which avoids a redundant
        // write.
        if (TextUtils.isEmpty(stored) || !XorStringCodec.xorTransform("").intern().equals(stored)) {
            PrefsStore.put(context, Setting.stringOption24().setValue(XorStringCodec.xorTransform("").intern()));
        }
    }
}
