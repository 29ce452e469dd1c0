/*
 * Handles an action aimed at another app package. parseAction requires a marker key, the action
 * id, a data object carrying the package name, and at least one of a success or failure follow-up
 * id. executeAction passes the package to PushEnvironment.tryRegisterPackage and runs the success
 * or failure follow-up depending on the result. Every path returns true, so the outcome shows only
 * in which follow-up runs.
 */
package com.igexin.push.core.action.handler;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.SendActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.util.PushEnvironment;

import org.json.JSONObject;

public final class SendMessageAction implements PushMessageInterface {
    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseActionBean baseActionBean) {
        return ActionPrepareState.success;
    }

    @Override
    public final boolean executeAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        SendActionBean sendActionBean = (SendActionBean) baseActionBean;

        String taskId = pushTaskBean.getTaskId();
        String messageId = pushTaskBean.getMessageId();

        // The boolean result picks the branch. For example, true with successActionId "a2" runs
        // a2, while true with no success id runs nothing, even when a fail id exists.
        if (PushEnvironment.tryRegisterPackage(sendActionBean.packageName)) {
            if (sendActionBean.successActionId != null && !sendActionBean.successActionId.equals("")) {
                ActionFeedbackHelper.runAction(taskId, messageId, sendActionBean.successActionId);
            } else {
                return true;
            }
        } else {
            if (sendActionBean.failActionId != null && !sendActionBean.failActionId.equals("")) {
                ActionFeedbackHelper.runAction(taskId, messageId, sendActionBean.failActionId);
            } else {
                return true;
            }
        }

        return true;

    }

    @Override
    public final BaseActionBean parseAction(JSONObject originData) {
        String packageKey = XorStringCodec._se_v1("").intern();
        String dataKey = XorStringCodec._se_v1("").intern();
        String actionIdKey = XorStringCodec._se_v1("").intern();
        String successActionIdKey = XorStringCodec._se_v1("").intern();

        try {
            // The first key is only checked for presence and its value is never read; a message
            // missing it or the action id gives null.
            if (originData.has(XorStringCodec._se_v1("").intern()) && originData.has(actionIdKey)) {
                SendActionBean sendActionBean = new SendActionBean();
                sendActionBean.setType(XorStringCodec._se_v1("").intern());
                sendActionBean.setActionId(originData.getString(actionIdKey));

                // A missing data object, or one without the package key, rejects the whole action
                // before any follow-up id is read.
                if (originData.has(dataKey)) {
                    // getJSONObject throws when the value is not an object; the catch below logs
                    // it and null is returned.
                    JSONObject data = originData.getJSONObject(dataKey);

                    if (data.has(packageKey)) {
                        sendActionBean.packageName = data.getString(packageKey);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }

                String failActionIdKey = XorStringCodec._se_v1("").intern();

                // At least one follow-up id must exist; a bean with only a fail id is accepted,
                // and its successActionId stays null, which executeAction checks.
                if (originData.has(successActionIdKey) || originData.has(failActionIdKey)) {
                    if (originData.has(successActionIdKey)) {
                        sendActionBean.successActionId = originData.getString(successActionIdKey);
                    }

                    if (originData.has(failActionIdKey)) {
                        sendActionBean.failActionId = originData.getString(failActionIdKey);
                    }

                    return sendActionBean;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            PushLogger.logException(e);
        }

        return null;
    }
}
