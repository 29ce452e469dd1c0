package cn.jpush.android.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.local.JPushConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// This part's door into the core: numbered events through JCoreManager.onEvent, the app key and
// registration id the core keeps, and the executors this part runs its work on.
public class JCoreHelper {
    private static final String TAG = "JCoreHelper";
    private static final String SDK_TYPE = "";

    // core event numbers
    static final int EVENT_RUN_ACTION = 1;
    static final int EVENT_SEND_REQUEST = 2;
    static final int EVENT_SEND_DATA = 3;
    static final int EVENT_GET_REG_ID = 4;
    static final int EVENT_GET_UID = 5;
    static final int EVENT_IS_AUTH = 6;
    static final int EVENT_CONTINUE_BUSINESS = 7;
    static final int EVENT_SDK_BANNED = 8;
    static final int EVENT_GEO_ENABLE = 10;
    static final int EVENT_IPV6 = 11;
    static final int EVENT_NET_MONITOR = 12;
    static final int EVENT_REPORT_SDK_TYPE = 13;
    static final int EVENT_SCENE_CHECK = 16;
    static final int EVENT_DY_INFO = 17;
    static final int EVENT_UPDATE_DY = 19;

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

    private static boolean eventFlag(Context context, int cmd, boolean fallback) {
        Object result = event(context, cmd, null, null);
        return result instanceof Boolean ? (Boolean) result : fallback;
    }

    // Hands an action to the core's service side.
    public static void runActionWithService(Context context, String sdkType, String action, Bundle bundle) {
        event(context, EVENT_RUN_ACTION, action, bundle, sdkType);
    }

    // Sends a request packet over the core's connection; the answer comes back by seq.
    public static void sendRequest(Context context, String sdkType, int cmd, int ver, long seq, long timeout, byte[] body) {
        event(context, EVENT_SEND_REQUEST, null, null, sdkType, cmd, ver, seq, timeout, body);
    }

    public static void sendData(Context context, String sdkType, int cmd, int ver, long id, byte[] body) {
        event(context, EVENT_SEND_DATA, null, null, sdkType, cmd, ver, id, body);
    }

    public static String getAppKey(Context context) {
        return JConstants.APP_KEY == null ? "" : JConstants.APP_KEY;
    }

    public static String getRegistrationID(Context context) {
        Object result = event(context, EVENT_GET_REG_ID, null, null);
        return result instanceof String ? (String) result : "";
    }

    public static long getUid(Context context) {
        Object result = event(context, EVENT_GET_UID, null, null);
        return result instanceof Long ? (Long) result : 0L;
    }

    // Authorised once the app has a key; the core's own answer wins when it gives one.
    public static boolean isAuth(Context context) {
        return eventFlag(context, EVENT_IS_AUTH, !TextUtils.isEmpty(getAppKey(context)));
    }

    public static boolean isContinueBusiness(Context context) {
        return eventFlag(context, EVENT_CONTINUE_BUSINESS, true);
    }

    public static boolean checkSdkBanned(Context context) {
        return eventFlag(context, EVENT_SDK_BANNED, false);
    }

    public static boolean geoEnable(Context context) {
        return eventFlag(context, EVENT_GEO_ENABLE, true);
    }

    public static boolean isIpv6Priority(Context context) {
        return eventFlag(context, EVENT_IPV6, false);
    }

    public static void netMonitor(Context context, String url, String tag, long sent, long received) {
        event(context, EVENT_NET_MONITOR, tag, null, url, sent, received);
    }

    public static void reportSdkType(Context context, String sdkType, int nameState, int versionState, int version) {
        event(context, EVENT_REPORT_SDK_TYPE, null, null, sdkType, nameState, versionState, version);
    }

    public static void triggerSceneCheck(Context context) {
        event(context, EVENT_SCENE_CHECK, null, null);
    }

    public static Object getDyInfo(Context context, int type) {
        return event(context, EVENT_DY_INFO, null, null, type);
    }

    public static void updateDy(Context context, int type) {
        event(context, EVENT_UPDATE_DY, null, null, type);
    }

    public static int getJCoreSDKVersionInt() {
        return JConstants.SDK_VERSION_INT;
    }

    public static int getJPushSDKVersionInt() {
        return JPushConstants.SDK_VERSION_CODE;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Throwable t) {
            return null;
        }
    }
}
