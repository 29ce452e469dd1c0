/*
 * Receives platform location callbacks for one LocationProvider and counts down a shared
 * CountDownLatch through LocationProvider.countDown when a fix arrives, the provider is disabled,
 * or it reports status 0. Each valid fix is converted and stored on the owner before the latch is
 * released.
 */
package cn.jiguang.commons.config;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.CountDownLatch;

final class LocationUpdateListener implements LocationListener {
    /**
     * The provider instance whose static helpers convert, store and count down on behalf of this
     * listener.
     */
    final LocationProvider owner;
    final CountDownLatch latch;

    LocationUpdateListener(LocationProvider owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public final void onLocationChanged(Location location) {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            // Conversion may return null, in which case nothing is stored but the latch is still
            // released.
            final LocationInfo validLocation = LocationProvider.toLocationInfo(owner, location);
            if (validLocation != null) {
                LocationProvider.storeLocation(owner, validLocation);
                Logger3.logDebug(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(location.getProvider()).toString());
            }
        } catch (Throwable t) {
            Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
        } finally {
            // Runs even when conversion or storing throws, so a waiter on the latch is released
            // for every fix.
            LocationProvider.countDown(owner, latch);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(provider).toString());
        LocationProvider.countDown(owner, latch);
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // 0: provider is out of service
        if (status == 0) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(provider).toString());
            LocationProvider.countDown(owner, latch);
        }
    }
}
