package com.igexin.push.extension.mod;

import org.json.JSONObject;

/** One kind of action: parses its step from the message, readies it, then runs it. */
public interface PushMessageInterface {
    enum ActionPrepareState {
        success, wait, stop
    }

    ActionPrepareState prepareExecuteAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean);

    boolean executeAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean);

    BaseActionBean parseAction(JSONObject originData);
}
