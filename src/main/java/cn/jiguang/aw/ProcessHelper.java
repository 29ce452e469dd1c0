package cn.jiguang.aw;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.util.AppUtils;

// Process helpers: the process name, whether this is the main process, and handing a JSON text to the
// core in the main process.
public class ProcessHelper {
    public static String processName(Context context) {
        return AppUtils.getProcessName(context);
    }

    public static boolean isMainProcess(Context context) {
        return AppUtils.isMainProcess(context);
    }

    public static void sendJson(Context context, String action, String json) {
        Bundle bundle = new Bundle();
        bundle.putString(XorStringCodec._se_v1("").intern(), json);
        PushServiceManager.dispatchAction(context, action, bundle);
    }
}
