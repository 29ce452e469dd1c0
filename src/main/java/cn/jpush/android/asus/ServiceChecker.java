/*
 * Decides whether a given package declares a particular service. The package's sharedUserId must
 * first equal an expected value, and then one of its declared services must match an expected
 * class name, ignoring case.
 */
package cn.jpush.android.asus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.i.b;

public final class ServiceChecker {

	/**
	 * @param ctx
	 *            Context
	 * @param serviceName
	 *            package to check
	 * @return 是否声明了Service
	 */
	public static boolean checkServiceDeclared(Context ctx, String serviceName) {
		String local_TAG = XorStringCodec._se_v1("").intern();
		PackageManager pm = ctx.getPackageManager();
		PackageInfo localPackageInfo = null;
		ServiceInfo[] serviceInfo = null;
		try {
			localPackageInfo = pm.getPackageInfo(serviceName,
					PackageManager.GET_SERVICES);
			String sharedUserId = localPackageInfo.sharedUserId;
			String expectUserId = XorStringCodec._se_v1("").intern();
			// A package with no sharedUserId gives null here, which fails the equals, so the
			// method logs a warning and returns false.
			if (expectUserId.equals(sharedUserId)) {
				serviceInfo = localPackageInfo.services;
			} else {
				b.w(local_TAG, new StringBuilder().append(serviceName)
						.append(XorStringCodec._se_v1("").intern()).append(sharedUserId).toString());
				return false;
			}

		} catch (NameNotFoundException e) {
		}
		// serviceInfo is null here when the package is not installed or declares no services.
		if (serviceInfo == null) {
			b.dCompact(local_TAG, new StringBuilder().append(XorStringCodec._se_v1("").intern())
					.append(serviceName).toString());
			return false;
		}
		// Each service name is logged before it is compared, and the first match returns true.
		for (int i = 0; i < serviceInfo.length; i++) {
			b.dCompact(local_TAG, new StringBuilder().append(XorStringCodec._se_v1("").intern())
					.append(serviceInfo[i].name).toString());
			String str = serviceInfo[i].name;
			if (XorStringCodec._se_v1("").intern().equalsIgnoreCase(str)) {
				return true;
			}
		}

		return false;
	}
}
