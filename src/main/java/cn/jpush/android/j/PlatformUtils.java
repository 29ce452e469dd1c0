/*
 * Reads the package manager and device build for two checks: finding a declared component of a
 * package whose class is, or extends, a given class, and testing the device maker against one
 * configured lower-case name. Every failure path logs and returns null or false rather than
 * throwing.
 */
package cn.jpush.android.j;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.i.b;

public final class PlatformUtils {
    // Lower-cased manufacturer accepted by the device check; empty accepts any
    private static final String expectedManufacturer = "".toLowerCase();

    /**
     * Picks the component kind from the class in the order Service, BroadcastReceiver, Activity,
     * ContentProvider, e.g. a BroadcastReceiver subclass gives flag 2 and the receivers array; a
     * class of none of these gives 0, no array and a null result.
     */
    public static ComponentInfo findComponent(Context context, String packageName, Class<?> componentClass) {
        String logTag = XorStringCodec._se_v1("").intern();
        if (context == null || TextUtils.isEmpty(packageName)) {
            b.wCompact(logTag, new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(context).append(XorStringCodec._se_v1("").intern()).append(packageName).append(XorStringCodec._se_v1("").intern()).append(componentClass).toString());
            return null;
        }
        ComponentInfo[] components = null;
        try {
            // PackageManager flags: GET_ACTIVITIES = 1, GET_RECEIVERS = 2, GET_SERVICES = 4, GET_PROVIDERS = 8
            int flags = Service.class.isAssignableFrom(componentClass) ? 4 : BroadcastReceiver.class.isAssignableFrom(componentClass) ? 2 : Activity.class.isAssignableFrom(componentClass) ? 1 : ContentProvider.class.isAssignableFrom(componentClass) ? 8 : 0;
            // A null class throws inside this try and ends in null, as does a package the package
            // manager does not know.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, flags);
            switch (flags) {
                case 1:
                    components = packageInfo.activities;
                    break;
                case 2:
                    components = packageInfo.receivers;
                    break;
                case 4:
                    components = packageInfo.services;
                    break;
                case 8:
                    components = packageInfo.providers;
                    break;
            }
            if (components == null) {
                return null;
            }
            for (ComponentInfo info : components) {
                try {
                    // Each declared name is loaded with this class's own loader; a name that fails
                    // to load is logged and skipped, and the first match in declaration order
                    // wins.
                    if (componentClass.isAssignableFrom(Class.forName(info.name))) {
                        return info;
                    }
                } catch (Throwable th) {
                    b.wCompact(logTag, new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(th).toString());
                }
            }
            return null;
        } catch (Throwable th) {
            b.w(logTag, new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(th).toString());
            return null;
        }
    }

    /**
     * Returns false for a null context or an empty maker name; an empty expected name accepts any
     * maker, otherwise the match ignores the device value's case.
     */
    public static boolean isExpectedManufacturer(Context context) {
        String logTag = XorStringCodec._se_v1("").intern();
        if (context == null) {
            b.w(logTag, XorStringCodec._se_v1("").intern());
            return false;
        }
        String manufacturer = null;
        try {
            manufacturer = Build.MANUFACTURER;
            b.dCompact(logTag, new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(manufacturer).toString());
        } catch (Throwable th) {
            b.w(logTag, new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(th).toString());
        }
        if (TextUtils.isEmpty(manufacturer)) {
            b.w(logTag, XorStringCodec._se_v1("").intern());
            return false;
        }
        String expected = expectedManufacturer;
        if (TextUtils.isEmpty(expected)) {
            return true;
        }
        // Only the device value is lower-cased here; the expected name is lower-cased once where
        // it is declared, e.g. expected "abc" matches a device reporting "ABC".
        return TextUtils.equals(expected, manufacturer.toLowerCase());
    }
}
