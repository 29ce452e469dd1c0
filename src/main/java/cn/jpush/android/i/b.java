/*
 * Level-named wrappers pass a fixed decoded tag to the writer in a and shift their own arguments,
 * so the caller's tag becomes the message and the caller's message becomes the extra text. The
 * compact variants set forceCompact, which lets only the error-level one print.
 */
package cn.jpush.android.i;

import apkmanager.stringen.v1.XorStringCodec;

public final class b {
    public static void dCompact(String tag, String message) {
        a.a(XorStringCodec._se_v1("").intern(), tag, true, 3, message);
    }

    public static void d(String tag, String message) {
        a.a(XorStringCodec._se_v1("").intern(), tag, false, 3, message);
    }

    public static void iCompact(String tag, String message) {
        a.a(XorStringCodec._se_v1("").intern(), tag, true, 4, message);
    }

    public static void wCompact(String tag, String message) {
        a.a(XorStringCodec._se_v1("").intern(), tag, true, 5, message);
    }

    public static void w(String tag, String message) {
        a.a(XorStringCodec._se_v1("").intern(), tag, false, 5, message);
    }

    public static void eCompact(String tag, String message) {
        a.a(XorStringCodec._se_v1("").intern(), tag, true, 6, message);
    }

    public static void e(String tag, String message) {
        a.a(XorStringCodec._se_v1("").intern(), tag, false, 6, message);
    }
}
