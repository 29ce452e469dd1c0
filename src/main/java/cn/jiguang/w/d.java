package cn.jiguang.w;

import android.content.Context;

import cn.jiguang.util.AppUtils;

public class d {
    // The process this runs in: settings named with it are kept per process.
    public static String b(Context context) {
        return AppUtils.getProcessName(context);
    }
}
