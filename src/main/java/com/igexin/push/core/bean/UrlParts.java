/*
 * Holds the separate parts of a URL (scheme, host, path, query and fragment) as fields on a
 * BaseActionBean subclass. host, path and query start empty, and fragment starts null. fragment
 * and all of its accessors are private, so no code outside this class can set or read it.
 */
package com.igexin.push.core.bean;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.extension.mod.BaseActionBean;

public final class UrlParts extends BaseActionBean {

	private String fragment;
	public String host = "";
	public String path = "";
	public String query = "";
	public String scheme = XorStringCodec._se_v1("").intern();

	private String getFragment() {
		return fragment;
	}

	private void setFragment(String fragment) {
		this.fragment = fragment;
	}

	private String getHost() {
		return host;
	}

	private void setHost(String host) {
		this.host = host;
	}

	private String getPath() {
		return path;
	}

	private void setPath(String path) {
		this.path = path;
	}

	private String getQuery() {
		return query;
	}

	private void setQuery(String query) {
		this.query = query;
	}

	private String getScheme() {
		return scheme;
	}

	private void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
