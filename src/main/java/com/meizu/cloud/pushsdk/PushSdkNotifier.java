package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

// Tells the app's own components that a request was handed to the push service.
public class PushSdkNotifier {

    public static void notifyComplete(Context context) {
        Intent intent = new Intent(XorStringCodec._se_v1("").intern());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
