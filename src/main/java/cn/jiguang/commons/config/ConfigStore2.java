package cn.jiguang.commons.config;

import android.content.Context;

import java.io.File;

/** Whether the native layer is to start from its downloaded update (the update file is there). */
final class ConfigStore2 {
    static boolean isEnabled() {
        Context context = AppContext.getContext();
        return context != null && new File(context.getFilesDir(), CachePaths.updateFileName).isFile();
    }
}
