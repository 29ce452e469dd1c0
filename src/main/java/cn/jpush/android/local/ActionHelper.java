package cn.jpush.android.local;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.plugin.PluginLoader;

// Hands single actions of this part to the core's service side.
public class ActionHelper {
    private static final ActionHelper INSTANCE = new ActionHelper();
    private static final String SDK_TYPE = "";
    static final String ACTION_PUSH_STATUS = "push_status";
    static final String KEY_STATUS = "status";
    static final String KEY_ACTION = "action";

    public static ActionHelper getInstance() {
        return INSTANCE;
    }

    // Asks the server side to set (or with action 1 to check) the push on/off state; the answer comes back as a response.
    public void setPushStatusWithCallBack(Context context, int status, int action) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATUS, status);
        bundle.putInt(KEY_ACTION, action);
        JCoreHelper.runActionWithService(context, SDK_TYPE, ACTION_PUSH_STATUS, bundle);
    }

    private PluginLoader pluginLoader;

    // A class of the active plugin (a channel shipped apart from the app), or null.
    public Class getClassInPlugin(String className) {
        if (pluginLoader == null) {
            pluginLoader = PluginLoader.loadActivePlugin(JPushConstants.mApplicationContext);
        }
        return pluginLoader == null ? null : pluginLoader.loadClass(className);
    }

    public void doSingleAction(Context context, String action, Bundle bundle) {
        JCoreHelper.runActionWithService(context, SDK_TYPE, action, bundle == null ? new Bundle() : bundle);
    }
}
