package com.igexin.push.util;

import com.igexin.push.core.PushGlobals;

/** The app's identity that goes in front of the wrapped key. */
final class AppInfo {
    private AppInfo() {
    }

    static String getInfo() {
        return PushGlobals.appId == null ? "" : PushGlobals.appId;
    }
}
