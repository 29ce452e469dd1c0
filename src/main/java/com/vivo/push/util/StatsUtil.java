/*
 * Sends stats events through the push client. report wraps a code and a string map in an
 * ExtrasCommand and passes it to the PushClientManager singleton. reportForMessage builds that map
 * from a message id and, when one is found, the app id.
 */
package com.vivo.push.util;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushClientManager;
import com.vivo.push.message.ExtrasCommand;

import java.util.HashMap;

/** Reports an event code with its fields to the push service. */
public final class StatsUtil {
    private StatsUtil() {
    }

    public static void report(long code, HashMap<String, String> hashMap) {
        ExtrasCommand extrasCommand = new ExtrasCommand(code);
        extrasCommand.setExtras(hashMap);
        PushClientManager.getInstance().sendCommand(extrasCommand);
    }

    public static void reportForMessage(Context context, long msgId, long code) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(XorStringCodec._se_v1("").intern(), String.valueOf(msgId));
        String appId = AppInfoUtil.getAppId(context, context.getPackageName());
        // A null or empty app id is left out, so the map then holds only the message id entry.
        if (!TextUtils.isEmpty(appId)) {
            hashMap.put(XorStringCodec._se_v1("").intern(), appId);
        }
        report(code, hashMap);
    }
}
