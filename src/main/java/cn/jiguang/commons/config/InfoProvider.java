package cn.jiguang.commons.config;

import android.content.Context;
import android.os.Build;

/**
 * Reads the device values that ValueDispatcher asks for by code: 1011 the maker (the id source is
 * chosen by it), 1013 the app's package, 1100 the installed apps, 1900 the device id. Other codes
 * have no source here (null).
 */
final class InfoProvider {
    private static final InfoProvider INSTANCE = new InfoProvider();

    static InfoProvider getInstance() {
        return INSTANCE;
    }

    Object fetch(int code, boolean forceRefresh, Object... params) {
        Context context = AppContext.getContext();
        switch (code) {
            case 1011:
                return Build.MANUFACTURER;
            case 1013:
                return context == null ? null : context.getPackageName();
            case 1100:
                if (forceRefresh) {
                    PackageCollector.resetCache(String.valueOf(code));
                }
                return PackageCollector.loadCachedInstalled();
            case 1900:
                return DeviceIdentifier.getDeviceId(!forceRefresh);
            default:
                return null;
        }
    }
}
