/*
 * Periodically checks the device position against the geofence messages held in GeoCache and
 * broadcasts when a fix satisfies one of them. onDisconnected starts a handler thread and posts
 * SCHEDULE_CHECK. Each check re-posts itself after `interval` and calls tryLocate. tryLocate
 * either uses a fresh cached fix or requests updates from a provider with a timeout, and
 * handleLocation matches any resulting fix against every cached message. `running`, `requesting`,
 * `provider` and `interval` are shared between the caller's thread, the listener and the handler
 * thread; onConnected stops the repetition.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.location2.BroadcastSender;
import cn.jpush.android.location2.GeoCache;
import cn.jpush.android.location2.LocationHelper;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationTracker extends LocationReporter {

    /**
     * Message codes handled by the handler thread. SCHEDULE_CHECK repeats itself,
     * LOCATION_REQUEST_TIMEOUT ends an update request with no fix, and LOCATION_CHANGED asks for
     * an immediate check.
     */
    private static final int SCHEDULE_CHECK = 1000;
    private static final int LOCATION_REQUEST_TIMEOUT = 1001;
    private static final int LOCATION_CHANGED = 1002;
    //15 minutes interval
    private static final long INTERVAL_LONG = 15 * 60 * 1000;
    //3 minutes interval
    private static final long INTERVAL_SHORT = 3 * 60 * 1000;
    //30 seconds
    private static final long TIME_WINDOW = 30000;
    /**
     * Current delay between checks. It switches between the long and short values in
     * handleLocation unless an override is saved.
     */
    private long interval = INTERVAL_LONG;

    private LocationManager locationManager;

    private Handler handler;
    /**
     * How long a provider request may run before the timeout message cancels it. The fallback
     * retry gets half of this, 15 s by default.
     */
    private long timeoutMs = TIME_WINDOW;
    /**
     * True while periodic checks are scheduled. It is only written inside synchronized blocks but
     * is read unsynchronized by the location callbacks.
     */
    private boolean running = false;
    /**
     * One-shot listener: the first fix unregisters it and clears `requesting`, so at most one fix
     * per request reaches handleLocation.
     */
    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(this);
            requesting.set(false);
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Provider chosen by the last request. The timeout handler reads it to decide whether to retry
     * with the other provider.
     */
    private String provider;
    /**
     * Keeps requests from overlapping. It is set just before updates are requested and cleared by
     * the listener or by the timeout path.
     */
    private final AtomicBoolean requesting = new AtomicBoolean();

    /**
     * Loads the persisted interval, or 15 minutes if none is stored. savedInterval falls back to
     * -1, which handleLocation treats as "no override", and so enables adaptive switching.
     */
    public LocationTracker(Context context) {
        super(context);
        locationManager = (LocationManager) context.getSystemService(XorStringCodec._se_v1("").intern());
        interval = PrefsCache.getLongWithFallback(context, INTERVAL_LONG);
        savedInterval = PrefsCache.getLongWithFallback(context, -1);
    }

    /**
     * Entry point of every check. It gives up if location is unavailable, stops periodic checks
     * through onConnected when no geofence messages remain, and does nothing while a request is
     * still pending.
     */
    private void tryLocate() {
        String s = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, s);
        if (!LocationHelper.isLocationAvailable(appContext, locationManager)) {
            Logger.dd(tag, XorStringCodec._se_v1("").intern());
            return;
        }

        Logger.d(tag, XorStringCodec._se_v1("").intern() + Build.VERSION.SDK_INT
                + XorStringCodec._se_v1("").intern() + appContext.getApplicationInfo().targetSdkVersion);

        if (GeoCache.getInstance().size() <= 0) {
            onConnected();
            return;
        }

        if (requesting.get()) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            return;
        }

        requestLocation();
    }

    /**
     * Gets a fix either from the best last-known location or from a fresh provider request. A
     * fresh request ends through the listener or through the LOCATION_REQUEST_TIMEOUT message
     * posted below.
     */
    private void requestLocation() {

        String fallbackProvider = XorStringCodec._se_v1("").intern();
        String preferredProvider = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String s1 = XorStringCodec._se_v1("").intern();
        String s = XorStringCodec._se_v1("").intern();
        String error;
        try {
            if (null != locationManager) {
                Location lastBestLocation = LocationHelper.getBestLocation(appContext, locationManager, true);
                long now = System.currentTimeMillis();

                // a recent enough known location is used directly
                if (now - (lastBestLocation != null ? lastBestLocation.getTime() : 0L) < TIME_WINDOW) {
                    Logger.dd(tag, s + (System.currentTimeMillis() - (lastBestLocation == null
                            ? 0 : lastBestLocation.getTime())));
                    handleLocation(lastBestLocation);
                    return;
                }

                // Reset so that a stale provider from an earlier request cannot be reused when
                // neither provider is enabled.
                provider = null;
                if (locationManager.isProviderEnabled(preferredProvider)) {
                    provider = preferredProvider;

                } else if (locationManager.isProviderEnabled(fallbackProvider)) {

                    provider = fallbackProvider;
                }
                Logger.d(tag, s1 + provider);

                if (TextUtils.isEmpty(provider)) {
                    Logger.dd(tag, XorStringCodec._se_v1("").intern());
                    return;
                }

                // The flag is set before registering, so a check that runs meanwhile sees a
                // request in flight. Updates come every 2000 ms with no minimum distance, and the
                // timeout is posted only after registration succeeds.
                requesting.set(true);
                locationManager.requestLocationUpdates(provider, 2000, 0, listener);
                handler.sendEmptyMessageDelayed(LOCATION_REQUEST_TIMEOUT, timeoutMs);
                return;
            }
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        } catch (SecurityException se) {
            error = XorStringCodec._se_v1("").intern();
        } catch (Throwable e) {
            error = XorStringCodec._se_v1("").intern() + e;
        }
        Logger.ww(tag, error);
    }

    /**
     * Matches one fix against every cached message: it drops expired ones, classifies the rest as
     * inside or outside their radius, notifies on qualifying transitions and then adapts the check
     * interval.
     */
    private void handleLocation(Location location) {
        String message = XorStringCodec._se_v1("").intern() + location;
        String tag = XorStringCodec._se_v1("").intern();
        Logger.dd(tag, message);
        // A fix that arrives before the timeout must cancel it, or the timeout would stop updates
        // and retry a provider needlessly.
        if (handler != null && handler.hasMessages(LOCATION_REQUEST_TIMEOUT)) {
            handler.removeMessages(LOCATION_REQUEST_TIMEOUT);
        }
        if (location == null) {
            return;
        }
        if (GeoCache.getInstance().size() <= 0) {
            return;
        }
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        boolean hasNear = false;
        for (Iterator<Map.Entry<String, LocationPushMessage>> iterator = GeoCache.getInstance().getAll().entrySet().iterator();
             iterator.hasNext(); ) {
            Map.Entry<String, LocationPushMessage> locationPush = iterator.next();
            LocationPushMessage value = locationPush.getValue();

            // `timestamp` is in seconds and is scaled to milliseconds here. Entries whose expiry
            // has passed are dropped before any distance is computed.
            if (value.timestamp * 1000L <= System.currentTimeMillis()) {
                Logger.dd(tag, XorStringCodec._se_v1("").intern() + value.text);
                iterator.remove();
                GeoCache.getInstance().remove(value);
                continue;
            }

            double distance = AdUtil.calculateDistance(longitude, latitude, value.longitude, value.latitude);

            Logger.dd(tag, value.text + XorStringCodec._se_v1("").intern() + distance);

            // `value.interval` serves as the radius. Example: radius 500 and distance 420 means
            // inside, while distance 1300 means outside but near, because |1300 - 500| = 800 <
            // 1000.
            boolean isWithin = distance <= value.interval;
            String outside = XorStringCodec._se_v1("").intern();
            String extra = isWithin ? XorStringCodec._se_v1("").intern() : outside;
            if (Math.abs(distance - value.interval) < 1000) {
                hasNear = true;
            }
            String separator = XorStringCodec._se_v1("").intern();
            Logger.d(tag, XorStringCodec._se_v1("").intern() + value.extra + separator + extra);

            Logger.d(tag, XorStringCodec._se_v1("").intern() + value.extra + separator + extra
                    + XorStringCodec._se_v1("").intern() + extra);

            String titleKey = XorStringCodec._se_v1("").intern();
            // extra is always one of the two interned strings above, so identity comparison is used
            if ((value.title.equals(titleKey) || !extra.equals(value.extra))
                    && (!value.title.equals(titleKey) || extra != outside)) {
                // For titleKey messages, every qualifying fix may notify. For the others, a
                // notification needs an earlier stored state and a new state equal to `title`, and
                // shouldNotify must still allow it.
                if ((value.title.equals(titleKey) || value.extra != null && extra.equals(value.title))
                        && shouldNotify(value)) {
                    recordHit(value);
                    handleLocation(value, location);
                    BroadcastSender.sendLocation(appContext, value.toJson().toString(), latitude, longitude);
                    // Messages without rangeEnabled fire only once and are removed after their
                    // first notification.
                    if (!value.rangeEnabled) {
                        Logger.dd(tag, XorStringCodec._se_v1("").intern() + value.text);
                        iterator.remove();
                        GeoCache.getInstance().remove(value);
                    }
                }
                // The new state is stored and written back even when no notification was sent, so
                // the next fix compares against it.
                value.extra = extra;
                GeoCache.getInstance().update(value.text, value.toJson(), false);
            }
        }
        // Adaptive mode only: any message within 1000 of its boundary gives 3-minute checks,
        // otherwise checks are 15 minutes apart. Rescheduling replaces the pending check so the
        // new delay takes effect at once.
        if (savedInterval == -1) {
            long proper = hasNear ? INTERVAL_SHORT : INTERVAL_LONG;
            if (interval != proper) {
                interval = proper;
                Logger.dd(tag, XorStringCodec._se_v1("").intern() + interval);
                scheduleCheck(interval);
            }
        }
    }

    /**
     * Unregisters the listener after a timeout. Failures are only logged, so the timeout handling
     * always goes on to its retry or reset.
     */
    private void stopUpdates() {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            if (null != listener && null != locationManager) {
                locationManager.removeUpdates(listener);
            } else if (null != listener) {
                Logger.w(tag, XorStringCodec._se_v1("").intern());
            } else {
                Logger.w(tag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * Removing any queued check before posting keeps at most one SCHEDULE_CHECK pending. This does
     * nothing until initHandler has created the handler.
     */
    private void scheduleCheck(long interval) {
        Logger.dd(XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern() + interval + XorStringCodec._se_v1("").intern());
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(SCHEDULE_CHECK)) {
            handler.removeMessages(SCHEDULE_CHECK);
        }
        handler.sendEmptyMessageDelayed(SCHEDULE_CHECK, interval);
    }

    /**
     * Stamps the hit time in `sequence` and keeps two per-period counters. `style` counts hits
     * while the first date pattern's text equals `sound`, and `priority` does the same for the
     * second pattern and `ext`. Example: a second hit with the same formatted text gives `style`
     * 2, and a new period resets it to 1.
     */
    private void recordHit(LocationPushMessage locationPush) {
        locationPush.sequence = System.currentTimeMillis();
        Date date = new Date(locationPush.sequence);

        String dateString = AdUtil.getDateFormat(XorStringCodec._se_v1("").intern()).format(date);

        if (dateString.equals(locationPush.sound)) {
            locationPush.style = locationPush.style + 1;
        } else {
            locationPush.sound = dateString;
            locationPush.style = 1;
        }
        dateString = AdUtil.getDateFormat(XorStringCodec._se_v1("").intern()).format(date);
        if (dateString.equals(locationPush.ext)) {
            locationPush.priority = locationPush.priority + 1;
        } else {
            locationPush.ext = dateString;
            locationPush.priority = 1;
        }
    }

    /**
     * Allows a notification unless a rule forbids it. A message that has never fired is always
     * allowed, and a fired message without rangeEnabled never is.
     */
    private boolean shouldNotify(LocationPushMessage locationPush) {
        if (locationPush.sequence <= 0) {
            return true;
        }
        String tag = XorStringCodec._se_v1("").intern();
        String message;
        if (!locationPush.rangeEnabled) {
            Logger.dd(tag, XorStringCodec._se_v1("").intern());
            return false;
        }
        // titleKey messages with no repeat delay get a default of 3600, which is multiplied by
        // 1000 below, giving one hour.
        if (locationPush.repeatMinute <= 0 && locationPush.title.equals(XorStringCodec._se_v1("").intern())) {
            locationPush.repeatMinute = 60 * 60;
        }

        long currentTime = System.currentTimeMillis();

        // Example: repeatMinute 3600 and a last hit 30 minutes ago gives 1800000 < 3600000, so the
        // notification is suppressed.
        if ((locationPush.repeatMinute <= 0 || locationPush.sequence <= 0)
                || (currentTime >= locationPush.sequence + (locationPush.repeatMinute * 1000))) {

            String countSeparator = XorStringCodec._se_v1("").intern();
            // Caps the count for the current first-pattern period: a positive repeatHour blocks
            // once `style` reaches it while `sound` still matches the current time's text.
            if (locationPush.repeatHour <= 0 || TextUtils.isEmpty(locationPush.sound)
                    || (!AdUtil.getDateFormat(XorStringCodec._se_v1("").intern()).
                    format(new Date(currentTime)).equals(locationPush.sound))
                    || (locationPush.style < locationPush.repeatHour)) {

                // The same cap for the second pattern, using `ext`, `priority` and repeatDays.
                if ((locationPush.repeatDays <= 0 || TextUtils.isEmpty(locationPush.ext))
                        || (!AdUtil.getDateFormat(XorStringCodec._se_v1("").intern()).format(new Date(currentTime)).equals(locationPush.ext))
                        || (locationPush.priority < locationPush.repeatDays)) {
                    return true;
                }

                message = XorStringCodec._se_v1("").intern() + locationPush.priority + countSeparator + locationPush.repeatDays;

            } else {
                message = XorStringCodec._se_v1("").intern() + locationPush.style + countSeparator + locationPush.repeatHour;
            }

        } else {
            message = XorStringCodec._se_v1("").intern() + locationPush.repeatMinute + XorStringCodec._se_v1("").intern();
        }

        Logger.dd(tag, message);
        return false;
    }

    /**
     * Creates the single worker thread on which every check, timeout and retry runs.
     * RuntimeExceptions that escape the looper are logged instead of reaching the thread's default
     * handler, after which the thread's run ends.
     */
    private void initHandler() {
        try {
            HandlerThread handlerThread = new HandlerThread(XorStringCodec._se_v1("").intern()) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } catch (RuntimeException e) {
                        Logger.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e
                                + XorStringCodec._se_v1("").intern() + Thread.currentThread().getName()
                                + XorStringCodec._se_v1("").intern() + Thread.currentThread().getId());
                    }
                }
            };
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    String tag = XorStringCodec._se_v1("").intern();
                    switch (msg.what) {
                        // Reposting before locating keeps the cycle going even if this check
                        // returns early.
                        case SCHEDULE_CHECK:
                            Logger.d(tag, XorStringCodec._se_v1("").intern() + Thread.currentThread().getId());
                            scheduleCheck(interval);
                            // falls through: locate right away
                        case LOCATION_CHANGED:
                            tryLocate();
                            break;
                        case LOCATION_REQUEST_TIMEOUT:
                            stopUpdates();
                            try {
                                // On the first timeout for one particular provider, it switches to
                                // the other provider with half the timeout and keeps `requesting`
                                // set. Any other timeout, a second timeout, or a disabled
                                // alternative clears `requesting` so the next check can request
                                // again.
                                if (null != provider && provider.equals(XorStringCodec._se_v1("").intern())) {
                                    Logger.dd(tag, "");
                                    provider = XorStringCodec._se_v1("").intern();
                                    if (locationManager.isProviderEnabled(provider)) {
                                        locationManager.requestLocationUpdates(provider, 2000, 0, listener);
                                        handler.sendEmptyMessageDelayed(LOCATION_REQUEST_TIMEOUT, timeoutMs / 2);
                                        return;
                                    }
                                }
                                Logger.dd(tag, "");
                            } catch (Throwable e) {
                                Logger.dd(tag, XorStringCodec._se_v1("").intern() + e);
                            }
                            requesting.set(false);
                    }
                }
            };
        } catch (Throwable e) {
            Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e);
        }
    }

    /**
     * Stops the periodic cycle when it is running. Only SCHEDULE_CHECK is removed, so a pending
     * timeout or LOCATION_CHANGED message still runs.
     */
    @Override
    protected void onConnected() {
        String s = XorStringCodec._se_v1("").intern();
        synchronized (this) {
            Logger.dd(XorStringCodec._se_v1("").intern(), s + GeoCache.getInstance().size());
            Logger.dd(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            if (running) {
                if (handler != null) {
                    handler.removeMessages(SCHEDULE_CHECK);
                }
                running = false;
                return;
            }
        }
    }

    /**
     * Starts the cycle if geo is enabled, it is not already running and there are cached messages.
     * The handler is created once and reused, and a delay of 0 runs the first check immediately.
     */
    @Override
    public void onDisconnected() {
        String s = XorStringCodec._se_v1("").intern();
        synchronized (this) {
            boolean geoEnable = JCoreHelper.geoEnable(appContext);
            Logger.dd(XorStringCodec._se_v1("").intern(), s + geoEnable);
            if (geoEnable ) {

                if (running) {
                    Logger.ii(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return;
                }

                if (GeoCache.getInstance().size() == 0) {
                    Logger.dd(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return;
                }

                if (handler == null) {
                    initHandler();
                }
                scheduleCheck(0);
                running = true;
            }else {
                Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            }
        }
    }

    /**
     * A new or updated message triggers an immediate check, but only while the cycle runs and the
     * handler exists.
     */
    @Override
    protected void onLocationUpdated(LocationPushMessage locationPush, LocationPushMessage locationPush2) {
        if (locationPush != null) {
            Logger.dd(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + locationPush.text);
        }
        if (running && handler != null) {
            handler.sendEmptyMessage(LOCATION_CHANGED);
        }
    }

    @Override
    protected void onLocationReceived(LocationPushMessage locationPush) {
        Logger.dd(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + locationPush.text);
        if (running) {
            if (handler != null) {
                handler.sendEmptyMessage(LOCATION_CHANGED);
            }
        }
    }

    @Override
    protected void onLocationRemoved(LocationPushMessage locationPush) {
        Logger.dd(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + locationPush.text);
    }

    /**
     * Stores and persists an explicit interval. A value other than -1 turns off adaptive
     * switching, and the next SCHEDULE_CHECK reposts itself with the new delay.
     */
    @Override
    public void onIntervalChanged(long interval) {
        Logger.dd(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + interval);
        this.interval = interval;
        savedInterval = interval;
        PrefsCache.saveLong(appContext, savedInterval);
    }

    /**
     * -1 means no override and lets handleLocation pick the interval itself.
     */
    private long savedInterval;


}
