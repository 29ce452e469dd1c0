/*
 * Runs one push-platform request, either by handing intents to a resolved push service or, when no
 * service qualifies, by querying a status directly and reporting it. execute either queues
 * executeSync on the injected executor or calls it directly. executeSync checks isReady first,
 * then isServiceAvailable, whose call to resolveServiceName records servicePackage as a side
 * effect that sendIntent and isPackageChanged later read. Subclasses supply the intents, the
 * statuses and the type code, and receive each reported status through handleStatus. The boolean
 * result tells whether the final status code avoids the retry ranges.
 */
package com.meizu.cloud.pushsdk.platform.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.PushSdkNotifier;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.request.PushRequestFactory;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public abstract class BasePushTask<T extends BasicPushStatus> {
    protected String targetPackage;

    protected boolean enabled = true;

    /**
     * When false, isServiceAvailable always returns false, so executeSync takes the query branch,
     * and isPackageChanged also returns false.
     */
    protected boolean serviceCheckEnabled = true;
    protected String appId;
    protected String appKey;
    protected final Context context;
    protected final PushRequestFactory sender;
    /**
     * Package chosen by resolveServiceName; it stays null until a resolve finds a match, and
     * sendIntent pins every intent to it.
     */
    private String servicePackage = null;
    /**
     * Optional; when null, execute runs the task on the caller's thread.
     */
    private ScheduledExecutorService executor;

    public BasePushTask(Context context, String appId, String appKey, PushRequestFactory sender, ScheduledExecutorService executor) {
        this.executor = executor;
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.sender = sender;
    }

    // Codes in this range are handed to handleStatus
    private boolean isErrorCodeInRange(int errorCode) {
        // Both bounds are inclusive: 110000 and 200000 count, 200001 does not.
        return errorCode >= 110000 && errorCode <= 200000;
    }

    // Status codes that call for another attempt
    private boolean shouldRetry(T status) {
        // The code string is parsed as a decimal int; e.g. "404" lies in 201..599 and gives true,
        // "200" lies in no range and gives false, and "0" gives true.
        int code = Integer.valueOf(status.getCode());
        if((code > 200 && code < 600) || (code > 1000 && code < 2000) || (code == 0)) {
            return true;
        }

        return false;
    }

    private boolean isPackageChanged() {
        // Also true when nothing has been resolved yet, because equals against a null
        // servicePackage is false.
        return serviceCheckEnabled && !context.getPackageName().equals(servicePackage);
    }

    private static boolean isSystemService(ResolveInfo resolveInfo) {
        ApplicationInfo info = resolveInfo.serviceInfo.applicationInfo;
        // A null ApplicationInfo counts as not system; otherwise only FLAG_SYSTEM decides.
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns the chosen service's class name, or null when the action is empty or no service
     * qualifies; a servicePackage from an earlier resolve is left unchanged when nothing matches.
     */
    protected String resolveServiceName(Context context, String action) {
        String serviceName = null;
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 0);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    String packageName = resolveInfo.serviceInfo.packageName;
                    if (XorStringCodec.xorTransform("").intern().equals(packageName)) {
                        servicePackage = resolveInfo.serviceInfo.packageName;
                        serviceName = resolveInfo.serviceInfo.name;
                        break;
                    }
                }
                // 如果没有匹配的包名，则选择第一个系统预装的 service
                if (TextUtils.isEmpty(serviceName)) {
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        if (isSystemService(resolveInfo)) {
                            servicePackage = resolveInfo.serviceInfo.packageName;
                            serviceName = resolveInfo.serviceInfo.name;
                            break;
                        }
                    }
                }
            }
        }
        DebugLogger.i(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + servicePackage);
        return serviceName;
    }

    protected void sendIntent(Intent intent) {
        try {
            // The subclass's action is overwritten by a fixed one, and a failure to start the
            // service is only logged, never rethrown.
            intent.setPackage(servicePackage);
            intent.setAction(XorStringCodec.xorTransform("").intern());
            context.startService(intent);
        } catch (Exception e) {
            DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + e.getMessage());
        }
    }

    protected abstract void handleStatus(T status);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected abstract boolean isReady();

    protected abstract T buildErrorStatus();

    public void setAppId(String appId) {
        this.appId = appId;
    }

    protected abstract Intent buildIntent();

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setTargetPackage(String targetPackage) { this.targetPackage = targetPackage; }

    /**
     * Extra intents are sent after the main one; null means none.
     */
    protected Intent[] buildExtraIntents() {
        return null;
    }

    protected abstract T queryStatus();

    protected abstract T buildFallbackStatus() ;

    protected abstract int getType() ;

    protected boolean isServiceAvailable() {
        // Resolving here also sets servicePackage, so sendIntent must only run after this check
        // has succeeded.
        return (this.serviceCheckEnabled && this.enabled && !TextUtils.isEmpty(resolveServiceName(context, XorStringCodec.xorTransform("").intern())));
    }

    protected boolean isNoRetryType() {
        // Types 2 and 32 skip the fallback status on the service path and can end early on a
        // matching code on the query path.
        return 2 == getType()
            || 32 == getType();
    }

    /**
     * With an executor, true comes back at once whatever the task's outcome; only the synchronous
     * path returns the real result.
     */
    public boolean execute() {
        if(executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    executeSync();
                }
            });
            return true;
        } else {
            return executeSync();
        }
    }

    /**
     * Runs the task on the calling thread.
     *
     * @return false if the resulting status code calls for a retry.
     */
    public boolean executeSync() {
        boolean success = true;

        String tag = XorStringCodec.xorTransform("").intern();

        T status;
        if (!isReady()) {
            DebugLogger.e(tag, XorStringCodec.xorTransform("").intern());
            // The error status is reported and then still goes through the retry check at the end.
            status = buildErrorStatus();
            handleStatus(status);
        }  else if (isServiceAvailable()) {
            // On the service path the service carries out the request, so any status reported here
            // is only a local fallback.
            DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());

            status = null;
            if(!isNoRetryType()) {
                status = buildFallbackStatus();
                if(status != null) {
                    DebugLogger.e(tag, XorStringCodec.xorTransform("").intern() + status);
                    handleStatus(status);
                }
            }

            Intent intent = buildIntent();
            if(intent != null) {
                sendIntent(intent);
            }

            // Send extra intents
            Intent[] intentArr = buildExtraIntents();
            if (intentArr != null) {
                DebugLogger.e(tag, XorStringCodec.xorTransform("").intern() + intentArr.length);
                for(Intent it : intentArr) {
                    sendIntent(it);
                }
            }

            // Completion is signalled after all intents are handed over, including any whose start
            // failed and was only logged.
            PushSdkNotifier.notifyComplete(context);
        } else {
            // Query
            status = queryStatus();

            DebugLogger.i(tag, XorStringCodec.xorTransform("").intern() + status);
            if(status != null) {
                // For no-retry types a code equal to a fixed value returns true at once, skipping
                // both reporting and the retry check.
                if (isNoRetryType() && XorStringCodec.xorTransform("").intern().equals(status.getCode())) {
                    return true;
                }

                // When the resolved service belongs to another package, or none was resolved, the
                // queried status is reported without looking at its code.
                if(isPackageChanged()) {
                    DebugLogger.e(tag, XorStringCodec.xorTransform("").intern());
                    handleStatus(status);
                } else {
                    String code = status.getCode();
                    // An empty code is replaced by a fixed default before parsing, so it still
                    // reaches the range check.
                    if (TextUtils.isEmpty(code)) {
                        code = XorStringCodec.xorTransform("").intern();
                    }

                    // This check and the range check below are independent, so one status can be
                    // reported by both.
                    if (XorStringCodec.xorTransform("").intern().equals(status.getCode())) {
                        handleStatus(status);
                    }

                    int errorCode = Integer.valueOf(code);
                    if (isErrorCodeInRange(errorCode)) {
                        DebugLogger.e(tag, XorStringCodec.xorTransform("").intern() + errorCode + XorStringCodec.xorTransform("").intern() + status.getMessage());
                        handleStatus(status);
                    }
                }
            }
        }

        // Decide whether a retry is needed
        if(status != null) {
            DebugLogger.e(tag, XorStringCodec.xorTransform("").intern() + status.getCode());
            // A null status, as on the service path for types 2 and 32 or without a fallback,
            // counts as success.
            success =  !shouldRetry(status);
        }
        return success;
    }
}
