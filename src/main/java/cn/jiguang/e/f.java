package cn.jiguang.e;

import android.content.Context;

import cn.jiguang.cache2.PrefsStore;

public class f {
    public static <T> T a(Context context, d<T> setting) {
        return PrefsStore.get(context, setting);
    }

    public static void a(Context context, d<?>[] settings) {
        PrefsStore.put(context, settings);
    }
}
