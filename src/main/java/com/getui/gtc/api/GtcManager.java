package com.getui.gtc.api;

import android.content.Context;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.core.GtcManager2;
import com.getui.gtc.dim.Caller;
import com.getui.gtc.report.UploadTask;

/**
 * The public entry: {@link #init} sets the context up and starts the core ({@link GtcManager2}),
 * which serves the other calls.
 */
public final class GtcManager {
    private static final GtcManager instance = new GtcManager();

    private GtcManager() {
    }

    public static GtcManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        GtcProvider.setContext(context);
        core();
    }

    private static GtcManager2 core() {
        return GtcManager2.InstanceHolder.getInstance();
    }

    /** @return the client id known now; the callback gets it as well */
    public String fetchClientId(GtcIdCallback callback) {
        return core().fetchClientId(callback);
    }

    public void setMode(int mode) {
        core().setMode(mode);
    }

    public void loadSdk(SdkInfo info) {
        core().registerSdk(info);
    }

    /** Removes the config entries with these ids. */
    public void removeExt(String type, int[] ids) {
        core().removeEntries(ids);
    }

    /** Reports a change of the labels that a caller got from the phone maker's smart-fence service. */
    public void onHWSmartFenceLabelChanged(Context context, Caller caller, String appId, String labels) {
        GtcProvider.setContext(context);
        ScheduleQueue.getInstance().addSchedule(new UploadTask(caller, null, labels));
    }
}
