package com.vivo.push;

import android.content.Intent;
import android.os.Bundle;

/**
 * A command as it goes between the app and the push service: its number and the fields each
 * subclass writes into and reads from a {@link PushBundle}.
 */
public abstract class PushCommand {
    /** Intent extra that carries the command number; the fields travel in the rest of the extras. */
    public static final String EXTRA_COMMAND = "command";

    private int command;

    public PushCommand(int i) {
        this.command = i;
    }

    public final int getCommand() {
        return this.command;
    }

    public final int getCommandType() {
        return this.command;
    }

    public boolean isEnabled() {
        return false;
    }

    /** The package of the app this SDK runs in. */
    public final String getPackageName() {
        android.content.Context context = PushClientManager.getInstance().getContext();
        return context == null ? null : context.getPackageName();
    }

    protected void encode(PushBundle pushBundle) {
    }

    protected void decode(PushBundle pushBundle) {
    }

    /** Writes the command number and the fields into the intent. */
    public final void writeTo(Intent intent) {
        PushBundle pushBundle = new PushBundle(new Bundle());
        encode(pushBundle);
        intent.putExtras(pushBundle.getBundle());
        intent.putExtra(EXTRA_COMMAND, this.command);
    }

    /** Reads the fields from a received bundle. */
    public final void readFrom(Bundle bundle) {
        decode(new PushBundle(bundle));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + this.command + ")";
    }
}
