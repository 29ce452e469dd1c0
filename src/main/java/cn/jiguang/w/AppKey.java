/*
 * Forwards to AppInfo.getAppKey for the given context.
 */
package cn.jiguang.w;

import android.content.Context;

import cn.jiguang.appinfo2.AppInfo;

public class AppKey {
    public static String get(Context context) {
        return AppInfo.getAppKey(context);
    }
}
