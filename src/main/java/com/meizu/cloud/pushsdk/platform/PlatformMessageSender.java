package com.meizu.cloud.pushsdk.platform;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;

// Hands a platform reply to the app it is for, the way the push service does: a broadcast to its package.
public class PlatformMessageSender {

    public static void sendSubAliasStatus(Context context, String packageName, SubAliasStatus status) {
        Intent intent = new Intent(XorStringCodec._se_v1("").intern());
        intent.setPackage(packageName);
        intent.putExtra(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        intent.putExtra(XorStringCodec._se_v1("").intern(), status);
        context.sendBroadcast(intent);
    }
}
