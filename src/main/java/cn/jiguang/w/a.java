package cn.jiguang.w;

import android.content.Context;

import cn.jiguang.appinfo2.AppInfo;

public class a {
    public static String a(Context context) {
        return AppInfo.getAppKey(context);
    }
}
