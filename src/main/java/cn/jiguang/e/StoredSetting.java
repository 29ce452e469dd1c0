package cn.jiguang.e;

import cn.jiguang.cache2.Setting;

// A setting (key, group, default) whose value withValue(T) sets before it is stored through SettingStore.
public class StoredSetting<T> extends Setting<T> {
    public StoredSetting(String key, String group, T value) {
        super(key, group, value);
    }

    public StoredSetting<T> withValue(T value) {
        setValue(value);
        return this;
    }
}
