package cn.jpush.android.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.cache.TrafficManager;
import cn.jiguang.control2.ReportSender;
import cn.jiguang.internal.JConstants;
import cn.jiguang.util.AppState;
import cn.jiguang.util2.NetworkHelper;
import cn.jpush.android.local.JPushConstants;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// This part's door into the core: numbered events through JCoreManager.onEvent, the app key and
// registration id the core keeps, and the executors this part runs its work on.
public class JCoreHelper {
    private static final String TAG = "JCoreHelper";
    private static final String SDK_TYPE = "";

    // numbers the core answers: 20 the user id, 98 package info; others go to the module named by
    // the type, and with no type an action goes on to the core's service (PushServiceManager.dispatchAction)
    static final int EVENT_RUN_ACTION = 89;
    static final int EVENT_GET_UID = 20;
    static final int EVENT_PACKAGE_INFO = 98;

    private static ExecutorService futureExecutor;
    private static ExecutorService majorExecutor;
    private static ExecutorService normalExecutor;

    private static ExecutorService newExecutor(final String name) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private static synchronized ExecutorService executor(int kind) {
        switch (kind) {
            case 0:
                if (futureExecutor == null) {
                    futureExecutor = newExecutor("push-future");
                }
                return futureExecutor;
            case 1:
                if (majorExecutor == null) {
                    majorExecutor = newExecutor("push-major");
                }
                return majorExecutor;
            default:
                if (normalExecutor == null) {
                    normalExecutor = newExecutor("push-normal");
                }
                return normalExecutor;
        }
    }

    private static void run(int kind, Context context, Runnable runnable) {
        JPushConstants.getAppContext(context);
        try {
            executor(kind).execute(runnable);
        } catch (Throwable t) {
            Logger.w(TAG, "execute failed: " + t);
        }
    }

    public static void futureExecutor(Context context, Runnable runnable) {
        run(0, context, runnable);
    }

    public static void futureExecutor(Context context, String tag, Runnable runnable) {
        run(0, context, runnable);
    }

    public static void majorExecutor(Context context, String tag, Runnable runnable) {
        run(1, context, runnable);
    }

    public static void normalExecutor(Context context, String tag, Runnable runnable) {
        run(2, context, runnable);
    }

    private static Object event(Context context, int cmd, String action, Bundle bundle, Object... args) {
        try {
            return JCoreManager.onEvent(context, SDK_TYPE, cmd, action, bundle, args);
        } catch (Throwable t) {
            Logger.w(TAG, "core event " + cmd + " failed: " + t);
            return null;
        }
    }

    // Hands an action to the core's service side.
    public static void runActionWithService(Context context, String sdkType, String action, Bundle bundle) {
        try {
            JCoreManager.onEvent(context, null, EVENT_RUN_ACTION, action, bundle);
        } catch (Throwable t) {
            Logger.w(TAG, "core action failed: " + t);
        }
    }

    // Sends a request packet over the core's connection; the answer comes back by seq.
    public static void sendRequest(Context context, String sdkType, int cmd, int ver, long seq, long timeout, byte[] body) {
        try {
            ReportSender.getInstance().sendProtocolWithTimeout(context, seq, cmd, ver, body, sdkType, timeout);
        } catch (Throwable t) {
            Logger.w(TAG, "send request failed: " + t);
        }
    }

    public static void sendData(Context context, String sdkType, int cmd, int ver, long id, byte[] body) {
        try {
            ReportSender.getInstance().sendProtocol(context, id, cmd, ver, body, sdkType);
        } catch (Throwable t) {
            Logger.w(TAG, "send data failed: " + t);
        }
    }

    public static String getAppKey(Context context) {
        return JConstants.APP_KEY == null ? "" : JConstants.APP_KEY;
    }

    public static String getRegistrationID(Context context) {
        String regId = ServiceInfo2.getRegistrationId();
        return regId == null ? "" : regId;
    }

    public static long getUid(Context context) {
        Object result = event(context, EVENT_GET_UID, null, null);
        return result instanceof Long ? (Long) result : 0L;
    }

    // Authorised once the app has a key. The core holds nothing for the ban, geofence and scene checks
    // nor for the dynamic module's update: these stay local.
    public static boolean isAuth(Context context) {
        return !TextUtils.isEmpty(getAppKey(context));
    }

    // Within the core's daily traffic limit for requests (the one its own reports check).
    public static boolean isContinueBusiness(Context context) {
        return TrafficManager.getInstance().isWithinRequestLimit(context);
    }

    public static boolean checkSdkBanned(Context context) {
        return false;
    }

    public static boolean geoEnable(Context context) {
        return true;
    }

    public static boolean isIpv6Priority(Context context) {
        return AppState.isIpv6(context);
    }

    // An HTTP exchange of this part, counted in the core's daily traffic.
    public static void netMonitor(Context context, String url, String tag, long sent, long received) {
        NetworkHelper.recordTraffic(context, url, sent, (int) received);
    }

    // The core's SDK type report (report3/ReportTask): the type's name, its name and version states, its version.
    public static void reportSdkType(Context context, String sdkType, int nameState, int versionState, int version) {
        Bundle bundle = new Bundle();
        bundle.putString(XorStringCodec._se_v1("").intern(), sdkType);
        bundle.putInt(XorStringCodec._se_v1("").intern(), nameState);
        bundle.putInt(XorStringCodec._se_v1("").intern(), versionState);
        bundle.putInt(XorStringCodec._se_v1("").intern(), version);
        new cn.jiguang.report3.ReportTask().scheduleWithBundle(context, bundle);
    }

    public static void triggerSceneCheck(Context context) {
    }

    // The core's record of the dynamic module of this type (cn.jiguang.r.a): its checked file, and the folders
    // its class loader optimizes into and loads native code from (cn.jiguang.r.b); null while none is kept.
    public static Object getDyInfo(Context context, int type) {
        cn.jiguang.s.c record = cn.jiguang.r.a.b(context, type);
        File file = cn.jiguang.r.a.a(context, record, true);
        if (file == null) {
            return null;
        }
        HashMap<String, String> info = new HashMap<String, String>();
        info.put(XorStringCodec._se_v1("").intern(), file.getAbsolutePath());
        info.put(XorStringCodec._se_v1("").intern(), cn.jiguang.r.b.b(context, record.t, record.m, record.o).getAbsolutePath());
        info.put(XorStringCodec._se_v1("").intern(), cn.jiguang.r.b.c(context, record.t, record.m, record.o).getAbsolutePath());
        return info;
    }

    public static void updateDy(Context context, int type) {
    }

    public static int getJCoreSDKVersionInt() {
        return JConstants.SDK_VERSION_INT;
    }

    public static int getJPushSDKVersionInt() {
        return JPushConstants.SDK_VERSION_CODE;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        Object result = event(context, EVENT_PACKAGE_INFO, null, null, packageName, flags);
        return result instanceof PackageInfo ? (PackageInfo) result : null;
    }
}
