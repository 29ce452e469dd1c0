/*
 * Maps an integer event code to a JCoreManager call and reports the outcome as a Bundle. Codes
 * 4096 and 4098 return an empty Bundle. Code 36864, any other code and any throwable return null,
 * and a throwable is logged with Logger2.error.
 */
package cn.jiguang.dispatch;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;

public class EventHandler {
    public static Bundle handleEvent(Context context, int event, Bundle data) {
        try {
            Bundle result = new Bundle();

            switch (event) {
                case 4096:
                    // Code 4096 forwards one value from data as a string with event 9, and does so
                    // only when both data and that value are non-null.
                    if (data != null) {
                        Object installerStatus = data.get(XorStringCodec._se_v1("").intern());
                        if (installerStatus != null) {
                            JCoreManager.onEvent(context, null, 9, installerStatus.toString(),
                                    null);
                        }
                    }
                    break;
                case 4098:
                    JCoreManager.init(context);
                    break;
                case 36864:
                    JCoreManager.onEvent(context, null, 52, null, data);
                    return null;
                default:
                    return null;
            }
            return result;
        } catch (Throwable e) {
            Logger2.error(XorStringCodec._se_v1("").intern(),
                    new StringBuilder(XorStringCodec._se_v1("").intern()).append(e).toString());
        }
        return null;
    }
}
