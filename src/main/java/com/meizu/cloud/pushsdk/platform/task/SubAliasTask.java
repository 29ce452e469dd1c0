/*
 * Fits alias operations into BasePushTask: mode 0 subscribes the alias, mode 1 unsubscribes it,
 * and mode 2 only reads the alias kept by MessageDbUtil. On the service path buildIntent carries
 * modes 0 and 1 to the service, while buildLocalStatus answers mode 2. On the query path
 * buildAliasStatus calls the sender directly. flagStates remembers, per target package and mode,
 * whether a request is still outstanding, so repeated identical calls can be answered without
 * contacting the server. Reported statuses go to targetPackage, or to the app's own package when
 * that is empty.
 */
package com.meizu.cloud.pushsdk.platform.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.network.error.ErrorDetail;
import com.meizu.cloud.pushsdk.network.result.UploadResult;
import com.meizu.cloud.pushsdk.platform.PlatformMessageSender;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.request.PushRequestFactory;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class SubAliasTask extends BasePushTask {
    private String alias;
    private int mode;

    private String pushId;

    /**
     * true is stored before each subscribe or unsubscribe request; false only after an upload
     * whose code matches a fixed value; a missing key reads as outstanding.
     */
    private final Map<String, Boolean> flagStates = new HashMap<>();

    public SubAliasTask(Context context, PushRequestFactory sender, ScheduledExecutorService executor) {
        // appId, appKey and pushId start null, so isReady fails until the setters fill them.
        this(context, null, null, null, sender, executor);
    }

    public SubAliasTask(Context context, PushRequestFactory sender, ScheduledExecutorService executor, boolean serviceCheckEnabled) {
        this(context, sender, executor);
        // Passing false makes every run take the query path, which calls the sender directly
        // instead of the service.
        this.serviceCheckEnabled = serviceCheckEnabled;
    }

    public SubAliasTask(Context context, String appId, String appKey, PushRequestFactory sender, ScheduledExecutorService executor) {
        super(context, appId, appKey, sender, executor);
    }

    public SubAliasTask(Context context, String appId, String appKey, String pushId, PushRequestFactory sender, ScheduledExecutorService executor) {
        this(context, appId, appKey, sender, executor);
        this.pushId = pushId;
    }

    private void putFlag(boolean value) {
        // A null targetPackage is concatenated as "null", so it forms a key of its own.
        flagStates.put(targetPackage + XorStringCodec.xorTransform("").intern() + mode, value);
    }

    private void saveAlias(String newAlias) {
        // The alias is stored under targetPackage, or under the app's own package when
        // targetPackage is empty; loadAlias reads the same key.
        MessageDbUtil.setSubAlias(context,
            !TextUtils.isEmpty(targetPackage) ? targetPackage : context.getPackageName(),
            newAlias);
    }

    private String loadAlias() {
        return MessageDbUtil.getSubAlias(context,
            !TextUtils.isEmpty(targetPackage) ? targetPackage : context.getPackageName());
    }

    private boolean needsSync() {
        Boolean flag = flagStates.get(targetPackage + XorStringCodec.xorTransform("").intern() + mode);
        // Returns false only when the flag exists and is false; e.g. with no entry yet it returns
        // true, so the first mode 0 or 1 call for a package is always sent.
        return !(flag != null && !flag);
    }

    private boolean shouldSaveAliasLocally() {
        // The alias is written to the local store only when the task is disabled and targetPackage
        // equals a fixed name.
        return !enabled && XorStringCodec.xorTransform("").intern().equals(targetPackage);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void handleStatus(BasicPushStatus basicPushStatus) {
        // The cast holds because every status this class builds is a SubAliasStatus.
        sendStatus((SubAliasStatus)basicPushStatus);
    }

    protected void sendStatus(SubAliasStatus status) {
        PlatformMessageSender.sendSubAliasStatus(context,
            !TextUtils.isEmpty(targetPackage) ? targetPackage : context.getPackageName(),
            status);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    protected boolean isReady() {
        // Any empty one of the three routes executeSync to buildErrorStatus.
        return !TextUtils.isEmpty(appId)
            && !TextUtils.isEmpty(appKey)
            && !TextUtils.isEmpty(pushId);
    }

    @Override
    protected SubAliasStatus buildErrorStatus() {
        return buildMissingParamStatus();
    }

    @Override
    protected int getType() {
        // 8 is neither 2 nor 32, so the fallback status is built before the intent is sent.
        return 8;
    }

    @Override
    protected Intent buildIntent() {
        Intent intent = null;
        // Mode 2 builds no intent, because buildLocalStatus answers a read entirely.
        if (mode != 2) {
            intent = new Intent();
            intent.putExtra(XorStringCodec.xorTransform("").intern(), appId);
            intent.putExtra(XorStringCodec.xorTransform("").intern(), appKey);
            // The app's own package is sent, not targetPackage.
            String getContext = context.getPackageName();
            intent.putExtra(XorStringCodec.xorTransform("").intern(), getContext);
            intent.putExtra(XorStringCodec.xorTransform("").intern(), pushId);
            intent.putExtra(XorStringCodec.xorTransform("").intern(), getType());
            intent.putExtra(XorStringCodec.xorTransform("").intern(), mode);
            intent.putExtra(XorStringCodec.xorTransform("").intern(), alias);
        }
        return intent;
    }

    @Override
    protected SubAliasStatus queryStatus() {
        return buildAliasStatus();
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    @Override
    protected BasicPushStatus buildFallbackStatus() {
        return buildLocalStatus();
    }

    protected SubAliasStatus buildMissingParamStatus() {
        SubAliasStatus errorStatus = new SubAliasStatus();
        // The code is always the same fixed value; the message names the first missing field,
        // checked in the order appId, appKey, pushId.
        errorStatus.setCode(XorStringCodec.xorTransform("").intern());

        if (TextUtils.isEmpty(appId)) {
            errorStatus.setMessage(XorStringCodec.xorTransform("").intern());
        } else if (TextUtils.isEmpty(appKey)) {
            errorStatus.setMessage(XorStringCodec.xorTransform("").intern());
        } else if (TextUtils.isEmpty(pushId)) {
            errorStatus.setMessage(XorStringCodec.xorTransform("").intern());
        } else {
            return errorStatus;
        }

        return errorStatus;
    }

    protected SubAliasStatus buildAliasStatus() {
        SubAliasStatus subAliasStatus = new SubAliasStatus();
        subAliasStatus.setPushId(pushId);
        // The code stays unset unless a branch sets it or an upload replaces the status; an
        // unknown mode returns only pushId and this empty message.
        subAliasStatus.setMessage("");

        UploadResult uploadRet = null;
        switch (mode) {
            case 0:
                // Subscribe unless the alias is already stored and synced
                if (alias.equals(loadAlias()) && !needsSync()) {
                    subAliasStatus.setAlias(alias);
                    subAliasStatus.setCode(XorStringCodec.xorTransform("").intern());
                } else {
                    // The flag is marked outstanding before sending, so a failed upload leaves it
                    // true and the next identical call sends again.
                    putFlag(true);
                    if (shouldSaveAliasLocally()) { saveAlias(alias); }
                    uploadRet = sender.subscribeAlias(appId, appKey, pushId, alias);
                }
                break;
            case 1:
                // Unsubscribe unless no alias is stored and it is synced
                if (!TextUtils.isEmpty(loadAlias()) || needsSync()) {
                    putFlag(true);
                    if (shouldSaveAliasLocally()) { saveAlias(""); }
                    uploadRet = sender.unsubscribeAlias(appId, appKey, pushId, alias);
                } else {
                    subAliasStatus.setCode(XorStringCodec.xorTransform("").intern());
                    subAliasStatus.setAlias("");
                }
                break;
            case 2:
                // A read uses only the local store and never calls the sender.
                subAliasStatus.setAlias(loadAlias());
                subAliasStatus.setCode(XorStringCodec.xorTransform("").intern());
                break;
            default: break;
        }

        if(uploadRet != null) {
            if (uploadRet.isSuccess()) {
                // A successful upload replaces the whole status with one built from the response
                // string.
                subAliasStatus = new SubAliasStatus((String) uploadRet.getResult());
                DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + subAliasStatus);
                if (XorStringCodec.xorTransform("").intern().equals(subAliasStatus.getCode())) {
                    // Clearing the flag lets later identical calls skip the network.
                    putFlag(false);
                }
            } else {
                ErrorDetail errorDetail = uploadRet.getError();
                if(errorDetail.getDetail() != null)
                    DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + errorDetail.getCode() + XorStringCodec.xorTransform("").intern() + errorDetail.getDetail());

                // A failure keeps the local status but takes the error's numeric code, which
                // executeSync then tests against its retry ranges.
                subAliasStatus.setCode(String.valueOf(errorDetail.getCode()));
                subAliasStatus.setMessage(errorDetail.getMessage());
                DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + subAliasStatus);
            }
        }
        return subAliasStatus;
    }

    protected SubAliasStatus buildLocalStatus() {
        SubAliasStatus subTagsStatus = null;
        // Only mode 2 has a local answer; for other modes null is returned, and executeSync
        // reports nothing before sending the intent.
        if (mode == 2) {
            subTagsStatus = new SubAliasStatus();
            subTagsStatus.setCode(XorStringCodec.xorTransform("").intern());
            subTagsStatus.setPushId(pushId);
            subTagsStatus.setAlias(loadAlias());
            subTagsStatus.setMessage(XorStringCodec.xorTransform("").intern());
        }
        return subTagsStatus;
    }
}
