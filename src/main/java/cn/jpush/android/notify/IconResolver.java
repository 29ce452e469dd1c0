/*
 * Finds an icon resource id: a resource looked up by decoded name and type in the app's own
 * package, or else the icon declared for the application itself.
 */
package cn.jpush.android.notify;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

public class IconResolver {

    public static int getAppIconId(Context context) {
        String tag = XorStringCodec.xorTransform("").intern();
        // getIdentifier returns 0 when no such resource exists, and that 0 is what triggers the
        // fallback below.
        int iconId = context.getResources().getIdentifier(
                XorStringCodec.xorTransform("").intern(),
                XorStringCodec.xorTransform("").intern(),
                context.getPackageName());
        if (iconId == 0) {
            // Fall back to the application icon
            try {
                iconId = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), 0).icon;
                Logger.i(tag, XorStringCodec.xorTransform("").intern());
            } catch (Throwable error) {
                // If the package lookup throws, iconId stays 0, so callers get 0 whenever neither
                // lookup finds an icon.
                Logger.ee(tag, XorStringCodec.xorTransform("").intern(), error);
            }
        }
        return iconId;
    }
}
