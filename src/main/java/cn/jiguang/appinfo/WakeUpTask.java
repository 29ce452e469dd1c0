package cn.jiguang.appinfo;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.config3.WakeManager;
import cn.jiguang.task.TaskExecutor;

// The wake-up report: whether it is on, running it (WakeManager records and reports how the app
// was woken) and running it again later.
public class WakeUpTask {
    private static final long DELAY_MS = 10000L;

    public static Object getEnabledState(Context context) {
        return PrefsStore.get(context, Setting.wakeEnabled());
    }

    public static Object runWakeUpTask(Context context, Object payload) {
        if (!(Boolean) getEnabledState(context)) {
            return Boolean.FALSE;
        }
        Bundle bundle = new Bundle();
        bundle.putString("payload", payload == null ? "" : payload.toString());
        WakeManager.handleWake(context, bundle, 1);
        return Boolean.TRUE;
    }

    public static void scheduleWakeUp(final Context context) {
        TaskExecutor.executeDelayed("", new Runnable() {
            @Override
            public void run() {
                runWakeUpTask(context, "");
            }
        }, DELAY_MS);
    }
}
