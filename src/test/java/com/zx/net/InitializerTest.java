/*
 * Robolectric tests of the SDK's Initializer, Config, EventQueue and the service behind
 * ServiceHolder, driven through their static singletons. setUp clears that shared state before
 * each test. Asynchronous results are awaited through CountDownLatches with 5-second limits, and
 * idle() lets work queued on both executors run before state is checked. The tests cover init with
 * and without an app key, authorize then reset, reading a stored and a fetched id, event queueing
 * and id parsing.
 */
package com.zx.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.zx.module.base.Listener;
import com.zx.sdk.api.Callback;
import com.zx.sdk.api.ZXID;
import com.zx.sdk.api.ZXIDListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InitializerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Config, the service prefs, the session flag and the event queues are static or singleton
        // state shared by every test in the JVM, so each is put back here or one test's init,
        // consent version or queued events would carry into the next.
        Config.appContext = null;
        Config.installId = null;
        Config.savedBundle = null;
        Config.lastError = null;
        Config.configKey = null;
        Config.userId = null;
        Config.initialized = false;
        ServiceHolder.Holder.instance.service.prefs = null;
        Initializer.instance.session.running.set(false);
        EventQueue.Holder.instance.pending = new JSONArray();
        EventQueue.Holder.instance.failed = new JSONArray();
    }

    private void setAppKey(String key) {
        Bundle meta = new Bundle();
        meta.putString("", key);
        // Robolectric's shadow package manager returns the mutable PackageInfo, so this Bundle
        // becomes the application metadata reported for this package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    private static void idle() throws Exception {
        // Blocks until a no-op task on each executor has completed, at most 5 seconds each, after
        // which get throws TimeoutException and fails the test.
        ExecutorHolder.Holder.instance.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        ExecutorHolder.Holder.instance.secondaryExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    private static String[] init(Application app) throws Exception {
        final String[] got = new String[2];
        // Returns after the first onMessage, with got[0] holding the type and got[1] the message;
        // if none arrives within 5 seconds the assertTrue fails.
        final CountDownLatch latch = new CountDownLatch(1);
        Initializer.getInstance().init(app, new Listener() {
            @Override
            public void onMessage(String type, String message) {
                got[0] = type;
                got[1] = message;
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return got;
    }

    @Test
    public void initSendsTheStatusWithTheAppKey() throws Exception {
        setAppKey("key-1");
        String[] got = init(app);
        // The message is a JSON object that holds another JSON object as a string, so it is parsed
        // twice to reach appKey.
        JSONObject status = new JSONObject(new JSONObject(got[1]).getString(""));
        assertEquals("key-1", status.getString("appKey"));
        assertTrue(Config.initialized);
    }

    @Test
    public void initWithoutAppKeyReportsTheError() throws Exception {
        String[] got = init(app);
        // With no metadata set, init's message carries code 10000 instead of a status.
        assertEquals(10000, new JSONObject(got[1]).getInt("code"));
        // The failed queue is checked only after idle(), since the test expects its two entries to
        // come from queued work.
        idle();
        assertEquals(2, EventQueue.Holder.instance.failed.length());
    }

    @Test
    public void authorizeThenResetSetTheConsentVersion() throws Exception {
        setAppKey("key-1");
        // Set by hand because this test never calls init.
        Config.appContext = app;
        final CountDownLatch latch = new CountDownLatch(1);
        Initializer.getInstance().authorize(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(1, Initializer.getService().getVersion());
        // A nonzero value here shows that reset brings sampleRate back to 0; both results are read
        // after idle() because the test expects queued work to apply them.
        Config.sampleRate = 100;
        Initializer.getInstance().reset();
        idle();
        assertEquals(0, Initializer.getService().getVersion());
        assertEquals(0, Config.sampleRate);
    }

    @Test
    public void storedIdReachesTheCallback() throws Exception {
        Config.appContext = app;
        // Stores the id as JSON under record 16; getSdkId is then expected to read it back and
        // pass "sdk-id-7" to onSuccess.
        Initializer.getService().saveRecord(16, new JSONObject().put("", "sdk-id-7").toString(), true);
        final AtomicReference<String> id = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        Initializer.getInstance().getSdkId(app, new Callback() {
            @Override
            public void onSuccess(String s) {
                id.set(s);
                latch.countDown();
            }

            @Override
            public void onFailed(int code, String message) {
                // Failure also releases the latch, so it shows up as a null id in the assertion
                // rather than as a 5-second wait.
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals("sdk-id-7", id.get());
    }

    @Test
    public void idFetchWithoutServerFails() throws Exception {
        setAppKey("key-1");
        Config.appContext = app;
        final AtomicInteger code = new AtomicInteger();
        final CountDownLatch latch = new CountDownLatch(1);
        // The test expects this fetch to fail with code 10000; if onSuccess is called instead,
        // code stays 0 and the assertion fails.
        Initializer.getInstance().getZXID("did", new ZXIDListener() {
            @Override
            public void onSuccess(ZXID zxid) {
                latch.countDown();
            }

            @Override
            public void onFailed(int c, String message) {
                code.set(c);
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(10000, code.get());
    }

    @Test
    public void deviceIdHasNoVendorSourceOnThisDevice() {
        // Expects that no id source was chosen on the Robolectric device and that getId then gives
        // null.
        assertNull(DeviceIdHelper.source);
        assertNull(DeviceIdHelper.getInstance().getId(app));
    }

    @Test
    public void eventIsQueuedAndStored() throws Exception {
        Config.appContext = app;
        // recordEvent runs with a context and the initialized flag set by hand, without init.
        Config.initialized = true;
        EventQueue.Holder.instance.recordEvent("open", "home", "1");
        idle();
        assertEquals(1, EventQueue.Holder.instance.pending.length());
        // After idle(), the pending array's JSON must equal what generateKey(23) returns, so the
        // queue is stored in the same form it holds in memory.
        assertEquals(EventQueue.Holder.instance.pending.toString(), Initializer.getService().generateKey(23));
    }

    @Test
    public void idParseReadsTheAidsOfTheDevice() throws Exception {
        // Nests the JSON twice: the outer object holds a string whose object maps "did" to the
        // aids object {"a":1}; parseZxid should return that object as text.
        JSONObject adid = new JSONObject().put("", new JSONObject().put("did", new JSONObject().put("a", 1)));
        String data = new JSONObject().put("", adid.toString()).toString();
        ZXID zxid = ServiceHolder.Holder.instance.service.parseZxid("did", data);
        assertEquals("{\"a\":1}", zxid.getAids());
    }
}
