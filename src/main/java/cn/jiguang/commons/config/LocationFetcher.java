/*
 * Obtains one device location on a dedicated background looper thread, either straight from the
 * location manager or once satellite status events start arriving. requestLocation checks that the
 * handler thread is alive, that the core permission is granted and that location is enabled, then
 * posts a RequestTask. startLocating registers a GNSS status callback and a 20-second timeout;
 * handleStatusUpdate and deliverBestLocation then hand the callback a formatted fix or a failure.
 * The atomic fields hold per-request state shared between the caller and the handler thread.
 * running is cleared only in stopListening, so a request that never reaches it blocks all later
 * ones.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class LocationFetcher {
   /**
    * Set by startLocating and nulled by stopListening; while non-null, a GNSS status callback is
    * registered with the location manager.
    */
   GnssStatus.Callback gnssCallback;
   Handler handler;
   /**
    * Fallback listener that startGpsListener registers when isGnssAvailable returns false.
    */
   private GpsStatus.Listener gpsListener;
   /**
    * The fix last accepted by handleStatusUpdate, held as a copy; startLocating resets it to null
    * for each request.
    */
   final AtomicReference<Location> lastLocation = new AtomicReference<>();
   final AtomicReference<ConfigStore> pendingRequest = new AtomicReference<>();
   /**
    * Start of the current measurement window; handleStatusUpdate resets it, together with
    * attemptCount, once the configured duration has passed.
    */
   final AtomicLong startTime = new AtomicLong(0L);
   /**
    * Time of the last fetch attempt; 0 means none yet, so the first status update always clears
    * the 2000 ms gap check.
    */
   final AtomicLong lastFixTime = new AtomicLong(0L);
   final AtomicInteger attemptCount = new AtomicInteger(0);
   final AtomicBoolean running = new AtomicBoolean(false);
   private final AtomicReference<LocationManager> locationManager = new AtomicReference<>();
   /**
    * Status callbacks, timeout tasks and request tasks all run on this thread's looper.
    */
   private final HandlerThread handlerThread = new HandlerThread((XorStringCodec.xorTransform("")).intern(), 5);

   /**
    * The thread must be started before getLooper is called, because the looper exists only once
    * the thread is running.
    */
   private LocationFetcher() {
      this.handlerThread.start();
      this.handler = new Handler(this.handlerThread.getLooper());
      Logger3.logDebug((XorStringCodec.xorTransform("")).intern(), (XorStringCodec.xorTransform("")).intern());
   }

   /**
    * Delegates to the private constructor, so other classes in the package can create an instance.
    */
   LocationFetcher(byte unused) {
      this();
   }

   static Location fetchInitialLocation(LocationFetcher fetcher) {
      return fetcher.fetchLocation((XorStringCodec.xorTransform("")).intern());
   }

   /**
    * Asks LocationProvider for the provider's location. It returns null when the result fails
    * isLocationValid or when anything throws, so callers only ever test for validity.
    */
   private Location fetchLocation(String provider) {
      String tag = (XorStringCodec.xorTransform("")).intern();

      Location location;
      try {
         Location fetched = LocationProvider.getInstance().getLocation(this.getLocationManager(), provider);
         location = fetched;
         Logger3.logDebug(tag, (new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(provider).toString());
         if (!isLocationValid(fetched)) {
            return null;
         }

         Object[] args = new Object[]{provider, location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime()};
         Logger3.logDebug(tag, String.format((XorStringCodec.xorTransform("")).intern(), args));
      } catch (Throwable e) {
         Logger3.logErrorQuiet(tag, (new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(e.getMessage()).toString());
         return null;
      }

      return location;
   }

   /**
    * Returns null once the thread has died, since a handler on its looper would no longer run
    * anything; otherwise it creates the handler lazily if needed.
    */
   final Handler getHandler() {
      if (!this.handlerThread.isAlive()) {
         Logger3.logErrorQuiet((XorStringCodec.xorTransform("")).intern(), (XorStringCodec.xorTransform("")).intern());
         return null;
      } else {
         if (this.handler == null) {
            this.handler = new Handler(this.handlerThread.getLooper());
         }

         return this.handler;
      }
   }

   /**
    * Returns null for null input. Longitude comes before latitude in the argument order.
    */
   private static String formatLocation(Location location) {
      if (location == null) {
         return null;
      } else {
         Object[] args = new Object[]{location.getTime(), location.getProvider(), location.getLongitude(), location.getLatitude(), location.getAltitude(), location.getBearing(), location.getAccuracy()};
         return String.format((XorStringCodec.xorTransform("")).intern(), args);
      }
   }

   /**
    * The checks run in order: location allowed, manager present, no request already running; each
    * failure goes to the callback before any state changes.
    */
   static void startLocating(LocationFetcher fetcher, ConfigStore config, LocationCallback callback) {
      String tag = (XorStringCodec.xorTransform("")).intern();
      LocationProvider.getInstance();
      if (!LocationProvider.isLocationAllowed()) {
         callback.onFailure("");
         return;
      }
      if (fetcher.getLocationManager() == null) {
         callback.onFailure("");
         ErrorReporter.getInstance().recordM(3019);
         return;
      }
      // Only one request may run at a time
      if (!fetcher.running.compareAndSet(false, true)) {
         callback.onFailure("");
         return;
      }
      try {
         // Per-request state is reset before any listener is registered, so the first status event
         // sees a fresh window with no attempts and no stored fix.
         fetcher.pendingRequest.set(config);
         fetcher.startTime.set(System.currentTimeMillis());
         fetcher.lastFixTime.set(0L);
         fetcher.attemptCount.set(0);
         fetcher.lastLocation.set(null);
         if (isGnssAvailable()) {
            fetcher.gnssCallback = new GnssStatusHandler(fetcher, callback);
            if (!fetcher.getLocationManager().registerGnssStatusCallback(fetcher.gnssCallback, fetcher.handler)) {
               callback.onFailure("");
               fetcher.stopListening();
            } else {
               Logger3.logDebug(tag, "");
            }
         } else {
            fetcher.startGpsListener(callback);
         }
         Handler handler = fetcher.getHandler();
         if (handler == null) {
            callback.onFailure("");
         } else {
            // Timeout after 20 s; stopListening removes every pending message, which also cancels
            // this task when the request ends earlier.
            handler.postDelayed(new TimeoutTask(fetcher, callback), 20000L);
         }
         Logger3.logDebug(tag, "");
      } catch (Throwable e) {
         String message = (new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(e.getMessage()).toString();
         Logger3.logErrorQuiet(tag, (new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(e.getMessage()).toString());
         callback.onFailure(message);
         fetcher.stopListening();
      }
   }

   /**
    * Runs on each status event. A request ends on the first accepted fix, or after three attempts.
    * Events that yield an invalid fix, or one too close to the stored fix, return early and leave
    * listening active.
    */
   static void handleStatusUpdate(LocationFetcher fetcher, LocationCallback callback) {
      String key = (XorStringCodec.xorTransform("")).intern();
      String tag = (XorStringCodec.xorTransform("")).intern();
      try {
         // After three attempts the stored fix is reported and listening stops
         if (fetcher.attemptCount.get() >= 3) {
            if (isLocationValid(fetcher.lastLocation.get())) {
               Logger3.logDebug(tag, (XorStringCodec.xorTransform("")).intern());
               callback.onLocation(formatLocation(fetcher.lastLocation.get()));
            } else {
               callback.onFailure((XorStringCodec.xorTransform("")).intern());
            }
            fetcher.stopListening();
            Logger3.logDebug(tag, (XorStringCodec.xorTransform("")).intern());
            return;
         }
         long now = System.currentTimeMillis();
         ConfigStore config = fetcher.pendingRequest.get();
         long interval = config.getDuration(key);
         Logger3.logDebug(tag, (XorStringCodec.xorTransform("")).intern());
         // Window reset. Example: with a duration of 10000 ms and a start 12000 ms ago, the start
         // moves to now and the attempts drop back to 0.
         if (now - fetcher.startTime.get() > interval) {
            fetcher.startTime.set(now);
            fetcher.attemptCount.set(0);
            Logger3.logDebug(tag, (XorStringCodec.xorTransform("")).intern());
         }
         // Fetches at most once every 2000 ms; events that arrive sooner report the stored fix
         // instead of fetching.
         if (now - fetcher.lastFixTime.get() >= 2000L) {
            fetcher.attemptCount.incrementAndGet();
            fetcher.lastFixTime.set(System.currentTimeMillis());
            Logger3.logDebug(tag, (new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(fetcher.attemptCount.get()).toString());
            Location location = fetcher.fetchLocation((XorStringCodec.xorTransform("")).intern());
            if (!isLocationValid(location)) {
               Logger3.logWarnQuiet(tag, (XorStringCodec.xorTransform("")).intern());
               return;
            }
            Location previous = fetcher.lastLocation.get();
            float minDistance = config.getLimit((XorStringCodec.xorTransform("")).intern());
            // distanceTo gives metres. A new fix closer to the stored one than the configured
            // limit is ignored, and listening continues.
            if (previous != null && !(location.distanceTo(previous) >= minDistance)) {
               Logger3.logDebug(tag, (XorStringCodec.xorTransform("")).intern());
               return;
            }
            // Stores a copy, so later changes to the provider's object cannot alter the stored
            // fix.
            fetcher.lastLocation.set(new Location(location));
            callback.onLocation(formatLocation(location));
         } else {
            Location location = fetcher.lastLocation.get();
            if (!isLocationValid(location)) {
               Logger3.logWarnQuiet(tag, (XorStringCodec.xorTransform("")).intern());
               return;
            }
            ConfigStore current = fetcher.pendingRequest.get();
            // Used only for logging. Example: a duration of 10000 ms with the last fix 3500 ms ago
            // gives 6500 / 1000 = 6 seconds.
            long remainingSeconds = (current != null ? current.getDuration(key) - Math.abs(System.currentTimeMillis() - fetcher.lastFixTime.get()) : 0L) / 1000L;
            Logger3.logDebug(tag, (new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(remainingSeconds).append((XorStringCodec.xorTransform("")).intern()).toString());
            callback.onLocation(formatLocation(location));
         }
         // Reaching here means a fix was reported, so the request ends.
         fetcher.stopListening();
      } catch (Throwable e) {
         Logger3.logWarnQuiet(tag, (new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(e.getMessage()).toString());
         callback.onFailure((new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(e.getMessage()).toString());
         fetcher.stopListening();
      }
   }

   /**
    * Registers the legacy status listener; if registration throws, the failure is reported and the
    * request state is cleared.
    */
   private void startGpsListener(LocationCallback callback) {
      this.gpsListener = new GpsStatusListener(this, callback);

      try {
         this.getLocationManager().addGpsStatusListener(this.gpsListener);
         Logger3.logDebug((XorStringCodec.xorTransform("")).intern(), (XorStringCodec.xorTransform("")).intern());
      } catch (Throwable e) {
         callback.onFailure((new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(e.getMessage()).toString());
         this.stopListening();
      }
   }

   /**
    * Static wrapper that ignores the instance, giving package callers access to the private
    * helpers; describeLocation below works the same way.
    */
   static boolean validateLocation(LocationFetcher fetcher, Location location) {
      return isLocationValid(location);
   }

   static String describeLocation(LocationFetcher fetcher, Location location) {
      return formatLocation(location);
   }

   /**
    * Cancels all pending handler work, then unregisters whichever listener is set. The finally
    * block clears running even when unregistering throws, so the next startLocating can proceed.
    */
   final void stopListening() {
      try {
         Handler current = this.getHandler();
         if (current != null) {
            current.removeCallbacksAndMessages(null);
         }

         if (isGnssAvailable() && this.gnssCallback != null) {
            this.getLocationManager().unregisterGnssStatusCallback(this.gnssCallback);
            this.gnssCallback = null;
         } else if (this.gpsListener != null) {
            this.getLocationManager().removeGpsStatusListener(this.gpsListener);
            this.gpsListener = null;
         }
      } catch (Throwable e) {
         Logger3.logWarnQuiet((XorStringCodec.xorTransform("")).intern(), (new StringBuilder((XorStringCodec.xorTransform("")).intern())).append(e.getMessage()).toString());
         return;
      } finally {
         this.running.set(false);
      }

   }

   /**
    * Prefers the stored fix, then a fresh fetch, and fails only if neither is valid. It does not
    * call stopListening itself.
    */
   static void deliverBestLocation(LocationFetcher fetcher, LocationCallback callback) {
      boolean hasStored = isLocationValid(fetcher.lastLocation.get());
      String tag = (XorStringCodec.xorTransform("")).intern();
      if (hasStored) {
         Logger3.logDebug(tag, (XorStringCodec.xorTransform("")).intern());
         callback.onLocation(formatLocation(fetcher.lastLocation.get()));
         return;
      }
      Location location = fetcher.fetchLocation((XorStringCodec.xorTransform("")).intern());
      Logger3.logDebug(tag, (XorStringCodec.xorTransform("")).intern());
      if (isLocationValid(location)) {
         callback.onLocation(formatLocation(location));
         return;
      }
      callback.onFailure((XorStringCodec.xorTransform("")).intern());
   }

   /**
    * A zero latitude or longitude counts as no fix, so positions exactly on the equator or the
    * prime meridian are rejected.
    */
   static boolean isLocationValid(Location location) {
      return location != null && location.getLatitude() != 0.0D && location.getLongitude() != 0.0D;
   }

   /**
    * Caches the manager on first success. When no context is available it returns null and stores
    * nothing, so the next call tries again.
    */
   final LocationManager getLocationManager() {
      LocationManager manager = this.locationManager.get();
      if (manager == null) {
         Context context = AppContext.getContext();
         if (context != null) {
            manager = (LocationManager)context.getSystemService((XorStringCodec.xorTransform("")).intern());
            this.locationManager.set(manager);
         }
      }

      return manager;
   }

   /**
    * Returns true unconditionally, so startLocating and stopListening always take the GNSS
    * callback branch.
    */
   static boolean isGnssAvailable() {
      return true;
   }

   /**
    * Each failed precondition reports a failure and records its own code. On success the work is
    * posted to the handler thread, so the caller never blocks.
    */
   public final void requestLocation(ConfigStore config, UploadCallback callback) {
      Handler current = this.getHandler();
      String tag = (XorStringCodec.xorTransform("")).intern();
      if (current == null) {
         Logger3.logErrorQuiet(tag, (XorStringCodec.xorTransform("")).intern());
         callback.onUploadFailure((XorStringCodec.xorTransform("")).intern());
         ErrorReporter.getInstance().recordM(3035);
      } else if (!PermissionChecker.hasCorePermission()) {
         Logger3.logWarnQuiet(tag, (XorStringCodec.xorTransform("")).intern());
         callback.onUploadFailure((XorStringCodec.xorTransform("")).intern());
         ErrorReporter.getInstance().recordM(3018);
      } else if (!LocationProvider.getInstance().isLocationEnabled()) {
         Logger3.logWarnQuiet(tag, (XorStringCodec.xorTransform("")).intern());
         callback.onUploadFailure((XorStringCodec.xorTransform("")).intern());
         ErrorReporter.getInstance().recordM(3024);
      } else {
         current.post(new RequestTask(this, callback, config));
      }
   }
}
