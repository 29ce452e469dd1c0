/*
 * A Serializable value that the constructor fills in one call. The fields stay public, so they can
 * still be changed afterwards.
 */
package cn.jpush.android.api;

import java.io.Serializable;

// A button of a notification, handed to the app's receiver when clicked.
public class NotificationCustomButton implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public byte kind;
    public String value;
    public int level;
    public String source;
    public String target;

    public NotificationCustomButton(String key, byte kind, String value, int level, String source, String target) {
        this.key = key;
        this.kind = kind;
        this.value = value;
        this.level = level;
        this.source = source;
        this.target = target;
    }

    @Override
    public String toString() {
        // Shows only key, kind and value; level, source and target are left out of the log text.
        return "NotificationCustomButton{key=" + key + ", kind=" + kind + ", value=" + value + "}";
    }
}
