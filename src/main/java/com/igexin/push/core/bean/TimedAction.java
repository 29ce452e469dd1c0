/*
 * Parses a JSON string into a TimedAction that carries an action id, a type, a follow-up action id
 * and a delay in milliseconds. A null or empty input yields null instead of an object.
 */
package com.igexin.push.core.bean;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.extension.mod.BaseActionBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimedAction extends BaseActionBean {
	private long delay;

	private long getDelay() {
		return delay;
	}

	private static TimedAction parse(String data) throws JSONException {
		TimedAction action = null;
		// Each key is optional, so a missing one leaves the inherited field unset; malformed JSON
		// throws a JSONException.
		if (!TextUtils.isEmpty(data)) {
			action = new TimedAction();
			JSONObject json = new JSONObject(data);
			String str = XorStringCodec._se_v1("").intern();
			if (json.has(str)) {
				action.setActionId(json.getString(str));
			}
			str = XorStringCodec._se_v1("").intern();
			if (json.has(str)) {
				action.setType(json.getString(str));
			}
			str = XorStringCodec._se_v1("").intern();
			if (json.has(str)) {
				action.setDoActionId(json.getString(str));
			}
			str = XorStringCodec._se_v1("").intern();
			double delay;
			// delay is given in seconds; missing or non-positive values fall back to 200 ms
			if (json.has(str) && !((delay = json.getDouble(str)) <= 0.0d)) {
				// The cast truncates toward zero. A delay of 1.5 seconds gives 1500 ms, but 0.0004
				// seconds passes the positive check and still becomes 0 ms.
				action.delay = (long) (delay * 1000.0d);
			} else {
				action.delay = 200;
			}
		}
		return action;
	}

	private void setDelay(long delay) {
		this.delay = delay;
	}
}
