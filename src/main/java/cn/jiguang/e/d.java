package cn.jiguang.e;

import cn.jiguang.cache2.Setting;

// A setting (key, group, default) whose value a(T) sets before it is stored through f.
public class d<T> extends Setting<T> {
    public d(String key, String group, T value) {
        super(key, group, value);
    }

    public d<T> a(T value) {
        setValue(value);
        return this;
    }
}
