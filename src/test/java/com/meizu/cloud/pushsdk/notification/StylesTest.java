/*
 * Starts a local HttpServer that serves one 4×4 PNG for every request and counts the requests. The
 * first test shows one message through each of nine notification styles on a worker thread and
 * reads what Robolectric's NotificationManager shadow recorded: each style's template, content or
 * big content view, or large icon, plus the total number of fetches. The second test plants a file
 * in the directory the video style cleans up and checks through ShadowLog that the cleanup listed
 * it.
 */
package com.meizu.cloud.pushsdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.log.LogManager;
import com.meizu.cloud.pushsdk.notification.remoteview.ExpandableImageNotification;
import com.meizu.cloud.pushsdk.notification.remoteview.ExpandableTextNotification;
import com.meizu.cloud.pushsdk.notification.remoteview.RemoteViewNotification;
import com.meizu.cloud.pushsdk.notification.style.AndroidPicNotification;
import com.meizu.cloud.pushsdk.notification.style.AndroidTextNotification;
import com.meizu.cloud.pushsdk.notification.style.LargeIconNotification;
import com.meizu.cloud.pushsdk.notification.style.VideoNotification;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// Each style builds its notification from a message whose pictures, icon and video (every blank-named
// key of its JSON holds the one URL) come from a server on this machine. Styles fetch off the main thread.
@RunWith(RobolectricTestRunner.class)
public class StylesTest {
    private HttpServer server;
    /**
     * Atomic because the server's handler runs on the server's own threads while the test thread
     * reads the count.
     */
    private final AtomicInteger fetches = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // A tiny bitmap is compressed to PNG once; every request gets the same bytes whatever its
        // path.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system choose a free port, read back later with getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetches.incrementAndGet();
            // The body length is known, so a fixed-length response is sent.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops the server with no delay, so the next test's server starts clean.
        server.stop(0);
    }

    @Test
    public void everyStyleBuildsItsViews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The "/" context matches any path, so /media is served too.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media";
        // The URL sits two objects deep under blank keys, so every field read from that key gets
        // the same URL; "task" is the task id whose hashCode is the notification id read at the
        // check below.
        final MessageV3 message = MessageV3.parse(app.getPackageName(), "{\"\":{\"\":{\"\":\"" + url + "\"}}}",
                null, null, "task", null, app.getPackageName(), false, 0L);
        PushNotificationBuilder builder = new PushNotificationBuilder(app);
        final List<BaseNotification> styles = new ArrayList<>();
        styles.add(new DefaultNotification(app, builder));
        styles.add(new PictureNotification(app, builder));
        styles.add(new AndroidTextNotification(app, builder));
        styles.add(new AndroidPicNotification(app, builder));
        styles.add(new RemoteViewNotification(app, builder));
        styles.add(new ExpandableTextNotification(app, builder));
        styles.add(new ExpandableImageNotification(app, builder));
        styles.add(new LargeIconNotification(app, builder));
        styles.add(new VideoNotification(app, builder));
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Notification> built = new ArrayList<>();
        // The styles fetch off the main thread, so all showing happens here. join is bounded at 20
        // seconds, and a worker that has not finished fails the size check.
        Thread worker = new Thread(() -> {
            for (BaseNotification style : styles) {
                style.show(message);
                // Every style posts under the same id, so reading right after each show captures
                // that style's notification before the next replaces it.
                built.add(shadowOf(manager).getNotification("task".hashCode()));
            }
        });
        worker.start();
        worker.join(20000);

        // Nine, one per style, in the order they were added.
        assertEquals(9, built.size());
        assertEquals(Notification.BigTextStyle.class.getName(), built.get(0).extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.BigPictureStyle.class.getName(), built.get(1).extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.BigTextStyle.class.getName(), built.get(2).extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.BigPictureStyle.class.getName(), built.get(3).extras.getString(Notification.EXTRA_TEMPLATE));
        // The plain remote-view style is checked by its content view, the two expandable ones
        // below by their big content view.
        assertNotNull(built.get(4).contentView);
        assertNotNull(built.get(5).bigContentView);
        assertNotNull(built.get(6).bigContentView);
        assertNotNull(built.get(7).getLargeIcon());
        assertNotNull(built.get(8).getLargeIcon());
        // 2 big pictures; the remote views' large icons (1 + 2 + 2) and expandable image (1); 2 large icons; the video
        assertEquals(11, fetches.get());
    }

    @Test
    public void videoCleanupGoesOnPastANameWithoutTheSeparator() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media";
        final MessageV3 message = MessageV3.parse(app.getPackageName(), "{\"\":{\"\":{\"\":\"" + url + "\"}}}",
                null, null, "task", null, app.getPackageName(), false, 0L);
        // The file is planted at the external storage path with the message's upload package name
        // appended directly.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + message.getUploadDataPackageName());
        dir.mkdirs();
        // under the blank separator a one-letter name splits into one part only
        new File(dir, "a").createNewFile();
        // Debug logging on, so the cleanup's per-file log lines reach ShadowLog.
        LogManager.getInstance().setDebugEnabled(true);
        Thread worker = new Thread(() -> new VideoNotification(app, new PushNotificationBuilder(app)).show(message));
        worker.start();
        worker.join(20000);

        // the cleanup logs each file that it lists
        boolean listed = false;
        // Polls up to 100 times 50 ms, about 5 seconds, because the cleanup may log after show
        // returns.
        for (int i = 0; i < 100 && !listed; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Matches an INFO entry whose message is exactly the planted file's name.
                listed |= item.type == Log.INFO && "a".equals(item.msg);
            }
        }
        assertTrue(listed);
    }
}
