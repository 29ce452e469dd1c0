/*
 * Handles an action that drops a stored task record. executeAction builds the record key from the
 * task id and message id through ActionFeedbackHelper.getTaskKey, writes that key to the file log,
 * and removes the entry from the shared PushGlobals.taskRecords. parseAction reads only the action
 * id, so this action parses and runs no follow-up.
 */
package com.igexin.push.core.action.handler;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoveTaskAction implements PushMessageInterface {
    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        return ActionPrepareState.success;
    }

    @Override
    public final boolean executeAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        String str = ActionFeedbackHelper.getTaskKey(pushTaskBean.getTaskId(), pushTaskBean.getMessageId());
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern() + str, new Object[0]);

        try {
            // An exception from the shared collection is written to both the exception log and the
            // file log, and the action still returns true.
            PushGlobals.taskRecords.remove(str);
        } catch (Exception e) {
            PushLogger.logException(e);
            StringBuilder sb = new StringBuilder();
            sb.append(XorStringCodec._se_v1("").intern()).append(e.toString());
            PushLogger.filelogFormatted(sb.toString(), new Object[0]);
        }

        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject originData) {
        try {
            BaseActionBean baseActionBean = new BaseActionBean();
            baseActionBean.setType(XorStringCodec._se_v1("").intern());
            baseActionBean.setActionId(originData.getString(XorStringCodec._se_v1("").intern()));
            return baseActionBean;
        } catch (JSONException e) {
            PushLogger.logException(e);
        }

        return null;
    }
}
