package cn.jiguang.config3;

import android.content.Context;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;

// The wake-report switch as WakeManager reads it (the same setting WakeUpTask reads).
public class WakeConfig {
    public final boolean wakeReportEnabled;

    private WakeConfig(boolean enabled) {
        this.wakeReportEnabled = enabled;
    }

    public static WakeConfig getInstance(Context context) {
        return new WakeConfig(context != null && PrefsStore.get(context, Setting.wakeEnabled()));
    }
}
