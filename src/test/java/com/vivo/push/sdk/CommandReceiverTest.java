/*
 * Drives the push client's command handling under Robolectric, from PushClientManager and
 * CommandReceiver through to the Recorder callback, the notification manager, the settings and the
 * package manager. Commands sent through PushClientManager show up as started-service intents,
 * which sentCommands drains. Commands arriving at CommandReceiver, as a broadcast from receive or
 * through dispatch, do work on TaskExecutor and the main looper. setUp hands this test's Recorder
 * to the client manager singleton, and installPushService fakes the push service package that the
 * resolve lookups find. Tests with background work either poll with waitFor or flush with
 * drainTasks before asserting.
 */
package com.vivo.push.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.vivo.push.PushClientManager;
import com.vivo.push.PushCommand;
import com.vivo.push.TaskExecutor;
import com.vivo.push.command.CommandFactory;
import com.vivo.push.message.NotificationMessageCommand;
import com.vivo.push.message.StringListMessage;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.util.NotifyMessageConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CommandReceiverTest {
    /**
     * Package of the fake push service; sentCommands asserts that every started service intent
     * targets it.
     */
    private static final String SERVICE_PKG = "com.example.pushservice";

    private Application app;
    private ShadowPackageManager packages;
    /**
     * JUnit creates a new instance for each test, so events start empty, and setUp hands this
     * fresh Recorder to the singleton.
     */
    private final Recorder callback = new Recorder();
    private HttpServer server;

    /**
     * Records each callback as a string, in arrival order. It uses a CopyOnWriteArrayList and a
     * volatile field because callbacks may run on other threads while the test thread polls.
     */
    static final class Recorder implements PushMessageCallback {
        final List<Object> events = new CopyOnWriteArrayList<>();
        volatile UnvarnishedMessage transmitted;

        @Override
        public boolean onNotificationMessageArrived(Context context, UPSNotificationMessage message) {
            events.add("arrived:" + message.getTitle());
            return false;
        }

        @Override
        public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
            events.add("clicked:" + message.getTitle());
        }

        @Override
        public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
            transmitted = message;
            events.add("message:" + message.getMessage());
        }

        @Override
        public void onAliasResult(Context context, int code, List<String> succeeded, List<String> failed, String requestId) {
            events.add("alias:" + succeeded);
        }

        @Override
        public void onTagResult(Context context, int code, List<String> succeeded, List<String> failed, String requestId) {
            // Concatenates the code and both lists: code 0 with [news, sport] twice gives
            // "tag:0[news, sport][news, sport]".
            events.add("tag:" + code + succeeded + failed);
        }

        @Override
        public boolean isAllowNet(Context context) {
            return true;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        PushClientManager.getInstance().initialize(app, callback);
    }

    @After
    public void tearDown() {
        // Only the icon test creates a server, so the field can still be null here.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Installs a fake package plus a service resolve entry for it, and returns the ApplicationInfo
     * so a test can later flip enabled.
     */
    private ApplicationInfo installPushService(boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE_PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SERVICE_PKG;
        info.applicationInfo.enabled = enabled;
        packages.installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = SERVICE_PKG;
        resolveInfo.serviceInfo.name = SERVICE_PKG + ".PushService";
        // The resolve entry shares this ApplicationInfo object with the installed package, so
        // setting enabled to false afterwards is seen through both.
        resolveInfo.serviceInfo.applicationInfo = info.applicationInfo;
        packages.addResolveInfoForIntent(new Intent(""), resolveInfo);
        return info.applicationInfo;
    }

    /**
     * The explicit component means only CommandReceiver gets the broadcast, and idling the main
     * looper makes onReceive run before this method returns.
     */
    private void receive(int command, Serializable payload) {
        Intent intent = new Intent().setComponent(new ComponentName(app, CommandReceiver.class));
        intent.putExtra(PushCommand.EXTRA_COMMAND, command);
        intent.putExtra("", payload);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms each time (about 5 s), and idles the main looper
        // each round so posted work runs. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each round waits up to 5 s for a no-op submitted to TaskExecutor, then idles the main
     * looper. Three rounds cover work passed back and forth between the executor and the main
     * thread up to that depth; a timeout simply lets the round go on.
     */
    private void drainTasks() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
            TaskExecutor.executeAsync(latch::countDown);
            latch.await(5, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The command numbers handed to the push service's service, in order. */
    private List<Integer> sentCommands() {
        List<Integer> sent = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, so a call sees only the services
        // started since the previous call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(SERVICE_PKG, intent.getPackage());
            // A missing command extra shows up as -1 and fails the list comparison.
            sent.add(intent.getIntExtra(PushCommand.EXTRA_COMMAND, -1));
        }
        return sent;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static InsideNotificationItem item(String title, int skipType, String skipContent) {
        InsideNotificationItem item = new InsideNotificationItem();
        item.setTitle(title);
        item.setContent("body");
        item.setSkipType(skipType);
        item.setSkipContent(skipContent);
        return item;
    }

    @Test
    public void commandDispatchSendsToThePushServiceOrPingsWhenItIsOff() {
        // No push service is installed yet, so the asserts expect nothing to be started.
        PushClientManager.getInstance().sendCommand(new StringListMessage(true, app.getPackageName(), new ArrayList<>(Arrays.asList("t"))));
        assertEquals(Collections.emptyList(), sentCommands());

        ApplicationInfo pushService = installPushService(true);
        PushClientManager.getInstance().sendCommand(new StringListMessage(true, app.getPackageName(), new ArrayList<>(Arrays.asList("t"))));
        assertEquals(Arrays.asList(2002), sentCommands());

        // Disabling the same ApplicationInfo changes the expected command from 2002 to 2001.
        pushService.enabled = false;
        PushClientManager.getInstance().sendCommand(new StringListMessage(true, app.getPackageName(), new ArrayList<>(Arrays.asList("t"))));
        assertEquals(Arrays.asList(2001), sentCommands());
    }

    @Test
    public void notificationArrivesWithItsIconAndIsShown() throws Exception {
        installPushService(true);
        AtomicInteger iconRequests = new AtomicInteger();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, so the downloaded icon bytes can be decoded as an image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            iconRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        InsideNotificationItem item = item("hello", 1, null);
        item.setIconUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");

        // The icon is fetched in the background, so the test waits for the notification instead of
        // asserting right away.
        receive(4, NotifyMessageConverter.toJson(item));
        waitFor(() -> notifications().getActiveNotifications().length == 1);

        Notification shown = notifications().getActiveNotifications()[0].getNotification();
        assertEquals("hello", shown.extras.getString(Notification.EXTRA_TITLE));
        // Exactly one icon request: the URL is fetched once for a single notification.
        assertEquals(1, iconRequests.get());
        assertEquals(Arrays.asList("arrived:hello"), callback.events);
        assertTrue(sentCommands().contains(2013));
    }

    @Test
    public void notificationWithABadSignatureIsNotShown() throws Exception {
        installPushService(true);
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A freshly generated RSA public key that signed nothing in the item goes into the app's
        // own metadata; the asserts expect the notification to be dropped without a callback.
        String key = android.util.Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), android.util.Base64.NO_WRAP);
        ApplicationInfo own = packages.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        own.metaData = new android.os.Bundle();
        own.metaData.putString("", key);

        receive(4, NotifyMessageConverter.toJson(item("hello", 1, null)));
        drainTasks();

        assertEquals(0, notifications().getActiveNotifications().length);
        assertTrue(callback.events.isEmpty());
        // Order matters here: 2013 is expected first, then 2012.
        assertEquals(Arrays.asList(2013, 2012), sentCommands());
    }

    @Test
    public void passThroughMessageReachesTheCallback() throws Exception {
        installPushService(true);
        // Command 3 carries a JSON array; the asserts expect its third element as the message text
        // and a null target content.
        receive(3, "[0,null,\"payload\",{}]");
        waitFor(() -> !callback.events.isEmpty());
        assertEquals(Arrays.asList("message:payload"), callback.events);
        assertNull(callback.transmitted.getTragetContent());
        assertEquals(Arrays.asList(2013), sentCommands());
    }

    @Test
    public void notificationClickOpensTheUrlOrTheOwnIntentOnly() throws Exception {
        installPushService(true);
        // dispatch is called directly, without a broadcast; skip type 2 with a URL is expected to
        // start an activity whose data is that URL.
        CommandReceiver.dispatch(app, new NotificationMessageCommand(app.getPackageName(), 7L, item("web", 2, "http://127.0.0.1/x")));
        drainTasks();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1/x", started.getDataString());
        assertTrue(callback.events.contains("clicked:web"));

        // An intent URI that names another package is expected to start nothing and to skip the
        // click callback.
        CommandReceiver.dispatch(app, new NotificationMessageCommand(app.getPackageName(), 8L,
                item("other", 4, new Intent().setPackage("com.other.app").toUri(Intent.URI_INTENT_SCHEME))));
        drainTasks();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(callback.events.contains("clicked:other"));

        // The same skip type with an intent aimed at the app's own package is started and reported
        // as clicked.
        CommandReceiver.dispatch(app, new NotificationMessageCommand(app.getPackageName(), 9L,
                item("own", 4, new Intent("x.OPEN").setPackage(app.getPackageName()).toUri(Intent.URI_INTENT_SCHEME))));
        drainTasks();
        Intent own = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName(), own.getPackage());
        assertTrue(callback.events.contains("clicked:own"));
    }

    @Test
    public void repealCancelsTheShownNotification() throws Exception {
        installPushService(true);
        // Notification 42 is posted directly, so command 20 with payload 42L has something to
        // cancel.
        notifications().notify(42, new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.sym_def_app_icon).build());
        receive(20, 42L);
        waitFor(() -> notifications().getActiveNotifications().length == 0);
    }

    @Test
    public void tagSyncResultReachesTheCallback() throws Exception {
        installPushService(true);
        receive(CommandFactory.ALIAS_TAG_SYNC, new ArrayList<>(Arrays.asList("news", "sport")));
        waitFor(() -> !callback.events.isEmpty());
        assertEquals(Arrays.asList("tag:0[news, sport][news, sport]"), callback.events);
        // Of the two synced tags, only "news" is expected under local_tag.
        assertEquals("news", app.getSharedPreferences("push_settings", Context.MODE_PRIVATE).getString("local_tag", null));
    }

    @Test
    public void versionIsStoredInTheSettings() throws Exception {
        receive(2016, 3);
        drainTasks();
        // The default of -1 makes a missing value fail rather than pass.
        assertEquals(3, app.getSharedPreferences("push_settings", Context.MODE_PRIVATE).getInt("", -1));
    }

    @Test
    public void componentStateCommandDisablesTheOwnServiceAndReceiver() throws Exception {
        // Registers the current pid under the name "<package>:push" so the process lookup sees a
        // push process for this app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.processName = app.getPackageName() + ":push";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        ComponentName service = new ComponentName(app.getPackageName(), app.getPackageName() + ".PushService");
        ComponentName receiver = new ComponentName(app, CommandReceiver.class);
        ResolveInfo serviceInfo = new ResolveInfo();
        serviceInfo.serviceInfo = new ServiceInfo();
        serviceInfo.serviceInfo.packageName = service.getPackageName();
        serviceInfo.serviceInfo.name = service.getClassName();
        // Both resolve entries are scoped to the app's own package, so the lookups find this app's
        // service and receiver, which command 12 is expected to disable.
        packages.addResolveInfoForIntent(new Intent("").setPackage(app.getPackageName()), serviceInfo);
        ResolveInfo receiverInfo = new ResolveInfo();
        receiverInfo.activityInfo = new ActivityInfo();
        receiverInfo.activityInfo.packageName = receiver.getPackageName();
        receiverInfo.activityInfo.name = receiver.getClassName();
        packages.addResolveInfoForIntent(new Intent("").setPackage(app.getPackageName()), receiverInfo);

        receive(12, 2);
        drainTasks();

        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(service));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }
}
