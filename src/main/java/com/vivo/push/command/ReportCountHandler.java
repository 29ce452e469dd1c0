/*
 * Copies the major and minor version numbers from a VersionMessage command into PushSettings,
 * storing them as two integers under separate keys.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.Hd0037a65;

import com.vivo.push.PushCommand;
import com.vivo.push.message.VersionMessage;
import com.vivo.push.util.PushSettings;

public final class ReportCountHandler extends PushClickTask {
    ReportCountHandler(PushCommand pushCommand) {
        super(pushCommand);
    }

    @Override
    protected final void onExecute(PushCommand pushCommand) {
        // The command must be a VersionMessage; any other type makes this cast throw.
        VersionMessage versionMessage = (VersionMessage) pushCommand;
        int majorVersion = versionMessage.getMajorVersion();
        int minorVersion = versionMessage.getMinorVersion();
        PushSettings.getInstance().putInt(Hd0037a65._se_v1("").intern(), majorVersion);
        PushSettings.getInstance().putInt(Hd0037a65._se_v1("").intern(), minorVersion);
    }
}
