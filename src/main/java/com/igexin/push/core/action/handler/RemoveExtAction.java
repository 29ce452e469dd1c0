/*
 * Handles an action that removes extensions by integer id. parseAction reads the ids from a string
 * holding a JSON array and returns a bean only when the array has at least one id. executeAction
 * passes those ids to GtcManager.removeExt. It then chains to the follow-up action when the
 * follow-up id differs from the empty string. Preparation always succeeds.
 */
package com.igexin.push.core.action.handler;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.api.GtcManager;
import com.igexin.log.core.PushLogger;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.RemoveExtActionBean;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;


import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoveExtAction implements PushMessageInterface {
    private static final String EMPTY_STRING = "";

    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseActionBean baseActionBean) {
        return ActionPrepareState.success;
    }

    @Override
    public final boolean executeAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {
        if (pushTaskBean != null && baseActionBean != null) {
            RemoveExtActionBean removeExtActionBean = (RemoveExtActionBean) baseActionBean;
            // The remove call is skipped when the bean holds no ids.
            if (removeExtActionBean.extIds != null && removeExtActionBean.extIds.length > 0) {
                GtcManager.getInstance().removeExt(XorStringCodec._se_v1("").intern(), removeExtActionBean.extIds);
            }
        }

        if (!EMPTY_STRING.equals(baseActionBean.getDoActionId())) {
            ActionFeedbackHelper.runAction(pushTaskBean.getTaskId(), pushTaskBean.getMessageId(), baseActionBean.getDoActionId());
        }

        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject originData) {
        String extIdsKey = XorStringCodec._se_v1("").intern();

        if (originData.has(extIdsKey)) {
            try {
                // The ids come as JSON text that is parsed a second time. For example, the value
                // "[3,7]" gives extIds {3, 7}.
                String data = originData.getString(extIdsKey);
                JSONArray jsonArray = new JSONArray(data);

                // An empty array "[]" falls through to return null, so no bean with zero ids comes
                // out of parsing.
                if (jsonArray.length() > 0) {
                    int[] arr = new int[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getInt throws on an entry that can't be read as an int, so one bad id
                        // rejects the whole message: the exception is logged and null returned.
                        arr[i] = jsonArray.getInt(i);
                    }

                    RemoveExtActionBean removeExtAction = new RemoveExtActionBean();
                    removeExtAction.setType(XorStringCodec._se_v1("").intern());
                    removeExtAction.extIds = arr;
                    removeExtAction.setActionId(originData.getString(XorStringCodec._se_v1("").intern()));
                    removeExtAction.setDoActionId(originData.getString(XorStringCodec._se_v1("").intern()));

                    return removeExtAction;
                }
            } catch (Exception ex) {
                PushLogger.logException(ex);
            }
        }

        return null;
    }
}
