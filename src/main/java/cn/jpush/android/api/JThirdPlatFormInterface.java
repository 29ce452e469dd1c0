package cn.jpush.android.api;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.receiver.ActionUtil;

// A phone maker's push channel as this part drives it; each channel's plugin class extends it.
public abstract class JThirdPlatFormInterface {
    private static final String SDK_TYPE = "";

    public abstract void init(Context context);

    public abstract boolean isSupport(Context context);

    public abstract void register(Context context, Bundle bundle);

    public abstract byte getRomType(Context context);

    public abstract String getToken(Context context);

    public void resumePush(Context context) {
    }

    public void stopPush(Context context) {
    }

    public void clearNotification(Context context, int id) {
    }

    public void clearAllNotification(Context context) {
    }

    // Hands a channel's event (token, click, state) to this part's service side.
    public static void doAction(Context context, String action, Bundle bundle) {
        JCoreHelper.runActionWithService(context, SDK_TYPE, action, bundle);
    }

    // An uncaught error of a channel thread, reported to the core (event 93, as SafeRunnable does).
    public static void onEvent(Thread thread, Throwable throwable) {
        JCoreManager.onEvent(null, SDK_TYPE, 93, null, null, thread, throwable);
    }

    public static String toHash(String text) {
        return ActionUtil.digestString(text);
    }
}
