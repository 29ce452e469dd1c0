/*
 * Returns a file digest of an installed package's APK and stores it both in a per-package
 * in-memory map and in CacheManager. An in-memory entry is reused while its lastUpdateTime and
 * versionCode match the package. Otherwise a stored record string decides whether the stored
 * digest can be reused or must be recomputed from the APK at sourceDir.
 */
package com.huawei.updatesdk.digest.cache;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.cache.CacheManager;
import com.huawei.updatesdk.strings.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class PackageDigestCache {

  private static PackageDigestCache sInstance = null;

  private final Map<String, DigestEntry> packageCaches = new HashMap<>();

  private PackageDigestCache() {
  }

  /**
   * Synchronized lazy creation ensures concurrent first calls share one instance.
   */
  public static synchronized PackageDigestCache getInstance() {
    if (sInstance == null) {
      sInstance = new PackageDigestCache();
    }
    return sInstance;
  }

  public String getApkDigest(PackageInfo packageInfo) {
    if (packageInfo == null || packageInfo.packageName == null) {
      return null;
    }
    if (TextUtils.isEmpty(packageInfo.applicationInfo.sourceDir)) {
      return null;
    }
    DigestEntry entry = packageCaches.get(packageInfo.packageName);
    if (entry != null
        && entry.getLastUpdateTime() == packageInfo.lastUpdateTime
        && entry.getVersionCode() == packageInfo.versionCode) {
      return entry.getDigest();
    }
    // The record joins lastUpdateTime, versionCode and packageName with no separator; for example
    // 1000, 5 and "a.b" give "10005a.b".
    StringBuilder builder = new StringBuilder();
    builder.append(packageInfo.lastUpdateTime);
    builder.append(packageInfo.versionCode);
    builder.append(packageInfo.packageName);
    String recordKey = new StringBuilder(
        XorStringCodec._se_v1("").intern())
        .append(packageInfo.packageName)
        .toString();
    String valueKey = new StringBuilder(
        XorStringCodec._se_v1("").intern())
        .append(packageInfo.packageName)
        .toString();
    String newCacheRecordValue = builder.toString();
    String oldCacheRecordValue = CacheManager.getInstance().getString(recordKey);
    // True when the stored record equals the current one, meaning the package's update time and
    // version are unchanged since the digest was stored.
    boolean needCalculate = TextUtils.equals(newCacheRecordValue, oldCacheRecordValue);

    if (!needCalculate) {
      CacheManager.getInstance().putString(recordKey, newCacheRecordValue);
    }

    String signature = CacheManager.getInstance().getString(valueKey);
    // The digest is recomputed when none is stored or when the record changed, and the new value
    // replaces the stored one.
    if (TextUtils.isEmpty(signature) || !needCalculate) {
      signature = FileUtils.computeFileDigest(packageInfo.applicationInfo.sourceDir,
          XorStringCodec._se_v1("").intern());
      CacheManager.getInstance().putString(valueKey, signature);
    }

    // The in-memory entry is refreshed so the next call with the same update time and version
    // returns without touching CacheManager.
    entry = new DigestEntry();
    entry.setDigest(signature);
    entry.setLastUpdateTime(packageInfo.lastUpdateTime);
    entry.setVersionCode(packageInfo.versionCode);
    packageCaches.put(packageInfo.packageName, entry);
    return signature;
  }

}
