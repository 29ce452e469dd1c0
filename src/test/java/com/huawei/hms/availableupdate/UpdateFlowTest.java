package com.huawei.hms.availableupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    // The host app as the platform gives it while external storage is unmounted: no external cache directory.
    public static class NoExternalStorageApp extends Application {
        @Override
        public File getExternalCacheDir() {
            return null;
        }
    }

    // Install: the installer is opened with the provider's URI of the cached package, with read and write grants.
    @Test
    public void installOpensInstallerWithProviderUri() throws Exception {
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class).setup().get();
        File apk = new File(activity.getExternalCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }

        new InstallBridge().startInstallActivity(activity, apk);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        Uri uri = started.intent.getData();
        assertEquals(activity.getPackageName(), uri.getAuthority());
        assertTrue(uri.getPath().endsWith("update.apk"));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                started.intent.getFlags());
    }

    // Leaving the bridge activity's install step (the next state change) opens the installer from the cache.
    @Test
    public void leavingInstallStepOpensInstaller() {
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class).setup().get();
        InstallBridge bridge = new InstallBridge();
        bridge.onBridgeActivityCreate(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        bridge.changeState(InstallStep.class);

        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    // Without mounted external storage there is no cache directory: the install step opens no installer
    // and does not crash.
    @Test
    @Config(application = NoExternalStorageApp.class)
    public void unmountedStorageOpensNoInstaller() {
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class).setup().get();
        InstallBridge bridge = new InstallBridge();
        bridge.onBridgeActivityCreate(activity);

        bridge.changeState(InstallStep.class);

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    // Download progress broadcast: the receiver hands the extras to the handler as message 101.
    @Test
    public void progressBroadcastReachesHandler() {
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        Bundle extras = new Bundle();
        extras.putInt("progress", 40);
        new DownloadReceiver(handler).onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, messages.size());
        assertEquals(101, messages.get(0).what);
        assertEquals(40, ((Bundle) messages.get(0).obj).getInt("progress"));
    }

    // Download: incomplete package info is refused with status 2201, told on the main thread.
    @Test
    public void incompleteInfoRefused() throws Exception {
        final int[] status = {0};
        final Thread[] thread = {null};
        UpdateDownloader downloader = new AsyncDownloader(new PackageFileDownloader(RuntimeEnvironment.getApplication()));
        downloader.downloadPackage(new UpdateCallback() {
            @Override
            public void onDownloadStatus(int code, int progress, int totalSize, File targetFile) {
                status[0] = code;
                thread[0] = Thread.currentThread();
            }

            @Override
            public void onPackageStatus(int code, UpdatePackageInfo info) {
            }
        }, new UpdatePackageInfo("pkg", "", 10, "00"));
        for (int i = 0; i < 100 && status[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2201, status[0]);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }
}
