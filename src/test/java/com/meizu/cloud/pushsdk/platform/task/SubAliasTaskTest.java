/*
 * Runs a SubAliasTask against a loopback HTTP server that records each request's method, path and
 * body and gives every request the same small JSON reply. The test executes once in the task's
 * starting mode and once after setMode(1). It then checks the recorded paths in order, and the two
 * broadcasts that carry the reply's code back to the app. setUp must start the server before the
 * test reads its port, and tearDown stops it.
 */
package com.meizu.cloud.pushsdk.platform.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.request.PushRequestFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Alias subscribe and unsubscribe against a server on this machine. The request factory's addresses are
// blank and it has no setting for them, so the test sets its two alias paths. The reply's code (every key
// of the reply JSON is the blank hidden name) comes back to the app through PlatformMessageSender.
@RunWith(RobolectricTestRunner.class)
public class SubAliasTaskTest {
    private HttpServer server;
    /**
     * Synchronized because the handler runs on the server's dispatcher thread while the test
     * thread reads the list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress();
        // a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads until -1 so the whole body is recorded, however many 1024-byte chunks it
            // spans, before the reply is written.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            // Each entry has the form "METHOD path body", for example "POST /alias/subscribe
            // =...", which the asserts match by prefix.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            byte[] reply = "{\"\":\"200\"}".getBytes("UTF-8");
            // The length is the reply's byte count, so the response is sent with a fixed length
            // rather than chunked.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Writes a private field of the factory by name; a renamed field makes getDeclaredField throw
     * NoSuchFieldException and fails the test.
     */
    private static void setPath(PushRequestFactory factory, String field, String url) throws Exception {
        Field path = PushRequestFactory.class.getDeclaredField(field);
        path.setAccessible(true);
        path.set(factory, url);
    }

    @Test
    public void subscribeAndUnsubscribeGoToTheServerAndTheReplyComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        PushRequestFactory factory = new PushRequestFactory(app);
        setPath(factory, "uploadPath", base + "/alias/subscribe");
        setPath(factory, "alternatePath", base + "/alias/unsubscribe");
        SubAliasTask task = new SubAliasTask(app, "app-1", "key-1", "PID-1", factory, null);
        task.setAlias("team-a");

        // The asserts below expect this first call, in the starting mode, to post to uploadPath,
        // and the call after setMode(1) to post to alternatePath.
        assertTrue(task.execute());
        task.setMode(1);
        assertTrue(task.execute());

        assertEquals(2, requests.size());
        assertTrue(requests.get(0).startsWith("POST /alias/subscribe ="));
        assertTrue(requests.get(1).startsWith("POST /alias/unsubscribe ="));
        // Robolectric keeps every broadcast the app sent, in order, so the two executes must give
        // exactly two intents.
        List<Intent> replies = shadowOf(app).getBroadcastIntents();
        assertEquals(2, replies.size());
        SubAliasStatus status = (SubAliasStatus) replies.get(0).getSerializableExtra("");
        assertEquals("200", status.getCode());
        // The reply broadcast is limited to the app's own package.
        assertEquals(app.getPackageName(), replies.get(0).getPackage());
    }
}
