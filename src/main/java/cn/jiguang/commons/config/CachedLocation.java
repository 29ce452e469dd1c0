package cn.jiguang.commons.config;

import android.location.Location;

/** The last known location of one provider and when it was asked for. */
final class CachedLocation {
    final Location location;
    final long time;

    CachedLocation(Location location, long time) {
        this.location = location;
        this.time = time;
    }
}
