/*
 * Receives a push command, applies checks or debug settings for some command codes, and then
 * forwards it to the package named by the stored client state. It returns early if the context or
 * command is null, or if no client state is stored. Commands 2002–2005 are blocked when
 * ErrorCodeResolver reports a nonzero error. A closed client gets a PingCommand in place of the
 * original command.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.ContextTask;
import com.vivo.push.PushClientManager;
import com.vivo.push.PushCommand;
import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.message.BaseCommand;
import com.vivo.push.message.PingCommand;
import com.vivo.push.message.StatusCommand2;
import com.vivo.push.model.ClientState;
import com.vivo.push.sender.CommandSender;
import com.vivo.push.util.ClientStateLoader;
import com.vivo.push.util.ErrorCodeResolver;
import com.vivo.push.util.LogUtil;
import com.vivo.push.util.ServiceBinder;

/**
 * 命令分发处理类
 */
public final class CommandDispatchTask extends ContextTask {
    public CommandDispatchTask(PushCommand pushCommand) {
        super(pushCommand);
    }

    @Override
    protected final void onExecute(PushCommand pushCommand) {
        String prefix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        if (this.context == null) {
            LogUtil.debug(tag, prefix + pushCommand + XorStringCodec._se_v1("").intern());
        } else if (pushCommand == null) {
            LogUtil.debug(tag, XorStringCodec._se_v1("").intern());
        } else {
            ClientState clientState = ClientStateLoader.load(this.context);
            // Command codes 2002–2005 share one check. If the state is missing or closed, 1005 is
            // reported, but the method does not return here. A closed client then also receives
            // 1004 below.
            switch (pushCommand.getCommand()) {
                case 2002:
                case 2003:
                case 2004:
                case 2005:
                    if (clientState == null || clientState.isClosed()) {
                        PushClientManager.getInstance().notifyResult(((BaseCommand) pushCommand).getSequence(), 1005);
                    } else {
                        int errorCode = ErrorCodeResolver.getErrorCode((BaseCommand) pushCommand);
                        // A nonzero error code ends the method, so the command is never sent.
                        if (errorCode != 0) {
                            PushClientManager.getInstance().notifyResult(((BaseCommand) pushCommand).getSequence(), errorCode);
                            return;
                        }
                    }
                    break;
                case 2011:
                    LogUtil.setDebug(ClientConfigManagerImpl.getInstance(this.context).isDebug(((StatusCommand2) pushCommand).getVersion()));
                    break;
                // When debug is on, debug mode is enabled and two ServiceBinder instances are
                // prepared and bound before the push config may be cleared. Each prepare call
                // comes before its bind.
                case 2009:
                    LogUtil.setDebug(ClientConfigManagerImpl.getInstance(this.context).isDebug());
                    if (LogUtil.isDebug()) {
                        PushClientManager.getInstance().enableDebugMode();
                        ServiceBinder serviceBinder = new ServiceBinder();
                        serviceBinder.prepare(this.context, XorStringCodec._se_v1("").intern());
                        serviceBinder.bind();
                        ServiceBinder serviceBinder2 = new ServiceBinder();
                        serviceBinder2.prepare(this.context, XorStringCodec._se_v1("").intern());
                        serviceBinder2.bind();
                        if (!PushClientManager.getInstance().isPushEnabled()) {
                            ClientConfigManagerImpl.getInstance(this.context).clearPush();
                        }
                    }
                    break;
            }
            // This runs after the switch, so a 2009 or 2011 command still changes the debug
            // setting even when nothing is sent.
            if (clientState == null) {
                LogUtil.debug(tag, prefix + pushCommand + XorStringCodec._se_v1("").intern());
                return;
            }
            String targetPackage = clientState.getTargetPackage();
            if (clientState.isClosed()) {
                // The cast reads the sequence from the original command before it is replaced. A
                // command that is not a BaseCommand throws here, is caught, and does not stop the
                // Ping substitution.
                try {
                    PushClientManager.getInstance().notifyResult(((BaseCommand) pushCommand).getSequence(), 1004);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 客户端已关闭时改为发送 PingCommand
                pushCommand = new PingCommand();
                LogUtil.debug(tag, prefix + pushCommand + XorStringCodec._se_v1("").intern());
            }
            CommandSender.send(this.context, targetPackage, pushCommand);
        }
    }
}
