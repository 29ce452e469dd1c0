/*
 * Checks when ReportManager uploads stats records and how it batches events and perf counts. setUp
 * clears two process-wide singletons and points the app's metadata at a loopback /stats endpoint
 * that records each body; init then builds a config and hands it, with two caches, to
 * ReportManager.init. Upload jobs run on loopers whose thread is named "stats-jobs": advance moves
 * their clocks and tearDown quits them. Reports go through the controller's executor, which
 * drainExecutor waits on before counts are read.
 */
package com.xiaomi.stats.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.cache.LocalStatCache;
import com.xiaomi.cache.MessageFileCache;
import com.xiaomi.stats.report.BaseReport;
import com.xiaomi.stats.report.PerfReport;
import com.xiaomi.stats.report.ReportConfig;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {
    private Application app;
    private HttpServer server;
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the controller and the job scheduler live as long as the process: a new one for each test
        for (Class<?> singleton : new Class<?>[]{ReportController.class, com.xiaomi.push.JobScheduler.class}) {
            // Sets the static field to null so getInstance builds a new object; otherwise state
            // from an earlier test would carry over.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stats", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                uploads.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends no response body, and close ends the exchange.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        ApplicationInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        own.metaData = new android.os.Bundle();
        own.metaData.putString("", "http://127.0.0.1:" + server.getAddress().getPort() + "/stats");
    }

    @After
    public void tearDown() {
        server.stop(0);
        for (Looper looper : jobLoopers()) {
            looper.quit();
        }
    }

    private static List<Looper> jobLoopers() {
        List<Looper> loopers = new java.util.ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Quit loopers from earlier tests are left out by the isAlive check, so advance only
            // moves live job loopers.
            if (looper != Looper.getMainLooper() && looper.getThread().getName().equals("stats-jobs") && looper.getThread().isAlive()) {
                loopers.add(looper);
            }
        }
        return loopers;
    }

    private void init(boolean perfEnabled) {
        ReportConfig.Builder builder = new ReportConfig.Builder().setEnabled(true).setEventEnabled(true).setPerfEnabled(perfEnabled);
        // The field is set directly on the builder, not through a setter.
        builder.eventUploadInterval = 600L;
        ReportConfig config = builder.build(app);
        ReportManager.init(app, config, new MessageFileCache(app), new LocalStatCache(app));
    }

    private static void advance(Duration duration) {
        for (Looper looper : jobLoopers()) {
            shadowOf(looper).idleFor(duration);
        }
    }

    private void drainExecutor() throws Exception {
        // Blocks until a no-op submitted after the reports has run, so counts read afterwards
        // reflect them.
        ReportController.getInstance(app).executor.submit(() -> { }).get();
    }

    private File oversizedRecordFile(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(""), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // 5242880 bytes is 5 MiB, so each file is one byte over that size; setLength grows the
            // file without writing the data.
            raf.setLength(5242880L + 1);
        }
        return file;
    }

    @Test
    public void uploadRunsAtInitAndThenNoMoreOftenThanEvery1800Seconds() throws Exception {
        // the perf files share the folder (its name is hidden): perf stays off here
        File first = oversizedRecordFile("10000");
        init(false);
        advance(Duration.ofSeconds(10));
        assertEquals(1, uploads.size());
        // The first upload, within 10 s of init, is a JSON array with one element, and the
        // oversized file is deleted.
        assertEquals(1, new JSONArray(uploads.get(0)).length());
        assertFalse(first.exists());

        File second = oversizedRecordFile("10001");
        init(false);
        // About 1010 s after the first upload nothing new is sent; after 800 s more (about 1810 s)
        // the second upload appears and removes the second file.
        advance(Duration.ofSeconds(1000));
        assertEquals(1, uploads.size());
        assertTrue(second.exists());

        advance(Duration.ofSeconds(800));
        assertEquals(2, uploads.size());
        assertFalse(second.exists());
    }

    @Test
    public void eventsAreBatchedAndFlushedAtTen() throws Exception {
        init(true);
        ReportController controller = ReportController.getInstance(app);
        // Nine events stay queued, and the tenth brings the count back to 0.
        for (int i = 0; i < 9; i++) {
            ReportManager.reportEvent(app, controller.createReport("event " + i));
        }
        drainExecutor();
        assertEquals(9, controller.countEvents());
        ReportManager.reportEvent(app, controller.createReport("event 9"));
        drainExecutor();
        assertEquals(0, controller.countEvents());
    }

    @Test
    public void perfCountsOfOneKindAreMergedAndFlushedAtTen() throws Exception {
        init(true);
        ReportController controller = ReportController.getInstance(app);
        // Three reports of the same kind merge into one entry: count 3+3+3 = 9 and duration 40*3 =
        // 120; a fourth takes the count to 12 and the asserts expect 0 afterwards.
        for (int i = 0; i < 3; i++) {
            ReportManager.reportPerf(app, perf(3, 40));
        }
        drainExecutor();
        assertEquals(9, controller.countPerfCounts());
        HashMap<String, BaseReport> kinds = controller.perfReports.values().iterator().next();
        assertEquals(1, kinds.size());
        assertEquals(120L, ((PerfReport) kinds.values().iterator().next()).duration);

        ReportManager.reportPerf(app, perf(3, 40));
        drainExecutor();
        assertEquals(0, controller.countPerfCounts());
    }

    /**
     * Every field is fixed, so repeated calls produce reports of one kind that the controller
     * merges.
     */
    private static PerfReport perf(long count, long duration) {
        PerfReport report = new PerfReport();
        report.reportType = 2000;
        report.reportSubType = 2001;
        report.channel = "stats";
        report.type = 7;
        report.count = count;
        report.duration = duration;
        return report;
    }
}
