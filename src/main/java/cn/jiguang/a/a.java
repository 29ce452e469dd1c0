package cn.jiguang.a;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.pushcore.PushServiceManager;

// Hands an action with its bundle to the core service.
public class a {
    public static void a(Context context, String action, Bundle bundle) {
        PushServiceManager.dispatchAction(context, action, bundle);
    }
}
