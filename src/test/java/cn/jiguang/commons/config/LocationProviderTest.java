/*
 * Checks that a GPS fix delivered to a LocationUpdateListener is cached by LocationProvider, so a
 * later requestLocation hands the same latitude and longitude to its callback.
 */
package cn.jiguang.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.jiguang.internal.JConstants;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    @Test
    public void fixFromLocationManagerIsCachedAndHandedToTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the provider is used.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JConstants.getAppContext(app);
        LocationProvider provider = LocationProvider.getInstance();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled on the shadow manager so that updates for that provider are delivered.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // registered as LocationProvider.obtainLocation registers it
        CountDownLatch latch = new CountDownLatch(1);
        // Registered with a 2000 ms minimum time and a 0 m minimum distance, and updates arrive on
        // the main looper, which the test drives by hand.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, new LocationUpdateListener(provider, latch), Looper.getMainLooper());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // simulateLocation queues the delivery, and idling the main looper runs the listener,
        // which counts the latch down.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, latch.getCount());

        final AtomicReference<LocationInfo> got = new AtomicReference<LocationInfo>();
        // The result is asserted right after this call, so the cached fix must be handed over
        // synchronously on this thread.
        provider.requestLocation(true, new LocationRequestCallback() {
            @Override
            public void onLocation(LocationInfo location) {
                got.set(location);
            }
        });
        assertNotNull(got.get());
        // The 1e-9 tolerance compares doubles that should come through unchanged.
        assertEquals(31.23, got.get().latitude, 1e-9);
        assertEquals(121.47, got.get().longitude, 1e-9);
    }
}
