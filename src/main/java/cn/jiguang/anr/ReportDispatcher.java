package cn.jiguang.anr;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.cache3.ReportManager;

// Sends captured ANRs (as ErrorReportBuilder builds them) as reports once started (RemoteConfig starts it when capture is on); those
// submitted before the start wait, at most MAX_PENDING of them.
public class ReportDispatcher {
    private static final int MAX_PENDING = 10;
    private static final ReportDispatcher instance = new ReportDispatcher();
    private final List<ReportTask> pending = new ArrayList<>();
    private Context context;

    public static ReportDispatcher getInstance() {
        return instance;
    }

    public void start(Context context) {
        List<ReportTask> toSend;
        synchronized (this) {
            this.context = context.getApplicationContext();
            toSend = new ArrayList<>(pending);
            pending.clear();
        }
        for (ReportTask t : toSend) send(t);
    }

    // The startup is over; once started, reports keep going out as they come (start sent the pending ones).
    public void finish() {
    }

    public void submit(ReportTask task) {
        synchronized (this) {
            if (context == null) {
                if (pending.size() < MAX_PENDING) pending.add(task);
                return;
            }
        }
        send(task);
    }

    private void send(ReportTask task) {
        Context c;
        synchronized (this) {
            c = context;
        }
        if (c == null) return;
        try {
            JSONObject json = ErrorReportBuilder.buildErrorJson(c, task);
            if (json != null) {
                ReportManager.reportJson(c, json, null);
            }
        } catch (Throwable ignored) {
        }
    }
}
