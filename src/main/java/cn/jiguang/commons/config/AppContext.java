package cn.jiguang.commons.config;

import android.content.Context;

import cn.jiguang.internal.JConstants;

/** The application context that the core's start keeps (JConstants). */
public final class AppContext {
    public static Context getContext() {
        return JConstants.getAppContext();
    }

    public static Context get() {
        return getContext();
    }

    public static Context getInstance() {
        return getContext();
    }
}
