/*
 * Handles a feedback command carried as JSON. It reads an app id, task id, message id, data and
 * timestamp from fixed keys. If the app id matches this process's PushGlobals.appId, it sends a
 * FeedbackCmdMessage through MessageDispatcher in-process. In every case where the action matches,
 * it also sends the same fields as a broadcast limited to PushGlobals.permission. Errors are
 * logged, and the method returns true.
 */
package com.igexin.push.core.command;

import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.Hd0037a65;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.MessageDispatcher;
import com.igexin.push.core.PushGlobals;
import com.igexin.sdk.message.FeedbackCmdMessage;

import org.json.JSONObject;

public final class FeedbackHandler extends BaseCmdHandler
{
    @Override
    public boolean handle(Object message, JSONObject json)
    {
        String tADS = Hd0037a65._se_v1("").intern();
        String tDA = Hd0037a65._se_v1("").intern();
        String tDM = Hd0037a65._se_v1("").intern();
        String tDT = Hd0037a65._se_v1("").intern();
        String tDTI = Hd0037a65._se_v1("").intern();
        // tAction serves two roles: it is the JSON key tested below and also the Bundle key that
        // holds the integer code in both bundles.
        String tAction = Hd0037a65._se_v1("").intern();

        try
        {
            if(json.has(tAction) && json.getString(tAction).equals(Hd0037a65._se_v1("").intern()))
            {
                String appId;
                String taskId;
                String messageId;
                String data;
                long time;

                appId = json.getString(tADS);
                taskId = json.getString(tDA);
                messageId = json.getString(tDM);
                data = json.getString(tDT);
                // All five reads throw if a key is missing, and getLong also throws on a
                // non-numeric time. So either all fields are present, or nothing is dispatched or
                // broadcast.
                time = json.getLong(tDTI);

                PushLogger.filelogFormatted(Hd0037a65._se_v1("").intern() + appId + Hd0037a65._se_v1("").intern() + taskId + Hd0037a65._se_v1("").intern() + messageId);

                MessageDispatcher dispatcher = MessageDispatcher.getInstance();

                // A null PushGlobals.appId or a different app id skips only the in-process
                // dispatch; the broadcast below still happens.
                if(PushGlobals.appId != null && PushGlobals.appId.equals(appId))
                {
                    Bundle bundle = new Bundle();
                    // The in-process bundle stores code 10010 under the action key. The message
                    // object inside it carries 10006, the same code the broadcast bundle uses.
                    bundle.putInt(tAction, 10010);
                    bundle.putSerializable(Hd0037a65._se_v1("").intern(),
                            new FeedbackCmdMessage(taskId, messageId,
                                    data, time, 10006));
                    dispatcher.dispatch(bundle);
                }

                Intent intent = MessageDispatcher.createIntent();
                Bundle bundle = new Bundle();

                bundle.putInt(tAction, 10006);
                bundle.putString(tADS, appId);
                bundle.putString(tDA, taskId);
                bundle.putString(tDM, messageId);
                bundle.putString(tDT, data);
                bundle.putLong(tDTI, time);

                intent.putExtras(bundle);
                // Passing PushGlobals.permission as the receiver permission limits delivery to
                // receivers that hold it.
                PushGlobals.context.sendBroadcast(intent, PushGlobals.permission);
            }
        }
        catch(Exception e)
        {
            PushLogger.logException(e);
        }

        return true;
    }
}
