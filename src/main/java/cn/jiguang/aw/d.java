/*
 * Two overloads that return the application Context from JConstants, with or without a Context to
 * derive it from.
 */
package cn.jiguang.aw;

import android.content.Context;

import cn.jiguang.internal.JConstants;

public class d {
    public static Context a() {
        return JConstants.getAppContext();
    }

    public static Context a(Context context) {
        return JConstants.getAppContext(context);
    }
}
