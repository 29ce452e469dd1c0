/*
 * Starts installing a downloaded package file by passing its path and package name to
 * PackageInstallerActivity, and reports progress and failures as events. Each event is an intent
 * that carries a type and a code and goes out through EventDispatcher's error channel.
 * startInstall first reports type 3 with code 1, then reports type 4 with -10003 for an unusable
 * file or with -10002 when the installer activity cannot be started.
 */
package com.huawei.updatesdk.install;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.event.EventDispatcher;
import com.huawei.updatesdk.intent.SafeIntent2;
import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.support.pm.PackageInstallerActivity;

import java.io.File;

public class InstallLauncher {

    /**
     * Both values go into one bundle under fixed keys, so a listener reads the type and the code
     * from the same intent.
     */
    public static void postEvent(int nType, int nCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(XorStringCodec._se_v1("").intern(), nType);
        bundle.putInt(XorStringCodec._se_v1("").intern(), nCode);
        intent.putExtras(bundle);
        SafeIntent2 safeIntent = SafeIntent2.wrap(intent);
        EventDispatcher.getInstance().notifyError(safeIntent);
    }

    public static void startInstall(Context context, String fileName, String pkgName) {
        postEvent(3, 1);
        File downloadFile = new File(fileName);
        // Rejects a missing path, a directory or a zero-length file before any activity is
        // launched.
        if (!downloadFile.exists() || !downloadFile.isFile() || downloadFile.length() <= 0) {
            UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(fileName).toString());
            postEvent(4, -10003);
            return;
        }
        Intent intent = new Intent(context, PackageInstallerActivity.class);
        intent.putExtra(XorStringCodec._se_v1("").intern(), fileName);
        intent.putExtra(XorStringCodec._se_v1("").intern(), pkgName);
        if (!(context instanceof Activity)) {
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_MULTIPLE_TASK, needed outside an activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            postEvent(4, -10002);
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
        }
    }
}
