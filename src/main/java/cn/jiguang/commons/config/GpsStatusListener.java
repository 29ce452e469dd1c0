/*
 * Passes its stored fetcher and callback to LocationFetcher.handleStatusUpdate on satellite
 * updates, in the same way as GnssStatusHandler.
 */
package cn.jiguang.commons.config;

import android.location.GpsStatus;

/** The older GPS status form of GnssStatusHandler. */
final class GpsStatusListener implements GpsStatus.Listener {
    private final LocationFetcher fetcher;
    private final LocationCallback callback;

    GpsStatusListener(LocationFetcher fetcher, LocationCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public final void onGpsStatusChanged(int event) {
        // Start, stop and first-fix events are ignored, so only satellite status updates lead to a
        // fix attempt.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            LocationFetcher.handleStatusUpdate(fetcher, callback);
        }
    }
}
