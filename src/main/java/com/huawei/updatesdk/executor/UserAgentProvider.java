/*
 * Builds and caches a user-agent string from the host app's package name, its version name and the
 * device brand. When Build.BRAND is empty, a fixed brand text is used instead.
 */
package com.huawei.updatesdk.executor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.framework.app.context.AppConfig;
import com.huawei.updatesdk.log.UpdateLog;

public final class UserAgentProvider
{
  /**
   * Set only after a successful build, so a failed attempt leaves it null and the next call tries
   * again. It is unsynchronized, so concurrent first calls may each build it.
   */
  private static String userAgent = null;
  
  public static String getUserAgent()
  {
    if (userAgent != null) {
      return userAgent;
    }
    Context localContext = AppConfig.getInstance().getContext();
    try
    {
      // A null context or a failed package lookup throws here. The catch logs it and returns null.
      String agent = localContext.getPackageName();
      PackageInfo localPackageInfo = localContext.getPackageManager().getPackageInfo(localContext.getPackageName(), 0);
      if (localPackageInfo != null) {
        // The version name is appended with no separator, so package "a.b" with version "1.0"
        // gives "a.b1.0".
        agent = agent + localPackageInfo.versionName;
      }
      String brand;
      if (!TextUtils.isEmpty(Build.BRAND)) {
        brand = Build.BRAND;
      } else {
        brand = XorStringCodec._se_v1("").intern();
      }
      userAgent = agent + XorStringCodec._se_v1("").intern() + brand;
      return userAgent;
    }
    catch (Exception localException)
    {
    	UpdateLog.logError(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(localException.toString()).toString());
      return null;
    }
  }
}
