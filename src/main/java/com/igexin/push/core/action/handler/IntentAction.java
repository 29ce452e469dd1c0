/*
 * Turns a push action that carries an intent URI into an activity launch inside the host app.
 * parseAction builds an IntentActionBean from JSON only when every required key is present and the
 * URI is non-empty. prepareExecuteAction and executeAction each parse that URI again, pin it to
 * the app's own package and check that it resolves to a declared activity. When it does, the
 * activity is started and the do-action id is reported; when it doesn't, or anything throws, the
 * fallback action id is reported instead. Both methods use the shared application context held in
 * PushGlobals.
 */
package com.igexin.push.core.action.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.IntentActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.util.PushEnvironment;
import com.igexin.push.util.PushUtil;

import org.json.JSONObject;

public final class IntentAction implements PushMessageInterface {
    /**
     * Set from the shared push config in the static initializer at the end of the class, and used
     * as the prefix of the error and file log lines below.
     */
    private static final String logTag;

    /**
     * Launches a raw intent URI with a context the caller supplies. A null or empty URI does
     * nothing, and any parse or start failure is only logged, so the caller gets no sign that it
     * failed.
     */
    public static void startIntentActivity(String in, Context context) {
        try {
            if (TextUtils.isEmpty(in)) {
                return;
            }

            Intent intent = PushUtil.parseIntentUri(in);
            // Restricting the intent to the caller's own package means the URI can only open this
            // app's activities.
            intent.setPackage(context.getPackageName());
            intent.addFlags(268435456);
            context.startActivity(intent);
        } catch (Exception e) {
            PushLogger.logException(e);
        }
    }

    @Override
    public final boolean executeAction(PushTaskBean bean, BaseActionBean actionBean) {
        // The cast sits outside the try block, so a bean that did not come from this class's
        // parseAction throws ClassCastException to the caller.
        IntentActionBean intentActionBean = (IntentActionBean) actionBean;

        try {
            Intent intent = PushUtil.parseIntentUri(intentActionBean.intentUri);
            intent.setPackage(PushGlobals.appContext.getPackageName());
            intent.addFlags(268435456);
            String taskId;
            String messageId;
            String actionId;
            // The intent is started only when it resolves to an activity declared for the app, so
            // startActivity is never called for an intent with no match.
            if (PushEnvironment.isActivityDeclared(intent, PushGlobals.appContext)) {
                PushGlobals.appContext.startActivity(intent);
                // The success branch reports getTaskId() with the do-action id, while the fallback
                // branch below reports getId() with the fallback action id.
                ActionFeedbackHelper.prepare();
                taskId = bean.getTaskId();
                messageId = bean.getMessageId();
                actionId = intentActionBean.getDoActionId();
            } else {
                PushLogger.errorTagged(logTag, XorStringCodec._se_v1("")
                                                             .intern());
                PushLogger.filelogFormatted(new StringBuilder(logTag).append(XorStringCodec._se_v1("")
                                                                                                          .intern())
                                                                     .toString(), new Object[0]);
                ActionFeedbackHelper.prepare();
                taskId = bean.getId();
                messageId = bean.getMessageId();
                actionId = intentActionBean.fallbackActionId;
            }

            // One report serves both branches, and each branch has already called prepare(). A
            // throw before this point skips it, and the catch sends the fallback report instead.
            ActionFeedbackHelper.reportResult(taskId, messageId, actionId);
        } catch (Throwable th) {
            PushLogger.logException(th);
            ActionFeedbackHelper.prepare();
            String taskId = bean.getId();
            String messageId = bean.getMessageId();
            String actionId = intentActionBean.fallbackActionId;
            ActionFeedbackHelper.reportResult(taskId, messageId, actionId);
        }

        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject json) {
        String fallbackActionId = XorStringCodec._se_v1("").intern();
        String intentUri = XorStringCodec._se_v1("").intern();
        String actionId = XorStringCodec._se_v1("").intern();
        String doActionId = XorStringCodec._se_v1("").intern();

        try {
            // All five keys must be present, including one that is checked but never read. A
            // missing key yields null rather than a partly filled bean.
            if (json.has(doActionId) && json.has(actionId) && json.has(XorStringCodec._se_v1("")
                                                                                                 .intern()) && json.has(intentUri) &&
                                                                                                               json.has(fallbackActionId)) {
                String intent = json.optString(intentUri);
                // An empty URI is rejected as well, because execution would have nothing to parse.
                if (TextUtils.isEmpty(intent)) {
                    return null;
                } else {
                    IntentActionBean intentActionBean = new IntentActionBean();
                    intentActionBean.setType(XorStringCodec._se_v1("").intern());
                    // getString throws for a missing or non-convertible value. The catch below
                    // logs that and returns null.
                    intentActionBean.setActionId(json.getString(actionId));
                    intentActionBean.setDoActionId(json.getString(doActionId));
                    intentActionBean.intentUri = intent;
                    intentActionBean.fallbackActionId = json.optString(fallbackActionId);
                    return intentActionBean;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            PushLogger.logException(e);
            return null;
        }
    }

    @Override
    public final PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseActionBean actionBean) {
        // Runs the same resolvability check as executeAction, so an unusable URI can be reported
        // and stopped before execution.
        IntentActionBean intentActionBean = (IntentActionBean) actionBean;

        try {
            Intent intent = PushUtil.parseIntentUri(intentActionBean.intentUri);
            intent.setPackage(PushGlobals.appContext.getPackageName());
            intent.addFlags(268435456);
            if (PushEnvironment.isActivityDeclared(intent, PushGlobals.appContext)) {
                return PushMessageInterface.ActionPrepareState.success;
            } else {
                PushLogger.errorTagged(logTag, XorStringCodec._se_v1("")
                                                             .intern());
                PushLogger.filelogFormatted(new StringBuilder(logTag).append(XorStringCodec._se_v1("")
                                                                                                          .intern())
                                                                     .toString(), new Object[0]);
                // Reports getId() with the fallback action id, matching executeAction's fallback,
                // then returns stop.
                ActionFeedbackHelper.prepare();
                String id = bean.getId();
                String messageId = bean.getMessageId();
                String fallbackActionId = intentActionBean.fallbackActionId;
                ActionFeedbackHelper.reportResult(id, messageId, fallbackActionId);
                return PushMessageInterface.ActionPrepareState.stop;
            }
        } catch (Throwable th) {
            // Any failure, including a malformed URI, is handled the same way as an intent that
            // does not resolve.
            PushLogger.logException(th);
            ActionFeedbackHelper.prepare();
            String id = bean.getId();
            String messageId = bean.getMessageId();
            String fallbackActionId = intentActionBean.fallbackActionId;
            ActionFeedbackHelper.reportResult(id, messageId, fallbackActionId);
            return PushMessageInterface.ActionPrepareState.stop;
        }
    }

    static {
        logTag = PushConfig.logTag;
    }
}
