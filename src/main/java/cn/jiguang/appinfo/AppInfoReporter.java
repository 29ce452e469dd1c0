package cn.jiguang.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.task.Task;
import cn.jiguang.config2.ComponentInfo2;
import cn.jiguang.config3.EntryUpdater;
import cn.jiguang.config3.PeerUtils;
import cn.jiguang.config3.Scheduler;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.prefs.PrefCache;
import cn.jiguang.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppInfoReporter {

    public static void report(Context context, JSONObject payload) {
        String debugff = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            Logger2.debug(tag, payload == null ? XorStringCodec.xorTransform("").intern() : XorStringCodec.xorTransform("").intern());
            boolean enabled = (Boolean) WakeUpTask.getEnabledState(context);
            Logger2.debug(tag, debugff + enabled);
            if(enabled) {
                SessionController.postTask(new ReportRunnable(context, payload));
            }
        } catch (Throwable e) {
            Logger2.fileWarn(tag, new StringBuilder(XorStringCodec.xorTransform("").intern())
                    .append(e.getMessage())
                    .toString());
        }
    }

    private static void reportApps(Context context, JSONObject body) {
        String debugff = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        String err2 = XorStringCodec.xorTransform("").intern();
        String debug2 = XorStringCodec.xorTransform("").intern();
        String err3 = XorStringCodec.xorTransform("").intern();
        String err4 = XorStringCodec.xorTransform("").intern();
        String msg1 = XorStringCodec.xorTransform("").intern();
        try {
            PrefCache.saveTimestamp(context, XorStringCodec.xorTransform("").intern());
            String oldv = FileUtils.readPrivateText(debugff);
            Logger2.debug(tag, msg1 + oldv);
            List<ComponentInfo2> reports = null;
            if(body != null) {
                JSONObject inner;
                try {
                    inner = body.getJSONObject(XorStringCodec.xorTransform("").intern());
                } catch (Throwable e) {
                    Logger2.warn(tag, err4 + e.getMessage());
                    return;
                }
                int action = inner.optInt(XorStringCodec.xorTransform("").intern(), 1);
                String appId = inner.optString(XorStringCodec.xorTransform("").intern(), "");
                String msg = inner.optString(XorStringCodec.xorTransform("").intern(), "");
                int errCode = inner.optInt(XorStringCodec.xorTransform("").intern());
                if(TextUtils.isEmpty(msg) || TextUtils.isEmpty(appId)) {
                    Logger2.warn(tag, err3 + body);
                    return;
                }
                if(action == 1) {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo ai = null;
                    try {
                        ai = pm.getApplicationInfo(appId,
                                PackageManager.GET_META_DATA);
                    } catch (Throwable e) {
                        Logger2.fileWarn(tag, err2 + appId);
                    }
                    if (ai != null) {
                        reports = new ArrayList<>();
                        ComponentInfo2 info = new ComponentInfo2();
                        info.key = appId;
                        info.value = msg;
                        info.priority = ai.targetSdkVersion;
                        info.retryTimes = 1;
                        info.errorCode = errCode;
                        info.state = 4;
                        reports.add(info);
                    }
                }
                List<ComponentInfo2> tables = EntryUpdater.updateEntries(oldv, appId, msg, action);
                String state = PeerUtils.encodePeers(tables);
                Logger2.debug(tag, debug2 + state);
                FileUtils.writeToPrivate(debugff, state);
            } else {
                if (oldv == null || TextUtils.isEmpty(oldv)) {
                    Logger2.warn(tag, XorStringCodec.xorTransform("").intern());
                    return;
                }
                reports = PeerUtils.parsePeers(oldv);
                reports = PeerUtils.fillTargetSdk(context, reports);
            }
            if (reports != null) {
                Scheduler.getInstance().dispatchWithConfig(context, reports);
            }
        } catch (Throwable e) {
            Logger2.warn(tag, new StringBuilder(XorStringCodec.xorTransform("").intern())
                    .append(e.getMessage())
                    .toString());
        }
    }

    public static class ReportRunnable extends Task {
        private Context context;
        private JSONObject payload;
        ReportRunnable(Context context, JSONObject payload) {
            this.context = context;
            this.payload = payload;
            tag = XorStringCodec.xorTransform("").intern();
        }

        @Override
        public void run() {
            String errorTag = XorStringCodec.xorTransform("").intern();
            try {
                long lastRun = PrefCache.getLong2(context, XorStringCodec.xorTransform("").intern());
                long now = System.currentTimeMillis();
                // Without a payload, run at most once an hour
                if(payload == null && now - lastRun < 3600000L) {
                    Logger2.warn(errorTag, XorStringCodec.xorTransform("").intern());
                    return;
                }
                reportApps(context, payload);
            } catch (Throwable e) {
                Logger2.warn(errorTag, new StringBuilder(XorStringCodec.xorTransform("").intern())
                        .append(e.getMessage())
                        .toString());
            }
        }
    }

}
