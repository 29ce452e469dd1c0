/*
 * Routes the core's callbacks for the push part to the object returned by
 * JPushConstants.getPushAction(), which is looked up again on each call. A packet is wrapped in a
 * JPushResponse holding the command, rid, request id and buffer. A timeout becomes a Bundle with
 * the keys cmd and rid. Both go to handleAction under the dispatch name.
 */
package cn.jiguang.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.nio.ByteBuffer;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.local.JPushResponse;

// The push part's dispatch action in the core: packets, timeouts, actions, data requests and the host's
// activity life steps addressed to it are handed to the push part's command router.
public class PushAction extends JDispatchAction {
    @Override
    public Object beforLogin(Context context, String name, int type, String action) {
        return JPushConstants.getPushAction().beforLogin(context, name, type, action);
    }

    @Override
    public void dispatchMessage(Context context, String name, int cmd, int ver, long rid, long requestId, ByteBuffer buffer) {
        // The ver argument is not carried in the JPushResponse.
        JPushConstants.getPushAction().handleAction(context, name, new JPushResponse(cmd, rid, requestId, buffer));
    }

    @Override
    public void dispatchTimeOutMessage(Context context, String name, long rid, int cmd) {
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", cmd);
        bundle.putLong("rid", rid);
        // The handler tells a timeout from a packet by the argument type: a Bundle here, a
        // JPushResponse above.
        JPushConstants.getPushAction().handleAction(context, name, bundle);
    }

    @Override
    public void onActionRun(Context context, String name, String action, Bundle bundle) {
        // Passes the action string as handleAction's name argument, not the dispatch name.
        JPushConstants.getPushAction().handleAction(context, action, bundle);
    }

    @Override
    public void onActivityLifeCallback(Activity activity, String lifecycle) {
        JPushConstants.getPushAction().onActivityLifeCallback(activity, lifecycle);
    }

    @Override
    public Object getDataByCmd(Context context, int cmd) {
        return JPushConstants.getPushAction().getDataByCmd(context, cmd);
    }

    @Override
    public String getSdkVersion(String name) {
        // Returns the core's integer SDK version as a decimal string, whatever name is given.
        return String.valueOf(JConstants.SDK_VERSION_INT);
    }
}
