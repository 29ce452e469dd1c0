/*
 * Maps Configuration orientation constants to the ScreenOrientation2 enum, searching its values
 * one by one.
 */
package cn.jiguang.orientation;

import android.content.res.Configuration;

// The screen orientation of a Configuration value.
public class OrientationUtils {
    public enum ScreenOrientation2 {
        UNDEFINED(Configuration.ORIENTATION_UNDEFINED),
        PORTRAIT(Configuration.ORIENTATION_PORTRAIT),
        LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE);

        public final int value;

        ScreenOrientation2(int value) {
            this.value = value;
        }
    }

    /**
     * Returns null for any value without a matching constant, so callers must handle null.
     */
    public static ScreenOrientation2 fromValue(int value) {
        for (ScreenOrientation2 o : ScreenOrientation2.values()) {
            if (o.value == value) return o;
        }
        return null;
    }
}
