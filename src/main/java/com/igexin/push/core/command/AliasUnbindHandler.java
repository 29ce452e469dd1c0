/*
 * Handles an alias-unbind command carried as JSON. When the action field matches a fixed value, it
 * passes two string fields to MessageDispatcher.unbindAlias. Errors are logged, and the method
 * always returns true.
 */
package com.igexin.push.core.command;

import apkmanager.stringen.v1.Hd0037a65;

import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig;
import com.igexin.push.core.MessageDispatcher;

import org.json.JSONObject;

public final class AliasUnbindHandler extends BaseCmdHandler
{
    private static final String tag = PushConfig.prefix + Hd0037a65._se_v1("").intern();

    @Override
    public boolean handle(Object message, JSONObject json)
    {
        String tONX = Hd0037a65._se_v1("").intern();

        PushLogger.filelogFormatted(tag + Hd0037a65._se_v1("").intern() + json);
        
        try
        {
            // The has() check comes before getString, so a message without the action key is
            // ignored quietly. The two argument keys are read without such checks, so if either is
            // missing, control lands in the catch block and unbindAlias is not called.
            if(json.has(tONX) && json.getString(tONX).equals(Hd0037a65._se_v1("").intern()))
            {
                MessageDispatcher.getInstance().unbindAlias(
                        json.getString(Hd0037a65._se_v1("").intern()),
                        json.getString(Hd0037a65._se_v1("").intern())
                );
            }
        }
        catch(Exception e)
        {
            PushLogger.logException(e);
            PushLogger.filelogFormatted(tag + Hd0037a65._se_v1("").intern() + e.toString());
        }

        return true;
    }

}
