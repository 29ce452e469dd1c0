/*
 * Handles a state-off action. parseAction builds a plain BaseActionBean only when both the action
 * id and follow-up id keys are present, and it takes the type from the message itself.
 * executeAction clears the shared PushServiceManager state flag, then runs the follow-up action
 * when its id is non-empty. Preparation always succeeds.
 */
package com.igexin.push.core.action.handler;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.storage.PushServiceManager;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class CoreStateAction implements PushMessageInterface {
    public static final String EMPTY_STRING = "";

    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        return ActionPrepareState.success;
    }

    @Override
    public final boolean executeAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        // Passing false turns the shared state flag off; TimedStateAction sets the same flag on,
        // with an expiry time.
        PushServiceManager.getInstance().setState(false);

        if (!baseActionBean.getDoActionId().equals(EMPTY_STRING)) {
            ActionFeedbackHelper.runAction(pushTaskBean.getTaskId(), pushTaskBean.getMessageId(), baseActionBean.getDoActionId());
        }

        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject originData) {
        String actionIdKey = XorStringCodec._se_v1("").intern();
        String doActionIdKey = XorStringCodec._se_v1("").intern();

        try {
            // A message missing either id key gives null without an exception; only a missing type
            // key reaches the catch below.
            if (originData.has(doActionIdKey) && originData.has(actionIdKey)) {
                BaseActionBean baseActionBean = new BaseActionBean();
                // Unlike most handlers here, the type is read from the message rather than set to
                // a fixed value.
                baseActionBean.setType(originData.getString(XorStringCodec._se_v1("").intern()));
                baseActionBean.setActionId(originData.getString(actionIdKey));
                baseActionBean.setDoActionId(originData.getString(doActionIdKey));
                return baseActionBean;
            }
        } catch (JSONException e) {
            PushLogger.logException(e);
        }

        return null;
    }
}
