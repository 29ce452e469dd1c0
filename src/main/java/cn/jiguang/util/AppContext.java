/*
 * Static aliases over JConstants: each no-argument form returns JConstants.getAppContext(), and
 * each form that takes a context passes it to JConstants.getAppContext(context) and returns the
 * result.
 */
package cn.jiguang.util;

import android.content.Context;

import cn.jiguang.internal.JConstants;

// The core's application context, kept in JConstants; every form takes a context to remember.
public class AppContext {
    public static Context getContext() {
        return JConstants.getAppContext();
    }

    public static Context getContext(Context context) {
        return JConstants.getAppContext(context);
    }

    public static Context get() {
        return JConstants.getAppContext();
    }

    public static Context get(Context context) {
        return JConstants.getAppContext(context);
    }

    /**
     * Does exactly what get(context) does; no other setup happens here, so callers may use either
     * form.
     */
    public static Context init(Context context) {
        return JConstants.getAppContext(context);
    }

    public static Context fromContext(Context context) {
        return JConstants.getAppContext(context);
    }

    public static Context getAppContext() {
        return JConstants.getAppContext();
    }

    public static Context getAppContext(Context context) {
        return JConstants.getAppContext(context);
    }
}
