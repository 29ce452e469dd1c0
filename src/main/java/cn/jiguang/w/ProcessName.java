package cn.jiguang.w;

import android.content.Context;

import cn.jiguang.util.AppUtils;

public class ProcessName {
    // The process this runs in: settings named with it are kept per process.
    public static String get(Context context) {
        return AppUtils.getProcessName(context);
    }
}
