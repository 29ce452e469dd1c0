/*
 * Forwards each core callback by module name. Each call looks the name up in ActionRegistry,
 * delegates to the JAction or JActionExtra found, and falls back to a fixed default when none is
 * registered. The lookup runs on every call, so a module registered later is reached from then on.
 */
package cn.jiguang.dispatch;

import android.content.Context;
import android.os.Bundle;

import java.nio.ByteBuffer;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JActionExtra;
import cn.jiguang.api.JDispatchAction;

// The dispatch action registered for every ActionRegistry name: hands the core's calls on to the
// JAction (and JActionExtra) registered under that name.
public class ActionDispatcher extends JDispatchAction {
    private static JAction action(String name) {
        return ActionRegistry.getInstance().getAction(name);
    }

    private static JActionExtra extra(String name) {
        return ActionRegistry.getInstance().getActionExtra(name);
    }

    @Override
    public Object beforLogin(Context context, String name, int type, String act) {
        JActionExtra e = extra(name);
        // With no extra registered, the before-login result is null.
        return e == null ? null : e.beforLogin(context, type, act);
    }

    @Override
    public boolean checkAction(String name, int cmd) {
        JActionExtra e = extra(name);
        // With no extra registered, every command passes the check.
        return e == null || e.checkAction(cmd);
    }

    @Override
    public void dispatchMessage(Context context, String name, int cmd, int ver, long rid, long requestId, ByteBuffer buffer) {
        JAction a = action(name);
        // requestId is not passed on, and the module receives the arguments as rid, cmd, ver.
        if (a != null) a.dispatchMessage(context, rid, cmd, ver, buffer);
    }

    @Override
    public void dispatchTimeOutMessage(Context context, String name, long rid, int cmd) {
        JAction a = action(name);
        if (a != null) a.dispatchTimeOutMessage(context, rid, cmd);
    }

    @Override
    public String getSdkVersion(String name) {
        JAction a = action(name);
        // An unregistered name reports an empty version string rather than null.
        return a == null ? "" : a.getSdkVersion();
    }

    @Override
    public boolean isSupportedCMD(String name, int cmd) {
        JAction a = action(name);
        // Unlike checkAction, a missing module here means the command is unsupported.
        return a != null && a.isSupportedCMD(cmd);
    }

    @Override
    public void onActionRun(Context context, String name, String act, Bundle bundle) {
        JAction a = action(name);
        if (a != null) a.onActionRun(context, act, bundle);
    }

    @Override
    public void onEvent(Context context, String name, int event, int netType, String status) {
        JAction a = action(name);
        if (a != null) a.onEvent(context, event, netType, status);
    }
}
