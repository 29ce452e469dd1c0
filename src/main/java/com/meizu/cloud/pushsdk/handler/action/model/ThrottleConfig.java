/*
 * Holds three int throttle settings (start, end and interval), filled from a JSON object and
 * carried through a Parcel. fromJson never returns null. On null input or a bad value it logs and
 * returns whatever was set so far, with unset fields at 0. The Parcel order is start, end,
 * interval in both directions.
 */
package com.meizu.cloud.pushsdk.handler.action.model;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ThrottleConfig implements android.os.Parcelable {

	/**
	 * Only start has a getter, while end and interval are visible only through toString and the
	 * Parcel.
	 */
	private int start;
	private int end;
	private int interval;

	public int getStart() {
		return this.start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Prints start, end and interval after their label strings, closing with '}'.
	 */
	public String toString() {
		StringBuilder builder;
		(builder = new StringBuilder(XorStringCodec._se_v1(
				"").intern())
		.append(this.start).append(XorStringCodec._se_v1(""
				).intern())
		.append(this.end)
		.append(XorStringCodec._se_v1("").intern()))
		.append(this.interval).append('}');
		return builder.toString();
	}

	/**
	 * Each key is read only when isNull is false. isNull is true both for a missing key and for a
	 * JSON null, so absent values keep the default 0.
	 */
	public static ThrottleConfig fromJson(JSONObject object) {
		String keyInterval = XorStringCodec._se_v1(
				"").intern();
		String keyEnd = XorStringCodec._se_v1("")
				.intern();
		String keyStart = XorStringCodec._se_v1(""
				).intern();
		ThrottleConfig config = new ThrottleConfig();
		String tag = XorStringCodec._se_v1(
				"").intern();
		String message;
		if (object != null) {
			try {
				if (!object.isNull(keyStart)) {
					// getInt throws JSONException for a value that cannot be coerced to an int. A
					// numeric string such as "5" is accepted.
					config.setStart(object.getInt(keyStart));
				}

				if (!object.isNull(keyEnd)) {
					// If this read throws after start was set, the catch returns a config with
					// that start kept and end and interval still 0.
					config.setEnd(object.getInt(keyEnd));
				}

				if (!object.isNull(keyInterval)) {
					config.setInterval(object.getInt(keyInterval));
				}
				// On success the method returns here and skips the logging below.
				return config;
			} catch (JSONException e) {
				StringBuilder builder;
				(builder = new StringBuilder(XorStringCodec
						._se_v1("")
						.intern())).append(e.getMessage());
				message = builder.toString();
			}
		} else {
			message = XorStringCodec._se_v1(
					"").intern();
		}

		DebugLogger.e(tag, message);
		// The error paths also return the partly filled config rather than null.
		return config;
	}


	
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the three readInt calls in the Parcel constructor.
		dest.writeInt(this.start);
		dest.writeInt(this.end);
		dest.writeInt(this.interval);
	}

	public ThrottleConfig() {
	}

	protected ThrottleConfig(Parcel in) {
		this.start = in.readInt();
		this.end = in.readInt();
		this.interval = in.readInt();
	}

	public static final Parcelable.Creator<ThrottleConfig> CREATOR = new Parcelable.Creator<ThrottleConfig>() {
		@Override
		public ThrottleConfig createFromParcel(Parcel source) {
			return new ThrottleConfig(source);
		}

		@Override
		public ThrottleConfig[] newArray(int size) {
			return new ThrottleConfig[size];
		}
	};
}
