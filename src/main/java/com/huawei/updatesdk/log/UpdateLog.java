package com.huawei.updatesdk.log;

import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * 功能描述：这里主要是描述类是主用作: APk升级源码日志封装类
 */
public class UpdateLog {
    /**
     * 打印error 级别日志
     *
     * @param info 日志标签后缀
     * @param str  日志内容
     */
    public static void logError(String info, String str) {
        Log.e(XorStringCodec.xorTransform("").intern() + info, str);
    }

    /**
     * 打印info 级别日志
     *
     * @param info 日志标签后缀
     * @param str  日志内容
     */
    public static void logInfo(String info, String str) {
        Log.i(XorStringCodec.xorTransform("").intern() + info, str);

    }

    /**
     * 打印warn 级别日志
     *
     * @param info 日志标签后缀
     * @param str  日志内容
     */
    public static void logWarn(String info, String str) {
        Log.w(XorStringCodec.xorTransform("").intern() + info, str);
    }

    /**
     * 打印error 级别日志及异常
     *
     * @param info 日志标签后缀
     * @param str  日志内容
     * @param throwable 异常
     */
    public static void logError(String info, String str, Throwable throwable) {
        Log.e(XorStringCodec.xorTransform("").intern() + info, str, throwable);
    }

}
