/*
 * Loads the push SDK once on a dedicated background thread, and finds the app's declared service
 * that extends a given class. The constructor starts a HandlerThread whose handler processes a
 * single message. It calls pushInterface.loadSdk with the message's Bundle, reports the outcome to
 * LoadCallback, then quits the thread and clears handler. sendLoadRequest packs five strings into
 * that Bundle and posts it, so pushInterface must be set before the message is handled. Later
 * requests are not handled and get no callback.
 */
package com.getui.gtc.sdkloader;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.base.util.CommonUtil;
import com.getui.gtc.logupload.Logger2;
import com.igexin.push.GtPushInterface;

public final class SdkLoader {

    /**
     * Must be assigned before a load message is handled; if it is still null, the resulting
     * NullPointerException is caught and reported as a failed load.
     */
    public GtPushInterface pushInterface;

    public SdkLoader(final LoadCallback callback) {
        HandlerThread handlerThread = new HandlerThread(Hd0037a65._se_v1("").intern());
        handlerThread.start();

        this.handler = new Handler(handlerThread.getLooper()) {
            @Override
            public final void handleMessage(Message message) {
                try {
                    // A negative what reports failure without calling loadSdk; sendLoadRequest
                    // always uses 0.
                    if (message.what < 0) {
                        if (callback != null) {
                            callback.onLoadResult(false);
                        }
                        return;
                    }
                    Bundle data = message.getData();
                    boolean success = pushInterface.loadSdk(data);
                    if (callback != null) {
                        callback.onLoadResult(success);
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                    if (callback != null) {
                        callback.onLoadResult(false);
                    }
                }
                // Quitting after the first message, success or failure, makes the loader
                // single-use.
                handlerThread.quit();
                handler = null;
            }
        };
    }

    // Finds a declared service whose class extends the given class within five levels.
    public static Pair<ServiceInfo,Class> findServiceInfo(Context context, Class sdkPushService) {
        // Matches only subclasses: a service whose class is exactly sdkPushService is skipped, and
        // the walk checks the class itself and at most four superclasses. Example: for A extends B
        // extends sdkPushService, the checks are A (i=5), B (i=4), then sdkPushService (i=3),
        // which matches. The first match in the services array wins and is paired with the
        // service's own class. With no match, a null sdkPushService or any error, the result is a
        // pair of nulls.
        try {
            ServiceInfo[] services = CommonUtil.getPackageInfoForSelf(context).services;
            if (services == null || services.length <= 0) {
                Logger2.logWarning(Hd0037a65._se_v1("").intern());
            } else {
                for (ServiceInfo serviceInfo : services) {
                    try {
                        Class cls = Class.forName(serviceInfo.name);
                        if (cls != sdkPushService) {
                            int i = 5;
                            Class cls2 = cls;
                            while (true) {
                                if (cls2 != null && sdkPushService != null && i > 0) {
                                    if (cls2 == sdkPushService) {
                                        return Pair.create(serviceInfo, cls);
                                    }
                                    if (cls2.getSuperclass() == null) {
                                        break;
                                    }
                                    cls2 = cls2.getSuperclass();
                                    i--;
                                } else {
                                    break;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Services whose classes cannot be loaded are skipped.
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger2.logError(Hd0037a65._se_v1("").intern(), throwable);
        }
        return Pair.create(null, null);
    }

    /**
     * Cleared on the handler thread when the single message finishes; null means the loader no
     * longer accepts requests.
     */
    Handler handler;

    public final void sendLoadRequest(String first, String second, String third, String fourth, String fifth) {
        Bundle bundle = new Bundle();
        bundle.putString(Hd0037a65._se_v1("").intern(), first);
        bundle.putString(Hd0037a65._se_v1("").intern(), second);
        bundle.putString(Hd0037a65._se_v1("").intern(), third);
        bundle.putString(Hd0037a65._se_v1("").intern(), fourth);
        bundle.putString(Hd0037a65._se_v1("").intern(), fifth);
        Message obtain = Message.obtain();
        obtain.setData(bundle);
        obtain.what = 0;
        // Reading the field once into a local keeps the null check and the send on the same
        // reference.
        Handler handler = this.handler;
        if (handler != null) {
            obtain.setTarget(handler);
            obtain.sendToTarget();
        }
    }
}
