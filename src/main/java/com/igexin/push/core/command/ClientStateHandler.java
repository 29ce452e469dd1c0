/*
 * Handles a client-state command carried as JSON. When the action field matches a fixed value, it
 * stores the string from another field as the state through PushServiceManager. Then, if a command
 * is pending in PushGlobals, it flushes ActionFeedbackHelper. Exceptions are only logged, and the
 * method always returns true.
 */
package com.igexin.push.core.command;

import apkmanager.stringen.v1.Hd0037a65;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.storage.PushServiceManager;

import org.json.JSONObject;

public final class ClientStateHandler extends BaseCmdHandler
{
    private static final String tag = "";

    @Override
    public boolean handle(Object message, JSONObject json)
    {
        String tAction = Hd0037a65._se_v1("").intern();

        try
        {
            if (json.has(tAction))
            {
                if (json.getString(tAction).equals(Hd0037a65._se_v1("").intern()))
                {
                    PushServiceManager.getInstance()
                            .setState(json.getString(Hd0037a65._se_v1("").intern()));

                    // The flush runs only after the new state is stored, and only while
                    // PushGlobals.pendingCmd is non-null. A null pending command leaves the
                    // feedback helper untouched.
                    if (PushGlobals.pendingCmd != null)
                    {
                        ActionFeedbackHelper.getInstance().flush();
                    }

                }
            }
        }
        catch(Exception ex)
        {
            PushLogger.logException(ex);
        }

        return true;
    }

}
