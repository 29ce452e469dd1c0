package cn.jpush.android.i;

import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

public final class SdkLog {
    public static void dCompact(String tag, String message) {
        LogPrinter.print(XorStringCodec._se_v1("").intern(), tag, true, Log.DEBUG, message);
    }

    public static void d(String tag, String message) {
        LogPrinter.print(XorStringCodec._se_v1("").intern(), tag, false, Log.DEBUG, message);
    }

    public static void iCompact(String tag, String message) {
        LogPrinter.print(XorStringCodec._se_v1("").intern(), tag, true, Log.INFO, message);
    }

    public static void wCompact(String tag, String message) {
        LogPrinter.print(XorStringCodec._se_v1("").intern(), tag, true, Log.WARN, message);
    }

    public static void w(String tag, String message) {
        LogPrinter.print(XorStringCodec._se_v1("").intern(), tag, false, Log.WARN, message);
    }

    public static void eCompact(String tag, String message) {
        LogPrinter.print(XorStringCodec._se_v1("").intern(), tag, true, Log.ERROR, message);
    }

    public static void e(String tag, String message) {
        LogPrinter.print(XorStringCodec._se_v1("").intern(), tag, false, Log.ERROR, message);
    }
}
