/*
 * Each method builds a fresh Setting from two strings made by XorStringCodec with default 0, sets
 * the given value on it and hands it to PrefsStore.put. The three methods take the same shape, and
 * none of them reads a value back.
 */
package cn.jiguang.w;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;

// Keeps the three limits of the probe server's answer (ac/ProbeTask) for the next start.
public class j {
    public static void a(Context context, int value) {
        PrefsStore.put(context, new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0).setValue(value));
    }

    public static void b(Context context, int value) {
        PrefsStore.put(context, new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0).setValue(value));
    }

    public static void c(Context context, int value) {
        PrefsStore.put(context, new Setting<>(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 0).setValue(value));
    }
}
