package cn.jiguang.appinfo2.extra;

import android.os.Bundle;

import cn.jiguang.internal.JConstants;

// What the core tells the modules it loads: its version and whether init was called.
public class ExtraInfo {
    public static Bundle get() {
        Bundle b = new Bundle();
        b.putInt("sdkVersion", JConstants.SDK_VERSION_INT);
        b.putBoolean("callInit", JConstants.isCallInit.get());
        return b;
    }
}
