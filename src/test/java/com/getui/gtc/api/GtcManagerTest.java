/*
 * Drives the GTC manager under Robolectric. setUp gives the provider its context, seeds a locally
 * stored id and inits the manager. The first test reads the client id directly and through its
 * callback, then serves an SDK config from a local HTTP server and polls ConfigApi until the
 * module's config appears. The second test runs SdkLoader on a replaced push interface, finds a
 * host service subclass by its base class, and checks that SdkIdCallback's success goes out as two
 * broadcasts.
 */
package com.getui.gtc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.dyc.config.ConfigApi;
import com.getui.gtc.sdkloader.LoadCallback;
import com.getui.gtc.store.ConfigStore;
import com.getui.gtc.store.StubStore;
import com.getui.gtc.sdkloader.SdkLoader;
import com.getui.gtc.support.SdkIdCallback;
import com.igexin.push.GtPushInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GtcManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the id made locally on an earlier run (made anew it would need the blanked digest name)
        GtcProvider.setContext(app);
        StubStore stubStore = ConfigStore.LocalStore.getInstance().stubStore;
        // generatedId is set only when the write succeeds; 9 is passed as the write's first
        // argument.
        if (stubStore.write(9, "dev-1")) {
            stubStore.generatedId = "dev-1";
        }
        // init runs after the id is seeded, so fetchClientId can return it.
        GtcManager.getInstance().init(app);
    }

    @Test
    public void startHandsOutTheClientIdAndRegistersSdksWithTheirConfig() throws Exception {
        final CountDownLatch gotId = new CountDownLatch(1);
        final AtomicReference<String> id = new AtomicReference<>();
        // fetchClientId returns the id at once and also reports it through onSuccess; the latch
        // lets the test wait up to 5 s for that callback.
        String now = GtcManager.getInstance().fetchClientId(new GtcIdCallback.Stub() {
            @Override
            public void onSuccess(String cid) {
                id.set(cid);
                gotId.countDown();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        assertEquals("dev-1", now);
        assertTrue(gotId.await(5, TimeUnit.SECONDS));
        assertEquals("dev-1", id.get());

        // Port 0 lets the system pick a free port, which is read back when building psUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The body length is passed to sendResponseHeaders before writing, so the response
                // is sent with a fixed length.
                byte[] body = "{\"interval\":\"60\"}".getBytes();
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            // psUrl points at the server's /sdk context; the config arrives asynchronously, hence
            // the polling below.
            GtcManager.getInstance().loadSdk(new SdkInfo.Builder().moduleName("mod-a").version("1.0").appid("app")
                    .cid("dev-1").psUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/sdk").build());
            Map<String, String> config = null;
            // At most 100 tries 50 ms apart, about 5 s, ending as soon as a config is returned.
            for (int i = 0; i < 100 && config == null; i++) {
                Thread.sleep(50);
                config = ConfigApi.getConfigByName(app, "mod-a");
            }
            assertNotNull(config);
            assertEquals("60", config.get("interval"));
        } finally {
            // Stops the server even when an assertion fails; 0 means no wait for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Base class searched for by findServiceInfo; its onBind returns null.
     */
    public static class PushServiceBase extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * Concrete service of the host, registered below, that the lookup should return.
     */
    public static class HostPushService extends PushServiceBase {
    }

    @Test
    public void sdkLoaderLoadsOnItsThreadFindsTheHostServiceAndTheIdIsBroadcast() throws Exception {
        final CountDownLatch loaded = new CountDownLatch(1);
        final AtomicReference<Boolean> result = new AtomicReference<>();
        final List<String> bundleValues = new ArrayList<>();
        SdkLoader loader = new SdkLoader(new LoadCallback() {
            @Override
            public void onLoadResult(boolean success) {
                result.set(success);
                loaded.countDown();
            }
        });
        // loadSdk records the bundle value under "" and returns true only off the main looper, so
        // a true result shows the load ran on the loader's own thread.
        loader.pushInterface = new GtPushInterface() {
            @Override
            public boolean loadSdk(Bundle bundle) {
                bundleValues.add(bundle.getString(""));
                return Looper.myLooper() != Looper.getMainLooper();
            }
        };
        loader.sendLoadRequest("a", "b", "c", "d", "e");
        // The callback comes from another thread, so the test waits on the latch for up to 5 s.
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        assertTrue(result.get());
        assertEquals(1, bundleValues.size());

        ServiceInfo si = new ServiceInfo();
        si.name = HostPushService.class.getName();
        si.packageName = app.getPackageName();
        // Registers HostPushService under the app's package so the package manager can find it.
        shadowOf(app.getPackageManager()).addOrUpdateService(si);
        // The lookup by base class must return both the service entry and the concrete subclass.
        Pair<ServiceInfo, Class> found = SdkLoader.findServiceInfo(app, PushServiceBase.class);
        assertNotNull(found.first);
        assertSame(HostPushService.class, found.second);

        final List<String> actions = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction() + "=" + intent.getStringExtra(""));
            }
        };
        // Listens for two actions: the app's package name and "3.1.0".
        IntentFilter filter = new IntentFilter(app.getPackageName());
        filter.addAction("3.1.0");
        app.registerReceiver(receiver, filter);
        // onSuccess is given cid-9; running the main looper delivers the broadcasts, and each
        // action must arrive with cid-9 under the "" extra.
        new SdkIdCallback(app, "3.1.0", 2, "app").onSuccess("cid-9");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actions.contains(app.getPackageName() + "=cid-9"));
        assertTrue(actions.contains("3.1.0=cid-9"));
    }
}
