/*
 * Returns the freshest cached location from three providers, after permission and policy checks.
 * getBestLocation first calls isLocationAvailable, then reads each provider's last known fix and
 * returns the one with the newest timestamp. It never requests new location updates. The static
 * lastFixTime is shared across calls and throttles report-purpose calls to one read per 30
 * seconds.
 */
package cn.jpush.android.location2;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.receiver.ActionUtil;

public class LocationHelper {


    /**
     * Wall-clock time of the last call that passed every check. It starts at 0, so the first
     * report call is never throttled.
     */
    private static long lastFixTime;

    /**
     * Returns the most recent of the three last known locations, or null when locations are unavailable.
     */
    public static Location getBestLocation(Context context, LocationManager lm, boolean forReport) {
        // Only report calls are throttled. With forReport true and lastFixTime 10 s ago, 10000 <
        // 30000 gives false, so null is returned. Non-report calls ignore the window.
        boolean allowRequest = !(forReport &&
                (System.currentTimeMillis() - lastFixTime) < 30 * 1000);
        // Because && short-circuits left to right, isLocationAvailable still runs and logs its
        // checks even when the throttle blocks the call.
        if (lm != null && isLocationAvailable(context, lm) && allowRequest) {
            // The timestamp is set before the fixes are read. Any call that gets this far,
            // including a non-report call or one that finds no fixes, restarts the 30-second
            // window.
            lastFixTime = System.currentTimeMillis();
            Location gpsLocation = lm.getLastKnownLocation("gps");
            Location netLocation = lm.getLastKnownLocation("");
            Location passiveLocation = lm.getLastKnownLocation(XorStringCodec._se_v1("").intern());
            String gpsMessage = XorStringCodec._se_v1("").intern() + gpsLocation;
            final String TAG = XorStringCodec._se_v1("").intern();
            Logger.v(
                TAG,
                gpsMessage
            );
            Logger.v(
                TAG,
                XorStringCodec._se_v1("").intern() + netLocation
            );
            Logger.v(
                TAG,
                XorStringCodec._se_v1("").intern() + passiveLocation
            );
            // A missing fix counts as time 0, so any real fix beats it.
            long gpsLocationTime = gpsLocation == null ? 0 : gpsLocation.getTime();
            long netLocationTime = netLocation == null ? 0 : netLocation.getTime();
            long passiveLocationTime = passiveLocation == null ? 0 : passiveLocation.getTime();
            Location cachedLocation;
            // Comparisons are strict, so ties go to the later provider. For example, gps=100,
            // net=100, passive=50 picks net, and gps=200, net=100, passive=200 picks passive. If
            // all three are null, every time is 0, passive is chosen, and null is returned.
            if (gpsLocationTime > netLocationTime) {
                if (gpsLocationTime > passiveLocationTime) {
                    cachedLocation = gpsLocation;
                } else {
                    cachedLocation = passiveLocation;
                }
            } else {
                if (netLocationTime > passiveLocationTime) {
                    cachedLocation = netLocation;
                } else {
                    cachedLocation = passiveLocation;
                }
            }
            return cachedLocation;
        } else {
            return null;
        }
    }

    /**
     * Runs its checks in a fixed order: permission, background location allowance, the geo switch,
     * then a non-null manager, then any of three providers enabled. The first failing check logs
     * and returns false.
     */
    public static boolean isLocationAvailable(Context context, LocationManager lm) {
        boolean allowed = ActionUtil.isPermissionGranted(context, XorStringCodec._se_v1("").intern());
        final String TAG = XorStringCodec._se_v1("").intern();
        if (!allowed) {
            Logger.w(
                TAG,
                XorStringCodec._se_v1("").intern()
            );
            Logger.dd(
                    TAG,
                    XorStringCodec._se_v1("").intern()
            );
            return false;
        }

        if (!JPushConstants.canGetLbsInBackGround(context)) {
            Logger.ww(TAG,
                XorStringCodec._se_v1("").intern()
            );
            return false;
        }

        if (!JCoreHelper.geoEnable(context)) {
            Logger.ww(TAG,
                XorStringCodec._se_v1("").intern()
            );
            return false;
        }

        // The manager is checked only after the policy checks, so their warnings are logged even
        // when lm is null.
        if (lm == null) {
            return false;
        }
        try {
            // True as soon as any provider reports enabled; later providers are not queried.
            return lm.isProviderEnabled(XorStringCodec._se_v1("").intern())
                || lm.isProviderEnabled(XorStringCodec._se_v1("").intern())
                || lm.isProviderEnabled(XorStringCodec._se_v1("").intern());
        } catch (SecurityException e) {
            Logger.ww(
                TAG,
                XorStringCodec._se_v1("").intern()
            );
        } catch (IllegalArgumentException e) {
            Logger.ww(
                TAG,
                XorStringCodec._se_v1("").intern()
            );
        } catch (Throwable t) {
            // Every exception, expected or not, ends in the false return below.
            Logger.ww(TAG,
                XorStringCodec._se_v1("").intern() +
                    t
            );
        }
        return false;
    }

}
