package cn.jiguang.commons.config;

import android.content.Context;

import java.io.File;

/** Starts the native layer from its downloaded update: the library file is loaded, then the start goes on. */
final class UpgradeHolder {
    static final UpgradeHolder instance = new UpgradeHolder();

    void apply(String fileName, boolean enable) {
        Context context = AppContext.getContext();
        if (context != null) {
            try {
                System.load(new File(context.getFilesDir(), fileName).getAbsolutePath());
            } catch (Throwable e) {
                Logger3.logWarnQuiet("UpgradeHolder", "load failed: " + e.getMessage());
            }
        }
        NativeBridge.invokeNoArg(enable);
    }
}
