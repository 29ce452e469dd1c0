/*
 * Handles a timed state action. parseAction requires the follow-up id, action id and delay keys,
 * and it reads the delay as a string holding a number of seconds. executeAction turns the shared
 * PushServiceManager state flag on and sets its expiry to the current time plus the delay. It then
 * runs the follow-up action when its id is non-empty. CoreStateAction turns the same flag off.
 */
package com.igexin.push.core.action.handler;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.TimedActionBean;
import com.igexin.push.core.storage.PushServiceManager;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimedStateAction implements PushMessageInterface {
    public static final String EMPTY_STRING = "";

    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        return ActionPrepareState.success;
    }

    @Override
    public final boolean executeAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        TimedActionBean timedActionBean = (TimedActionBean) baseActionBean;
        // The delay is in seconds and is converted to milliseconds. For example, delaySeconds 30
        // at current time T gives an expiry of T + 30000.
        long time = System.currentTimeMillis() + timedActionBean.delaySeconds * 1000;
        // The flag is switched on before the expiry time is stored on the same manager.
        PushServiceManager.getInstance().setState(true);
        PushServiceManager manager = PushServiceManager.getInstance();
        // Only schedule a new task when the expiry time changes
        manager.setStateExpireTime(time);

        if (!baseActionBean.getDoActionId().equals(EMPTY_STRING)) {
            ActionFeedbackHelper.runAction(pushTaskBean.getTaskId(), pushTaskBean.getMessageId(), baseActionBean.getDoActionId());
        }

        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject originData) {
        String doActionIdKey = XorStringCodec._se_v1("").intern();
        String actionIdKey = XorStringCodec._se_v1("").intern();
        String delayKey = XorStringCodec._se_v1("").intern();

        try {
            if (originData.has(doActionIdKey) && originData.has(actionIdKey) && originData.has(delayKey)) {
                TimedActionBean timedActionBean = new TimedActionBean();
                // As in CoreStateAction, the type is read from the message, and a missing type key
                // is logged and gives null.
                timedActionBean.setType(originData.getString(XorStringCodec._se_v1("").intern()));
                timedActionBean.setActionId(originData.getString(actionIdKey));
                timedActionBean.setDoActionId(originData.getString(doActionIdKey));

                if (originData.has(delayKey)) {
                    // Long.valueOf parses the value as a decimal number of seconds, so "30" gives
                    // 30.
                    timedActionBean.delaySeconds = Long.valueOf(originData.getString(delayKey));
                }

                return timedActionBean;
            }
        } catch (JSONException e) {
            PushLogger.logException(e);
        }

        return null;
    }
}
