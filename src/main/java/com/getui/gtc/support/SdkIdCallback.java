/*
 * Receives the outcome of an id request. On success it announces the returned cid through two
 * broadcasts confined to the host package, one whose action is the package name and one whose
 * action is the stored version. It then asks GtcManager to load an SDK described by the module
 * index, app id, version and cid. Failures are dropped.
 */
package com.getui.gtc.support;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.api.GtcIdCallback;
import com.getui.gtc.api.GtcManager;
import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.logupload.Logger2;

public final class SdkIdCallback extends GtcIdCallback.Stub {

    final Context context;
    final String version;
    final int moduleIndex;
    final String appId;

    public SdkIdCallback(Context context, String version, int moduleIndex, String appId) {
        this.context = context;
        this.version = version;
        this.moduleIndex = moduleIndex;
        this.appId = appId;
    }

    @Override
    public void onSuccess(String cid) {
        sendPackageActionBroadcast(context, cid);
        sendVersionActionBroadcast(context, cid, version);
        // The module name is a fixed prefix with the index appended, so moduleIndex 2 gives the
        // prefix followed by "2"; this load still runs when cid is empty, even though both
        // broadcasts are skipped.
        GtcManager.getInstance().loadSdk(new SdkInfo.Builder().moduleName(XorStringCodec._se_v1("").intern() + moduleIndex).appid(appId)
                .version(version).cid(cid).build());
    }

    @Override
    public void onFailure(String msg) {
        // ignored
    }

    private static void sendPackageActionBroadcast(Context context, String cid) {
        try {
            if (!TextUtils.isEmpty(cid)) {
                Intent intent = new Intent();
                // setPackage limits delivery to receivers inside this same app.
                intent.setPackage(context.getPackageName());
                intent.setAction(context.getPackageName());
                intent.putExtra(XorStringCodec._se_v1("").intern(), cid);
                context.sendBroadcast(intent);
            }  else {
                Logger2.log(XorStringCodec._se_v1("").intern());
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    private static void sendVersionActionBroadcast(Context context, String cid, String version) {
        try {
            if (!TextUtils.isEmpty(cid)) {
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                // Using the version as the action lets receivers register for that exact version
                // string.
                intent.setAction(version);
                intent.putExtra(XorStringCodec._se_v1("").intern(), cid);
                context.sendBroadcast(intent);
            }  else {
                Logger2.log(XorStringCodec._se_v1("").intern());
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
