package cn.jiguang.control;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache.TrafficManager;
import cn.jiguang.filter.ActionFilter;
import cn.jiguang.control2.ActionCenter;
import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control2.DeviceIdHelper;
import cn.jiguang.control2.HeartbeatScheduler;
import cn.jiguang.control3.Logger2;
import cn.jiguang.internal.JConstants;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.report3.ReportTask;
import cn.jiguang.util.AppContext;

public class SdkManager {

    private static boolean initialized = false;

    private static void initOnce() {
        if (!initialized) {
            initialized = true;
            String msg = XorStringCodec.xorTransform("").intern() + PushServiceManager.currentProcess
                    + XorStringCodec.xorTransform("").intern() + JConstants.SDK_VERSION_INT;
            Logger2.debug(XorStringCodec.xorTransform("").intern(), msg);
            DeviceIdHelper.checkDeviceId(AppContext.get());
        }
    }

    public static void init(Context context) {
        String msg1 = XorStringCodec.xorTransform("").intern();
        String errMsg = XorStringCodec.xorTransform("").intern();
        synchronized (SdkManager.class) {
            try {
                int nameType = ReportTask.getSdkNameFlag();
                int componentPolicy = ReportTask.getPushCoreState();
                Logger2.debug(XorStringCodec.xorTransform("").intern(), msg1 + nameType + XorStringCodec.xorTransform("").intern() + componentPolicy);
                ActionFilter.shouldReport(context, XorStringCodec.xorTransform("").intern(), nameType, componentPolicy, PushServiceManager.sdkCode);
                DeviceIdHelper.updateStoredId(AppContext.get());
            } catch (Throwable th) {
                Logger2.fileWarn(XorStringCodec.xorTransform("").intern(), errMsg + th.getMessage());
            }
        }
    }

    public static void handleAction(Context context, String action, Bundle args) {
        initOnce();
        if (TextUtils.isEmpty(action)) {
            Logger2.fileWarn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return;
        }
        boolean initialized = JConstants.isCallInit.get();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern() + initialized);
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern() + action);
        String payload = args != null ? args.getString(XorStringCodec.xorTransform("").intern()) : "";
        String errMsg = XorStringCodec.xorTransform("").intern();
        if (action.equals(XorStringCodec.xorTransform("").intern())) {
            try {
                SessionController.reportObject(context, args != null ? args.getString(XorStringCodec.xorTransform("").intern()) : null);
            } catch (Throwable e) {
                Logger2.warn(tag, errMsg + e.getMessage());
            }
        } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
            try {
                String data = args != null ? args.getString(XorStringCodec.xorTransform("").intern()) : null;
                TrafficManager.getInstance().mergeRecord(data);
            } catch (Throwable e2) {
                Logger2.warn(tag, errMsg + e2.getMessage());
            }
        } else if (action.startsWith(XorStringCodec.xorTransform("").intern())) {
            if (!initialized) {
                return;
            }
            ConnectionController.getInstance().dispatch(context, action, args);
            return;
        } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
            if (!initialized) {
                return;
            }
            HeartbeatScheduler.getInstance().refresh(context, true);
            return;
        } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
            ActionCenter.getInstance().dispatchAction(context, payload, args);
        } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
            SessionController.processBundle(context, args);
        } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
            SessionController.applyConfig(context, args);
        } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
            ActionFilter.processActionBundle(context, args);
        }
    }
}
