/*
 * Base class for components that act on location push messages held in GeoCache. On construction
 * it registers a listener with the GeoCache singleton. That listener forwards each added, updated
 * and removed message to abstract hooks a subclass implements, and maps the cache's empty-state
 * changes onto onConnected and onDisconnected. Subclasses call handleLocation when a message
 * fires; it either reports the position through JCoreManager events or delivers the message's
 * embedded rule.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.location.Location;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.ReportCallBack;
import cn.jpush.android.data.MessageHandler;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.location2.GeoCache;

import org.json.JSONObject;

public abstract class LocationReporter {
	protected Context appContext;
	public LocationReporter(Context context) {
		// Only the application context is kept, so a shorter-lived Context passed in, such as an
		// Activity, is not itself held.
		appContext = context.getApplicationContext();
		GeoCache.getInstance().setListener(new GeoCache.Listener() {
			@Override
			public void onAdded(LocationPushMessage message) {
				onLocationReceived(message);
			}
			@Override
			public void onUpdated(LocationPushMessage old,LocationPushMessage message) {
				onLocationUpdated(old,message);
			}
			@Override
			public void onRemoved(LocationPushMessage message) {
				onLocationRemoved(message);
			}
			@Override
			public void onEmptyChanged(boolean empty) {
				// A change to empty calls onConnected and a change to non-empty calls
				// onDisconnected; both default to doing nothing.
				if (empty) {
					onConnected();
				} else {
					onDisconnected();
				}
				
			}
		});
	}
	protected void onConnected() {
	}
    public void onIntervalChanged(long time) {
    }
	public void onDisconnected() {
	}
	protected abstract void onLocationReceived(LocationPushMessage g);
	protected abstract void onLocationRemoved(LocationPushMessage g);
	protected abstract void onLocationUpdated(LocationPushMessage old,LocationPushMessage g);

	/**
	 * Builds a payload holding the message text and, when a Location is given, a nested object
	 * with latitude and longitude written as strings. The first onEvent call, made without a
	 * context, acts as a gate: the second call, with the app context, is made only when the first
	 * returns a JSONObject. The second call's callback just logs the result code, and any
	 * exception is logged rather than thrown.
	 */
	private void reportLocation(final Context context,final LocationPushMessage message, Location location) {
		final String TAG = XorStringCodec._se_v1("").intern();
		final String PREFIX = XorStringCodec._se_v1("").intern();
		try {
			Logger.d(TAG, PREFIX+message.text);
			final JSONObject cardTypeJson = new JSONObject();
			cardTypeJson.put(XorStringCodec._se_v1("").intern(), message.text);      
			if (location != null) {
				JSONObject json = new JSONObject();
				json.put(XorStringCodec._se_v1("").intern(), "" + location.getLatitude());
				json.put(XorStringCodec._se_v1("").intern(), "" + location.getLongitude());
				cardTypeJson.put(XorStringCodec._se_v1("").intern(), json);
			}
			if (JCoreManager.onEvent(null, null,
			    26, null, null,
				cardTypeJson ,XorStringCodec._se_v1("").intern())
					instanceof JSONObject) {
					JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(),
							15, null, null,
							cardTypeJson , new ReportCallBack() {
								@Override
								public void onFinish(int code) {
									String codeText = XorStringCodec._se_v1("").intern()+code;
									Logger.d(XorStringCodec._se_v1("").intern() , codeText);
								}
							});
			}
		} catch (Throwable e) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern()+e);
		}
	}
	/**
	 * A null message is ignored.
	 */
	protected void handleLocation(final LocationPushMessage message, Location location){
		final String TAG = XorStringCodec._se_v1("").intern();
		if (message != null) {
			try {
			    // For msgType 2 the position is reported and nothing is delivered. Other types
			    // need rule, which only parseWithContext fills, so a message built by parse is
			    // logged here and not delivered.
			    if (message.msgType == 2) {
			    	reportLocation(appContext, message, location);
	                return;
	            }
			    if (message.rule != null) {
					MessageHandler.deliver(appContext, message.rule);
				} else {
					Logger.w(TAG, XorStringCodec._se_v1("").intern());
				}
			} catch(Throwable e) {
				Logger.ww(TAG, XorStringCodec._se_v1("").intern()+e);
			}
		}
	}
}
