package cn.jiguang.a;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.internal.JConstants;
import cn.jiguang.pushcore.PushServiceManager;

// Hands an action with its bundle to the core service.
public class ActionSender {
    // The core's version, as text and as a number, handed on at the numbered bridge's start (g.b).
    public static String sdkVersionText = String.valueOf(JConstants.SDK_VERSION_INT);
    public static int sdkVersion = JConstants.SDK_VERSION_INT;

    public static void send(Context context, String action, Bundle bundle) {
        PushServiceManager.dispatchAction(context, action, bundle);
    }
}
