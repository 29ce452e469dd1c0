/*
 * Handles a config push action. parseAction copies an action id, a follow-up action id and two
 * boolean switches from the JSON into a ConfigActionBean. executeAction writes both switches into
 * SwitchConfig, then calls PushGlobals.applyConfig to act on the new values, and then runs the
 * follow-up action when one is named. prepareExecuteAction always reports success, so nothing
 * holds execution back.
 */
package com.igexin.push.core.action.handler;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.config.SwitchConfig;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.ConfigActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONObject;

public final class ConfigAction implements PushMessageInterface {
    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseActionBean baseActionBean) {
        return ActionPrepareState.success;
    }

    @Override
    public final boolean executeAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        ConfigActionBean configActionBean = (ConfigActionBean) baseActionBean;
        // SwitchConfig.update takes the secondary switch first and the primary second, so keep
        // this argument order when editing.
        SwitchConfig.update(configActionBean.secondarySwitch, configActionBean.primarySwitch);
        PushGlobals.applyConfig();

        // optString returns an empty string for a missing follow-up id, and this check treats that
        // as nothing to chain.
        if (!baseActionBean.getDoActionId().equals("")) {
            ActionFeedbackHelper.runAction(pushTaskBean.getTaskId(), pushTaskBean.getMessageId(), baseActionBean.getDoActionId());
        }

        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject originData) {
        try {
            ConfigActionBean configActionBean = new ConfigActionBean();
            configActionBean.setType(XorStringCodec._se_v1("").intern());
            configActionBean.setActionId(originData.optString(XorStringCodec._se_v1("").intern()));
            configActionBean.setDoActionId(originData.optString(XorStringCodec._se_v1("").intern()));
            // optBoolean falls back to true when the key is absent or can't be read as a boolean,
            // so a message without switches turns both on.
            configActionBean.primarySwitch = originData.optBoolean(XorStringCodec._se_v1("").intern(), true);
            configActionBean.secondarySwitch = originData.optBoolean(XorStringCodec._se_v1("").intern(), true);
            return configActionBean;
        } catch (Throwable e) {
            PushLogger.logException(e);
        }

        return null;
    }
}
