/*
 * Starts a local JDK HttpServer on a free port and points RemoteConfigLoader and FileDownloader at
 * it. The /config handler records each request method and counts down a latch. It drops the first
 * two connections without a reply and answers later calls with sixteen zero bytes, which drives
 * the loader into its retry path. The /file handler always answers with the same body, which is
 * used to check that downloads land in the target file and that the twelfth download in a row is
 * refused.
 */
package com.getui.gtc.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.io.IOUtils;
import com.getui.gtc.entity.StrategyConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> methods = new CopyOnWriteArrayList<>();
    private final AtomicInteger configCalls = new AtomicInteger();
    /**
     * Reaches zero on the third /config request, whichever layer sent it.
     */
    private final CountDownLatch retried = new CountDownLatch(3);
    private static final byte[] FILE = "file body".getBytes();

    @Before
    public void setUp() throws IOException {
        GtcProvider.setContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and base is built from the bound address after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                methods.add(ex.getRequestMethod());
                retried.countDown();
                // Calls 1 and 2 get no reply, and call 3 onward gets a 200 with a 16-byte body.
                if (configCalls.incrementAndGet() <= 2) {
                    // no response: a network failure (the JDK's connection retries a GET once by itself)
                    ex.close();
                    return;
                }
                reply(ex, new byte[16]);
            }
        });
        server.createContext("/file", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                reply(ex, FILE);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange ex, byte[] body) throws IOException {
        // Passing the exact body length sends a fixed-length response; a length of 0 would mean
        // chunked, but both bodies here are non-empty.
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void configIsFetchedWithGetAndRetriedAfterANetworkFailure() throws Exception {
        RemoteConfigLoader.fetchConfig(base + "/config", "AAAAAAAAAAAAAAAAAAAAAA==", null);
        // The fetch may return before its retries run, so the latch wait bounds the test at
        // fifteen seconds.
        assertTrue(retried.await(15, TimeUnit.SECONDS));
        // Entries 0 and 2 are checked because entry 1 may be the JDK connection's own automatic
        // repeat of the GET, while entry 2 comes from the loader retrying.
        assertEquals("GET", methods.get(0));
        assertEquals("GET", methods.get(2));
    }

    @Test
    public void downloadsAreWrittenToTheFileAndStopAfterTenMoreInAnHour() throws Exception {
        StrategyConfig.Rule rule = new StrategyConfig.Rule();
        rule.ruleId = 7;
        rule.description = base + "/file";
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rule7");
        // Eleven downloads succeed, and each deletes the target first so the read proves that this
        // call wrote it.
        for (int i = 0; i < 11; i++) {
            target.delete();
            FileDownloader.download(rule, target.getPath());
            assertArrayEquals(FILE, IOUtils.readFile(target));
        }
        // The twelfth call must throw a RuntimeException for the test to pass.
        try {
            FileDownloader.download(rule, target.getPath());
            fail("the twelfth download within the hour must be refused");
        } catch (RuntimeException expected) {
        }
    }
}
