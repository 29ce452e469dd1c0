/*
 * Base class for sources that resolve a server URL for the update service and start an address
 * query for a package. getServerUrl asks GRS for the URL of the subclass's service in the
 * configured country. It falls back to the subclass's getDefaultUrl when no country is set or when
 * GRS returns nothing. requestAddress runs a UriQueryTask for the package only when the package is
 * installed and its cached result is at least a day old; otherwise it hands the cached string to
 * OtaUpdateConfig. Subclasses supply the service id, the default URL, the package name, the task
 * type and the availability check.
 */
package com.huawei.updatesdk.serveraddr;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.updatesdk.cache.CacheManager;
import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.network.PackageUtils;
import com.huawei.updatesdk.framework.app.context.AppConfig;
import com.huawei.updatesdk.service.otaupdate.OtaUpdateConfig;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class ServerAddressSource {

    /**
     * Any Throwable from the GRS lookup is caught, so control always reaches the empty check,
     * where a null or empty result falls back to getDefaultUrl.
     */
    private String queryGrsUrl(Context context, String country) {
        String serverUrl = null;
        try {
            GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
            grsBaseInfo.setSerCountry(country);
            serverUrl = new GrsClient(context, grsBaseInfo).synGetGrsUrl(getServiceId(), XorStringCodec._se_v1("").intern());
        } catch (Throwable throwable) {
            UpdateLog.logWarn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable.toString());
        }
        if (!TextUtils.isEmpty(serverUrl)) {
            // Only the first host label is logged, not the full URL.
            String label = getFirstLabel(serverUrl);
            UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + label);
        } else {
            UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            serverUrl = getDefaultUrl(context);
        }
        return serverUrl;
    }

    /**
     * Returns the text before the first dot, so "a.b.c" gives "a". With no dot, indexOf returns -1
     * and substring throws, and null is returned; a null url also gives null.
     */
    private String getFirstLabel(String url) {
        String domain = null;
        if (url == null) {
            return domain;
        }
        try {
            return url.substring(0, url.indexOf('.'));
        } catch (Exception e) {
            UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), e.toString());
            return domain;
        }
    }

    /**
     * Service name passed to GRS for the URL lookup.
     */
    abstract String getServiceId();

    /**
     * Fallback URL used when GRS is skipped or returns nothing.
     */
    abstract String getDefaultUrl(Context context);

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void onServerChanged(String packageName) {
    }

    public abstract void onServerList(List<String> list);

    public abstract String getPackageName();

    public String getServerUrl(Context context) {
        String country = OtaUpdateConfig.getInstance().getServiceCountry();
        // Without a service country, GRS is not queried at all.
        if (TextUtils.isEmpty(country)) {
            UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return getDefaultUrl(context);
        }
        return queryGrsUrl(context, country);
    }

    public abstract int getTaskType();

    public abstract boolean isAvailable(Context context);

    // A cached result younger than one day is reused instead of querying again
    private boolean isCheckDue(Context context, String packageName) {
        // A package that is not installed never triggers a query.
        if (!PackageUtils.isInstalled(context, packageName)) {
            return false;
        }
        long cacheTime = CacheManager.getInstance().getLong(packageName);
        // The absolute difference treats a cache time in the future like an old one, so a clock
        // set back by more than a day also forces a query; 86400000 ms is 24 hours.
        long diff = Math.abs(System.currentTimeMillis() - cacheTime);
        if (diff >= 86400000) {
            return true;
        }
        // Within the day, the cached string for the package becomes the current result and no
        // query is made.
        String sp = CacheManager.getInstance().getPrefixedString(packageName);
        OtaUpdateConfig.getInstance().setCachedResult(sp);
        UpdateLog.logInfo("", "");
        return false;
    }

    public void requestAddress() {
        Context context = AppConfig.getInstance().getContext();
        if (isCheckDue(context, getPackageName())) {
            // The package name is substituted into a format string with Locale.ROOT to build the
            // query URL.
            String url = String.format(Locale.ROOT, XorStringCodec._se_v1("").intern(), new Object[]{getPackageName()});
            UriQueryTask uriQueryTask = new UriQueryTask(url, getPackageName());
            // Each call creates a new single-thread executor for the task.
            uriQueryTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
            try {
                // Blocks the calling thread for at most one second; a timeout, an interruption or
                // a task failure is only logged.
                uriQueryTask.get(1000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                UpdateLog.logError(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.toString()).toString());
            }
        }
    }
}
