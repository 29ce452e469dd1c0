/*
 * Holds one named server with its port and, after a successful check, a resolved host string and
 * the time it was set. Callers get that host while it is fresh and the name otherwise. isValid,
 * used by resolve and isAvailable, needs a host, an age within XfrConfig.VALIDITY_MS and a zero
 * failCount; update fills the host and clears both counters. Every public method except toJson is
 * synchronized on the instance.
 */
package com.igexin.push.dns;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class HostEntry {
	private static final String logTag = "";
	/**
	 * Integer.MAX_VALUE acts as the unset mark: toJson omits the value while it holds it, and
	 * reset restores it.
	 */
	long expireTime = Integer.MAX_VALUE;
	private String name;
	boolean stale = true;
	String host;
	int port;
	/**
	 * Counts resolve(true) calls that returned the host. Because isValid requires zero, one
	 * counted use makes the next resolve fall back to the name and drop the host.
	 */
	private int failCount;
	private final int version = 1;
	/**
	 * Counts resolve(true) calls that fell back to the name; only update, resetCounters and a
	 * false isAvailable clear it.
	 */
	private int pendingCount;
	/**
	 * -1 marks no check yet; toJson omits it, and reset restores it.
	 */
	long timestamp = -1L;

	public HostEntry() {
	}

	public HostEntry(String name, int port) {
		this.name = name;
		this.port = port;
	}

	private void setPort(int port) {
		this.port = port;
	}

	private void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	private void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	private void setAddress(String address) {
		this.host = address;
	}

	private void setStale(boolean stale) {
		this.stale = stale;
	}

	private String getAddress() {
		return this.host;
	}

	private int getPort() {
		return this.port;
	}

	/**
	 * Unlike reset, leaves expireTime and timestamp as they were.
	 */
	private void clear() {
		this.host = null;
		this.failCount = 0;
		this.stale = true;
	}

	/** True while an address is set, it is recent enough and no use has been counted. */
	private boolean isValid() {
		long currentTime = System.currentTimeMillis();
		return (this.host != null
				&& currentTime - this.timestamp <= XfrConfig.VALIDITY_MS && this.failCount <= 0);
	}

	public synchronized final String getName() {
		return this.name;
	}

	/** Returns the checked address while it is valid, otherwise clears it and returns the name. */
	public final synchronized String resolve(boolean shouldIncrement) {
		String resolved;
		if (this.isValid()) {
			if (shouldIncrement) {
				this.failCount++;
			}

			this.stale = false;
			resolved = this.host;
		} else {
			// Clearing host and failCount here means later calls keep returning the name until
			// update supplies a new host.
			resolved = this.name;
			this.host = null;
			this.failCount = 0;
			this.stale = true;
			String describeStr = this.name;
			PushLogger.filelogFormatted(
					XorStringCodec._se_v1("").intern() + describeStr, new Object[0]);
			if (shouldIncrement) {
				this.pendingCount++;
			}
		}

		return resolved;
	}

	public final synchronized void setName(String name) {
		this.name = name;
	}

	public final synchronized void update(String host, long expireTime, long timestamp) {
		this.host = host;
		this.expireTime = expireTime;
		this.timestamp = timestamp;
		this.failCount = 0;
		this.pendingCount = 0;
		this.stale = false;
	}

	public final synchronized void reset() {
		this.host = null;
		this.expireTime = Integer.MAX_VALUE;
		this.timestamp = -1L;
		this.stale = true;
		this.failCount = 0;
	}

	public final synchronized long getExpireTime() {
		return this.expireTime;
	}

	public final synchronized boolean isAvailable() {
		if (this.isValid()) {
			return true;
		} else {
			// With no pending fallbacks this returns true even without a host. After two
			// resolve(true) fallbacks it returns false once, zeroes the count, and returns true on
			// the next call.
			if (this.pendingCount <= 0) {
				return true;
			} else {
				this.pendingCount = 0;
				return false;
			}
		}
	}

	public final synchronized void resetCounters() {
		this.failCount = 0;
		this.pendingCount = 0;
	}

	public final JSONObject toJson() {
		// Without both a name and a host, or on a JSONException, the result is null; callers must
		// handle that.
		if (this.name != null && this.host != null) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(XorStringCodec._se_v1("").intern(), this.name);
				jsonObj.put(XorStringCodec._se_v1("").intern(), this.host);
				if (this.expireTime != Integer.MAX_VALUE) {
					jsonObj.put(XorStringCodec._se_v1("").intern(), this.expireTime);
				}
				jsonObj.put(XorStringCodec._se_v1("").intern(), this.port);
				if (this.timestamp != -1L) {
					jsonObj.put(XorStringCodec._se_v1("").intern(), this.timestamp);
				}
				jsonObj.put(XorStringCodec._se_v1("").intern(), this.stale);
				jsonObj.put(XorStringCodec._se_v1("").intern(), this.version);
				return jsonObj;
			} catch (JSONException ex) {
				PushLogger.errorTagged(
						XorStringCodec._se_v1("").intern(),
						ex.toString());
				return null;
			}
		}
		return null;
	}
}
