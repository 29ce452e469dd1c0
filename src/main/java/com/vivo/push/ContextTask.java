package com.vivo.push;

import android.content.Context;

/** A step run for one received or outgoing command, with the app's context. */
public abstract class ContextTask implements Runnable {
    public Context context;
    private final PushCommand command;

    public ContextTask(PushCommand pushCommand) {
        this.command = pushCommand;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        onExecute(this.command);
    }

    protected abstract void onExecute(PushCommand pushCommand);
}
