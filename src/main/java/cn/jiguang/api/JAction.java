package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

import java.nio.ByteBuffer;

// A module action registered by name (dispatch/ActionRegistry); dispatch/ActionDispatcher hands it
// what the core routes to that name.
public abstract class JAction {
    public abstract void dispatchMessage(Context context, long rid, int cmd, Object head, ByteBuffer body);

    public void dispatchTimeOutMessage(Context context, long rid, int cmd) {
    }

    public boolean isSupportedCMD(int cmd) {
        return false;
    }

    public void onActionRun(Context context, String action, Bundle bundle) {
    }

    public void onEvent(Context context, int event, int netType, String status) {
    }

    public abstract String getSdkVersion();
}
