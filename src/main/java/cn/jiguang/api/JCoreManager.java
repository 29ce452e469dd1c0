package cn.jiguang.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jiguang.cache3.ReportManager;
import cn.jiguang.control2.ActionCenter;
import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.internal.JConstants;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.report.ReportCache;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.PackageInfoCache;

// Public entry of the core: init, numbered events and process-wide state.
public class JCoreManager {
    private static long startId;

    public static void init(Context context) {
        JConstants.getAppContext(context);
        getStartId(context);
        PushServiceManager.init(context);
    }

    // Registers a module's dispatch action (class name) under its name.
    public static void addDispatchAction(String name, String className) {
        ActionCenter.getInstance().registerAction(name, className);
    }

    // Routes a numbered event into the core; returns what the core hands back. Each event is offered to
    // the report cache first. Numbers the core does not handle itself are asked of the module named by
    // sdkType (its getDataByCmd).
    public static Object onEvent(Context context, String sdkType, int cmd, String action, Bundle bundle, Object... args) {
        Context ctx = context != null ? JConstants.getAppContext(context) : JConstants.getAppContext();
        try {
            ReportCache.getInstance().report(ctx, sdkType, cmd, action, bundle, args);
            switch (cmd) {
                case 14: // report a JSON object or each object of a JSON array
                    if (ctx != null && args != null && args.length > 0) {
                        if (args[0] instanceof JSONObject) {
                            ReportManager.reportJson(ctx, (JSONObject) args[0], null);
                        } else if (args[0] instanceof JSONArray) {
                            JSONArray array = (JSONArray) args[0];
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                if (item != null) ReportManager.reportJson(ctx, item, null);
                            }
                        }
                    }
                    return null;
                case 15: // report a JSON object, calling back with the result
                    if (ctx != null && args != null && args.length > 1 && args[0] instanceof JSONObject) {
                        ReportManager.reportJson(ctx, (JSONObject) args[0],
                                args[1] instanceof ReportCallBack ? (ReportCallBack) args[1] : null);
                    }
                    return null;
                case 18: // a log line of another part: level, upload flag, message, throwable
                    if (args != null && args.length > 2) {
                        int level = args[0] instanceof Integer ? (Integer) args[0] : 3;
                        String msg = String.valueOf(args[2]);
                        if (level >= 6) Logger2.error(action, msg);
                        else if (level == 5) Logger2.warn(action, msg);
                        else if (level == 4) Logger2.info(action, msg);
                        else Logger2.debug(action, msg);
                    }
                    return null;
                case 20: // the registered user id
                    return ctx == null ? 0L : AnalyticsHelper.getDeviceLongValue(ctx);
                case 26: // a report body with the base info added
                    if (args != null && args.length > 1 && args[0] instanceof JSONObject) {
                        return AnalyticsHelper.appendBaseInfo(ctx, (JSONObject) args[0], String.valueOf(args[1]));
                    }
                    return null;
                case 80: // network changed
                    if (ctx != null && bundle != null) {
                        ConnectionController.getInstance().init(ctx);
                        ConnectionController.getInstance().onNetworkChange(bundle);
                    }
                    return null;
                case 93: // an uncaught error of another part's thread
                    if (args != null && args.length > 1 && args[1] instanceof Throwable) {
                        Logger2.error(String.valueOf(args[0]), String.valueOf(args[1]), (Throwable) args[1]);
                    }
                    return null;
                case 98: // package info: name, flags
                    if (ctx != null && args != null && args.length > 0 && args[0] instanceof String) {
                        int flags = args.length > 1 && args[1] instanceof Integer ? (Integer) args[1] : 0;
                        return PackageInfoCache.getPackageInfo(ctx, (String) args[0], flags);
                    }
                    return null;
                default:
                    if (sdkType != null && ActionCenter.getInstance().hasAction(sdkType)) {
                        return ActionCenter.getInstance().fetchData(ctx, sdkType, cmd);
                    }
                    if (ctx != null && action != null) {
                        PushServiceManager.dispatchAction(ctx, action, bundle);
                    }
                    return null;
            }
        } catch (Throwable e) {
            Logger2.warn(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern(), cmd + " " + e);
            return null;
        }
    }

    public static Context getAppContext(Context context) {
        return JConstants.getAppContext(context);
    }

    public static boolean isTestEnv() {
        return JConstants.isTestEnv();
    }

    public static boolean getDebugMode() {
        return JConstants.DEBUG_MODE;
    }

    // The elapsed-realtime mark of this process's start, taken on first call.
    public static synchronized long getStartId(Context context) {
        if (startId == 0) {
            startId = SystemClock.elapsedRealtime();
        }
        return startId;
    }
}
