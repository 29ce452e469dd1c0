/*
 * Resolves integer resource identifiers for notification layouts, views and images in the host
 * application's own package. Each getter passes a fixed name and a fixed resource type to the
 * shared ResourceLookup, which calls Resources.getIdentifier with them, so a result of 0 means no
 * match. Only getFlymeResourceId picks its name at run time, first by Flyme version and otherwise
 * by screen density. The class keeps no state, and its static methods can be called in any order.
 */
package com.meizu.cloud.pushsdk.notification.resource;

import android.content.Context;
import android.util.DisplayMetrics;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;

public class ResourceIds{

    /**
     * The first string is the resource name and the second its resource type, the order in which
     * findResourceId hands them to getIdentifier; every getter below follows this pattern.
     */
    public static int getNotificationLayoutId(Context context){
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    public static int getTitleViewId(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    /**
     * The type string in flyme_dpi is the same in every case; only the name in str changes with
     * the device.
     */
    public static int getFlymeResourceId(Context context) {
        ResourceLookup lookup = ResourceLookup.getInstance(context);
        int flymeVersion = MzSystemUtils.getFlymeVersion();
        String flyme_dpi = XorStringCodec._se_v1("").intern();
        String str;
        // Versions 1 through 6 share one name, and 7 and 8 each have their own; a version of 0 or
        // below, or above 8, falls into the density branch.
        if (flymeVersion > 0 && flymeVersion <= 6) {
            str = XorStringCodec._se_v1("").intern();
        } else if (flymeVersion == 7) {
            str = XorStringCodec._se_v1("").intern();
        } else if (flymeVersion == 8) {
            str = XorStringCodec._se_v1("").intern();
        } else {
            // Pick the resource name by the screen density, cut to at most three characters
            String substring;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
            String densityText = String.valueOf(density);
            // Keeps at most the first three characters, so a density of 2.75 becomes 2.7 while 3.0
            // stays 3.0; the result is then matched by exact string equality.
            if (densityText.length() > 3) {
                substring = densityText.substring(0, 3);
            } else {
                substring = densityText;
            }
            // Any of these four density strings selects one shared name, one other density selects
            // a second name, and every unmatched density takes the default name.
            if (XorStringCodec._se_v1("").intern().equals(substring) || XorStringCodec._se_v1("").intern().equals(substring) || XorStringCodec._se_v1("").intern().equals(substring) || XorStringCodec._se_v1("").intern().equals(substring)) {
                str = XorStringCodec._se_v1("").intern();
            } else if (XorStringCodec._se_v1("").intern().equals(substring)) {
                str = XorStringCodec._se_v1("").intern();
            } else {
                str = XorStringCodec._se_v1("").intern();
            }
        }
        // The chosen name goes first and the fixed type second.
        return lookup.findResourceId(context, str, flyme_dpi);
    }

    public static int getContentViewId(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    public static int getTimeViewId(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    public static int getLargeIconViewId(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    public static int getExpandableImageViewId(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    public static int getExpandableTextLayoutId(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    public static int getExpandableTextViewId(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    /**
     * Like the getters above, this returns 0 when the package has no resource with that name and
     * type.
     */
    public static int getResourceIdJ(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    public static int getResourceIdK(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    public static int getResourceIdL(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

    public static int getResourceIdM(Context context) {
        return ResourceLookup.getInstance(context).findResourceId(
                context
                , XorStringCodec._se_v1("").intern()
                , XorStringCodec._se_v1("").intern());
    }

}
