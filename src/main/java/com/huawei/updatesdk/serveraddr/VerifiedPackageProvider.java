/*
 * Finds the package name of the service that supplies server addresses. It first asks
 * ServiceVerifyKit, giving it an intent action, optional preferred installers and the host app's
 * certificates. When that yields nothing, it falls back to a server request. The name lives in
 * packageName, which every method shares: onServerList re-resolves it when it is empty or not
 * installed, onServerChanged overwrites it, and getPackageName resolves it lazily. isAvailable
 * goes through getPackageName, so an empty name triggers a verification pass before the version
 * check.
 */
package com.huawei.updatesdk.serveraddr;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.appgallery.serviceverifykit.api.ServiceVerifyKit;
import com.huawei.updatesdk.device.DeviceInfoFactory;
import com.huawei.updatesdk.device.DeviceInfo;
import com.huawei.updatesdk.executor.TaskManager;
import com.huawei.updatesdk.network.FormatUtils;
import com.huawei.updatesdk.network.PackageUtils;
import com.huawei.updatesdk.network.ResourceUtils;
import com.huawei.updatesdk.core.service.request.bean.Component;
import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.service.appmgr.bean.ServerAddressRequest;
import com.huawei.updatesdk.service.appmgr.bean.ServerAddressResponse;

import java.util.ArrayList;
import java.util.List;

public class VerifiedPackageProvider extends ServerAddressSource {
    private String packageName = null;

    /**
     * Returns the verified package name, or null if any step throws. Throwables are logged as
     * warnings and never propagated.
     */
    private String resolveVerifiedPackage(List<String> preferredInstallers) {
        String tag = XorStringCodec._se_v1("").intern();

        String resolved = null;
        try {
           Context context = com.huawei.updatesdk.framework.app.context.AppConfig.getInstance().getContext();
           ServiceVerifyKit.Builder builder = new ServiceVerifyKit.Builder();

           Intent verifyIntent = new Intent(XorStringCodec._se_v1("").intern());
           builder.setContext(context).setTargetComponent(verifyIntent, ServiceVerifyKit.Builder.ComponentType.ACTIVITY);

           // Preferred packages are only set when at most one candidate is given
           if (!FormatUtils.isListEmpty(preferredInstallers) && preferredInstallers.size() < 2) {
               List<String> installers = new ArrayList<>();
               String installer = null;
               // Each candidate is mapped to the package that installed it, and candidates whose
               // installer is empty are dropped. If none remain, no preference is set.
               for (String pkg : preferredInstallers) {
                   installer = PackageUtils.getInstallerPackageName(context, pkg);
                   if (!TextUtils.isEmpty(installer)) {
                       installers.add(installer);
                   }
               }
               if (!FormatUtils.isListEmpty(installers)) {
                   builder.setPreferredPkgs(installers);
               }
           }
           DeviceInfo hostAppInfo = DeviceInfoFactory.getDeviceInfo();
           List<String> certs = hostAppInfo.getCertificates();

           // Each certificate of the host app is registered with the host's package name; an empty
           // certificate list registers none.
           for (String cert : certs) {
               builder.addLegacyInfo(hostAppInfo.getPackageName(), cert);
           }

           resolved = builder.genVerifiedPackageName();
           UpdateLog.logInfo(tag, XorStringCodec._se_v1("").intern() + resolved);
        } catch (Throwable t) {
            UpdateLog.logWarn(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.toString()).toString());
        }

        return resolved;
    }

    @Override
    String getServiceId() {
        return XorStringCodec._se_v1("").intern();
    }

    @Override
    String getDefaultUrl(Context context) {
        return ResourceUtils.getResourceString(context, XorStringCodec._se_v1("").intern());
    }

    private void refreshPackageName() {
        // Points the server config at the default URL, runs a server-address request and keeps the
        // package name from the response. A failed response or missing server info leaves
        // packageName as it was.
        String url = getDefaultUrl(com.huawei.updatesdk.framework.app.context.AppConfig.getInstance().getContext());
        com.huawei.updatesdk.framework.app.http.request.ServerConfig.setServerUrl(url);

        Component component = TaskManager.runTask(new ServerAddressRequest(null));
        if (component.isResponseSucceed()) {
            ServerAddressResponse responseBean = (ServerAddressResponse) component;
            if (responseBean.getServerInfo() != null) {
                packageName = responseBean.getServerInfo().getPackageName();
            } else {
                UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            }
        }
    }

    @Override
    public void onServerChanged(String server) {
        String tag = XorStringCodec._se_v1("").intern();

        StringBuilder builder = new StringBuilder(XorStringCodec._se_v1("").intern());
        builder.append(server);
        UpdateLog.logInfo(tag, builder.toString());

        // Replaces the cached name without checking that the package is installed. The next
        // onServerList call performs that check.
        packageName = server;
    }

    @Override
    public void onServerList(List<String> servers) {
        Context context = com.huawei.updatesdk.framework.app.context.AppConfig.getInstance().getContext();

        StringBuilder builder;
        // Re-resolve when the cached package is missing or no longer installed
        if (!TextUtils.isEmpty(packageName) && PackageUtils.isInstalled(context, packageName)) {
            builder = new StringBuilder(XorStringCodec._se_v1("").intern());
        } else {
            // The incoming server list serves as the preferred candidates. If verification returns
            // empty, the server request is the fallback, so packageName may still end up empty.
            packageName = resolveVerifiedPackage(servers);
            if (TextUtils.isEmpty(packageName)) {
                refreshPackageName();
            }
            builder = new StringBuilder(XorStringCodec._se_v1("").intern());
        }

        builder.append(packageName);
        UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), builder.toString());
    }

    @Override
    public String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            // Resolves with an empty candidate list, so no preferred packages are set. A null
            // result leaves the name empty, and resolution repeats on the next call.
            packageName = resolveVerifiedPackage(new ArrayList());
        }
        return packageName;
    }

    @Override
    public int getTaskType() {
        return 0;
    }

    @Override
    public boolean isAvailable(Context context) {
        // The resolved package's installed version code must exceed 100200000, so a version code
        // of exactly 100200000 reports unavailable.
        int version = PackageUtils.getVersionCode(context, getPackageName());
        return version > 100200000;
    }
}
