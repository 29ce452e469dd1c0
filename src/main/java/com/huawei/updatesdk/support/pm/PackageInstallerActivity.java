/*
 * Looks through the launching intent's extras for a string naming an existing file and asks the
 * system to install it as a package, finishing itself once the installer returns. When no such
 * extra exists, or no activity can take the install intent, it posts an event to InstallLauncher
 * instead and closes.
 */
package com.huawei.updatesdk.support.pm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.updatesdk.install.InstallLauncher;

import java.io.File;

/**
 * Opens the system installer for the package file named in its extras, then closes.
 */
public class PackageInstallerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File apk = null;
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // If several extras name files, the last one met while iterating is used.
                if (value instanceof String && new File((String) value).isFile()) {
                    apk = new File((String) value);
                }
            }
        }
        if (apk == null) {
            InstallLauncher.postEvent(4, -10003);
            finish();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        try {
            startActivityForResult(install, 1);
        } catch (ActivityNotFoundException e) {
            InstallLauncher.postEvent(4, -10002);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes whatever the installer's result code, so success is not reported here.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
