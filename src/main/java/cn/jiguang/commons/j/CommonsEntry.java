package cn.jiguang.commons.j;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.commons.config.TimerController;
import cn.jiguang.commons.config.ValueStore;
import cn.jiguang.internal.JConstants;

// This part's numbered entry, called by the core's bridge (cn.jiguang.g.b).
public class CommonsEntry {
    private static volatile CoreListener listener;

    public static void setListener(CoreListener l) {
        listener = l;
    }

    // The core's listener, or null before the core registered one.
    public static CoreListener getListener() {
        return listener;
    }

    // Numbers the tree gives no handler for answer null; the bridge then keeps its defaults.
    public static Object call(Context context, int actionId, String tag, Bundle bundle, Object... param) {
        switch (actionId) {
            case 10: // the core's start: keep its context and start this part's timer
                JConstants.getAppContext(context);
                TimerController.getInstance().start();
                return null;
            case 14: // a value by its code (ActionCodes), with the refresh flag
                if (param != null && param.length > 0 && param[0] instanceof Integer) {
                    boolean refresh = param.length > 1 && Boolean.TRUE.equals(param[1]);
                    return ValueStore.getInstance().getObject((Integer) param[0], refresh);
                }
                return null;
            default:
                return null;
        }
    }
}
