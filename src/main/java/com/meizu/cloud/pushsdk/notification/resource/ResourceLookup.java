/*
 * Wraps Resources.getIdentifier in one lazily created shared instance and logs each lookup before
 * resolving it in the calling context's package.
 */
package com.meizu.cloud.pushsdk.notification.resource;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

public class ResourceLookup {
	private AssetManager assets;
	private static ResourceLookup instance;

	private ResourceLookup(Context context) {
		loadAssets(context);
	}

	/**
	 * The first caller's context builds the shared instance and later calls reuse it, but
	 * findResourceId still resolves against the context passed on each call.
	 */
	public static ResourceLookup getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceLookup(context);
		}
		return instance;
	}

	private void loadAssets(Context context) {
		assets = context.getAssets();
	}

	public int findResourceId(Context context, String attr, String theme) {
		String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(theme).append(XorStringCodec._se_v1("").intern()).append(attr).toString();
		DebugLogger.i(XorStringCodec._se_v1("").intern(), message);
		ApplicationInfo appInfo = context.getApplicationInfo();
		// attr is the resource name and theme its type; getIdentifier returns 0 when the package
		// has no match.
		return context.getResources().getIdentifier(attr, theme, appInfo.packageName);
	}
}
