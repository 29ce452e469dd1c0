/*
 * Delivers a push command to the push service app by writing the command into a service intent
 * aimed at that package and starting the service. A false result covers missing input, a service
 * that cannot be found, and any exception thrown by startService.
 */
package com.vivo.push.sender;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushCommand;
import com.vivo.push.util.LogUtil;

/** Hands a command to the push service app's service. */
public final class CommandSender {
    private CommandSender() {
    }

    public static boolean send(Context context, String targetPackage, PushCommand pushCommand) {
        if (context == null || android.text.TextUtils.isEmpty(targetPackage) || pushCommand == null) {
            LogUtil.error("CommandSender", "nothing to send " + pushCommand + " to " + targetPackage);
            return false;
        }
        Intent intent = new Intent(XorStringCodec._se_v1("").intern());
        intent.setPackage(targetPackage);
        pushCommand.writeTo(intent);
        try {
            // startService returns null when no matching service exists, and that case is reported
            // as false.
            return context.startService(intent) != null;
        } catch (Exception e) {
            LogUtil.error("CommandSender", "send " + pushCommand + " failed", e);
            return false;
        }
    }
}
