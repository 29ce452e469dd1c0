/*
 * Base class for modules that the core dispatches to by name. Only dispatchMessage and
 * getSdkVersion must be implemented. Every other hook has a do-nothing default: null data, zero
 * flags and priorities, no supported commands, and checkAction allowing every command. The name
 * argument lets one subclass answer for several registered names.
 */
package cn.jiguang.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.nio.ByteBuffer;

// The contract of a module plugged into the core: it answers commands, packets, timeouts and events
// routed to it by name.
public abstract class JDispatchAction {
    /**
     * beforLogin and checkAction mirror JActionExtra's hooks, with the module name added as an
     * argument.
     */
    public Object beforLogin(Context context, String name, int type, String action) {
        return null;
    }

    public boolean checkAction(String name, int cmd) {
        return true;
    }

    public abstract void dispatchMessage(Context context, String name, int cmd, int ver, long rid, long requestId, ByteBuffer buffer);

    public void dispatchTimeOutMessage(Context context, String name, long rid, int cmd) {
    }

    public Object getDataByCmd(Context context, int cmd) {
        return null;
    }

    public short getRegFlag(String name) {
        return 0;
    }

    public short getRegPriority(String name) {
        return 0;
    }

    public short getLogPriority(String name) {
        return 0;
    }

    public short getLoginFlag(String name) {
        return 0;
    }

    public abstract String getSdkVersion(String name);

    public boolean isSupportedCMD(String name, int cmd) {
        return false;
    }

    public void onActionRun(Context context, String name, String action, Bundle bundle) {
    }

    public void onEvent(Context context, String name, int event, int netType, String status) {
    }

    // A life step of one of the host's activities (lifecycle.LifecycleTracker).
    public void onActivityLifeCallback(Activity activity, String lifecycle) {
    }

    public Bundle getPInfo(String name) {
        return null;
    }

    public short getUserCtrlProperty(String name) {
        return 0;
    }
}
