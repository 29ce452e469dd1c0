package cn.jpush.android.build;

import cn.jiguang.internal.JConstants;

// Version numbers of this part and of the core it runs on.
public class BuildInfo {
    public static final int versionCode = 557;
    public static final String versionName = "5.5.7";
    public static final int coreVersionCode = JConstants.SDK_VERSION_INT;

    // The core is present when its entry class can be loaded.
    public static boolean isAvailable() {
        try {
            Class.forName("cn.jiguang.api.JCoreManager");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
