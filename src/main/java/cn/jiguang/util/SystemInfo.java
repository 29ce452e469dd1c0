package cn.jiguang.util;

import android.content.Context;
import android.os.Build;

// A short tag of the system: manufacturer and OS version, with the model when asked.
public class SystemInfo {
    public static String getSystemTag(Context context, boolean withModel) {
        String tag = Build.MANUFACTURER + "_" + Build.VERSION.SDK_INT;
        return withModel ? tag + "_" + Build.MODEL : tag;
    }
}
