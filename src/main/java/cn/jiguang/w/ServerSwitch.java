/*
 * Keeps a server-controlled on/off switch with an expiry time, plus a mode number, in static
 * fields shared by every caller. checkState does its work only while fetchStarted is null: it
 * restores the saved switch and, once the expiry has passed, submits a FetchTask. That task posts
 * to each host in turn. For a reply that echoes its sequence id, applyResponse sets and saves the
 * switch, expiry and mode. refresh clears the guard so checkState can fetch again.
 */
package cn.jiguang.w;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.util.HashUtils;

import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ServerSwitch {

	private final static String HOST = cn.jiguang.util.StringDecoder.decode(new byte[]{});
	private final static String BACKUP_HOST = cn.jiguang.util.StringDecoder.decode(new byte[]{});

	/**
	 * Holds the current switch value. setState and restoreState replace this AtomicBoolean rather
	 * than set it, so any reference held elsewhere would go stale.
	 */
	private static AtomicBoolean enabled = new AtomicBoolean(false);
	private static long expiry = 0L;
	/**
	 * Null until checkState starts its work, then true, after which checkState only returns the
	 * cached value. refresh and a 3006 reply set it back to null.
	 */
	private static Boolean fetchStarted = null;
	private static LinkedList<String> hosts = new LinkedList<String>();

	private static Boolean modeOn = null;
	private static int onMode = 1;
	private static int defaultMode = 2;

	static {
		hosts.clear();
		hosts.add(HOST);
		hosts.add(BACKUP_HOST);
	}

	/**
	 * Only mode 1 turns modeOn on; every other value, including the default 2, turns it off.
	 */
	private static void setMode(Context context, int mode) {
		modeOn = mode == onMode;
	}

	/**
	 * Saves first, then updates expiry and the switch. Only a change of value posts event 81
	 * through JCoreManager.onEvent, with the new value in a Bundle.
	 */
	private static void setState(Context context, boolean state, long expireTime) {
		saveState(context, state, expireTime);
		ServerSwitch.expiry = expireTime;

		boolean changed = (enabled.get() != state);
		String TAG = XorStringCodec._se_v1("").intern();
		if (changed) {
			cn.jiguang.x.f.c(TAG, XorStringCodec._se_v1("").intern() + state);
			if (!state) {
				enabled = new AtomicBoolean(state);
			}

			Bundle bundle = new Bundle();
			bundle.putBoolean(XorStringCodec._se_v1("").intern(), state);
			JCoreManager.onEvent(context, "", 81, null, bundle);
		}

		if (state) {
			cn.jiguang.x.f.l(TAG, XorStringCodec._se_v1("").intern());
		}

		enabled = new AtomicBoolean(state);
		cn.jiguang.x.f.f(TAG, XorStringCodec._se_v1("").intern() + state + XorStringCodec._se_v1("").intern() + ServerSwitch.expiry);
	}

	public static boolean isModeOn() {

		// Without a context, modeOn stays null and false is returned, so a later call tries the
		// load again.
		if (modeOn == null) {
			Context context = cn.jiguang.aw.d.a(null);
			if (context == null)
				return false;

			SharedPreferences sp = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
			int mode = sp.getInt(XorStringCodec._se_v1("").intern(), defaultMode);
			ServerSwitch.setMode(context, mode);
		}
		if (modeOn == null) {
			return false;
		}
		return modeOn;
	}

	/**
	 * Synchronized so only one caller can pass the fetchStarted guard. Before init or without an
	 * app key, it returns the cached value and leaves the guard unset, so a later call can still
	 * start the fetch.
	 */
	public static synchronized boolean checkState(Context context) {
		if (!cn.jiguang.internal.JConstants.isCallInit.get()) {
			return enabled.get();
		}

		String appKey = cn.jiguang.appinfo2.AppInfo.getAppKey(context);
		if (TextUtils.isEmpty(appKey)) {
			return enabled.get();
		}

        if (fetchStarted != null) {
            return enabled.get();
        }
        fetchStarted = true;

		String TAG = XorStringCodec._se_v1("").intern();
		cn.jiguang.x.f.c(TAG, XorStringCodec._se_v1("").intern());
		ServerSwitch.restoreState(context);

		// Example: a restored expiry one hour ahead skips the fetch; an expiry still at 0 submits
		// the task with no delay.
		if (System.currentTimeMillis() > expiry) {
			cn.jiguang.av.TaskLauncher.submit(XorStringCodec._se_v1("").intern(), new FetchTask(context), 0L, false);
		}
		else {
			if (enabled.get()) {
				cn.jiguang.x.f.l("", XorStringCodec._se_v1("").intern());
			}
			cn.jiguang.x.f.c("", XorStringCodec._se_v1("").intern());
		}
		return enabled.get();

	}

	/**
	 * Starts a new fetch cycle unless checkState has not run yet and the expiry has passed, in
	 * which case checkState alone will fetch.
	 */
	public static void refresh(Context context) {

		String TAG = XorStringCodec._se_v1("").intern(), message = XorStringCodec._se_v1("").intern(), TAG_EX = XorStringCodec._se_v1("").intern();
		cn.jiguang.x.f.c(TAG_EX, message);

		if (context == null) {
			cn.jiguang.x.f.i(TAG_EX, XorStringCodec._se_v1("").intern());
			return;
		}

		try {
			// Trace: fetchStarted null with the expiry past gives false; fetchStarted true, or an
			// expiry still ahead, gives true.
			boolean refresh = !(fetchStarted == null && System.currentTimeMillis() > expiry);
			cn.jiguang.x.f.c(TAG_EX, TAG + refresh + XorStringCodec._se_v1("").intern() + fetchStarted +
					XorStringCodec._se_v1("").intern() + expiry);

			if (refresh) {
				cn.jiguang.x.f.c(TAG_EX, XorStringCodec._se_v1("").intern());
				// Clearing the guard and expiry, and saving the current value with expiry 0, lets
				// the checkState below submit a new fetch.
				fetchStarted = null;
				expiry = 0L;
				setState(context, enabled.get(), expiry);
			}

			checkState(context);
		} catch (Throwable t) {
			cn.jiguang.x.f.l(TAG_EX, XorStringCodec._se_v1("").intern() + t.getMessage());
		}
	}

	/**
	 * Reads the switch object from the reply, then the mode. A null reply changes nothing, and a
	 * reply without the switch object still updates the mode.
	 */
	private static void applyResponse(Context context, JSONObject response) {
		String TAG = XorStringCodec._se_v1("").intern(), message = XorStringCodec._se_v1("").intern();
		if (response == null) {
			return;
		}
		try {
			JSONObject ch = response.optJSONObject(XorStringCodec._se_v1("").intern());
			if (ch != null) {
				String state = ch.optString(XorStringCodec._se_v1("").intern());
				boolean isEnable = XorStringCodec._se_v1("").intern().equals(state);
				// The expiry is in seconds and defaults to 12 hours (43200) when absent.
				long expire = ch.optLong(XorStringCodec._se_v1("").intern(), 12 * 60 * 60);
				cn.jiguang.x.f.c(TAG, message + isEnable + XorStringCodec._se_v1("").intern() + expire);

				// Clamped to 0..86400 seconds: 100000 becomes 86400, so expiry becomes now plus
				// 86,400,000 ms, and 0 or less expires at once.
				if (expire <= 0) {
					expire = 0;
				} else if (expire >= 24 * 60 * 60) {
					expire = 24 * 60 * 60;
				}
				ServerSwitch.setState(context, isEnable, System.currentTimeMillis() + 1000 * expire);
			}

			// Saved as well as applied, so isModeOn can load it in a later process.
			int mode = response.optInt(XorStringCodec._se_v1("").intern(), defaultMode);

			saveMode(context, mode);
			ServerSwitch.setMode(context, mode);
		} catch (Throwable t) {
			cn.jiguang.x.f.i(TAG, XorStringCodec._se_v1("").intern() + t.getMessage());
		}
	}

	private static void saveMode(Context context, int mode) {
		String TAG = XorStringCodec._se_v1("").intern(), message = XorStringCodec._se_v1("").intern();

		try {
			cn.jiguang.x.f.c(TAG, message + mode);
			SharedPreferences sp = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(XorStringCodec._se_v1("").intern(), mode).apply();

		} catch (Throwable t) {
			cn.jiguang.x.f.i(TAG, XorStringCodec._se_v1("").intern() + t);
		}
	}

	private static void saveState(Context context, boolean enabled, long expireTime) {

		String TAG = XorStringCodec._se_v1("").intern(), message = XorStringCodec._se_v1("").intern();
		try {
			String state = enabled + "" + expireTime;
			cn.jiguang.x.f.c(TAG, message + state);
			SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("", state).apply();

		} catch (Throwable t) {
			cn.jiguang.x.f.i(TAG, "" + t.getMessage());
		}
	}

	/**
	 * Returns false before init, without a context, or when cn.jiguang.am.c.a().a(context) is
	 * false. Otherwise the first call runs checkState and later calls return the cached value.
	 */
	public static boolean isActive() {

		Context context = cn.jiguang.aw.d.a(null);
		if (context == null || !cn.jiguang.internal.JConstants.isCallInit.get()) {
			return false;
		}

		if (!cn.jiguang.am.c.a().a(context)) {
			return false;
		}

		if (fetchStarted == null && context != null) {
			return checkState(context);
		} else {
			return enabled.get();
		}
	}

	public static Integer c() {
		return 2;
	}

	// Restores the saved switch state and its expiry time from preferences
	private static boolean restoreState(Context context) {
		// Expects a string that splits into the value and the expiry. A missing or unparsable
		// expiry falls into the catch, leaving both fields unchanged, and the method returns
		// false.
		String TAG = XorStringCodec._se_v1("").intern(), message = XorStringCodec._se_v1("").intern(), rawMessage = XorStringCodec._se_v1("").intern();
		try {
			String saved = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE)
					.getString(XorStringCodec._se_v1("").intern(), "");
			cn.jiguang.x.f.f(TAG, rawMessage + saved);
			if (!TextUtils.isEmpty(saved)) {
				String[] parts = saved.split(XorStringCodec._se_v1("").intern());
				boolean state = Boolean.parseBoolean(parts[0]);
				long expire = Long.parseLong(parts[1]);
				cn.jiguang.x.f.c(TAG, message + state + XorStringCodec._se_v1("").intern() + expire);
				expiry = expire;
				enabled = new AtomicBoolean(state);
				return true;
			}
		} catch (Throwable t) {
			cn.jiguang.x.f.i(TAG, XorStringCodec._se_v1("").intern() + t);
		}
		return false;
	}

	/**
	 * Submitted by checkState through TaskLauncher. a() runs one fetch and passes any nonzero
	 * result to cn.jiguang.x.f.i.
	 */
	private static class FetchTask extends cn.jiguang.av.b {

		private Context context;

		FetchTask(Context context) {
			this.context = context;
			// field inherited from cn.jiguang.av.b
            this.h = XorStringCodec._se_v1("").intern();
		}

		/**
		 * Returns 0 once a host answers with code 0, even if the body is empty or its sequence id
		 * differs. Returns -2 when a host answers -3, and -1 for a missing app key, an empty host,
		 * an exception, or every host failing.
		 */
		private int fetch(Context context) {

			String seqKey = XorStringCodec._se_v1("").intern();
			try {
				String appKey = cn.jiguang.appinfo2.AppInfo.getAppKey(context);
				String TAG = XorStringCodec._se_v1("").intern();
				if (TextUtils.isEmpty(appKey)) {
					cn.jiguang.x.f.i(TAG, XorStringCodec._se_v1("").intern());
					return -1;
				}
				cn.jiguang.cache3.LocateResult result = null;
				long timeInDay = cn.jiguang.stats2.AnalyticsHelper.getDeviceLongValue(context);
				HashUtils.swapPreferredFirst(context, ServerSwitch.hosts);
				for (String host : ServerSwitch.hosts) {
					String seq = UUID.randomUUID().toString();
					JSONObject req = new JSONObject();
					req.put(XorStringCodec._se_v1("").intern(), appKey);
					req.put(XorStringCodec._se_v1("").intern(), timeInDay);
					req.put(seqKey, seq);
					req.put(XorStringCodec._se_v1("").intern(), 2);
					req.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

                    cn.jiguang.x.f.c(TAG, XorStringCodec._se_v1("").intern() + host + XorStringCodec._se_v1("").intern()
                            + req.toString());

					// An empty host ends the whole fetch with -1 instead of moving on to the next
					// host.
					if (TextUtils.isEmpty(host)) {
						cn.jiguang.x.f.i(TAG, XorStringCodec._se_v1("").intern());
						return -1;
					}

					result = cn.jiguang.cache3.RequestSender.postEncrypted(host, req.toString(), context, false, 3, 3);
					int resultCode = result.getCode();
					String resultMsg = result.getResponseBody();
                    cn.jiguang.x.f.c(TAG, XorStringCodec._se_v1("").intern() + resultCode +
                            XorStringCodec._se_v1("").intern() + resultMsg);
					// Codes 3006 and -1, and any code not listed, move on to the next host; -3
					// stops at once.
					switch (resultCode) {
						case -3:
							return -2;
						case 3006:
                            // Clears the guard so a later checkState may fetch again, even if the
                            // remaining hosts also fail.
                            ServerSwitch.fetchStarted = null;
							continue;
						case -1:
                            cn.jiguang.x.f.c(TAG, XorStringCodec._se_v1("").intern() + req.toString() +
                                    XorStringCodec._se_v1("").intern() + result.getResponseBody());
							continue;
						case 0:
							if (!TextUtils.isEmpty(resultMsg)&&resultCode==0) {
								String s = new JSONObject(resultMsg).optString(seqKey);
								if (seq.equals(s)) {
									ServerSwitch.applyResponse(context, new JSONObject(resultMsg));
								} else {
									cn.jiguang.x.f.i(TAG, XorStringCodec._se_v1("").intern() + seq + XorStringCodec._se_v1("").intern() + s);
								}
							}
							break;
						default:
                            cn.jiguang.x.f.c(TAG, XorStringCodec._se_v1("").intern() + req.toString() +
                                    XorStringCodec._se_v1("").intern());
							continue;
					}

					return 0;
				}
			} catch (Throwable th) {
				return -1;
			}
			return -1;
		}

		@Override
		public void a() {
			String message = XorStringCodec._se_v1("").intern();
			String TAG = XorStringCodec._se_v1("").intern();
			cn.jiguang.x.f.c(TAG, message);

			int result = fetch(context);
			if (result != 0) {
                cn.jiguang.x.f.i(TAG, XorStringCodec._se_v1("").intern() + result);
			}
		}
	}
}
