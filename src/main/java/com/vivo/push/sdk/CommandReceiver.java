package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.ContextTask;
import com.vivo.push.PushClientManager;
import com.vivo.push.PushCommand;
import com.vivo.push.TaskExecutor;
import com.vivo.push.command.CommandFactory;
import com.vivo.push.command.PushClickTask;
import com.vivo.push.util.LogUtil;

/** The receiver a host app declares: a command from the push service goes to its task. */
public class CommandReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!dispatch(context, CommandFactory.createCommand(intent))) {
            LogUtil.error("CommandReceiver", "no task for " + intent);
        }
    }

    /** Runs the task of a received command; false when no task handles it. */
    public static boolean dispatch(Context context, PushCommand pushCommand) {
        PushClientManager.getInstance().initialize(context, null);
        ContextTask task = CommandFactory.createTask(pushCommand);
        if (task == null) {
            return false;
        }
        if (task instanceof PushClickTask) {
            ((PushClickTask) task).setCallback(PushClientManager.getInstance().getCallback());
        }
        task.setContext(context.getApplicationContext() == null ? context : context.getApplicationContext());
        TaskExecutor.executeAsync(task);
        return true;
    }
}
