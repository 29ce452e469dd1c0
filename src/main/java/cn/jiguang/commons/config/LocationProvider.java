/*
 * Gets the device's location on demand and caches it in memory, in a shared cache and in
 * preferences. Async requests go through enqueueCallback, which queues callbacks under lock and
 * starts at most one background run. That run is runLocationRequest, then obtainLocation, then
 * deliverCallbacks. obtainLocation registers a one-shot listener on a private HandlerThread, waits
 * on a latch with a per-provider timeout, then falls back to last-known fixes and finally the
 * persisted copy. Synchronous reads use getFreshLocation: a memory fix under 40 s old, else the
 * stored JSON if it is under 24 h old.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Single shared instance, reached through getInstance; all fields are per-instance state shared by
 * the caller threads, the pool threads and the handler thread.
 */
public final class LocationProvider {

	/**
	 * Order matters: obtainLocation takes the first entry that passes its filters, while
	 * getBestLastLocation scans all three.
	 */
	private static final String[] PROVIDERS;

	static {
		// The second and third names are computed first but still stored at indexes 1 and 2, so
		// the array order is fixed.
		String[] providers = new String[3];
		String second = XorStringCodec.xorTransform("").intern();
		String third = XorStringCodec.xorTransform("").intern();
		providers[0] = XorStringCodec.xorTransform("").intern();
		providers[1] = second;
		providers[2] = third;
		PROVIDERS = providers;
	}

	/**
	 * Both timeouts bound the latch wait in obtainLocation; which one applies depends on the
	 * chosen provider.
	 */
	private static final long LISTENER_TIMEOUT_MS = 5000; // 正常位置更新超时时间（ms）
	private static final long LISTENER_TIMEOUT_EXTENDED_MS = 8000; // 延长的位置更新超时时间（ms）

	/**
	 * Reads of the same provider within this window, in either clock direction, reuse the stored
	 * result instead of asking LocationManager again.
	 */
	private static final long SECOND_REQUEST_CACHE_WINDOW_MS = 2000; // 多次定位防抖（ms）
	/**
	 * getSavedLocation rejects and deletes a persisted fix whose reference time is more than this
	 * far from now.
	 */
	private static final long MAX_CACHE_AGE_MS = 86400000L; // 缓存上限 24 小时（ms）
	/**
	 * In getBestLastLocation, a candidate newer than the current best by more than this replaces
	 * it regardless of accuracy.
	 */
	private static final long GPS_FRESH_MAX_AGE_MS = 120000L; // 候选位置时间差上限 2 分钟
	/**
	 * A candidate older than the current best by more than two minutes (delta below -120000 ms) is
	 * never chosen.
	 */
	private static final long GPS_FRESH_MIN_AGE_MS = -2 * 60 * 1000; // 候选位置时间差下限 -2 分钟
	/**
	 * getBestLastLocation discards its winner when the fix time is 300000 ms or more from now.
	 */
	private static final long LAST_LOCATION_STALE_THRESHOLD_MS = 300L * 1000L; // 兜底阈值 5 分钟
	/**
	 * Null when no Context was available at construction; every use checks for null first.
	 */
	private final LocationManager locationManager;

	/**
	 * Written by saveLocation and getFreshLocation; obtainLocation reads it after the latch opens
	 * and uses receivedTime to tell a new fix from an old one.
	 */
	private final AtomicReference<LocationInfo> lastLocation = new AtomicReference<LocationInfo>();// 内存缓存（原子读写）
	/**
	 * Set true by the first successful save and never cleared here; until then obtainLocation
	 * skips the restricted provider.
	 */
	private volatile boolean hasLocation = false;

	/**
	 * Guards pendingCallbacks, forced and pending; none of the three is touched outside a block on
	 * this object.
	 */
	private final Object lock = new Object(); // 回调队列和 pending 标志的同步锁

	/**
	 * Filled by enqueueCallback and drained as a whole by deliverCallbacks.
	 */
	private final List<ListenerEntry> pendingCallbacks = new ArrayList<ListenerEntry>();
	/**
	 * Keyed by provider name; queryLastLocation stores null results here too, so a failed read is
	 * not retried within the 2000 ms window.
	 */
	private final ConcurrentHashMap<String, CachedLocation> cachedFixes = new ConcurrentHashMap<String, CachedLocation>();
	/**
	 * Volatile so the unlocked check in ensureHandlerThread sees a thread started by another
	 * caller.
	 */
	private volatile HandlerThread handlerThread;

	/**
	 * Set by a forcing enqueue and cleared only when deliverCallbacks drains the queue.
	 */
	private boolean forced;
	private boolean pending; // 标记是否已有定位在进行中，避免重复触发

	private LocationProvider() {
		Context context = AppContext.getContext();
		// A missing Context leaves locationManager null, which later makes checkLocationEnabled
		// record status 3019.
		this.locationManager = context != null ? (LocationManager) context.getSystemService(XorStringCodec.xorTransform("").intern()) : null;
	}

	// 供单例持有类创建实例
	LocationProvider(byte marker) {
		// The byte argument is ignored; it only gives the holder class a non-private route to the
		// private constructor.
		this();
	}

	/**
	 * Returns the last known fix for one provider, or null. A recent per-provider cache comes
	 * first, then the permission gate and the config gate, which allowDisabled can override.
	 */
	private Location queryLastLocation(LocationManager manager, String provider,
			boolean allowDisabled) {
		final String LOG_TAG = XorStringCodec.xorTransform("").intern();
		final String LOG_PROVIDER_EXCEPTION = XorStringCodec.xorTransform("").intern();

		if (manager == null || provider == null) {
			Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern());
			return null;
		}

		long now = System.currentTimeMillis();
		CachedLocation cached = cachedFixes.get(provider);
		// The cache check comes before isLocationAllowed, so a result stored within the window is
		// returned without rechecking permission.
		if (cached != null && Math.abs(now - cached.time) < SECOND_REQUEST_CACHE_WINDOW_MS) {
			Logger3.logDebug(LOG_TAG,  XorStringCodec.xorTransform("").intern() + provider);
			return cached.location;
		}

		if (!isLocationAllowed()) {
			return null;
		}

		Location location = null;
		try {
			boolean enabled = isConfigEnabled();
			// When allowDisabled is false and the config gate says no, location stays null but is
			// still cached below.
			if (allowDisabled || enabled) {
				location = manager.getLastKnownLocation(provider);
			}
			Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + provider + XorStringCodec.xorTransform("").intern() + (location != null));
		} catch (SecurityException e) {
			Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern() + provider + LOG_PROVIDER_EXCEPTION + e.getMessage());
		} catch (Throwable e) {
			Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern() + provider + LOG_PROVIDER_EXCEPTION + e.getMessage());
		}

		// Runs after both success and exceptions, so a throwing provider is also held off for the
		// debounce window.
		cachedFixes.put(provider, new CachedLocation(location, now));

		return location;
	}

	/**
	 * Location 转 LocationInfo
	 */
	private static LocationInfo convertLocation(Location location) {
		// receivedTime is the local clock at conversion time, distinct from the fix's own time;
		// obtainLocation compares it with its start time.
		if (location == null) return null;
		LocationInfo info = new LocationInfo();
		info.latitude = location.getLatitude();
		info.longitude = location.getLongitude();
		info.accuracy = location.getAccuracy();
		info.bearing = location.getBearing();
		info.speed = location.getSpeed();
		info.altitude = location.getAltitude();
		info.provider = location.getProvider();
		info.time = location.getTime();
		info.receivedTime = System.currentTimeMillis();
		info.fromMockProvider = location.isFromMockProvider();
		return info;
	}

	static LocationInfo toLocationInfo(LocationProvider provider, Location location) {
		return convertLocation(location);
	}

	/**
	 * 获取位置信息
	 */
	private LocationInfo obtainLocation(String excludeProvider) {
		boolean hadLocation = this.hasLocation;

		String providerToQuery = null;

		final String restrictedProvider = XorStringCodec.xorTransform("").intern();
		final String LOG_TAG = XorStringCodec.xorTransform("").intern();
		final String LOG_MSG_EMPTY = XorStringCodec.xorTransform("").intern();
		final String LOG_PARAM_TIME_SUFFIX = XorStringCodec.xorTransform("").intern();

		// A provider qualifies if it is not excluded and is enabled; the restricted one also needs
		// hasLocation to be true.
		for (String p : PROVIDERS) {
			if (!p.equals(excludeProvider) &&
					(hadLocation || !restrictedProvider.equals(p)) &&
					isProviderAvailable(p)) {
				providerToQuery = p;
				Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + providerToQuery);
				break;
			}
		}

		if (providerToQuery == null) {
			Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern());
		}

		// A pending forced request lets the last-known reads skip the config gate.
		boolean allowDisabled = isForced();
		// With no usable provider there is nothing to listen to, so only cached sources are tried:
		// fresh last-known fixes, then the persisted copy.
		if (providerToQuery == null) {
			LocationInfo bestLocation = getBestLastLocation(true, allowDisabled);
			if (bestLocation != null) return bestLocation;

			LocationInfo savedLocation = getSavedLocation();
			if (savedLocation != null) return savedLocation;

			return null;
		}

		if (!allowDisabled && !isConfigEnabled()) {
			Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern());
			return null;
		}

		if (!isLocationAllowed()) {
			return null;
		}

		// Every failure branch below calls releaseLatch, so await returns at once when no listener
		// was registered.
		final CountDownLatch latch = new CountDownLatch(1);
		final LocationUpdateListener listener = new LocationUpdateListener(this, latch);

		try {
			long localBeforeTime = System.currentTimeMillis();

			try {
				ensureHandlerThread();

				if (locationManager != null && providerToQuery != null) {
					if (isProviderAvailable(providerToQuery)) {
						if (isLocationAllowed()) {
							// Updates are delivered on the handler thread's looper; the calling
							// thread does not need a looper and just blocks on the latch.
							locationManager.requestLocationUpdates(
									providerToQuery,
									2000,
									0,
									listener,
									handlerThread.getLooper()
							);
							Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + providerToQuery);
						} else {
							releaseLatch(latch);
						}
					} else {
						Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern() + providerToQuery);
						releaseLatch(latch);
					}
				} else {
					Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern());
					releaseLatch(latch);
				}
			} catch (Throwable e) {
				Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern() + e.getMessage());
				releaseLatch(latch);
			}

			// Example: the restricted provider waits 2000 ms, one named provider 5000 ms, another
			// 8000 ms; any other name keeps the 5000 ms default.
			long timeoutMs = LISTENER_TIMEOUT_MS;
			if (providerToQuery != null) {
				if (providerToQuery.equals(restrictedProvider)) {
					timeoutMs = 2000;
				} else if (providerToQuery.equals(XorStringCodec.xorTransform("").intern())) {
					timeoutMs = LISTENER_TIMEOUT_MS;
				} else if (providerToQuery.equals(XorStringCodec.xorTransform("").intern())) {
					timeoutMs = LISTENER_TIMEOUT_EXTENDED_MS;
				}
			}

			boolean locationObtained = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
			// Whole seconds for logging, truncated: 4500 ms gives 4.
			long timeConsumed = Math.abs(System.currentTimeMillis() - localBeforeTime) / 1000;

			if (locationObtained) {
				LocationInfo listenedLocation = lastLocation.get();
				if (listenedLocation != null) {
					long listenedTime = listenedLocation.receivedTime;

					// A fix whose receivedTime predates localBeforeTime was stored before this
					// request and is treated as no result.
					if (listenedTime >= localBeforeTime) {
						Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + timeConsumed + LOG_PARAM_TIME_SUFFIX);
						return listenedLocation;
					} else {
						Logger3.logWarnQuiet(LOG_TAG, LOG_MSG_EMPTY);
					}
				} else {
					Logger3.logWarnQuiet(LOG_TAG, LOG_MSG_EMPTY);
				}
			} else {
				Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern() + providerToQuery + XorStringCodec.xorTransform("").intern() + timeConsumed + LOG_PARAM_TIME_SUFFIX);
			}

			// Live updates gave nothing, so recent last-known fixes from all providers are tried.
			LocationInfo newerLocation = getBestLastLocation(true, isForced());
			if (newerLocation != null) {
				return newerLocation;
			}

			// The recursive call passes a non-null excludeProvider, so there is at most one retry.
			if (excludeProvider == null) {
				Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern());
				return obtainLocation(providerToQuery);
			}

			return null;
		} catch (InterruptedException e) {
			Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern() + e.getMessage());
			// Restores the interrupt flag that await cleared, so callers further up can still see
			// it.
			Thread.currentThread().interrupt();
			return null;
		} finally {
			// Runs on every exit, including after the recursive retry, so the listener is
			// unregistered even when registration never happened.
			removeListenerAndRelease(listener, latch);
		}
	}

	/**
	 * 从多个位置提供者中获取最新的位置信息
	 */
	private LocationInfo getBestLastLocation(boolean checkFresh, boolean allowDisabled) {
		final String LOG_PROVIDER_PREFIX = XorStringCodec.xorTransform("").intern();
		final String LOG_TAG = XorStringCodec.xorTransform("").intern();

		try {
			Location bestLocation = null;

			for (String provider : PROVIDERS) {
				try {
					if (!isProviderAvailable(provider)) continue;

					Location candidate = queryLastLocation(locationManager, provider, allowDisabled);
					if (candidate != null) {
						Logger3.logDebug(LOG_TAG, LOG_PROVIDER_PREFIX + provider + XorStringCodec.xorTransform("").intern());
					}

					if (candidate != null) {
						boolean better = false;

						if (bestLocation == null) {
							better = true;
						} else {
							// Example: best at t, candidate at t+180000 gives delta 180000 over
							// 120000, so the candidate wins; at t-150000 the delta is below
							// -120000, so it is ignored.
							long timeDelta = candidate.getTime() - bestLocation.getTime();
							boolean veryRecent = timeDelta > GPS_FRESH_MAX_AGE_MS;
							boolean isSignificantlyOlder = timeDelta < GPS_FRESH_MIN_AGE_MS;

							if (!isSignificantlyOlder) {
								if (veryRecent) {
									better = true;
								} else {
									// Within the two-minute band, a smaller accuracy value wins. A
									// newer fix also wins if its accuracy value is at most 200
									// larger: delta 30000 with 250 against 100 gives 150 ≤ 200, so
									// it is replaced.
									float accuracyDelta = candidate.getAccuracy() - bestLocation.getAccuracy();
									boolean isMoreAccurate = accuracyDelta < 0;
									boolean isOlderButMoreAccurate = timeDelta > 0 && accuracyDelta <= 200;
									if (isMoreAccurate || isOlderButMoreAccurate) {
										better = true;
									}
								}
							}
						}

						if (better) {
							bestLocation = candidate;
						}
					}
				} catch (Throwable e) {
					Logger3.logWarnQuiet(LOG_TAG, LOG_PROVIDER_PREFIX + provider + XorStringCodec.xorTransform("").intern() + e.getMessage());
				}
			}

			if (bestLocation != null) {
				long now = System.currentTimeMillis();
				long ageMs = Math.abs(now - bestLocation.getTime());

				// The 40 s test lies inside the 5-minute one, so in effect a fix is kept when its
				// age is under 300000 ms.
				boolean veryFresh = ageMs < 40 * 1000;
				boolean acceptableFreshness = ageMs < LAST_LOCATION_STALE_THRESHOLD_MS;

				if (veryFresh || acceptableFreshness) {
					Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + ageMs + XorStringCodec.xorTransform("").intern() + bestLocation.getProvider());
					return convertLocation(bestLocation);
				}

				Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + ageMs + XorStringCodec.xorTransform("").intern());
			} else {
				Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern());
			}
		} catch (Throwable e) {
			Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern() + e.getMessage());
		}

		return null;
	}

	/**
	 * 获取单例实例
	 */
	public static LocationProvider getInstance() {
		// The holder class creates the instance on first access.
		return SingletonHolder4.INSTANCE;
	}

	private void removeListener(LocationListener listener) {
		try {
			if (locationManager != null && listener != null) {
				// Stops updates for this listener so the handler thread receives no more callbacks
				// for a finished request.
				locationManager.removeUpdates(listener);

			}
		} catch (Throwable e) {
			String message = XorStringCodec.xorTransform("").intern() + e.getMessage();
			Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message);
		}
	}

	/**
	 * Run from the finally block in obtainLocation; it also opens the latch in case the wait was
	 * skipped by an exception.
	 */
	private void removeListenerAndRelease(LocationListener listener, CountDownLatch latch) {
		try {
			removeListener(listener);
			releaseLatch(latch);
		} catch (Throwable e) {
			String message = XorStringCodec.xorTransform("").intern() + e.getMessage();
			Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message);
		}
	}

	/**
	 * Delivers with no location, using the current forced state as forceRefresh, so the queue
	 * drains unless forced becomes true later.
	 */
	private void refreshLocation(LocationInfo newLocation) {
		deliverCallbacks(null, isForced());
	}

	/**
	 * Drains the queue and invokes each callback outside the lock. Without a location, while
	 * forced is set and forceRefresh is false, it leaves the queue and schedules another delivery
	 * instead.
	 */
	private void deliverCallbacks(LocationInfo newLocation, boolean forceRefresh) {
		List<ListenerEntry> listeners;
		boolean refreshed = false;
		LocationInfo freshlyFetched = null;
		synchronized (lock) {
			// Example: runLocationRequest read forced as false, then a forcing enqueue set it
			// during the run; the result is null, so the queue is kept and handed to
			// DeliverRunnable.
			if (newLocation == null && forced && !forceRefresh) {
				listeners = null;
			} else {
				listeners = new ArrayList<ListenerEntry>(pendingCallbacks);
				pendingCallbacks.clear();
				forced = false;
				pending = false;
			}
		}

		// 有强制刷新请求时不直接回调空结果，改为重新调度
		if (listeners == null) {
			boolean scheduled = ThreadPoolManager.getInstance().execute(
					new DeliverRunnable(this),
					TaskPriority.DEFAULT);
			if (!scheduled) {
				Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(),  XorStringCodec.xorTransform("").intern());
				// Calling inline with forceRefresh true takes the drain branch, which ends the
				// recursion.
				deliverCallbacks(null, true);
			}
			return;
		}

		for (ListenerEntry entry : listeners) {
			LocationInfo payload = newLocation;
			// Only entries created with requireFresh get a fallback value; getFreshLocation runs
			// at most once per delivery and is shared by every such entry.
			if (payload == null && entry.flag) {
				if (!refreshed) {
					freshlyFetched = getFreshLocation();
					refreshed = true;
				}
				payload = freshlyFetched;
			}
			invokeCallback(entry.callback, payload);
		}
	}

	/**
	 * 执行一次定位，保存结果并分发给排队的回调
	 */
	static void runLocationRequest(LocationProvider provider) {
		final String LOG_FINISHED = XorStringCodec.xorTransform("").intern();
		final String LOG_TAG = XorStringCodec.xorTransform("").intern();

		// Read before the potentially long obtainLocation call, so a force set during the run is
		// compared against this earlier snapshot.
		boolean forceRefresh = provider.isForced();
		LocationInfo location = null;
		try {
			Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern());
			location = provider.obtainLocation(null);
			String message;
			if (location != null) {
				provider.saveLocation(location);
				message = XorStringCodec.xorTransform("").intern();
			} else {
				message = XorStringCodec.xorTransform("").intern();
			}
			Logger3.logDebug(LOG_TAG, message);
		} catch (Throwable e) {
			Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern() + e.getMessage());
		} finally {
			// In finally, so callbacks are answered and pending is cleared even when obtaining
			// throws.
			provider.deliverCallbacks(location, forceRefresh);
			Logger3.logDebug(LOG_TAG, LOG_FINISHED);
		}
	}

	/**
	 * Lets code outside this class save a fix through the full saveLocation path.
	 */
	static void storeLocation(LocationProvider provider, LocationInfo locationInfo) {
		provider.saveLocation(locationInfo);
	}

	/**
	 * Lets code outside this class open a request's latch through the guarded releaseLatch.
	 */
	static void countDown(LocationProvider provider, CountDownLatch latch) {
		releaseLatch(latch);
	}

	private static void invokeCallback(LocationRequestCallback callback, LocationInfo location) {
		if (callback == null) return;
		// Callback exceptions are logged and swallowed so one failing callback does not stop
		// delivery to the rest.
		try {
			callback.onLocation(location);
		} catch (Throwable e) {
			String message = XorStringCodec.xorTransform("").intern() + e.getMessage();
			Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message);
		}
	}

	/**
	 * 加入回调队列，若无进行中的定位则启动一次定位
	 */
	private void enqueueCallback(LocationRequestCallback callback, boolean forceRefresh, boolean requireFresh) {
		synchronized (lock) {
			if (callback != null) {
				pendingCallbacks.add(new ListenerEntry(callback, requireFresh));
			}
			if (forceRefresh) {
				forced = true;
			}
			if (!pending) {
				pending = true;
			} else {
				Logger3.logDebug(XorStringCodec.xorTransform("").intern(),  XorStringCodec.xorTransform("").intern());
				return;
			}
		}

		boolean scheduled = ThreadPoolManager.getInstance().execute(
				new StartLocationRunnable(this),
				TaskPriority.DEFAULT);
		if (!scheduled) {
			Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(),  XorStringCodec.xorTransform("").intern());
			// When the pool refuses the task, queued callbacks are answered immediately without a
			// location rather than left waiting.
			refreshLocation(null);
		}
	}

	/**
	 * 释放 latch
	 */
	private static void releaseLatch(CountDownLatch latch) {
		try {
			if (latch != null && latch.getCount() > 0) {
				latch.countDown();
			}
		} catch (Throwable e) {
			String message = XorStringCodec.xorTransform("").intern() + e.getMessage();
			Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message); // 失败
		}
	}

	/**
	 * 保存位置信息到缓存
	 */
	private void saveLocation(LocationInfo locationInfo) {
		final String LOG_TAG = XorStringCodec.xorTransform("").intern();

		if (locationInfo == null) {
			Logger3.logWarnQuiet(LOG_TAG,  XorStringCodec.xorTransform("").intern());
			return;
		}

		Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern());

		lastLocation.set(locationInfo);
		hasLocation = true;

		CacheManager.getInstance().put(1502, locationInfo);

		persistLocation(locationInfo);
		Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern());
	}

	/**
	 * 持久化地理位置到存储
	 */
	private static void persistLocation(LocationInfo locationInfo) {
		final String LOG_TAG = XorStringCodec.xorTransform("").intern();

		String message;
		if (locationInfo != null) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.latitude);
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.longitude);
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.accuracy);
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.altitude);
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.bearing);
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.speed);
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.time);
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.receivedTime);
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.provider != null ? locationInfo.provider : "");
				jsonObject.put(XorStringCodec.xorTransform("").intern(), locationInfo.fromMockProvider);

				String json = jsonObject.toString();

				Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + json);
				PrefsStore.getInstance().putString(XorStringCodec.xorTransform("").intern(), json);
				Logger3.logDebug(LOG_TAG, "");
				return;
			} catch (Throwable e) {
				message = XorStringCodec.xorTransform("").intern() + e.getMessage();
			}
		} else {
			message = "";
		}
		Logger3.logWarnQuiet(LOG_TAG, message);
	}

	/**
	 * 检查位置权限
	 */
	public static boolean isLocationAllowed() {
		if (SessionConfig.getInstance().getServiceEnabled()) {
			return true;
		}

		if (Build.VERSION.SDK_INT >= 29) {
			try {
				Context context = AppContext.getContext();
				if (context != null) {
					int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
					if (targetSdkVersion < 29) {
						return true;
					}
				}
			} catch (Throwable e) {
			}

			boolean hasPermission = false;
			if (android.os.Build.VERSION.SDK_INT >= 29) {
				hasPermission = PermissionChecker.hasPermission(XorStringCodec.xorTransform("").intern());
			}

			if (!hasPermission) {
				Logger3.logDebug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
				return false;
			}
		}

		return true;
	}

	/**
	 * 判断提供者是否可用
	 *
	 * @param provider 位置提供者名称
	 * @return boolean 是否可用
	 */
	private boolean isProviderAvailable(String provider) {
		try {
			LocationManager lm = this.locationManager;
			return lm != null && lm.isProviderEnabled(provider);
		} catch (Throwable e) {
			String message = XorStringCodec.xorTransform("").intern() + e.getMessage();
			Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message);
			return false;
		}
	}

	/**
	 * 确保 HandlerThread 已启动
	 */
	private void ensureHandlerThread() {
		if (handlerThread != null && handlerThread.isAlive()) return;
		synchronized (this) {
			if (handlerThread == null || !handlerThread.isAlive()) {
				handlerThread = new HandlerThread(XorStringCodec.xorTransform("").intern());
				handlerThread.start();
			}
		}
	}

	/**
	 * 获取合并后的新鲜位置，优先读缓存，其次读持久化存储并刷新缓存
	 */
	private LocationInfo getFreshLocation() {
		LocationInfo cached = getCachedLocation();
		if (cached != null) return cached;

		LocationInfo saved = getSavedLocation();
		final String LOG_TAG = XorStringCodec.xorTransform("").intern();
		if (saved != null) {
			Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + saved.latitude + XorStringCodec.xorTransform("").intern() + saved.longitude); // 从存储获取
			lastLocation.set(saved);
			return saved;
		}

		Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern()); // 未获取
		return null;
	}

	/**
	 * 获取内存缓存的新鲜位置
	 */
	private LocationInfo getCachedLocation() {
		LocationInfo cached = lastLocation.get();
		if (cached != null) {
			long now = System.currentTimeMillis();
			long locationTime = cached.time;
			if (Math.abs(now - locationTime) < 40 * 1000) { // 很新鲜
				return cached;
			}
		}
		return null;
	}

	/**
	 * 检查系统定位功能是否启用
	 */
	private boolean checkLocationEnabled() {
		LocationManager locationManager = this.locationManager;
		final String LOG_TAG = XorStringCodec.xorTransform("").intern();

		if (locationManager == null) {
			Logger3.logWarnQuiet(LOG_TAG,  XorStringCodec.xorTransform("").intern()); // 未获取到LocationManager
			ErrorReporter.getInstance().recordStatus(3019); // 3019: LocationManager 为空
			return false;
		}

		if (!PermissionChecker.hasCorePermission()) {
			Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern()); // 定位权限异常
			ErrorReporter.getInstance().recordStatus(3018); // 3018: 缺少定位权限
			return false;
		}

		if (!isLocationEnabled()) {
			Logger3.logWarnQuiet(LOG_TAG, XorStringCodec.xorTransform("").intern()); // 定位未启用
			ErrorReporter.getInstance().recordStatus(3024); // 3024: 定位未启用
			return false;
		}

		return true;
	}

	private static boolean isConfigEnabled() {
		try {
			// Any failure, including a non-Boolean result, counts as enabled.
			return (Boolean) FrequencyLimiter.getInstance().checkAll(1502, true, true, true, false, false);
		} catch (Throwable e) {
			return true;
		}
	}

	/**
	 * Read under the lock because forced is a plain field written by other threads.
	 */
	final boolean isForced() {
		synchronized (lock) {
			return forced;
		}
	}

	/**
	 * 清除持久化的位置缓存
	 */
	private static void removeCachedLocation() {
		try {
			PrefsStore.getInstance().remove2(XorStringCodec.xorTransform("").intern());
		} catch (Throwable e) {
			String message = XorStringCodec.xorTransform("").intern() + e.getMessage();
			Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message);
		}
	}

	public Location getLocation(LocationManager lm, String pvd) {
		// allowDisabled is false, so the config gate applies and a disabled gate yields null.
		return queryLastLocation(lm, pvd, false);
	}

	/**
	 * 获取位置信息（异步）
	 *
	 * @param needsFreshLocation 是否需要获取新鲜位置
	 * @param callback 请求回调
	 */
	public final void requestLocation(boolean needsFreshLocation, LocationRequestCallback callback) {
		if (!checkLocationEnabled()) {
			invokeCallback(callback, getFreshLocation());
			return;
		}
		enqueueCallback(callback, needsFreshLocation, true);
	}

	/**
	 * 获取当前位置信息（同步）
	 *
	 * @return 当前位置信息，失败时返回 null
	 */
	public final LocationInfo getCurrentLocation() {
		if (!checkLocationEnabled()) return null;

		final String LOG_FETCHING       = XorStringCodec.xorTransform("").intern();
		final String LOG_TAG            = XorStringCodec.xorTransform("").intern();

		Logger3.logDebug(LOG_TAG, LOG_FETCHING);

		LocationInfo location = getFreshLocation();
		if (location != null) {
			Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + location.latitude + XorStringCodec.xorTransform("").intern() + location.longitude);
			ErrorReporter.getInstance().recordStatus(3000);
			enqueueCallback(null, false, false);
			return location;
		}

		Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern());
		Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern());
		ErrorReporter.getInstance().recordStatus(3001);
		enqueueCallback(null, false, false);
		return null;
	}

	public final boolean isLocationEnabled() {
		try {
			LocationManager lm = locationManager;
			if (lm != null) {
				// API 31 and later use the system's overall location switch; earlier versions
				// count location as on if any of three providers is enabled.
				if (Build.VERSION.SDK_INT >= 31) {
					return lm.isLocationEnabled();
				} else {
					return lm.isProviderEnabled(XorStringCodec.xorTransform("").intern()) ||
							lm.isProviderEnabled(XorStringCodec.xorTransform("").intern()) ||
							lm.isProviderEnabled(XorStringCodec.xorTransform("").intern());
				}
			}
		} catch (Throwable e) {
			String message = XorStringCodec.xorTransform("").intern() + e.getMessage();
			Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message); // 检查位置启用异常
		}
		return false;
	}

	/**
	 * Parses the persisted JSON and returns it only if it passes validity checks; otherwise the
	 * stored entry is deleted. Missing keys fall back to zero, empty or false defaults.
	 */
	public final LocationInfo getSavedLocation() {
		final String LOG_TAG = XorStringCodec.xorTransform("").intern();

		try {
			String jsonStr = PrefsStore.getInstance().getString(XorStringCodec.xorTransform("").intern(), null);

			if (TextUtils.isEmpty(jsonStr)) return null;

			JSONObject jsonObject = new JSONObject(jsonStr);
			LocationInfo locationInfo = new LocationInfo();

			locationInfo.latitude = jsonObject.optDouble(XorStringCodec.xorTransform("").intern(), 0.0);
			locationInfo.longitude = jsonObject.optDouble(XorStringCodec.xorTransform("").intern(), 0.0);
			locationInfo.accuracy = jsonObject.optDouble(XorStringCodec.xorTransform("").intern(), 0.0);
			locationInfo.altitude = jsonObject.optDouble(XorStringCodec.xorTransform("").intern(), 0.0);
			locationInfo.bearing = jsonObject.optDouble(XorStringCodec.xorTransform("").intern(), 0.0);
			locationInfo.speed = jsonObject.optDouble(XorStringCodec.xorTransform("").intern(), 0.0);
			locationInfo.time = jsonObject.optLong(XorStringCodec.xorTransform("").intern(), 0L);
			locationInfo.receivedTime = jsonObject.optLong(XorStringCodec.xorTransform("").intern(), 0L);
			locationInfo.provider = jsonObject.optString(XorStringCodec.xorTransform("").intern(), "");
			locationInfo.fromMockProvider = jsonObject.optBoolean(XorStringCodec.xorTransform("").intern(), false);

			boolean valid = true;

			// A stored fix at exactly 0,0 is treated as absent, as are the defaults for missing
			// coordinates.
			if (locationInfo.latitude == 0.0 && locationInfo.longitude == 0.0) {
				valid = false;
			}

			// Example: receivedTime 0 and time 5000 make 5000 the reference; if both are 0 or
			// negative, the entry is invalid and deleted.
			long referenceTime = locationInfo.receivedTime > 0 ? locationInfo.receivedTime : locationInfo.time;
			if (referenceTime <= 0) {
				valid = false;
			} else if (valid) {
				long currentTime = System.currentTimeMillis();
				long ageMs = Math.abs(currentTime - referenceTime);

				// An entry more than 86400000 ms from now, in either direction, fails and is
				// deleted.
				if (ageMs > MAX_CACHE_AGE_MS) {
					Logger3.logDebug(LOG_TAG, XorStringCodec.xorTransform("").intern() + ageMs / 1000);
					valid = false;
				}
			}

			if (!valid) {
				removeCachedLocation();
				return null;
			}

			return locationInfo;
		} catch (Throwable e) {
			Logger3.logWarnQuiet(LOG_TAG,  XorStringCodec.xorTransform("").intern() + e.getMessage());
		}

		return null;
	}
}
