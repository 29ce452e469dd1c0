/*
 * A thin pass-through to PrefsStore, reading one StoredSetting or writing several at once.
 */
package cn.jiguang.e;

import android.content.Context;

import cn.jiguang.cache2.PrefsStore;

public class SettingStore {
    public static <T> T get(Context context, StoredSetting<T> setting) {
        return PrefsStore.get(context, setting);
    }

    public static void put(Context context, StoredSetting<?>[] settings) {
        PrefsStore.put(context, settings);
    }
}
