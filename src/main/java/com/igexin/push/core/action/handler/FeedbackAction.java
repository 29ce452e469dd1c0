/*
 * Handles an action that only chains to a follow-up action. parseAction requires both id keys; a
 * missing key makes getString throw, and the exception is logged and null returned. executeAction
 * passes the task id, message id and follow-up id to ActionFeedbackHelper.runAction.
 */
package com.igexin.push.core.action.handler;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.FeedbackActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackAction implements PushMessageInterface {
    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        return ActionPrepareState.success;
    }

    @Override
    public final boolean executeAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        // A null task, a null bean, or a null or empty follow-up id skips the chaining, but the
        // action still reports success.
        if (pushTaskBean != null && baseActionBean != null && !TextUtils.isEmpty(baseActionBean.getDoActionId())) {
            ActionFeedbackHelper.runAction(pushTaskBean.getTaskId(), pushTaskBean.getMessageId(), baseActionBean.getDoActionId());
        }

        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject originData) {
        try {
            FeedbackActionBean feedbackActionBean = new FeedbackActionBean();
            feedbackActionBean.setType(XorStringCodec._se_v1("").intern());
            feedbackActionBean.setActionId(originData.getString(XorStringCodec._se_v1("").intern()));
            feedbackActionBean.setDoActionId(originData.getString(XorStringCodec._se_v1("").intern()));
            return feedbackActionBean;
        } catch (JSONException e) {
            PushLogger.logException(e);
        }

        return null;
    }
}
