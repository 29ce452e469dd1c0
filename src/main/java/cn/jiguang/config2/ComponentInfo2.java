/*
 * Mutable holder for one component entry: a key and value with priority, status numbers, display
 * text and two Android Intents. Equality looks only at the key, and toString prints every field,
 * each after its own label.
 */
package cn.jiguang.config2;

import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * 组件信息，以 key 判断相等
 */
public class ComponentInfo2 {

    public String key;
    public String value;

    /**
     * Both errorCode and state start at 0; the no-argument constructor leaves every other field
     * null, 0 or false.
     */
    public int errorCode = 0;

    public int state = 0;

    public int priority;

    public String tag;

    public Intent launchIntent;

    public Intent serviceIntent;

    public String label;
    public String url;

    public int retryTimes;

    public String hint;

    public ComponentInfo2() {}

    /**
     * Sets only key, value and priority; tag, label, url, hint and both intents stay null.
     */
    public ComponentInfo2(String key, String value, int priority) {
        this.key = key;
        this.value = value;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Because of the getClass comparison, an instance of a subclass never equals a plain
        // ComponentInfo2, even with the same key.
        if (obj == null || getClass() != obj.getClass()) return false;
        ComponentInfo2 o = (ComponentInfo2) obj;
        // Two entries with null keys are equal, and two with the same key are equal whatever their
        // value, priority or state.
        return key != null ? key.equals(o.key) : o.key == null;
    }

    @Override
    public String toString() {
        // Each label comes from XorStringCodec.xorTransform and is interned; null fields are
        // appended as the text "null", and the result ends with '}'.
        return new StringBuilder()
                .append(XorStringCodec.xorTransform("").intern()).append(key)
                .append(XorStringCodec.xorTransform("").intern()).append(value)
                .append(XorStringCodec.xorTransform("").intern()).append(priority)
                .append(XorStringCodec.xorTransform("").intern()).append(tag)
                .append(XorStringCodec.xorTransform("").intern()).append(launchIntent)
                .append(XorStringCodec.xorTransform("").intern()).append(serviceIntent)
                .append(XorStringCodec.xorTransform("").intern()).append(state)
                .append(XorStringCodec.xorTransform("").intern()).append(label)
                .append(XorStringCodec.xorTransform("").intern()).append(url).append(XorStringCodec.xorTransform("").intern()).append(retryTimes)
                .append(XorStringCodec.xorTransform("").intern()).append(errorCode)
                .append(XorStringCodec.xorTransform("").intern()).append(hint)
                .append('}')
                .toString();
    }
}
