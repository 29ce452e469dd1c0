package com.igexin.push.core.report;

import android.content.pm.PackageInfo;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ThreadPool;
import com.igexin.log.core.PushLogger;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.protocol.DataPacket;
import com.igexin.schedule.ScheduledTask;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reports the packages installed on the device (at most once a day unless forced) and the device info. */
public final class AppListReporter {
    private static final AppListReporter instance = new AppListReporter();
    private long lastUpload;

    private AppListReporter() {
    }

    public static AppListReporter getInstance() {
        return instance;
    }

    public void scheduleUpload(boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastUpload < 86400000L) {
            return;
        }
        lastUpload = now;
        ThreadPool.getInstance().execute(new ScheduledTask() {
            @Override
            public final void execute() {
                try {
                    JSONArray apps = new JSONArray();
                    for (PackageInfo info : PushGlobals.appContext.getPackageManager().getInstalledPackages(0)) {
                        apps.put(info.packageName);
                    }
                    JSONObject json = new JSONObject();
                    json.put(XorStringCodec._se_v1("").intern(), String.valueOf(System.currentTimeMillis()));
                    json.put(XorStringCodec._se_v1("").intern(), apps);
                    DataPacket packet = new DataPacket();
                    packet.flags = 128;
                    packet.sequence = (int) System.currentTimeMillis();
                    packet.key = XorStringCodec._se_v1("").intern();
                    packet.payload = json.toString();
                    packet.label = PushGlobals.cidValue;
                    CoreContext.Holder.getInstance().connection.sendRequest(XorStringCodec._se_v1("").intern() + PushGlobals.cidValue, packet, false);
                } catch (Throwable e) {
                    PushLogger.logException(e);
                }
            }
        }, false, true);
    }

    /** The device report (the host API dispatcher's daily one). */
    public static void uploadDeviceInfo() {
        com.igexin.push.core.a.b_2.getInstance().reportDeviceInfo();
    }
}
