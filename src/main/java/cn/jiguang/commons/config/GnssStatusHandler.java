/*
 * Every satellite status callback is passed unfiltered to LocationFetcher.handleStatusUpdate,
 * together with the fetcher and callback given at construction. The GnssStatus argument itself is
 * never read.
 */
package cn.jiguang.commons.config;

import android.location.GnssStatus;

/** Satellite status updates drive the fetcher's fix attempts. */
final class GnssStatusHandler extends GnssStatus.Callback {
    private final LocationFetcher fetcher;
    private final LocationCallback callback;

    GnssStatusHandler(LocationFetcher fetcher, LocationCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        LocationFetcher.handleStatusUpdate(fetcher, callback);
    }
}
