/*
 * Maps a command received from the push service first to a PushCommand and then to the task that
 * runs it, with both steps keyed by the same int command number. createCommand reads the number
 * from the intent's command extra, creates the matching command type and lets it decode the rest
 * of the extras. createTask picks the handler for that number. Any number outside the eight known
 * ones gives null at either step, so callers must check the result.
 */
package com.vivo.push.command;

import android.content.Intent;

import com.vivo.push.ContextTask;
import com.vivo.push.PushCommand;
import com.vivo.push.message.NotificationItemCommand;
import com.vivo.push.message.NotificationMessageCommand;
import com.vivo.push.message.PassThroughCommand;
import com.vivo.push.message.SimpleMessage;
import com.vivo.push.message.StringListCommand;
import com.vivo.push.message.TimestampCommand;
import com.vivo.push.message.TwoIntMessage;
import com.vivo.push.message.VersionMessage;

/** Turns a command received from the push service into the task that handles it. */
public final class CommandFactory {
    /** The command number of an alias/tag sync result (StringListCommand). */
    public static final int ALIAS_TAG_SYNC = 10;

    private CommandFactory() {
    }

    public static PushCommand createCommand(Intent intent) {
        // An intent with no extras has nothing to decode, so it is rejected before the switch.
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        PushCommand pushCommand;
        // A missing extra reads as -1 and falls to default, giving null. For example, an extra of
        // 10 builds StringListCommand(10), which then reads its fields from the same extras.
        switch (intent.getIntExtra(PushCommand.EXTRA_COMMAND, -1)) {
            case 3:
                pushCommand = new PassThroughCommand();
                break;
            case 4:
                pushCommand = new NotificationItemCommand();
                break;
            case 5:
                pushCommand = new NotificationMessageCommand();
                break;
            case 9:
                pushCommand = new SimpleMessage();
                break;
            case ALIAS_TAG_SYNC:
                pushCommand = new StringListCommand(ALIAS_TAG_SYNC);
                break;
            case 12:
                pushCommand = new TwoIntMessage();
                break;
            case 20:
                pushCommand = new TimestampCommand();
                break;
            case 2016:
                pushCommand = new VersionMessage();
                break;
            default:
                return null;
        }
        pushCommand.readFrom(intent.getExtras());
        return pushCommand;
    }

    /**
     * The returned task has no context yet. The caller must call setContext before run, since
     * handlers such as ComponentStateTask read this.context.
     */
    public static ContextTask createTask(PushCommand pushCommand) {
        if (pushCommand == null) {
            return null;
        }
        switch (pushCommand.getCommand()) {
            case 3:
                return new UnvarnishedMessageHandler(pushCommand);
            case 4:
                return new NotificationHandler(pushCommand);
            case 5:
                return new NotifySkipHandler(pushCommand);
            case 9:
                return new com.vivo.push.d.g(pushCommand);
            case ALIAS_TAG_SYNC:
                return new AliasTagSyncTask(pushCommand);
            case 12:
                return new com.vivo.push.d.ComponentStateTask(pushCommand);
            case 20:
                return new NotifyRepealTask(pushCommand);
            case 2016:
                return new ReportCountHandler(pushCommand);
            default:
                return null;
        }
    }
}
