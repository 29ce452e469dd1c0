/*
 * Builds a URL string from the address field by optionally appending an app-id part and then a
 * client-id part, each selected by its own boolean flag. When both are chosen they are added in
 * that fixed order, and the result is returned without changing address.
 */
package com.igexin.push.core.bean;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.extension.mod.BaseActionBean;

public final class AddressBuilder extends BaseActionBean {
	public String address;

	public boolean appendAppId;
	public boolean appendClientId;
	public String suffix;

	private void setAddress(String address) {
		this.address = address;
	}

	private String getAddress() {
		return address;
	}

	private void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	private boolean isAppendAppId() {
		return appendAppId;
	}

	private void enableAppendAppId() {
		appendAppId = true;
	}

	private boolean isAppendClientId() {
		return appendClientId;
	}

	private void enableAppendClientId() {
		appendClientId = true;
	}

	private String getSuffix() {
		return suffix;
	}

	/**
	 * address must be set before calling, because indexOf on a null url throws a
	 * NullPointerException.
	 */
	public final String buildAddress() {
		String url = address;
		String tag = XorStringCodec._se_v1("").intern();
		if (appendAppId) {
			// A tag found at index 0 counts the same as not found, since the test requires an
			// index greater than zero.
			if (url.indexOf(tag) > 0) {
				StringBuilder builder = new StringBuilder();
				builder.append(url);
				url = builder.append(XorStringCodec._se_v1("").intern()).append(PushGlobals.addressSeparator).toString();
			} else {
				StringBuilder builder = new StringBuilder();
				builder.append(url);
				url = builder.append(XorStringCodec._se_v1("").intern()).append(PushGlobals.addressSeparator).toString();
			}
		}
		if (appendClientId) {
			// Holder.getInstance is called before the static getClientId, and its return value is
			// not kept.
			CoreContext.Holder.getInstance();
			String clientId = CoreContext.getClientId();
			// A null client id skips the client-id part and leaves the URL as built so far.
			if (clientId != null) {
				if (url.indexOf(tag) > 0) {
					StringBuilder builder = new StringBuilder();
					builder.append(url);
					url = builder.append(XorStringCodec._se_v1("").intern()).append(clientId).toString();
				} else {
					StringBuilder builder = new StringBuilder();
					builder.append(url);
					url = builder.append(XorStringCodec._se_v1("").intern()).append(clientId).toString();
				}
			}
		}
		return url;
	}
}
