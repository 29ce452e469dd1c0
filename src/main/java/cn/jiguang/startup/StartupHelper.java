package cn.jiguang.startup;

import android.content.Context;

import cn.jiguang.appinfo2.extra.ExtraInfo;
import cn.jiguang.module.ModuleLoader;
import cn.jiguang.stats2.AnalyticsHelper;

// Steps of the first start of the core: page tracking hooked, then the host's modules loaded.
public class StartupHelper {
    public static void prepare(Context context) {
        AnalyticsHelper.init(context);
    }

    public static void load(Context context) {
        ModuleLoader.getInstance().load(context, 0, "", ExtraInfo.get());
    }
}
