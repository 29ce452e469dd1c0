/*
 * Runs a NetworkProbe on each run, and queues probe results for upload as type:code|message|value
 * text; for example, type 2 with (200, ok, x) gives 2:200|ok|x.
 */
package com.getui.gtc.report;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.http.NetworkProbe;
import com.getui.gtc.http.ProbeResult;

/** Runs the network probe, and reports its results as events. */
public final class NetworkCheckTask implements ReportTask {

    @Override
    public void run() {
        new NetworkProbe(GtcProvider.context()).fetchViaNetwork(null);
    }

    public static void sendReport(int type, ProbeResult result) {
        ScheduleQueue.getInstance().addSchedule(new UploadTask(null, null, type + ":" + result));
    }
}
