/*
 * Turns a parsed JSON action into a series of broadcasts restricted to the host package.
 * parseAction reads the action id, the follow-up action id and a delimited actions string into a
 * BroadcastBean. executeAction walks that string token by token, either restarting the service or
 * broadcasting, and then hands off to the follow-up action.
 */
package com.igexin.push.core.action.handler;

import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.BroadcastBean;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class BroadcastAction implements PushMessageInterface {
    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean data, BaseActionBean actionBean) {
        return ActionPrepareState.success;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject json) {
        try {
            BroadcastBean block = new BroadcastBean();
            block.setType(XorStringCodec._se_v1("").intern());
            block.setActionId(json.getString(XorStringCodec._se_v1("").intern()));
            block.setDoActionId(json.getString(XorStringCodec._se_v1("").intern()));
            block.actions = json.getString(XorStringCodec._se_v1("").intern());
            return block;
        } catch (JSONException e) {
            PushLogger.logException(e);
        }
        return null;
    }

    @Override
    public final boolean executeAction(PushTaskBean data, BaseActionBean actionBean) {
        // An empty or null actions string skips all broadcasting, but the follow-up action below
        // still runs.
        String actionsArray = ((BroadcastBean) actionBean).actions;
        if (!TextUtils.isEmpty(actionsArray)) {
            String[] actions = actionsArray.split(XorStringCodec._se_v1("").intern());
            // One Intent is reused for every token: setAction overwrites the previous action, and
            // the package restriction set once stays in place.
            Intent intent = new Intent();
            intent.setPackage(PushGlobals.packageName);
            for (String action : actions) {
                // One reserved token restarts the service instead of broadcasting. Every other
                // token is appended to a fixed prefix and sent with the global broadcast
                // permission.
                if (XorStringCodec._se_v1("").intern().equals(action)) {
                    ServiceManager.getInstance().restartService();
                } else {
                    intent.setAction(XorStringCodec._se_v1("").intern() + action);
                    PushGlobals.context.sendBroadcast(intent, PushGlobals.broadcastPermission);
                }
            }
        }

        // An empty follow-up id ends the chain. Otherwise ActionFeedbackHelper continues with that
        // action for the same task and message.
        if (!actionBean.getDoActionId().equals("")) {
            ActionFeedbackHelper.executeActionById(data.getTaskId(), data.getMessageId(), actionBean.getDoActionId());
        }

        return true;
    }
}
