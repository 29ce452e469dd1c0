/*
 * Exercises the update SDK's install launch, preference cache, store address lookup and server
 * request, with AppConfig given the application before each test. Events go through the shared
 * EventDispatcher broadcaster, so the listener is removed in a finally block to keep it from
 * leaking into other tests. The address test writes a lookup answer into the share_pre_grs_conf
 * store, using the same key scheme as GrsLookupTest. It then resets the service country on the
 * OtaUpdateConfig singleton. The request test swaps the shadowed active network and polls the main
 * looper for the callback.
 */
package com.huawei.updatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.config.GrsConfig;
import com.huawei.hms.framework.network.grs.storage.KeyValueStore;
import com.huawei.updatesdk.cache.CacheManager;
import com.huawei.updatesdk.core.service.request.bean.Component;
import com.huawei.updatesdk.core.service.request.bean.RequestParams;
import com.huawei.updatesdk.core.service.request.bean.ResultCallback;
import com.huawei.updatesdk.event.EventDispatcher;
import com.huawei.updatesdk.executor.TaskManager;
import com.huawei.updatesdk.framework.app.http.request.ServerConfig;
import com.huawei.updatesdk.service.appmgr.bean.AppInfoBean;
import com.huawei.updatesdk.event.EventListener;
import com.huawei.updatesdk.framework.app.context.AppConfig;
import com.huawei.updatesdk.install.InstallLauncher;
import com.huawei.updatesdk.intent.SafeIntent2;
import com.huawei.updatesdk.serveraddr.ProviderFactory;
import com.huawei.updatesdk.serveraddr.ServerAddressSource;
import com.huawei.updatesdk.service.otaupdate.OtaUpdateConfig;
import com.huawei.updatesdk.support.pm.PackageInstallerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before each test so every SDK call below has the application as its context.
        AppConfig.getInstance().setContext(app);
    }

    // Install launch: a missing package file is reported; an existing one opens the installer activity.
    @Test
    public void installLaunchReportsOrStartsInstaller() throws Exception {
        final List<Integer> events = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(int event, SafeIntent2 data) {
                events.add(event);
            }
        };
        EventDispatcher.getBroadcaster().addListener(listener);
        try {
            // A path with no file behind it yields two events and no started activity.
            InstallLauncher.startInstall(app, new File(app.getCacheDir(), "none.apk").getPath(), "pkg");
            assertEquals(2, events.size());
            // Robolectric records started activities on the shadow instead of launching them, so
            // null means no launch was attempted.
            assertTrue(shadowOf(app).getNextStartedActivity() == null);

            // Creating the file is what turns the same call into a launch.
            File apk = new File(app.getCacheDir(), "update.apk");
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(new byte[] {1, 2});
            }
            InstallLauncher.startInstall(app, apk.getPath(), "pkg");
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(PackageInstallerActivity.class.getName(), started.getComponent().getClassName());
            // The mask checks this one flag, which the platform requires when an activity is
            // started from an application context.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        } finally {
            EventDispatcher.getBroadcaster().removeListener(listener);
        }
    }

    // The prefs cache: values kept by key survive a new read, removed ones are gone.
    @Test
    public void prefsCacheKeepsValues() {
        CacheManager cache = CacheManager.getInstance();
        cache.putLong("com.example", 42L);
        cache.putString("plain", "v");
        // Each value reads back under its own key through the same singleton.
        assertEquals(42L, cache.getLong("com.example"));
        assertEquals("v", cache.getString("plain"));
        cache.remove("plain");
        // A removed string reads back as an empty string, not null.
        assertEquals("", cache.getString("plain"));
    }

    // The store address: with a service country it comes from the server-address lookup's answer,
    // without one the default is used.
    @Test
    public void storeAddressFromLookupOrDefault() {
        ServerAddressSource provider = ProviderFactory.getProvider(true);
        assertEquals("", provider.getServerUrl(app));

        // The config and the base info both carry DE, so the key computed below matches the one
        // the provider reads.
        OtaUpdateConfig.getInstance().setServiceCountry("DE");
        GrsBaseInfo info = new GrsBaseInfo();
        info.setSerCountry("DE");
        KeyValueStore answers = new KeyValueStore(app, "share_pre_grs_conf");
        String key = info.getGrsParasKey(false, true, app);
        answers.putString(key, "{\"\":{\"\":\"https://127.0.0.1/store\"}}");
        // An expiry one minute ahead keeps the stored answer valid for the call.
        answers.putString(key + GrsConfig.EXPIRE_SUFFIX, String.valueOf(System.currentTimeMillis() + 60000));
        try {
            assertEquals("https://127.0.0.1/store", provider.getServerUrl(app));
        } finally {
            // Resets the shared singleton so later tests see no service country.
            OtaUpdateConfig.getInstance().setServiceCountry(null);
        }
    }

    // The server request: the reply bean comes from the factory; without a network nothing is sent
    // and nothing retried; a failed post is retried and reported as an I/O error, to the callback
    // on the main thread.
    @Test
    public void serverRequestOutcomes() throws Exception {
        // The test relies on nothing answering at port 1 on loopback, so the post fails.
        ServerConfig.setServerUrl("https://127.0.0.1:1/");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // Null active network info makes the request count as offline; the original is saved to
        // restore later.
        shadowOf(cm).setActiveNetworkInfo(null);
        // runTask returns the reply bean directly. Offline, that bean is an AppInfoBean with
        // response type 3 and NO_NETWORK.
        Component offline = TaskManager.runTask(new RequestParams(""));
        assertTrue(offline instanceof AppInfoBean);
        assertEquals(3, offline.getResponseType());
        assertEquals(Component.ResponseCode.NO_NETWORK, offline.getResponseCode());

        // Restores the saved network info so the next request is sent.
        shadowOf(cm).setActiveNetworkInfo(active);
        final List<Component> results = new ArrayList<>();
        TaskManager.createTask(new RequestParams(""), new ResultCallback() {
            @Override
            public void onBackgroundResult(RequestParams request, Component response) {
            }

            @Override
            public void onResult(RequestParams request, Component response) {
                results.add(response);
            }
        });
        // Up to 500 polls of 10 ms, about five seconds, idling the main looper each time so the
        // posted onResult callback can run.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        // The failed post ends with response type 1 and IO_ERROR, unlike type 3 when offline.
        assertEquals(1, results.get(0).getResponseType());
        assertEquals(Component.ResponseCode.IO_ERROR, results.get(0).getResponseCode());
        assertFalse(results.get(0).isResponseSucceed());
    }
}
